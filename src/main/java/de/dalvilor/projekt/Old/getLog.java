/*
 * Downloads the bookings page in the background and shows a trimmed form of it in the parent
 * activity's WebView. onPreExecute shows a progress dialog. doInBackground fetches
 * mobile/bookings.html from MainActivity.IP and MainActivity.port over HTTP or HTTPS, collects the
 * lines in the static htm and trims them into table. onPostExecute loads table into the view named
 * state and dismisses the dialog. mParentActivity is static, so the most recent constructor call
 * decides which activity every instance draws into.
 */
package de.dalvilor.projekt.Old;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebView;

import de.dalvilor.projekt.MainActivity;
import de.dalvilor.projekt.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

class getLog extends AsyncTask<Void, byte[], Boolean> {
	
	private static Activity mParentActivity = null;
	
	public getLog(Activity parentActivity, ProgressDialog pdia, Context cont) {
		mParentActivity = parentActivity;
		this.pdia = pdia;
		context = cont;
	}
	
	private ProgressDialog pdia;
	private Context context; 
	
	public String table = "";
	public static String htm = "";
	
    protected void onPreExecute() {
        super.onPreExecute();
        //display progress dialog.
        
        pdia = ProgressDialog.show(context, "Bitte Warten", "Buchungen werden geladen...", false, false);
    }

    protected Boolean doInBackground(final Void... args) {
    	
    	// Reset here because readStream appends to the static htm; without this a second run would
    	// add to the previous page.
    	htm = "";
    	
		try {
			String hp = "http://";
			if (MainActivity.httpsOn) {
				hp = "https://";
			}
			URL url = new URL(hp+MainActivity.IP+":"+MainActivity.port+"/mobile/bookings.html");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod("GET");
			conn.setRequestProperty("Cookie", "PHPSESSID=; NCSESSID=MACTEL="+MainActivity.adress);
			conn.connect();
						
			Log.i("AsyncTask2", "Creating Socket");
			
			readStream(conn.getInputStream());
			
			table = htm;
			
			// Pages containing "Table2" keep the part from the first "<style" up to the first
			// "<div", then the part from the first "<!--" on; whatever lies between is dropped.
			// For "a<style>w95</style><div>h</div><!--c-->r" the result is
			// "<style>w10</style><!--c-->r".
			if (table.contains("Table2")) {
				int html = table.indexOf("<style");
				table = table.substring(html);
				
				html = table.indexOf("<div");
				String zwTable = table.substring(0, html);
				// Every "95" in the style part becomes "10"; the booking data that follows is kept
				// as it is.
				zwTable = zwTable.replace("95", "10");
				html = table.indexOf("<!--");
				zwTable += table.substring(html);
				table = zwTable;
			}
			
		} catch (IOException e) {
			// An exception leaves table as far as it got: empty if the request failed, otherwise
			// the page or its partly trimmed form.
			e.printStackTrace();
			Log.i("AsyncTask2", "doInBackground: IOException" + e);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("AsyncTask2", "doInBackground: Exception");
		}

        return null;
   }
    
    /**
     * readLine strips line breaks, so htm holds all lines joined with no separator between them.
     */
    private void readStream(InputStream inputStream) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream));
            while (true) {
            	String rep = reader.readLine();
                	if (rep == null) {
                		break;
                	}
                System.out.println(rep);
                htm += rep;
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
	}

    protected void onProgressUpdate(byte[]... progress) {
    }

    protected void onPostExecute(final Boolean success) {
		WebView mWebTable;

		// Runs on the UI thread; whatever table holds is loaded, even an empty string.
		mWebTable = (WebView)mParentActivity.findViewById(R.id.state);
		mWebTable.loadDataWithBaseURL(null, table, "text/html", "utf-8", null);
		
		pdia.dismiss();
    }
}
