/*
 * Wraps the app's SQLite file, which has three tables: series names, sync rows keyed by index and
 * text, and notification entries. Callers must call openToRead first and close afterwards. Until
 * openToRead runs, the database field is null, so the query methods do nothing and the reader
 * returns an empty list. Callers supply raw SQL, and the reader collects one named column from
 * every result row.
 */
package com.prirolor.xsubs.general;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class SQLiteAdapter {
    public static final String KEY_CONTENT = "Content";

    private static final int MYDATABASE_VERSION = 1;
    private static final String MYDATABASE_NAME = "xsubs.db";
    private static final String TABLE_MY_SERIES = "myseries";
    private static final String COLUMN_SERIE = "serie";

    private static final String TABLE_MY_SYNCS = "mysyncs";
    private static final String COLUMN_INDEX = "sindex";
    private static final String COLUMN_SYNCS = "syncs";

    private static final String TABLE_MY_NOTIFY_SUBS = "mynotifysubs";
    private static final String COLUMN_NOTIFY_SUBS = "notifysubs";

    private final Context context;
    private final Cursor cursor = null;

    private SQLiteDatabase sqlite_database;
    private SQLiteHelper sqlite_helper;

    public SQLiteAdapter(Context c) {
        context = c;
    }

    /**
     * getWritableDatabase opens the file written by the helper's constructor and runs onCreate to
     * build the tables while the file's stored version is still 0.
     */
    public void openToRead() throws SQLException {
        sqlite_helper = new SQLiteHelper(context, MYDATABASE_NAME, null, MYDATABASE_VERSION);
        sqlite_database = sqlite_helper.getWritableDatabase();
    }

    public void close() {
        // Each close is null-guarded, so calling this before openToRead does not throw.
        if (sqlite_helper != null) sqlite_helper.close();
        if (cursor != null) cursor.close();
        if (sqlite_database != null) sqlite_database.close();
    }

    public void execute_query(String q) {
        // A statement is dropped without any error when the database is not open.
        if (sqlite_database != null) sqlite_database.execSQL(q);
    }

    public void execute_query(String q, Object[] args) {
        if (sqlite_database != null) sqlite_database.execSQL(q, args);
    }

    /**
     * Same as the four-argument form, with no bind arguments.
     */
    public ArrayList<String> search_one_row_return_results(String query, String what_column, Boolean replace_text) {
        return search_one_row_return_results(query, null, what_column, replace_text);
    }

    public ArrayList<String> search_one_row_return_results(String query, String[] args, String what_column, Boolean replace_text) {
        ArrayList<String> array_list_results = new ArrayList<String>();
        Cursor cursor = null;

        if (sqlite_database != null) {
            // rawQuery binds args to the ? placeholders in order. With null args, the query must
            // contain no placeholders.
            cursor = sqlite_database.rawQuery(query, args);
        }

        if (cursor != null && cursor.moveToFirst()) {
            do {
                // what_column must name a column of this result set, because its index is looked
                // up by name on every row.
                String what = cursor.getString(cursor.getColumnIndex(what_column));
                if (replace_text) {
                    // Remove text between [] + Trim
                    array_list_results.add(what.replaceAll("\\[.*\\]","").trim());
                } else {
                    array_list_results.add(what);
                }
            } while (cursor.moveToNext());
        }
        // The cursor is closed here whether or not the query returned any rows.
        if (cursor != null) cursor.close();
        return array_list_results;
    }

    public class SQLiteHelper extends SQLiteOpenHelper {
        public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
            // Open (creating if necessary) and close the database file
            try {
                // Opens the file into the outer sqlite_database field, creating it if absent, then
                // closes it in finally. An SQLiteException from opening is swallowed.
                sqlite_database = SQLiteDatabase.openDatabase(context.getDatabasePath(name).toString(), null, SQLiteDatabase.CREATE_IF_NECESSARY);
            } catch (SQLiteException e) {

            } finally {
                if (sqlite_database != null) {
                    sqlite_database.close();
                }
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Foreign keys are switched on for this connection only, and none of the tables below
            // declares one.
            db.execSQL("PRAGMA foreign_keys = ON;");

            String CREATE_TABLE = "CREATE TABLE " + TABLE_MY_SERIES + " ( " +
                    "id INTEGER PRIMARY KEY, " + COLUMN_SERIE + " TEXT)";

            // A sync row is unique on the pair of index and text, so the same text can repeat
            // under different indexes.
            String CREATE_TABLE_2 = "CREATE TABLE " + TABLE_MY_SYNCS + " ( " +
                    COLUMN_INDEX + " INTEGER , " + COLUMN_SYNCS + " TEXT, PRIMARY KEY ( " + COLUMN_INDEX  + ", " + COLUMN_SYNCS + "))";

            String CREATE_TABLE_3 = "CREATE TABLE " + TABLE_MY_NOTIFY_SUBS + " ( " +
                    COLUMN_NOTIFY_SUBS + " TEXT)";

            // If one statement fails, the ones after it are skipped and the exception is not
            // passed on.
            try {
                db.execSQL(CREATE_TABLE);
                db.execSQL(CREATE_TABLE_2);
                db.execSQL(CREATE_TABLE_3);
            } catch (Exception e) {
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
