/*
 * Keeps a clocking terminal in contact with a time-attendance server over HTTP or HTTPS on a
 * background thread. doInBackground loops on the static check flag. While Status is 1 and an
 * address is known, it runs getOptions, a GET whose answer checkMessage turns into function keys,
 * settings and messages. Otherwise it posts stored offline clockings through sendOfflineClockings
 * until nothing is left or the server answers. readStream gathers each answer into the static htm,
 * state is shared through MainActivity's static fields, and failed tries sleep for timeout before
 * the loop repeats.
 */
package de.dalvilor.projekt;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import de.dalvilor.projekt.Old.DatabaseHandler5;
import de.dalvilor.projekt.Old.Messages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.URL;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ServerTask extends AsyncTask<Void, byte[], Boolean> {

	public Activity						activity;
	public static boolean 				FirstStart = true;
	/**
	 * Set to 1 after a request got an answer, so the next onProgressUpdate skips its work and sets
	 * it back to 0.
	 */
	private int 						mark = 0;													// Mark wird verwendet um zu Prüfen ob echt eine Antwort oder ein Update der UI stattfinden soll.
	/**
	 * Holds each line of the last answer followed by "\r\n"; readStream clears it before reading.
	 */
	public static String 				htm = "";													// Zuletzt gelesene Serverantwort
	/**
	 * onPreExecute sets it true; sendOfflineClockings clears it when nothing is left to send or
	 * the server answered, which ends doInBackground.
	 */
	public static boolean 				check;														// Check ist die Schleifenbedingung. (true)-> Immer ausgeführt
	public static boolean 				startstop;
	public String 						infoschleife = "";
	public boolean						controlMsg = true;
	public static int 					sendornot;
	public static boolean 				buchenCard;
	public static String 				Projekt = "";
	public String 						userdaten = "";												// Userdaten werden noch extra abgespeichert
	public static String				zwischenMsg = "";											// Zwischenmsg zum speichern
	/**
	 * Milliseconds slept after a failed try; it starts at ten seconds and drops to two seconds
	 * once getOptions has run.
	 */
	public static int 					timeout = 10000;											// Timeout zum Wiederholen von Verbindungsaufbau

	public ServerTask(Activity activity) {
		this.activity = activity;
	}

	@Override  
	protected void onCancelled() {  
	}
	@Override  
	protected void onPreExecute() {
		Log.i ("AsyncTask", "onPreExecute");
		// Must be true before doInBackground starts, or its loop ends without a single request.
		check = true;
	}

	/**
	 * Reorders a yyyyMMdd date string into yyyy.MM.dd for the offline log lines.
	 */
	public String convert(String datum) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		Date date = null;
		try {
			date = dateFormat.parse(datum);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy.MM.dd");
		return dateFormat2.format(date);
	}


	@Override
	protected Boolean doInBackground(Void... params) {
		// getOptions clears check, so it is set true again here to keep looping. Every path of
		// getOptions past the preference reads sets Status to 2, so the next pass goes to
		// sendOfflineClockings unless Status is 1 again.
		while (check){
			if (!MainActivity.adress.isEmpty() && MainActivity.Status ==1) { // getOptions aufrufen für Connecting zum Server		
				getOptions();
				timeout = 2000;
				check = true;
			}
			else sendOfflineClockings();
		}
		return true;
	}


	/**
	 * Sends each stored clocking not yet marked online as one line of a POST body. A line holds,
	 * tab-separated, the address, the converted date and time, the function, longitude, latitude,
	 * then the fixed fields 0 and 1. Returns true when nothing is stored or the exchange went
	 * through, and false after a failure and its sleep.
	 */
	protected Boolean sendOfflineClockings() {
		List<Logs> Offline = new DatabaseHandler(activity).getAllOfflineLogs();			//alle Offline über DatabaseHandler aus der Datenbank
		String offlinestring = "";
		// An empty store ends the background loop and clears MainActivity's offline flag.
		if (Offline.size() == 0) {														// Rückgabe bei 0 offline Buchungen
			check = false;
			MainActivity.checkOfflineLog = false;
			return true;
		}

		for (int i=0; i<Offline.size(); i++) {											// Alle OfflineListen zusammenfassen	
			if(Offline.get(i).getOnline() == false){
				offlinestring += MainActivity.adress+"\t"+convert(Offline.get(i).getDate())+" "+Offline.get(i).getTime()+"\t"+Offline.get(i).getFunc()+"\t"+Offline.get(i).getLongitude()+"\t"+Offline.get(i).getLatitude()+"\t0\t1\n";
			}
		}
		// Stamp joins the count of all returned logs, online ones included, with the digit 1 as
		// text: 3 logs give Stamp=31.
		String par = "/iclock/cdata?SN=MACTEL"+MainActivity.adress+"&table=ATTLOG_MOBILE&Stamp="+Offline.size()+"1";
		URL url = null;
		Boolean check2 = true;
		mark = 0;
		try {
			try {
				// The scheme comes from httpsOn; IP, port and address are also read from
				// MainActivity's static fields.
				String httpPrefix = MainActivity.httpsOn ? "https://" : "http://";
				url = new URL(httpPrefix + MainActivity.IP + ":" + MainActivity.port+par);
			} catch (MalformedURLException e) {	e.printStackTrace(); check2 = false; }
		}
		finally { }
		HttpURLConnection urlConnection = null;
		try {
			// An address or port that forms no URL fails like a server that can't be reached.
			if (check2) urlConnection = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			e.printStackTrace(); check2 = false; }
		if (!check2) { try { Thread.sleep(timeout); } catch (InterruptedException e) { e.printStackTrace(); } return false; }

		// Five seconds to connect and ten to read bound how long one try can block before the
		// sleep and retry.
		urlConnection.setRequestProperty("Connection", "Close");
		urlConnection.setConnectTimeout(5000);
		urlConnection.setReadTimeout(10000);
		urlConnection.setDoOutput(true);
		try {
			urlConnection.setRequestMethod("POST");
		} catch (ProtocolException e2) {e2.printStackTrace();}
		try 
		{ check2 = true; urlConnection.connect(); } 
		catch (IOException e1) 
		{ e1.printStackTrace(); check2 = false; } finally {}

		// Each step below runs only while check2 is still true, so the first failing step skips
		// the rest and falls through to the sleep at the end.
		if (check2) {
			byte[] outputBytes = new byte[0];
			try { outputBytes = offlinestring.getBytes("UTF-8"); } 
			catch (UnsupportedEncodingException e) { e.printStackTrace(); check2 = false;
			} finally {}

			OutputStream printout = null;
			if (check2) {
				try {
					printout = urlConnection.getOutputStream();
				} catch (IOException e3) { e3.printStackTrace(); check2 = false;} finally {}
				if (check2)
				{
					try {
						printout.write(outputBytes);
					} catch (IOException e) { e.printStackTrace(); check2 = false;  } finally {}
					if (check2) {
						try {
							printout.close();
						} catch (IOException e) { e.printStackTrace(); check2 = false;  } finally {}
						if (check2) {
							try {
								readStream(urlConnection.getInputStream());
							} catch (IOException e) { e.printStackTrace(); check2 = false; }
							// Any answer that was read ends the loop. Only one containing "<1>#"
							// marks the stored logs as sent and sets the online state and icon.
							if (check2) {
								check=false;
								mark = 1;																			// Mark um zu prüfen ob die nachricht von Asyn oder von Hauptprogramm aufgerufen wird.

								if (htm.contains("<1>#")) {
									Log.i("Offline Antwort", htm); 	
									check = false;
									DatabaseHandler db = new DatabaseHandler(activity);
									db.updateOfflineLogs();
									MainActivity.isOnline = true;
									MainActivity.ImgSet(activity);
								}
							}
						}
					}
				}
			}
		}

		// Sleeping here spaces out retries, since doInBackground calls again at once while check
		// is true.
		if (!check2) {	
			try {
				Thread.sleep(timeout);																		// Vor erneutem Versuch warten

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}	
		return(check2);
	}
	/**
	 * Prints msg plus a line break to out and flushes. A socket that reports no connection, or any
	 * exception, only leads to a log entry.
	 */
	public static void write(String msg, OutputStream out, Socket socket) {
		try {
			if (socket.isConnected()) {
				PrintWriter pw = new PrintWriter(out, false);
				pw.println(msg);
				pw.flush();
			} else {
				Log.i("AsynkTask", "Socket appears to be closed");
			}
		} catch (Exception ex) {
			Log.i("AsynkTask", "Writing failed");
			System.out.print(ex);
		}
	}
	/**
	 * Builds user records in userdaten: first one for the device address as owner, then one per
	 * stored card, with its UID as both PIN and card number.
	 */
	public void PostUser(){
		DatabaseHandler2 db = new DatabaseHandler2(activity);
		String cardnumbers = "USER PIN="+MainActivity.adress+"\tName=Besitzer\tPri=0\tPasswd=\tCard="+"["+MainActivity.adress+"]"+"\tGrp=1\tTZ=0000000000000000";

		int cardcount = db.getCardsCount();
		// Cards are fetched by positions 1 to getCardsCount, and each position is read twice, once
		// for UID and once for name.
		for (int i=1; i<=cardcount;i++){
			String uid= db.getCards(i).getUID();
			String name = db.getCards(i).getName();
			String res = "\n"+
					"USER PIN="+uid+"\tName="+name+
					"\tPri=0\tPasswd=\tCard="+"["+uid+"]"+"\tGrp=1\tTZ=0000000000000000";
			cardnumbers += res;
		}
		// The record block ends with "\n\r".
		cardnumbers+="\n\r";
		userdaten = cardnumbers;
	}

	/**
	 * Loads the preferences, then, with an IP and a non-zero port, sends one GET for the device's
	 * address. A non-empty answer sets the online state and goes to checkMessage. Returns false
	 * without IP or port and after a failed step.
	 */
	protected Boolean getOptions() { 			//Verbindungstest zum Server, wertet die Antwort aus. ConnectTimeout 5sec.

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);			// Nimmt Werte der Optionen
		// Port, address, interval, GPS and HTTPS as MainActivity reads them; an empty port is 0.
		MainActivity.readIP(activity, activity);

		// Demo mode swaps the configured ID for a fixed address; without a stored ID the address
		// is "0".
		boolean prefDemo = sharedPref.getBoolean("prefDemo", false);
		if (prefDemo) {
			MainActivity.adress = "12345678";
		} else {
			MainActivity.adress = sharedPref.getString("prefID", "0");
		}

		// Without an IP, or with port 0, no request is made and the method reports offline; Status
		// 2 ends the try as a failed connection does.
		if (!MainActivity.IP.isEmpty() && MainActivity.port != 0)																		// Angabe der IP und des Ports
		{	MainActivity.Status = 2;																													// Zeigt verbinden...buchen an

		String info = "";
		String par = "/iclock/cdata?SN=MACTEL"+MainActivity.adress;
		// These reset the retry delay, the loop flag and mark before the request; doInBackground
		// sets check back to true afterwards.
		timeout = 2000;
		check = false;
		mark = 0;
		URL url = null;
		Boolean check2 = true;
		try {
			String httpPrefix = MainActivity.httpsOn ? "https://" : "http://";
			url = new URL(httpPrefix + MainActivity.IP + ":" + MainActivity.port+par);
		} catch (MalformedURLException e) {	e.printStackTrace(); MainActivity.ErrorMessage = e.getMessage(); MainActivity.isOnline = false; return false; }

		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			e.printStackTrace(); MainActivity.ErrorMessage = e.getMessage(); MainActivity.isOnline = false; return false;
		}
		urlConnection.setRequestProperty("Connection", "Close");
		urlConnection.setConnectTimeout(5000);
		urlConnection.setReadTimeout(10000);
		try {
			urlConnection.setRequestMethod("GET");
		} catch (ProtocolException e2) {e2.printStackTrace();}
		try 
		{ check2 = true; urlConnection.connect(); } 
		catch (IOException e1) { e1.printStackTrace(); 
		MainActivity.ErrorMessage = e1.getMessage().toString(); MainActivity.isOnline = false;
		check2 = false; 
		} finally {}
		if (check2) {
			byte[] outputBytes = new byte[0];
			try { outputBytes = info.getBytes("UTF-8"); } 
			catch (UnsupportedEncodingException e) { e.printStackTrace(); MainActivity.isOnline = false; check2 = false;
			} finally {}
			if (check2) {
				try {
					readStream(urlConnection.getInputStream());
				} catch (IOException e) { e.printStackTrace(); MainActivity.isOnline = false; check2 = false; }
				if (check2) {
					check=false;
					mark = 1;
					// An empty answer leaves isOnline as it was and skips checkMessage, yet the
					// method still returns true.
					if (!htm.isEmpty()) { 

						MainActivity.isOnline = true;

						check = false;

						checkMessage(htm);
					}
				}
			}
		}
		if (!check2) {
			try {
				Thread.sleep(timeout);																		// Vor erneutem Versuch warten

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return check2;
		}else { 
			MainActivity.isOnline = false;
			MainActivity.Status = 2; }
		return false; // Offline
	}


	/**
	 * Acts only on progress sent while mark is 0; otherwise it just resets mark.
	 */
	@Override
	protected void onProgressUpdate(byte[]... progress) {

		if ((progress.length > 0) && (mark == 0)) { 

			String message = new String(progress[0]);
			// Fewer than four characters count as no answer and change nothing.
			if (message.length() < 4) { Log.e("Offline Mes", "Keine Antwort"); }
			else {
				if (message.contains("<1>#")) {

					Log.i("Offline Antwort", message); 
					check = false;

					DatabaseHandler db = new DatabaseHandler(activity);
					db.updateOfflineLogs();
					MainActivity.isOnline = true;

				}
				else { Log.e("Offline Mes", "falsche Antwort?"); 
				MainActivity.isOnline = false;
				checkMessage(message);																														//Antwort prüfen
				}
			}
		} else { 
			mark = 0;

		}
		return;
	}

	@Override
	protected void onPostExecute(final Boolean success) {
	}

	/**
	 * Reads line by line with the platform default charset. On a read error htm keeps the lines
	 * read so far, and the reader is closed in every case.
	 */
	private void readStream(InputStream is) {
		BufferedReader bf = null;
		htm = "";

		try {
			bf = new BufferedReader(new InputStreamReader(is));

			String line;
			while((line = bf.readLine()) != null) {
				System.out.println(line);
				htm = htm + line + "\r\n";
			} 
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		} 
		finally
		{
			if (bf != null) {
				try {
					bf.close();
				} 
				catch (IOException e) {
					e.printStackTrace();
				}
			}	}

	}

	/**
	 * split drops trailing empty strings, so "a\r\nb\r\n" counts 2 lines and an empty string
	 * counts 1.
	 */
	private static int countLines(String str){
		String[] lines = str.split("\r\n");
		return lines.length;
	}//Ruft in checkMessage auf

	/**
	 * A function key block rebuilds the func_keys table and stores the server version and project
	 * flag in the settings database. DATA ADD MESSAGE lines become stored messages. A changed
	 * project flag then restarts MainActivity.
	 */
	private void checkMessage (String message) { 


		String antwort = "";//eigentliche Nachricht
		// The body starts after the first blank line; without one, the whole message is the body.
		int pos = message.indexOf("\r\n\r\n");											// Aktuelle Position (am Ende der Header-Daten)
		antwort = pos < 0 ? message : message.substring(pos+4);

		System.out.println(antwort);

		// From here antwort starts at "#function_keys" in the full message, not at the body.
		if (message.contains("#function_keys"))   {	
			antwort = message.substring(message.indexOf("#function_keys"));
			String temp;
			// The value after iClockVers=, up to the next line break, must be a whole number or
			// parseInt throws; without the key the version is 0.
			if (message.contains("iClockVers")) {
				String temp2 = message.substring(message.indexOf("iClockVers=")+"iClockVers=".length());
				temp = temp2.substring(0,temp2.indexOf("\r\n"));
				MainActivity.iClockServer = Integer.parseInt(temp);
			}
			else MainActivity.iClockServer = 0;

			if (message.contains("ProjectEnabled")) {
				MainActivity.inclProject = 1;
			}
			else MainActivity.inclProject = 0;

			if (message.contains("ukapid")) {
			}
			else {
			}

			if (message.contains("reqsup")) {
				MainActivity.requestsupported = 1;
			}
			else MainActivity.requestsupported = 0;		
			// Opens the function key database, creating it when checkDataBase finds none; an
			// IOException while creating becomes an Error.
			SQLiteHelperFunc db = new SQLiteHelperFunc(activity); 
			try {
				if (SQLiteHelperFunc.checkDataBase())  {
					try {
						db.openDataBase();
					}catch(SQLException sqle){
						Log.d("SQL Error",sqle.toString());


					}



				}
				else
				{
					db.createDataBase();

					try {
						db.openDataBase();
					}catch(SQLException sqle){
						Log.d("SQL Error",sqle.toString());
					}

				}}
			catch(IOException ioe) {
				throw new Error("Unable to create database");
			}



			// The func_keys table is dropped and made anew, so only keys from this answer remain.
			SQLiteDatabase fdb = db.getWritableDatabase();
			fdb.execSQL("DROP TABLE IF EXISTS " + "func_keys");
			db.onCreate(fdb);					

			// Cuts from just after the leading '#' through "end_function_keys". The text therefore
			// starts with the header line and ends with "#end_function_keys", the loop's stop
			// value.
			String funckeys = antwort.substring(antwort.indexOf("function_keys"),antwort.indexOf("end_function_keys")+"end_function_keys".length()); 
			int i = 0;
			int cnt = 0;
			int cnt2 = 0;
			int ID;
			int TYPE;
			String PRJ;
			String NAME;
			String TMP;
			while (!funckeys.equals("#end_function_keys")) {
				// Only on the first pass does the header line still lead the text, so the ID
				// begins after its line break; on later passes it begins at 0.
				if (i==0) cnt = funckeys.indexOf("\r\n")+2;
				else cnt = 0;
				cnt2 = funckeys.indexOf("#");
				// Leere Einträge überspringen
				if (cnt != cnt2) {
					// A line "3#1#P#T#N#" gives ID 3, TYPE 1, PRJ "P", TMP "T" and NAME "N", and
					// ID and TYPE must be integers. Each field is cut off once read, so the text
					// starts at the next field.
					ID = Integer.parseInt(funckeys.substring(cnt,cnt2));
					funckeys = funckeys.substring(funckeys.indexOf("#")+1);
					TYPE = Integer.parseInt(funckeys.substring(0,funckeys.indexOf("#")));
					funckeys = funckeys.substring(funckeys.indexOf("#")+1);
					PRJ = funckeys.substring(0,funckeys.indexOf("#"));
					funckeys = funckeys.substring(funckeys.indexOf("#")+1);
					TMP = funckeys.substring(0,funckeys.indexOf("#"));
					funckeys = funckeys.substring(funckeys.indexOf("#")+1);
					NAME = funckeys.substring(0,funckeys.indexOf("#"));
					// The first value is i, the number of lines passed so far, skipped empty ones
					// included.
					db.insertData(new Function(i, ID, TYPE, PRJ, TMP, NAME));
				}
				// Drops the rest of the current line so the next pass starts at the next entry.
				funckeys = funckeys.substring(funckeys.indexOf("\r\n")+2);
				i++;
			}
			Log.d("Check","Buttons gespeichert");
			// The settings database is opened or created the same way before the two values are
			// written.
			SQLiteSettings db2 = new SQLiteSettings(activity); 
			try {
				if (SQLiteSettings.checkDataBase())  {
					try {
						db2.openDataBase();
					}catch(SQLException sqle){
						Log.d("SQL Error",sqle.toString());
					}
				}
				else
				{
					db2.createDataBase();
					try {
						db2.openDataBase();
					}catch(SQLException sqle){
						Log.d("SQL Error",sqle.toString());
					}
				}}
			catch(IOException ioe) {
				throw new Error("Unable to create database");
			}

			db2.getWritableDatabase();
			// insertData first deletes any row with the same name, so each key keeps one value.
			db2.insertData("iClockSrv",String.valueOf(MainActivity.iClockServer));
			if (MainActivity.inclProject == 1) {
				db2.insertData("InclProject","1");
			}
			else {
				db2.insertData("InclProject","0");
			}

		}


		// Works on antwort, which is the body or, after a function key block, the text from
		// "#function_keys" on.
		if (antwort.contains("DATA ADD MESSAGE ")) {

			DatabaseHandler5 db3 = new DatabaseHandler5(activity);
			String text = antwort;
			// text loses one line per pass, so the lines are counted once before the loop.
			int lines = countLines(text);
			for (int i=0 ; i < lines ; i++) {
				// MSG= is searched in all the remaining text, and the message runs from there to
				// the current line's end: "DATA ADD MESSAGE MSG=abc" gives "abc".
				int cnt = text.indexOf("MSG=")+"MSG=".length();
				int cnt2 = text.indexOf("\r\n");
				if (text.substring(0,cnt2).contains("ADD"))
				{
					String mesg = text.substring(cnt,cnt2);//Nachricht lesen
					db3.addMessages(new Messages(0, mesg, new SimpleDateFormat("yyyy.MM.dd").format(new java.util.Date()), new SimpleDateFormat("HH:mm:ss").format(new java.util.Date())));// Neue Nachricht in Tabelle anlegen
					// Date and time are taken when each message is added, and a short pause
					// follows every insert.
					try {	Thread.sleep(50);
					} 	catch (InterruptedException e) { e.printStackTrace();	}
				}
				// Moves past the current line and its "\r\n".
				text = text.substring(cnt2+2);
			}
		}

		// A project flag that differs from orgInclProject starts MainActivity again.
		if (MainActivity.inclProject != MainActivity.orgInclProject) {
			Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
			activity.startActivity(intent);
		}
		// Keeps the whole message, header included, in zwischenMsg.
		zwischenMsg = message;
	}



}
