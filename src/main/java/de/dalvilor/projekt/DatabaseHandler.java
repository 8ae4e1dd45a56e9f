/*
 * Keeps clockings in the SQLite database buchenLogs, in two tables with the same columns. Logs
 * holds every clocking, and OffLogs holds a second copy of each clocking recorded while offline.
 * addLogs writes both and sets MainActivity.checkOfflineLog. The background upload reads the
 * pending OffLogs rows with getAllOfflineLogs and, once the server accepts them, marks them with
 * updateOfflineLogs. The other methods query, count and delete rows in Logs; their readers map
 * SELECT * results by column position, so they depend on the column order set in onCreate.
 */
package de.dalvilor.projekt;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "buchenLogs";

    // Logs table name
    private static final String TABLE_LOGS = "Logs";

    /**
     * Second table with the same columns as Logs. onCreate does not make it; createOfflineLog
     * makes it on demand.
     */
    private static final String TABLE_OFFLOGS = "OffLogs";

    // Logs Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_STAMP = "stamp";
    private static final String KEY_NAME = "name";
    private static final String KEY_DATE = "datum";
    private static final String KEY_TIME = "zeit";
    /**
     * Filled from a Boolean, which SQLite stores as 1 or 0. The readers treat only the text "1" as
     * online, and getAllOfflineLogs selects the rows equal to 0.
     */
    private static final String KEY_ONLINE = "online";
    private static final String KEY_PRJ = "projekt";
    private static final String KEY_FUNC = "func";
    private static final String KEY_LAT = "latitude";
    private static final String KEY_LONG = "longitude";


    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order is the order SELECT * returns, and the readers map it by index: 7 is
        // longitude, 8 latitude, 9 func. Reordering columns here would shift every setter in those
        // loops.
        String CREATE_LOGS_TABLE = "CREATE TABLE " + TABLE_LOGS + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_STAMP + " LONG, "
                + KEY_NAME + " TEXT, " + KEY_DATE + " TEXT, " + KEY_TIME + " TEXT, " + KEY_ONLINE + " BOOLEAN, " + KEY_PRJ + " TEXT, " + KEY_LONG + " TEXT, " + KEY_LAT + " TEXT, " + KEY_FUNC + " TEXT" + ")";
        db.execSQL(CREATE_LOGS_TABLE);

    }

    public void createOfflineLog(SQLiteDatabase db) {
        // IF NOT EXISTS lets addLogs call this before every offline insert without failing once
        // the table exists.
        String CREATE_OFFLOGS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_OFFLOGS + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_STAMP + " LONG, "
                + KEY_NAME + " TEXT, " + KEY_DATE + " TEXT, " + KEY_TIME + " TEXT, " + KEY_ONLINE + " BOOLEAN, " + KEY_PRJ + " TEXT, " + KEY_LONG + " TEXT, " + KEY_LAT + " TEXT, " + KEY_FUNC + " TEXT" + ")";
        db.execSQL(CREATE_OFFLOGS_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGS);
        // onCreate recreates only Logs; OffLogs comes back on the next offline insert.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_OFFLOGS);
        // Create tables again
        onCreate(db);

    }

    // Adding new log
    void addLogs(Logs logs) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_STAMP, logs.getStamp());
        values.put(KEY_NAME, logs.getName());
        values.put(KEY_DATE, logs.getDate());
        // Logs keeps only the first five characters of the time, so 08:15:30 is stored as 08:15. A
        // time shorter than five characters makes substring throw.
        values.put(KEY_TIME, logs.getTime().substring(0, 5));
        values.put(KEY_ONLINE, logs.getOnline());
        values.put(KEY_PRJ, logs.getProjekt());
        values.put(KEY_LONG, logs.getLongitude());
        values.put(KEY_LAT, logs.getLatitude());
        values.put(KEY_FUNC, logs.getFunc());

        // Inserting Row
        if (db != null) {
            db.insert(TABLE_LOGS, null, values);
            // An offline clocking gets a second row in OffLogs that keeps the full time for the
            // upload. It also sets the shared flag that keeps the background upload loop running.
            if (!logs.getOnline()) {
                // Offline table keeps the full time value
                createOfflineLog(db);
                ContentValues offlineValues = new ContentValues();
                offlineValues.put(KEY_STAMP, logs.getStamp());
                offlineValues.put(KEY_NAME, logs.getName());
                offlineValues.put(KEY_DATE, logs.getDate());
                offlineValues.put(KEY_TIME, logs.getTime());
                offlineValues.put(KEY_ONLINE, logs.getOnline());
                offlineValues.put(KEY_PRJ, logs.getProjekt());
                offlineValues.put(KEY_LONG, logs.getLongitude());
                offlineValues.put(KEY_LAT, logs.getLatitude());
                offlineValues.put(KEY_FUNC, logs.getFunc());
                db.insert(TABLE_OFFLOGS, null, offlineValues);
                MainActivity.checkOfflineLog = true;
            }
            db.close();
        }

    }

    // Getting single log
    Logs getLogs(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        if (db != null) {
            // The explicit projection fixes positions 0 to 9 in the same order the table uses, so
            // the constructor arguments line up with the columns.
            Cursor cursor = db.query(TABLE_LOGS, new String[]{KEY_ID,
                    KEY_STAMP, KEY_NAME, KEY_DATE, KEY_TIME, KEY_ONLINE,
                    KEY_PRJ, KEY_LONG, KEY_LAT, KEY_FUNC}, KEY_ID + "=?",
                    new String[]{String.valueOf(id)}, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Only the stored text "1" counts as online, as in getAllLogs.
                    Logs logs = new Logs(Integer.parseInt(cursor.getString(0)), Long.parseLong(cursor.getString(1)), cursor.getString(2),
                            cursor.getString(3), cursor.getString(4), cursor.getString(5).equalsIgnoreCase("1"),
                            cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9));
                    cursor.close();
                    return logs;
                } else {
                    // With no row for this id, the error is logged and null is returned.
                    Log.e("Fehler", "Empty Cursor!!!!");
                    cursor.close();
                    return null;
                }
            } else return null;
        } else return null;
    }

    // Getting all logs
    public List<Logs> getAllLogs() {
        List<Logs> logList = new ArrayList<Logs>();
        // Select All Query
        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {
            String selectQuery = "SELECT * FROM " + TABLE_LOGS;

            Cursor cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Logs logs = new Logs();
                    logs.setID(Integer.parseInt(cursor.getString(0)));
                    logs.setStamp(Long.parseLong(cursor.getString(1)));
                    logs.setName(cursor.getString(2));
                    logs.setDate(cursor.getString(3));
                    logs.setTime(cursor.getString(4));
                    logs.setOnline(cursor.getString(5).equalsIgnoreCase("1"));
                    logs.setProjekt(cursor.getString(6));
                    logs.setLongitude(cursor.getString(7));
                    logs.setLatitude(cursor.getString(8));
                    logs.setFunc(cursor.getString(9));

                    // Adding log to list
                    logList.add(logs);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return logList;
        } else return null;

    }

    // Getting all logs within a date range
    public List<Logs> getAllLogs(String von, String bis) {
        List<Logs> logList = new ArrayList<Logs>();
        // Select All Query


        String selectQuery = "SELECT * FROM " + TABLE_LOGS + " where " + KEY_DATE + ">= ? AND " + KEY_DATE + " <= ?";
        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {
            // Both bounds are bound as parameters and compared as text, inclusive at both ends.
            // Dates in yyyyMMdd form, the form the background service's convert expects, sort the
            // same way as text and by time.
            Cursor cursor = db.rawQuery(selectQuery, new String[]{von, bis});

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Logs logs = new Logs();
                    logs.setID(Integer.parseInt(cursor.getString(0)));
                    logs.setStamp(Long.parseLong(cursor.getString(1)));
                    logs.setName(cursor.getString(2));
                    logs.setDate(cursor.getString(3));
                    logs.setTime(cursor.getString(4));
                    logs.setOnline(cursor.getString(5).equalsIgnoreCase("1"));
                    logs.setProjekt(cursor.getString(6));
                    logs.setLongitude(cursor.getString(7));
                    logs.setLatitude(cursor.getString(8));
                    logs.setFunc(cursor.getString(9));

                    // Adding log to list
                    logList.add(logs);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return logList;
        } else {
            return null;
        }

    }

    public List<Logs> getAllOfflineLogs() {
        List<Logs> logList = new ArrayList<Logs>();
        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {
            // Only rows still marked offline are read; addLogs inserts them with online false,
            // stored as 0.
            String selectQuery = "select * from " + TABLE_OFFLOGS + " where " + KEY_ONLINE + "=0";


            try {
                Cursor cursor = db.rawQuery(selectQuery, null);
                // looping through all rows and adding to list
                if (cursor.moveToFirst()) {
                    do {
                        Logs logs = new Logs();
                        logs.setID(Integer.parseInt(cursor.getString(0)));
                        logs.setStamp(Long.parseLong(cursor.getString(1)));
                        logs.setName(cursor.getString(2));
                        logs.setDate(cursor.getString(3));
                        logs.setTime(cursor.getString(4));
                        logs.setOnline(cursor.getString(5).equalsIgnoreCase("1"));
                        logs.setProjekt(cursor.getString(6));
                        logs.setLongitude(cursor.getString(7));
                        logs.setLatitude(cursor.getString(8));
                        logs.setFunc(cursor.getString(9));

                        // Adding log to list
                        logList.add(logs);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (SQLiteException e) {

                // Before any offline clocking has been stored there is no OffLogs table, so the
                // query throws. The error is printed and the empty list is returned, which the
                // background service takes as nothing pending.
                e.printStackTrace();
            }

            return logList;
        } else return null;
    }

    public List<Logs> getLogSpec(String spec, String value) {
        List<Logs> logList = new ArrayList<Logs>();
        // The column name is spliced into the statement text, so it must first match one of the
        // ten known column names; the value is bound as a parameter.
        if (!isLogColumn(spec)) {
            throw new IllegalArgumentException("Unknown column: " + spec);
        }
        String selectQuery = "SELECT  * FROM " + TABLE_LOGS + " WHERE " + spec + "= ?";
        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{value});

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Logs logs = new Logs();
                    logs.setID(Integer.parseInt(cursor.getString(0)));
                    logs.setStamp(Long.parseLong(cursor.getString(1)));
                    logs.setName(cursor.getString(2));
                    logs.setDate(cursor.getString(3));
                    logs.setTime(cursor.getString(4));
                    logs.setOnline(cursor.getString(5).equalsIgnoreCase("1"));
                    logs.setProjekt(cursor.getString(6));
                    logs.setLongitude(cursor.getString(7));
                    logs.setLatitude(cursor.getString(8));
                    logs.setFunc(cursor.getString(9));

                    // Adding log to list
                    logList.add(logs);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return logList;
        } else return null;
    }

    /**
     * Matching is exact and case-sensitive, so a name such as Datum is rejected while datum
     * passes.
     */
    private static boolean isLogColumn(String name) {
        String[] columns = {KEY_ID, KEY_STAMP, KEY_NAME, KEY_DATE, KEY_TIME, KEY_ONLINE,
                KEY_PRJ, KEY_FUNC, KEY_LAT, KEY_LONG};
        for (String column : columns) {
            if (column.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public int updateOfflineLogs() {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Every pending OffLogs row is switched to online, not only the rows sent in the last
        // request. The result is the number of rows changed, or 0 when no database is available.
        values.put(KEY_ONLINE, true);
        // updating row
        if (db != null) {
            return db.update(TABLE_OFFLOGS, values, KEY_ONLINE + " = 0", null);
        } else return 0;
    }

    // Deleting single log
    public void deleteClockingsLog(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {
            // The row is removed from Logs only; any OffLogs copy of the clocking stays.
            db.delete(TABLE_LOGS, KEY_ID + " = ?",
                    new String[]{String.valueOf(id)});
            db.close();
        }
    }

    // Alle Einträge Löschen
    public void deleteAll() {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            if (db != null) {
                // rawQuery only compiles the statement, which runs when the cursor is stepped;
                // moveToFirst is therefore called before close. onCreate then recreates an empty
                // Logs table.
                Cursor cursor = db.rawQuery("DROP TABLE " + TABLE_LOGS, null);
                cursor.moveToFirst();
                cursor.close();
            }
            onCreate(db);
        } catch (SQLiteException e) {

            e.printStackTrace();
            // When dropping fails, for example because Logs does not exist, the table is still
            // created, so later calls find it.
            SQLiteDatabase db = this.getReadableDatabase();
            if (db != null) {
                onCreate(db);
            }
        }
    }

    // Mit Datum Filtern
    public void deleteClockings(String from, String to) {
        // Same inclusive text date range as getAllLogs(von, bis), applied to Logs only.
        String deletecl = KEY_DATE + " >= ? AND " + KEY_DATE + " <= ?";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            if (db != null) {
                db.delete(TABLE_LOGS, deletecl, new String[]{from, to});
            }
        } catch (SQLiteException e1) {

            e1.printStackTrace();

            // On a SQLite error the Logs table is created again, as in deleteAll.
            SQLiteDatabase db = this.getReadableDatabase();
            if (db != null) {
                onCreate(db);
            }
        }
    }

    /**
     * Runs any statement text through rawQuery, and moveToFirst makes it execute. Errors are
     * printed and not rethrown, so a caller cannot tell whether the statement ran.
     */
    public void execSQL(String sql) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            if (db != null) {
                Cursor cursor = db.rawQuery(sql, null);
                cursor.moveToFirst();
                cursor.close();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    // Wie viele Eintäge sind in der Datenbank?
    public int getLogsCount() throws SQLiteException {
        String countQuery = "SELECT COUNT(*)  FROM " + TABLE_LOGS;
        // Stays 0 when the query returns no row or throws, so a failed count also reads as 0.
        int anzahl = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            if (db != null) {
                Cursor cursor = db.rawQuery(countQuery, null);
                if (cursor.moveToFirst()) {
                    anzahl = Integer.parseInt(cursor.getString(0));
                }
                cursor.close();
            }
        } catch (SQLiteException e1) {

            e1.printStackTrace();
        }
        return anzahl;
    }


}
