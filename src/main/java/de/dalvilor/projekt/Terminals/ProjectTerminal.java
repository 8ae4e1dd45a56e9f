/*
 * Screen for clocking in or out with a project, a work entry and a cost center, each typed in or
 * picked from a list. Each search button first loads entries saved in the local database into the
 * shared onlinename/onlinecode lists. An AsyncTask fetch then appends entries from the server, and
 * ShowList offers the names in a dialog that copies the chosen one into the matching field. The
 * clock button saves non-empty inputs locally, joins them into ServerTask.Projekt and hands off to
 * MainActivity.SendDataToServer. With the prefGPS setting on, a repeating timer shows the current
 * location, and clocking is refused until a location string exists.
 */
package de.dalvilor.projekt.Terminals;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.dalvilor.projekt.DatabaseHandlerDalvilor;
import de.dalvilor.projekt.GetCostcenter;
import de.dalvilor.projekt.GetOpenProjects;
import de.dalvilor.projekt.GetWorks;
import de.dalvilor.projekt.MainActivity;
import de.dalvilor.projekt.NCProjects;
import de.dalvilor.projekt.R;
import de.dalvilor.projekt.ServerTask;
import de.dalvilor.projekt.StaticID;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ProjectTerminal extends Activity implements View.OnClickListener {
	GPSTracker gps = null;
	/**
	 * Set to this activity in onCreate and used long after onCreate returns, as the Context for
	 * toasts, the fetch tasks and SendDataToServer.
	 */
	private static Context cont;
	/**
	 * Assigned only in onCreate when prefGPS is on, so every cancel() is guarded by a null check
	 * for the case where it was never created.
	 */
	static CountDownTimer	countDownTimer;
	long timestamp = 0;
	/**
	 * Names and codes are kept index-aligned, so entry i of onlinename belongs to entry i of
	 * onlinecode. Each select method clears both and refills them from the local database, and the
	 * fetch callback then appends server records to them. ShowList displays only the names.
	 */
	final List<String> onlinename = new ArrayList<String>();
	final List<String> onlinecode = new ArrayList<String>();	
	final List<String> dbname = new ArrayList<String>();
	final List<String> dbcode = new ArrayList<String>();	
	boolean useprojectsoffline = false;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.projectterminal);
		cont = this;
		// Wires the clock button with tag "0"; its label is set just below.
		database();
		StaticID stat = new StaticID();
		Button MainInOutButton = (Button) findViewById(R.id.Clockinout);
		MainInOutButton.setText(stat.getIDText(11, MainActivity.selectedlanguage));		
		final TextView stxt = (TextView) findViewById(R.id.textCostcenter);
		stxt.setText(stat.getIDText(53, MainActivity.selectedlanguage));
		final TextView ptxt = (TextView) findViewById(R.id.textProject);
		ptxt.setText(stat.getIDText(51, MainActivity.selectedlanguage));
		final TextView wtxt = (TextView) findViewById(R.id.textWork);
		wtxt.setText(stat.getIDText(52, MainActivity.selectedlanguage));
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// GPS tracking runs only when the prefGPS preference is on; otherwise gps stays null and
		// onClick skips the location check.
		if (settings.getBoolean("prefGPS", false)) {
			// Cleared so the check in onClick waits for a fresh fix instead of using a value left
			// in the static field by an earlier screen.
			MainActivity.locationstring = "";
			timestamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
			gps = new GPSTracker(ProjectTerminal.this);
			gps.canGetLocation();
			// GPS aktualisieren
			countDownTimer = new CountDownTimer(40000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					// Shows "location/accuracy" once a fix has been stored, and otherwise the
					// StaticID text 78.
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

	/**
	 * The tag "0" becomes MainActivity.funct when the button is clicked, so this screen always
	 * sends function code 0.
	 */
	public void database() {
		// Buttons holen
		Button MainInOutButton = (Button) findViewById(R.id.Clockinout);

		MainInOutButton.setTag(String.valueOf(0));
		MainInOutButton.setVisibility(View.VISIBLE);
		MainInOutButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int isp = 0;

		MainActivity.funct = Integer.parseInt(view.getTag().toString());
		MainActivity.zeit = String.valueOf(MainActivity.funct);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Clocking goes ahead (isp = 1) when GPS is off, or when the tracker can get a location
		// and a location string has already arrived. Otherwise text 78 is toasted and nothing is
		// saved or sent.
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
			EditText ptxt = (EditText) findViewById(R.id.inputproject);
			String proj = ptxt.getText().toString();
			EditText wtxt = (EditText) findViewById(R.id.inputwork);
			String work = wtxt.getText().toString();
			EditText stxt = (EditText) findViewById(R.id.inputcostcenter);
			String costcenter = stxt.getText().toString();

			DatabaseHandlerDalvilor dbh = new DatabaseHandlerDalvilor(this);
			// Each non-empty entry is stored locally with the same text as both name and number,
			// so it appears in the next list loaded from the database.
			if (!proj.isEmpty()) {
				NCProjects np = new NCProjects();
				np.setName(proj);
				np.setNumber(proj);
				dbh.addProj(np);
			}
			if (!work.isEmpty()) {	
				NCProjects nw = new NCProjects();
				nw.setName(work);
				nw.setNumber(work);
				dbh.addWork(nw);
			}
			if (!costcenter.isEmpty()) {	
				NCProjects nc = new NCProjects();
				nc.setName(costcenter);
				nc.setNumber(costcenter);
				dbh.addCostcenter(nc);
			}

			// Tracking stops before the send, so the timer no longer updates this screen's label.
			if (gps != null) { gps.stopUsingGPS(); }
			if ( countDownTimer != null ) { countDownTimer.cancel(); }

			// Fields are joined with "<#>" in the order project, work, cost center, and empty
			// fields keep their place. For example, project P1 and cost center C3 give
			// "P1<#><#>C3".
			ServerTask.Projekt = proj+"<#>"+work+"<#>"+costcenter;
			MainActivity m = new MainActivity();
			// Cleared before sending; SendDataToServer receives cont and this activity.
			MainActivity.usedpersid = "";
			m.SendDataToServer(cont, this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens MainActivity and finishes this screen instead of using the default back
		// handling; other keys fall through to the superclass.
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
		if (gps != null) {
			gps.stopUsingGPS();
		}
		if ( countDownTimer != null ) {
			countDownTimer.cancel();
		}
		super.onDestroy();
		// Sets the static MainIsOpen flag as this screen is destroyed.
		MainActivity.MainIsOpen = true;
	}

	public void projekt(View v) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public void onHome(View view) {
		startActivityForResult(new Intent(this, MainActivity.class), 0);
		finish();
	}	

	public void onSearchProject(View view) {

		selectProject();

	}
	public void onSearchWork(View view) {

		selectWork();

	}
	public void onSearchCostcenter(View view) {

		selectCostcenter();

	}
	/**
	 * Local entries are loaded synchronously first. UpdateProjectList then appends server entries
	 * to the same lists before showing them.
	 */
	public void selectProject() {
		onlinename.clear();
		onlinecode.clear();

		DatabaseHandlerDalvilor db = new DatabaseHandlerDalvilor(this);
		List<NCProjects> contacts = db.getAllProjects(10);
		for (NCProjects cn : contacts) {
			onlinename.add(cn.getName());
			onlinecode.add(cn.getNumber());
		}
		UpdateProjectList();
	}

	/**
	 * Clicking a row copies its name text, not its code, into field and closes the dialog.
	 */
	public void ShowList(final EditText field ) {

		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.list);
		ListView listView = (ListView) dialog.findViewById(R.id.lv);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The user selected a Line
				String line = (String)parent.getItemAtPosition(position);

				//  copy Line to field
				field.setText(line);

				dialog.dismiss();
			}
		});

		dialog.setCancelable(true);
		dialog.setTitle("Projekte");
		// The dialog is shown only if the list holds at least one entry; with none, nothing
		// appears. The title is the same for the project, work and cost center lists.
		if (  onlinename.size() > 0 ) {
			// init Adapter
			// This is the array adapter, it takes the context of the activity as a 
			// first parameter, the type of list view as a second parameter and your 
			// array as a third parameter.
			ArrayAdapter<String> arrayAdapter = 
					new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
							onlinename );
			listView.setAdapter(arrayAdapter);
			dialog.show();
		}

		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.gray)));
		listView.setDividerHeight(1);


	}


	/**
	 * Same flow as selectProject, but with work entries and UpdateWorks.
	 */
	public void selectWork() {
		onlinename.clear();
		onlinecode.clear();

		DatabaseHandlerDalvilor db = new DatabaseHandlerDalvilor(this);
		List<NCProjects> contacts = db.getAllWorks(10);
		for (NCProjects cn : contacts) {
			onlinename.add(cn.getName());
			onlinecode.add(cn.getNumber());
		}
		UpdateWorks();
	}	

	/**
	 * Same flow as selectProject, but with cost center entries and UpdateCostCenters.
	 */
	public void selectCostcenter() {
		onlinename.clear();
		onlinecode.clear();

		DatabaseHandlerDalvilor db = new DatabaseHandlerDalvilor(this);
		List<NCProjects> contacts = db.getAllCostcenters(10);
		for (NCProjects cn : contacts) {
			onlinename.add(cn.getName());
			onlinecode.add(cn.getNumber());
		}
		UpdateCostCenters();
	}	
	/**
	 * Shows a non-cancelable spinner, then runs GetOpenProjects on the thread pool with the text
	 * currently typed in the project field. The reply arrives in onPostExecute on the UI thread,
	 * which dismisses the spinner and appends the parsed records to the lists.
	 */
	private void UpdateProjectList() {

		// prepare for a progress bar dialog
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("Data transfer...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.show();
		// starting new thread to prevent UI blocking
		MainActivity.returnedhtm = "";

		final ProgressDialog 	dia = new ProgressDialog(cont);
		EditText toid = (EditText) findViewById(R.id.inputproject);
		String Mess = toid.getText().toString();

		new GetOpenProjects(dia, cont, Mess ) {

			@Override
			protected void onPostExecute(Boolean result) {
				dialog.dismiss();
				if (result) { 
					MainActivity.returnedhtm = htm;
					// Three reply markers are handled as special values. "<unknown appid>" toasts
					// text 69, while "<not support function>" and "<empty>" add nothing, leaving
					// only the local entries.
					if ( MainActivity.returnedhtm.equals("<unknown appid>")) {
						StaticID stat = new StaticID();
						Toast.makeText(getApplicationContext(), stat.getIDText(69, MainActivity.selectedlanguage), Toast.LENGTH_LONG).show();
					} else if ((MainActivity.returnedhtm.equals("<not support function>")) || (MainActivity.returnedhtm.equals("<empty>"))) {
					} else {
						// Records are separated by "<CR>", and each record is code then name
						// joined by "<#>". For example, "P1<#>Alpha<CR>P2<#>Beta" appends names
						// Alpha, Beta and codes P1, P2. Empty records between separators are
						// skipped, and a record without a name gets an empty one.
						String [] parsed = MainActivity.returnedhtm.split("<CR>");
						// split takes a regex, but "<CR>" and "<#>" contain no special characters,
						// so they match literally. Trailing empty strings are dropped by split.
						for (String pars : parsed) {

							if ( pars.isEmpty() == false ) {
								String [] parsestr = pars.split("<#>");
								String scode = parsestr[0];
								String	sname = parsestr.length > 1 ? parsestr[1] : "";
								onlinename.add(sname);
								onlinecode.add(scode);
							}
						}
					}
				} else {
					// On failure text 26 is toasted, and the local entries loaded earlier are
					// still shown.
					StaticID stat = new StaticID();
					Toast.makeText(getApplicationContext(), stat.getIDText(26, MainActivity.selectedlanguage), Toast.LENGTH_LONG).show();
					MainActivity.returnedhtm = "";
				}
				EditText field = (EditText) findViewById(R.id.inputproject);
				// Runs whatever the result, so the list opens whenever it holds entries.
				ShowList(field);				
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);

	}

	/**
	 * Same flow as UpdateProjectList, using GetCostcenter and the cost center field for both the
	 * query text and the chosen value.
	 */
	private void UpdateCostCenters() {

		// prepare for a progress bar dialog
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("Data transfer...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.show();
		// starting new thread to prevent UI blocking
		MainActivity.returnedhtm = "";

		final ProgressDialog 	dia = new ProgressDialog(cont);

		EditText toid = (EditText) findViewById(R.id.inputcostcenter);
		String Mess = toid.getText().toString();

		new GetCostcenter(dia, cont, Mess ) {

			@Override
			protected void onPostExecute(Boolean result) {
				dialog.dismiss();
				if (result) {
					MainActivity.returnedhtm = htm;
					if ( MainActivity.returnedhtm.equals("<unknown appid>")) {
						StaticID stat = new StaticID();
						Toast.makeText(getApplicationContext(), stat.getIDText(69, MainActivity.selectedlanguage), Toast.LENGTH_LONG).show();
					} else if ((MainActivity.returnedhtm.equals("<not support function>")) || (MainActivity.returnedhtm.equals("<empty>"))) {
					} else {
						// Same record format as the project reply: "code<#>name" records joined by
						// "<CR>".
						String [] parsed = MainActivity.returnedhtm.split("<CR>");
						for (String pars : parsed) {

							if ( pars.isEmpty() == false ) {
								String [] parsestr = pars.split("<#>");
								String scode = parsestr[0];
								String	sname = parsestr.length > 1 ? parsestr[1] : "";
								onlinename.add(sname);
								onlinecode.add(scode);
							}
						}
					}
				} else {
					StaticID stat = new StaticID();
					Toast.makeText(getApplicationContext(), stat.getIDText(26, MainActivity.selectedlanguage), Toast.LENGTH_LONG).show();
					MainActivity.returnedhtm = "";
				}
				EditText field = (EditText) findViewById(R.id.inputcostcenter);
				ShowList(field);				
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
	}

	

	/**
	 * Same flow as UpdateProjectList, using GetWorks and the work field.
	 */
	private void UpdateWorks() {

		// prepare for a progress bar dialog
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("Data transfer...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.show();
		// starting new thread to prevent UI blocking
		MainActivity.returnedhtm = "";

		final ProgressDialog 	dia = new ProgressDialog(cont);
		EditText toid = (EditText) findViewById(R.id.inputwork);
		String Mess = toid.getText().toString();

		new GetWorks(dia, cont, Mess ) {

			@Override
			protected void onPostExecute(Boolean result) {
				dialog.dismiss();
				if (result) {
					MainActivity.returnedhtm = htm;
					if ( MainActivity.returnedhtm.equals("<unknown appid>")) {
						StaticID stat = new StaticID();
						Toast.makeText(getApplicationContext(), stat.getIDText(69, MainActivity.selectedlanguage), Toast.LENGTH_LONG).show();
					} else if ((MainActivity.returnedhtm.equals("<not support function>")) || (MainActivity.returnedhtm.equals("<empty>"))) {
					} else {
						String [] parsed = MainActivity.returnedhtm.split("<CR>");
						for (String pars : parsed) {

							if ( pars.isEmpty() == false ) {
								String [] parsestr = pars.split("<#>");
								String scode = parsestr[0];
								String	sname = parsestr.length > 1 ? parsestr[1] : "";
								onlinename.add(sname);
								onlinecode.add(scode);
							}
						}
					}
				} else {
					StaticID stat = new StaticID();
					Toast.makeText(getApplicationContext(), stat.getIDText(26, MainActivity.selectedlanguage), Toast.LENGTH_LONG).show();
					MainActivity.returnedhtm = "";
				}

				// The chosen name is written into the work field.
				EditText field = (EditText) findViewById(R.id.inputwork);
				ShowList(field);				
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
	}	

	
}
