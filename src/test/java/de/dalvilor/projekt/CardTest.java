/*
 * Drives MainActivity's NFC card handling under Robolectric: a tag intent is delivered to the
 * running activity, the registration dialogs are answered, and the card list, card log and toolbar
 * menu are checked. Each test builds a fresh MainActivity and waits for MainActivity.iClockServer
 * to reach 3, matching the iClockVers option in data(), before scanning. The helpers idle the main
 * looper after each action, because dialogs and list updates are posted there.
 */
package de.dalvilor.projekt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CardTest extends AppTest {
    /** A tag's id bytes; read last to first they are 0x9C3FA104. */
    private static final byte[] TAG = {0x04, (byte) 0xA1, 0x3F, (byte) 0x9C};
    /**
     * The TAG id as an unsigned decimal: 0x9C3FA104 = 156·2^24 + 63·2^16 + 161·2^8 + 4 =
     * 2621415684, which exceeds int's maximum, so it cannot be a signed int.
     */
    private static final String CARD = "2621415684";
    private static final String QUESTION = "Möchten Sie diese Karte registrieren?";

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void startMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Waits until MainActivity.iClockServer reaches 3, so the options loaded from data() are
        // in effect before any scan.
        waitFor(() -> MainActivity.iClockServer == 3);
    }

    @After
    public void endMain() {
        try {
            controller.pause().stop().destroy();
        } catch (RuntimeException ignored) {
            // already finished by the app
        }
        MainActivity.MainIsOpen = true; // static; the card lists clear it
    }

    private void scan() {
        // newIntent hands the tag to the already running activity, as a rescan of a real tag
        // would.
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, TAG));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers "Ja" to the question, enters the name in the new-card dialog and taps OK. */
    private void register(String name) {
        assertEquals(QUESTION, message(latest()));
        ok(latest());
        AlertDialog newCard = latest();
        // The UID field arrives filled with the scanned id, so only the name is entered.
        assertEquals(CARD, ((EditText) newCard.findViewById(R.id.input2)).getText().toString());
        ((EditText) newCard.findViewById(R.id.input1)).setText(name);
        ok(newCard);
    }

    private List<String> lines(int listId) {
        ListAdapter adapter = ((ListView) main.findViewById(listId)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            out.add((String) adapter.getItem(i));
        return out;
    }

    @Test
    public void unknownCardIsRegisteredThroughTheDialogsAndListedAndBackRestoresTheMainView() {
        scan();
        register("Anna Berger");
        // A new card is only stored; the app then asks for a second scan to book with it.
        assertEquals("Bitte Karte noch einmal scannen!", message(latest()));
        assertEquals(List.of("Anna Berger " + CARD), lines(R.id.listViewNutzer));

        back();
        // Back removes the card list, so its view no longer exists.
        assertNull(main.findViewById(R.id.listViewNutzer));
    }

    @Test
    public void registeredCardIsLoggedAndItsBookingIsPostedToTheServer() {
        scan();
        register("Anna Berger");
        // Keeping the current dialog lets nextDialogMessage wait for one shown after the booking.
        AlertDialog before = latest();
        scan();
        // The registered card's second scan posts a booking, and the dialog shows the reply.
        assertEquals("OK", nextDialogMessage(before));

        back();
        menu(R.id.cardlog);
        List<String> log = lines(R.id.listViewCardlogs);
        assertEquals(1, log.size());
        // Log lines carry the date as yyyy-MM-dd followed by the time as HH:mm:ss.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(log.get(0), log.get(0).matches("Anna Berger " + CARD + " " + today + " \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void eightByteIdWithItsTopBitSetIsOfferedForRegistrationInUnsignedDecimal() {
        // The last byte, 0x80, sets the top bit of the 64-bit value read last to first, so as a
        // signed long it would be negative; the expected text is its unsigned value.
        byte[] id = {0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, (byte) 0x80};
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(QUESTION, message(latest()));
        ok(latest());
        assertEquals("9225348980303659521", ((EditText) latest().findViewById(R.id.input2)).getText().toString());
    }

    @Test
    public void emptyNameGivesTheNoticeAndStoresNoCard() {
        scan();
        register("");
        assertEquals("Bitte kein Feld freilassen!", message(latest()));

        scan();
        // The question appearing again shows that the empty name stored no card.
        assertEquals(QUESTION, message(latest()));
    }

    @Test
    public void toolbarMenuListsAddsAndDeletesCardsAndBackReturnsToTheMainViewEachTime() {
        scan();
        register("Anna Berger");
        back();
        menu(R.id.cardlist);
        assertEquals(List.of("Anna Berger " + CARD), lines(R.id.listViewNutzer));
        back();

        menu(R.id.addcard);
        ((EditText) latest().findViewById(R.id.input1)).setText("Clara Vogt");
        ok(latest());
        // A name with an empty UID field is refused with the same notice as an empty name.
        assertEquals("Bitte kein Feld freilassen!", message(latest()));
        back();
        menu(R.id.addcard);
        AlertDialog add = latest();
        ((EditText) add.findViewById(R.id.input1)).setText("Bernd Keller");
        ((EditText) add.findViewById(R.id.input2)).setText("12345");
        ok(add);
        assertEquals(List.of("Anna Berger " + CARD, "Bernd Keller 12345"), lines(R.id.listViewNutzer));
        back();

        menu(R.id.deletecards);
        ok(latest());
        assertEquals("Alle Karten gelöscht", message(latest()));
        // The list is shown again after deleting and has no entries.
        assertEquals(List.of(), lines(R.id.listViewNutzer));
        back();
        menu(R.id.cardlog);
        back();

        scan();
        // After deleting all cards, the registered tag counts as unknown again.
        assertEquals(QUESTION, message(latest()));
    }

    /** Taps the item in the options menu of the toolbar shown now. */
    private void menu(int item) {
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // Fails here if the toolbar shown now lacks the item, instead of letting
        // performIdentifierAction return false silently.
        assertNotNull(menu.findItem(item));
        menu.performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Back, which leaves a card list for the main view. */
    private void back() {
        // onKeyDown returns true only when back was handled, and button1 being found shows the
        // main view is back.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertNotNull(main.findViewById(R.id.button1));
    }
}
