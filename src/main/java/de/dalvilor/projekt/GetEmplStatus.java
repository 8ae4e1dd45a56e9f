/*
 * Runs one HTTP POST on a worker thread and reports whether the server answered with any text.
 * doInBackground builds the URL from MainActivity's httpsOn, IP and port, sends a tab-separated
 * body and passes the response stream to readStream, which fills htm. Each step runs only while
 * the previous ones worked. Connect, write and read failures give false, with the stack trace
 * printed; a rejected request method is only printed, and the request goes on.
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
public class GetEmplStatus extends AsyncTask<Void, byte[], Boolean>
{

    /**
     * Posts the app address and type number to /iclock/GetEmplStatus; the body lands in the task's
     * htm, and the result is true only when it is non-empty.
     */
    private ProgressDialog pdia;
    private Context       context;
    /**
     * Each task keeps its own reply, so a task running at the same time can't change it.
     */
    public String htm = "";
    /**
     * Static, so it is set once when the class is loaded and shared by every instance, not taken
     * per task.
     */
    public static Date now = new Date();
    public boolean check     = false;
    public List<String> codes = new ArrayList<String>();
    /**
     * Sent as the second tab-separated field of the request body; set only by the constructor.
     */
    public int type = 0;

    /**
     * Replaces htm with the whole response, read line by line through the platform default
     * charset. The reader is closed after the last line or after a read error, and a failing close
     * is only printed.
     */
    private void readStream(InputStream is)
    {
        htm = "";
        BufferedReader bis = null;
        try
        {
            bis = new BufferedReader(new InputStreamReader(is));
            String input;
            // Line breaks are dropped when joining, so a reply "a\nb" becomes "ab"; each line is
            // also echoed to standard output.
            while ((input = bis.readLine()) != null)
            {
                System.out.println(input);
                htm = htm + input;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // A reply cut off part way counts as none.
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
     * Stores the dialog, the context and the type to send; no request starts until the caller
     * executes the task.
     */
    public GetEmplStatus(ProgressDialog pdia, Context context, int type)
    {
        this.pdia = pdia;
        this.context = context;
        this.type = type;
    }

    @Override
    protected void onPreExecute()
    {

        super.onPreExecute();

        }

    /**
     * Runs on the worker thread, so it must not touch views. It returns false at once when
     * MainActivity.adress is empty, because that address is the first field of the body.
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
                url = new URL(prefix+MainActivity.IP+":"+MainActivity.port+"/iclock/GetEmplStatus");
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
            // Asks the server to close the connection after the reply. The 5000 ms connect and
            // 10000 ms read limits make a silent server fail the matching call, so it cannot hold
            // the worker thread without end.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            // setDoOutput above lets a body be written. A ProtocolException here is only printed
            // and leaves erfolgreich true.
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
            // From here each step checks erfolgreich, so the first failure skips every later step
            // and falls through to a false result.
            if (erfolgreich)
            {
                //Daten übergeben
                String data = MainActivity.adress+"\t"+Integer.toString(type)+"\t";
                // The body is the address and the type, each followed by a tab: address "A1" with
                // type 3 gives "A1\t3\t", sent as UTF-8 bytes.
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
                        // Closing the output stream ends the body before the response is asked
                        // for.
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
                    // getInputStream throws for an error status such as 404, so such replies also
                    // give false.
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
                        // A read error inside readStream leaves htm empty, so the result is
                        // false.
                        readStream(is);
                    }
                    if (erfolgreich)
                    {
                        // A reply made only of empty lines also counts as empty, because
                        // readStream drops the line breaks.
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
     * Empty; the task never calls publishProgress.
     */
    protected void onProgressUpdate(byte[]... values)
    {

    }
    /**
     * Runs on the main thread instead of onPostExecute when the task is cancelled. It only logs,
     * under the same tag that GetOpenProjects and GetWorks use.
     */
    protected void onCancelled()
    {
        Log.i("AsyncTask2", "Cancelled.");
    }
}
