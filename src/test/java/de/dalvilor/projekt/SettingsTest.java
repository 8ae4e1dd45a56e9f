/*
 * Drives the Settings preference screen under Robolectric and checks both the summaries it shows
 * and the values it writes to the default shared preferences. Each test opens the screen through
 * the AppTest helpers and taps rows with click. It enters text with type, and when a toggle
 * rebuilds the screen it looks up the live instance again with current. Every AsyncTask runs on a
 * thread of its own that is recorded in tasks, and the @After method waits until all of them have
 * ended, so that no server work spills into the next test.
 */
package de.dalvilor.projekt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class SettingsTest extends AppTest {
    /**
     * JUnit makes a new instance for each test method, so this list only holds the threads started
     * during one test.
     */
    private final List<Thread> tasks = new ArrayList<>();
    /**
     * This is the store the screen saves to, so the asserts read exactly what the screen
     * persisted.
     */
    private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    private final StaticID text = new StaticID();

    @Before
    public void runTasksOnOwnThreads() {
        // Each AsyncTask is started at once on a new thread, and the thread is kept so
        // waitForTasks can check it.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            Thread t = new Thread(r);
            tasks.add(t);
            t.start();
        });
    }

    @After
    public void waitForTasks() {
        // Polls until no recorded thread is alive, so a task still talking to the server cannot
        // overlap the next test.
        waitFor(() -> tasks.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void drawerOpensSettingsWithAddressAndPortAsSummaryAndBackReturnsToMain() {
        MainActivity main = start(MainActivity.class);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // started(main) returns the intent that the drawer's settings item fired, so Settings is
        // built the way the menu would open it.
        Settings settings = start(Settings.class, started(main));
        // Before any edit, the summaries reflect the stored address of the local test server and
        // the port it listens on.
        assertEquals("127.0.0.1", settings.findPreference("prefAddress").getSummary().toString());
        assertEquals(String.valueOf(server.port()), settings.findPreference("prefPort").getSummary().toString());

        // The value goes through the dialog's OK button, so the new summary and the stored string
        // both come from confirming the dialog, not from writing prefs directly.
        type(settings, "prefAddress", "10.0.0.7");
        type(settings, "prefPort", "8080");
        assertEquals("10.0.0.7", settings.findPreference("prefAddress").getSummary().toString());
        assertEquals("8080", settings.findPreference("prefPort").getSummary().toString());
        assertEquals("10.0.0.7", pref.getString("prefAddress", ""));
        assertEquals("8080", pref.getString("prefPort", ""));

        // Back finishes Settings and is expected to launch MainActivity explicitly rather than
        // only reveal it.
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(settings.isFinishing());
        assertEquals(MainActivity.class.getName(), started(settings).getComponent().getClassName());
    }

    @Test
    public void httpsOnSetsPort443AndOffSetsPort80() {
        // The HTTPS toggle rebuilds the screen, so the summary checks and the second tap go
        // through current() instead of the first instance.
        click(start(Settings.class), "pref_HTTPS");
        assertTrue(pref.getBoolean("pref_HTTPS", false));
        // The port follows the switch: 443 when HTTPS is on, 80 when it is off, replacing the test
        // server's port.
        assertEquals("443", current().findPreference("prefPort").getSummary().toString());
        click(current(), "pref_HTTPS");
        assertFalse(pref.getBoolean("pref_HTTPS", true));
        assertEquals("80", current().findPreference("prefPort").getSummary().toString());
    }

    @Test
    public void demoOnWritesDemoServerAndReturnsToMainOnOk() {
        Settings settings = start(Settings.class);
        click(settings, "prefDemo");
        // One tap on demo writes address, port 443, HTTPS and the demo flag together.
        assertEquals("demo.host.example", pref.getString("prefAddress", ""));
        assertEquals("443", pref.getString("prefPort", ""));
        assertTrue(pref.getBoolean("pref_HTTPS", false));
        assertTrue(pref.getBoolean("prefDemo", false));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Title and message are looked up through StaticID in the selected language, so the check
        // holds whatever language is active.
        assertEquals(text.getIDText(24, MainActivity.selectedlanguage), shadowOf(dialog).getTitle().toString());
        assertEquals(text.getIDText(25, MainActivity.selectedlanguage), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The button's handler is posted to the main looper, so the looper is idled before
        // checking that Settings is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isFinishing());
        assertEquals(MainActivity.class.getName(), started(settings).getComponent().getClassName());
    }

    @Test
    public void demoOffClearsAddressSetsPort80AndShowsServerEntriesAgain() {
        // Demo mode is committed before the screen opens, which makes the address row hidden, as
        // the assertNull below checks.
        pref.edit().putBoolean("prefDemo", true).putString("prefAddress", "demo.host.example").putString("prefPort", "443")
                .putBoolean("pref_HTTPS", true).commit();
        Settings settings = start(Settings.class);
        assertNull(settings.findPreference("prefAddress"));
        click(settings, "prefDemo");
        // Passing null as the default shows that the address is stored as an empty string rather
        // than removed.
        assertEquals("", pref.getString("prefAddress", null));
        assertEquals("80", pref.getString("prefPort", ""));
        assertFalse(pref.getBoolean("pref_HTTPS", true));
        assertFalse(pref.getBoolean("prefDemo", true));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text.getIDText(20, MainActivity.selectedlanguage), shadowOf(dialog).getTitle().toString());
        assertEquals(text.getIDText(21, MainActivity.selectedlanguage), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the dialog the screen has been rebuilt through current(), and the address row is
        // back in it.
        assertNotNull(current().findPreference("prefAddress"));
        assertEquals("80", current().findPreference("prefPort").getSummary().toString());
    }

    @Test
    public void englishChosenBringsMainScreenBackWithEnglishButtonsAndMenu() {
        // Language "0" is stored first so that choosing list item 1 below is a real change.
        pref.edit().putString("prefLang", "0").commit();
        Settings settings = start(Settings.class);
        click(settings, "prefLang");
        // clickOnItem(1) picks the second entry of the language list dialog; the asserts further
        // down read StaticID texts for language 1.
        shadowOf((AlertDialog) ((DialogPreference) settings.findPreference("prefLang")).getDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isFinishing());

        // MainActivity is built from the intent Settings fired, so its button and drawer titles
        // show the language just chosen.
        MainActivity main = start(MainActivity.class, started(settings));
        assertEquals(text.getIDText(11, 1), ((Button) main.findViewById(R.id.button1)).getText().toString());
        assertEquals(text.getIDText(12, 1), ((Button) main.findViewById(R.id.button4)).getText().toString());
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertEquals(text.getIDText(2, 1), menu.findItem(R.id.nav_settings).getTitle().toString());
        assertEquals(text.getIDText(54, 1), menu.findItem(R.id.nav_requestabsence).getTitle().toString());
        assertEquals(text.getIDText(86, 1), menu.findItem(R.id.nav_help).getTitle().toString());
    }

    /** Taps the preference's row, as a user does. */
    private static void click(Settings settings, String key) {
        // Idling first lets a rebuilt screen finish filling its list before the row is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Preference preference = settings.findPreference(key);
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by identity with the Preference object, so a preference missing
            // from the list, such as the address in demo mode, ends in the AssertionError.
            if (adapter.getItem(i) == preference) {
                // performItemClick on a fresh row view goes through the ListView's item click
                // listener, the same path a real tap takes.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(key + " not shown");
    }

    /** Taps the entry, types the value into its dialog and confirms with OK. */
    private static void type(Settings settings, String key, String value) {
        // The dialog must be open before its EditText is filled, since opening it binds the stored
        // value into the field.
        click(settings, key);
        EditTextPreference preference = (EditTextPreference) settings.findPreference(key);
        preference.getEditText().setText(value);
        ((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Settings screen shown now (recreate() replaces the instance). */
    private static Settings current() {
        // Idling lets a pending recreate() finish, so the new instance is the one in the RESUMED
        // stage.
        shadowOf(Looper.getMainLooper()).idle();
        for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (a instanceof Settings) return (Settings) a;
        }
        throw new AssertionError("no Settings shown");
    }
}
