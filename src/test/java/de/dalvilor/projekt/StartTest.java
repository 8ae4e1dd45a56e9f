package de.dalvilor.projekt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.Menu;
import android.widget.Button;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void startShowsMainViewInChosenLanguageAndStoresServerOptions() {
        MainActivity main = start(MainActivity.class);
        assertNotNull(main.findViewById(R.id.toolbar));
        assertEquals("Clock In/Out", ((Button) main.findViewById(R.id.button1)).getText().toString());
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertEquals("Settings", menu.findItem(R.id.nav_settings).getTitle().toString());
        waitFor(() -> MainActivity.iClockServer == 3);
        assertEquals(1, MainActivity.requestsupported);
    }
}
