/*
 * Shows one Monday-to-Sunday week of clocking entries and daily counters from local databases. The
 * user can page by week, open a single day in detail, view the week's positions on a web page, or
 * file a clocking request through a chain of dialogs. The shown week comes from the shared static
 * LogDownload.now: the week buttons move it by seven days, and fillRows, callDailyOvw and
 * getGPSData each recompute that week's Monday from it. LogViewFunc sets the weekly layout, starts
 * a LogDownload task and wires listeners through rowWork; the back key and the daily view's home
 * button redraw from the databases with fillRows instead. A request runs time picker, then
 * funcCode, then kommentar, and each step fills static request fields that kommentar hands to a
 * SendRequest task.
 */
package de.dalvilor.projekt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import de.dalvilor.projekt.Requests.SendRequest;

import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WeeklyOvw extends Activity {

	/**
	 * Set to the running instance in onCreate before LogViewFunc runs, because the progress
	 * dialog, the LogDownload task and the later dialogs and geocoder are all built on this
	 * context.
	 */
	public static Context cont = null;
	
	private Menu menu;
	
	/**
	 * Set to false by initScheduleEvent and to true by doIt, right before the week is reloaded.
	 */
	public static boolean check=false;
	
	/**
	 * Monday and Sunday of the requested week as yyyyMMdd strings, written by initScheduleEvent
	 * when the week buttons are pressed.
	 */
	public static String start="";
	public static String end="";
	/**
	 * Set by callDailyOvw to the opened day as yyyyMMdd and compared against log and counter dates
	 * there.
	 */
	public static String now="";
	
	/**
	 * Hold their default words until the date picker listeners replace them with yyyyMMdd strings;
	 * the Datum fields get the unpadded d.M.yyyy form.
	 */
	public static String von = "von";
	public static String vonDatum ="";
	public static String bis = "bis";
	public static String bisDatum = "";
	
	/**
	 * Request fields filled step by step by callDailyOvw (date), timePickerListener (time),
	 * funcCode (function code) and kommentar (comment), then copied into the SendRequest task in
	 * kommentar.
	 */
	public static String requestdate="";
	public static String requestfuncCode="";
	public static String requesttime="";
	public static String requestcomment="";
	
	/**
	 * Set to true when the add-request button opens the time picker; it makes funcCode list
	 * function keys from the database and decides whether mDateSetListener2 opens a time picker or
	 * goes straight to funcCode.
	 */
	public static boolean useTime = false;
	
	/**
	 * True while the daily layout is shown, so the back key returns to the week table instead of
	 * leaving the activity.
	 */
	public static boolean detail = false;
	
	/**
	 * True while the WebView with the week's positions replaces the layout; the back key checks it
	 * the same way as detail.
	 */
	public static boolean showGPSData = false;

	/**
	 * Initial values for the pickers, loaded with the current date and time by setCalendar and
	 * overwritten by the date listeners.
	 */
	public int mYear;
	public int mMonth;
	public int mDay;
	public int mHour;
	public int mMinute;
	public Calendar c;
	
    /**
     * Week navigation calendar; each week button moves it by seven days and copies its time into
     * LogDownload.now.
     */
    public Calendar calendar = null;
    /**
     * The seven yyyyMMdd strings of the shown week, Monday first, rebuilt by both fillRows and
     * getGPSData.
     */
    public List<String> dates = new ArrayList<String>();
    
    /**
     * Row index of the tapped day, from 0 for Monday to 6 for Sunday, set by the row listeners
     * before callDailyOvw reads it.
     */
    public int selectedday=0;
    
    //Hilfsvariable um zu erkennen ob der Dialog gecancelt wurde
    public boolean canceled = false;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The calendar is set before super.onCreate so the week buttons step from the week kept in
		// LogDownload.now, which also survives the restart done in onConfigurationChanged.
		calendar = Calendar.getInstance();
		// Previous and next step from the kept week, the one that is shown again.
		calendar.setTime(LogDownload.now);
		

		super.onCreate(savedInstanceState);
		
		cont = this;
		
		// Sets the layout, so the findViewById calls below only work after this call.
		LogViewFunc();
		
		TextView tagView = (TextView) findViewById(R.id.textViewTag);
		tagView.setText("");
		TextView kgView = (TextView) findViewById(R.id.textViewKG);
		kgView.setText("");
		TextView kontenView = (TextView) findViewById(R.id.textViewKonten);
		kontenView.setText("");
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		// The restart below brings up a new instance whose onCreate reads LogDownload.now again,
		// so the same week is shown in the new orientation.
		LogViewFunc();
		//komplettes Layout wird neu geladen
		finish();
		startActivity(getIntent());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.popup,menu);
		return true;
	}

	public void doIt() {
		// Marks the week as changed and reloads it; the week buttons call this after
		// initScheduleEvent has set start and end.
		check=true;
		LogViewFunc();
	}
	
	/**
	 * Works out Monday and Sunday of the week that holds the given date and stores them in start
	 * and end as yyyyMMdd; mMonth is zero-based like Calendar.MONTH. Example: a Wednesday gives
	 * DAY_OF_WEEK 4, so dayOfWeek is 3; the date goes back 2 days to Monday, and adding 6 gives
	 * Sunday.
	 */
	public void initScheduleEvent(int mYear, int mMonth, int mDay) {
		//Neue Berechnung
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String auswahldatum= ""+mYear+(mMonth+1)+mDay;
	    try {
			sdf.parse(auswahldatum);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    Calendar c = Calendar.getInstance(getResources().getConfiguration().locale);
	    c.set(Calendar.YEAR, mYear);
	    c.set(Calendar.MONTH, mMonth);
	    c.set(Calendar.DAY_OF_MONTH, mDay);
	    int dayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 1;

		// Calendar counts Sunday as 1, so it becomes 0 after the subtraction; mapping it to 7
		// keeps Sunday at the end of a Monday-based week, so it steps back 6 days.
		if(dayOfWeek == 0){
			dayOfWeek = 7;
		}
			//Format: yyyyMMdd
		c.add(Calendar.DAY_OF_MONTH, (dayOfWeek-1) * -1);
		String contentStart=sdf.format(c.getTime());
		
		c.add(Calendar.DAY_OF_MONTH, 6);
		String contentEnd=sdf.format(c.getTime());
		
		Log.i("Info: ", contentStart + " " + contentEnd);

		
		check=false;
		
		start = contentStart;
		end = contentEnd;
		
			
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Raises the static flag on MainActivity when this screen goes away.
		MainActivity.MainIsOpen = true;
	}
	
	/**
	 * Resets the weekly layout and starts a LogDownload task with a new progress dialog, then
	 * wires the buttons and rows. The rows are not filled here; fillRows is the method in this
	 * class that does it. From Honeycomb on, the task is placed on the thread-pool executor so it
	 * runs alongside any other AsyncTask; older versions use plain execute.
	 */
	public void LogViewFunc() {
		setContentView(R.layout.weeklyovw);
		ProgressDialog dialog = new ProgressDialog(cont);
		LogDownload work = new LogDownload(this, dialog, cont);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	work.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
	    } else {
	    	work.execute((Void[]) null);
	    }
		rowWork();
	}
	
	/**
	 * Turns a yyyyMMdd string into the short dd.MM. label used above each day column, for example
	 * the fifth of March becomes 05.03.
	 */
	public String convert(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date newDate=null;
		try {
			newDate=sdf.parse(date);
		}
		catch (ParseException e) {	 
			e.printStackTrace();
				 }
		SimpleDateFormat sdf2=new SimpleDateFormat("dd.MM.");
		return sdf2.format(newDate);

	}
	
	/**
	 * Same as convert, but for input in dd.MM.yyy form; the three-letter year pattern still
	 * accepts a four-digit year when parsing.
	 */
	public String convertN(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyy");
		Date newDate=null;
		try {
			newDate=sdf.parse(date);
		}
		catch (ParseException e) {	 
			e.printStackTrace();
				 }
		SimpleDateFormat sdf2=new SimpleDateFormat("dd.MM.");
		return sdf2.format(newDate);

	}
	
	/**
	 * Redraws the week table from the local databases for the week holding LogDownload.now:
	 * weekday names, date labels, first and last clocking time per day, target and actual counter
	 * values, and a colour cell per day. It reads both databases and closes each one after use,
	 * and it also rebuilds the dates field.
	 */
	public void fillRows(){  
		TextView TVMo2 = (TextView) findViewById(R.id.textViewMontag2);
		TextView TVDi2 = (TextView) findViewById(R.id.textViewDienstag2);
		TextView TVMi2 = (TextView) findViewById(R.id.textViewMittwoch2);
		TextView TVDo2 = (TextView) findViewById(R.id.textViewDonnerstag2);
		TextView TVFr2 = (TextView) findViewById(R.id.textViewFreitag2);
		TextView TVSa2 = (TextView) findViewById(R.id.textViewSamstag2);
		TextView TVSo2 = (TextView) findViewById(R.id.textViewSonntag2);
		
		TextView TVMo3 = (TextView) findViewById(R.id.textViewMontag3);
		TextView TVDi3 = (TextView) findViewById(R.id.textViewDienstag3);
		TextView TVMi3 = (TextView) findViewById(R.id.textViewMittwoch3);
		TextView TVDo3 = (TextView) findViewById(R.id.textViewDonnerstag3);
		TextView TVFr3 = (TextView) findViewById(R.id.textViewFreitag3);
		TextView TVSa3 = (TextView) findViewById(R.id.textViewSamstag3);
		TextView TVSo3 = (TextView) findViewById(R.id.textViewSonntag3);
		
		TextView TVMo4 = (TextView) findViewById(R.id.textViewMontag4);
		TextView TVDi4 = (TextView) findViewById(R.id.textViewDienstag4);
		TextView TVMi4 = (TextView) findViewById(R.id.textViewMittwoch4);
		TextView TVDo4 = (TextView) findViewById(R.id.textViewDonnerstag4);
		TextView TVFr4 = (TextView) findViewById(R.id.textViewFreitag4);
		TextView TVSa4 = (TextView) findViewById(R.id.textViewSamstag4);
		TextView TVSo4 = (TextView) findViewById(R.id.textViewSonntag4);		

		TextView TVMo5 = (TextView) findViewById(R.id.textViewMontag5);
		TextView TVDi5 = (TextView) findViewById(R.id.textViewDienstag5);
		TextView TVMi5 = (TextView) findViewById(R.id.textViewMittwoch5);
		TextView TVDo5 = (TextView) findViewById(R.id.textViewDonnerstag5);
		TextView TVFr5 = (TextView) findViewById(R.id.textViewFreitag5);
		TextView TVSa5 = (TextView) findViewById(R.id.textViewSamstag5);
		TextView TVSo5 = (TextView) findViewById(R.id.textViewSonntag5);		

		TextView TVMo1 = (TextView) findViewById(R.id.textViewMontag1);
		TextView TVDi1 = (TextView) findViewById(R.id.textViewDienstag1);
		TextView TVMi1 = (TextView) findViewById(R.id.textViewMittwoch1);
		TextView TVDo1 = (TextView) findViewById(R.id.textViewDonnerstag1);
		TextView TVFr1 = (TextView) findViewById(R.id.textViewFreitag1);
		TextView TVSa1 = (TextView) findViewById(R.id.textViewSamstag1);
		TextView TVSo1 = (TextView) findViewById(R.id.textViewSonntag1);	
		
		TextView TVMCMo = (TextView) findViewById(R.id.textViewMoMC);
		TextView TVMCDi = (TextView) findViewById(R.id.textViewDiMC);
		TextView TVMCMi = (TextView) findViewById(R.id.textViewMiMC);
		TextView TVMCDo = (TextView) findViewById(R.id.textViewDoMC);
		TextView TVMCFr = (TextView) findViewById(R.id.textViewFrMC);
		TextView TVMCSa = (TextView) findViewById(R.id.textViewSaMC);
		TextView TVMCSo = (TextView) findViewById(R.id.textViewSoMC);
		
		//Spalten je Wochentag, Index 0 = Montag
		TextView[] dayView2 = {TVMo2, TVDi2, TVMi2, TVDo2, TVFr2, TVSa2, TVSo2};
		TextView[] dayView = {TVMo3, TVDi3, TVMi3, TVDo3, TVFr3, TVSa3, TVSo3};
		TextView[] sollView = {TVMo4, TVDi4, TVMi4, TVDo4, TVFr4, TVSa4, TVSo4};
		TextView[] istView = {TVMo5, TVDi5, TVMi5, TVDo5, TVFr5, TVSa5, TVSo5};
		TextView[] weekdayView = {TVMo1, TVDi1, TVMi1, TVDo1, TVFr1, TVSa1, TVSo1};
		TextView[] mcView = {TVMCMo, TVMCDi, TVMCMi, TVMCDo, TVMCFr, TVMCSa, TVMCSo};
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd"); 
		
		Date now = LogDownload.now;
		
		//Montag bestimmen
		Calendar c = Calendar.getInstance(getResources().getConfiguration().locale);
		c.setTime(now);
		
		// Steps back to that week's Monday, with Sunday counted as day 7. For example, Thursday
		// gives DAY_OF_WEEK 5 and dayOfWeek 4, so it goes back 3 days; Sunday goes back 6.
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
		if (dayOfWeek == 0) dayOfWeek = 7;
		
		c.add(Calendar.DAY_OF_MONTH, (dayOfWeek-1) * -1);
		String contentStart = sdf.format(c.getTime());
		
		String contentEnd = "";
		
		// dates gets Monday here and the six following days below, so after the loop contentEnd is
		// Sunday and the query covers the whole week.
		dates = new ArrayList<String>();
		dates.add(contentStart);
		
	    for (int i = 1; i < 7; i++) {
	    	c.add(Calendar.DAY_OF_MONTH, 1);
	    	contentEnd = sdf.format(c.getTime());
			dates.add(contentEnd);
	    }
		
		DatabaseHandler db = new DatabaseHandler(this);
		List<Logs> list = db.getAllLogs(contentStart, contentEnd);
	    
	    List<String> day = new ArrayList<String>();
	    
	    // Copies the seven dates while skipping a date equal to the one before it; with seven
	    // consecutive days all seven are kept, and the loops below index day by weekday.
	    for (int i = 0; i < 7; i++) {
	    	String eintrag = dates.get(i);
		   	if(day.size() == 0){
			   	day.add(eintrag);
		   	}else if(!day.get(day.size() -1).equals(eintrag)){
			   	day.add(eintrag);
		   	}
	    }
	    
	    
	    //Wochentage ausgeben
	    for(int i = 0; i < 7; i++){
	   		String einzeltag = day.get(i);
	   		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd"); 
			Date date1=null;
			try {
				date1=sdf1.parse(einzeltag);
			}
			catch (ParseException e) {	 
				e.printStackTrace();
					 }
			// EE gives the short weekday name in the device locale, so column headers follow the
			// language setting.
			String wochentag = (new SimpleDateFormat("EE",getResources().getConfiguration().locale)).format(date1.getTime());
			
			weekdayView[i].setText("\n" + wochentag + "\n");	
	    }
	    
	    
	    List<String> times = new ArrayList<String>();
	    int tag = 0;
	    // Merges the logs into the day columns. The yyyyMMdd strings compare in date order, so tag
	    // moves forward past every day that comes before the log's date and clears the times
	    // gathered for the previous day. This merge expects getAllLogs to return entries in
	    // ascending date order; a log dated after Sunday moves tag past 6 and is not added.
	    for(int i = 0; list.size() > i; i++){
	    	if(day.size() <= 0){
	    		break;
	    	}
	    	while(tag < 7 && day.get(tag).compareTo(list.get(i).getDate()) < 0){
	    		tag++;
	    		times.clear();
	    	}
	    	
		    	
    		if (tag<=6){
    			times.add(list.get(i).getTime());
    		}
	    	
	    	// Each log rewrites the current day's cell, so the cell ends with the first and last
	    	// time of that day. Example: logs at 08:00, 12:00 and 17:00 show 08:00, blank lines,
	    	// then 17:00; a single log shows only its time.
	    	if(times.size() > 1){
	    		dayView[tag].setText(times.get(0) +"\n\n" + "\n" + times.get(times.size() - 1));
	    	}else if (times.size() == 1){
	    		dayView[tag].setText(""+times.get(0));
	    	}else {
	    		dayView[tag].setText("");
	    	}
	    }
	    
	    db.close();
	    
		// dates is filled with yyyyMMdd strings in this method, so the convert branch is the one
		// taken here; convertN covers dates in dd.MM.yyy form.
		if (dates.get(0).contains("."))
		{
			for(int i = 0; i < 7; i++){
		    			dayView2[i].setText("\n" + convertN(dates.get(i)));
		    		}
		}
		else
		{
			for(int i = 0; i < 7; i++){
	    			dayView2[i].setText("\n" + convert(dates.get(i)));
	    		}
		}
	    
	   
	    //Datenbank Zugriff
	    DatabaseHandler6 db6 = new DatabaseHandler6(this); 

	    //Wir lesen aus der Datenbank in der Spalte Datum 
	    //alle Datensätze von contentStart bis contentEnd
	    List<SollIstSaldo> count = db6.getCountersPerPeriod(contentStart, contentEnd); 
	    
	    //Alte Inhalte der Soll Ist Saldo Verzeichnisse löschen
	   	for(int i = 0; i < 7; i++){
	   		TVDi4.setText("");
			TVMo4.setText("");
			TVMi4.setText("");
			TVDo4.setText("");
			TVFr4.setText("");
			TVSa4.setText("");
			TVSo4.setText("");
			
			TVDi5.setText("");
			TVMo5.setText("");
			TVMi5.setText("");
			TVDo5.setText("");
			TVFr5.setText("");
			TVSa5.setText("");
			TVSo5.setText("");
	    }
	    
	    // Second merge over the counter rows, grouped by day in the same way. soll, ist and
	    // mcColor collect one day's values, and temp holds the index of the last day that received
	    // a row; it stays -1 while no row has been seen, so nothing is flushed before the first
	    // day.
	    tag = 0;
	    int temp = -1;
	   								
	    String soll = "";
	    String ist = "";
	    String mcColor = "";
	    
	    for(int i = 0; count.size() > i; i++){
	    		//'name'-Spalte
	    		String name= count.get(i).getName();
	    		//'Wert'-Spalte
	    		String value= count.get(i).getValue();
	    		//Kennung des Zählers
	    		String ident= count.get(i).getIdent();
	    		//'Datum'-Spalte
	    		String datum= count.get(i).getDatum();
	    		if (day.size() <= 0){
		    		break;
		    	}
		    	// A row dated after the current day first writes out what was collected for that
		    	// day, then moves tag forward to the row's day, so each day's text is written only
		    	// once.
		    	if (day.get(tag).compareTo(datum) < 0) {
		    		//Gesammelte Werte des bisherigen Tages ausgeben
		    		if (temp >= 0) {
			    		sollView[tag].setText(soll);
						istView[tag].setText(ist);
						
						if (!mcColor.equals("")){
							//Zarhlwert in Hex
							String colorHex = String.format("%06X", Integer.parseInt(mcColor));
							//Zahlen tauschen z. B water 00BFFF wird zu FFBF00
							colorHex = "#" + colorHex.substring(4, 6) + colorHex.substring(2, 4) + colorHex.substring(0, 2);
							mcView[tag].setBackgroundColor(Color.parseColor(colorHex));
						}
						
						soll = "";
						ist = "";
						mcColor = "";
		    		}
		    		
		    		while (tag < 7 && day.get(tag).compareTo(datum) < 0) {
			    		//day.get(tag) liegt vor Eintrag von datum
			    		tag++;
			    	}
		    	} 

		    	if (tag < 7) {
			    	// The ident is matched as a substring of the literal list, so Soll, Ist and
			    	// DSaldo all pass. Names go to the target column and values to the actual
			    	// column, one per line, so the two columns stay aligned line by line.
			    	if ("Soll , Ist, DSaldo".contains(ident)) {
			    		if (!soll.equals("")){
			    			soll = soll + "\n";
			    			ist = ist + "\n";
			    		}
			    		soll = soll + name + ":";
			    		ist = ist + value;
			    	}
					
					// The day's colour counter is kept apart and only painted into the colour cell
					// when the day is flushed.
					if (ident.equals("#dailymc#")) {
						mcColor = value;
					}
		    	}
				
		    	temp = tag;   		
	    }
	    

	    // Writes out the last collected day, which the loop never flushes because no later row
	    // follows it.
	    if (temp >= 0) {
			sollView[tag].setText(soll);
			istView[tag].setText(ist);
			
			if (!mcColor.equals("")){
				//Zarhlwert in Hex
				String colorHex = String.format("%06X", Integer.parseInt(mcColor));
				//Zahlen tauschen z. B water 00BFFF wird zu FFBF00
				colorHex = "#" + colorHex.substring(4, 6) + colorHex.substring(2, 4) + colorHex.substring(0, 2);
				mcView[tag].setBackgroundColor(Color.parseColor(colorHex));
			}
	    }
		
	    
	    db6.close();
	}
	//Row Listeners
	public void rowWork(){
		
		//Callback wird Home Button übergeben 
		// neue Intent wird erstellt, dass die Callback an MainActivity weiterleitet
		Button hm = (Button) findViewById(R.id.buttonHome);
    	hm.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent(getApplicationContext(),MainActivity.class);
            	startActivity(intent);
            }});
    	Button lc = (Button) findViewById(R.id.buttonLocation);
    	lc.setOnClickListener(new Button.OnClickListener() {
    		public void onClick(View v) {
    			// The WebView replaces the whole layout only when getGPSData found a position;
    			// with no positions the button does nothing. showGPSData lets the back key restore
    			// the table. The data is posted as the UTF-8 request body, and any exception from
    			// the post is ignored.
    			WebView webview = new WebView(cont);
    			
    			String Data = getGPSData();
    			
    			if (!Data.isEmpty()) {
    				showGPSData = true;
    				webview.getSettings().setJavaScriptEnabled(true);
    				setContentView(webview);
    				try {
    				    webview.postUrl("https://www.timeclock-maps.example/maps/",Data.getBytes("UTF-8"));
    				} catch (Exception e) {
    					;
    				}
    			}
    			
            	
            }});
    	
    	Button pv = (Button) findViewById(R.id.buttonPrev);
    	pv.setOnClickListener(new Button.OnClickListener() {
    		public void onClick(View v) {
    			// Moves the navigation calendar back seven days; a day of month below 1, for
    			// example 3 - 7 = -4, is rolled into the previous month by the default lenient
    			// Calendar. LogDownload.now then receives the new date, so the reload shows that
    			// week.
    			calendar.set(Calendar.DAY_OF_MONTH, (calendar.get(Calendar.DAY_OF_MONTH) - 7));
    			Date today = calendar.getTime();
    			LogDownload.now = today;
    			int mYear = calendar.get(Calendar.YEAR);
		        int mMonth = calendar.get(Calendar.MONTH);
		        int mDay = calendar.get(Calendar.DAY_OF_MONTH);
    			initScheduleEvent(mYear, mMonth, mDay);
    			doIt();
            }});
    	
    	Button nt = (Button) findViewById(R.id.buttonNext);
    	nt.setOnClickListener(new Button.OnClickListener() {
    		public void onClick(View v) {
                	// Moves forward seven days the same way, with overflow past the month's last
                	// day rolled into the next month.
                	calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 7);
                	Date today = calendar.getTime();
        			LogDownload.now = today;
        			int mYear = calendar.get(Calendar.YEAR);
        	        int mMonth = calendar.get(Calendar.MONTH);
        	        int mDay = calendar.get(Calendar.DAY_OF_MONTH);
        			initScheduleEvent(mYear, mMonth, mDay);
        			doIt();
               }});
    	TableRow tableRowMontag = (TableRow) findViewById(R.id.tableRowMontag);
    	TableRow tableRowDienstag = (TableRow) findViewById(R.id.tableRowDienstag);
    	TableRow tableRowMittwoch = (TableRow) findViewById(R.id.tableRowMittwoch);
    	TableRow tableRowDonnerstag = (TableRow) findViewById(R.id.tableRowDonnerstag);
    	TableRow tableRowFreitag = (TableRow) findViewById(R.id.tableRowFreitag);
    	TableRow tableRowSamstag = (TableRow) findViewById(R.id.tableRowSamstag);
    	TableRow tableRowSonntag = (TableRow) findViewById(R.id.tableRowSonntag);
    	
    	// Each row passes its index, 0 for Monday to 6 for Sunday, which callDailyOvw adds to that
    	// week's Monday.
    	tableRowMontag.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
        		selectedday = 0;
        		callDailyOvw();
            }});
    	tableRowDienstag.setOnClickListener(new Button.OnClickListener() {
    	public void onClick(View v) {
    		selectedday = 1;
    		callDailyOvw();
        	}});
    	tableRowMittwoch.setOnClickListener(new Button.OnClickListener() {
    	public void onClick(View v) {
			selectedday = 2;
    		callDailyOvw();
    	    }});
    	tableRowDonnerstag.setOnClickListener(new Button.OnClickListener() {
    	public void onClick(View v) {
    		selectedday = 3;
    		callDailyOvw();
        	}});
    	tableRowFreitag.setOnClickListener(new Button.OnClickListener() {
    	public void onClick(View v) {
    		selectedday = 4;
    		callDailyOvw();
        	}});
    	tableRowSamstag.setOnClickListener(new Button.OnClickListener() {
    	public void onClick(View v) {
    		selectedday = 5;
    		callDailyOvw();
        	}});
    	tableRowSonntag.setOnClickListener(new Button.OnClickListener() {
    	public void onClick(View v) {
    		selectedday = 6;
    		callDailyOvw();
        	}});
	}    	
        	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first leaves the daily view or the map page: it restores the weekly layout
		// and redraws it from the databases with fillRows without starting a new download, then
		// rewires the listeners. Otherwise it opens MainActivity and finishes this screen. Keys
		// other than back go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && detail || (keyCode == KeyEvent.KEYCODE_BACK) && showGPSData) {
			showGPSData = false;
			setContentView(R.layout.weeklyovw);
			detail = false;
			fillRows();
			rowWork();
			return true;
			}
		else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				Intent myIntent = new Intent(this, MainActivity.class);
				this.startActivityForResult(myIntent, 0);
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
    
    /**
     * Replaces the layout with the day detail for the row in selectedday: the day's counters, its
     * colour cell and every clocking time split over two columns. It also sets requestdate, so a
     * request started from this view is filed for the shown day.
     */
    public void callDailyOvw(){
    	setContentView(R.layout.dailyovw);
    	Button hm = (Button) findViewById(R.id.buttonHomeDO);
    	hm.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	setContentView(R.layout.weeklyovw);
            	detail = false;
	        	fillRows();
	        	rowWork();
            }});
    	
    	Button aw = (Button) findViewById(R.id.buttonAddClockingRequest);
    	aw.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	// Starts the request chain: the pickers begin at the current time, useTime selects
            	// the function-key list in funcCode, and canceled is cleared so a cancel left over
            	// from an earlier run does not block this one.
            	setCalendar();
        		useTime = true;
        		canceled = false;
                TimePickerDialog timedialog = new TimePickerDialog(v.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, 
	    				   					timePickerListener, mHour, mMinute, true);
                StaticID staticID = new StaticID();
                timedialog.setTitle(staticID.getIDText(55,MainActivity.selectedlanguage));
                // The dialog itself is the positive button's listener, so OK takes the built-in
                // path that reports the chosen time to timePickerListener; the negative button
                // instead sets canceled and dismisses the dialog.
                timedialog.setButton(DialogInterface.BUTTON_POSITIVE, 
                		"OK", timedialog);
                timedialog.setButton(DialogInterface.BUTTON_NEGATIVE, 
                		staticID.getIDText(44,MainActivity.selectedlanguage), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								canceled = true;
								dialog.dismiss();
							}
                		
                		});
                
                timedialog.show(); 
            }});
    	
    	// Set before the views are filled so the back key leaves this view and returns to the week
    	// table.
    	detail = true;
	    		DatabaseHandler db = new DatabaseHandler(this);
	    		DatabaseHandler6 db6 = new DatabaseHandler6(this);
	    		TextView kontennamenView = (TextView) findViewById(R.id.textViewKonotName);
	    		TextView kontenwertView = (TextView) findViewById(R.id.textViewKontoValue);
	    		TextView datumdetail = (TextView) findViewById(R.id.textViewDatumDetail);
	    		StaticID staticID = new StaticID();
	    		TextView anfang = (TextView) findViewById(R.id.textViewStart);
	    		anfang.setText(staticID.getIDText(82,MainActivity.selectedlanguage));
	    		TextView ende = (TextView) findViewById(R.id.textViewEnd);
	    		ende.setText(staticID.getIDText(83,MainActivity.selectedlanguage));
	    		

    		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd"); 
			Date now = LogDownload.now;
			Calendar c = Calendar.getInstance(getResources().getConfiguration().locale);
			c.setTime(now);
			// selectedday is the tapped row index, from 0 for the Monday row to 6 for the Sunday
			// row. It is added as an offset to the Monday of LogDownload.now's week (Sunday counts
			// as day 7).
			int dayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
			if (dayOfWeek == 0) dayOfWeek = 7;
			c.add(Calendar.DAY_OF_MONTH, 1 - dayOfWeek + selectedday);
			
			Date selectedDate = c.getTime();
			// The same yyyyMMdd value goes into now and requestdate; both queries below read that
			// single day, and the loops only show rows whose date equals now.
			WeeklyOvw.now = sdf.format(selectedDate);
		
	    	String showDate = "\t\t\t\t\t\t\t\t\t" + (new SimpleDateFormat("dd.MM.yyyy")).format(selectedDate.getTime());
	    	String contentStart = (new SimpleDateFormat("yyyyMMdd")).format(selectedDate.getTime());
	    	WeeklyOvw.requestdate = contentStart;
			List<Logs> list = db.getAllLogs(contentStart, contentStart);
			List<SollIstSaldo> count = db6.getCountersPerPeriod(WeeklyOvw.requestdate, WeeklyOvw.requestdate);
			db.close();
			db6.close();
			
	    	datumdetail.setText(showDate + "\t\t\t\t\t\t\t" + (new SimpleDateFormat("EEEE")).format(selectedDate.getTime()));
	    	
	    	// Counter rows for the day: the colour counter paints the colour cell and shows its
	    	// name, while each other row appends a name line and a value line, so the two text
	    	// views stay aligned line by line.
	    	for (int i=0;count.size() > i; i++){
	    		// Solltabelle
	    		
	    		//'name'-Spalte
	    		String name= count.get(i).getName();
	    		//'Wert'-Spalte
	    		String value= count.get(i).getValue();
	    		//Kennung des Zählers
	    		String ident= count.get(i).getIdent();
	    		//'Datum'-Spalte
	    		String datum= count.get(i).getDatum();
	    		
	    		if ((datum).equals(WeeklyOvw.now)) {
		    		if (ident.equals("#dailymc#")) {
		    			//Zarhlwert in Hex
		    			String colorHex = String.format("%06X", Integer.parseInt(value));
		    			//Zahlen tauschen z. B water 00BFFF wird zu FFBF00
		    			colorHex = "#" + colorHex.substring(4, 6) + colorHex.substring(2, 4) + colorHex.substring(0, 2);
		    			
		    			//Tabelle holen und Hintergrund setzen
						TextView mcColor = (TextView) findViewById(R.id.mcColor);
						mcColor.setBackgroundColor(Color.parseColor(colorHex));
						TextView mcName = ((TextView) findViewById(R.id.mcName));
						mcName.setText("\t\t\t" + name);
		    		} else {
		    			kontennamenView.setText(kontennamenView.getText() + "\n\t\t\t" + name + ":");
			    		kontenwertView.setText(kontenwertView.getText() + "\n" + value);
		    		}
	    		}  		
	    	}
	    	
	    	LinearLayout tll = (LinearLayout) findViewById(R.id.left);
	    	LinearLayout tlr = (LinearLayout) findViewById(R.id.right);
	    	// Counting starts at 1, so the array has one slot more than the day's logs; a count
	    	// still at 1 means no logs, and the loop below is skipped.
	    	int KommisCount = 1;
	    	
	    	for(int i = 0; list.size() > i; i++){
	    		String date = list.get(i).getDate();
	    		
	    		if (date.equals(WeeklyOvw.now)) {
    				KommisCount++;
    			}
	    	}
	    	
	    	TextView[] KontoItems = new TextView[KommisCount];
	    	
	    	int aktuell = 0;
	    	
	    	// aktuell numbers only the logs of this day, while i indexes the full list; i is
	    	// stored as the view's tag so the click handler can find the entry again in list.
	    	for(int i = 0; list.size() > i && KommisCount != 1; i++){
	    		String date = list.get(i).getDate();
	    	    String time = list.get(i).getTime();
    			if (date.equals(WeeklyOvw.now)) {
	    			KontoItems[aktuell] = new TextView(this);
	    			TableRow.LayoutParams params=new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
	    			KontoItems[aktuell].setLayoutParams(params);

	    			if (list.get(i).getFunc().length() != 0) {
	    				KontoItems[aktuell].setText(time + " " + list.get(i).getFunc() + "\n");
	    			} else {
	    				KontoItems[aktuell].setText(time + "\n");
	    			}
	    			KontoItems[aktuell].setTextSize(15);
	    			KontoItems[aktuell].setGravity(Gravity.RIGHT);
	    			KontoItems[aktuell].setTag(i);
	    			
	    	    	//Standortdaten Popup aufrufen und Icon setzen
	    	    	if (!list.get(i).getLatitude().equals("0") && !list.get(i).getLatitude().equals("0.0")) {
	    	    		KontoItems[aktuell].setTextColor(Color.BLACK);
	    	    		
	    	    		Drawable drawable = getApplicationContext().getResources().getDrawable(R.drawable.geopos);
	    			    drawable.setBounds(50, -20, drawable.getMinimumWidth() + 50, drawable.getMinimumHeight() - 20);
	    			    KontoItems[aktuell].setCompoundDrawables(drawable, null, null, null);
	    			    
	    	    		KontoItems[aktuell].setOnClickListener(new TextView.OnClickListener() {
	    	    			public void onClick(View v) {
		    	    			int id = (Integer) v.getTag();
		    			    	String longitude = list.get(id).getLongitude();
		    			    	String latitude = list.get(id).getLatitude();
		    			    	
		    			    	String addressText = new String();
		    			    	// Shows the first address line from the geocoder, with each comma
		    			    	// and space turned into a line break, or the raw coordinates when
		    			    	// no address comes back. The dialog offers to open the coordinates
		    			    	// in a map view through ACTION_VIEW. An IOException from the
		    			    	// geocoder is only logged, and then no dialog appears.
		    			    	Geocoder geocoder = new Geocoder(cont);
		    					try {
		    						List<Address> addresses =
		    						geocoder.getFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), 1); 
		    						if (addresses.size() > 0) {
		    							addressText = addressText + addresses.get(0).getAddressLine(0);
		    							addressText = addressText.replace(", ", "\n");
		    						} else {
		    							addressText = "Latitude: " + latitude + "\nLongitude: " + longitude;
		    						}
		    							StaticID staticID = new StaticID();			
		    			    				new AlertDialog.Builder(WeeklyOvw.this)
		    			    				.setTitle(staticID.getIDText(3,MainActivity.selectedlanguage))
		    			    				.setMessage(addressText)
		    			    				.setPositiveButton("Google Maps", new DialogInterface.OnClickListener() {
		    			    					public void onClick(DialogInterface dialog, int which) {
		    			    	    			Intent i = new Intent(Intent.ACTION_VIEW, 
		    			    	    					Uri.parse("https://maps.google.com/maps?q="+latitude+","+longitude));
		    			    	    			startActivity(i);
		    			    					}})
		    			    				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
		    			    								public void onClick(DialogInterface dialog, int which) {
		    			    	    			
		    			    								}})
		    			    				.setIcon(R.drawable.geopos)
		    			    				.show();    	
		    					} catch (IOException e) {
		    						e.printStackTrace();
		    					}  
		    	    				}
			    	    		}
	    	    			);
	    	    	} else {
	    	    		KontoItems[aktuell].setTextColor(Color.BLACK);
	    	    	}
	    	    	
	    	    	// Logs alternate between the columns by their position on this day: with three
	    	    	// logs the first and third go left and the second goes right.
	    	    	if(aktuell%2 == 0){
	    	    		tll.addView(KontoItems[aktuell]);
	    	    	}else{
	    	    		tlr.addView(KontoItems[aktuell]);
	    	    	}
	    	    	aktuell++;
	    	    	
	    			}
	    		}
    }
    
    /**
     * Loads the current date and time into the picker fields; the request time picker opens with
     * the present hour and minute.
     */
    public void setCalendar()
    {
        c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
    }
    
    @SuppressWarnings("deprecation")
	public void funcCode(){
		AlertDialog.Builder alert = new AlertDialog.Builder(cont);
		StaticID staticID = new StaticID();
		alert.setTitle(staticID.getIDText(64,MainActivity.selectedlanguage));
		final Spinner input = new Spinner(this);
		
		final List<String> values = new ArrayList<String>();  
		final List<String> names = new ArrayList<String>();
		
		//Datenbank Wert checken
		
		if(!useTime){
			//eindeutig Zuweisen
			values.add("Urlaub");
			values.add("Arztgang");
			values.add("Dienstreise");
		}else{
			SQLiteHelperFunc myDbHelper = new SQLiteHelperFunc(this); 
    		
        	
        	try {
        		// A failed open is only logged; the query below still runs on the helper.
        		myDbHelper.openDataBase();
    	
        	}catch(SQLException sqle){
        		
        		Log.d("SQL Error", sqle.toString());
        		
        		}
        	
        	List <Function> allFunctions = myDbHelper.getSpecData("SELECT * FROM func_keys order by name");
			
        	values.add(staticID.getIDText(65,MainActivity.selectedlanguage));
        	
        	names.add("0");
        	
            for (Function user : allFunctions) {
            	values.add(user.getName());
            	names.add(Integer.toString(user.getCode()));
            }
		}
		
		final List<String> codelist = names;
		
		input.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, values));
		
		alert.setView(input);

	    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int whichButton) 
	     {
	    	// With no selection requestfuncCode keeps its previous value, and the comment dialog
	    	// opens either way.
	    	if (input.getSelectedItem()!= null) {
		    	int position = input.getSelectedItemPosition();
		    	String name = codelist.get(position);
		    	requestfuncCode = name;
	    	}
	       kommentar();
	     }
	    });

	    alert.setNegativeButton(staticID.getIDText(44,MainActivity.selectedlanguage), new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int whichButton) {
	      dialog.cancel();
	     }
	    });

	    alert.create().show();
    }
    
    @SuppressWarnings("deprecation")
	public void kommentar(){
		
		AlertDialog.Builder kom = new AlertDialog.Builder(cont);
		StaticID staticID = new StaticID();
		kom.setTitle(staticID.getIDText(61,MainActivity.selectedlanguage));

	    final EditText input = new EditText(this);
	    
	    input.setSingleLine(false);
	    input.setHorizontalScrollBarEnabled(false);
	    input.setMinLines(3);

	    kom.setView(input);


	    kom.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int whichButton) 
	     {
	    	requestcomment = "";
	    	if (input.getEditableText() != null){
	    		requestcomment=input.getEditableText().toString();
	    	}
	    	
            ProgressDialog dialog2 = new ProgressDialog(cont);
    		SendRequest work = new SendRequest(dialog2, cont);
    		work.requesttype = 0;
    		work.requestdate = requestdate;
    		work.requesttime = requesttime;
    		work.requestfunctioncode = requestfuncCode;
    		work.requestcomment = requestcomment;
    		// Same executor choice as in LogViewFunc, so the request task is not queued behind
    		// other running AsyncTasks.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    	    	work.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    	    } else {
    	    	work.execute((Void[]) null);
    	    }
	     }
	    });

	    kom.setNegativeButton(staticID.getIDText(14,MainActivity.selectedlanguage), new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int whichButton) {
	      dialog.cancel();
	     }
	    });

	    kom.create().show();
    }
    
    /**
     * Handles the first date of a range: mMonth is stored one-based, vonDatum is unpadded and von
     * is zero-padded. Example: day 5 with month index 2 gives mMonth 3, vonDatum 5.3. followed by
     * the year, and von the year followed by 0305. Unless canceled is set, it then opens a second
     * picker whose result goes to mDateSetListener2.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
    new DatePickerDialog.OnDateSetListener(){

		@SuppressWarnings("deprecation")
		public void onDateSet(DatePicker view, int year, int month, int day) {
		     mYear = year;
		     mMonth = month+1;
		     mDay = day;
		     vonDatum = (String.valueOf(day)+"."+String.valueOf(mMonth)+"."+String.valueOf(year));
		     von = (String.valueOf(mYear) + (mMonth<10 ? "0" + String.valueOf(mMonth) : String.valueOf(mMonth)) + (mDay<10 ? "0" + String.valueOf(mDay) : String.valueOf(mDay)));
		     if(!canceled){
		     DatePickerDialog dialog = new DatePickerDialog(cont,
		    		  mDateSetListener2, mYear, mMonth, mDay);
		     dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", dialog);
		     StaticID staticID = new StaticID();
		     
		     dialog.setButton(DialogInterface.BUTTON_NEGATIVE, staticID.getIDText(44,MainActivity.selectedlanguage), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						canceled = true;
						dialog.dismiss();
					}
         		
         		});
		     dialog.setTitle("Antrag "+ "bis" +":");
		     dialog.show();
		     
		     
		     }
		     
		    
		   }               
    };
    
    /**
     * Handles the end date the same way, filling bis and bisDatum. Without useTime it opens a time
     * picker whose result goes to timePickerListener; with useTime it goes straight to funcCode. A
     * set canceled flag stops both paths.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener2 =
    	    new DatePickerDialog.OnDateSetListener(){

    			@SuppressWarnings("deprecation")
    			public void onDateSet(DatePicker view, int year, int month, int day) {
    			     mYear = year;
    			     bisDatum = String.valueOf(day)+"."+String.valueOf(month+1)+"."+String.valueOf(year);
    			     mMonth = month+1;
    			     mDay = day;
    			     bis = (String.valueOf(mYear) + (mMonth<10 ? "0" + String.valueOf(mMonth) : String.valueOf(mMonth)) + (mDay<10 ? "0" + String.valueOf(mDay) : String.valueOf(mDay)));
    			     
    			     if(!useTime){
    			    	if(!canceled){
        			    	 TimePickerDialog timedialog = new TimePickerDialog(cont, 
     		    				   					timePickerListener, mHour, mMinute, true);
          			     timedialog.setTitle("Zeit:");
          			     timedialog.setButton(DialogInterface.BUTTON_POSITIVE, 
          			    		 "OK", timedialog);
          			     StaticID staticID = new StaticID();
          			     timedialog.setButton(DialogInterface.BUTTON_NEGATIVE, 
         			    		 staticID.getIDText(44,MainActivity.selectedlanguage), new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										canceled = true;
										dialog.dismiss();
									}
                         		
                         		});
          			     timedialog.show(); 
    			    	}
       			    }else{
       			    	
       			    	if(!canceled){
    			    	funcCode();
       			    	}
       			    }
    			    
    			   }               
    	    };
    	    
    	    private TimePickerDialog.OnTimeSetListener timePickerListener = 
    	            new TimePickerDialog.OnTimeSetListener() {

    					@Override
    					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    							// Only the minute is padded to two digits, so 9 hours and 5
    							// minutes become 9:05 while 14:30 stays as it is.
    							String time = String.valueOf(minute);
    				            if (time.length() == 1) {
    				            	 time = "0" + time;
    				            }

    				            requesttime = String.valueOf(hourOfDay) + ":" + time;
    				            // Only the request path, with useTime set, moves on to funcCode; a
    				            // cancel on an earlier dialog blocks it through canceled.
    				            if(useTime){
    				            	
    				            	if(!canceled){
    				            	funcCode();
    				            	}
    				            }
    					}
    	            	
    	    	
    	    };
    
    /**
     * Builds a nested array of the week's positions as text, one entry per log, in the form
     * latitude, longitude and a dd.MM.yyyy - time label, each value quoted and the entries
     * separated by commas. It returns an empty string when no log has a position, and the location
     * button uses that to skip the map page. Only a latitude of exactly "0" is left out here. The
     * week is found from LogDownload.now as in fillRows, and the dates field is rebuilt on the
     * way.
     */
    public String getGPSData(){
    	String gpsData = "";
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd"); 
		Date now = LogDownload.now;
		
		//Montag bestimmen
		Calendar c = Calendar.getInstance(getResources().getConfiguration().locale);
		c.setTime(now);
		
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
		if (dayOfWeek == 0) dayOfWeek = 7;
		
		c.add(Calendar.DAY_OF_MONTH, (dayOfWeek-1) * -1);
		String contentStart = sdf.format(c.getTime());
		
		String contentEnd = "";
		
		dates = new ArrayList<String>();
		dates.add(contentStart);
		
	    for (int i = 1; i < 7; i++) {
	    	c.add(Calendar.DAY_OF_MONTH, 1);
	    	contentEnd = sdf.format(c.getTime());
			dates.add(contentEnd);
	    }
		
		DatabaseHandler db = new DatabaseHandler(this);
		List<Logs> list = db.getAllLogs(contentStart, contentEnd);
	    
	    for(int i = 0; list.size() > i; i++){
	    	if (!list.get(i).getLatitude().equals("0")) {
	    		if (gpsData.isEmpty()) {
	    			gpsData = "[";
	    		} else {
	    			gpsData = gpsData + ",";
	    		};
	    		gpsData = gpsData + "[\"" + list.get(i).getLatitude() + "\",";
	    		gpsData = gpsData + "\"" + list.get(i).getLongitude() + "\",";
	    		
	    		Date newDate=null;
	    		
				String date = list.get(i).getDate();
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd"); 
				try {
					newDate=sdf1.parse(date);
				}
				catch (ParseException e) {	 
					e.printStackTrace();
				}
	    		
	    		gpsData = gpsData + "\"" + (new SimpleDateFormat("dd.MM.yyyy")).format(newDate) + " - " + list.get(i).getTime() + "\"]";
	    	}
	    }
	    
	    // The opening bracket is added with the first entry, so the closing one is added only when
	    // at least one entry was written.
	    if (!gpsData.isEmpty()) {
	    	gpsData = gpsData + "]";
	    }
	    
	    return gpsData;
    }
}
