/*
 * Collects an absence request as a start date, an end date, an absence code and a comment, and
 * sends it in the background through a SendRequest subclass. onCreate fills the code list from
 * MainActivity.requestcodes, labels the form and opens the start date picker at once. Picking a
 * start opens the end picker, and picking an end opens the code dropdown, so the form leads the
 * user through the fields in order. The chosen values sit in static fields that onClick checks and
 * copies into the request. The result dialog returns to MainActivity only when the request
 * succeeded.
 */
package de.dalvilor.projekt.Requests;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import de.dalvilor.projekt.MainActivity;
import de.dalvilor.projekt.R;
import de.dalvilor.projekt.SQLiteHelperFunc;
import de.dalvilor.projekt.StaticID;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RequestAbsence  extends Activity implements View.OnClickListener{

	
	/**
	 * These four fields are static; each new form clears start and end in onCreate. Start and end
	 * are held as yyyyMMdd, so comparing the strings orders the dates correctly.
	 */
	public static String requeststart	= "";
	public static String requestend		= "";
	public static String requestcomment	= "";
	public static String requestfuncCode= "0";
	
	/**
	 * Both date pickers share this calendar and open on whatever it holds, so the end picker
	 * starts on the date just picked for the start.
	 */
	final Calendar calendar = Calendar.getInstance();
    EditText edittext;

    /**
     * Each listener writes the picked day into the shared calendar and then calls updateLabel with
     * its own field's id; that id decides which step comes next.
     */
    DatePickerDialog.OnDateSetListener datestart;
    DatePickerDialog.OnDateSetListener dateend;
    Spinner spinnerDropDown;
    private Context cont;
    
    int[] fctcodes;
	 /**
	  * These are parallel lists: entry i of absencecodes is the code sent when spinner entry i,
	  * shown from absencenames, is selected.
	  */
	 List<String> absencecodes=new ArrayList<String>();
	 List<String> absencenames=new ArrayList<String>();
	 
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.requestabsence);
		cont = this;
		// A new form starts empty, so dates from an earlier request aren't sent again; the code
		// comes from the spinner's selection.
		requeststart = "";
		requestend = "";
		
		// This has to run after setContentView, because it looks up the send button in the
		// inflated layout.
		database();
				
		// Add absences from start to dropdown ("code<#>name" entries separated by "<CR>")
	    String[] requestcodes = MainActivity.requestcodes.split("<CR>");

	    for (String requestcode : requestcodes) {
	    	if(requestcode.isEmpty()==false){
	    		// Each entry splits into a code and a name, e.g. "2<#>Leave" gives code 2 shown as
	    		// Leave; an entry without "<#>" has no index 1, and reading code[1] throws.
	    		String[] code = requestcode.split("<#>");	
	    		String ncode = code[0];
	    		String nname = code[1];
	    		absencecodes.add(ncode);
	    		absencenames.add(nname);
	    	}
	    }
	    
	    translateView();
	    
	    datestart = new DatePickerDialog.OnDateSetListener() {

	        public void onDateSet(DatePicker view, int year, int monthOfYear,
	                int dayOfMonth) {
	            calendar.set(Calendar.YEAR, year);
	            calendar.set(Calendar.MONTH, monthOfYear);
	            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
	            updateLabel(R.id.requeststart);
	        }

	    };
	    
	    EditText requeststart = (EditText)findViewById(R.id.requeststart);
	    // With no key listener the field can't be typed into, so its text only ever comes from the
	    // picker.
	    requeststart.setKeyListener(null);
	    requeststart.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View v) {
	            callCalendarForStartDate();
	        }
	    });
	    
	    // The first tap on an unfocused EditText gives it focus rather than a click, so gaining
	    // focus also opens the picker.
	    requeststart.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        @Override
	        public void onFocusChange(View v, boolean hasFocus) {
	            if(hasFocus) {
	                callCalendarForStartDate();
	            }
	        }
	    });
	    
	    dateend = new DatePickerDialog.OnDateSetListener() {

	        public void onDateSet(DatePicker view, int year, int monthOfYear,
	                int dayOfMonth) {
	            calendar.set(Calendar.YEAR, year);
	            calendar.set(Calendar.MONTH, monthOfYear);
	            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
	            updateLabel(R.id.requestend);
	        }

	    };
	    
	    EditText requestend = (EditText)findViewById(R.id.requestend);
	    requestend.setKeyListener(null);
	    requestend.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View v) {
	            callCalendarForEndDate();
	        }
	    });
	    
	    requestend.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        @Override
	        public void onFocusChange(View v, boolean hasFocus) {
	            if(hasFocus) {
	                callCalendarForEndDate();
	            }
	        }
	    });
	    
	    spinnerDropDown =(Spinner) findViewById(R.id.requestabsencecode);

	    // Keeps requestfuncCode in step with the selection. Setting the adapter also reports the
	    // initial selection, so the first code is stored without the user touching the spinner.
	    spinnerDropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
	     public void onItemSelected(AdapterView<?> parent,
	       View view, int position, long id) {
	    	    int position2 = spinnerDropDown.getSelectedItemPosition();
	    	    // The bounds check stops a position outside the code list from reading past its
	    	    // end.
	    	    if (position2 < absencecodes.size()) {
	    	    	requestfuncCode = absencecodes.get(position2);
	    	    }
	     }

	     @Override
	     public void onNothingSelected(AdapterView<?> parent) {
	     }
	    });
	    
	    ArrayAdapter<String> adapterDropDown=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, absencenames);
	    spinnerDropDown.setAdapter(adapterDropDown);
	    
	    // Starts the guided chain at once: start picker, then end picker, then the code dropdown.
	    callCalendarForStartDate();
	}
	
    /**
     * Text 38 is both this picker's title and the start label set in translateView.
     */
    private void callCalendarForStartDate() {
        DatePickerDialog sd = new DatePickerDialog(this, datestart, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                .get(Calendar.DAY_OF_MONTH));
		StaticID sid = new StaticID();
		sd.setTitle(sid.getIDText(38, MainActivity.selectedlanguage));
		sd.show();
    }
    private void callCalendarForEndDate() {
        DatePickerDialog sd = new DatePickerDialog(this, dateend, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                .get(Calendar.DAY_OF_MONTH));
		
		StaticID sid = new StaticID();
		sd.setTitle(sid.getIDText(39, MainActivity.selectedlanguage));
		sd.show();
    }

    /**
     * Shows the picked date as dd.MM.yy in the field with the given id and stores it as yyyyMMdd
     * for sending. The stored form puts the four-digit year first, so a later date always compares
     * greater as a string, which onClick relies on.
     */
    private void updateLabel(int ID) {

        String myFormat = "dd.MM.yy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        edittext= (EditText)findViewById(ID);
        edittext.setText(sdf.format(calendar.getTime()));
        SimpleDateFormat sdfrequest = new SimpleDateFormat("yyyyMMdd");
        // Showing the end picker doesn't block, so requeststart is already stored by the time the
        // user picks an end.
        if (ID == R.id.requeststart) {
            callCalendarForEndDate();
        	requeststart = sdfrequest.format(calendar.getTime());
        }
        // Once the end is picked, the spinner opens its list so the code is chosen next.
        if (ID == R.id.requestend) {
        	Spinner sp = (Spinner) findViewById(R.id.requestabsencecode);
        	sp.performClick();
        	requestend = sdfrequest.format(calendar.getTime());
        }
        
    }

	/**
	 * Opens the local database, or creates it when checkDataBase reports none. Both failure types
	 * are only logged, so setup carries on and the send button below is still wired to this
	 * activity's onClick.
	 */
	public void database(){
		SQLiteHelperFunc sqliteDBHelper = new SQLiteHelperFunc(this);
		try {
			 
            boolean dbExist = SQLiteHelperFunc.checkDataBase();

            if (dbExist){
            	    sqliteDBHelper.openDataBase();
            }else{
                    sqliteDBHelper.createDataBase();
            }
		}
		catch(SQLException sqle){
            Log.d("SQL Error",sqle.toString());
		}
		catch(IOException ioe){
			Log.d("IO Error",ioe.toString());
		}
	    Button btnsendrequest=(Button) this.findViewById(R.id.b_sendrequest);
		btnsendrequest.setTag(""+0);
		btnsendrequest.setVisibility(View.VISIBLE);
		btnsendrequest.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View view) {
		// Both dates must be picked; if either is missing, the tap does nothing and shows no
		// message.
		if ((!requeststart.isEmpty()) & (!requestend.isEmpty())) {
			// The end must not come before the start. With yyyyMMdd strings, an end one day after
			// the start compares greater and an equal end compares as zero, so a one-day absence
			// passes.
			if ((!requestfuncCode.isEmpty()) & (requestend.compareTo(requeststart)>=0)) {
				ProgressDialog pdia=new ProgressDialog(cont);
				SendRequest request = new SendRequest(pdia,cont) {
					// Set when the send failed or was refused, so the OK button leaves the form
					// open for another try instead of returning to the main screen.
					private boolean error = false;
					
					protected void onPostExecute(Boolean result) {
						pdia.dismiss();
						
						StaticID sid = new StaticID();
						AlertDialog.Builder builder;
						builder = new AlertDialog.Builder(context);
						// A failed send is checked first, so the response text htm is only
						// inspected after a successful send. A response containing "<error>"
						// counts as a refusal and shows a fixed message rather than a translated
						// text.
						if(!result){
							builder.setTitle(sid.getIDText(29, MainActivity.selectedlanguage));
							builder.setMessage(sid.getIDText(26, MainActivity.selectedlanguage));
							error = true;
						}else if(htm.contains("<error>")){					
							builder.setTitle(sid.getIDText(29, MainActivity.selectedlanguage));
							builder.setMessage("Antrag wurde abgelehnt wegen nicht aureichendem Resturlaub!");
							error = true;
						}else{
							builder.setTitle(sid.getIDText(22, MainActivity.selectedlanguage));
							builder.setMessage(sid.getIDText(70, MainActivity.selectedlanguage));
						}
						builder.setNeutralButton(android.R.string.ok,
						        new DialogInterface.OnClickListener() {
						            public void onClick(DialogInterface dialog, int id) {
						               dialog.cancel();
						               // OK starts MainActivity and finishes this form only on
						               // success.
						               if (error == false) {
									    	Intent myIntent = new Intent(RequestAbsence.this, MainActivity.class);
									    	RequestAbsence.this.startActivityForResult(myIntent, 0);
									    	RequestAbsence.this.finish();
						               }
						            }
						        });
						builder.show();
					}
				};
				// The absence request reuses the request's date and time fields: requestdate
				// carries the start and requesttime carries the end, both as yyyyMMdd.
				request.requesttype = 1; // Absence
				request.requestdate = requeststart;
				request.requesttime = requestend;
		    	request.requestfunctioncode = requestfuncCode;

		    	EditText editrequestcomment = (EditText) findViewById(R.id.requestcomment);
		    	// The comment is read from the field at send time, so edits made up to the tap are
		    	// included.
		    	request.requestcomment = editrequestcomment.getEditableText().toString();
			    // From Honeycomb on, AsyncTask.execute runs tasks one after another on a single
			    // thread. The thread pool executor lets this send run without waiting behind other
			    // tasks, and older versions fall back to execute.
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				    request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
				}else{
					request.execute((Void[]) null);
				}
		    }
		}
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  { 
	    // Back starts MainActivity and finishes this form; returning true stops the default back
	    // handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK) { 
	    	Intent myIntent = new Intent(RequestAbsence.this, MainActivity.class);
		    startActivityForResult(myIntent, 0);
		    finish();
	    	return true; 
	    } 		    	
	    return super.onKeyDown(keyCode, event); 
	} 
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // Sets MainActivity's shared MainIsOpen flag each time this form is destroyed, however it
	    // was left.
	    MainActivity.MainIsOpen = true;
	}

	/**
	 * It is public and takes one View, the signature a layout's android:onClick attribute calls.
	 * It leaves the form the same way Back does.
	 */
	public void onHome(View view){
    	Intent myIntent = new Intent(RequestAbsence.this, MainActivity.class);
	    startActivityForResult(myIntent, 0);
	    finish();
	}
	
	/**
	 * Sets each label and the button text from StaticID in MainActivity.selectedlanguage; the text
	 * ids for start and end match the picker titles.
	 */
	private void translateView() { 
		StaticID sid = new StaticID();
		
		// Header
		TextView header = (TextView) findViewById(R.id.textRequestAbsenceHeader);
		header.setText(sid.getIDText(54, MainActivity.selectedlanguage));
		
		// Start
		TextView textstart = (TextView) findViewById(R.id.textRequestStart);
		textstart.setText(sid.getIDText(38, MainActivity.selectedlanguage));
		
		// End
		TextView textend = (TextView) findViewById(R.id.textRequestEnd);
		textend.setText(sid.getIDText(39, MainActivity.selectedlanguage));
		
		// Functioncode
		TextView textfunction = (TextView) findViewById(R.id.textFunctioncode);
		textfunction.setText(sid.getIDText(64, MainActivity.selectedlanguage));
		
		// Comment
		TextView textcomment = (TextView) findViewById(R.id.textComment);
		textcomment.setText(sid.getIDText(61, MainActivity.selectedlanguage));
		
		// Button
		Button btnsendrequest = (Button) findViewById(R.id.b_sendrequest);
		btnsendrequest.setText(sid.getIDText(59, MainActivity.selectedlanguage));
	}
}
