/*
 * Posts the address and a numeric type to the server's GetRequestsToManage path on a background
 * thread and keeps the reply text in the static htm field. doInBackground builds the URL from
 * MainActivity's IP, port and httpsOn settings, writes the tab-separated body, then reads the
 * reply through readStream. Every step after connecting runs only while the pass flag is true, so
 * the first failure skips the rest. The task returns true only when a non-empty reply was read;
 * because htm is static, a newer task of this class overwrites an older one's reply.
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

public class GetRequestsToManage extends AsyncTask<Void, byte[], Boolean>
{
    /**
     * Static, so every instance of this class shares one reply string; the constructor and
     * readStream both reset it.
     */
    public static String htm = "";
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
     * Lines are joined with their line breaks dropped, so "a\nb" arrives as "ab", and the bytes
     * decode with the platform default charset. htm is cleared first, so a failed read leaves it
     * empty.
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

    @SuppressWarnings("deprecation")
    public GetRequestsToManage(ProgressDialog pdia, Context context, int type) {
        // Clears the shared reply, so htm stays empty until this or another task of this class
        // reads one.
        htm = "";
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
        // With no address nothing is sent and the task fails before any connection is opened.
        if(MainActivity.adress.isEmpty()) return false;

        boolean pass = true;
        // There is no query string; the address goes only in the body.
        String urlCode = "/iclock/GetRequestsToManage";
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
        // getOutputStream below throws unless output was enabled here.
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
            // pass now gates each later step, so the first failure skips the rest.
            pass = false;
        }

        if(pass) {
            byte[] bytes = new byte[0];
            try
            {
                // Each field ends with a tab, the last too; with adress "A" and type 1 the body is
                // "A\t1\t".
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
                            // Closing the output completes the request body before the reply is
                            // read.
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
                                // above, so such a reply ends as failure.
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

        // Only the success flag is returned; the reply text itself stays in the static htm.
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
