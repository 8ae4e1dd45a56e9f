/*
 * Sends one POST to the server's GetRequestCodes path on a background thread and keeps the reply
 * text in the static htm field. doInBackground builds the URL from MainActivity's IP, port and
 * httpsOn settings, sends MainActivity.adress as a UTF-8 body, then reads the reply through
 * readStream. Each step runs only while the pass flag is still true, so the first failure skips
 * the rest and the task returns false. It returns true only when a non-empty reply arrived.
 * Because htm is static, the newest task of this class overwrites what an earlier one stored.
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GetRequestCodes extends AsyncTask<Void, byte[], Boolean>
{
    /**
     * Static, so every instance of this class reads and writes the same string; the constructor
     * and readStream both reset it to empty.
     */
    public static String htm = "";
    private ProgressDialog pdia;
    private Context context;
    public static Date now = new Date();
    public boolean check = false;
    public List<String> codes = new ArrayList<String>();

    /**
     * Lines are joined with their line breaks dropped, so "a\nb" arrives as "ab". The platform
     * default charset decodes the bytes. On a read error htm is left empty, as a reply cut off
     * part way counts as none.
     */
    private void readStream(InputStream in) {
        htm = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            while ((line = reader.readLine()) != null) {
                System.out.println(line);
                htm = htm + line;
            }
        } catch (IOException e) {
            e.printStackTrace();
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

    /**
     * htm stays empty from here until a reply is read, unless another task of this class writes it
     * in the meantime.
     */
    @SuppressWarnings("deprecation")
    public GetRequestCodes(ProgressDialog pdia, Context context) {
        htm = "";
        this.pdia = pdia;
        this.context = context;
    }
    //Auto run when task starts
    @Override
    protected void onPreExecute(){
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // With no address nothing is sent: the task fails at once, before any connection is
        // opened.
        if(MainActivity.adress.isEmpty()) return false;

        boolean pass = true;
        // The address goes into the query string as well as the body; with adress "7" the path is
        // "/iclock/GetRequestCodes?SN=MACTEL7".
        String urlCode = "/iclock/GetRequestCodes?SN=MACTEL" + MainActivity.adress;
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
        // Asks the server to close the socket after this one exchange; connecting may take at most
        // 5 s and each read 10 s before an IOException ends that step.
        conn.setRequestProperty("Connection", "Close");
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        // Needed so that getOutputStream below may send a body; without it that call throws.
        conn.setDoOutput(true);
        try
        {
            conn.setRequestMethod("POST");
        } catch (ProtocolException e)
        {
            e.printStackTrace();
        }
        try
        {
            conn.connect();
        } catch (IOException e)
        {
            e.printStackTrace();
            // pass is the single flag for the chain below; once it is false every later step is
            // skipped and control falls through to disconnect.
            pass = false;
        }

        if(pass) {
            byte[] bytes = new byte[0];
            try
            {
                String data = MainActivity.adress;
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
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                        pass = false;
                    }

                    if(pass)
                    {
                        try
                        {
                            // Closing the body stream completes the request, which has to happen
                            // before the reply is read.
                            out.close();
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                            pass = false;
                        }
                        if(pass) {
                            try
                            {
                                // HttpURLConnection throws here for an HTTP status of 400 or
                                // above, so such replies count as failure.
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
        }

        // Reached on every path once the connection was opened, whether pass is true or false.
        conn.disconnect();
        return pass;
    }
    @Override
    protected void onProgressUpdate(byte[]... values)
    {
    }
    /**
     * Runs in place of onPostExecute when the task is cancelled and only logs.
     */
    @Override
    protected void onCancelled() {
        Log.i("AsyncTask2", "Cancelled.");
    }
}
