/*
 * Runs the main screen of a clocking app and keeps, in public static fields, the state that other
 * screens and tasks read, such as server address, language, server capability level and project
 * mode. On first start in a process, onCreate reads preferences and a settings database, picks the
 * project or plain layout and starts a 500 ms handler loop that refreshes the online icon and
 * shows any pending ErrorMessage; later creations go through startFunc instead. NFC tag intents
 * reach readFromTag through onNewIntent, which books a registered card through PostMessage or
 * offers to register an unknown one. Drawer items check iClockServer and requestsupported before
 * opening request screens, each of which finishes this activity.
 */
package de.dalvilor.projekt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import de.dalvilor.projekt.Old.Cards;
import de.dalvilor.projekt.Old.CardsLog;
import de.dalvilor.projekt.Requests.GetRequestCodes;
import de.dalvilor.projekt.Requests.RequestAbsence;
import de.dalvilor.projekt.Requests.RequestClocking;
import de.dalvilor.projekt.Requests.RequestManageView;
import de.dalvilor.projekt.Requests.RequestStatusView;
import de.dalvilor.projekt.Terminals.ProjectTerminal;
import de.dalvilor.projekt.Terminals.Terminal;

import java.io.IOException;
import java.math.BigInteger;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

//Haupt-Activity

public class MainActivity extends AppCompatActivity {
    public static String zeit="";
    public static String time="";
    /**
     * Server host, filled by readIP from the "prefAddress" preference; the handler loop shows
     * errors only while it is non-empty.
     */
    public static String IP="";
    /**
     * Overwritten by readIP from "prefPort"; set to 443 when a fresh install writes its default
     * server settings.
     */
    public static int port=80;
    public static boolean httpsOn;
    /**
     * Read from "prefID", where "0" means no number has been stored yet; replaced by the fixed
     * "12345678" whenever "prefDemo" is set.
     */
    public static String adress=""; //IndividualNr bei der Registrierung
    public static String textView="";
    /**
     * Bound by startFunc to the messageView of whichever main layout is current.
     */
    public static TextView messageText;
    /**
     * Set to 1 on the first creation in a process; checkOffline treats 1 as a reason to start a
     * ServerTask.
     */
    public static int Status=0;
    /**
     * Read by readIP from "prefInt", with 10 as the default there.
     */
    public static int traffic=5000;
    public static PopupWindow changeStatusPopUp;

    public static boolean onoffGPS;
    public static String projectstring="";
    public static String locationstring;
    private static Context cont;
    /**
     * Written by SetOnlineStatus from isOnline on each handler tick.
     */
    public static int verbindung=0; //1 = online, -1 = offline
    /**
     * Shown once in a dialog by the handler loop, which clears it before showing.
     */
    public static String ErrorMessage ="";
    /**
     * False while the card list or card log is shown, so that Back rebuilds the main screen
     * through startFunc instead of leaving.
     */
    public static boolean MainIsOpen = true;
    /**
     * Read by SetOnlineStatus to choose between the online and offline icon.
     */
    public static boolean isOnline;
    /**
     * The NFC setup in onCreate runs only when this is 1.
     */
    public int useNFC =0;
    /**
     * 1 for the main screen, 2 for the card list, 3 for the card log.
     */
    public static int layout=1;
    /**
     * Decimal form of the last scanned tag ID; readFromTag compares stored card UIDs against it
     * and prefills the registration dialog with it.
     */
    public static String ID;
    private static final int ACTIVITY_CREATE = 0;
    /**
     * Static, so it is true only up to the first onCreate in a process, which then sets Status to
     * 1.
     */
    public static boolean reloadoptions = true;
    public static boolean checkOfflineLog = true;
    //Serverversion: Anträge ab 2, Antragsverwaltung ab 3
    public static int iClockServer=0;
    /**
     * Read from the settings value "InclProject"; 1 selects the project layout and project button
     * labels.
     */
    public static int inclProject;//: zur Auswahl, ob inklusiv Projekt-Buchungen
    /**
     * Copy of inclProject taken when the layout was chosen, so onResume labels the buttons that
     * layout actually has.
     */
    public static int orgInclProject;
    /**
     * Index into the StaticID text tables; onCreate limits the stored preference to a single value
     * from "0" to "9" before parsing.
     */
    public static int selectedlanguage =0;
    public static String vonDatum="";
    public static String funcCode="";
    public static String bisDatum="";
    public static String comment="";
    /**
     * Reset to 0 before a card booking is sent, together with clearing usedpersid.
     */
    public static int funct=0;
    public static String usedpersid ="";
    public static String von="von";
    public static String bis="bis";
    public Calendar c;
    public int mDay;
    public int mMonth;
    public int mYear;
    public int mHour;
    public int mMinute;
    public static int servCheck=0;
    /**
     * Filled by requestAbsence with the server's reply, or set to "<error>" when fetching the
     * codes fails.
     */
    public static String requestcodes="";
    /**
     * Request screens open only when this is 1; other values show a message instead.
     */
    public static int requestsupported;
    /**
     * Cleared before each request or status screen is opened.
     */
    public static String returnedhtm="";
    public static float accuracy;
    /**
     * Gate for SetOnlineStatus; the handler loop sets it true just around its own call and false
     * right after, so calls at other times return at once.
     */
    public static boolean isLoaded=false;
    public static double lastLatitude=0;
    public static double lastLongitude=0;
    /**
     * Static, so the offline transfer service is started at most once per process, even when this
     * activity is re-created.
     */
    public static boolean offlinetransferServicerunning=false;
    public boolean canceled = false;
    private DrawerLayout mDrawerLayout;


    public static final String FILENAME = "SERVERIP.txt";

    /**
     * Only stores the index; texts already set on views keep their language until they are set
     * again.
     */
    public void setLanguage(int language){
        selectedlanguage = language;
    }


    /**
     * Builds the main screen; the work depends on whether this is the first start in the process
     * (ServerTask.FirstStart) and whether a device number is stored yet.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The layout is picked from the inclProject value left from earlier in this process; on
        // first start it is picked again once the settings database has been read.
        if (inclProject ==1){
            setContentView(R.layout.mainproject);
        }
        else{
            setContentView(R.layout.mainview);
        }

        orgInclProject = inclProject;

        // The flag is set before startService, so a re-created activity does not start a second
        // service.
        if (checkOfflineLog && !offlinetransferServicerunning){
            offlinetransferServicerunning = true;
            Intent serviceIntend = new Intent(MainActivity.this, BackgroundService.class);
            startService(serviceIntend);
        }
        if (reloadoptions){
            Status=1;
            reloadoptions = false;
        }

        // Static references used by code that runs outside this method, such as the handler loop,
        // SetOnlineStatus, openSet and requestAbsence.
        cont=this;
        currentMainActivity=this;

        SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(this);
        MainActivity.adress = pref.getString("prefID","0");
        String Language = pref.getString("prefLang","0" );
        // Lexical bounds check; an empty string compares below "0" and "abc" above "9", and both
        // fall back to "0".
        if(Language.compareTo("0") < 0 || Language.compareTo("9") > 0){
            Language = "0";
        }
        MainActivity.selectedlanguage = Integer.parseInt(Language);

        // No device number yet: eight random digits, each 0 to 9, form it as a string, so leading
        // zeros such as "04718253" are kept. Default server settings and the demo flag are saved
        // with a synchronous commit, then the activity is finished and started again with the same
        // intent so the next creation reads the stored values; finish() does not end this method,
        // so the remaining setup still runs here.
        if (MainActivity.adress.equals("0")){
            //Zufällige Individualnummer
            String IndivNr = "";
            Random rand = new Random();

            for (int i=0; i!=8;i++) {
                int z = rand.nextInt(10);
                IndivNr += z;
            }

            MainActivity.adress = IndivNr; //get individual number
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("prefID", MainActivity.adress);
            MainActivity.IP = "webclient.vendor.example";
            MainActivity.port=443;
            MainActivity.httpsOn = true;
            editor.putString("prefAddress",MainActivity.IP);
            editor.putString("prefPort", "443");
            editor.putBoolean("pref_HTTPS",true);

            editor.putBoolean("prefDemo",true);
            editor.commit();

            this.finish();
            Intent intent1 = getIntent();
            startActivity(intent1);
        }

        // Runs after the random number has been stored, so in demo mode the stored number stays in
        // preferences but the fixed one is used.
        if (pref.getBoolean("prefDemo",false)){
            MainActivity.adress = "12345678";
        }

        layout = 1;



        // ServerTask.FirstStart is cleared further down in this method, so this block runs once
        // per process.
        if (ServerTask.FirstStart) {
            DatabaseHandler db = new DatabaseHandler(this);
            // Log stamps continue after the stored logs: with 41 logs the next stamp is 42.
            PostMessage.Stamp = db.getLogsCount()+1;
            Status = 1; //Server Modus  oder -1 = Intern
            db.getLogsCount();

            readIP(this, this);


            // Opens the settings database if it exists, otherwise creates it first; a failed
            // creation ends the app with an Error, while SQL errors on opening are only logged.
            SQLiteSettings settingsDb = new SQLiteSettings(this);

            try {
                boolean DBex = SQLiteSettings.checkDataBase();
                if (DBex) {
                    try
                    {
                        settingsDb.openDataBase();
                    }catch(SQLException sqle){
                        Log.d( "SQL Error",sqle.toString());
                    }
                } else {
                    settingsDb.createDataBase();
                    try
                    {
                        settingsDb.openDataBase();
                    }catch(SQLException sqle){
                        Log.d( "SQL Error",sqle.toString());
                    }
                }
            } catch (IOException ioe) {
                throw new Error("Unable to create database");
            }

            // An empty value gives level 0; a non-numeric one would make parseInt throw.
            String iClockSrv = settingsDb.getValue("iClockSrv");

            if (!iClockSrv.isEmpty()){
                iClockServer = Integer.parseInt(iClockSrv);
            }else{
                iClockServer = 0;
            }

            String inclProjectValue = settingsDb.getValue("InclProject");

            if (!inclProjectValue.isEmpty()){
                inclProject = Integer.parseInt(inclProjectValue);
            }else{
                inclProject = 0;
            }

            orgInclProject = inclProject;


            // Needed again because inclProject may have changed from the settings database after
            // the first setContentView.
            if (inclProject ==1){
                setContentView(R.layout.mainproject);
            }
            else{
                setContentView(R.layout.mainview);
            }

            // Both run every 500 ms; the handler loop starts at once on the UI thread. The
            // field's own timer is replaced, so its thread is ended first.
            timer.cancel();
            timer = new Timer();
            timer.schedule(new firstTask(), 0,500);
            uiHandler.postDelayed(run,0);
        }
        else{
            // Later creations in the same process only restore the main view and reread the server
            // preferences.
            startFunc();
        }

        // Runs in both branches, after the layout is set, so the online and offline icons it looks
        // up exist.
        checkOffline();


        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });


        if (useNFC ==1){

// Check whether NFC is available on device
            if (NfcAdapter.getDefaultAdapter(this)!=null){

                    // The pending intent uses SINGLE_TOP so that a tag intent aimed at this
                    // activity comes back to the running instance through onNewIntent.
                    nfcAdapter = NfcAdapter.getDefaultAdapter(this);

                    // Picks up a tag when the activity was started by a tag intent.
                    detectedTag = (Tag)getIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG);

                    pendingIntent = PendingIntent.getActivity(this, 0,
                            new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);


                    IntentFilter mifilter = new IntentFilter(
                            NfcAdapter.ACTION_TAG_DISCOVERED);
                    IntentFilter altfilter = new IntentFilter(
                            NfcAdapter.ACTION_NDEF_DISCOVERED);
                    readTagFilters = new IntentFilter[] {mifilter, altfilter};

            }else{
               // Reported only on first start, so later re-creations do not show it again.
               if (ServerTask.FirstStart){
                   messageDialog(this, "NFC-Funktion", "Auf diesem Gerät ist die NFC-Funktion nicht verfügbar.");
               }
            }

        }

        // Ends the first-start phase for the rest of the process.
        ServerTask.FirstStart = false;

        StaticID id = new StaticID();

        Button button4 = (Button)findViewById(R.id.button4);
        button4.setText(id.getIDText(12,selectedlanguage));



        //Navbar

       final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);




       // Each item closes the drawer first. Request items need iClockServer of at least 2, or at
       // least 3 for request management, and then requestsupported equal to 1; otherwise a message
       // is shown. Employee status needs only level 2. Every branch returns true, so the item is
       // treated as handled.
       navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        menuItem.setChecked(true);

                        mDrawerLayout.closeDrawers();





                        switch (menuItem.getItemId()) {
                            case R.id.nav_requestabsence:
                                if (iClockServer < 2) {
                                    StaticID id = new StaticID();
                                    messageDialog(MainActivity.this, id.getIDText(2, selectedlanguage), id.getIDText(80, selectedlanguage));

                                } else if (requestsupported == 1) {
                                     requestAbsence(navigationView);
                                } else {
                                    StaticID id = new StaticID();
                                    messageDialog(MainActivity.this, id.getIDText(2, selectedlanguage), id.getIDText(81, selectedlanguage));

                                }
                                return true;

                            case R.id.nav_requestclocking:
                                if (iClockServer < 2) {
                                    StaticID id = new StaticID();
                                    messageDialog(MainActivity.this, id.getIDText(2, selectedlanguage), id.getIDText(80, selectedlanguage));
                                } else if (requestsupported == 1) {
                                    requestClocking(navigationView);
                                } else {
                                    StaticID id = new StaticID();
                                    messageDialog(MainActivity.this, id.getIDText(2, selectedlanguage), id.getIDText(81, selectedlanguage));
                                }
                                return true;

                            case R.id.nav_empl_status:
                                if (iClockServer < 2) {
                                    StaticID id = new StaticID();
                                    messageDialog(MainActivity.this, id.getIDText(2, selectedlanguage), id.getIDText(80, selectedlanguage));
                                } else {
                                    employeeStatus(navigationView);
                                }
                                return true;

                            case R.id.nav_requestoverview:
                                if (iClockServer < 2) {
                                    StaticID id = new StaticID();
                                    messageDialog(MainActivity.this, id.getIDText(2, selectedlanguage), id.getIDText(80, selectedlanguage));
                                } else if (requestsupported == 1) {
                                    requestStatus(navigationView);
                                } else {
                                    StaticID id = new StaticID();
                                    messageDialog(MainActivity.this, id.getIDText(2, selectedlanguage), id.getIDText(81, selectedlanguage));
                                }
                                return true;

                            case R.id.nav_requestmanagement:
                                if (iClockServer < 3) {
                                    StaticID id = new StaticID();
                                    messageDialog(MainActivity.this, id.getIDText(2, selectedlanguage), id.getIDText(80, selectedlanguage));
                                } else if (requestsupported == 1) {
                                    requestManagement(navigationView);
                                } else {
                                    StaticID id = new StaticID();
                                    messageDialog(MainActivity.this, id.getIDText(2, selectedlanguage), id.getIDText(81, selectedlanguage));
                                }
                                return true;

                            case R.id.nav_settings:
                                openSet(navigationView);
                                return true;
                            case R.id.nav_info:
                                info(navigationView);
                                return true;
                            case R.id.nav_help:
                                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://manual.vendor.example/app"));
                                startActivity(webIntent);
                                return true;

                            default:
                                    return true;
                        }

                    }
                });
        // Menu titles come from the language table, so they follow selectedlanguage as it stood
        // when this creation ran.
        navigationView.getMenu().findItem(R.id.nav_requestabsence).setTitle(id.getIDText(54, selectedlanguage));
        navigationView.getMenu().findItem(R.id.nav_requestclocking).setTitle(id.getIDText(55, selectedlanguage));
        navigationView.getMenu().findItem(R.id.nav_requestoverview).setTitle(id.getIDText(56, selectedlanguage));
        navigationView.getMenu().findItem(R.id.nav_empl_status).setTitle(id.getIDText(57, selectedlanguage));
        navigationView.getMenu().findItem(R.id.nav_settings).setTitle(id.getIDText(2, selectedlanguage));
        navigationView.getMenu().findItem(R.id.nav_requestmanagement).setTitle(id.getIDText(84, selectedlanguage));
        navigationView.getMenu().findItem(R.id.nav_info).setTitle(id.getIDText(58, selectedlanguage));
        navigationView.getMenu().findItem(R.id.nav_help).setTitle(id.getIDText(86, selectedlanguage));


        this.setTitle("smart time mobile");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The home button shows the menu icon, and onOptionsItemSelected opens the drawer when it
        // is pressed.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu); // Set the menu icon instead of the launcher icon.
        toolbar.setTitle("smart time mobile");


    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cards, menu);
        return true;
    }

    /**
     * Handles drawer opening, the card list, adding or deleting cards and the card log; the list
     * layout must be set before addCardAccept or CardsDel run, because their dialogs refresh that
     * list.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == android.R.id.home) {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
        // Adding and deleting redraw the card list through UserSet, so the list is shown first.
        if (id == R.id.cardlist || id == R.id.addcard || id == R.id.deletecards) {
            setContentView(R.layout.acceptedcards);
            UserSet();
        }
        if (id == R.id.addcard) addCardAccept();
        if (id == R.id.deletecards) CardsDel();
        if (id == R.id.cardlog) cardLogFunc();


        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onDestroy() {
        // The timer's thread ends with this screen.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Fills the date and time fields with the current local values; mMonth follows Calendar and is
     * zero-based, so January gives 0.
     */
    public void setCalendar() {
        // Get Current Date
        c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);

    }
  ////NFC-Option
  NfcAdapter nfcAdapter;
    Tag detectedTag;
    PendingIntent pendingIntent;
    IntentFilter readTagFilters[];
    //NFC-Option - Ende
    Timer timer = new Timer();
    /**
     * Created on the thread that builds the activity, so the handler loop and its dialogs run on
     * the UI thread.
     */
    Handler uiHandler = new Handler();

    /**
     * Asks for a name and a UID and stores them as a card. The UID must be in the same decimal
     * form that readFromTag builds, or scans won't match it. If either field is empty an error is
     * shown and nothing is stored; otherwise the card list is redrawn.
     */
    public void addCardAccept() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View addview = inflater.inflate(R.layout.main, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Neuer Nutzer");
        alert.setView(addview);

        final EditText name;
        final EditText uid;

        if (addview != null){
            name = (EditText)addview.findViewById(R.id.input1);
            uid = (EditText)addview.findViewById(R.id.input2);
        }else{
            name=null;
            uid=null;
        }


        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

                String s_name= "";
                String s_uid="";;

                // Guards against the inflated view or its fields being missing, in which case both
                // strings stay empty and the empty-field error follows.
                if (name != null && name.getText() != null && uid != null && uid.getText() != null) {
                    s_name = name.getText().toString();
                     s_uid = uid.getText().toString();
                }

                if (s_name.length() == 0 || s_uid.length() == 0) {
                    messageDialog(MainActivity.this, "Fehler", "Bitte kein Feld freilassen!");
                } else {

                    //Karten in DB schreiben
                    DatabaseHandler2 db2 = new DatabaseHandler2(MainActivity.this);
                    db2.addCards(new Cards(s_name, s_uid));
                    Toast.makeText(MainActivity.this, s_uid + " hinzugefuegt",
                            Toast.LENGTH_SHORT).show();
                    UserSet();
                }
            }
        });
        alert.show();
    }

    //Alle Karten löschen
    public void CardsDel() {
        // After confirmation, cards are deleted by ID from the current count down to 1, one call
        // per ID, and the list is redrawn; "Abbruch" only closes the dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Alle Karten löschen");
        alert.setMessage("Möchten Sie wirklich alle registrierte Karten löschen?");

        alert.setPositiveButton("Löschen", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                DatabaseHandler2 db2 = new DatabaseHandler2(MainActivity.this);

                int Count = db2.getCardsCount();
                for (int i = Count; i >= 1; i--) {
                    db2.deleteCard(i);
                    System.out.println("Löschen...");
                }


                    messageDialog(MainActivity.this,"Daten gelöscht", "Alle Karten gelöscht");

                    UserSet();
                }

        });


        alert.setNegativeButton("Abbruch", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });


        alert.show();
    }

    //Karten anzeigen
    public void UserSet() {
        // Needs the acceptedcards layout to be set first, because it looks up listViewNutzer in
        // it. Rows are read by ID from 1 to the card count and shown as "name uid"; with no cards
        // the list is empty.
        layout = 2;
        DatabaseHandler2 db2 = new DatabaseHandler2(this);
        int Count = db2.getCardsCount();
        List<String> items = new ArrayList<String>();

        for (int i = 1; i <= Count; i++) {
            items.add(db2.getCards(i).getName() + " " + db2.getCards(i).getUID());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items);
        ListView listView = (ListView) findViewById(R.id.listViewNutzer);
        listView.setAdapter(adapter);

        MainIsOpen = false;
    }

    //Keylistener für Back-Button
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back on the card list or card log rebuilds the main screen and consumes the key; on the
        // main screen the default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!MainIsOpen) {
               startFunc();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Restores the main layout for the current project mode, rebinds messageText and rereads the
     * server settings; used on later creations and when leaving the card screens.
     */
    public void startFunc(){

        if (inclProject ==1){
            setContentView(R.layout.mainproject);
        }
        else{
            setContentView(R.layout.mainview);
        }
        // The new layout brings its own toolbar, which takes over the options menu.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        MainIsOpen = true;
        layout = 1;
        messageText = (TextView) findViewById(R.id.messageView);
        // The default message text is set only when none is stored, so an existing text is kept.
        if (textView.length() == 0) {
            StaticID id = new StaticID();
            textView = id.getIDText(18,selectedlanguage);
        }
        messageText.setTextColor(getResources().getColor(R.color.button_color));

            readIP(this, this); //Read Ip and Port- SharedPref if available


    }

    //Offline-Buchungen prüfen und ggf. senden
    public void checkOffline() {
        // A send is triggered when Status is 1 or when any stored log is not marked online.
        // Because onCreate sets Status to 1, the send also runs with no pending logs unless other
        // code has changed Status.
        boolean check=false;

        if (Status == 1) check=true; //Server Modus  oder -1 = Intern

        DatabaseHandler db = new DatabaseHandler(this);

        List<Logs> logs = db.getAllOfflineLogs();
        // Writes each offline log to the debug log.
        for (Logs cn : logs) {
            String log = "Id: " + cn.getID() + " ,Stamp: " + cn.getStamp() + " ,Name: " + cn.getName() + " ,Datum: "
                    + cn.getDate() + " ,Zeit: " + cn.getTime()+", "+cn.getOnline()+", "+cn.getProjekt() + ", " + cn.getFunc() + ", " + cn.getLongitude();
            Log.d("Name: ", log);
        }

        for (int i=0;i<logs.size();i++){
            if (!logs.get(i).getOnline()){
                check=true;
            }
        }

        //Offline Status
        if (check) {
            ImageView onlineimg = (ImageView) findViewById(R.id.online);

            if (onlineimg != null) {
                onlineimg.setVisibility(View.INVISIBLE);
            }
            ImageView offlineimg = (ImageView) findViewById(R.id.offline);

            if (offlineimg != null) {
                offlineimg.setVisibility(View.VISIBLE);
            }
            //-->Buchungen an Server senden
            new ServerTask(this).execute();

        }else {
            ImageView onlineimg1 = (ImageView) findViewById(R.id.online);

            if (onlineimg1 != null) {
                onlineimg1.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows a simple dialog on any activity; the OK button only closes it.
     */
    public static void messageDialog(Activity activity, String Title, String Message){
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(Title);
        alert.setMessage(Message);
        alert.setNeutralButton("OK", null);
        alert.create().show();
    }



    /**
     * Sends pending data with a PostMessage task and a progress dialog. From Honeycomb on, plain
     * execute() runs AsyncTasks one after another, so the thread pool executor is used there to
     * let this run beside other tasks.
     */
    public void SendDataToServer(Context context, Activity activity) {

        ProgressDialog pDialog = new ProgressDialog(context);
        PostMessage postMessage = new PostMessage(activity, pDialog, context);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            postMessage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } else {
            postMessage.execute((Void[]) null);
        }
    }

    //NFC-Funktion
    @Override
    protected void onNewIntent (Intent intent) {
        // setIntent makes getIntent return the new intent; only ACTION_TAG_DISCOVERED goes on to
        // readFromTag.
        super.onNewIntent(intent);
        setIntent(intent);
        if (getIntent().getAction()!=null) {
            if (getIntent().getAction().equals(NfcAdapter.ACTION_TAG_DISCOVERED)) {
                detectedTag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                readFromTag(getIntent());
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();


        // button2 is looked up always but used only in project mode.
        Button button1 = (Button) findViewById(R.id.button1);
        Button button2 = (Button) findViewById(R.id.button2);


        StaticID id = new StaticID();

        // button2 is labelled only in project mode. orgInclProject is the mode the layout was chosen
        // for; ServerTask may already have changed inclProject and re-opens the main screen then.
        if (orgInclProject ==0) {
            button1.setText(id.getIDText(11, selectedlanguage));
        }
        else{
            button1.setText(id.getIDText(13, selectedlanguage));
            button2.setText(id.getIDText(79, selectedlanguage));

        }
        NfcAdapter.getDefaultAdapter(this);
    }
    //Wechsel Online/Offline
    public static boolean onOff; //Modus Online/Offline

    /**
     * Does nothing unless isLoaded is set, which the handler loop does around its own call. It
     * changes the image of the R.id.offline view in currentMainActivity, which need not be this
     * instance: online swaps in the online drawable without touching visibility, while offline
     * also makes the view visible.
     */
    public void SetOnlineStatus(){
        if (!isLoaded) return;
        Activity activity = MainActivity.currentMainActivity;

        if (isOnline){

            ImageView onlineimg = (ImageView) activity.findViewById(R.id.offline);
            if (onlineimg !=null){
                onlineimg.setImageResource(R.drawable.online);
            }
            verbindung =1;
        }
        else{
            ImageView onlineimg = (ImageView) activity.findViewById(R.id.offline);
            if (onlineimg !=null){
                onlineimg.setVisibility(View.VISIBLE);
                onlineimg.setImageResource(R.drawable.offline_cross);
            }
            verbindung =-1;
        }
    }


    /**
     * Set in onCreate, so it points to the most recently created main screen.
     */
    public static Activity currentMainActivity;

     /**
      * The next tick is posted before the error dialog is built, so the loop keeps its 500 ms
      * rhythm. Errors are shown only while IP is non-empty and port is above 0. The message is
      * cleared before show(), and an exception from show(), for example when the referenced
      * activity's window is gone, is swallowed, so each message appears at most once.
      */
     Runnable run = new Runnable() {
        public void run() {
            isLoaded = true;
            SetOnlineStatus();

            isLoaded=false;
            uiHandler.postDelayed(this, 500); // 0.5 secs

            if (IP.length() > 0 && port > 0) {

                if (!ErrorMessage.isEmpty()){
                    AlertDialog.Builder alert = new AlertDialog.Builder(currentMainActivity);
                    alert.setTitle("Error");
                    alert.setMessage(ErrorMessage);
                    ErrorMessage ="";

                    try {
                        alert.show();
                    }
                    catch (Exception e){

                    }

                }
            }
        }
    };

    class firstTask extends TimerTask {

        @Override
        public void run() {


        }
    }

    /**
     * Opens the time terminal only when both the server address and port preferences are
     * non-empty; this screen then finishes. The local port string hides the static field of the
     * same name.
     */
    public void zeiterfassung(View v) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String address = "";
        String port = "";
        address = pref.getString("prefAddress", "");
        port = pref.getString("prefPort", "");
        if (address.length() > 0 && port.length() > 0) {
            Intent intent = new Intent(this, Terminal.class);

            startActivityForResult(intent, 0);
            finish();
        } else {
            StaticID id = new StaticID();
            messageDialog(this, id.getIDText(2, selectedlanguage), id.getIDText(48, selectedlanguage));
        }

    }

    /**
     * Same check as zeiterfassung, but opens the project terminal.
     */
    public void projectTerminal(View v) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String address = "";
        String port = "";
        address = pref.getString("prefAddress", "");
        port = pref.getString("prefPort", "");
        if (address.length() > 0 && port.length() > 0) {
            Intent intent = new Intent(this, ProjectTerminal.class);

            startActivityForResult(intent, 0); //Projektterminal
            finish();
        } else {
            StaticID id = new StaticID();
            messageDialog(this, id.getIDText(2, selectedlanguage), id.getIDText(48, selectedlanguage));
        }
    }




    /**
     * Turns the tag ID into a decimal string and searches the cards in ID order, stopping at the
     * first UID equal to it. A match stores a card log with the local date as yyyy-MM-dd and time
     * as HH:mm:ss, sets ServerTask.buchenCard and sends through SendDataToServer. An unknown card
     * leads to a registration dialog with the UID prefilled; saving it only registers the card, so
     * the card must be scanned again to book. The toast is shown in both cases.
     */
    public void readFromTag (Intent intent) {
        String cardID = convertByteArrayToHexString(
                intent.getByteArrayExtra(NfcAdapter.EXTRA_ID));


        // A tag without an ID can't be matched to a card.
        if (cardID.isEmpty()) return;
        // The reversed hex ID is stored as a decimal string, so "3fa104" becomes "4169988". Stored
        // card UIDs must use the same decimal form to match. BigInteger takes IDs of any length,
        // such as 10-byte ones, and reads them unsigned.
        BigInteger res = new BigInteger(cardID, 16);
        // Prints the decimal ID for debugging.
        System.out.println(res);
        ID = String.valueOf(res);

        DatabaseHandler2 db2 = new DatabaseHandler2(this);
        int Count = db2.getCardsCount();
        boolean check = false;
        String userID = "";


        // The loop condition ends the search once a card matches, so with duplicate UIDs the
        // lowest card ID wins.
        for (int i=1;i<=Count && !check;i++){

            String v = db2.getCards(i).getUID();

            if (ID.equals(v)){
                userID = db2.getCards(i).getName();
                check = true;
            }
            System.out.println(db2.getCards(i).getUID());
            System.out.println(ID);
        }

        if (check){
            //Buchen

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat df2 = new SimpleDateFormat("HH:mm:ss");
            Date today = new Date();
            String s = df.format(today);
            String t = df2.format(today);

            DatabaseHandler3 db3 = new DatabaseHandler3(this);
            CardsLog logs = new CardsLog(userID, ID, s, t);
            db3.addCardsLog(logs);
            ServerTask.buchenCard =true;
            funct=0;
            usedpersid = "";
            SendDataToServer(this,this);

        }else{

              AlertDialog.Builder alert = new AlertDialog.Builder(this);
              alert.setTitle("Karte nicht registriert");
              alert.setMessage("Möchten Sie diese Karte registrieren?");
              // "Ja" opens a second dialog with the same name and UID inputs as addCardAccept, the
              // UID filled with the scanned ID; "Nein" only closes the dialog.
              alert.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {

            LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
            View ErrorView = inflater.inflate(R.layout.main, null);
            final AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);

            alert.setTitle("Neue Karte");
            alert.setView(ErrorView);

            final EditText name;
            final EditText uid;
                      if (ErrorView != null) {
                          name = (EditText) ErrorView.findViewById(R.id.input1);
                          uid = (EditText) ErrorView.findViewById(R.id.input2);
                      }else{
                          name=null;
                          uid=null;
                      }

            if (ID !=null && uid !=null){
                uid.setText(ID);
            }


            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, final int whichButton) {
                    String s_name = "";
                    String s_uid = "";


                    if (name != null && name.getText() != null && uid != null && uid.getText() != null) {
                        s_name = name.getText().toString();
                        s_uid = uid.getText().toString();


                    }
                    if (s_name.length() == 0 || s_uid.length() == 0) {
                        messageDialog(MainActivity.this, "Fehler", "Bitte kein Feld freilassen!");
                    } else {
                        //Karten in DB schreiben
                        DatabaseHandler2 db2 = new DatabaseHandler2(MainActivity.this);
                        db2.addCards(new Cards(s_name, s_uid));
                        Toast.makeText(MainActivity.this, s_uid + " hinzugefügt",
                                Toast.LENGTH_SHORT).show();
                        // The card list layout is set before UserSet, because UserSet needs
                        // listViewNutzer from it.
                        MainActivity.this.setContentView(R.layout.acceptedcards);
                        UserSet();
                        messageDialog(MainActivity.this, "Karte registriert", "Bitte Karte noch einmal scannen!");
                    }
                }
            });
            alert.show();


    }


              });
              alert.setNegativeButton("Nein", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {

                    }
              });
              alert.show();

        }
        Toast.makeText(this, ID + " erkannt",
                Toast.LENGTH_SHORT).show();
    }





        /**
         * Builds lowercase hex with the last byte first: bytes {0x04, 0xA1, 0x3F} give "3fa104". A
         * null array gives "", which readFromTag treats as no ID.
         */
        public static String convertByteArrayToHexString(byte[] arrayBytes) {
            //Logic: translate every single byte to a hexadecimal value and take it from the behind


            //System: hex is created by 4 bits, byte by 8 bits = 1 byte consists of 2 hex digits
            //Idea: every byte becomes two hex digits, appended from behind
            StringBuilder stringBuilder = new StringBuilder();
            if (arrayBytes == null) {
                return "";
            }
            for (int i = arrayBytes.length - 1; i >= 0; --i) {
                // Masking stops sign extension: the byte 0xA1 is -95 in Java and would otherwise
                // print as "ffffffa1".
                int unsignedByte = arrayBytes[i] & 0xFF;
                String hex = Integer.toHexString(unsignedByte);

                int length = hex.length();
                if (length > 2) {
                    stringBuilder.append(hex.substring(length - 2));
                } else {
                    // Single-digit values are padded, so 0x04 becomes "04" and every byte takes
                    // two characters.
                    if (length == 1) {
                        stringBuilder.append("0");
                    }
                    stringBuilder.append(hex);
                }
            }
            return stringBuilder.toString();
        }
    /**
     * Copies server address, port, interval, GPS switch and HTTPS switch from preferences into the
     * static fields.
     */
    public static void readIP(Activity activity, Context context){
        SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(activity);
        // A missing or empty port gives 0 and a missing interval gives 10. Non-numeric values make
        // parseInt throw.
        port= Integer.parseInt("0" + pref.getString("prefPort","0" ));
        IP=pref.getString("prefAddress", "");
        // A stored port of "443" is parsed as "0443" and gives 443.
        traffic= Integer.parseInt(pref.getString("prefInt","10" ));
        onoffGPS = pref.getBoolean("prefGPS",false);
        httpsOn = pref.getBoolean("pref_HTTPS", false);
    }

  //Anzeige der Karten-Buchungen
    public void cardLogFunc()
    {
        // Shows the card bookings with IDs from 1 to the log count as "user name date time" rows
        // and sets layout 3; MainIsOpen is cleared so Back returns to the main screen.
        setContentView(R.layout.cardlogs);
        layout= 3;

        DatabaseHandler3 db3 =new DatabaseHandler3(this);

        int Count = db3.getCardsLogsCount();
        List<String> items = new ArrayList<String>();
        for (int i = 1; i <=  Count; i++) {
            String add = db3.getLogs(i).getUser()+ " " + db3.getLogs(i).getName() + " " + db3.getLogs(i).getDate() + " " +
                    db3.getLogs(i).getTime();
            items.add(add);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items);
        ListView listView = (ListView) findViewById(R.id.listViewCardlogs);
        listView.setAdapter(adapter);
        MainIsOpen=false;
    }

    /**
     * Opens the weekly overview and closes this screen.
     */
    public void LogView(View view) {
        Intent intent = new Intent(this, WeeklyOvw.class);

        startActivityForResult(intent, 0);
        this.finish();
    }

    /**
     * Opens the info screen and closes this screen.
     */
    public void info(View view){
        Intent intent = new Intent(this,InfoOvw.class);

        startActivityForResult(intent, 0);
        this.finish();
    }


    public void project(View v){


    }

    /**
     * Uses the static cont, the most recently created main screen, as the intent's context.
     */
    public void openSet(View v){

        Intent intent = new Intent(cont, Settings.class);

        MainActivity.this.startActivity(intent);
        MainActivity.this.finish();


    }


    /**
     * Fetches the request codes in the background first. On success the reply is stored in
     * requestcodes, and the absence screen opens unless the reply is "<not support function>", in
     * which case nothing more happens. On failure requestcodes becomes "<error>" and a dialog is
     * shown on currentMainActivity.
     */
    public void requestAbsence(View v){
        requestcodes="";
        ProgressDialog pDialog = new ProgressDialog(cont);
        new GetRequestCodes (pDialog, cont){

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    requestcodes = htm;
                    if (!htm.equals("<not support function>")){
                    Intent intent = new Intent(cont, RequestAbsence.class);
                    MainActivity.this.startActivity(intent);
                    MainActivity.this.finish();}
                } else {
                    StaticID id = new StaticID();
                    AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.currentMainActivity);
                    alert.setTitle(id.getIDText(29, selectedlanguage));
                    alert.setMessage(id.getIDText(26,selectedlanguage));
                    requestcodes="<error>";
                    alert.show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);

    }

    /**
     * Opens the clocking request screen directly, with no server round trip first.
     */
    public void requestClocking(View v){

        Intent intent = new Intent(cont, RequestClocking.class);
        MainActivity.this.startActivity(intent);
        MainActivity.this.finish();


    }

    /**
     * Clears returnedhtm, opens the employee status screen and closes this one.
     */
    public void employeeStatus(View v){
        returnedhtm="";
        Intent intent = new Intent(cont, EmployeeStatusView.class);
        MainActivity.this.startActivity(intent);
        MainActivity.this.finish();
    }

    /**
     * Clears returnedhtm, opens the request status screen and closes this one.
     */
    public void requestStatus(View v){
        returnedhtm="";
        Intent intent = new Intent(cont, RequestStatusView.class);
        MainActivity.this.startActivity(intent);
        MainActivity.this.finish();
    }

    /**
     * Clears returnedhtm, opens the request management screen and closes this one.
     */
    public void requestManagement(View v){
        returnedhtm="";
        Intent intent = new Intent(cont, RequestManageView.class);
        MainActivity.this.startActivity(intent);
        MainActivity.this.finish();
    }

    public static void ImgSet(Activity activity){

    }

    public static void   startServ(Activity m)
    {
    }
}
