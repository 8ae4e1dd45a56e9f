/*
 * Runs a worker thread that, while MainActivity.checkOfflineLog stays set, waits timeout
 * milliseconds and then tries to upload all pending offline clockings as one POST.
 * sendOfflineClockings builds a tab-separated payload from the OffLogs rows and sends it over HTTP
 * or HTTPS to the host and port held in MainActivity. readStream collects the reply into the
 * static htm buffer. A reply containing "<1>#" or starting with "OK" marks the pending rows as
 * sent and clears the flag, which ends the loop and stops the service.
 */
package de.dalvilor.projekt;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BackgroundService extends Service {
    private static final String TAG = "BackgroundService";
    /**
     * Set in onCreate and cleared in onDestroy; it only decides whether the loop logs its
     * heartbeat line.
     */
    private boolean isRunning = false;
    /**
     * Delay in milliseconds before each upload attempt; it is public and static, so a change takes
     * effect at the next sleep.
     */
    public static int timeout = 10000;
    /**
     * Reply body of the last upload, shared by all instances: readStream writes it and
     * sendOfflineClockings tests it.
     */
    public static String htm="";

    @Override
    public void onCreate() {
        Log.i(TAG, "Service onCreate");
        isRunning = true;

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Service onStartCommand");

        //Creating new thread for my service
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Retry sending offline clockings until none are pending
                while (MainActivity.checkOfflineLog) {
                    try {
                        Thread.sleep(timeout);
                        sendOfflineClockings();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(isRunning){
                        Log.i(TAG, "Service running");
                    }

                }

                //Stop service once it finishes its task
                BackgroundService.this.stopSelf();
                // Cleared after stopSelf so that other code reading this flag can start the
                // transfer service again.
                MainActivity.offlinetransferServicerunning=false;
            }
        }).start();

        // START_STICKY asks the system to recreate the service after it is killed, and each
        // onStartCommand starts a new worker thread.
        return Service.START_STICKY;
    }

    /**
     * Reformats an eight-digit yyyyMMdd string into yyyy.MM.dd, the date form used in the payload
     * lines. A parse error is only printed.
     */
    public String convert(String date) {
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
        Date date1 = null;
        try {
            date1 = sdf1.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd");
        return sdf2.format(date1);
    }

    private void readStream(InputStream in) {
        // Reset first so that the buffer holds only this reply. Each line is kept with a CRLF
        // ending, so a reply of OK becomes "OK\r\n" and still passes the startsWith test.
        htm="";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            while ((line = reader.readLine()) != null) {
                System.out.println(line);
                htm = htm + line+"\r\n";
            }
        } catch (IOException e) {
            e.printStackTrace();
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
     * Returns true when nothing is pending or when every network step succeeded. A true result
     * alone does not mark rows as sent; only the reply check below does that.
     */
    protected Boolean sendOfflineClockings() {
        String payload = "";
        boolean sethandlerbool = true;
        DatabaseHandler db = new DatabaseHandler(MainActivity.currentMainActivity);

        List<Logs> offlineLogs = db.getAllOfflineLogs();
        // With no pending rows the flag is cleared, so the worker loop stops without opening a
        // connection.
        if(offlineLogs.size()==0){
            MainActivity.checkOfflineLog=false;
            return true;
        }

        for (int i = 0; i < offlineLogs.size(); i++) {
            if (!offlineLogs.get(i).getOnline()) {
                // Each pending clocking adds one line: address, converted date and time, function,
                // longitude, latitude, then the fixed fields 0 and 1, tab-separated and ending in
                // a newline.
                payload += MainActivity.adress + "\t" +convert(offlineLogs.get(i).getDate()) +" "+ offlineLogs.get(i).getTime()+"\t" + offlineLogs.get(i).getFunc() + "\t" + offlineLogs.get(i).getLongitude() + "\t" + offlineLogs.get(i).getLatitude() + "\t0\t1\n";
            }
        }
        // Stamp is the row count with the character 1 appended as text, so three pending rows give
        // Stamp=31.
        String uri = "/iclock/cdata?SN=MACTEL" + MainActivity.adress + "&table=ATTLOG_MOBILE&Stamp=" + offlineLogs.size()+"1";

        URL url = null;
        try {
            if (MainActivity.httpsOn) {
                url = new URL("https://" + MainActivity.IP + ":" + MainActivity.port + uri);
            } else {
                url = new URL("http://" + MainActivity.IP + ":" + MainActivity.port + uri);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        HttpURLConnection connection = null;
        try {
            connection =  (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The server is asked to close the connection after this one exchange; connecting may take
        // at most 5 seconds and each read at most 10.
        connection.setRequestProperty("Connection", "Close");
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        connection.setDoOutput(true);


        try {
            connection.setRequestMethod("POST");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
        try {
            connection.connect();
        } catch (IOException e) {
            // From here on each step runs only while sethandlerbool is still true. The first
            // failure skips every later step, and the method returns false.
            sethandlerbool = false;
            e.printStackTrace();
        }

        byte[] outputBytes = {};
        OutputStream os = null;
        if (sethandlerbool) {
            try {
                outputBytes = payload.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                sethandlerbool = false;

                e.printStackTrace();
            }

            if (sethandlerbool) {
                try {
                    os = connection.getOutputStream();
                } catch (IOException e) {
                    sethandlerbool = false;

                    e.printStackTrace();
                }


                if (sethandlerbool) {
                    try {
                        os.write(outputBytes);
                    } catch (IOException e) {
                        sethandlerbool = false;
                        e.printStackTrace();
                    }

                    if (sethandlerbool) {
                        try {
                            os.close();

                        } catch (IOException e) {
                            sethandlerbool = false;
                            e.printStackTrace();
                        }


                        if (sethandlerbool) {

                            try {
                                readStream(connection.getInputStream());
                            } catch (IOException e) {
                                sethandlerbool = false;
                                e.printStackTrace();
                            }

                            if (sethandlerbool) {
                                // Only these reply forms count as acceptance. The flag is then
                                // cleared and every OffLogs row still marked offline is switched
                                // to online, so the next call finds nothing pending.
                                if (htm.contains("<1>#") || htm.startsWith("OK")) {
                                    MainActivity.checkOfflineLog = false;
                                    DatabaseHandler db2 = new DatabaseHandler(MainActivity.currentMainActivity);
                                    db2.updateOfflineLogs();
                                }
                            }
                        }
                    }
                }
            }
        }
        connection.disconnect();
        return sethandlerbool;

    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "Service onBind");
        return null;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        Log.i(TAG, "Service onDestroy");
    }
}
