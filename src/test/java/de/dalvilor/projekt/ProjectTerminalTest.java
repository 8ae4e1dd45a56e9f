/*
 * Checks the project booking terminal. A booking sends project, work and cost centre as one
 * clocking, and each field's search button lists the recently booked value first, then the
 * server's matching entries by name. The data turns the projects option on, the main screen
 * reopens itself in project mode, and its second button opens the terminal. Further tests cover
 * server markers and failed requests, which leave only the recent entries, and entries without a
 * name.
 */
package de.dalvilor.projekt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import de.dalvilor.projekt.Terminals.ProjectTerminal;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

public class ProjectTerminalTest extends AppTest {

    @Override
    protected String data() {
        // Switches the server's projects option on and appends two projects, two kinds of work and
        // two cost centres as code and name pairs.
        return super.data().replace("option|projects|off", "option|projects|on") + projects();
    }

    private static String projects() {
        return "project|P100|Bridge Alpha\nproject|P200|Tunnel Beta\nwork|W1|Welding\nwork|W2|Painting\n"
                + "costcenter|K7|Site Seven\ncostcenter|K8|Office\n";
    }

    /** Main screen, re-opened in project mode after the server's options, then its project button. */
    private ProjectTerminal openProjectTerminal() {
        MainActivity first = start(MainActivity.class);
        Intent[] reopened = new Intent[1];
        // The one-element array carries the intent out of the lambda. The first main screen, once
        // it has the options, starts a new main screen.
        waitFor(() -> (reopened[0] = started(first)) != null);
        assertEquals(MainActivity.class.getName(), reopened[0].getComponent().getClassName());
        MainActivity main = start(MainActivity.class, reopened[0]);
        assertEquals(text(13), ((Button) main.findViewById(R.id.button1)).getText().toString());
        Button projectButton = main.findViewById(R.id.button2);
        assertEquals(text(79), projectButton.getText().toString());
        projectButton.performClick();
        return start(ProjectTerminal.class, started(main));
    }

    private String book(ProjectTerminal terminal, String project, String work, String costcentre) {
        ((EditText) terminal.findViewById(R.id.inputproject)).setText(project);
        ((EditText) terminal.findViewById(R.id.inputwork)).setText(work);
        ((EditText) terminal.findViewById(R.id.inputcostcenter)).setText(costcentre);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        terminal.findViewById(R.id.Clockinout).performClick();
        // Returns the message of the first dialog other than the one shown before the tap, which
        // is the terminal's answer to the booking.
        return nextDialogMessage(before);
    }

    /** Types the text into the field, taps the field's search button and returns the list shown. */
    private ListView search(ProjectTerminal terminal, int field, String typed) {
        EditText input = terminal.findViewById(field);
        input.setText(typed);
        Dialog before = ShadowDialog.getLatestDialog();
        ((ViewGroup) input.getParent()).getChildAt(1).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.lv) != null);
        return ShadowDialog.getLatestDialog().findViewById(R.id.lv);
    }

    private static List<String> lines(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add((String) list.getAdapter().getItem(i));
        return out;
    }

    @Test
    public void projectBookingArrivesWithItsThreeFieldsAndTheValuesAreListedFirst() {
        ProjectTerminal terminal = openProjectTerminal();
        String reply = book(terminal, "P100", "W1", "K7");
        assertTrue(reply, reply.contains("Anna Berger"));
        assertEquals(1, server.clockings().size());
        // After the tab and the 0 that close the clocking line, the three values are joined by <#>
        // in the order project, work, cost centre.
        assertTrue(server.clockings().get(0), server.clockings().get(0).endsWith("\t0\tP100<#>W1<#>K7"));

        // With nothing typed, the code just booked comes first and the server's entries follow as
        // names, in the order the data lists them.
        assertEquals(List.of("P100", "Bridge Alpha", "Tunnel Beta"), lines(search(terminal, R.id.inputproject, "")));
        assertEquals(List.of("W1", "Welding", "Painting"), lines(search(terminal, R.id.inputwork, "")));
        assertEquals(List.of("K7", "Site Seven", "Office"), lines(search(terminal, R.id.inputcostcenter, "")));
    }

    @Test
    public void searchListsTheServersMatchingEntriesAfterTheRecentOnesAndPickingFillsTheField() {
        ProjectTerminal terminal = openProjectTerminal();
        book(terminal, "P100", "W1", "K7");

        ListView list = search(terminal, R.id.inputproject, "tun");
        // tun finds Tunnel Beta regardless of case, and the recent P100 stays first although it
        // doesn't contain tun.
        assertEquals(List.of("P100", "Tunnel Beta"), lines(list));
        // Picking row 1 writes the name, not a code, into the field and closes the dialog.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("Tunnel Beta", ((EditText) terminal.findViewById(R.id.inputproject)).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Upper-case PAINT finds Painting and off finds Office, so matching ignores case in all
        // three fields.
        assertEquals(List.of("W1", "Painting"), lines(search(terminal, R.id.inputwork, "PAINT")));
        assertEquals(List.of("K7", "Office"), lines(search(terminal, R.id.inputcostcenter, "off")));
    }

    @Test
    public void emptyFieldsKeepTheirSeparatorsAndBecomeNoRecentEntry() {
        ProjectTerminal terminal = openProjectTerminal();
        book(terminal, "", "W2", "");
        // An empty project and an empty cost centre still leave both <#> separators, so the line
        // keeps three positions.
        assertTrue(server.clockings().get(0), server.clockings().get(0).endsWith("\t0\t<#>W2<#>"));

        // The empty project was not remembered, so its list holds only the server's two names,
        // while work keeps W2 first.
        assertEquals(List.of("Bridge Alpha", "Tunnel Beta"), lines(search(terminal, R.id.inputproject, "")));
        assertEquals(List.of("W2", "Welding", "Painting"), lines(search(terminal, R.id.inputwork, "")));
    }

    @Test
    public void serverMarkersAndFailedRequestsLeaveTheRecentEntriesInTheList() throws Exception {
        ProjectTerminal terminal = openProjectTerminal();
        book(terminal, "P100", "W1", "K7");
        int toasts = ShadowToast.shownToastCount();

        // <empty>
        assertEquals(List.of("P100"), lines(search(terminal, R.id.inputproject, "zzz")));
        // zzz finds nothing, leaving only the recent P100, and this answer adds no toast.
        assertEquals(toasts, ShadowToast.shownToastCount());

        // <unknown appid>
        MainActivity.adress = "99999999";
        assertEquals(List.of("W1"), lines(search(terminal, R.id.inputwork, "")));
        assertEquals(text(69), ShadowToast.getTextOfLatestToast());
        MainActivity.adress = APP_ID;

        // <not support function>: the same server with projects off
        restartServer(super.data() + projects());
        // The restarted server has projects off. Its answer also adds no toast and leaves K7
        // alone.
        toasts = ShadowToast.shownToastCount();
        assertEquals(List.of("K7"), lines(search(terminal, R.id.inputcostcenter, "")));
        assertEquals(toasts, ShadowToast.shownToastCount());

        // unreachable server
        try (ServerSocket free = new ServerSocket(0)) {
            // Port 0 binds a free port, and the socket closes when the try ends, so nothing
            // listens on the port the app is given.
            settings(free.getLocalPort());
        }
        assertEquals(List.of("P100"), lines(search(terminal, R.id.inputproject, "")));
        assertEquals(text(26), ShadowToast.getTextOfLatestToast());

        // an address with the port typed into it, which forms no URL
        MainActivity.IP = "127.0.0.1:" + server.port();
        // Each of the three searches fails with its own toast, text 26, and keeps its recent
        // entry.
        toasts = ShadowToast.shownToastCount();
        assertEquals(List.of("P100"), lines(search(terminal, R.id.inputproject, "")));
        assertEquals(List.of("W1"), lines(search(terminal, R.id.inputwork, "")));
        assertEquals(List.of("K7"), lines(search(terminal, R.id.inputcostcenter, "")));
        assertEquals(toasts + 3, ShadowToast.shownToastCount());
        assertEquals(text(26), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverEntriesWithoutANameAreListedWithAnEmptyOne() throws Exception {
        ProjectTerminal terminal = openProjectTerminal();
        // P9, W9 and K9 come with no name. Searching for 9 lists one empty line per field, with no
        // recent entry, since nothing was booked.
        restartServer(data() + "project|P9|\nwork|W9|\ncostcenter|K9|\n");
        assertEquals(List.of(""), lines(search(terminal, R.id.inputproject, "9")));
        assertEquals(List.of(""), lines(search(terminal, R.id.inputwork, "9")));
        assertEquals(List.of(""), lines(search(terminal, R.id.inputcostcenter, "9")));
    }
}
