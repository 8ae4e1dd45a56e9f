/*
 * Sends one request to the server's /iclock/SendRequest path on a background thread and leaves the
 * raw reply in the static htm. A caller fills the public request fields before the task runs;
 * doInBackground builds the URL from MainActivity's connection settings, opens and connects the
 * connection, writes the tab-separated body and reads the reply. Each step after the URL is
 * guarded by the pass flag, so the first failure skips every later step and the task returns
 * false. htm is shared by all instances and is cleared when a task is created and again before
 * each read.
 */
package de.dalvilor.projekt.Requests;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import de.dalvilor.projekt.MainActivity;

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

/**
 * Background task that POSTs a clocking request (type 0) or an absence request (type 1) to
 * SendRequest and keeps the raw reply in htm. The result is true only if every step succeeds and
 * the reply is non-empty.
 */
public class SendRequest extends AsyncTask<Void, byte[], Boolean>
{
    /**
     * Static, so every caller sees the reply of whichever task last created or read; running two
     * tasks at once mixes their results.
     */
    public static String htm = "";
    protected Context context;
    /**
     * Request fields are read only when the body is built, so they must be set before the task is
     * executed.
     */
    public int requesttype = 0;
    public String requestdate = "";
    public String requesttime = "";
    public String requestfunctioncode = "";
    public String requestcomment = "";

    private void readStream(InputStream in) {
        // Cleared first, so a failed or empty read never leaves an earlier reply behind.
        htm = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            while ((line = reader.readLine()) != null) {
                System.out.println(line);
                // readLine drops line endings and nothing is put back, so a reply of "OK" and
                // "done" on two lines becomes "OKdone".
                htm = htm + line;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A reply cut off part way counts as none.
            htm = "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public SendRequest(ProgressDialog pdia, Context context) {
        // Resets the shared reply, so text left over from an earlier task is not taken as this
        // task's answer.
        htm = "";
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // With no app ID there is nothing to identify the sender, so the task fails before any
        // network work.
        if(MainActivity.adress.isEmpty()) return false;

        boolean pass = true;
        String urlCode = "/iclock/SendRequest";
        URL url = null;
        try
        {
            if (MainActivity.httpsOn)
            {
                url = new URL("https://" + MainActivity.IP + ":" + MainActivity.port + urlCode);
            }
            else
            {
                url = new URL("http://" + MainActivity.IP + ":" + MainActivity.port + urlCode);
            }
        } catch (MalformedURLException e)
        {
            e.printStackTrace();
            return false;
        }

        HttpURLConnection conn = null;

        try
        {
            conn = (HttpURLConnection) url.openConnection();
        } catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
        // Connecting may take up to 5 seconds and each read up to 10; a timeout raises an
        // IOException, which turns pass false.
        conn.setRequestProperty("Connection", "Close");
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        conn.setDoOutput(true);
        try
        {
            // A failure here is only printed and the task carries on.
            conn.setRequestMethod("POST");
        } catch (ProtocolException e)
        {
            e.printStackTrace();
        }
        try
        {
            // From here on, a failed step sets pass false and every later block is skipped, so the
            // method falls through to return false.
            conn.connect();
        } catch (IOException e)
        {
            e.printStackTrace();
            pass = false;
        }

        if(pass) {
            byte[] bytes = new byte[0];
            try
            {
                // Six tab-separated fields with a trailing tab: address, type, date, time, function
                // code and comment.
                String data = MainActivity.adress + "\t" + requesttype + "\t" + requestdate + "\t" + requesttime + "\t"
                        + requestfunctioncode + "\t" + requestcomment + "\t";
                // UTF-8 keeps non-ASCII characters in the comment intact in the request body.
                bytes = data.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                pass = false;
            }

            if(pass)
            {
                OutputStream out = null;
                try
                {
                    out = conn.getOutputStream();
                } catch (IOException e)
                {
                    e.printStackTrace();
                    pass = false;
                }

                if(pass)
                {
                    try
                    {
                        out.write(bytes);
                        // Closing the output ends the body before the reply is read.
                        out.close();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                        pass = false;
                    }
                    if(pass) {
                        try
                        {
                            // HttpURLConnection throws here for an error status such as 404 or
                            // 500, so such replies count as failure.
                            InputStream in = conn.getInputStream();
                            readStream(in);
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                            pass = false;
                        }

                        if(pass)
                        {
                            // Success only if the server sent a response
                            pass = !htm.isEmpty();
                        }
                    }
                }
            }
        }

        // True only says that some non-empty text came back; its content is not checked, so
        // callers must inspect htm for the server's verdict.
        return pass;
    }
    @Override
    protected void onCancelled() {
        // Cancelling only logs; htm keeps whatever was read before.
        Log.i("AsyncTask2", "Cancelled.");
    }
}
