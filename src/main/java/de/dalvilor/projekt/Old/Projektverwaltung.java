/*
 * Holds the current project name for the app and lets the user pick, add, delete, start, switch
 * and end projects through dialogs. The main layout shows the name from ServerTask.Projekt, and
 * the projekt layout lists the names stored by DatabaseHandler4. ServerTask.Projekt and
 * ServerTask.startstop are shared with the rest of the app; startstop tells whether a project is
 * running. The subMenu field records which layout is on screen, so configuration changes and the
 * back key can rebuild it. The choise field records which dialog opened the list, and selectProj
 * reopens that dialog with the picked name.
 */
package de.dalvilor.projekt.Old;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.dalvilor.projekt.DatabaseHandler4;
import de.dalvilor.projekt.MainActivity;
import de.dalvilor.projekt.PostMessage;
import de.dalvilor.projekt.Projects;
import de.dalvilor.projekt.R;
import de.dalvilor.projekt.ServerTask;
import de.dalvilor.projekt.Settings;
import de.dalvilor.projekt.Terminals.Terminal;
import de.dalvilor.projekt.WeeklyOvw;

import java.util.ArrayList;
import java.util.List;

public class Projektverwaltung extends Activity {

	private Context cont;
	/**
	 * True while the projekt list layout is shown, false while the main layout is shown.
	 */
	public boolean subMenu;
	public TextView textStatus;
	/**
	 * 0 when the list was opened from the menu, 1 when it was opened from buchen's Auswählen
	 * button, 2 when it was opened from wechseln's; selectProj branches on this value.
	 */
	public int choise;
	/**
	 * The project name from before a switch, which wechseln's Abbruch button writes back.
	 */
	public String zwSpeicher;
	
	public Projektverwaltung() {
				subMenu = false;
				choise = 0;
				zwSpeicher="";
				
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		cont = this;
		// TextStatusSet looks up textViewTag, so activity_main must already be the content view;
		// without it findViewById finds nothing and the setText call fails.
		TextStatusSet(ServerTask.Projekt);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The layout is inflated again for the view that was showing; the list is rebuilt from the
		// database by ProjFunc.
		if  (subMenu == false) {
			setContentView(R.layout.activity_main);
			TextStatusSet(ServerTask.Projekt);
		}
		else {
			setContentView(R.layout.projekt);
			ProjFunc();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		// This menu item opens the project list.
		case R.id.item5:
			ProjFunc();
		    return true;
		default:
		    return super.onOptionsItemSelected(item);
		}
	}
	
/**
 * Reads ids 1 through getProjectCount one by one, so a count of 3 calls getProj(1), getProj(2) and
 * getProj(3), and the names appear in id order; a count of 0 gives an empty list.
 */
public void ProjFunc() {
		
		subMenu = true;
		
		setContentView(R.layout.projekt);
		
		DatabaseHandler4 db = new DatabaseHandler4(this);
		
		int anzProj = db.getProjectCount();
		List<String> testProj = new ArrayList<String>();
		for (int t = 1; t <= anzProj; t++) { 
			testProj.add(db.getProj(t).getName());
		} 
		
		ArrayAdapter<String> adapterLogView = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, testProj);
		final ListView listView = (ListView)findViewById(R.id.listViewProj);
		listView.setAdapter(adapterLogView);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes the list as well as the row, so selectProj can read the name shown at
				// that position.
				selectProj(position, listView);
			}
		});
		
		// Stays false while this screen is in use; onDestroy sets it back to true.
		MainActivity.MainIsOpen = false;
		
	}
	
	/**
	 * Builds a dialog from main2 with a name field (input1) and an id field (input2); on OK it
	 * stores a new Projects entry whose last four values are empty and then reloads the list.
	 */
	public void addProj(View View) {

		//create a input field to the dialog box
		LayoutInflater factory = LayoutInflater.from(this);  //Inflater
		final View textBoxView = factory.inflate(R.layout.main2, null);
	    	
	    //show the dialog box
        AlertDialog.Builder builder = new AlertDialog.Builder(Projektverwaltung.this);
 	  	builder.setTitle("Neues Projekt");
 	  	builder.setView(textBoxView);
 	  	
 	  	final EditText name;
 	  	final EditText uid;
 	  	
 	  	// If inflating gave no view, both fields are null, OK sees empty strings and the name
 	  	// error is shown.
 	  	if (textBoxView != null) {
 	  		name = (EditText)textBoxView.findViewById(R.id.input1);
 	  		uid = (EditText)textBoxView.findViewById(R.id.input2);
 	  	}
 	  	else {
 	  		name = null;
 	  		uid = null;
 	  	}

 	  	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
 	  	    public void onClick(DialogInterface dialog, int whichButton) {
 	  	    	
				String ProjName = "";
				String ProID = "";
 	  	    	
				if (name != null && name.getText() != null && uid != null && uid.getText() != null) {
				
 	  	    		ProjName = name.getText().toString();
 	  	    		ProID = uid.getText().toString();
 	  	    	}
 				
 	  	    	// An empty id is stored as "000000".
 	  	    	if (ProID.length() == 0) {
 	  	    		ProID = "000000";
 	  	    	}
 	  	    	
 	  	    	// An empty name stores nothing; the dialog has already closed, so the user must
 	  	    	// open it again.
 	  	    	if (ProjName.length() == 0) {
 	  	    		MainActivity.messageDialog(Projektverwaltung.this, "Fehler", "Bitte Name eintragen!");
 	  	    	}
 	  	    	else {
 	  	    		
 	  	    		DatabaseHandler4 db = new DatabaseHandler4(Projektverwaltung.this);
 	  	    		
 	  	    		db.addProj(new Projects(ProjName, ProID, "", "", "", ""));
 	  	    			  	    		
 	  	    		Toast.makeText(Projektverwaltung.this, ProjName+" hinzugefügt", Toast.LENGTH_SHORT).show();
 	  	    		// Rebuilds the list so that the new name appears.
 	  	    		ProjFunc();
 	  	    	}
 	  	    	
 	  	    }
 	  	});
 	  	builder.show();
		
	}
	
	public void delProj(View View) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(Projektverwaltung.this);
 	  	builder.setTitle("Alle Projekte löschen");
 	  	builder.setMessage("Möchten Sie wirklich alle gespeicherten Projekte löschen?");
 	  	
 	  	builder.setPositiveButton("Löschen", new DialogInterface.OnClickListener() {
 	  		public void onClick(DialogInterface dialog, int which) {
 	  			
 	  			DatabaseHandler4 db = new DatabaseHandler4(Projektverwaltung.this);
 	  			int d = db.getProjectCount();
 	  			int b;
 	  			
	  			b = d;
 	 	  			
	  			// Calls deleteProjects from the count down to 1, so a count of 3 calls it with 3,
	  			// 2 and then 1.
	  			while (b >= 1) {
 	  				
 	  				db.deleteProjects(b);
 	  				
 	  				b--;
 	  				
 	  				System.out.println("Löschen...");
 	  			}
 	  			
 	  			MainActivity.messageDialog(Projektverwaltung.this, "Daten gelöscht", "Alle Projekte gelöscht");
 	  			
 	  			// Reloads the list, which reads the project count again.
 	  			ProjFunc();
 	  		}
 	  	});
 	  	
 	  	builder.setNegativeButton("Abbruch", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
 	  		
 	  	});
 	  	
		builder.show();
		
	}
	
	/**
	 * When choise is 1, the picked name becomes ServerTask.Projekt and buchen opens with it filled
	 * in. When choise is 2, the old name is first saved in zwSpeicher so that wechseln's Abbruch
	 * can restore it.
	 */
	public void selectProj(int positon, ListView view) {
		// The list is left for the main layout.
		subMenu = false;
		if (choise == 1) {
			ServerTask.Projekt = (String) view.getItemAtPosition(positon);
			// The main layout is set before the dialog opens, because its OK handler calls
			// TextStatusSet, which needs textViewTag.
			setContentView(R.layout.activity_main);
			buchen(null);
		}
		else if (choise == 2) {
			zwSpeicher = ServerTask.Projekt;
			ServerTask.Projekt = (String) view.getItemAtPosition(positon);
			
			setContentView(R.layout.activity_main);
			wechseln(null);
		}
		else {
			// A running project keeps its name; buchen then refuses with its error.
			if (!ServerTask.startstop) ServerTask.Projekt = (String) view.getItemAtPosition(positon);
			
			setContentView(R.layout.activity_main);
			buchen(null);
		}
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    MainActivity.MainIsOpen = true;
	}
	
	/**
	 * Works only while no project is running (startstop false); otherwise it shows an error. Its
	 * dialog is filled with ServerTask.Projekt. Auswählen goes to the list, OK starts the project,
	 * and Cancel drops a name picked from the list.
	 */
	public void buchen(View View) {
		
		 	  	
		if(ServerTask.startstop != true){
		
			AlertDialog.Builder builder = new AlertDialog.Builder(Projektverwaltung.this);
	 	  	builder.setTitle("Projektauswahl");
	 	  	builder.setMessage("Welches Projekt?");
	 	 	
	 	  	final EditText input = new EditText(this);
	 	  	input.setText(ServerTask.Projekt);
	 	  	
	 	  	builder.setView(input);
	 	  			
	 	  	builder.setNeutralButton("Auswählen", new DialogInterface.OnClickListener() {
	 	  		public void onClick(DialogInterface dialog, int whichButton) {
	 	  			// Makes selectProj come back here with the name the user taps.
	 	  			choise = 1;
	 	  			ProjFunc();
	 	  		}
	 	  	});
	 	  	

	 	  	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	 	  	    		    	     		    	    	  
	 	  	    public void onClick(DialogInterface dialog, int whichButton) {
	 	  	    	// Resets choise, so a later list opened from the menu takes the default branch
	 	  	    	// of selectProj.
	 	  	    	choise = 0;
					String Value = ""; 
					
					        			   
					if(input.getText() != null) {
						Value = input.getText().toString();
	 	  	    	}
	 	  	    	
					TextStatusSet(Value);
					// The static MainActivity fields are set before SendDataToServer is called on
					// a new MainActivity instance; beenden makes the same call with funct 0.
					MainActivity.funct = -1;
					
					MainActivity.zeit = "-1";
					MainActivity test = new MainActivity();
					
					MainActivity.usedpersid = "";
					
					test.SendDataToServer(Projektverwaltung.this, Projektverwaltung.this);
	 	  	    	
					// From here on buchen refuses with its error, and selectProj's default branch
					// keeps the name, until beenden sets startstop back to false.
					ServerTask.startstop = true;
	 	  	    	
	 	  	    }
	 	  	});
	 	  	
	 	  	builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	 	  	    public void onClick(DialogInterface dialog, int which) {
	 	  	    	// Only a name that came from the list is cleared; a typed or earlier name
	 	  	    	// stays.
	 	  	    	if (choise == 1) {
	 	  	    		ServerTask.Projekt = "";
	 	  	    	}
	 	  	    }
	 	  	});   
	 	
	 	  	builder.show();
	 	  	
		}
		else {
			MainActivity.messageDialog(Projektverwaltung.this, "Fehler!", "Projekt läuft noch!");
		}
		
	}
	
	/**
	 * With an empty project name nothing happens and no dialog opens. OK clears the name, sets
	 * PostMessage.arbeitstop, sends with funct 0 and sets startstop to false, so buchen can run
	 * again.
	 */
	public void beenden(View View) {
			
		if (ServerTask.Projekt.length() != 0) {
								
			AlertDialog.Builder builder = new AlertDialog.Builder(Projektverwaltung.this);
	 	  	builder.setTitle("Projektbeenden");
	 	  	builder.setMessage("Möchten sie das Projekt "+ServerTask.Projekt+ " wirklich beenden?");
	 	  	
	 	  	builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
 	  	    public void onClick(DialogInterface dialog, int whichButton) {
 	  	    	
 	  	    	TextStatusSet("");
 	  	    	MainActivity test = new MainActivity();
 	  	    	
 	  	    	PostMessage.arbeitstop = true;
 	  	    	MainActivity.funct = 0;
 	  	    	
 	  	    	MainActivity.usedpersid = "";
 	  	    	
				test.SendDataToServer(Projektverwaltung.this, Projektverwaltung.this);
				ServerTask.startstop = false;
 	  	    	
 	  	    }
 	  	});
 	  	
 	  	builder.setNegativeButton("Abbruch", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
 	  		
 	  	});
 	  	
		builder.show();
	 	  	
		}
	}
	
	/**
	 * Unlike buchen it does not check startstop, and its OK sends with funct -1 without changing
	 * startstop.
	 */
	public void wechseln(View View) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(Projektverwaltung.this);
 	  	builder.setTitle("Projektauswahl");
 	  	builder.setMessage("Zu welchem Projekt wechseln?");
 	 	
 	  	final EditText input = new EditText(this);
 	  	// Choise 2 means the user came back from the list: zwSpeicher already holds the old name,
 	  	// so the field is only filled in. Otherwise the field starts empty and the current name is
 	  	// saved.
 	  	if (choise == 2) {
 	  		choise = 0;
 	  		input.setText(ServerTask.Projekt);
 	  	}
 	  	else zwSpeicher = ServerTask.Projekt;
 	  	
 	  	builder.setView(input);
 	  			
 	  	builder.setNeutralButton("Auswählen", new DialogInterface.OnClickListener() {
 	  		public void onClick(DialogInterface dialog, int whichButton) {
 	  			// Makes selectProj save the current name and reopen this dialog with the picked
 	  			// one.
 	  			choise = 2;
 	  			ProjFunc();
 	  		}
 	  	});
 	  	
 	  	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
 	  	    		    	     		    	    	  
 	  	    public void onClick(DialogInterface dialog, int whichButton) {
				
				String Value = "";
				
				            			   
				if(input.getText() != null) {
					Value = input.getText().toString();
 					
 	  	    	}
				
				TextStatusSet(Value);
				MainActivity.funct = -1;
     			MainActivity.usedpersid = "";
     			MainActivity test = new MainActivity();
     			
     			test.SendDataToServer(Projektverwaltung.this, Projektverwaltung.this);
 	  	    	
 	  	    }
 	  	});
 	  	
 	  	builder.setNegativeButton("Abbruch", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Restores the name from before the switch: the one selectProj saved, or the
				// current one when the list was not used.
				TextStatusSet(zwSpeicher);
			}
 	  		
 	  	});
 	  	
		builder.show();
	}
	
	/**
	 * Every change of the shown name goes through here, and it writes ServerTask.Projekt first, so
	 * the label and the shared field agree.
	 */
	public void TextStatusSet(String Value) {
		ServerTask.Projekt = Value;
		textStatus = (TextView)findViewById(R.id.textViewTag);
		
		textStatus.setText("Aktuelles Projekt:\n"+ ServerTask.Projekt);
		textStatus.setTextColor(this.getResources().getColor(R.color.button_color));
	}
	
	/**
	 * Each navigation handler from here on starts its target and then finishes this activity, so
	 * it does not stay on the back stack.
	 */
	public void info(View v) {
		startActivityForResult(new Intent(Projektverwaltung.this, MainActivity.class), 0);
		finish();
	}
	
	public void openSet(View v) {
		startActivityForResult(new Intent(Projektverwaltung.this, Settings.class), 0);
		finish();
	}
	
	/**
	 * Starts a new instance of this class, whose constructor sets subMenu to false and choise to
	 * 0.
	 */
	public void projekt(View v) {
		startActivityForResult(new Intent(Projektverwaltung.this, Projektverwaltung.class), 0);
		finish();
	}
	
	public void zeiterfassung(View v) {
		startActivityForResult(new Intent(Projektverwaltung.this, Terminal.class), 0);
		finish();
	}
	
	public void LogView(View v) {
		// MainActivity.onOff chooses between the OnlineBuchung screen and WeeklyOvw.
		if (MainActivity.onOff) {
			startActivityForResult(new Intent(Projektverwaltung.this, OnlineBuchung.class), 0);
			finish();
		} else {
			startActivityForResult(new Intent(Projektverwaltung.this, WeeklyOvw.class), 0);
		finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back from the list returns to the main layout and redraws the name. Back from the
			// main layout opens MainActivity. Either way the key is consumed by returning true.
			if (subMenu == true) {
				subMenu = false;
				setContentView(R.layout.activity_main);
				cont = this;
				TextStatusSet(ServerTask.Projekt);
			} else {
				startActivityForResult(new Intent(Projektverwaltung.this, MainActivity.class), 0);
				finish();
			}
			ret = true;

		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}
}
