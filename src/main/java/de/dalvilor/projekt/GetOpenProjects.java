/*
 * Runs a background POST of the app address and a filter string to /iclock/GetOpenProjects and
 * returns true only when the server sends back text. doInBackground builds the URL from
 * MainActivity's httpsOn, IP and port, writes the body and hands the response stream to
 * readStream, which stores the joined lines in htm. htm is static, so one value is shared by every
 * instance and can be read through the class after the task ends. The constructor clears it, and
 * each later read replaces it.
 */
package de.dalvilor.projekt;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//Zusätzliche Anfrage
public class GetOpenProjects extends AsyncTask<Void, byte[], Boolean>
{

    private ProgressDialog pdia;
    private Context       context;
    /**
     * One value for all GetOpenProjects tasks; the most recent constructor call or readStream run
     * decides what it holds.
     */
    public static String htm = "";
    public static Date now = new Date();
    public boolean check     = false;
    public List<String> codes = new ArrayList<String>();
    /**
     * Sent as the second body field. Because the body is built by string concatenation, a null
     * filter is sent as the text "null".
     */
    String filter = "";

    /**
     * Resets htm first, so a new read never appends to an earlier reply. The reader uses the
     * platform default charset and is closed after the last line or after a read error.
     */
    private void readStream(InputStream is)
    {
        htm = "";
        BufferedReader bis = null;
        try
        {
            bis = new BufferedReader(new InputStreamReader(is));
            String input;
            // Lines are concatenated without separators, e.g. "x\ny" gives "xy"; a read error
            // leaves it empty, as a reply cut off part way counts as none.
            while ((input = bis.readLine()) != null)
            {
                System.out.println(input);
                htm = htm + input;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            htm = "";
        }
        finally
        {
            if (bis != null)
            {
                try
                {
                    bis.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Clears the shared htm as soon as a task is created, so an earlier task's reply is gone
     * before this one runs.
     */
    public GetOpenProjects(ProgressDialog pdia, Context context, String filter)
    {
        htm = "";
        this.pdia = pdia;
        this.context = context;
        this.filter = filter;
    }

    @Override
    protected void onPreExecute()
    {

        super.onPreExecute();

        }

    /**
     * Worker-thread part of the task; an empty MainActivity.adress returns false without any
     * network access.
     */
    protected Boolean doInBackground(Void... param)
    {

        if (MainActivity.adress.isEmpty())
        {
            return false;
        }
        else
        {
            //Send Data to the Server
            boolean erfolgreich = true;

            URL url = null;
            String prefix;
            if (MainActivity.httpsOn)
            {
                prefix = "https://";
            }
            else
            {
                prefix = "http://";
            }
            try
            {
                url = new URL(prefix+MainActivity.IP+":"+MainActivity.port+"/iclock/GetOpenProjects");
            }
            catch (MalformedURLException e1)
            {
                e1.printStackTrace();
                return false;
            }
            HttpURLConnection conn = null;
            try
            {

                conn = (HttpURLConnection) url.openConnection();


            }
            catch (IOException e1)
            {
                e1.printStackTrace();
                return false;
            }
            // The server is asked to close the connection after replying. Connecting may take up
            // to 5000 ms and each read up to 10000 ms before the call fails and the result turns
            // false.
            conn.setRequestProperty("Connection", "Close");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            // A ProtocolException from setRequestMethod is only printed; erfolgreich stays true
            // and the request continues.
            try
            {
                conn.setRequestMethod("POST");
            }
            catch (ProtocolException e)
            {
                e.printStackTrace();
            }
            if (erfolgreich)
            {
                try
                {
                    conn.connect();
                }
                catch (IOException e2)
                {
                    e2.printStackTrace();
                    erfolgreich = false;
                }
            }
            // Every later step is guarded by erfolgreich, so once one fails the rest are skipped
            // and false is returned.
            if (erfolgreich)
            {
                // Address "A1" and filter "open" give "A1\topen\t"; an empty filter gives
                // "A1\t\t". Both are encoded as UTF-8.
                String data = MainActivity.adress+"\t"+filter+"\t";
                byte[] outputBytes=new byte[0];
                try
                {
                    outputBytes = data.getBytes("UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                    erfolgreich = false;
                }
                OutputStream os = null;
                if (erfolgreich)
                {
                    try
                    {
                        os = conn.getOutputStream();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        erfolgreich = false;
                    }
                }
                if (erfolgreich)
                {
                    try
                    {
                        os.write(outputBytes);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        erfolgreich = false;
                    }
                }
                // The body is finished by closing the output stream, and only then is the reply
                // requested.
                if (erfolgreich)
                {
                    try
                    {
                        os.close();
                    }
                    catch (IOException e2)
                    {
                        e2.printStackTrace();
                        erfolgreich = false;
                    }
                }
                if (erfolgreich)
                {
                    // For an HTTP error status getInputStream throws, which also ends in false.
                    InputStream is = null;
                    try
                    {
                        is = conn.getInputStream();
                    }
                    catch (IOException e1)
                    {
                        e1.printStackTrace();
                        erfolgreich = false;
                    }
                    if (erfolgreich)
                    {
                        readStream(is);
                    }
                    if (erfolgreich)
                    {
                        // Empty lines alone leave htm empty, since the line breaks are not kept,
                        // so such a reply also returns false.
                        if (!htm.isEmpty())
                        {
                            return true;
                        } else {
                            return false;
                        }
                    }
                    else
                    {
                        return false;
                    }
                }
                else
                {
                    return false;
                }
            }
            else
            {
                return false;
            }
        }

    }
    /**
     * No progress is ever published, so nothing happens here.
     */
    protected void onProgressUpdate(byte[]... values)
    {

    }
    /**
     * Called on cancellation instead of onPostExecute; it only writes a log line.
     */
    protected void onCancelled()
    {
        Log.i("AsyncTask2", "Cancelled.");
    }
}
