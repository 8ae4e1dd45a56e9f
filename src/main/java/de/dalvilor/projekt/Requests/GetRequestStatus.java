/*
 * Posts the address and a numeric type to the server's GetRequestStatus path on a background
 * thread and keeps the reply text in this task's own htm field. doInBackground builds the URL from
 * MainActivity's IP, port and httpsOn settings, writes the tab-separated body, then reads the
 * reply through readStream. Each network step runs only while the pass flag is true, so the first
 * failure skips the rest. The task returns true only when a non-empty reply was read, and it
 * disconnects on every path after the connection was opened.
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

public class GetRequestStatus extends AsyncTask<Void, byte[], Boolean>
{
    /**
     * Each task keeps its own reply, so a task running at the same time can't change it.
     */
    public String htm = "";
    private ProgressDialog pdia;
    private Context context;
    public static Date now = new Date();
    public boolean check = false;
    public List<String> codes = new ArrayList<String>();
    /**
     * Sent as the second tab-separated field of the body; the constructor sets it.
     */
    public int type = 0;


    /**
     * Line breaks are dropped while joining, so "a\nb" becomes "ab". Decoding uses the platform
     * default charset. If reading fails part way, htm is left empty, as a reply cut off part way
     * counts as none.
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
    public GetRequestStatus(ProgressDialog pdia, Context context, int type) {
        this.pdia = pdia;
        this.context = context;
        this.type = type;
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
        // There is no query string on this path; the address travels only in the body.
        String urlCode = "/iclock/GetRequestStatus";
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
        // The server is asked to close the socket after this exchange; connecting is limited to 5
        // s and each read to 10 s.
        conn.setRequestProperty("Connection", "Close");
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        // Needed for getOutputStream below to accept a body; without it that call throws.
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
            // From here on pass gates every step, so one failure skips all later ones and leads
            // straight to disconnect.
            pass = false;
        }

        if(pass) {
            byte[] bytes = new byte[0];
            try
            {
                // Every field ends with a tab, the last one too; with adress "A" and type 2 the
                // body is "A\t2\t".
                String data = MainActivity.adress + "\t" + Integer.toString(type) + "\t";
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
                            // Closing the output finishes the request body, which must happen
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
                                // above, so those replies end as failure.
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

        // Runs whether pass is true or false, as no return comes between opening the connection
        // and here.
        conn.disconnect();
        return pass;
    }
    @Override
    protected void onProgressUpdate(byte[]... values)
    {
    }
    @Override
    protected void onCancelled() {
        Log.i("AsyncTask2", "Cancelled.");
    }
}
