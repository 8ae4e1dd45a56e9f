/*
 * Keeps projects as rows of name and number in an SQLite table keyed by an integer id that SQLite
 * assigns. addProj inserts, getProj rebuilds a Projects object for one id, deleteProjects removes
 * one row, and getProjectCount gives the upper bound for callers reading ids from 1. Write methods
 * close the database before returning.
 */
package de.dalvilor.projekt;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the "Projects" database of the old project screen: name and number per project. The screen
 * reads projects by id from 1 to getProjectCount() and deletes them all by id.
 */
public class DatabaseHandler4 extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "Projects";
	private static final String TABLE_PROJECTS = "Projects";
	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_NUMBER = "number";

	public DatabaseHandler4(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// INTEGER PRIMARY KEY aliases SQLite's rowid, so inserts without an id get one assigned.
		db.execSQL("CREATE TABLE " + TABLE_PROJECTS + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT," + KEY_NUMBER + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping the table discards all stored projects before onCreate recreates it empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROJECTS);
		onCreate(db);
	}

	public void addProj(Projects project) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, project.getName());
		values.put(KEY_NUMBER, project.getNumber());
		db.insert(TABLE_PROJECTS, null, values);
		db.close();
	}

	// Returns null when no project has this id.
	public Projects getProj(int id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_PROJECTS, new String[] { KEY_ID, KEY_NAME, KEY_NUMBER }, KEY_ID + "=?",
				new String[] { String.valueOf(id) }, null, null, null);
		Projects project = null;
		if (cursor.moveToFirst()) {
			// The Projects constructor takes six strings while this table holds only name and
			// number, so the other four are passed as empty strings.
			project = new Projects(cursor.getString(1), cursor.getString(2), "", "", "", "");
			// The constructor receives no id, so it is set from column 0 afterwards.
			project.setID(cursor.getInt(0));
		}
		cursor.close();
		return project;
	}

	public void deleteProjects(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		// An id with no row deletes nothing and raises no error.
		db.delete(TABLE_PROJECTS, KEY_ID + " = ?", new String[] { String.valueOf(id) });
		db.close();
	}

	public int getProjectCount() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_PROJECTS, null);
		// COUNT(*) yields one row even for an empty table, giving 0.
		int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return count;
	}
}
