/*
 * Drives the employee status screen, opened from the main screen's drawer, against the test server
 * and reads each status tab's list as name and icon pairs. Clockings are added for some employees
 * before the screen opens. Each tab click or pull starts a request, and its reply is awaited
 * through MainActivity.returnedhtm before the rows are read. The tests cover the tab contents, a
 * pull after a new clocking, the dialog shown on tapping a row, replies that arrive out of order,
 * and the toast shown when a request fails.
 */
package de.dalvilor.projekt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class EmployeeStatusTest extends AppTest {
    private final String today = LocalDate.now().toString();

    @Override
    protected String data() {
        // Adds Dora Lang with id 44556677. She has no clocking at first, so she stands in the
        // unknown tab next to Anna Berger.
        return super.data() + "employee|4|Dora Lang|44556677|10|no\n";
    }

    /** "name:icon" of each row the list shows. */
    private static List<String> rows(EmployeeStatusView view) {
        ListView list = view.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        // Each row is built fresh through getView with no view to reuse, so rows that are not laid
        // out are read too. The icon is named by the resource entry it was created from, for
        // example green.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            int icon = shadowOf(((ImageView) row.findViewById(R.id.iconstatus)).getDrawable()).getCreatedFromResId();
            rows.add(((TextView) row.findViewById(R.id.textUserName)).getText() + ":"
                    + view.getResources().getResourceEntryName(icon));
        }
        return rows;
    }

    private static List<String> tab(EmployeeStatusView view, int item) {
        view.findViewById(item).performClick();
        return shown(view);
    }

    /** The rows once the list's request has come back (the tab or pull cleared returnedhtm). */
    private static List<String> shown(EmployeeStatusView view) {
        waitFor(() -> !MainActivity.returnedhtm.isEmpty());
        return rows(view);
    }

    /** A real pull; the spinner's animation ends on drawing, which this host doesn't do, so it ends as drawing would. */
    private static void pull(View layout) throws ReflectiveOperationException {
        // Down at y 10, moves to 60 and 700, and the lift at 700, 20 ms apart at x 50, make one
        // downward drag. Two simulated seconds of the main looper then run what the layout posted.
        long t = SystemClock.uptimeMillis();
        float[] ys = {10, 60, 700, 700};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++)
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 50, ys[i], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        ViewGroup group = (ViewGroup) layout;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) animationEnd.invoke(group.getChildAt(i));
        }
    }

    /** Main screen, drawer entry employee status (the server's version allows it). */
    private EmployeeStatusView open() {
        MainActivity main = start(MainActivity.class);
        // The drawer entry is selected only once the server's version has been read as 3, and the
        // activity that this selection starts is then opened.
        waitFor(() -> MainActivity.iClockServer == 3);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_empl_status, 0);
        return start(EmployeeStatusView.class, started(main));
    }

    @Test
    public void tabsListEmployeesByStatePullReloadsTabAndTapShowsPersonsInfo() throws Exception {
        // 87654321 (Bernd Keller) has one clocking today and shows as present. 11223344 has two,
        // in and out, and the absent tab lists Clara Vogt. Anna and Dora have none and stand under
        // unknown.
        clock("87654321", today + " 07:00 0");
        clock("11223344", today + " 07:30 0", today + " 11:00 0");
        EmployeeStatusView view = open();

        assertEquals(List.of("Bernd Keller:green"), shown(view));
        assertEquals(List.of(), tab(view, R.id.statusexcused));
        assertEquals(List.of("Clara Vogt:blue"), tab(view, R.id.statusabsent));
        assertEquals(List.of("Anna Berger:red", "Dora Lang:red"), tab(view, R.id.statusunknown));

        clock("44556677", today + " 08:15 0");
        // Dora's clocking is added after the screen has loaded, so only the pull's new request can
        // show it: the unknown tab, still selected, loses her and the present tab gains her.
        pull(view.findViewById(R.id.requestmanage_swipeRefreshLayout));
        assertEquals(List.of("Anna Berger:red"), shown(view));
        assertEquals(List.of("Bernd Keller:green", "Dora Lang:green"), tab(view, R.id.statuspresent));

        ListView list = view.findViewById(R.id.list);
        // Row 1 of the present tab is Dora, and her dialog names the time of her clocking.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(nextDialogMessage(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Dora Lang: present since 08:15"));
    }

    @Test
    public void aLateReplyForTheTabLeftBehindDoesNotReplaceTheSelectedTabsList() throws Exception {
        clock("87654321", today + " 07:00 0");
        clock("11223344", today + " 07:30 0", today + " 11:00 0");
        EmployeeStatusView view = open();
        assertEquals(List.of("Bernd Keller:green"), shown(view));

        List<Runnable> held = new ArrayList<>();
        // Tasks go to the list instead of running, in click order: index 0 is the absent tab's
        // request and index 1 the present tab's.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        view.findViewById(R.id.statusabsent).performClick();
        view.findViewById(R.id.statuspresent).performClick();
        // the present tab's reply comes back first, the absent tab's after it
        held.get(1).run();
        held.get(0).run();
        // The absent tab's reply comes last, but that tab is no longer selected, so the list keeps
        // the present tab's rows.
        assertEquals(List.of("Bernd Keller:green"), shown(view));
    }

    @Test
    public void unreachableServerAndAnAddressThatFormsNoUrlShowTransferErrorText() {
        EmployeeStatusView view = open();
        shown(view);
        int port = server.port();
        server.stop();
        view.findViewById(R.id.statusabsent).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(new StaticID().getIDText(26, 1), ShadowToast.getTextOfLatestToast());

        MainActivity.IP = "127.0.0.1:" + port;
        // The expected text equals the toast already shown, so the toast count, not the text,
        // tells that the second request has failed too.
        int toasts = ShadowToast.shownToastCount();
        view.findViewById(R.id.statusunknown).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
        assertEquals(new StaticID().getIDText(26, 1), ShadowToast.getTextOfLatestToast());
    }
}
