/*
 * Downloads one week of clockings from the configured clock server off the UI thread, parses the
 * tagged text reply and replaces the stored clockings and per-day account balances for that range.
 * The constructor copies the range choice from WeeklyOvw and moves the static now back to Monday.
 * onPreExecute shows a progress dialog. doInBackground builds the URL, reads the body into the
 * static htm and walks it day by day, writing through DatabaseHandler and DatabaseHandler6.
 * onPostExecute closes the dialog and asks the parent WeeklyOvw to redraw its rows.
 */
package de.dalvilor.projekt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The Boolean result is null on every return path of doInBackground, and the byte[] progress type
 * is never published.
 */
public class LogDownload extends AsyncTask<Void, byte[], Boolean> {

    /**
     * Static, so the latest constructed task sets it; onPostExecute casts it to WeeklyOvw.
     */
    private static Activity mParentActivity;
    private ProgressDialog pdia;
    /**
     * Holds the last reply body. The constructor clears it and readStream fills it, so a failed
     * request leaves it empty and nothing is stored.
     */
    static public String htm = "";
    /**
     * Set once when the class loads; each constructor only steps it back to Monday, so it keeps
     * the Monday of that first week.
     */
    static public Date now = new Date();
    public String table = "";
    /**
     * True means the range comes from WeeklyOvw.start and end; false means doInBackground computes
     * the current Monday to Sunday itself.
     */
    public boolean check = false;
    /**
     * The same start and end strings go into the query and into both delete calls.
     */
    public String start = "";
    public String end = "";
    private Context context;

    public LogDownload(Activity parentActivity, ProgressDialog progressDialog, Context context)
    {
        htm = "";
        mParentActivity = parentActivity;
        pdia = progressDialog;
        this.context = context;
        check = WeeklyOvw.check;
        start = WeeklyOvw.start;
        end = WeeklyOvw.end;

        // Steps back one day at a time until Monday, at most six steps: a Thursday goes back three
        // days, a Monday not at all.
        Calendar c = Calendar.getInstance(context.getResources().getConfiguration().locale);
        c.setTime(now);
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        while (dayOfWeek != Calendar.MONDAY) {
            c.add(Calendar.DATE, -1);
            dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        }
        now = c.getTime();
    }

    /**
     * Lines are joined without separators, so the tag searches do not depend on how the server
     * breaks lines. The result lands in the static htm; after a read error it is empty, as a
     * reply cut off part way counts as none.
     */
    private void readStream(InputStream inputStream) {
        BufferedReader br = null;
        htm = "";
        try {
            br = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while (( line = br.readLine()) != null) {
                System.out.println(line);
                htm += line;
            }
        } catch (IOException e) {
            e.printStackTrace();
            htm = "";
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the dialog passed to the constructor. The title and message are StaticID texts 35
     * and 36 in the selected language, and the dialog can't be cancelled by the user.
     */
    protected void onPreExecute() {
        super.onPreExecute();
        StaticID staticID = new StaticID();
        pdia = ProgressDialog.show(context, staticID.getIDText(35, MainActivity.selectedlanguage), staticID.getIDText(36, MainActivity.selectedlanguage), false, false);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        URL url = null;
        HttpURLConnection urlConnection = null;
        String u = "";
        // Servers with iClockServer 0 serve the page at the root; any other value adds the /iclock
        // prefix.
        if (check) {
            if (MainActivity.iClockServer == 0) {
                u = "/getclocks.html?start=" + start + "&end=" + end;
            }
            else {
                u = "/iclock/getclocks.html?start=" + start + "&end=" + end;
            }
        }
        else
        {
            // DAY_OF_WEEK counts Sunday as 1; after subtracting one, Sunday is moved to 7, so this
            // steps back (day - 1) days to Monday: a Wednesday (3) moves back 2, a Sunday (7) 6.
            Calendar c = Calendar.getInstance(Locale.GERMANY);
            int dayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
            if (dayOfWeek == 0) dayOfWeek = 7;
            int addToCurrentDay = dayOfWeek - 1;
            c.add(Calendar.DATE, addToCurrentDay * (-1));
            Date monday = c.getTime();
            // Both ends of the range are formatted as yyyyMMdd, and Sunday is Monday plus six
            // days.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

            start = dateFormat.format(monday);
            c.add(Calendar.DATE, 6);
            Date sunday = c.getTime();

            end = dateFormat.format(sunday);

            if (MainActivity.iClockServer == 0) {
                u = "/getclocks.html?start=" + start + "&end=" + end;
            }
            else {
                u = "/iclock/getclocks.html?start=" + start + "&end=" + end;
            }
        }

        try {
            // The scheme follows httpsOn, and host and port come from MainActivity.
            url = new URL((MainActivity.httpsOn ? "https://" : "http://") + MainActivity.IP  + ":" + MainActivity.port + u);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }

        try {
            urlConnection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // The cookie carries MainActivity.adress to the server, and Connection: Close asks the
        // server to drop the link after the reply.
        urlConnection.setRequestProperty("Cookie", "PHPSESSID=; NCSESSID=MACTEL="+MainActivity.adress);
        urlConnection.setRequestProperty("Connection", "Close");

        // A connect beyond 5 s or a read stall beyond 10 s raises an IOException, which the
        // catches below only log.
        urlConnection.setConnectTimeout(5000);
        urlConnection.setReadTimeout(10000);
        try {
            urlConnection.setRequestMethod("GET");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }

        // A failed connect is only logged. getInputStream then throws as well, readStream is
        // skipped, and htm stays empty.
        try {
            urlConnection.connect();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.i("AsyncTask2", "Creating Socket");
        try {
            readStream(urlConnection.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // table keeps the whole reply, while tableN is cut down one day at a time.
        table = htm;
        String tableN = table;

        // An empty body leaves the database untouched.
        if (tableN.length() != 0)
        {
            // Old data for the range is deleted only when the reply holds at least one closed date
            // block, so a reply without one keeps what is stored.
            if (tableN.contains("</#DATE#>"))
            {
                DatabaseHandler db = new DatabaseHandler(context);
                db.deleteClockings(start, end);

                DatabaseHandler6 db6 = new DatabaseHandler6(context);
                db6.deletePeriod(start, end);

                // Each pass takes the text from the start of tableN through the first "/#DATE#>",
                // whose 8 characters are included, as one day.
                while (tableN.contains("#DATE#") && tableN.contains("/#DATE#>")) /** Jeder Tag **/
                {
                    List<String> time = new ArrayList<String>();
                    List<String> color = new ArrayList<String>();
                    List<String> mcshort = new ArrayList<String>();
                    List<String> longitude = new ArrayList<String>();
                    List<String> latitude = new ArrayList<String>();
                    List<String> accntn = new ArrayList<String>();
                    List<String> accntv = new ArrayList<String>();
                    List<String> accntid = new ArrayList<String>();

                    String day = tableN.substring(0, tableN.indexOf("/#DATE#>") + 8);
                    // The date text runs up to the first '>' and starts three characters after
                    // "E#". It is parsed as dd.MM.yy and rewritten as yyyyMMdd for storage.
                    String dayDate = day.substring(0, day.indexOf(">"));
                    dayDate = dayDate.substring(dayDate.indexOf("E#") + 3);
                    SimpleDateFormat fmt = new SimpleDateFormat("dd.MM.yy");
                    Date dt = null;
                    try {
                        dt = fmt.parse(dayDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        // A day whose date can't be read is skipped; the other days are still
                        // stored.
                        tableN = tableN.substring(tableN.indexOf("/#DATE#>") + 8);
                        continue;
                    }
                    SimpleDateFormat toFmt = new SimpleDateFormat("yyyyMMdd");
                    dayDate = toFmt.format(dt);

                    String accounts;
                    // Only the text before the closing accounts tag is searched for accounts. The
                    // daily value is stored under id "#dailymc#", with its colour as the value, or
                    // "16777215" (0xffffff) when no colour tag is present.
                    if (day.contains("</#ACCOUNTS#>")) {
                        accounts = day.substring(0, day.indexOf("</#ACCOUNTS#>"));
                        if (accounts.contains("<#DAILYMC#>")) {
                            String dailyMC = accounts.substring(accounts.indexOf("<#DAILYMC#>") + 11);
                            dailyMC = dailyMC.substring(0, dailyMC.indexOf("<"));

                            accntid.add("#dailymc#");
                            accntn.add(dailyMC);

                            String dmcColor = Integer.toString(0xffffff);
                            if (accounts.contains("<#DMCCOLOR#>")) {
                                dmcColor = accounts.substring(accounts.indexOf("<#DMCCOLOR#>") + 12);
                                dmcColor = dmcColor.substring(0, dmcColor.indexOf("<"));
                            }
                            accntv.add(dmcColor);
                        }
                    } else {
                        // A text without any account tags, so the account loop below does not run.
                        accounts = "Nichts Da";
                    }

                    // The id, name and value lists grow together, so index i describes one
                    // account. Each field is read up to the next '<'.
                    while (accounts.contains("<#ACCOUNTID#>"))
                    {
                        String accountID = accounts.substring(accounts.indexOf("<#ACCOUNTID#>") + 13);
                        accntid.add(accountID.substring(0, accountID.indexOf("<")));

                        String accountName = accountID.substring(accountID.indexOf("<#ACCOUNTNAME#>") + 15);
                        accntn.add(accountName.substring(0, accountName.indexOf("<")));

                        // the remainder after the value tag holds the next accounts
                        accounts = accountName.substring(accountName.indexOf("<#ACCOUNTVALUE#>") + 16);
                        accntv.add(accounts.contains("<") ? accounts.substring(0, accounts.indexOf("<")) : accounts);
                    }

                    // One SollIstSaldo row per account, keyed by the day's yyyyMMdd date.
                    for (int i = 0; i<accntn.size(); i++)
                    {
                        db6.addSollIstSaldo(new SollIstSaldo(dayDate, accntid.get(i), accntn.get(i), accntv.get(i)));
                    }

                    // Each pass reads the text between the first TIME tag and the first closing
                    // TIMESTAMP tag, then cuts day past that closing tag (14 characters) so the
                    // next pass finds the next stamp. The fields are read in order: time, colour,
                    // short code, latitude, longitude.
                    while (day.contains("<#TIMESTAMP#>"))
                    {
                        String clockTime = day.substring(day.indexOf("<#TIME#>") + 8);
                        clockTime = clockTime.substring(0, clockTime.indexOf("</#TIMESTAMP#>"));
                        day = day.substring(day.indexOf("</#TIMESTAMP#>") + 14);
                        time.add(clockTime.substring(0, clockTime.indexOf("<")));
                        String pColor = clockTime.substring(clockTime.indexOf("<#COLOR#>")+9);
                        color.add(pColor.substring(0, pColor.indexOf("<")));
                        String mcsh = pColor.substring(pColor.indexOf("<#MCSHORT#>")+11);
                        mcshort.add(mcsh.substring(0, mcsh.indexOf("<")));
                        String lat = mcsh.substring(mcsh.indexOf("<#LATITUDE#>")+12);
                        // An empty latitude is stored as "0".
                        if (lat.substring(0, lat.indexOf("<")).length() < 1)
                        {
                            latitude.add("0");
                        }
                        else
                        {
                            latitude.add(lat.substring(0, lat.indexOf("<")));
                        }
                        // The closing stamp tag is already removed, so longitude is everything
                        // after its tag, and an empty value becomes "0".
                        String lon = lat.substring(lat.indexOf("<#LONGITUDE#>")+13);
                        if (lon.length() < 1)
                        {
                            longitude.add("0");
                        }
                        else
                        {
                            longitude.add(lon);
                        }
                    }

                    db.getLogsCount();
                    for (int i = 0; i<time.size(); i++)
                    {
                        // The stamp is the clocking's index within its day, online is always true
                        // and the short code goes in as func.
                        db.addLogs(new Logs(1, i, MainActivity.adress, dayDate, time.get(i), true, "Projekt", longitude.get(i), latitude.get(i), mcshort.get(i)));
                    }

                    // Moves past this day's closing tag so the loop condition sees the remaining
                    // days.
                    tableN = tableN.substring(tableN.indexOf("/#DATE#>") + 8);
                }
                Log.i("Test", "All done!");
            }
        }
        return null;
    }

    /**
     * Turns yyyyMMdd into "dd.MM.". An unparsable input leaves dt null, and the format call then
     * throws.
     */
    public String convert(String input) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
        Date dt = null;
        try {
            dt = fmt.parse(input);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat toFmt = new SimpleDateFormat("dd.MM.");
        return toFmt.format(dt);
    }

    /**
     * Turns day.month.year text into "dd.MM."; unparsable input behaves as in convert.
     */
    public String convertN(String input) {
        SimpleDateFormat fmt = new SimpleDateFormat("dd.MM.yyy");
        Date dt = null;
        try {
            dt = fmt.parse(input);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat toFmt = new SimpleDateFormat("dd.MM.");
        return toFmt.format(dt);
    }

    /**
     * Turns dd.MM.yyyy into yyyyMMdd, the inverse of REconvertN.
     */
    public String REconvert(String input) {
        SimpleDateFormat fmt = new SimpleDateFormat("dd.MM.yyyy");
        Date dt = null;
        try {
            dt = fmt.parse(input);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat toFmt = new SimpleDateFormat("yyyyMMdd");
        return toFmt.format(dt);
    }

    /**
     * Turns yyyyMMdd into dd.MM.yyyy.
     */
    public String REconvertN(String input) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
        Date dt = null;
        try {
            dt = fmt.parse(input);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat toFmt = new SimpleDateFormat("dd.MM.yyyy");
        return toFmt.format(dt);
    }

    @Override
    protected void onCancelled() {
        Log.i("AsyncTask2", "Cancelled.");
    }

    @Override
    protected void onProgressUpdate(byte[]... values) {
    }

    /**
     * Runs on the UI thread after doInBackground, whatever its result. It closes the dialog opened
     * in onPreExecute, and the parent activity must be a WeeklyOvw or the cast throws.
     */
    @Override
    protected void onPostExecute(final Boolean success) {
        pdia.dismiss();

        ((WeeklyOvw) mParentActivity).fillRows();
    }
}
