/*
 * Stores messages in a SQLite table and turns its rows into Messages objects and back. The helper
 * opens the database on the first call to getWritableDatabase or getReadableDatabase, and onCreate
 * builds the table then. Every read method depends on the column order set there and reads columns
 * 0 to 4 as id, read flag, text, date and time. Inserts leave the id out, so SQLite assigns it,
 * and later lookups, updates and deletes find a row by that id. The list screen calls
 * getMessagesCount together with getAllMessages and uses the count to index into the list.
 */
package de.dalvilor.projekt.Old;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler5 extends SQLiteOpenHelper{

		// All Static variables
		// Database Version
		private static final int DATABASE_VERSION = 1;
	 
		// Database Name
		private static final String DATABASE_NAME = "Messages";
	 
		// Messages table name
		private static final String TABLE_LOGS = "Messages";
	 
		// Messages Table Columns names
		private static final String KEY_ID = "id";
		private static final String KEY_MES = "message";
		private static final String KEY_READ = "read";
		private static final String KEY_DATE = "datum";
		private static final String KEY_TIME = "zeit";
		
		/**
		 * The name and version 1 are fixed here; raising DATABASE_VERSION makes onUpgrade drop and
		 * recreate the table on existing installs, which discards every stored message.
		 */
		public DatabaseHandler5(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
	    
	    // Creating Tables
	    @Override
	    public void onCreate(SQLiteDatabase db) {
	        // Because id is declared INTEGER PRIMARY KEY, SQLite uses it as the row id and fills
	        // it in when an insert omits it. The order id, read, message, datum, zeit is the order
	        // in which getAllMessages reads columns back by index from its SELECT *.
	        String CREATE_CARDS_TABLE = "CREATE TABLE " + TABLE_LOGS + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
	                + KEY_READ + " INTEGER," + KEY_MES + " TEXT, " + KEY_DATE + " TEXT, " + KEY_TIME + " Text)";
	        
	        db.execSQL(CREATE_CARDS_TABLE);
	    }
	 
	    // Upgrading database
	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	        // Drop older table if existed
	        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGS);
	 
	        // Create tables again
	        onCreate(db);
	    }

	    /**
	     * All CRUD(Create, Read, Update, Delete) Operations
	     */
	 
	    // Adding new message
	    
	
	    public void addMessages(Messages cards) {
	        // The insert takes the message's read flag, text, date and time but not its id,
	        // because SQLite assigns one; the object passed in keeps whatever id it had.
	        SQLiteDatabase db = this.getWritableDatabase();
	 
	        ContentValues values = new ContentValues();
	        values.put(KEY_READ, cards.getRead());
	        values.put(KEY_MES, cards.getMes());
	        values.put(KEY_DATE, cards.getDate()); // Date
	        values.put(KEY_TIME, cards.getTime());
	        
	        // Inserting Row
	        db.insert(TABLE_LOGS, null, values);
	        db.close(); // Closing database connection
	    }
	    /**
	     * Applies whatever columns the caller put into values to the row with this id.
	     * readListener passes read as the string 1, which the INTEGER column's affinity stores as
	     * a number. Exceptions are logged under the tag HIHP and not passed on, so the caller is
	     * not told when an update fails.
	     */
	    void editMes(ContentValues values, int id) {
	        SQLiteDatabase db = this.getWritableDatabase();
			String[] params = new String[]{String.valueOf(id)};
	        try{
	        db.update(TABLE_LOGS, values, KEY_ID + "=?", params);
	        } catch(Exception e) {
	        	Log.i("HIHP", e.getMessage().toString());
	        }
	    }
	    /**
	     * Looks up one row by id with an explicit column list in the same order as the table, and
	     * parses columns 0 and 1 as integers. The caller must pass an id that exists, because the
	     * first row is read without checking what moveToFirst returned.
	     */
	    Messages messages(int id){
	        SQLiteDatabase db = this.getReadableDatabase();
	        Cursor cursor = db.query(TABLE_LOGS, new String[] { KEY_ID, KEY_READ,KEY_MES, KEY_DATE, KEY_TIME}, KEY_ID + "=?",
	                new String[] { String.valueOf(id) }, null, null, null, null);
	        if (cursor != null)
	            cursor.moveToFirst();
	 
	        Messages cards = new Messages(Integer.parseInt(cursor.getString(0)),
	                Integer.parseInt(cursor.getString(1)), cursor.getString(2),
	                cursor.getString(3), cursor.getString(4));
	        cursor.close();
	        // return message
	        return cards;
	    }
	 // Getting All Messages
	 public List<Messages> getAllMessages() {
	    List<Messages> cardLog = new ArrayList<Messages>();

	    // Select All Query
	    String selectQuery = "SELECT  * FROM " + TABLE_LOGS;
	 
	    SQLiteDatabase db = this.getWritableDatabase();
	    // The query has no ORDER BY, so the list follows the order SQLite returns the rows in. An
	    // empty table makes moveToFirst return false, and the method then returns an empty list.
	    Cursor cursor = db.rawQuery(selectQuery, null);
	 
	    // looping through all rows and adding to list
	    if (cursor.moveToFirst()) {
	        do {
	            Messages cards = new Messages();
	            cards.setID(Integer.parseInt(cursor.getString(0)));
	            cards.setRead(Integer.parseInt(cursor.getString(1)));
	            cards.setMes(cursor.getString(2));
	            cards.setDate(cursor.getString(3));
	            cards.setTime(cursor.getString(4));
	 
	            // Adding message to list
	            cardLog.add(cards);
	        } while (cursor.moveToNext());
	    }
	    cursor.close();
	 
	    // return message list
	    return cardLog;
	}
	 
	 
	 
	 /**
	  * Writes all four data columns from the object to the row whose id matches the object's id.
	  * It returns the number of rows changed, which is 0 when no row has that id.
	  */
	 public int updateMessages(Messages cards) {
	        SQLiteDatabase db = this.getWritableDatabase();
	 
	        ContentValues values = new ContentValues();
	        values.put(KEY_READ, cards.getRead());
	        values.put(KEY_MES, cards.getMes());
	        values.put(KEY_DATE, cards.getDate()); // Date
	        values.put(KEY_TIME, cards.getTime());
	 
	        // updating row
	        return db.update(TABLE_LOGS, values, KEY_ID + " = ?",
	                new String[] { String.valueOf(cards.getID()) });
	    }

	 
	    // Deleting single message
	    public void deleteMessages(int position) {
	        // Removes the row whose id equals the argument; the callers pass a message id taken
	        // from a row tag or from getAllMessages.
	        SQLiteDatabase db = this.getWritableDatabase();
	        Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_LOGS, null);
	        cursor.moveToPosition(position);
	        db.delete(TABLE_LOGS, KEY_ID + " = ?",
	                new String[] { String.valueOf(position) });
	        cursor.close();
	        db.close();
	    }
	 
	 
	    // Getting messages Count
	    public int getMessagesCount() throws SQLiteException{
	    	// Counts rows with COUNT(*). If no result row comes back, or a SQLiteException is
	    	// thrown, the method returns 0, so callers cannot tell an empty table from a failed
	    	// query.
	    	try{
	        String countQuery = "SELECT COUNT(*)  FROM " + TABLE_LOGS;
	        SQLiteDatabase db = this.getReadableDatabase();
	        Cursor cursor = db.rawQuery(countQuery, null);
	        int count;
	        if(cursor.moveToFirst())
	        	count = Integer.parseInt(cursor.getString(0));
	        else 
	        	count = 0;
	        cursor.close();
	        return count;
	    	} catch(SQLiteException e){
	    		e.printStackTrace();
	    	}
	    	return 0;
	    }
}
