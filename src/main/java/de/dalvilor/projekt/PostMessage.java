/*
 * Sends one time booking or info request to the attendance server as an HTTP POST and shows and
 * stores the result. onPreExecute shows a progress dialog and takes the last GPS fix.
 * doInBackground builds the tab-separated body in the static daten (createPostData), posts it and
 * sets online from the outcome. onPostExecute turns online into a dialog and a local log entry
 * (writeDatabase). Most state lives in static fields shared with MainActivity and ServerTask, so
 * each task reads the selection made just before it is executed.
 */
package de.dalvilor.projekt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The type parameters are no input, byte[] progress chunks and a Boolean telling whether the reply
 * was read.
 */
public class PostMessage extends AsyncTask<Void, byte[], Boolean>{
	private Context context;
	/**
	 * Static, so the latest task's activity is the one the OK button restarts and finishes.
	 */
	private static Activity mParentActivity;

	private ProgressDialog pdia;
	boolean result2 = false;
	/**
	 * Request body built by createPostData; the static value stays until the next booking
	 * overwrites it.
	 */
	public static String daten="";	
	private int mark = 0;
	/**
	 * Counter sent in the URL as Stamp= and stored with each log; writeDatabase raises it by one
	 * after every non-card log entry.
	 */
	public static int Stamp=0;
	public Activity activity;
	/**
	 * Outcome code: -1 failure, 0 no attempt (doInBackground leaves it 0 only when adress is
	 * empty), 1 empty reply, 2 reply with text.
	 */
	public int online = 0;
	double longitude = 0;
	String longi="";
	String lati="";
	boolean GPS = false;
	double latitude = 0;
	public static String header = "";
	public static String accept = "Accept: */*\r\n";
	public static String info = "";
	public static String htm ="";
	
	
	
	boolean jump = false;
	/**
	 * Whether this task sends a card booking; kept from ServerTask.buchenCard, which
	 * createPostData clears.
	 */
	boolean card = false;
	/**
	 * Set elsewhere; when true, createPostData sends no project and writeDatabase stores the entry
	 * with "0", and both clear it.
	 */
	public static boolean arbeitstop = false;
	
	public static String currentTimeStringdate = "";
	public static String currentTimeStringtime = "";	
	/**
	 * Text shown by onPostExecute for outcomes 0 and 2.
	 */
	public String returnedStr = "";	
	
	public PostMessage(Activity parentActivity, ProgressDialog pdia,  Context mContext){
		mParentActivity = parentActivity;
		this.pdia = pdia;
		this.context = mContext;
	}
	
	/**
	 * Runs on the UI thread before doInBackground, so the coordinates are taken once per request;
	 * with GPS off longi and lati stay empty.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	    SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(mParentActivity);
	    GPS = sharedpref.getBoolean("prefGPS", false);
	    StaticID ids = new StaticID();
	    // The dialog is not cancelable; only onPostExecute dismisses it.
	    pdia = ProgressDialog.show(context, "", ids.getIDText(36, MainActivity.selectedlanguage),false, false);
        if(GPS)
        {
	        latitude = MainActivity.lastLatitude;
	        longitude = MainActivity.lastLongitude;
	        longi = String.valueOf(longitude);
	        lati = String.valueOf(latitude);
	        if(longitude == 0 || latitude == 0)
	        {
	        	jump = true;
	        } 
        }
	}
	
	@Override
	protected Boolean doInBackground(Void... arg) {
		// Without a device address nothing is built or sent and online stays 0.
		if(MainActivity.adress.isEmpty())
		{
			return false;
		}
		createPostData();
		infosetzen();
		// createPostData must run first: it sets the body and Stamp is read here for the path.
		header = "/iclock/cdata?SN=MACTEL"+ MainActivity.adress +"&table=ATTLOG_MOBILE&Stamp="+Stamp;
		
		boolean result = false;
		
	    URL url = null;
	    try {
	    	String httpst = MainActivity.httpsOn ? "https://" : "http://";
	        url = new URL( httpst + MainActivity.IP + ":" + MainActivity.port + header );
	    } catch ( MalformedURLException e ) {
	        // An address or port that forms no URL counts as a server that can't be reached.
	        e.printStackTrace();
	        online = -1;
	        return false;
	    }
	    HttpURLConnection httpConnection = null;
	    try {
	        httpConnection = (HttpURLConnection) url.openConnection();
	    } catch ( IOException e ) {
	        e.printStackTrace();
	        online = -1;
	        return false;
	    }
	    httpConnection.setRequestProperty("Connection", "Close");
        // Five seconds to connect and ten to read, so a dead server ends the task instead of
        // blocking it.
        httpConnection.setConnectTimeout( 5000 );
        httpConnection.setReadTimeout( 1000 * 10 );
        httpConnection.setDoOutput(true);
	    try {
	        httpConnection.setRequestMethod("POST");
	    } catch ( ProtocolException e ) {
	        e.printStackTrace();
	    }
	    try {
	        httpConnection.connect();
	        result = true;
	    } catch ( IOException e ) {
	        result = false;
	        e.printStackTrace();
	    }
	    // Assumed failed until a reply is read; each step below runs only if the previous one left
	    // result true.
	    online = -1;
	    if ( result ) {
	    byte[] out = new byte[0];
	    try {
	        // The body goes out as UTF-8 bytes of daten.
	        out = daten.getBytes("UTF-8");
	    } catch ( UnsupportedEncodingException e ) {
	        result = false;
            e.printStackTrace();
	    }
	    OutputStream output = null;
	    if ( result )
	        try {
	        	output = httpConnection.getOutputStream();
	        } catch ( IOException e ) {
	            e.printStackTrace();
		        result = false;
	        }
	    if ( result ) {
	        try {
	        	output.write(out);
	        } catch ( IOException e ) {
	            e.printStackTrace();
	            result = false;
	        }
	    }
	    if ( result ) {
	    try {
	        output.close();
	    } catch ( IOException e ) {
	        result = false;
	        e.printStackTrace();
	    }
	    }
	    if ( result ){
	    	boolean read = false;
		    try {
		        // getInputStream waits for the server's answer; readStream fills htm, so an
		        // IOException here leaves outcome -1.
		        readStream(httpConnection.getInputStream());
		        read = true;
		    } catch ( IOException e ) {
		        e.printStackTrace();
		    }
		    if(read)
		    {
		    	// An empty reply means the booking was accepted without a message (outcome 1).
		    	if(htm.isEmpty())
		    	{
		    	  online = 1;
		    	}
		    	else 
		    	{
		    	 online = 2;
		    	 returnedStr = htm;
		    	 returnedStr = returnedStr.replaceAll("\t", "\r\n");
		    	 // the message to show starts after the first '#'
		    	 int found = returnedStr.indexOf('#');
		    	 // Example: "OK<1>#Hello" has '#' at 5, so "Hello" remains; a '#' at index 0 keeps
		    	 // the whole text.
		    	 if(found > 0)
		    		 returnedStr = returnedStr.substring(found+1);
		    	}
		    }
		    result = read;
	    	}

	    }
	    
	      return result;
	}

	/**
	 * Parses a raw HTTP response chunk: everything after the first blank line is the body. A body
	 * with "<1>#" carries a message, "OK" alone is a plain success, anything else is stored as a
	 * failed booking. Only runs while mark is 0.
	 */
	@Override
	protected void onProgressUpdate(byte[]... values) {
		if ( (values.length > 0) && (mark==0)) {
	        String str = new String(values[0]);
	        Log.i("AsyncTask2", "onProgressUpdate: " + values[0].length + " bytes received." + new String(values[0]));
	        str = str.substring(str.indexOf("\r\n\r\n") + 4);
            if(str.contains("<1>#"))
            {
	            	// Skips the four characters of "<1>#" and then any leading line breaks.
	            	int sub = str.indexOf("<1>#") + 4;
	            	returnedStr = str.substring(sub);
	            	while((returnedStr.length() > 0) && ((returnedStr.indexOf("\r") == 0) || (returnedStr.indexOf("\n") == 0)))
	            	{
		            	returnedStr = returnedStr.substring(1);		            		
	            	}
	            	String end1 = returnedStr.substring(sub);
	            	int end = end1.indexOf("\r\n\n") ;
	            	if(end < 0) end = returnedStr.substring(sub).indexOf("\r\n\r\n");
	            	if (end >= 0) returnedStr = returnedStr.substring(0, end);
	            	returnedStr = returnedStr.replace("!!!!!!   TEST Nachricht !!!!!", "");
	            	Log.i("AsyncTask2", "Nachricht" + returnedStr);
	            	MainActivity.textView = returnedStr;
	                if(!MainActivity.zeit.equals("I"))	writeDatabase(1);
            }
            else if(str.contains("OK")) {writeDatabase(1);
            										online = 1;
            										}
            else 		 				     { writeDatabase(-1);
			                                     online = -1;
                                                 }
            // An empty message reopens the main view; otherwise the text makes the outcome 2.
            if(returnedStr.length() == 0) MainActivity.MainIsOpen = true;
            else online = 2;
	    }
        else
	        if(MainActivity.zeit.equals("I"))
	        online = -1;
	        else writeDatabase(-1);
	 }

	  /**
	   * Rewrites a "yyyy.MM.dd" string into "yyyyMMdd" for the log table; input that doesn't parse
	   * leaves date null.
	   */
	  public String convert(String refNum) {
		  SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy.MM.dd");
		  Date date = null;
		  try {
			  date = sdf1.parse(refNum);
		  } catch (ParseException e) {
			  e.printStackTrace();
		  }
		  SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
		  return sdf2.format(date);
		}
	    
		/**
		 * Stores the current booking in the local log: i = 1 as sent, i = -1 as unsent. Card
		 * bookings (card true) are not stored and don't advance Stamp.
		 */
		public void writeDatabase(int i)
	    {
	      // Every stored entry uses the date and time taken by createPostData, so both must come
	      // from the same request.
	      if(!card)
	      {	
	  	   DatabaseHandler db = new DatabaseHandler(context);
		   if(!arbeitstop)
		   {	
			   if(i == 1)
			   {
			       // The last Logs argument depends on funct: above 0 the selected zeit, 0 gives
			       // "0", below 0 an empty string.
			       if((MainActivity.funct > 0))
				   {
				       db.addLogs(new Logs(1, Stamp, MainActivity.adress, convert(currentTimeStringdate), currentTimeStringtime, true, ServerTask.Projekt, longi, lati, MainActivity.zeit));
				   }
			       else if(MainActivity.funct == 0)
			       {
			    	   db.addLogs(new Logs(1, Stamp, MainActivity.adress, convert(currentTimeStringdate), currentTimeStringtime, true, ServerTask.Projekt, longi, lati, "0"));  
			       }
			       else 
		           {
				       db.addLogs(new Logs(1, Stamp, MainActivity.adress, convert(currentTimeStringdate), currentTimeStringtime, true, ServerTask.Projekt, longi, lati, "")); 
		           }
			   }
		       else if(i == -1)
		       {
				       // The unsent branch uses the same rule, except that a negative funct gives
				       // "i", and it marks the outcome as failed.
				       if(MainActivity.funct > 0)
				       {
					       db.addLogs(new Logs(1, Stamp, MainActivity.adress, convert(currentTimeStringdate), currentTimeStringtime, false, ServerTask.Projekt, longi, lati, MainActivity .zeit));
				       }
				       else if(MainActivity.funct == 0)
				       {
				    	   db.addLogs(new Logs(1, Stamp, MainActivity.adress, convert(currentTimeStringdate), currentTimeStringtime, false, ServerTask.Projekt, longi, lati, "0"));  
				       }
				       else 
			           {
			        	   db.addLogs(new Logs(1, Stamp, MainActivity.adress, convert(currentTimeStringdate), currentTimeStringtime, false, ServerTask.Projekt, longi, lati, "i")); 
			           }
			       online = -1;
		        }
		   }
		   else
		   {
			   // After an arbeitstop booking the entry is stored with the sent flag true and "0"
			   // for both results.
			   if(i == 1)
				 db.addLogs(new Logs(1, Stamp, MainActivity.adress, convert(currentTimeStringdate), currentTimeStringtime, true, ServerTask.Projekt, longi, lati, "0"));
		       else if(i == -1)
		    	 db.addLogs(new Logs(1, Stamp, MainActivity.adress, convert(currentTimeStringdate), currentTimeStringtime, true, ServerTask.Projekt, longi, lati, "0"));
			   arbeitstop = false;
		   }
		    // Stamp and funct change only after a store, so the next request gets a new Stamp and
		    // no function key selected.
		    Stamp++;
		    MainActivity.funct=0;
		   }
	    }
	      
	  @Override
	  protected void onCancelled() {
	    Log.i( "AsyncTask2", "Cancelled." );
	  }

	  
	  /**
	   * Builds the tab-separated booking line into daten and stores the date and time for
	   * writeDatabase. funct -1 sends address, time and project; other values send address, time
	   * and zeit, and zeit "I" (info request) adds four zero fields and uses "<PID>" plus
	   * usedpersid when that is set.
	   */
	  public void createPostData()
	  {
		  if(MainActivity.adress.isEmpty()) return;
		  SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		  Date currentDate = new Date();
		  currentTimeStringdate = sdf.format(currentDate);
		  sdf = new SimpleDateFormat("HH:mm:ss");
		  currentDate = new Date();
		  currentTimeStringtime = sdf.format(currentDate);
		  String Projekt="";
		  if(!ServerTask.buchenCard)
		  {
			  if(MainActivity.funct == -1)
				{
				  // An empty project or an arbeitstop sends the line without a project and clears
				  // arbeitstop.
				  if((ServerTask.Projekt.length() != 0) && !arbeitstop)
				  {
					  Projekt = MainActivity.adress + "\t" + currentTimeStringdate + " " + currentTimeStringtime + '\t' + ServerTask.Projekt;
				  }else
				  {
					  Projekt = MainActivity.adress + "\t" + currentTimeStringdate + " " + currentTimeStringtime + '\t';
					  arbeitstop = false;
				  }
				}else{
					 if(MainActivity.funct != -1)
					 {
						 if(MainActivity.zeit.equals("I"))
					     {
							 if(MainActivity.usedpersid.isEmpty())  
						    	 Projekt = MainActivity.adress + "\t" + currentTimeStringdate + " " + currentTimeStringtime +'\t'+MainActivity.zeit+"\t0\t0\t0\t0";
							 else
								 Projekt = "<PID>"+MainActivity.usedpersid +"\t" + currentTimeStringdate + " " + currentTimeStringtime +'\t'+MainActivity.zeit+"\t0\t0\t0\t0";
					     }else Projekt = MainActivity.adress + "\t" + currentTimeStringdate + " " + currentTimeStringtime +'\t'+MainActivity.zeit;
					 }
				}
				// Example without GPS: adress "A1", zeit "K", project "P7" gives "A1\t<date>
				// <time>\tK\t0\t0\tP7\t0"; with GPS the two zeros become longitude and latitude.
				if(GPS)
				{
					Projekt = Projekt+"\t"+MainActivity.lastLongitude+"\t"+MainActivity.lastLatitude+"\t"+ServerTask.Projekt+"\t"+"0";
					daten = Projekt;
				}
				else
				{
					Projekt = Projekt+"\t"+"0"+"\t"+"0"+"\t"+ServerTask.Projekt+"\t"+"0";
					daten = Projekt;
				}
			}
			// The card flag is copied and the shared one cleared, so only this task treats the
			// booking as a card booking.
			card = ServerTask.buchenCard;
			ServerTask.buchenCard=false; 
			// For a card booking Projekt is still empty, so this sets an empty body; without the
			// condition daten keeps its earlier value.
			if((ServerTask.sendornot==0) || (MainActivity.funct > 0))
			daten = Projekt;
	  }
	  
	    /**
	     * Builds raw header lines into info; the length comes from daten, so createPostData must
	     * have run.
	     */
	    public static void infosetzen() {
	        info =   "User-Agent: iClock Proxy/1.09\r\n"
	        		+"Connection: close\r\n"
	        		+"Content-Length: "+(daten.length()-1)+"\r\n";

	   }
	    
	    /**
	     * Builds a raw request line; "HTTP/" + 1.1 yields "HTTP/1.1".
	     */
	    public static void headersetzen() 
	    { 
	        header = "POST "+"/iclock/cdata?" + "SN=" + "MACTEL"+ MainActivity.adress +"&table=ATTLOG_MOBILE"+ "&Stamp=" +(Stamp) + " HTTP/" + 1.1 + "\r\n"; 
	    }
	    
	    /**
	     * Clears htm and joins every reply line without separators, so line breaks are lost; tabs
	     * are kept for doInBackground.
	     */
	    private void readStream(InputStream is) {
	        BufferedReader reader = null;
	        htm = "";
	        try {
	            reader = new BufferedReader(new InputStreamReader(is));
	            String line = "";
	             while ( ( line = reader.readLine() ) != null ) {
	                System.out.println(line);
	                htm+=line;
	            }
	        } catch ( IOException e ) {
	            e.printStackTrace();
	        } finally {
	            if ( null != reader ) {
	                try {
	                    reader.close();
	                } catch ( IOException e ) {
	                    e.printStackTrace();
	                }
	            }
	         }
	    }	
	  /**
	   * Runs on the UI thread after doInBackground.
	   */
	  @Override
	  protected void onPostExecute(Boolean result) {
		  pdia.dismiss();
		  StaticID ids = new StaticID();
	      AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		  // A booking whose reply was read is stored as sent; info requests are not logged.
		  if(online > 0 && !MainActivity.zeit.equals("I")) writeDatabase(1);
		  // Titles and messages come from StaticID numbers in the selected language.
		  switch(online) {
          case 1:  
        	          dialog.setTitle(ids.getIDText(19, MainActivity.selectedlanguage));
        	          dialog.setMessage(ids.getIDText(46, MainActivity.selectedlanguage));
        	          MainActivity.isOnline = true;
	         	      break; 
          case 0:  // shown like a server reply
          case 2:
		          		// A reply with "<HTML>" is rendered as HTML; otherwise the server's
		          		// markers are removed and "<BR>" and "<#>" become line breaks.
		          		if(returnedStr.indexOf("<HTML>") >=0 )
		          		         {
		          					returnedStr =  returnedStr.replaceAll("<HTML>", "");
		          		            dialog.setMessage(Html.fromHtml(returnedStr));
		          		         }
		          		         else
		          		         {
		          					returnedStr =  returnedStr.replaceAll("<BR>","\r\n");
		          					returnedStr =  returnedStr.replaceAll("OK<1>","");
		          					returnedStr =  returnedStr.replaceAll("<STATUS>","");
		          					returnedStr =  returnedStr.replaceAll("<ACCOUNTS>","");
		          					returnedStr =  returnedStr.replaceAll("<ABSENCE>","");
		          					returnedStr =  returnedStr.replaceAll("<#>","\r\n");
		          				    dialog.setMessage(returnedStr);
		          		         } 
	               MainActivity.isOnline = true;
	              break;
          // A failed info request only shows an error; a failed booking is stored as unsent, which
          // writeDatabase also applies to card bookings only when card is false.
          case -1:  if(MainActivity.zeit.equals("I"))
        	        {
	        		    dialog.setTitle(ids.getIDText(19, MainActivity.selectedlanguage));
	        		    dialog.setMessage("Fehler bei Informationsabfrage!");
	        		    MainActivity.isOnline = false;
        	        }
        	        else
        	        {
        	        	writeDatabase(-1); 
		                dialog.setTitle(ids.getIDText(19, MainActivity.selectedlanguage));
		                dialog.setMessage(ids.getIDText(45, MainActivity.selectedlanguage));
		                MainActivity.isOnline = true;
        	        }
         	      break; 
          default:
	                dialog.setTitle(ids.getIDText(19, MainActivity.selectedlanguage));
	                dialog.setMessage("Error");
	                MainActivity.isOnline = false;
	                break;
		  }
	      // Closing the dialog after a booking restarts MainActivity and closes the parent
	      // activity; after an info request it only closes the dialog.
	      dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {  
	       @Override  
	       public void onClick(DialogInterface dialog, int which) {
			   if(!MainActivity.zeit.equals("I")){
				    Intent intent = new Intent(context ,  MainActivity.class);
			  
			        mParentActivity.startActivityForResult(intent,
	                         0);
			  
			        mParentActivity.finish();}

	       }
	      });
		  
	      dialog.show();  
	  }
	    
}
