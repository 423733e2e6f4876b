package hostproviders;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in base for the phone's own content providers (messages, call log, contacts, browser),
 * which belong to the host system, not to this app. Its rows live in an in-memory SQLite
 * database; a subclass gives its tables and maps each URI to a table and an optional row filter.
 * Insert, query, update and delete do the real work on those rows.
 */
public abstract class TableProvider extends ContentProvider {
    private SQLiteDatabase db;

    /** CREATE TABLE statements of this provider's tables. */
    protected abstract String[] schema();

    /**
     * The table for a URI with an optional filter and its argument: {table, where, arg}; null for
     * a URI this provider does not serve.
     */
    protected abstract String[] route(Uri uri);

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String sql : schema()) {
            db.execSQL(sql);
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] route = route(uri);
        if (route == null) {
            return null;
        }
        return db.query(route[0], projection, where(route, selection), args(route, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] route = route(uri);
        if (route == null) {
            return null;
        }
        return ContentUris.withAppendedId(uri, db.insert(route[0], null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] route = route(uri);
        return route == null ? 0 : db.update(route[0], values, where(route, selection), args(route, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] route = route(uri);
        return route == null ? 0 : db.delete(route[0], where(route, selection), args(route, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, while the system providers this imitates return a MIME type
        // for the URIs they serve.
        return null;
    }

    private static String where(String[] route, String selection) {
        if (route[1] == null) {
            return selection;
        }
        return selection == null ? route[1] : "(" + selection + ") AND " + route[1];
    }

    private static String[] args(String[] route, String[] selectionArgs) {
        if (route[2] == null) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] all = new String[n + 1];
        for (int i = 0; i < n; i++) {
            all[i] = selectionArgs[i];
        }
        all[n] = route[2];
        return all;
    }
}
