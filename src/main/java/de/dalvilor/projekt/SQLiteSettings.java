package de.dalvilor.projekt;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * Key/value store in a table "settings" with text columns name and value. insertData keeps at most
 * one row per name.
 */
public class SQLiteSettings extends SQLiteOpenHelper {

	@SuppressLint("SdCardPath")
	private static String DB_PATH = "/data/data/de.dalvilor.projekt/databases/";
	private static String DB_NAME = "settings";
	private static final String TABLE_NAME = "settings";
	private static final String KEY_NAME = "name";
	private static final String KEY_VALUE = "value";
	private SQLiteDatabase myDataBase; 

	private final Context myContext;

	/**
	 * Constructor
	 * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
	 * @param context
	 */
	public SQLiteSettings(Context context) {
		super(context, DB_NAME, null, 1);
		this.myContext = context;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
	}	

	/**
	 * Recreates the settings table if the database exists, otherwise copies the database from the assets.
	 */
	public void createDataBase() throws IOException{

		// The check must run before getWritableDatabase, because that call creates the file and
		// the check would then always report it as existing.
		boolean dbExist = checkDataBase();
		SQLiteDatabase db = this.getWritableDatabase();

		if(dbExist){
			// For an existing database the table is dropped and recreated, so every stored setting
			// is cleared on each call.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);					
		}else{
			// The helper's connection is closed first, so the asset is not copied over a file
			// that is still open; the next getWritableDatabase opens the copied file.
			db.close();
			try {
				// Otherwise the asset named DB_NAME is copied over the file the helper has just
				// created.
				copyDataBase();
			} catch (IOException e) {
			}
		}   	
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 * @return true if it exists, false if it doesn't
	 */
	public static boolean checkDataBase(){

		SQLiteDatabase checkDB = null;
		try{
			String myPath = DB_PATH + DB_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		}catch(SQLiteException e){
			//database does't exist yet.
		}
		if(checkDB != null){
			checkDB.close();
		}
		// True only if the file at DB_PATH + DB_NAME opens read-only. The handle is closed at
		// once, so nothing is left open.
		return checkDB != null ? true : false;
	}

	/**
	 * Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled.
	 * @throws IOException 
	 * */
	private void copyDataBase() throws IOException{

		InputStream myInput = myContext.getAssets().open(DB_NAME);
		String outFileName = DB_PATH + DB_NAME;
		OutputStream myOutput = new FileOutputStream(outFileName);
		// Copies in 1024-byte chunks. A read result of -1 at end of stream ends the loop.
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer))>0){
			myOutput.write(buffer, 0, length);
		}

		myOutput.flush();
		myOutput.close();
		myInput.close();
	}


	public void openDataBase() throws SQLException{
		String myPath = DB_PATH + DB_NAME;
		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

	}

	@Override
	public synchronized void close() {

		// myDataBase is set only by openDataBase, so it is null until that has run.
		if(myDataBase != null)
			myDataBase.close();
		super.close();
	}

	@Override	
	public void onCreate(SQLiteDatabase db) {
		// Query zum Erstellen von Tabelle settings
		String CREATE_SETTINGS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +"("
				+KEY_NAME + " TEXT,"
				+KEY_VALUE + " TEXT" +");android sqlite";

		db.execSQL(CREATE_SETTINGS_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}


	/**
	 * Returns the value of the first row with this name, or an empty string if there is none. The
	 * name is bound as a parameter.
	 */
	String getValue(String Name){  
		String selectQuery = "SELECT value FROM " + TABLE_NAME + " WHERE name=?";
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(Name) });
		String value = "";
		if (cursor != null ) {
			if (cursor.moveToFirst()){

				value = cursor.getString(0);  

			}
			cursor.close();
		}
		return value;
	}

	public void insertData(String Name, String Value){

		SQLiteDatabase db = this.getWritableDatabase();

		// Deleting before inserting keeps one row per name, so this acts as a replace. The
		// connection is closed afterwards, and later calls reopen it.
		db.execSQL("delete from " + TABLE_NAME + " where name=?", new Object[] { Name });

		ContentValues values = new ContentValues();
		values.put(KEY_NAME, Name);
		values.put(KEY_VALUE, Value);
		db.insert(TABLE_NAME, null, values);
		db.close(); // Closing database connection
	}


}
