/*
 * Sends a booking request to the server and shows its answer. doInBackground builds a
 * tab-separated line from MainActivity's date, time, function code and comment fields and wraps it
 * in an HTTP POST, which Send writes over a plain socket. It publishes either the reply or, with
 * mark set to 1, an empty array. onProgressUpdate then keeps the text after the headers in Message
 * or shows a no-connection dialog. onPostExecute dismisses the progress dialog and shows Message
 * only when a reply came.
 */
package de.dalvilor.projekt.Old;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import de.dalvilor.projekt.MainActivity;
import de.dalvilor.projekt.WeeklyOvw;

class getRec extends AsyncTask<Void, byte[], Boolean> {
	
	private Context context; 
	private int mark;
	
	public getRec(Activity act, Context cont, ProgressDialog progDia) {
		mark = 0;
		context = cont;
		pdia = progDia;
		this.act = act;
	}
	
    protected void onPreExecute() {
        super.onPreExecute();
        //display progress dialog.
        pdia = ProgressDialog.show(context, "Warten...", "Buchung wird beantragt...", false, false);
    }

    protected Boolean doInBackground(final Void... args) {
    	
    	// With WeeklyOvw.useTime set, only bisDatum is sent; otherwise vonDatum and bisDatum both
    	// come before the time.
    	if (WeeklyOvw.useTime) {
    		anfrage = "<1#>"+MainActivity.bisDatum+"\t"+MainActivity.time+"\t"+MainActivity.funcCode+"\t"+MainActivity.comment;
    	} else {
    		anfrage = "<1#>"+MainActivity.vonDatum+"\t"+MainActivity.bisDatum+"\t"+MainActivity.time+"\t"+MainActivity.funcCode+"\t"+MainActivity.comment;
    	}
		Send send = new Send();
			
		int timeout = 3000;
			
		// Content-Length counts the bytes of anfrage in the default charset, so an "ä" in the
		// comment counts as 2 under UTF-8.
		String message = "POST /iclock/cdatsa?SN=MACTEL"+MainActivity.adress+
		"&table=APPLICATION HTTP/1.1\r\n"+
		"User-Agent: iClock Proxy/1.09\r\n"+
		"Connection: close\r\n" + 
		"Content-Length: "+anfrage.getBytes().length+"\r\n" +
		"Accept: */*\r\n\r\n"+
		anfrage;
			
		byte[] result = send.send(timeout, message, context);
			
		if(result != null) {
			publishProgress(result);
		}
	 	else {
	 		// Tells onProgressUpdate to show the no-answer dialog instead of reading an empty
	 		// reply.
	 		mark = 1;
	 		publishProgress(new byte[0][0]);
	 	}

        // Success only when the server answered.
        return result != null;
   }

    public Activity act;
    boolean result2 = false;
	private ProgressDialog pdia;
	public static String info = "";
	String Nachr = "";
	String Message = "";
	String anfrage = "";

    protected void onProgressUpdate(byte[]... progress) {
    	String str = "";
    	
    	if ((progress.length > 0) && (mark == 0)) {
    	
	    	str = new String(progress[0]);
	    	Log.i("AsyncTask3", "onProgressUpdate: "+progress[0].length+" bytes received."+new String(progress[0]));			
	    	// The body starts after the first blank line; if there is no blank line, i is -1 and
	    	// the text from index 3 on is kept.
	    	int i = str.indexOf("\r\n\r\n");
	    	str = str.substring(i+4);
	    	    			
	    	Message = str;
    	} 
    	else {
    		MainActivity.messageDialog(act, "Keine online Verbindung", "Keine Antwort vom Server");
    		// Reset so that the next update is read as a reply again.
    		mark = 0;
    	}
    }

    protected void onCancelled () {
        Log.i("AsyncTask2", "Cancelled.");
    }

    protected void onPostExecute(final Boolean success) {
    	pdia.dismiss();
    	
    	// Without an answer onProgressUpdate has already said so; the reply is shown otherwise.
    	if (success) MainActivity.messageDialog(act, "Log gespeichert", Message);
    }
}
