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
	
	public InputStream dis;
	public OutputStream dos;
	public static Socket socket;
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
	        
          	socket = new Socket();
          	socket.connect(sockaddr, timeout);
          	// Each read also waits at most timeout ms, so a silent server can't block the task.
          	socket.setSoTimeout(timeout);
          	
          	if(socket.isConnected())
          	{ 
            	dis = socket.getInputStream();                                   
            	dos = socket.getOutputStream();                                  
            	Log.i("AsyncTask2", "doInBackground: Socket created, streams assigned");
            
            	try  
            	{   
            		if (socket.isConnected()) {
		
						PrintWriter writer = new PrintWriter(dos, false);
	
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
          		int bytesRead = dis.read(buffer, 0, 15000);
          		
          			// a short read marks the end of the response
          			while(bytesRead != -1) {
          				byte[] chunk = new byte[bytesRead];
          				System.arraycopy(buffer, 0, chunk, 0, bytesRead);
          				// data holds only the latest chunk, while output joins all chunks for the
          				// log.
          				data = chunk;
          				output = output+new String(chunk);
          				Log.i("AsyncTask", "doInBackground: Got some data");
          				if (bytesRead < 15000) {
          					bytesRead = -1;  
          				}
          				else {
          					// Only a full 15000-byte chunk triggers another read. A read returning
          					// -1 ends the loop without copying anything.
          					bytesRead = dis.read(buffer, 0, 15000);
          				}
          			}
          		
	          	Log.i("AsyncTask", output);
	          	
        	  	try {
        		  	dis.close();
        		  	dos.close();
        		  	socket.close();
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
        	  // socket is null when the address or port could not be used; a socket left open by
        	  // an error is closed here.
        	  if (socket != null && !socket.isClosed()) {
        		  Log.i("AsyncTask2", "doInBackground: still connected");
        		  try {
        			  socket.close();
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
