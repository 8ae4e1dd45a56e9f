/*
 * Checks how MainActivity starts against the test server. It covers the first-start setup of the
 * app ID and demo values, storing the options and function keys the server sends, and the online
 * icon. It also covers the one error dialog for a refused connection, the empty-port case, the
 * info and help menu entries, and request decisions stored as messages. Static fields of
 * MainActivity and ServerTask carry state from one start to the next, so tests set them before
 * starting and @Before resets the connection state. AsyncTasks run on recorded threads, and
 * waitForTasks both ends each test and marks the point where a start's server exchange is
 * complete.
 */
package de.dalvilor.projekt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import de.dalvilor.projekt.Old.DatabaseHandler5;
import de.dalvilor.projekt.Old.Messages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.ServerSocket;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class StartTest extends AppTest {
    private final List<Thread> tasks = new ArrayList<>();

    @Before
    public void runTasksOnOwnThreads() {
        // These statics outlive a test, so clearing them keeps an earlier test's connection result
        // out of this one.
        MainActivity.verbindung = 0;
        MainActivity.isOnline = false;
        // AsyncTasks run on threads of this test, so that none outlives it.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            Thread t = new Thread(r);
            tasks.add(t);
            t.start();
        });
    }

    @After
    public void waitForTasks() {
        waitFor(() -> {
            // The main looper is advanced 500 ms per poll so that work tasks post back to it is
            // delivered, letting tasks that wait on it end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return tasks.stream().noneMatch(Thread::isAlive);
        });
    }

    @Test
    public void firstStartMakesAppIdWritesDemoServerAndStartsAgain() {
        // Clearing all prefs removes prefID, which makes this a first start.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        MainActivity.checkOfflineLog = true;
        // No task may reach the demo host, which the first start writes.
        ShadowPausedAsyncTask.overrideExecutor(r -> { });
        MainActivity first = start(MainActivity.class);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String id = pref.getString("prefID", "");
        // The generated ID must be exactly eight digits; the ID is the failure message if it is
        // not.
        assertTrue(id, id.matches("\\d{8}"));
        assertEquals("webclient.vendor.example", pref.getString("prefAddress", ""));
        assertEquals("443", pref.getString("prefPort", ""));
        assertTrue(pref.getBoolean("pref_HTTPS", false));
        assertTrue(pref.getBoolean("prefDemo", false));
        assertTrue(first.isFinishing());
        Intent again = started(first);
        // filterEquals compares action, data, type, class and categories but not extras, so the
        // relaunch only has to match the first intent in those.
        assertTrue(again.filterEquals(first.getIntent()));
        assertEquals(BackgroundService.class.getName(), shadowOf(first).getNextStartedService().getComponent().getClassName());

        // The second start finds prefID already set, stays open and keeps the same ID.
        MainActivity second = start(MainActivity.class, again);
        assertFalse(second.isFinishing());
        assertEquals(id, pref.getString("prefID", ""));
    }

    @Test
    public void startStoresServerOptionsGoesOnlineAndReopensInProjectMode() throws Exception {
        // The server data is switched to projects on, so this start sees a project mode that
        // differs from the stored one.
        restartServer(data().replace("option|projects|off", "option|projects|on"));
        MainActivity main = start(MainActivity.class);
        assertNull(main.findViewById(R.id.button2));
        waitForTasks();

        // The sync stores the server's function keys in order, with names, codes and positions.
        List<Function> keys = new SQLiteHelperFunc(context).getSpecData("SELECT * FROM func_keys");
        assertEquals(2, keys.size());
        assertEquals("Dienstgang", keys.get(0).getName());
        assertEquals(1, keys.get(0).getCode());
        assertEquals("Pause", keys.get(1).getName());
        assertEquals(2, keys.get(1).getpos());
        SQLiteSettings stored = new SQLiteSettings(context);
        assertEquals("3", stored.getValue("iClockSrv"));
        assertEquals("1", stored.getValue("InclProject"));
        assertEquals(1, MainActivity.requestsupported);

        ImageView icon = main.findViewById(R.id.offline);
        assertEquals(R.drawable.online, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(1, MainActivity.verbindung);

        // The changed project option makes the sync relaunch MainActivity, which then shows the
        // project buttons.
        Intent again = started(main);
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        MainActivity project = start(MainActivity.class, again);
        assertEquals(text(13), ((Button) project.findViewById(R.id.button1)).getText().toString());
        assertEquals(text(79), ((Button) project.findViewById(R.id.button2)).getText().toString());

        // The next process start takes the stored options before the server answers.
        ServerTask.FirstStart = true;
        // Zeroing these statics and dropping all tasks imitates a fresh process, so 3 and the
        // second button can only come from the stored settings.
        MainActivity.iClockServer = 0;
        MainActivity.inclProject = 0;
        ShadowPausedAsyncTask.overrideExecutor(r -> { });
        MainActivity next = start(MainActivity.class);
        assertEquals(3, MainActivity.iClockServer);
        assertNotNull(next.findViewById(R.id.button2));
    }

    @Test
    public void unreachableServerShowsItsErrorOnceInADialog() throws Exception {
        int closed;
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
        // so the app's connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        settings(closed);
        start(MainActivity.class);
        waitForTasks();

        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(error).getTitle().toString());
        assertEquals("Connection refused", message(error));
        // The error shows in exactly one dialog, ErrorMessage is emptied after being shown, and
        // verbindung ends at -1.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("", MainActivity.ErrorMessage);
        assertEquals(-1, MainActivity.verbindung);
    }

    @Test
    public void emptiedPortStartsOfflineEndsTheServerLoopAndTheServerEnteredInSettingsSyncs() {
        // An empty port string leaves MainActivity.port at 0 and the start offline with verbindung
        // -1.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prefPort", "").commit();
        MainActivity main = start(MainActivity.class);
        waitForTasks();
        assertEquals(0, MainActivity.port);
        assertEquals(-1, MainActivity.verbindung);
        main.findViewById(R.id.button1).performClick();
        assertEquals(text(48), message(ShadowAlertDialog.getLatestAlertDialog()));

        Settings settings = start(Settings.class);
        // The real port is written while Settings is open; back then starts MainActivity, whose
        // sync stores the server's two function keys.
        settings(server.port());
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        start(MainActivity.class, started(settings));
        waitForTasks();
        assertEquals(2, new SQLiteHelperFunc(context).getSpecData("SELECT * FROM func_keys").size());
    }

    @Test
    public void infoShowsAppId() {
        MainActivity main = start(MainActivity.class);
        select(main, R.id.nav_info);
        InfoOvw info = start(InfoOvw.class, started(main));
        String shown = ((TextView) info.findViewById(R.id.appid)).getText().toString();
        // Only the "App ID:" prefix and the ID after the last space are fixed.
        assertTrue(shown, shown.startsWith("App ID:") && shown.endsWith(" " + APP_ID));
    }

    @Test
    public void helpOpensManualInBrowser() {
        MainActivity main = start(MainActivity.class);
        select(main, R.id.nav_help);
        Intent browser = started(main);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://manual.vendor.example/app"), browser.getData());
    }

    @Test
    public void twoMessagesInOneOptionsReplyAreBothStored() throws Exception {
        // BASIC_ISO_DATE gives today as yyyyMMdd, the date form the requests are sent with.
        String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        assertEquals("OK", post("SendRequest", APP_ID + "\t0\t" + today + "\t7:00\t1\tforgot\t"));
        assertEquals("OK", post("SendRequest", APP_ID + "\t0\t" + today + "\t7:30\t2\tforgot\t"));
        // The reply is split at "<CR>" into entries, and the first "<#>" field of each is its
        // request ID; the 0 and 1 sent for the two are expected back as accepted and rejected.
        String[] open = post("GetRequestsToManage", "87654321\t0\t").split("<CR>");
        assertEquals("OK", post("ManageRequest", "87654321\t" + open[0].split("<#>")[0] + "\t0\t"));
        assertEquals("OK", post("ManageRequest", "87654321\t" + open[1].split("<#>")[0] + "\t1\t"));

        start(MainActivity.class);
        waitForTasks();

        // Both decisions arrive in one reply and must end up as two separate rows in
        // DatabaseHandler5.
        List<Messages> stored = new DatabaseHandler5(context).getAllMessages();
        assertEquals(2, stored.size());
        assertTrue(stored.get(0).getMes(), stored.get(0).getMes().endsWith(" accepted"));
        assertTrue(stored.get(1).getMes(), stored.get(1).getMes().endsWith(" rejected"));
    }

    /**
     * Runs a drawer item's action through the navigation menu, as a tap on the item would.
     */
    private static void select(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }
}
