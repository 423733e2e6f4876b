/*
 * Declares a provider interface whose calls mirror Android ContentProvider operations: query,
 * getType, insert, bulkInsert, update and delete, plus an isAvailable check on a URI. Each
 * operation returns a small holder that pairs a success flag with its payload (a Cursor, a MIME
 * type string, a Uri or a row count), so success is reported apart from the payload itself. Holder
 * fields are public and start at Java defaults (false, null, 0) until an implementation fills
 * them.
 */
package com.xiaomi.mecloud;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public interface CloudProvider {
    class QueryResult {
        public boolean success;
        public Cursor cursor;
    }

    class TypeResult {
        public boolean success;
        public String mimeType;
    }

    class InsertResult {
        public boolean success;
        public Uri uri;
    }

    class BulkInsertResult {
        public boolean success;
        public int count;
    }

    class UpdateResult {
        public boolean success;
        public int count;
    }

    class DeleteResult {
        public boolean success;
        public int count;
    }

    boolean isAvailable(Uri uri);
    QueryResult query(Uri uri, String[] projection, String selection, String [] selectionArgs, String order);
    TypeResult getType(Uri uri);
    InsertResult insert(Uri uri, ContentValues values);
    BulkInsertResult bulkInsert(Uri uri, ContentValues [] values);
    UpdateResult update(Uri uri, ContentValues values, String selection, String [] selectionArgs);
    DeleteResult delete(Uri uri, String selection, String [] selectionArgs);
}
