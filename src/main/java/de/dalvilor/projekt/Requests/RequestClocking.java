/*
 * Collects a clocking request as a date, a time, a function code and a comment, and sends it in
 * the background through a SendRequest subclass. onCreate loads the function codes from the local
 * func_keys table, labels the form and opens the date picker at once. Picking a date opens the
 * time picker, which starts at the current time. The chosen values sit in static fields, and
 * onClick refuses any date and time later than now before copying them into the request. After the
 * result dialog, OK returns to MainActivity whatever the outcome.
 */
package de.dalvilor.projekt.Requests;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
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
import android.widget.TimePicker;

import de.dalvilor.projekt.Function;
import de.dalvilor.projekt.MainActivity;
import de.dalvilor.projekt.R;
import de.dalvilor.projekt.SQLiteHelperFunc;
import de.dalvilor.projekt.StaticID;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RequestClocking extends Activity implements View.OnClickListener{

	/**
	 * These fields are static; each new form clears date and time in onCreate. The date is held as
	 * yyyyMMdd and the time as zero-padded HH:mm, which keeps string comparison in time order.
	 */
	public static String requestdate	= "";
	public static String requesttime	= "";
	public static String requestcomment	= "";
	public static String requestfuncCode= "0";
	
	/**
	 * setCalendar fills these with the current date and time; callInputForTime reads the hour and
	 * minute as the time picker's starting values.
	 */
	public int mYear;
	public int mMonth;
	public int mDay;
	public int mHour;
	public int mMinute;
	
	public Calendar c;
	/**
	 * Holds the picked date, so reopening the date picker starts on the date chosen last.
	 */
	final Calendar calendar = Calendar.getInstance();
    EditText edittext;
    Spinner spinnerDropDown;
    private Context cont;
    
    /**
     * Writes the picked date into calendar and hands over to updateLabel, which stores it and
     * moves on to the time picker.
     */
    DatePickerDialog.OnDateSetListener requestdateListener;

    int[] fctcodes;
	 /**
	  * These are parallel lists: entry i of absencecodes is the function code sent when spinner
	  * entry i from absencenames is selected. database fills both and puts the "none" entry at
	  * index 0.
	  */
	 List<String> absencecodes=new ArrayList<String>();
	 List<String> absencenames=new ArrayList<String>();
	
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.requestclocking);
		cont = this;
		// A new form starts empty, so a date or time from an earlier request isn't sent again.
		requestdate = "";
		requesttime = "";
		
		// Add Functioncodes from start to spinner
		database();
	    
		translateView();
		
		requestdateListener = new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				updateLabel(R.id.requestdate);
			}
		};

	    EditText requestdate = (EditText)findViewById(R.id.requestdate);
	    // Without a key listener the field can't be typed into; its text comes only from the date
	    // picker.
	    requestdate.setKeyListener(null);
	    requestdate.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View v) {
	            callCalendarForDate();
	        }
	    });
	    
	    // A first tap on an unfocused field only gives it focus and doesn't count as a click, so
	    // gaining focus also opens the picker.
	    requestdate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        @Override
	        public void onFocusChange(View v, boolean hasFocus) {
	            if(hasFocus) {
	                callCalendarForDate();
	            }
	        }
	    });
	    
	    EditText requesttime = (EditText)findViewById(R.id.requesttime);
	    requesttime.setKeyListener(null);
	    requesttime.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View v) {
	            callInputForTime();
	        }
	    });
	    
	    requesttime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        @Override
	        public void onFocusChange(View v, boolean hasFocus) {
	            if(hasFocus) {
	            	callInputForTime();
	            }
	        }
	    });
	    
	    spinnerDropDown =(Spinner) findViewById(R.id.requestabsencecode);

	    // Stores the selected entry's code in requestfuncCode. Because the "none" entry comes
	    // first, a spinner left untouched reports code "0" once it delivers its initial selection.
	    spinnerDropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
	     public void onItemSelected(AdapterView<?> parent,
	       View view, int position, long id) {
	    	    int position2 = spinnerDropDown.getSelectedItemPosition();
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
	    
	    // Starts the chain: date picker first, then time picker.
	    callCalendarForDate();
	}
	
    /**
     * Text 62 is used both as this picker's title and as the date label.
     */
    private void callCalendarForDate() {
        DatePickerDialog sd = new DatePickerDialog(this, requestdateListener, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                .get(Calendar.DAY_OF_MONTH));
		StaticID sid = new StaticID();
		sd.setTitle(sid.getIDText(62, MainActivity.selectedlanguage));
		sd.show();
    }

    private void updateLabel(int ID) {

        String myFormat = "dd.MM.yy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        edittext= (EditText)findViewById(ID);
        edittext.setText(sdf.format(calendar.getTime()));
        SimpleDateFormat sdfrequest = new SimpleDateFormat("yyyyMMdd");
        // The date is stored before the time picker opens, so requestdate is already set when the
        // time arrives.
        if (ID == R.id.requestdate) {
        	requestdate = sdfrequest.format(calendar.getTime());
        	callInputForTime();
        }
    }
	
	/**
	 * Reads the clock afresh on each call, so the time picker always opens at the current hour and
	 * minute in 24-hour view, not at a time picked earlier.
	 */
	private void callInputForTime() {
		setCalendar();
		TimePickerDialog tp = new TimePickerDialog(cont, timePickerListener, mHour, mMinute, true);
		StaticID sid = new StaticID();
		tp.setTitle(sid.getIDText(63, MainActivity.selectedlanguage));
		tp.show();
	}
	
	/**
	 * Opens or creates the local database, logging failures and carrying on. It then loads
	 * func_keys ordered by name into the spinner lists behind a leading "none" entry; each key's
	 * int code is stored as a decimal string.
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
		String select = "SELECT * FROM func_keys order by name";
		List<Function> specList= sqliteDBHelper.getSpecData(select);
		
		// Add Default Function "NONE"
		StaticID sid = new StaticID();
		// Text 65 names the default entry, and its code "0" matches requestfuncCode's starting
		// value.
		absencenames.add(sid.getIDText(65, MainActivity.selectedlanguage));
		absencecodes.add("0");
		// Add Functioncodes to dropdown
	    for (Function funcKey : specList) {
	    	absencenames.add(funcKey.getName());
    		absencecodes.add(Integer.toString(funcKey.getCode()));
	    }
	    
	    Button btnsendrequest=(Button) this.findViewById(R.id.b_sendrequest);
		btnsendrequest.setTag(""+0);
		btnsendrequest.setVisibility(View.VISIBLE);
		btnsendrequest.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View view) {
		// Both date and time must be picked; otherwise the tap does nothing.
		if ((!requestdate.isEmpty()) & (!requesttime.isEmpty())) {
			
			// Today's date and the current time use the same formats as the stored values, so
			// plain string comparison orders them.
			String reqdate = new SimpleDateFormat("yyyyMMdd").format(new Date());
			String reqtime = new SimpleDateFormat("HH:mm").format(new Date());
			
			// Clockings in the future are not sent
			if (requestdate.compareTo(reqdate)>0) {
				// A date later than today is refused silently, with no message.
				return;
			} else {
				// A later time on the same day is refused too, and here the zero padding matters:
				// with the clock at 09:30, a pick of 10:05 gives "10:05".compareTo("09:30") > 0
				// and is refused. An unpadded "9:30" would sort after "10:05".
				if ((requestdate.compareTo(reqdate) == 0) & (requesttime.compareTo(reqtime)>0)) return;
			}
				
			ProgressDialog pdia = new ProgressDialog(cont);
			SendRequest request = new SendRequest(pdia,cont) {
				protected void onPostExecute(Boolean result) {
					pdia.dismiss();
					
					StaticID sid = new StaticID();
					AlertDialog.Builder builder;
					builder = new AlertDialog.Builder(context);
					// The response text is checked for "Unknown app ID" before the send result, so
					// that message wins even when the send reports failure.
					if(htm.contains("Unknown app ID")){
						builder.setTitle(sid.getIDText(29, MainActivity.selectedlanguage));
						builder.setMessage(sid.getIDText(69, MainActivity.selectedlanguage));
					}else if(!result){
						builder.setTitle(sid.getIDText(29, MainActivity.selectedlanguage));
						builder.setMessage(sid.getIDText(26, MainActivity.selectedlanguage));
					}else{
						builder.setTitle(sid.getIDText(22, MainActivity.selectedlanguage));
						builder.setMessage(sid.getIDText(70, MainActivity.selectedlanguage));
					}
					builder.setNeutralButton(android.R.string.ok,
					        new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int id) {
					               dialog.cancel();
							    	// OK always returns to MainActivity here, whether the send
							    	// succeeded or not.
							    	Intent myIntent = new Intent(RequestClocking.this, MainActivity.class);
							    	RequestClocking.this.startActivityForResult(myIntent, 0);
							    	RequestClocking.this.finish();
					            }
					        });
					builder.show();
				}
			};
			// Type 0 marks a clocking; the date is sent as yyyyMMdd and the time as HH:mm.
			request.requesttype = 0; // Clocking
			request.requestdate = requestdate;
			request.requesttime = requesttime;
	    	request.requestfunctioncode = requestfuncCode;

	    	EditText editrequestcomment = (EditText) findViewById(R.id.requestcomment);
	    	request.requestcomment = editrequestcomment.getEditableText().toString();
		    // From Honeycomb on, the thread pool executor keeps this send from queuing behind
		    // other AsyncTasks on the default serial executor; older versions use execute.
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			    request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
			}else{
				request.execute((Void[]) null);
			}
		}
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  { 
	    if (keyCode == KeyEvent.KEYCODE_BACK) { 
	    	Intent myIntent = new Intent(RequestClocking.this, MainActivity.class);
		    startActivityForResult(myIntent, 0);
		    finish();
	    	return true; 
	    } 		    	
	    return super.onKeyDown(keyCode, event); 
	} 
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    MainActivity.MainIsOpen = true;
	}

	public void onHome(View view){
    	Intent myIntent = new Intent(RequestClocking.this, MainActivity.class);
	    startActivityForResult(myIntent, 0);
	    finish();
	}
	
	/**
	 * As a field initializer this listener exists before onCreate runs, so it is ready when the
	 * time picker is first opened.
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener = 
	         new TimePickerDialog.OnTimeSetListener() {
	    public void onTimeSet(TimePicker view, int selectedHour,
	            int selectedMinute) {
	    	// Always use two digits for hour and minute
	    	String smin = String.valueOf(selectedMinute);
	    	// For example, 7 and 5 become "07:05". This is the padded form that onClick compares
	    	// with the current time.
	    	if (smin.length()==1) {
	    		smin = "0"+smin;
	    	}
	    	String shour = String.valueOf(selectedHour);
	    	if (shour.length()==1) {
	    		shour = "0"+shour;
	    	}
	    	requesttime = shour + ":" + smin;
	    	edittext= (EditText)findViewById(R.id.requesttime);
	    	edittext.setText(requesttime);
		
	    }
	};
    
    /**
     * Reads the current date and time into the m fields; callInputForTime uses mHour and mMinute
     * from them.
     */
    public void setCalendar (){

        c = Calendar.getInstance();

        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);

    }
	
	/**
	 * Text 60 labels the function code here, where the absence form uses 64.
	 */
	private void translateView() { 
		StaticID sid = new StaticID();
		
		// Header
		TextView header = (TextView) findViewById(R.id.textRequestClockingHeader);
		header.setText(sid.getIDText(55, MainActivity.selectedlanguage));
		
		// Date
		TextView textdate = (TextView) findViewById(R.id.textRequestDate);
		textdate.setText(sid.getIDText(62, MainActivity.selectedlanguage));
		
		// Time
		TextView texttime = (TextView) findViewById(R.id.textRequestTime);
		texttime.setText(sid.getIDText(63, MainActivity.selectedlanguage));
		
		// Functioncode
		TextView textfunction = (TextView) findViewById(R.id.textFunctioncode);
		textfunction.setText(sid.getIDText(60, MainActivity.selectedlanguage));
		
		// Comment
		TextView textcomment = (TextView) findViewById(R.id.textComment);
		textcomment.setText(sid.getIDText(61, MainActivity.selectedlanguage));
		
		// Button
		Button btnsendrequest = (Button) findViewById(R.id.b_sendrequest);
		btnsendrequest.setText(sid.getIDText(59, MainActivity.selectedlanguage));
	}
}
