/*
 * Wraps the app's SQLite file xsubs.db. openToRead builds an SQLiteOpenHelper and keeps its
 * writable database, execute_query runs write statements on it, search_one_row_return_results
 * reads one column from every row of a select, and close releases it all. Other calls must come
 * after openToRead, because before it the database field is null and queries do nothing or return
 * an empty list. The inner helper creates the myseries, mysyncs and mynotifysubs tables when the
 * database is first created.
 */
package com.prirolor.xsubs;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

class SQLiteAdapter{
	// Declare the database
	private static final String MYDATABASE_NAME = "xsubs.db";
	private static final int MYDATABASE_VERSION = 1;

	// Declare the tables
	private static final String TABLE_MY_NOTIFY_SUBS = "mynotifysubs";

	private static final String TABLE_MY_SYNCS 						= "mysyncs";
	private static final String TABLE_MY_SERIES						= "myseries";

	// Declare the rows
	private static final String COLUMN_NOTIFY_SUBS					= "notifysubs";
	private static final String COLUMN_INDEX 						= "sindex";

	private static final String COLUMN_SYNCS 						= "syncs";
	private static final String COLUMN_SERIE						= "serie";
	
	private SQLiteHelper sqLiteHelper;
	private SQLiteDatabase sqLiteDatabase;
	private final Context context;
	private final Cursor cursor = null;

    SQLiteAdapter(Context c){
		context=c;
	}
	/**
	 * Opens the database writable, which is what lets execute_query write after it, and returns
	 * this so calls can be chained.
	 */
	SQLiteAdapter openToRead() throws SQLException {
		sqLiteHelper = new SQLiteHelper(context, MYDATABASE_NAME, null, MYDATABASE_VERSION);
		sqLiteDatabase = sqLiteHelper.getWritableDatabase();
		return this;
	}
	
	void close() {
		// Closes the helper and then the database handle obtained from it.
		if (sqLiteHelper != null) sqLiteHelper.close();
		if (cursor != null) cursor.close();
		if (sqLiteDatabase != null) sqLiteDatabase.close();
	}

	/**
	 * Does nothing unless openToRead has run; errors from execSQL reach the caller.
	 */
	@SuppressWarnings("SameParameterValue")
	void execute_query(String query) {
		if (sqLiteDatabase != null) {
			// Insert/delete/create ... sqLiteDatabase query
			sqLiteDatabase.execSQL(query);
		}
	}

	/**
	 * Returns the what_column value of every row, in cursor order, or an empty list when the
	 * database is not open or nothing matches. With replace_text true each value loses its
	 * bracketed part and is trimmed, so "Show [US] " becomes "Show".
	 */
	@SuppressWarnings("SameParameterValue")
	ArrayList<String> search_one_row_return_results(String select_query, String what_column, Boolean replace_text) {
		String what;

		ArrayList<String> array_list_results = new ArrayList<>();
		Cursor cursor = null;
		if (sqLiteDatabase != null)
		{
			cursor = sqLiteDatabase.rawQuery(select_query, null);
		}
		try {
			if (cursor != null && cursor.moveToFirst())
			{
				do {
					// The finally block below closes the cursor even when reading a row throws.
					what = cursor.getString(cursor.getColumnIndex(what_column));
					if (replace_text)
					{
						array_list_results.add(what.replaceAll("\\[.*\\]","").trim());
					}
					else
					{
						array_list_results.add(what);
					}
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) cursor.close();
		}

		return array_list_results;
	}

	private class SQLiteHelper extends SQLiteOpenHelper {
		SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
			try{
				// Opens or creates the file through the outer sqLiteDatabase field and closes it
				// at once, ignoring open errors; openToRead then replaces that field with the
				// helper's writable database.
				sqLiteDatabase = SQLiteDatabase.openDatabase(context.getDatabasePath(name).toString(), null, SQLiteDatabase.CREATE_IF_NECESSARY);
			}catch(SQLiteException ignored)
			{
			}
			finally
			{
				if (sqLiteDatabase != null) sqLiteDatabase.close();
			}
		}
		@Override
		public void onCreate(SQLiteDatabase db) {

			// Enable foreign keys
			db.execSQL("PRAGMA foreign_keys = ON;");

			// myseries holds one serie text per row and is read by ParserAirDatesFilter; mysyncs
			// has a composite key on sindex and syncs, so the same pair cannot be stored twice.
			String CREATE_TABLE 		= "CREATE TABLE " + TABLE_MY_SERIES + " ( "
					+ "id INTEGER PRIMARY KEY, "
					+ "serie TEXT)";

			String CREATE_TABLE_2 		= "CREATE TABLE " + TABLE_MY_SYNCS + " ( "
					+ "sindex INTEGER , "
					+ "syncs TEXT, "
					+ "PRIMARY KEY ( " + COLUMN_INDEX + ", " + COLUMN_SYNCS + "))";

			String CREATE_TABLE_3 		= "CREATE TABLE " + TABLE_MY_NOTIFY_SUBS + " ( "
					+ "notifysubs TEXT)";

			// A failure on one table skips the tables after it and is not reported.
			try {
				db.execSQL(CREATE_TABLE);
				db.execSQL(CREATE_TABLE_2);
				db.execSQL(CREATE_TABLE_3);
			}catch(Exception ignored)
			{
			}		
		}
		/**
		 * Empty, so raising MYDATABASE_VERSION leaves existing tables as they are.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

}
