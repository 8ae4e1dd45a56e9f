/*
 * Checks Terminal bookings end to end. Each test reaches the terminal from the main screen once
 * its sync is done, taps a key and reads the dialog that follows the progress dialog. A booking
 * either reaches the test server, whose recorded clockings are compared field by field, or is kept
 * as an offline row in the local log table. Offline rows arise when the server is stopped or the
 * address is unusable, and ServerTask or BackgroundService later upload them with their own date
 * and time. The order of AsyncTask's serial executor tells when ServerTask is done, and the hold
 * latch parks a blocking task until the test or @After releases it.
 */
package de.dalvilor.projekt.Terminals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.dalvilor.projekt.AppTest;
import de.dalvilor.projekt.BackgroundService;
import de.dalvilor.projekt.DatabaseHandler;
import de.dalvilor.projekt.Logs;
import de.dalvilor.projekt.MainActivity;
import de.dalvilor.projekt.PostMessage;
import de.dalvilor.projekt.R;
import de.dalvilor.projekt.ServerTask;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class TerminalTest extends AppTest {
    /**
     * Releases the holder task of the background-service test; it is counted down after every test
     * so that task never keeps the serial executor busy past its test.
     */
    private final CountDownLatch hold = new CountDownLatch(1);

    @After
    public void releaseHold() {
        hold.countDown();
    }

    @Test
    public void functionKeyBookingReachesServerAndItsReplyIsShownThenOkReturnsToMain() {
        Terminal terminal = openTerminal();
        Button key = terminal.findViewById(R.id.Position2);
        // The second function key of the server data is labelled Pause and books code 2.
        assertEquals("Pause", key.getText().toString());
        // Stamp is a static counter, so its value before the booking lets the test check that it
        // rises by exactly one.
        int stamp = PostMessage.Stamp;

        String message = reply(key);
        List<String> clockings = server.clockings();
        assertEquals(1, clockings.size());
        // A limit of -1 keeps trailing empty fields. Field 1 holds the time as yyyy.MM.dd HH:mm,
        // and characters 11 to 16 of it are the HH:mm the reply repeats.
        String[] booked = clockings.get(0).split("\t", -1);
        assertEquals("1", booked[0]);
        assertEquals("2", booked[2]);
        assertEquals("Anna Berger\r\nin " + booked[1].substring(11, 16), message);
        // kept locally as sent, and the next booking carries the next Stamp
        List<Logs> kept = new DatabaseHandler(context).getAllLogs();
        assertEquals(1, kept.size());
        // The local row is marked online because the server took the booking.
        assertTrue(kept.get(0).getOnline());
        assertEquals("2", kept.get(0).getFunc());
        assertEquals(stamp + 1, PostMessage.Stamp);

        // OK on the reply finishes the terminal and starts MainActivity.
        ok();
        Intent back = started(terminal);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(terminal.isFinishing());
    }

    @Test
    public void infoButtonShowsStatusAndBalancesAndOkStaysOnTerminal() {
        Terminal terminal = openTerminal();
        ArrayList<View> found = new ArrayList<>();
        // The Info button is found by its visible text.
        terminal.getWindow().getDecorView().findViewsWithText(found, "Info", View.FIND_VIEWS_WITH_TEXT);

        String message = reply(found.get(0));
        // The balance is matched with \d+ because it changes with the current week; the other
        // lines are fixed.
        assertTrue(message, message.matches("Anna Berger: not clocked today\r\nWeek: 0:00 of 40:00\r\n"
                + "Balance: -\\d+:00\r\nLeave left: 2 days"));
        // Info asks for status but books nothing.
        assertTrue(server.clockings().isEmpty());
        ok();
        assertFalse(terminal.isFinishing());
        // OK after Info only closes the dialog: no activity starts and the terminal stays open.
        assertNull(started(terminal));
    }

    @Test
    public void bookingsWhileServerDownAreKeptOfflineAndServerTaskSendsThemWithTheirOwnTimes() throws Exception {
        Terminal terminal = openTerminal();
        // The port is kept so the server can be started again on it and the stored address still
        // points at it.
        int port = server.port();
        server.stop();

        // With the server down the reply is text 45, and the main screen that follows shows the
        // offline icon.
        MainActivity main = bookOffline(terminal, R.id.Clockinout);
        assertEquals(View.VISIBLE, main.findViewById(R.id.offline).getVisibility());
        main.findViewById(R.id.button1).performClick();
        bookOffline(start(Terminal.class, started(main)), R.id.Position1);
        DatabaseHandler db = new DatabaseHandler(context);
        List<Logs> pending = db.getAllOfflineLogs();
        assertEquals(2, pending.size());
        assertEquals(2, db.getAllLogs().size());
        assertFalse(db.getAllLogs().get(1).getOnline());
        // checkOfflineLog stays set while offline rows wait and is cleared once BackgroundService
        // has run.
        assertTrue(MainActivity.checkOfflineLog);

        startServer(data(), port);
        awaitServerTask();
        // ServerTask uploads both rows in the order they were booked, with codes 0 and 1, each at
        // its local date and time rather than the upload time.
        assertEquals(List.of(clocking(pending.get(0), "0"), clocking(pending.get(1), "1")), server.clockings());
        assertTrue(db.getAllOfflineLogs().isEmpty());
        // The service finds nothing left to send, clears its running flag and stops itself.
        BackgroundService service = startBackgroundService();
        waitFor(() -> !MainActivity.offlinetransferServicerunning);
        assertFalse(MainActivity.checkOfflineLog);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void backgroundServiceSendsThePendingClockingOnceWhileServerTaskWaitsItsTurn() throws Exception {
        Terminal terminal = openTerminal();
        int port = server.port();
        server.stop();
        // holds AsyncTask's serial executor, so the ServerTask that the main screen starts waits
        AsyncTask<Void, Void, Void> holder = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                try {
                    // The task waits until the test or @After counts hold down; an interruption
                    // just ends the wait.
                    hold.await();
                } catch (InterruptedException ignored) {
                }
                return null;
            }
        }.execute();

        bookOffline(terminal, R.id.Position2);
        List<Logs> pending = new DatabaseHandler(context).getAllOfflineLogs();
        BackgroundService service = startBackgroundService();
        startServer(data(), port);
        // While ServerTask is queued behind holder, BackgroundService alone sends the pending row
        // once the server is back.
        waitFor(() -> !MainActivity.offlinetransferServicerunning);
        assertEquals(List.of(clocking(pending.get(0), "2")), server.clockings());
        assertTrue(new DatabaseHandler(context).getAllOfflineLogs().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());

        // Releasing hold lets the queued ServerTask run; it must find the row already sent, so the
        // server still records one clocking.
        hold.countDown();
        waitFor(() -> holder.getStatus() == AsyncTask.Status.FINISHED);
        awaitServerTask();
        assertEquals(1, server.clockings().size());
    }

    @Test
    public void addressWithThePortTypedIntoItStartsOfflineAndKeepsTheBookingOffline() {
        // An address that includes the port leaves the app offline although the server runs, as
        // the next assert shows.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prefAddress", "127.0.0.1:" + server.port()).commit();
        Terminal terminal = openTerminal();
        assertFalse(MainActivity.isOnline);

        bookOffline(terminal, R.id.Clockinout);
        assertEquals(1, new DatabaseHandler(context).getAllOfflineLogs().size());
        assertTrue(server.clockings().isEmpty());
        // the main screen's ServerTask retries the pending clocking until it is ended
        ServerTask.check = false;
        // With check cleared, ServerTask finishes, and the marker in awaitServerTask can run after
        // it.
        awaitServerTask();
    }

    @Test
    public void clockButtonWithoutServerAddressShowsText48AndOpensNoTerminal() {
        MainActivity main = start(MainActivity.class);
        awaitServerTask();
        // The address is emptied only after the sync, so only the tap reads the empty value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prefAddress", "").commit();

        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        main.findViewById(R.id.button1).performClick();
        assertEquals(text(48), nextDialogMessage(before));
        assertNull(started(main));
        assertFalse(main.isFinishing());
    }

    @Test
    public void unusedPositionButtonSendsNothing() {
        Terminal terminal = openTerminal();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        terminal.findViewById(R.id.Position3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The same latest dialog before and after the tap proves the unused key opened none.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(terminal.isFinishing());
        assertTrue(server.clockings().isEmpty());
    }

    @Test
    public void withGpsTheTerminalShowsThePositionAndTheBookingCarriesIt() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prefGPS", true).commit();
        LocationManager locations = context.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS is on in prefs, the provider is enabled and fine location granted, so the terminal
        // follows the location as soon as it opens.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Terminal terminal = openTerminal();
        TextView where = terminal.findViewById(R.id.Location);
        Button clock = terminal.findViewById(R.id.Clockinout);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Without a fix the location line shows text 78, and a tap on the clock key only toasts
        // that text instead of booking.
        assertEquals(text(78), where.getText().toString());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        clock.performClick();
        assertEquals(text(78), ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.137154);
        fix.setLongitude(11.576124);
        fix.setAccuracy(7);
        fix.setTime(System.currentTimeMillis());
        // Wall time and elapsed-realtime time are both set to now, making the fix look like a
        // fresh reading.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String shown = where.getText().toString();
        // The screen shows the position cut to four decimals and the accuracy after a slash.
        assertTrue(shown, shown.contains("48.1371") && shown.contains("11.5761") && shown.endsWith("/7.0"));

        reply(clock);
        String[] booked = server.clockings().get(0).split("\t", -1);
        // The booking sends longitude in field 3 and latitude in field 4 at full precision.
        assertEquals("11.576124", booked[3]);
        assertEquals("48.137154", booked[4]);
    }

    /** Taps the key while the stand-in is down, expects text 45, taps OK and opens the main screen that follows. */
    private MainActivity bookOffline(Terminal terminal, int key) {
        assertEquals(text(45), reply(terminal.findViewById(key)));
        ok();
        return start(MainActivity.class, started(terminal));
    }

    /** Starts the service that the main screen asked the host for. */
    private BackgroundService startBackgroundService() {
        // Robolectric's getNextStartedService removes the intent it returns, so each requested
        // service is taken once.
        Intent intent = shadowOf((Application) context).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), intent.getComponent().getClassName());
        // startCommand(0, 1) runs onStartCommand with flags 0 and start ID 1.
        return Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 1).get();
    }

    /** The stand-in's record of an uploaded offline clocking: booked at the local row's own date and time. */
    private static String clocking(Logs row, String code) {
        String d = row.getDate();
        // A log row's yyyyMMdd date becomes yyyy.MM.dd followed by a space and the row's time,
        // then the code and three empty fields.
        return "1\t" + d.substring(0, 4) + "." + d.substring(4, 6) + "." + d.substring(6) + " " + row.getTime() + "\t" + code + "\t\t\t";
    }

    private Terminal openTerminal() {
        MainActivity main = start(MainActivity.class);
        // The main screen's sync must be done before the clock button is tapped.
        awaitServerTask();
        main.findViewById(R.id.button1).performClick();
        Intent intent = started(main);
        assertEquals(Terminal.class.getName(), intent.getComponent().getClassName());
        return start(Terminal.class, intent);
    }

    /** Taps the view and returns the message of the dialog that follows the progress dialog. */
    private static String reply(View view) {
        view.performClick();
        // Right after the click the latest dialog is the progress dialog; the reply is in the
        // dialog that comes after it.
        return nextDialogMessage(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static void ok() {
        // Confirms the reply and idles the looper so any activity it starts is recorded.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** ServerTask runs on AsyncTask's serial executor: a task queued behind it ends after it. */
    private static void awaitServerTask() {
        // An empty task queued now can only finish after every task queued earlier on the serial
        // executor, ServerTask included.
        AsyncTask<Void, Void, Void> marker = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }
        }.execute();
        waitFor(() -> marker.getStatus() == AsyncTask.Status.FINISHED);
    }
}
