package de.dalvilor.projekt;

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
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the "func" database with its func_keys table of function keys. When the file is missing,
 * it is seeded from the asset of the same name.
 */
public class SQLiteHelperFunc extends SQLiteOpenHelper {

	private SQLiteDatabase myDataBase; 

	private final Context myContext;

	private static String DB_NAME = "func";
	private static final String TABLE_NAME = "func_keys";
    private static final String KEY_ID = "id";
    private static final String KEY_POSITION = "position";
    private static final String KEY_CODE = "code";
    private static final String KEY_NAME = "name";
    private static final String KEY_SHORT = "short";
    private static final String KEY_COLOR = "color";

	/**
	 * The folder where SQLiteOpenHelper keeps the file; the constructor takes it from the context,
	 * so the copy and the checks find the file the helper creates.
	 */
	private static String DB_PATH = "/data/data/de.dalvilor.projekt/databases/" ;

	/**
	 * Keeps the context to reach the application assets.
	 */
	public SQLiteHelperFunc(Context context) {
		super(context, DB_NAME, null, 1);
		this.myContext = context;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
	}	

	/**
	 * Recreates the function key table if the database exists, otherwise copies the database from the assets.
	 * */
	public void createDataBase() throws IOException{
		// The check must come before getWritableDatabase, because that call creates the file, so a
		// later check would always find it.
		boolean dbExist = checkDataBase();
		SQLiteDatabase db = this.getWritableDatabase();
		if(dbExist)
		{
	    // An existing table is dropped and recreated empty, so all stored function keys are lost.
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	    // Create tables again
	    onCreate(db);
		}else
		{
			// The helper's connection is closed first, so the copy doesn't replace a file that is
			// still open; the next getWritableDatabase opens the copied file.
			db.close();
			try {
				// A failed copy is ignored, and the database stays as getWritableDatabase created
				// it.
				copyDataBase();
			} catch (IOException e) {
			}
		}	
	}

	/**
	 * Checks whether the database file can be opened.
	 * @return true if it exists, false if it doesn't
	 */
	public static boolean checkDataBase(){
		SQLiteDatabase checkDB = null;
		try {
			String myPath = DB_PATH + DB_NAME;
			// Any open failure counts as "not there". The handle is closed at once and used only
			// as a flag.
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		} catch(SQLiteException e){
			//database does't exist yet.	
		}
		if(checkDB != null){
			checkDB.close();
		}		
		return checkDB != null ? true : false;
	}

	/**
	 * Copies the database from the assets folder into the databases folder of the application.
	 */
	private void copyDataBase() throws IOException{
		InputStream myInput = myContext.getAssets().open(DB_NAME);

		String outFileName = DB_PATH + DB_NAME;

		OutputStream myOutput = new FileOutputStream(outFileName);
		
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at the end of the stream, which stops the loop.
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
	    if(myDataBase != null)	myDataBase.close();
	    super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_FUNC_KEYS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME+ 
	    		                  "(" + 
	               KEY_ID + " INTEGER PRIMARY KEY," + 
	        KEY_POSITION + " INTEGER," + 
	              KEY_CODE + " INTEGER," + 
	              KEY_NAME + " TEXT," + 
	             KEY_SHORT + " TEXT," + 
	             KEY_COLOR + " TEXT" + 
	                      ");" + "android sqlite";

	    db.execSQL(CREATE_FUNC_KEYS_TABLE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	/**
	 * Returns the row count of func_keys, or 0 if the query fails.
	 */
	public int getAll() throws SQLiteException {
	    int number = 0;
	    try {
		    SQLiteDatabase db = this.getReadableDatabase();
		    String countQuery = "SELECT COUNT(*)  FROM " + TABLE_NAME;
		    Cursor cursor = db.rawQuery(countQuery, null);
		    if(cursor.moveToFirst()){number = Integer.parseInt(cursor.getString(0));}
		    cursor.getCount();
		    cursor.close();
			} catch (SQLiteException e) {e.printStackTrace();}
	    return number;
	}

	/**
	 * The query must return all columns in table order: 1 position, 2 code, 3 name, 4 short, 5
	 * color. Column 0 (id) is not read. No rows give an empty list.
	 */
	public List<Function> getSpecData(String query)
	{
	  List<Function> functionList = new ArrayList<Function>();
	  SQLiteDatabase db = this.getReadableDatabase();
      Cursor cursor = db.rawQuery(query, null);
	  if (cursor.moveToFirst()) 
	  {
	      do {
	    	  Function function = new Function();
	         function.setName(cursor.getString(3));
	         function.setCode(Integer.valueOf(cursor.getInt(2)));
	         function.setpos(Integer.valueOf(cursor.getInt(1)));
	         function.set_shortN(cursor.getString(4));
	         function.setColor(cursor.getString(5));
	         functionList.add(function);
	      } while (cursor.moveToNext());
	    }
	  cursor.close();
	  // return func list
	  return functionList;
	}

	public void insertData(Function function) 
	{SQLiteDatabase db = this.getWritableDatabase(); 
	  
	 ContentValues values = new ContentValues();
     values.put(KEY_ID, Integer.valueOf(function.getID()));
     values.put(KEY_POSITION, Integer.valueOf(function.getpos()));
     values.put(KEY_CODE, Integer.valueOf(function.getCode()));
     values.put(KEY_NAME, function.getName());
     values.put(KEY_SHORT, function.get_shortN());
     values.put(KEY_COLOR, function.getColor());

     // Inserting Row
     db.insert(TABLE_NAME, null, values);
     // The database is closed after every insert.
     db.close(); // Closing database connection
	}
  Function getData(String query, String colom){
    SQLiteDatabase db = this.getReadableDatabase();

    // query is inserted without quotes, so text values must bring their own.
    String stringQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " + colom + "=" + query;
    Cursor cursor = db.rawQuery(stringQuery,null);
    if (cursor != null)
        cursor.moveToFirst();  
  return new Function(Integer.parseInt(cursor.getString(0)),
                            Integer.parseInt(cursor.getString(1)),
                            Integer.parseInt(cursor.getString(2)),
                                             cursor.getString(3),
                                             cursor.getString(4),
                                             cursor.getString(5)	);
  }
}
