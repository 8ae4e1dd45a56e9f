/*
 * Stores three recent-use lists, for projects, works and cost centers, in a local SQLite database,
 * each table holding an id, a name, a code and a timestamp. The add methods look a row up by name
 * and either refresh its timestamp or insert a new row, so each name is kept once per table and
 * its timestamp marks its latest use. The getAll methods read a table newest first up to a limit,
 * calling getCount first and skipping the query when the table is empty. onUpgrade drops and
 * rebuilds all three tables, so any version change discards the stored lists.
 */
package de.dalvilor.projekt;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandlerDalvilor extends SQLiteOpenHelper {
	/**
	 * Raising this number makes onUpgrade run on the next open, which deletes every stored entry.
	 */
	private static final int DATABASE_VERSION = 3;
	private static final String DATABASE_NAME = "dalvilor";
	private static final String TABLE_PROJECTS = "RecentProjects";
	private static final String TABLE_WORKS = "RecentWorks";
	private static final String TABLE_COSTCENTERS = "RecentCostcenters";
	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_NUMBER = "code";
	private static final String KEY_TIMESTAMP = "timestamp"; // Time: An updated column, set with a default of current time.

 	public DatabaseHandlerDalvilor(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The three tables share one layout; the timestamp default fills in the current UTC time
		// as text in the form YYYY-MM-DD HH:MM:SS, and that fixed-width form is what makes
		// ordering by this column follow time order.
		String CREATE_TABLE = "CREATE TABLE " + TABLE_PROJECTS + "("
				+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
				+ KEY_NUMBER + " TEXT,"
				+ KEY_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP"
				+ ")";
		db.execSQL(CREATE_TABLE);

		CREATE_TABLE = "CREATE TABLE " + TABLE_WORKS + "("
				+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
				+ KEY_NUMBER + " TEXT,"
				+ KEY_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP"
				+ ")";
		db.execSQL(CREATE_TABLE);
		CREATE_TABLE = "CREATE TABLE " + TABLE_COSTCENTERS + "("
				+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
				+ KEY_NUMBER + " TEXT,"
				+ KEY_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP"
				+ ")";
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// All three tables are dropped whatever the old and new versions are, then rebuilt empty
		// by onCreate.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROJECTS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_WORKS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_COSTCENTERS);
		// Create tables again
		onCreate(db);
	}

	/**
	 * Names are matched exactly; for a name already present only the timestamp changes and the
	 * passed code is ignored, so an entry keeps the code it was first stored with. The database is
	 * closed at the end.
	 */
	public void addProj(NCProjects contact) {
		SQLiteDatabase db = this.getWritableDatabase();

		String selectQuery = "SELECT  id FROM " + TABLE_PROJECTS+ " where name = ?";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(contact.getName()) });
		if (cursor.moveToFirst()) {
			// datetime('now') yields the same UTC text form as the column default, so refreshed
			// rows and newly inserted rows sort together correctly.
			String selectQueryupdate = "update " + TABLE_PROJECTS +" SET timestamp = datetime('now') WHERE id="+Integer.parseInt(cursor.getString(0));
			// The statement is issued through rawQuery, and stepping the cursor with moveToFirst
			// is what makes SQLite run the update; closing it unstepped would leave the timestamp
			// unchanged.
			Cursor cursorupdate = db.rawQuery(selectQueryupdate, null);
			cursorupdate.moveToFirst();
			cursorupdate.close();
		} else {
			ContentValues values = new ContentValues(); // Creating values to save
			values.put(KEY_NAME, contact.getName());
			values.put(KEY_NUMBER, contact.getNumber());
			// A new row gets its id from the INTEGER PRIMARY KEY and its timestamp from the column
			// default.
			db.insert(TABLE_PROJECTS, null, values); // Inserting Row
		}
		cursor.close();
		db.close();
	}

	/**
	 * Same steps as addProj, applied to the works table.
	 */
	public void addWork(NCProjects contact) {
		SQLiteDatabase db = this.getWritableDatabase();

		String selectQuery = "SELECT  id FROM " + TABLE_WORKS+ " where name = ?";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(contact.getName()) });
		if (cursor.moveToFirst()) {
			String selectQueryupdate = "update " + TABLE_WORKS +" SET timestamp = datetime('now') WHERE id="+Integer.parseInt(cursor.getString(0));
			Cursor cursorupdate = db.rawQuery(selectQueryupdate, null);
			cursorupdate.moveToFirst();
			cursorupdate.close();
		} else {
			ContentValues values = new ContentValues(); // Creating values to save
			values.put(KEY_NAME, contact.getName());
			values.put(KEY_NUMBER, contact.getNumber());
			db.insert(TABLE_WORKS, null, values); // Inserting Row
		}
		cursor.close();
		db.close();
	}


	/**
	 * Same steps as addProj, applied to the cost center table.
	 */
	public void addCostcenter(NCProjects contact) {
		SQLiteDatabase db = this.getWritableDatabase();

		String selectQuery = "SELECT  id FROM " + TABLE_COSTCENTERS+ " where name = ?";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(contact.getName()) });
		if (cursor.moveToFirst()) {
			String selectQueryupdate = "update " + TABLE_COSTCENTERS +" SET timestamp = datetime('now') WHERE id="+Integer.parseInt(cursor.getString(0));
			Cursor cursorupdate = db.rawQuery(selectQueryupdate, null);
			cursorupdate.moveToFirst();
			cursorupdate.close();
		} else {
			ContentValues values = new ContentValues(); // Creating values to save
			values.put(KEY_NAME, contact.getName());
			values.put(KEY_NUMBER, contact.getNumber());
			db.insert(TABLE_COSTCENTERS, null, values); // Inserting Row
		}
		cursor.close();
		db.close();
	}



	/**
	 * The argument is matched against the name column, not the id. The first matching row is
	 * returned, or null when no row has this name.
	 */
	NCProjects getProj(String id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_PROJECTS, new String[] { KEY_ID, KEY_NAME, KEY_NUMBER, KEY_TIMESTAMP }, KEY_NAME + "=?", new String[] { id }, null, null, null, null);
		if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		// Column indices follow the projection above: 0 id, 1 name, 2 code, 3 timestamp; the id
		// text is parsed into an int.
		NCProjects contact = new NCProjects(Integer.parseInt(cursor.getString(0)), cursor.getString(1), cursor.getString(2), cursor.getString(3));
		cursor.close();
		return contact; // return contact
	}

	/**
	 * Returns at most amount projects, most recently used first; with amount 3 and five rows, the
	 * three latest timestamps come back. An empty table gives an empty list without running the
	 * select, amount 0 also gives an empty list, and a negative amount means no limit in SQLite.
	 */
	public List<NCProjects> getAllProjects(int amount) {
		List<NCProjects> contactList = new ArrayList<NCProjects>();
		int count =getCount(TABLE_PROJECTS);
		if (count >0) {
			// This select orders its columns id, code, name, timestamp, so index 1 is the code and
			// index 2 the name, unlike in getProj.
			String selectQuery = "SELECT  id,code,name,timestamp FROM "+ TABLE_PROJECTS +" order by timestamp desc Limit "+amount;
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					NCProjects contact = new NCProjects();
					contact.setID(Integer.parseInt(cursor.getString(0)));
					contact.setNumber(cursor.getString(1));
					contact.setName(cursor.getString(2));
					contact.setTimestamp(cursor.getString(3));
					contactList.add(contact);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return contactList;
	}

	/**
	 * Same as getAllProjects, reading the works table.
	 */
	public List<NCProjects> getAllWorks(int amount) {
		List<NCProjects> contactList = new ArrayList<NCProjects>();
		int count =getCount(TABLE_WORKS);
		if (count >0) {
			String selectQuery = "SELECT  id,code,name,timestamp FROM "+ TABLE_WORKS +" order by timestamp desc Limit "+amount;
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					NCProjects contact = new NCProjects();
					contact.setID(Integer.parseInt(cursor.getString(0)));
					contact.setNumber(cursor.getString(1));
					contact.setName(cursor.getString(2));
					contact.setTimestamp(cursor.getString(3));
					contactList.add(contact);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return contactList;
	}

	/**
	 * Same as getAllProjects, reading the cost center table.
	 */
	public List<NCProjects> getAllCostcenters(int amount) {
		List<NCProjects> contactList = new ArrayList<NCProjects>();
		int count =getCount(TABLE_COSTCENTERS);
		if (count >0) {
			String selectQuery = "SELECT  id,code,name,timestamp FROM "+ TABLE_COSTCENTERS +" order by timestamp desc Limit "+amount;
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					NCProjects contact = new NCProjects();
					contact.setID(Integer.parseInt(cursor.getString(0)));
					contact.setNumber(cursor.getString(1));
					contact.setName(cursor.getString(2));
					contact.setTimestamp(cursor.getString(3));
					contactList.add(contact);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return contactList;
	}

    /**
     * Overwrites name and code of the row whose id matches and returns the number of rows changed,
     * 0 when no row has that id. The timestamp stays as it was, so the entry keeps its place in
     * getAllProjects.
     */
    public int updateProjects(NCProjects contact) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, contact.getName());
        values.put(KEY_NUMBER, contact.getNumber());
        return db.update(TABLE_PROJECTS, values, KEY_ID + " = ?", new String[] { String.valueOf(contact.getID())
		});
    }

    /**
     * Removes the project row with this id; an unknown id changes nothing.
     */
    public void deleteProjects(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_PROJECTS, KEY_ID + " = ?", new String[] { String.valueOf(id) });
        db.close();
    }

	
	/**
	 * Counts the rows of the given table, whose name is placed into the SQL text as is, so callers
	 * pass one of the table constants. An SQLiteException, for instance for a missing table, is
	 * caught and logged and the method returns 0, which the getAll methods treat as an empty
	 * table.
	 */
	public int getCount(String tablename) throws SQLiteException {
		int count=0;
		String selectQuery = "SELECT COUNT(*)  FROM " + tablename;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			cursor.getString(0);
			count = Integer.parseInt(cursor.getString(0));
			}
		cursor.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return count ;
	}
		
	/**
	 * Looks the name up in sqlite_master among entries of type table. A null name, a null database
	 * or a closed one gives false without querying.
	 */
	boolean tableExists(SQLiteDatabase db, String tableName)
	    {
	        boolean tableExists = false ;
	        if (tableName == null || db == null || !db.isOpen())
	        {
	            return false ;
	        }
	        Cursor cursor = db.rawQuery(
	                "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
	                new String [] {"table", tableName}) ;
	        if (!cursor.moveToFirst())
	        {
	            cursor.close();
	            return false ;
	        }
	        int count = cursor.getInt(0);
	        cursor.close();
	        tableExists = (count > 0);
	        return tableExists ;
	    }
}
