/*
 * Runs a background POST of the app address and a filter string to /iclock/GetWorks and returns
 * whether the answer contained any text. doInBackground builds the URL from MainActivity's
 * httpsOn, IP and port, sends the tab-separated body and lets readStream gather the reply into the
 * static htm. Because htm is static, every instance shares it; the constructor and each read reset
 * it before new text goes in. Failures in connecting, writing or reading return false, while a
 * rejected request method is only printed.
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
public class GetWorks extends AsyncTask<Void, byte[], Boolean>
{

    private ProgressDialog pdia;
    private Context       context;
    /**
     * Shared by all GetWorks tasks; it holds the reply of whichever task last cleared or read it.
     */
    public static String htm = "";
    public static Date now = new Date();
    public boolean check     = false;
    public List<String> codes = new ArrayList<String>();
    /**
     * Second field of the request body; an empty string leaves that field blank but keeps its
     * trailing tab.
     */
    String filter = "";

    /**
     * Resets htm before reading, so replies never pile up across tasks. Lines are decoded with the
     * platform default charset, and the reader is closed after the last line or after a read
     * error.
     */
    private void readStream(InputStream is)
    {
        htm = "";
        BufferedReader bis = null;
        try
        {
            bis = new BufferedReader(new InputStreamReader(is));
            String input;
            // Joined without line breaks, so "p\nq" yields "pq"; a read error leaves
            // it empty, as a reply cut off part way counts as none.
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
     * Wipes the shared htm at creation, before the task is executed.
     */
    public GetWorks(ProgressDialog pdia, Context context, String filter)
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
     * Worker-thread body of the task. With no MainActivity.adress there is nothing to identify the
     * app, so it returns false before any connection.
     */
    protected Boolean doInBackground(Void... param)
    {


        if (MainActivity.adress.isEmpty())
        {
            return false;
        }
        else
        {

            //URL hochladen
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
                url = new URL(prefix+MainActivity.IP+":"+MainActivity.port+"/iclock/GetWorks");
            }
            catch (MalformedURLException e1)
            {
                e1.printStackTrace();
                return false;
            }

            //Verbindung herstellen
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


            //Verbindungseinstellungen
            conn.setRequestProperty("Connection", "Close");
            // The server is asked to close the connection after replying. These limits, 5000 ms to
            // connect and 10000 ms per read, turn an unanswering server into a failed call instead
            // of an endless wait.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            // If POST is refused, the exception is only printed and the request goes on.
            try
            {
                conn.setRequestMethod("POST");
            }
            catch (ProtocolException e)
            {
                e.printStackTrace();
            }

            //Verbindung starten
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
            // Each following step first checks erfolgreich, so one failure makes all later steps
            // no-ops and the result false.
            if (erfolgreich)
            {
                //Daten übergeben
                String data = MainActivity.adress+"\t"+filter+"\t";

                // Address "A1" with filter "today" gives "A1\ttoday\t", turned into UTF-8 bytes
                // before writing.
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
                if (erfolgreich)
                {
                    try
                    {
                        // Closing the stream completes the body; the response is read only after
                        // it.
                        os.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        erfolgreich = false;
                    }
                }
                if (erfolgreich)
                {
                    // getInputStream throws on an error status such as 500, so that case returns
                    // false as well.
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
                        // Only a non-empty joined reply counts; blank lines alone give "" and so
                        // false.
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
     * No progress is published by this task, so this stays empty.
     */
    protected void onProgressUpdate(byte[]... values)
    {

    }
    /**
     * Replaces onPostExecute when the task is cancelled and only logs.
     */
    protected void onCancelled()
    {
        Log.i("AsyncTask2", "Cancelled.");
    }
}
