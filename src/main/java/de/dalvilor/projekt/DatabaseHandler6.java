package de.dalvilor.projekt;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the "SollIstSaldo" database with the day counters that LogDownload stores: date (yyyyMMdd),
 * counter ident, name and value. Dates are compared as text, which keeps yyyyMMdd in date order.
 */
public class DatabaseHandler6 extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "SollIstSaldo";
	private static final String TABLE_COUNTERS = "SollIstSaldo";
	private static final String KEY_ID = "id";
	private static final String KEY_DATE = "datum";
	private static final String KEY_IDENT = "ident";
	private static final String KEY_NAME = "name";
	private static final String KEY_VALUE = "value";

	public DatabaseHandler6(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_COUNTERS + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_DATE + " TEXT,"
				+ KEY_IDENT + " TEXT," + KEY_NAME + " TEXT," + KEY_VALUE + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_COUNTERS);
		onCreate(db);
	}

	public void addSollIstSaldo(SollIstSaldo counter) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_DATE, counter.getDatum());
		values.put(KEY_IDENT, counter.getIdent());
		values.put(KEY_NAME, counter.getName());
		values.put(KEY_VALUE, counter.getValue());
		db.insert(TABLE_COUNTERS, null, values);
		db.close();
	}

	// Deletes the counters from start to end, both days included.
	public void deletePeriod(String start, String end) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_COUNTERS, KEY_DATE + " >= ? AND " + KEY_DATE + " <= ?", new String[] { start, end });
		db.close();
	}

	/**
	 * The counters from start to end, both days included, in ascending date order and, within a
	 * day, in the order they were stored; WeeklyOvw.fillRows walks them day by day.
	 */
	public List<SollIstSaldo> getCountersPerPeriod(String start, String end) {
		List<SollIstSaldo> counters = new ArrayList<SollIstSaldo>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_COUNTERS, new String[] { KEY_ID, KEY_DATE, KEY_IDENT, KEY_NAME, KEY_VALUE },
				KEY_DATE + " >= ? AND " + KEY_DATE + " <= ?", new String[] { start, end }, null, null, KEY_DATE + ", " + KEY_ID);
		while (cursor.moveToNext()) {
			counters.add(new SollIstSaldo(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)));
		}
		cursor.close();
		return counters;
	}
}
