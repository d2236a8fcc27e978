/*
 * Gives code under test canned cursors in place of a real content provider. Tests fill the static
 * rows map through put, keyed by the first path segment, and register the class for an authority.
 * Because the map is static, every registered instance reads the same rows, and entries stay
 * across tests until they are overwritten.
 */
package com.solrodor.lovevideocallerid;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/**
 * A content provider for tests: answers a query with the one row put under the first segment of
 * its uri's path (contacts, data, phone_lookup, video ...).
 */
public class FakeProvider extends ContentProvider {
    /**
     * Each value holds two arrays: the column names at index 0 and the values of the single row at
     * index 1.
     */
    static final Map<String, Object[][]> rows = new HashMap<>();

    static void put(String path, String[] columns, Object... row) {
        rows.put(path, new Object[][]{columns, row});
    }

    /**
     * Contact 7, "Mom", with the number +91 98765-43210.
     */
    static void contacts() {
        // Registers an instance for the contacts authority, so the app's contact, data and phone
        // lookup queries reach query below.
        Robolectric.setupContentProvider(FakeProvider.class, ContactsContract.AUTHORITY);
        put("contacts", new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER}, "7", "1");
        put("data", new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, "+91 98765-43210");
        put("phone_lookup", new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, "Mom");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection and sort order are ignored, and a path with no entry gives a null
        // cursor.
        Object[][] row = rows.get(uri.getPathSegments().get(0));
        if (row == null) return null;
        MatrixCursor cursor = new MatrixCursor((String[]) row[0]);
        cursor.addRow(row[1]);
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
