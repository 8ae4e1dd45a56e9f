/*
 * Fetches cost centers from the server in the background: doInBackground posts the stored address
 * and a filter to the GetCostCenters endpoint, and readStream collects the reply into the static
 * htm. The task returns true only when every step succeeds and the reply is non-empty, and a
 * caller reads the text from htm afterwards. Because htm is static, all instances share it, and
 * each new task clears it in its constructor.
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

public class GetCostcenter extends AsyncTask<Void, byte[], Boolean> {
    public boolean check = false;
    /**
     * Shared by all instances; a second task started before a first one finishes overwrites the
     * first reply.
     */
    public static String htm="";
    public static Date now = new Date();
    private ProgressDialog pdia;
    private Context context;
    public List<String> codes = new ArrayList<String>();
    String filter="";

    public GetCostcenter(ProgressDialog pdia, Context context,String filter) {
        htm="";
        this.pdia = pdia;
        this.context = context;
        this.filter = filter;
    }

    /**
     * Lines are joined with no separator, so a reply of a then b on two lines becomes ab. An
     * IOException while reading resets htm to the empty string, which doInBackground then reports
     * as false.
     */
    private void readStream(InputStream in) {

        BufferedReader reader = null;
        htm="";
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            while ((line = reader.readLine()) != null) {
                System.out.println(line);
                htm += line;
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
        return;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(final Void... args) {
        // An empty stored address means no request is made and the result is false.
        if (MainActivity.adress.isEmpty()) {
            return false;
        }
        boolean ret = false;
        URL url = null;
        try {
            // The scheme follows MainActivity.httpsOn, and host and port come from MainActivity's
            // static IP and port fields.
            final String prefix = (MainActivity.httpsOn) ? "https://" : "http://";
            url = new URL(prefix + MainActivity.IP + ":" + MainActivity.port + "/iclock/GetCostCenters");
        } catch (final MalformedURLException e) {
            e.printStackTrace();
            return false;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
        } catch (final IOException e) {
            e.printStackTrace();
            return false;
        }
        connection.setRequestProperty("Connection", "Close");
        // Connecting may take up to 5 seconds and each read up to 10; a timeout surfaces as an
        // IOException and ends in false.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        connection.setDoOutput(true);
        try {
            connection.setRequestMethod("POST");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }

        // Each later step runs only while error is still false, so the first failure skips the
        // rest and leaves ret false; from here on the connection is disconnected at the end in
        // every case.
        boolean error = false;
        try {
            connection.connect();
        } catch (final IOException e) {
            e.printStackTrace();
            error = true;
        }

        if (!error) {
            OutputStream out = null;
            byte[] data = null;
            // The body is the address, a tab, the filter and a closing tab, sent as UTF-8; address
            // A and filter 12 give A\t12\t.
            final String header = MainActivity.adress + "\t"+filter+"\t";
            try {
                data = header.getBytes("UTF-8");
            } catch (final UnsupportedEncodingException e) {
                error = true;
                e.printStackTrace();
            }
            if (!error) {
                try {
                    out = connection.getOutputStream();
                } catch (final IOException e) {
                    e.printStackTrace();
                    error = true;
                }
                if (!error) {
                    try {
                        out.write(data);
                    } catch (final IOException e) {
                        e.printStackTrace();
                        error = true;
                    }
                    if (!error) {
                        try {
                            out.close();
                        } catch (final IOException e) {
                            e.printStackTrace();
                            error = true;
                        }
                        if (!error) {
                            try {
                                final InputStream in = connection.getInputStream();
                                readStream(in);
                            } catch (final IOException e) {
                                error = true;
                                e.printStackTrace();
                            }

                            if(!error) {
                                // An empty reply counts as failure even when the exchange itself
                                // worked.
                                if (!htm.isEmpty()) {
                                    ret = true;
                                }


                            }
                        }
                    }
                }
            }
        }
        connection.disconnect();
        return ret;
    }

    @Override
    protected void onCancelled() {
        Log.i("AsyncTask2", "Cancelled.");
    }

    @Override
    protected void onProgressUpdate(byte[]... buffers) {
    }
}
