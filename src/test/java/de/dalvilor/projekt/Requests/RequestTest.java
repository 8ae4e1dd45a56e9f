/*
 * Exercises the leave and clocking request screens against the test server, with the app's own
 * employee allowed to manage requests. Forms are filled through their date and time pickers, code
 * spinner and comment, then sent. The request lines the server recorded are compared as
 * tab-separated fields, and the status screen's tabs and the management screen's swipe menu are
 * read back. Other tests cover tab language, rejection by remaining leave, dates that send
 * nothing, failed requests, and notices when the server's version or options don't allow requests.
 */
package de.dalvilor.projekt.Requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import de.dalvilor.projekt.AppTest;
import de.dalvilor.projekt.MainActivity;
import de.dalvilor.projekt.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RequestTest extends AppTest {

    @Override
    protected String data() {
        // Anna (the app's id) may manage requests; she has 2 days of leave left.
        return super.data().replace(APP_ID + "|2|no", APP_ID + "|2|yes");
    }

    @Test
    public void absenceAndClockingRequestsArriveAndShowInOpenTab() {
        // from is tomorrow and to is three days ahead. The clocking goes to yesterday, since a
        // future one sends nothing.
        Calendar from = day(1), to = day(3), yesterday = day(-1);
        RequestAbsence absence = open(drawer(R.id.nav_requestabsence, 3, 1), RequestAbsence.class);
        // Opening the form already shows a date picker. The first date answers it, and the second
        // answers the picker that follows.
        pickDate(from);
        pickDate(to);
        fill(absence, "Dienstreise", "Messe");
        assertEquals(text(70), send(absence));
        // OK in the success dialog starts the main screen.
        assertEquals(MainActivity.class.getName(), okReturnsTo(absence));

        RequestClocking clocking = open(drawer(R.id.nav_requestclocking, 3, 1), RequestClocking.class);
        pickDate(yesterday);
        pickTime(8, 5);
        // Before any pick, the clocking form's first code is text 65.
        assertEquals(text(65), ((Spinner) clocking.findViewById(R.id.requestabsencecode)).getItemAtPosition(0));
        fill(clocking, "Pause", "vergessen");
        assertEquals(text(70), send(clocking));
        assertEquals(MainActivity.class.getName(), okReturnsTo(clocking));

        // The fields are the running number (1, 2), the type (1 absence, 0 clocking), dates as
        // yyyyMMdd, the time as HH:mm, the code picked by name (Dienstreise as DR, Pause as 2),
        // the comment, and a last 0 while undecided.
        assertEquals(List.of("1\t1\t1\t" + ymd(from) + "\t" + ymd(to) + "\tDR\tMesse\t0",
                "2\t1\t0\t" + ymd(yesterday) + "\t08:05\t2\tvergessen\t0"), server.requests());

        RequestStatusView status = open(drawer(R.id.nav_requestoverview, 3, 1), RequestStatusView.class);
        // The open tab lists both requests with their type icon and the yellow status icon. A
        // header ends with the code's name, and for a clocking the time comes before the name.
        List<View> rows = rows(status, 2);
        assertTrue(header(rows.get(0)).endsWith("Dienstreise"));
        assertTrue(header(rows.get(1)).endsWith("08:05 Pause"));
        assertEquals(List.of(R.drawable.ic_requestabsence, R.drawable.yellow), icons(rows.get(0)));
        assertEquals(List.of(R.drawable.ic_requestclocking, R.drawable.yellow), icons(rows.get(1)));

        tab(status, R.id.managedrequests);
        // With nothing decided, the finished tab shows one row with an empty header and no icons.
        rows = rows(status, 1);
        assertEquals("", header(rows.get(0)));
        assertEquals(List.of(0, 0), icons(rows.get(0)));

        // Forms opened again start empty: send without picking dates starts no request.
        RequestAbsence absenceAgain = open(drawer(R.id.nav_requestabsence, 3, 1), RequestAbsence.class);
        RequestClocking clockingAgain = open(drawer(R.id.nav_requestclocking, 3, 1), RequestClocking.class);
        List<Runnable> started = new ArrayList<>();
        // Any AsyncTask started from here is collected instead of run, so an empty list shows that
        // neither send tap started a request.
        ShadowPausedAsyncTask.overrideExecutor(started::add);
        absenceAgain.findViewById(R.id.b_sendrequest).performClick();
        clockingAgain.findViewById(R.id.b_sendrequest).performClick();
        assertEquals(List.of(), started);
    }

    @Test
    public void statusTabsAreNamedInRomanian() {
        // Setting prefLang to 6 before the screen opens gives its tab titles in Romanian.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prefLang", "6").commit();
        RequestStatusView status = open(drawer(R.id.nav_requestoverview, 3, 1), RequestStatusView.class);
        BottomNavigationView tabs = status.findViewById(R.id.requestovnavigation);
        assertEquals("Deschis", tabs.getMenu().findItem(R.id.openrequests).getTitle().toString());
        assertEquals("Finalizat", tabs.getMenu().findItem(R.id.managedrequests).getTitle().toString());
    }

    @Test
    public void anAddressThatFormsNoUrlShowsTheTransferErrorForCodesStatusAndManagement() {
        MainActivity main = drawer(0, 3, 1);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The port is written into the address, which forms no URL. The absence entry then shows
        // text 26 in a dialog and opens no form.
        MainActivity.IP = "127.0.0.1:" + server.port();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        nav.getMenu().performIdentifierAction(R.id.nav_requestabsence, 0);
        assertEquals(text(26), nextDialogMessage(before));
        assertNull(started(main));

        int[] items = {R.id.nav_requestoverview, R.id.nav_requestmanagement};
        List<Class<? extends Activity>> screens = List.of(RequestStatusView.class, RequestManageView.class);
        for (int i = 0; i < items.length; i++) {
            // The overview and management entries still start their screens. Each screen's own
            // request then fails with a text 26 toast, and the toast count is taken first so that
            // a new toast is awaited.
            nav.getMenu().performIdentifierAction(items[i], 0);
            int toasts = ShadowToast.shownToastCount();
            start(screens.get(i), started(main));
            waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
            assertEquals(text(26), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void absenceBeyondLeaveLeftIsRejectedAndFormStaysWhileEndBeforeStartSendsNothing() {
        // Finds the first Monday from tomorrow on. Monday to Friday is five days, more than the
        // leave left.
        Calendar monday = day(1);
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
            monday.add(Calendar.DAY_OF_MONTH, 1);
        Calendar friday = (Calendar) monday.clone(), sunday = (Calendar) monday.clone();
        friday.add(Calendar.DAY_OF_MONTH, 4);
        sunday.add(Calendar.DAY_OF_MONTH, -1);
        RequestAbsence form = open(drawer(R.id.nav_requestabsence, 3, 1), RequestAbsence.class);
        pickDate(monday);
        pickDate(friday);
        fill(form, "Urlaub", "Ferien");
        String message = send(form);
        // The answer has title text 29 and is neither the transfer error nor the success text. No
        // screen follows OK, the form stays open and nothing is recorded.
        assertEquals(text(29), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(message.equals(text(26)) || message.equals(text(70)));
        assertNull(okReturnsTo(form));
        assertFalse(form.isFinishing());
        assertEquals(List.of(), server.requests());

        int shown = ShadowDialog.getShownDialogs().size();
        // An end on the Sunday before the start is sent and must show no dialog. Below, dialogs
        // are counted by the exact class AlertDialog, which leaves out the pickers, since
        // DatePickerDialog is a subclass.
        form.findViewById(R.id.requestend).performClick();
        pickDate(sunday);
        form.findViewById(R.id.b_sendrequest).performClick();
        // The end then moves to Monday, a one-day request within the leave left.
        form.findViewById(R.id.requestend).performClick();
        pickDate(monday);
        assertEquals(text(70), send(form));
        // Had the end before the start been sent, its rejection would have shown as well.
        assertEquals(1, ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size()).stream()
                .filter(d -> d.getClass() == AlertDialog.class).count());
        assertEquals(List.of("1\t1\t1\t" + ymd(monday) + "\t" + ymd(monday) + "\tU\tFerien\t0"), server.requests());
    }

    @Test
    public void futureClockingRequestSendsNothing() {
        RequestClocking form = open(drawer(R.id.nav_requestclocking, 3, 1), RequestClocking.class);
        // A clocking for tomorrow at 07:30 sends nothing. Tapping the date again and picking
        // yesterday, then the time, makes it go through.
        pickDate(day(1));
        pickTime(7, 30);
        fill(form, "Dienstgang", "");
        form.findViewById(R.id.b_sendrequest).performClick();
        form.findViewById(R.id.requestdate).performClick();
        pickDate(day(-1));
        pickTime(7, 30);
        assertEquals(text(70), send(form));
        // The empty comment leaves an empty field between code 1, picked as Dienstgang, and the
        // last 0.
        assertEquals(List.of("1\t1\t0\t" + ymd(day(-1)) + "\t07:30\t1\t\t0"), server.requests());
    }

    @Test
    public void managerAcceptsAndRejectsBySwipingAndRequesterSeesBothDecided() throws Exception {
        Calendar from = day(1), to = day(2);
        // Bernd's client sends leave from tomorrow to the day after, with code U, and a clocking
        // for yesterday at 9:15 with code 1.
        sendAs("87654321", 1, ymd(from), ymd(to), "U", "Urlaub bitte");
        sendAs("87654321", 0, ymd(day(-1)), "9:15", "1", "Termin");
        RequestManageView manage = open(drawer(R.id.nav_requestmanagement, 3, 1), RequestManageView.class);
        List<View> rows = rows(manage, 2);
        assertTrue(header(rows.get(0)).endsWith("Urlaub"));
        // The header shows 09:15 with a leading zero, while the stored line below keeps 9:15 as
        // sent.
        assertTrue(header(rows.get(1)).endsWith("09:15 Dienstgang"));
        assertEquals("Bernd Keller", ((TextView) rows.get(1).findViewById(R.id.textUserName)).getText().toString());

        // Rejecting row 1, the clocking, leaves the leave request alone in the list. Accepting
        // that one then empties the list.
        decide(manage, 1, 1);
        assertTrue(header(rows(manage, 1).get(0)).endsWith("Urlaub"));
        decide(manage, 0, 0);
        rows(manage, 0);
        // The last field now holds 1 for the accepted request and 2 for the rejected one.
        assertEquals(List.of("1\t2\t1\t" + ymd(from) + "\t" + ymd(to) + "\tU\tUrlaub bitte\t1",
                "2\t2\t0\t" + ymd(day(-1)) + "\t9:15\t1\tTermin\t2"), server.requests());

        // The requester's own device.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prefID", "87654321").commit();
        RequestStatusView status = open(drawer(R.id.nav_requestoverview, 3, 1), RequestStatusView.class);
        // The open tab shows one row with no icons. The finished tab shows green for the accepted
        // leave and red for the rejected clocking.
        assertEquals(List.of(0, 0), icons(rows(status, 1).get(0)));
        tab(status, R.id.managedrequests);
        rows = rows(status, 2);
        assertEquals(List.of(R.drawable.ic_requestabsence, R.drawable.green), icons(rows.get(0)));
        assertEquals(List.of(R.drawable.ic_requestclocking, R.drawable.red), icons(rows.get(1)));
    }

    @Test
    public void serverBelowVersion2ShowsText80InsteadOfEveryRequestScreen() throws Exception {
        // With version 1, all four request entries show text 80.
        restartServer(super.data().replace("iClockVers|3", "iClockVers|1"));
        assertGate(1, 1, text(80), text(80), text(80), text(80));
    }

    @Test
    public void requestsOffShowText81AndVersion2ServerText80ForManagement() throws Exception {
        // With version 2 and requests off, absence, clocking and status show text 81, and
        // management shows text 80.
        restartServer(super.data().replace("iClockVers|3", "iClockVers|2").replace("requests|on", "requests|off"));
        assertGate(2, 0, text(81), text(81), text(81), text(80));
    }

    // ---------------------------------------------------------------- helpers

    /** Selects the absence, clocking, status and management entries in turn: each shows its notice only. */
    private void assertGate(int version, int requests, String... notices) {
        MainActivity main = drawer(0, version, requests);
        NavigationView nav = main.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_requestabsence, R.id.nav_requestclocking, R.id.nav_requestoverview, R.id.nav_requestmanagement};
        for (int i = 0; i < items.length; i++) {
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            nav.getMenu().performIdentifierAction(items[i], 0);
            // Each entry's notice is the first dialog after the one present before it, and no
            // activity may start.
            assertEquals(notices[i], nextDialogMessage(before));
            assertNull(started(main));
        }
    }

    /** A request sent by another employee's client. */
    private void sendAs(String appId, int type, String date, String time, String code, String comment) throws IOException {
        // The fields are tab-separated with a trailing tab, in the order id, type, date, time or
        // end date, code, comment. The trimmed reply must be OK.
        assertEquals("OK", post("SendRequest", appId + "\t" + type + "\t" + date + "\t" + time + "\t" + code + "\t" + comment + "\t").trim());
    }

    /** Swipes the row to the left and taps its menu item (0 accept, 1 reject). */
    private static void decide(Activity screen, int position, int item) {
        ListView list = screen.findViewById(R.id.list);
        View row = list.getChildAt(position);
        // The swipe runs along the row's vertical middle, from 10 px inside the list's right edge
        // to half that x and then to x 10, 50 ms per step.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x / 2, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y, 0));
        // A swiped row grows to three children, and every other row keeps one. Children 1 and 2
        // are the menu, so the item index is offset by 1.
        waitFor(() -> ((ViewGroup) list.getChildAt(position)).getChildCount() == 3);
        for (int i = 0; i < list.getChildCount(); i++)
            assertEquals(i == position ? 3 : 1, ((ViewGroup) list.getChildAt(i)).getChildCount());
        ((ViewGroup) list.getChildAt(position)).getChildAt(1 + item).performClick();
    }

    /** Starts the main screen, waits for the stand-in's options and selects a drawer entry. */
    private MainActivity drawer(int item, int version, int requests) {
        MainActivity main = start(MainActivity.class);
        // Waits until the main screen has read the server's version and request option. Item 0
        // selects no entry.
        waitFor(() -> MainActivity.iClockServer == version && MainActivity.requestsupported == requests);
        if (item != 0)
            ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return main;
    }

    private <T extends Activity> T open(Activity from, Class<T> type) {
        Intent[] next = new Intent[1];
        // The one-element array carries the intent out of the lambda, and the started screen must
        // be of the expected class.
        waitFor(() -> (next[0] = started(from)) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return start(type, next[0]);
    }

    private static Calendar day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return c;
    }

    private static String ymd(Calendar c) {
        // For example, day(1) becomes tomorrow's year, month and day as eight digits, the form of
        // the server's date fields.
        return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickDate(Calendar c) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar's MONTH counts from 0, as updateDate expects, so it passes through unchanged.
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the OK tap posted on the main looper before the next step reads the screen.
        idle();
    }

    private static void pickTime(int hour, int minute) {
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Picks the code by its name in the spinner and types the comment. */
    private static void fill(Activity form, String code, String comment) {
        Spinner spinner = form.findViewById(R.id.requestabsencecode);
        // Every matching position is selected in turn, so the last one stays. A name that isn't in
        // the spinner leaves the selection as it was.
        for (int i = 0; i < spinner.getCount(); i++)
            if (code.equals(spinner.getItemAtPosition(i)))
                spinner.setSelection(i);
        // Lets the selection be delivered on the main looper before the comment is typed.
        idle();
        ((EditText) form.findViewById(R.id.requestcomment)).setText(comment);
    }

    /** Taps send and returns the message of the answer's dialog. */
    private static String send(Activity form) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        form.findViewById(R.id.b_sendrequest).performClick();
        return nextDialogMessage(before);
    }

    /** Taps OK in the answer's dialog; the class of the activity then started, or null. */
    private static String okReturnsTo(Activity form) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        Intent next = started(form);
        return next == null ? null : next.getComponent().getClassName();
    }

    private static void tab(Activity screen, int item) {
        ((BottomNavigationView) screen.findViewById(R.id.requestovnavigation)).setSelectedItemId(item);
    }

    /** Waits until the list shows the given number of rows and returns them. */
    private static List<View> rows(Activity screen, int count) {
        ListView list = screen.findViewById(R.id.list);
        // The adapter's count and the list's child count must both match, so the rows are laid out
        // before they are read.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count && list.getChildCount() == count);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < count; i++)
            rows.add(list.getChildAt(i));
        return rows;
    }

    private static String header(View row) {
        return ((TextView) row.findViewById(R.id.item)).getText().toString();
    }

    private static List<Integer> icons(View row) {
        return List.of(icon(row.findViewById(R.id.icontype)), icon(row.findViewById(R.id.iconstatus)));
    }

    private static int icon(ImageView view) {
        // A missing drawable counts as 0, the value the tests expect for rows with no icon.
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
