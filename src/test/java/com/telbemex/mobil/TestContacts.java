/*
 * Serves contacts from one in-memory table named phones, whose columns carry the raw
 * ContactsContract names, and answers two URI kinds: a phone lookup by exact number and the Phone
 * data rows. onCreate must run before add, because both use the static db field that onCreate
 * fills.
 */
package com.telbemex.mobil;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The phone's contacts for the tests: phone rows in an in-memory database, served for
 * PhoneLookup's filter and for the Phone rows (ContactsContract's column names).
 */
public class TestContacts extends ContentProvider {

    private static SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path makes an in-memory database, so each onCreate starts a new empty one.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT,"
                + " data1 TEXT, data2 INTEGER, data3 TEXT)");
        return true;
    }

    // a contact with one mobile number
    static void add(long contactId, String name, String number) {
        ContentValues values = new ContentValues();
        values.put("contact_id", contactId);
        values.put("display_name", name);
        values.put("data1", number);
        // In ContactsContract, Phone type 2 is TYPE_MOBILE.
        values.put("data2", 2);
        db.insert("phones", null, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The first path segment picks the answer: phone_lookup for lookups, data for the Phone
        // content URI, anything else gives null.
        String kind = uri.getPathSegments().get(0);
        if (kind.equals("phone_lookup")) {
            // The looked-up number is the last path segment and must equal data1 exactly, so
            // 030600001 does not match +4930600001; projection, selection and sort order are
            // ignored, and the columns are renamed to the PhoneLookup names.
            return db.rawQuery("SELECT contact_id AS _id, display_name, data1 AS number, data3 AS label, data2 AS type"
                    + " FROM phones WHERE data1 = ?", new String[] {uri.getLastPathSegment()});
        }
        if (kind.equals("data")) {
            // The caller's projection, selection and sort go to the table unchanged, so they must
            // use its column names.
            return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insert, delete and update change nothing.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
