/*
 * Gives subclasses ContentProvider-style query, insert, update, delete and bulk insert calls over
 * a SQLite database. Each call opens the database through the abstract openDatabase and maps the
 * Uri to a table through getTableName. If either comes back null or empty, the call returns null
 * or 0 without touching the database. The replaceOnInsert flag decides, for insert and bulkInsert
 * alike, whether rows are inserted or replaced.
 */
package com.xiaomi.mecloud.core.base;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

public abstract class DatabaseProviderBase {
    public abstract SQLiteDatabase openDatabase();

    public abstract String getTableName(Uri uri);

    private Context context = null;
    /**
     * False by default. When true, a row that clashes with a unique constraint replaces the
     * existing row instead of failing.
     */
    private boolean replaceOnInsert = false;

    public DatabaseProviderBase(Context context) {
        this.context = context;
    }

    public void setReplaceOnInsert(boolean replaceOnInsert) {
        this.replaceOnInsert = replaceOnInsert;
    }

    /**
     * Always null, so no MIME type is reported for any Uri.
     */
    public String getType(Uri uri) {
        return null;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return null;
        }

        String table = getTableName(uri);
        if (TextUtils.isEmpty(table)) {
            return null;
        }
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);

    }

    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return null;
        }

        String table = getTableName(uri);
        if (TextUtils.isEmpty(table)) {
            return null;
        }

        long id = insertRow(db, table, values);
        // SQLiteDatabase insert and replace return -1 on failure, so only a real row id produces a
        // Uri. For example, a Uri ending in items with row id 7 comes back ending in items/7.
        if (id > -1) {
            return ContentUris.withAppendedId(uri, id);
        }

        return null;
    }

    /**
     * Shared by insert and bulkInsert so that both follow replaceOnInsert.
     */
    private long insertRow(SQLiteDatabase db, String table, ContentValues values) {
        if (replaceOnInsert) {
            return db.replace(table, null, values);
        } else {
            return db.insert(table, null, values);
        }
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return 0;
        }

        String table = getTableName(uri);
        if (TextUtils.isEmpty(table)) {
            return 0;
        }
        return db.delete(table, selection, selectionArgs);
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return 0;
        }

        String table = getTableName(uri);
        if (TextUtils.isEmpty(table)) {
            return 0;
        }
        return db.update(table, values, selection, selectionArgs);
    }

    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return 0;
        }

        String table = getTableName(uri);
        if (TextUtils.isEmpty(table)) {
            return 0;
        }

        // The count starts as the number of rows passed in and is returned unchanged on success.
        // Single rows that returned -1 do not lower it, because insertRow results are not checked.
        int numImaged = values.length;
        try {
            try {
                db.beginTransaction();
                for (int i = 0; i < numImaged; i++) {
                    insertRow(db, table, values[i]);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A throw in the middle of the loop returns 0. The finally block then ends the
                // transaction without it being marked successful, so SQLite rolls back the rows
                // already inserted.
                numImaged = 0;
                return numImaged;
            } catch (Error e) {
                e.printStackTrace();
                numImaged = 0;
                return numImaged;
            }
            try {
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        } finally {
            try {
                // Runs on every path. The transaction commits only if setTransactionSuccessful
                // succeeded before this call.
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }

        }
        return numImaged;
    }
}
