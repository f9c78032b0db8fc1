/*
 * Exposes the two app tables through a ContentProvider. Every operation first maps the URI to a
 * table name with table(), then hands the selection, arguments, values and sort order to SQLite
 * unchanged. DatabaseHelper opens telbemex.db on the first query or write and creates both tables
 * the first time the file is made. A URI whose last segment is neither table name fails with
 * IllegalArgumentException, in every operation alike.
 */
package com.telbemex.mobil.Db.Tables;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * Serves the call history and the favorites from the app's SQLite database. The table is the
 * last path segment of the URI; sort strings are passed on as given, LIMIT clauses included.
 */
public class TelbeMexProvider extends ContentProvider {

	private static final String DATABASE_NAME = "telbemex.db";
	private static final int DATABASE_VERSION = 1;

	private SQLiteOpenHelper helper;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Both tables get AUTOINCREMENT ids, and every other column is NOT NULL, so a row must
			// carry its number and its date or position.
			db.execSQL("CREATE TABLE " + ContentDescriptor.CallHistory.NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "callhistory_number TEXT NOT NULL, callhistory_date TEXT NOT NULL)");
			db.execSQL("CREATE TABLE " + ContentDescriptor.Favorites.NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "favorite_number TEXT NOT NULL, favorite_position INTEGER NOT NULL)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		// Constructing the helper touches no file; the database opens or is created at the first
		// getReadableDatabase or getWritableDatabase call.
		helper = new DatabaseHelper(getContext());
		return true;
	}

	private static String table(Uri uri) {
		// Only the bare table URIs pass. A URI with an id appended, such as .../favorites/3
		// returned by insert, has "3" as its last segment and is rejected.
		String name = uri.getLastPathSegment();
		if (!ContentDescriptor.CallHistory.NAME.equals(name) && !ContentDescriptor.Favorites.NAME.equals(name)) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return name;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(table(uri));
		// No GROUP BY or HAVING is used, and sortOrder goes to SQLite as the caller wrote it.
		return builder.query(helper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(table(uri), null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
