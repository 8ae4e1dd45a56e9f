/*
 * Stores NFC cards as rows of holder name and UID in one SQLite table, keyed by an integer id that
 * SQLite assigns. addCards inserts a row, getCards looks one up by id, deleteCard removes one, and
 * getCardsCount gives the upper bound for callers walking ids from 1. Each writing method opens
 * the writable database and closes it before returning.
 */
package de.dalvilor.projekt;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.dalvilor.projekt.Old.Cards;

/**
 * Opens the "Cards" database with the registered NFC cards. Callers read the cards by id from 1 to
 * getCardsCount(), so ids run without gaps from 1 while cards are only added or all deleted.
 */
public class DatabaseHandler2 extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "Cards";
	private static final String TABLE_CARDS = "Cards";
	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_UID = "uid";

	public DatabaseHandler2(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// INTEGER PRIMARY KEY makes id an alias of SQLite's rowid, so an insert that leaves id out
		// gets one assigned, normally one above the highest id present.
		db.execSQL("CREATE TABLE " + TABLE_CARDS + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT," + KEY_UID + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping the table discards every stored card before onCreate builds it empty again.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CARDS);
		onCreate(db);
	}

	public void addCards(Cards cards) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, cards.getName());
		values.put(KEY_UID, cards.getUID());
		db.insert(TABLE_CARDS, null, values);
		db.close();
	}

	// Returns null when no card has this id.
	public Cards getCards(int id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_CARDS, new String[] { KEY_NAME, KEY_UID }, KEY_ID + "=?",
				new String[] { String.valueOf(id) }, null, null, null);
		// Only name and uid are selected, so the returned Cards carries no id.
		Cards cards = cursor.moveToFirst() ? new Cards(cursor.getString(0), cursor.getString(1)) : null;
		cursor.close();
		return cards;
	}

	public void deleteCard(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Removing an id below the highest leaves a gap, and reading ids 1 to getCardsCount() then
		// meets null there.
		db.delete(TABLE_CARDS, KEY_ID + " = ?", new String[] { String.valueOf(id) });
		db.close();
	}

	public int getCardsCount() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_CARDS, null);
		// COUNT(*) yields one row even for an empty table, so an empty table gives 0 from the
		// query itself.
		int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return count;
	}
}
