/*
 * Appends card bookings to an SQLite table, one row per CardsLog with its user, name, date and
 * time strings, and reads them back by id. addCardsLog inserts, getLogs rebuilds a CardsLog
 * including its row id, and getCardsLogsCount tells callers the last id to read. No method
 * deletes, so rows only accumulate until onUpgrade drops the table.
 */
package de.dalvilor.projekt;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.dalvilor.projekt.Old.CardsLog;

/**
 * Opens the "CardsLog" database with one row per card booking: holder, card id, date and time.
 * Rows are only added, so their ids run from 1 to getCardsLogsCount().
 */
public class DatabaseHandler3 extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "CardsLog";
	private static final String TABLE_LOGS = "CardsLog";
	private static final String KEY_ID = "id";
	private static final String KEY_USER = "user";
	private static final String KEY_NAME = "name";
	private static final String KEY_DATE = "datum";
	private static final String KEY_TIME = "zeit";

	public DatabaseHandler3(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All four value columns are TEXT, so date and time keep whatever format the caller gave
		// the CardsLog.
		db.execSQL("CREATE TABLE " + TABLE_LOGS + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_USER + " TEXT,"
				+ KEY_NAME + " TEXT," + KEY_DATE + " TEXT," + KEY_TIME + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGS);
		onCreate(db);
	}

	public void addCardsLog(CardsLog log) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_USER, log.getUser());
		values.put(KEY_NAME, log.getName());
		values.put(KEY_DATE, log.getDate());
		values.put(KEY_TIME, log.getTime());
		// id is left to SQLite; starting from an empty table with no deletes, the nth booking gets
		// id n.
		db.insert(TABLE_LOGS, null, values);
		db.close();
	}

	// Returns null when no card booking has this id.
	public CardsLog getLogs(int id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_LOGS, new String[] { KEY_ID, KEY_USER, KEY_NAME, KEY_DATE, KEY_TIME }, KEY_ID + "=?",
				new String[] { String.valueOf(id) }, null, null, null);
		// The projection order fixes the indexes: 0 id, 1 user, 2 name, 3 datum, 4 zeit, passed to
		// the CardsLog constructor in that order.
		CardsLog log = cursor.moveToFirst() ? new CardsLog(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
				cursor.getString(3), cursor.getString(4)) : null;
		cursor.close();
		return log;
	}

	public int getCardsLogsCount() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_LOGS, null);
		// COUNT(*) always returns one row, so an empty table gives 0 from the query.
		int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return count;
	}
}
