/*
 * Clock screen offering up to eight function keys read from the func_keys table of the local
 * SQLite database, plus a main clock button with code 0. Each key carries its code as its tag.
 * onClick turns that tag into MainActivity.funct and calls SendDataToServer with an empty project
 * string. With prefGPS on, a repeating 40 s timer refreshes the location label, and clicks are
 * refused until a location has arrived. onInfo sends a request with funct -100 and zeit "I"
 * without the location check.
 */
package de.dalvilor.projekt.Terminals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import de.dalvilor.projekt.Function;
import de.dalvilor.projekt.MainActivity;
import de.dalvilor.projekt.R;
import de.dalvilor.projekt.SQLiteHelperFunc;
import de.dalvilor.projekt.ServerTask;
import de.dalvilor.projekt.StaticID;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Terminal extends Activity implements View.OnClickListener {
	CountDownTimer	countDownTimer = null;
	long	timestamp = 0;
	private static Context cont;
	int[] fctcodes;
	int maxfunctioncodes = 0;
	GPSTracker gps = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.terminal);
		cont = this;
		database();
		// Created after database() has run; fctcodes is not filled in this class.
		fctcodes = new int[10];
		StaticID stat = new StaticID();
		Button MainInOutButton = (Button) findViewById(R.id.Clockinout);
		MainInOutButton.setText(stat.getIDText(13, MainActivity.selectedlanguage));
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		if (settings.getBoolean("prefGPS", false)) {
			timestamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
			MainActivity.locationstring = "";
			gps = new GPSTracker(Terminal.this);
			gps.canGetLocation();
			// GPS aktualisieren
			countDownTimer = new CountDownTimer(40000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					if (!MainActivity.locationstring.isEmpty()) {
						TextView loctxt = (TextView) findViewById(R.id.Location);
						loctxt.setText(MainActivity.locationstring+"/"+MainActivity.accuracy);
					} else {
						TextView loctxt = (TextView) findViewById(R.id.Location);
						StaticID stat = new StaticID();
						loctxt.setText(stat.getIDText(78, MainActivity.selectedlanguage));						
					}
				}
				@Override
				public void onFinish() {
					countDownTimer.start();
				}
			}.start();			
		}
	}

	public void database() {
		// Buttons holen
		Button MainInOutButton = (Button) findViewById(R.id.Clockinout);
		// Opens the existing database file, or creates it when checkDataBase reports none. Errors
		// are only logged, and the method goes on to read the keys.
		SQLiteHelperFunc dbHelper = new SQLiteHelperFunc(this);
		try {
			if (SQLiteHelperFunc.checkDataBase()) {
				dbHelper.openDataBase();
			} else {
				dbHelper.createDataBase();
			}
		} catch (SQLException sqle) {
			Log.d("SQL Error", sqle.toString());

		} catch (IOException ioe) {
			Log.d("IO Error", ioe.toString());
		}

		MainInOutButton.setTag(String.valueOf(0));
		MainInOutButton.setVisibility(View.VISIBLE);
		MainInOutButton.setOnClickListener(this);

		// read function keys from database
		String sqlString = "SELECT * FROM func_keys";
		// Rows fill Position1 to Position8 in query order; rows past the eighth are counted but
		// get no button.
		List<Function> functKeys = dbHelper.getSpecData(sqlString);
		int freebuttons = 0;
		for (Function fctkey : functKeys) {
			freebuttons++;

			Button myButton = null;
			switch (freebuttons) {
			case 1: myButton = (Button) findViewById(R.id.Position1); break;
			case 2: myButton = (Button) findViewById(R.id.Position2); break;
			case 3: myButton = (Button) findViewById(R.id.Position3); break;
			case 4: myButton = (Button) findViewById(R.id.Position4); break;
			case 5: myButton = (Button) findViewById(R.id.Position5); break;
			case 6: myButton = (Button) findViewById(R.id.Position6); break;
			case 7: myButton = (Button) findViewById(R.id.Position7); break;
			case 8: myButton = (Button) findViewById(R.id.Position8); break;
			default: break;	
			}
			if (myButton != null) {
				myButton.setText(fctkey.getName());
				// The tag holds the function code that onClick parses into MainActivity.funct.
				myButton.setTag(String.valueOf(fctkey.getCode()));

				
				myButton.setBackgroundResource(R.drawable.customborder_pigeonblue);
	
				myButton.setOnClickListener(this);
			}	


		}		
		// One more than the number of rows read; for example, three rows give 4.
		maxfunctioncodes = freebuttons + 1;
		// remaining buttons get an empty tag and are ignored on click
		Button myButton = null;
		// Buttons after the last filled one get an empty tag. For example, with three keys,
		// Position4 to Position8 are cleared; with eight or more keys this loop does not run.
		for(int i = freebuttons + 1; i < 9; i++) {
			switch (i) {
			case 1: myButton = (Button) findViewById(R.id.Position1); break;
			case 2: myButton = (Button) findViewById(R.id.Position2); break;
			case 3: myButton = (Button) findViewById(R.id.Position3); break;
			case 4: myButton = (Button) findViewById(R.id.Position4); break;
			case 5: myButton = (Button) findViewById(R.id.Position5); break;
			case 6: myButton = (Button) findViewById(R.id.Position6); break;
			case 7: myButton = (Button) findViewById(R.id.Position7); break;
			case 8: myButton = (Button) findViewById(R.id.Position8); break;
			default: break;	
			}
			if (myButton != null) { myButton.setOnClickListener(this); 
			myButton.setTag("");
			}
		}
	}

	@Override
	public void onClick(View view) {
		// An empty tag marks an unused position, so clicks on it do nothing.
		if ( !view.getTag().toString().isEmpty()) {

			
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			int isp = 0;
			// Same location gate as the project screen: with prefGPS on, sending needs both the
			// tracker and a stored location string.
			if (settings.getBoolean("prefGPS", false)) {
				if( !gps.canGetLocation()) {
					StaticID stat = new StaticID();
					Toast.makeText(cont, stat.getIDText(78, MainActivity.selectedlanguage), Toast.LENGTH_LONG).show();
				} else {
					if ( MainActivity.locationstring.isEmpty()) {
						StaticID stat = new StaticID();
						Toast.makeText(cont, stat.getIDText(78, MainActivity.selectedlanguage), Toast.LENGTH_LONG).show();
					} else {
						isp = 1;
					}	
				}
			} else { isp = 1; }

			if ( isp != 0 ) {
				if (gps != null) { gps.stopUsingGPS(); }
				if ( countDownTimer != null ) { countDownTimer.cancel(); }
				// Three empty fields in the project, work, cost center format, since this screen
				// has no project input.
				ServerTask.Projekt = "<#>"+"<#>";
				// Clockinout yields 0; a function key yields its code from func_keys.
				MainActivity.funct = Integer.parseInt(view.getTag().toString());
				MainActivity.zeit = String.valueOf(MainActivity.funct);
				MainActivity.projectstring = "";
				MainActivity.usedpersid = "";
				MainActivity m = new MainActivity();
				m.SendDataToServer(cont, this);
			}
		}
	}
	/**
	 * Sends without the location check and stops only the timer, not the tracker.
	 */
	public void onInfo(View view) {
		if ( countDownTimer != null ) {countDownTimer.cancel(); }
		ServerTask.Projekt = "<#>"+"<#>";
		// Sends function -100 and zeit "I" instead of a code taken from a button tag.
		MainActivity.funct = -100;
		MainActivity.zeit = "I";
		MainActivity.projectstring = "";
		MainActivity.usedpersid = "";
		MainActivity m = new MainActivity();
		m.SendDataToServer(cont, this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Return to main Screen
			startActivityForResult(new Intent(this, MainActivity.class), 0);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onDestroy() {
		// The superclass runs first here, before the tracker and timer are stopped.
		super.onDestroy();
		if (gps != null) { gps.stopUsingGPS(); }
		if ( countDownTimer != null ) {countDownTimer.cancel(); }
		MainActivity.MainIsOpen = true;
	}

	public void onHome(View view) {
		startActivityForResult(new Intent(this, MainActivity.class), 0);
		finish();
	}	
}
