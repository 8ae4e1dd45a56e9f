package de.dalvilor.projekt;

import android.view.View;
import android.widget.Button;

import org.junit.Test;

import java.util.List;

/**
 * The start (README): not one of the tests, run by name. It does the host's part only: starts the
 * server stand-in with stubs/server/demo.txt (or -Ddata=FILE), enters the settings a user would,
 * launches MainActivity under Robolectric, lets it sync and prints what the main screen shows.
 */
public class StartApp extends AppTest {

    @Override
    protected String data() {
        try {
            return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(System.getProperty("data", "stubs/server/demo.txt"))));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void start() {
        MainActivity main = start(MainActivity.class);
        waitFor(() -> MainActivity.verbindung != 0 && !ServerTask.zwischenMsg.isEmpty());
        if (MainActivity.inclProject != MainActivity.orgInclProject) {
            // ServerTask re-opens the main screen when the server switches projects on or off.
            main = start(MainActivity.class);
        }
        System.out.println("App ID: " + MainActivity.adress + ", server 127.0.0.1:" + server.port());
        System.out.println("online: " + (MainActivity.verbindung == 1) + ", server version " + MainActivity.iClockServer
                + ", projects " + (MainActivity.inclProject == 1) + ", requests " + (MainActivity.requestsupported == 1));
        for (int id : new int[] { R.id.button1, R.id.button2, R.id.button4 }) {
            Button button = main.findViewById(id);
            if (button != null && button.getVisibility() == View.VISIBLE) {
                System.out.println("button: " + button.getText());
            }
        }
        List<Function> keys = new SQLiteHelperFunc(main).getSpecData("SELECT * FROM func_keys");
        for (Function key : keys) {
            System.out.println("function key " + key.getpos() + ": " + key.getName() + " (code " + key.getCode() + ")");
        }
    }
}
