/*
 * Declares ContentProvider-style operations keyed by Uri, each returning a small holder that pairs
 * a success flag with the operation's value: a count code, a Uri, a Cursor or a type string.
 * getType returns a bare boolean, while the type string comes back from getFeatures in a
 * TypeResult.
 */
package com.valvitia.mecloud;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public interface CloudProvider {
    UpdateResult update(Uri uri, ContentValues values, String selection, String[] args);
    DeleteResult delete(Uri uri, String selection, String[] args);
    InsertResult insert(Uri uri, ContentValues values);
    QueryResult query(Uri uri, String[] projection, String selection, String[] args, String sortOrder);
    BatchResult bulkInsert(Uri uri, ContentValues[] values);
    TypeResult getFeatures(Uri uri);
    boolean getType(Uri uri);

    public static class BatchResult {
        public int code;
        public boolean success;
    }

    public static class DeleteResult {
        public int code;
        public boolean success;
    }

    public static class InsertResult {
        public boolean success;
        public Uri uri;
    }

    public static class QueryResult {
        public boolean success;
        public Cursor cursor;
    }

    public static class TypeResult {
        public boolean success;
        public String type;
    }

    public static class UpdateResult {
        public int code;
        public boolean success;
    }
}
