/*
 * Checks the weekly overview against clockings placed on the test server. It covers first and last
 * times, target, actual and balance per day, the colour of a function key, moving between weeks,
 * the day detail, GPS map data and the request flow from a day. openWeek goes through the main
 * screen after its sync, then waits until the wanted Monday is shown and the latest dialog is
 * closed. waitShown is reused after every change of week. The shown week and the view flags are
 * statics, so @Before resets them and each test starts on the current week.
 */
package de.dalvilor.projekt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public class WeeklyOvwTest extends AppTest {
    private static final DateTimeFormatter DAY8 = DateTimeFormatter.BASIC_ISO_DATE;
    /**
     * with(MONDAY) moves back within the ISO week, or stays on a Monday; on a Thursday it gives
     * the Monday three days earlier.
     */
    private final LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);

    @Before
    public void resetWeek() {
        // WeeklyOvw and LogDownload keep the shown week in statics.
        LogDownload.now = new Date();
        WeeklyOvw.check = false;
        WeeklyOvw.detail = false;
        WeeklyOvw.showGPSData = false;
        // Emptied so openWeek can tell when this test's sync has stored options and keys.
        ServerTask.zwischenMsg = "";
    }

    /** Main screen, weekly overview button, and the week shown once its download is done. */
    private WeeklyOvw openWeek() {
        MainActivity main = start(MainActivity.class);
        waitFor(() -> !ServerTask.zwischenMsg.isEmpty()); // options and function keys stored
        main.findViewById(R.id.button4).performClick();
        WeeklyOvw week = start(WeeklyOvw.class, started(main));
        waitShown(week, monday);
        return week;
    }

    private static void waitShown(WeeklyOvw week, LocalDate monday) {
        // The Monday label is a newline followed by the date in dd.MM. form.
        String date = "\n" + monday.format(DateTimeFormatter.ofPattern("dd.MM."));
        // Besides the date, the latest dialog must no longer be showing, so the week's data is in
        // place before asserting.
        waitFor(() -> text(week, R.id.textViewMontag2).equals(date) && !ShadowDialog.getLatestDialog().isShowing());
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int colour(android.app.Activity a, int id) {
        ColorDrawable d = (ColorDrawable) a.findViewById(id).getBackground();
        // A view without a background gives 0, which the tests take as an uncoloured day.
        return d == null ? 0 : d.getColor();
    }

    private static String d(LocalDate day) {
        return day.toString();
    }

    @Test
    public void weekShowsFirstAndLastTimeTargetActualAndColourOfEachDay() throws IOException {
        // function key 1 (Dienstgang) has the BGR colour 16711680, which is blue
        clock(APP_ID, d(monday) + " 08:00 1", d(monday) + " 12:00 0", d(monday) + " 12:30 0", d(monday) + " 16:45 0",
                d(monday.plusDays(6)) + " 09:10 0");
        // Monday pairs 08:00–12:00 and 12:30–16:45 give 4:00 plus 4:15, so 8:15 actual against
        // 8:00 target is +0:15; only the first and last times are shown.
        WeeklyOvw week = openWeek();

        assertEquals("\nMon\n", text(week, R.id.textViewMontag1));
        assertEquals("08:00\n\n\n16:45", text(week, R.id.textViewMontag3));
        assertEquals("Target:\nActual:\nBalance:", text(week, R.id.textViewMontag4));
        assertEquals("8:00\n8:15\n+0:15", text(week, R.id.textViewMontag5));
        assertEquals(Color.BLUE, colour(week, R.id.textViewMoMC));
        assertEquals("", text(week, R.id.textViewDienstag3));
        // Tuesday has no clockings, so 0:00 actual against 8:00 target is -8:00.
        assertEquals("8:00\n0:00\n-8:00", text(week, R.id.textViewDienstag5));
        assertEquals(0, colour(week, R.id.textViewDiMC));
        assertEquals("\n" + monday.plusDays(6).format(DateTimeFormatter.ofPattern("dd.MM.")), text(week, R.id.textViewSonntag2));
        // Sunday's single clocking has no pair, so actual stays 0:00 against a 0:00 target.
        assertEquals("09:10", text(week, R.id.textViewSonntag3));
        assertEquals("0:00\n0:00\n+0:00", text(week, R.id.textViewSonntag5));
    }

    @Test
    public void nextAndPreviousWeekButtonsShowThoseWeeks() throws IOException {
        LocalDate next = monday.plusWeeks(1);
        // Next week's Wednesday clockings are only fetched when the next button is pressed.
        clock(APP_ID, d(monday) + " 08:00 0", d(next.plusDays(2)) + " 07:15 0", d(next.plusDays(2)) + " 15:00 0");
        WeeklyOvw week = openWeek();

        week.findViewById(R.id.buttonNext).performClick();
        waitShown(week, next);
        assertEquals("07:15\n\n\n15:00", text(week, R.id.textViewMittwoch3));
        assertEquals("", text(week, R.id.textViewMontag3));

        week.findViewById(R.id.buttonPrev).performClick();
        waitShown(week, monday);
        assertEquals("08:00", text(week, R.id.textViewMontag3));

        // an address with the port typed into it forms no URL: the week shows what is stored
        MainActivity.IP = "127.0.0.1:" + server.port();
        week.findViewById(R.id.buttonNext).performClick();
        waitShown(week, next);
        assertEquals("07:15\n\n\n15:00", text(week, R.id.textViewMittwoch3));
    }

    @Test
    public void reopenedWeekStepsFromTheWeekOnScreen() throws IOException {
        LocalDate last = monday.minusWeeks(1), beforeLast = monday.minusWeeks(2);
        clock(APP_ID, d(monday) + " 08:00 0", d(last) + " 07:30 0", d(beforeLast) + " 06:45 0");
        WeeklyOvw week = openWeek();
        week.findViewById(R.id.buttonPrev).performClick();
        waitShown(week, last);

        // After back and reopening, the screen starts on the week last shown, since the week lives
        // in statics.
        week.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MainActivity main = start(MainActivity.class, started(week));
        main.findViewById(R.id.button4).performClick();
        WeeklyOvw again = start(WeeklyOvw.class, started(main));
        waitShown(again, last);
        assertEquals("07:30", text(again, R.id.textViewMontag3));

        again.findViewById(R.id.buttonNext).performClick();
        waitShown(again, monday);
        assertEquals("08:00", text(again, R.id.textViewMontag3));
        again.findViewById(R.id.buttonPrev).performClick();
        waitShown(again, last);
        again.findViewById(R.id.buttonPrev).performClick();
        waitShown(again, beforeLast);
        assertEquals("06:45", text(again, R.id.textViewMontag3));
    }

    @Test
    public void dayDetailListsClockingsWithFunctionAndAccounts() throws IOException {
        LocalDate tuesday = monday.plusDays(1);
        // Tuesday pairs 07:00–12:00 and 12:30–16:00 give 5:00 plus 3:30, so 8:30 actual against
        // 8:00 target is +0:30.
        clock(APP_ID, d(tuesday) + " 07:00 1", d(tuesday) + " 12:00 2", d(tuesday) + " 12:30 0", d(tuesday) + " 16:00 0");
        WeeklyOvw week = openWeek();

        week.findViewById(R.id.tableRowDienstag).performClick();
        assertTrue(text(week, R.id.textViewDatumDetail).contains(tuesday.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))));
        assertEquals("\t\t\tDienstgang", text(week, R.id.mcName));
        assertEquals("\n\t\t\tTarget:\n\t\t\tActual:\n\t\t\tBalance:", text(week, R.id.textViewKonotName));
        assertEquals("\n8:00\n8:30\n+0:30", text(week, R.id.textViewKontoValue));
        // Come times go in the left column and go times in the right; 07:00 and 12:00 carry the
        // short labels DG and PA.
        assertEquals("07:00 DG\n|12:30\n", children(week, R.id.left));
        assertEquals("12:00 PA\n|16:00\n", children(week, R.id.right));
    }

    /**
     * Joins the texts of a column's children with "|" between them.
     */
    private static String children(WeeklyOvw week, int id) {
        LinearLayout column = week.findViewById(id);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < column.getChildCount(); i++)
            s.append(i > 0 ? "|" : "").append(((TextView) column.getChildAt(i)).getText());
        return s.toString();
    }

    @Test
    public void positionedClockingIsInMapDataAndOpensAddressDialog() throws IOException {
        // Each clocking gives longitude before latitude, while getGPSData lists latitude first.
        clock(APP_ID, d(monday) + " 08:00 1 13.4050 52.5200", d(monday) + " 16:00 0");
        WeeklyOvw week = openWeek();

        // The location button swaps the content for a WebView, and back brings the week table
        // back.
        week.findViewById(R.id.buttonLocation).performClick();
        View content = ((ViewGroup) week.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof WebView);
        assertEquals("[[\"52.5200\",\"13.4050\",\"" + monday.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")) + " - 08:00\"]]",
                week.getGPSData());
        week.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("08:00\n\n\n16:00", text(week, R.id.textViewMontag3));

        week.findViewById(R.id.tableRowMontag).performClick();
        ((LinearLayout) week.findViewById(R.id.left)).getChildAt(0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(3), shadowOf(dialog).getTitle().toString());
        assertEquals("Latitude: 52.5200\nLongitude: 13.4050", message(dialog));
    }

    @Test
    public void requestFromDayDetailReachesServerWithDayTimeAndCode() {
        WeeklyOvw week = openWeek();
        week.findViewById(R.id.tableRowMittwoch).performClick();
        week.findViewById(R.id.buttonAddClockingRequest).performClick();

        // The request goes through three dialogs in turn: the time picker, the function spinner
        // and the comment field.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 5);
        time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog code = ShadowAlertDialog.getLatestAlertDialog();
        Spinner spinner = find(code.getWindow().getDecorView(), Spinner.class);
        for (int i = 0; i < spinner.getCount(); i++)
            if (spinner.getItemAtPosition(i).equals("Pause")) spinner.setSelection(i);
        code.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog comment = ShadowAlertDialog.getLatestAlertDialog();
        find(comment.getWindow().getDecorView(), EditText.class).setText("forgot to clock");
        comment.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The request is sent in the background, so the test polls until the server has recorded
        // it.
        waitFor(() -> server.requests().size() == 1);
        // The sent fields include Wednesday as yyyyMMdd, 9:05 without a leading zero, code 2 and
        // the comment.
        assertEquals("1\t1\t0\t" + monday.plusDays(2).format(DAY8) + "\t9:05\t2\tforgot to clock\t0", server.requests().get(0));
    }

    /**
     * Searches depth first and returns the first view of the wanted type, or null if there is
     * none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void emptyWeekReplacesStoredClockingsWithNone() {
        String mon = monday.format(DAY8), sun = monday.plusDays(6).format(DAY8);
        DatabaseHandler db = new DatabaseHandler(context);
        // A local Monday clocking that the server's week does not contain.
        db.addLogs(new Logs(1, 0, APP_ID, mon, "08:00", true, "Projekt", "0", "0", ""));
        WeeklyOvw week = openWeek();

        // The download replaces the week's stored rows, so the local row is gone and Monday shows
        // no time.
        assertEquals(0, db.getAllLogs(mon, sun).size());
        assertEquals("", text(week, R.id.textViewMontag3));
        assertEquals(21, new DatabaseHandler6(context).getCountersPerPeriod(mon, sun).size());
    }
}
