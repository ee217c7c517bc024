/*
 * Stands in for the SMS inbox content provider: insert appends a row and notifies observers of the
 * URI, and query returns the matching bodies newest first in a cursor that is recorded in the
 * static list.
 */
package com.zaltedex.smc;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The phone's SMS inbox for tests: rows added with insert, queried the way the SMS observers ask
 * ("address in (?,..) and read =?", newest first).
 */
public class SmsInbox extends ContentProvider {
    private final List<ContentValues> rows = new ArrayList<ContentValues>();
    /** Every cursor handed out, to check that the observers close them. */
    static final List<Cursor> cursors = new ArrayList<Cursor>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // All arguments but the last are sender addresses and the last is the read flag. args must
        // hold at least one value or subList fails, and selection and sortOrder are ignored.
        List<String> senders = Arrays.asList(args).subList(0, args.length - 1);
        MatrixCursor cursor = new MatrixCursor(projection);
        cursors.add(cursor);
        for (int i = rows.size() - 1; i >= 0; i--) {
            ContentValues row = rows.get(i);
            if (senders.contains(row.getAsString("address")) && args[args.length - 1].equals(row.getAsString("read"))) {
                // Only the body is added, so projection must have exactly one column or
                // MatrixCursor rejects the row.
                cursor.addRow(new Object[] {row.getAsString("body")});
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(values);
        // Notifying the inserted URI is what wakes the registered observers.
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
