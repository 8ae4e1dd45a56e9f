package de.dalvilor.projekt.Old;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Sends one text message over a plain TCP socket to prefAddress and prefPort from the default
 * shared preferences, then reads the reply.
 */
public class Send {
	
	public InputStream dis2;
	public OutputStream dos2;
	public static Socket socket1;
	byte [] data;
	
	public static String info = "";
	
	public Send() {
		
	}
	
	/**
	 * Returns the last chunk read. The data field keeps its old value when a call reads nothing,
	 * so a new instance returns null after a failed connect or an empty reply.
	 */
	public byte[] send(int timeout, String message, Context c) {
		String output = "";
		try  
	      {   
	        Log.i("AsyncTask2", "Creating Socket"); 
	        SharedPreferences pref;
			pref = PreferenceManager.getDefaultSharedPreferences(c);
	        // A non-numeric prefPort throws NumberFormatException, which the outer catch logs.
	        InetSocketAddress sockaddr = new InetSocketAddress(pref.getString("prefAddress", ""), Integer.parseInt(pref.getString("prefPort", "0")));
	        
          	socket1 = new Socket();
          	socket1.connect(sockaddr, timeout);
          	// Each read also waits at most timeout ms, so a silent server can't block the task.
          	socket1.setSoTimeout(timeout);
          	
          	if(socket1.isConnected())
          	{ 
            	dis2 = socket1.getInputStream();                                   
            	dos2 = socket1.getOutputStream();                                  
            	Log.i("AsyncTask2", "doInBackground: Socket created, streams assigned");
            
            	try  
            	{   
            		if (socket1.isConnected()) {
		
						PrintWriter writer = new PrintWriter(dos2, false);
	
						writer.println(message);
						writer.flush();
            		}
            		else {
            			Log.i("AsynkTask", "Socket appears to be closed");
            		}
				}  
            	catch (Exception e)  
            	{   
            		Log.i("AsynkTask", "Writing failed");
            		System.out.print(e);
            	}
          	
          		Log.i("AsyncTask2", "doInBackground: Waiting for inital data..");
          		byte[] buffer = new byte[15000];  
          		// The first chunk is read before anything is copied, so the reply holds only
          		// bytes the server sent.
          		int tempint = dis2.read(buffer, 0, 15000);
          		
          			// a short read marks the end of the response
          			while(tempint != -1) {
          				byte[] btempbuff = new byte[tempint];
          				System.arraycopy(buffer, 0, btempbuff, 0, tempint);
          				// data holds only the latest chunk, while output joins all chunks for the
          				// log.
          				data = btempbuff;
          				output = output+new String(btempbuff);
          				Log.i("AsyncTask", "doInBackground: Got some data");
          				if (tempint < 15000) {
          					tempint = -1;  
          				}
          				else {
          					// Only a full 15000-byte chunk triggers another read. A read returning
          					// -1 ends the loop without copying anything.
          					tempint = dis2.read(buffer, 0, 15000);
          				}
          			}
          		
	          	Log.i("AsyncTask", output);
	          	
        	  	try {
        		  	dis2.close();
        		  	dos2.close();
        		  	socket1.close();
        	  	}
        	  	catch (IOException e) {
        		  	e.printStackTrace();
        	  	}
        	  	catch (Exception e) {
        		  	e.printStackTrace();
        	  	}
          	}
          
          }  
          catch (IOException e)  
          {  
        	  e.printStackTrace(); 
        	  Log.i("AsyncTask2", "doInBackground: IOException"+e);
          }
          catch (Exception e)  
          {  
        	  e.printStackTrace(); 
        	  Log.i("AsyncTask2", "doInBackground: Exception");
          }
          finally {
        	  // socket1 is null when the address or port could not be used; a socket left open by
        	  // an error is closed here.
        	  if (socket1 != null && !socket1.isClosed()) {
        		  Log.i("AsyncTask2", "doInBackground: still connected");
        		  try {
        			  socket1.close();
        		  } catch (IOException e) {
        			  e.printStackTrace();
        		  }
        	  }
        	  else {
        		  Log.i("AsyncTask2", "doInBackground: Finished");
        	  }
          }
		return data;
	}
}
