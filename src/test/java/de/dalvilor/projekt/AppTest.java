package de.dalvilor.projekt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import attendance.AttendanceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: starts the server stand-in on a free loopback port with the test's data,
 * writes the settings a user would enter, and ends every background loop after the test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String APP_ID = "12345678";
    protected AttendanceServer server;
    protected final Context context = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /** The data file of the stand-in; tests override it for their case. */
    protected String data() {
        return "option|iClockVers|3\noption|projects|off\noption|requests|on\n"
                + "employee|1|Anna Berger|" + APP_ID + "|2|no\n"
                + "employee|2|Bernd Keller|87654321|25|yes\n"
                + "employee|3|Clara Vogt|11223344|12|no\n"
                + "functionkey|1|1|Dienstgang|DG|16711680\n"
                + "functionkey|2|2|Pause|PA|65535\n"
                + "absence|U|Urlaub|yes|16776960\nabsence|DR|Dienstreise|no|16711935\n"
                + "target|1|480\ntarget|2|480\ntarget|3|480\ntarget|4|480\ntarget|5|480\n";
    }

    @Before
    public void setUp() throws Exception {
        startServer(data(), 0);
        // MainActivity keeps its state in statics, which live on from one test to the next.
        MainActivity.reloadoptions = true;
        MainActivity.checkOfflineLog = false;
        MainActivity.offlinetransferServicerunning = false;
        MainActivity.ErrorMessage = "";
        MainActivity.inclProject = 0;
        MainActivity.iClockServer = 0;
        MainActivity.requestsupported = 0;
        MainActivity.selectedlanguage = 0;
        MainActivity.textView = "";
        ServerTask.FirstStart = true;
        ServerTask.buchenCard = false;
        BackgroundService.timeout = 100;
        settings(server.port());
    }

    /** Starts the stand-in with this data on the port (0 for a free one). */
    protected void startServer(String data, int port) throws IOException {
        Path file = Files.createTempFile("attendance", ".txt");
        Files.writeString(file, data);
        server = AttendanceServer.start(file, port);
    }

    /** Restarts the stand-in with other data on a free port and points the settings at it. */
    protected void restartServer(String data) throws IOException {
        server.stop();
        startServer(data, 0);
        settings(server.port());
    }

    /** A request of another client of the stand-in; returns its reply. */
    protected String post(String path, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/iclock/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Posts clockings of an employee as another client would: "yyyy-MM-dd HH:mm code [lon lat]". */
    protected void clock(String appId, String... clockings) throws IOException {
        StringBuilder body = new StringBuilder();
        for (String c : clockings) {
            String[] f = c.split(" ");
            body.append(appId).append('\t').append(f[0].replace('-', '.')).append(' ').append(f[1]).append(":00\t")
                    .append(f[2]).append('\t').append(f.length > 3 ? f[3] : "0").append('\t')
                    .append(f.length > 4 ? f[4] : "0").append("\t0\t1\n");
        }
        assertTrue(post("cdata?SN=MACTEL" + appId + "&table=ATTLOG_MOBILE&Stamp=1", body.toString()).startsWith("OK"));
    }

    /** A StaticID text in English, the language that settings() chooses. */
    protected static String text(int row) {
        return new StaticID().getIDText(row, 1);
    }

    /** The settings a user enters in Settings for this server. */
    protected void settings(int port) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("prefID", APP_ID).putString("prefAddress", "127.0.0.1")
                .putString("prefPort", String.valueOf(port)).putBoolean("pref_HTTPS", false)
                .putBoolean("prefDemo", false).putString("prefLang", "1").commit();
        MainActivity.IP = "127.0.0.1";
        MainActivity.port = port;
        MainActivity.httpsOn = false;
        MainActivity.adress = APP_ID;
    }

    @After
    public void stopAll() {
        ServerTask.check = false;
        MainActivity.checkOfflineLog = false;
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        server.stop();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(context, type));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controllers.add(controller);
        return controller.setup().get();
    }

    /** Runs the main looper until the condition holds (AsyncTasks finish on real threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("condition not reached in time", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for a new dialog (a later one than before, not a progress dialog) and returns its message. */
    protected static String nextDialogMessage(AlertDialog before) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return message(ShadowAlertDialog.getLatestAlertDialog());
    }

    protected static String message(AlertDialog dialog) {
        TextView view = dialog.findViewById(android.R.id.message);
        return view == null ? "" : view.getText().toString();
    }

    /** The activity that the app started last from the given one. */
    protected static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }
}
