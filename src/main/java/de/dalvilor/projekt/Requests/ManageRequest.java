/*
 * Posts the address, a request id and a numeric status to the server's ManageRequest path on a
 * background thread and keeps the reply text in the static htm field. doInBackground builds the
 * URL from MainActivity's IP, port and httpsOn settings, writes the three values as a
 * tab-separated body, then reads the reply through readStream. Each step after connecting runs
 * only while the pass flag is true, so the first failure skips the rest. The task returns true
 * only when a non-empty reply was read, and a newer task of this class overwrites the reply an
 * older one left in htm.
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

public class ManageRequest extends AsyncTask<Void, byte[], Boolean>
{
    /**
     * Static, so all instances of this class share one reply string; the constructor and
     * readStream both reset it.
     */
    public static String htm = "";
    private ProgressDialog pdia;
    private Context context;
    public static Date now = new Date();
    public boolean check = false;
    public List<String> codes = new ArrayList<String>();
    /**
     * Third body field, sent after the address and reqid.
     */
    public int status = 0;
    /**
     * Second body field, written exactly as given between tabs.
     */
    public String reqid = "";


    /**
     * Lines are concatenated without their line breaks, so "a\nb" ends up as "ab". The platform
     * default charset decodes the bytes. If reading fails midway, htm is left empty, as a reply cut
     * off part way counts as none.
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

    @SuppressWarnings("deprecation")
    public ManageRequest(ProgressDialog pdia, Context context, String reqid, int status) {
        htm = "";
        this.pdia = pdia;
        this.context = context;
        this.status = status;
        this.reqid = reqid;
    }
    //Auto run when task starts
    @Override
    protected void onPreExecute(){
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // With no address nothing is sent and the task fails before opening any connection.
        if(MainActivity.adress.isEmpty()) return false;

        boolean pass = true;
        // There is no query string; the address, id and status all go in the body.
        String urlCode = "/iclock/ManageRequest";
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
        // The server is asked to close the socket after the exchange; connecting may take 5 s and
        // each read 10 s at most.
        conn.setRequestProperty("Connection", "Close");
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        // Required for getOutputStream below to accept a body; otherwise that call throws.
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
            // From here pass gates every step, so one failure skips all the later ones.
            pass = false;
        }

        if(pass) {
            byte[] bytes = new byte[0];
            try
            {
                // Every field ends with a tab, the last too; with adress "A", reqid "R9" and
                // status 1 the body is "A\tR9\t1\t".
                String data = MainActivity.adress + "\t" + reqid + "\t" + Integer.toString(status) + "\t";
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
                            // Closing the output finishes the request body, which must come before
                            // reading the reply.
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
                                // above, so such a reply counts as failure.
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

        // Only the success flag is returned; the reply text stays in the static htm.
        return pass;
    }
    @Override
    protected void onProgressUpdate(byte[]... values)
    {
    }
    /**
     * Logs under the tag "AsyncTask2", the same tag the other request tasks in this package use.
     */
    @Override
    protected void onCancelled() {
        Log.i("AsyncTask2", "Cancelled.");
    }
}
