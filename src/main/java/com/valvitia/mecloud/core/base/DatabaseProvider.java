/*
 * Reference-counted access to one cached SQLite database: open it readable or writable, count its
 * users, and close it when unused.
 */
package com.valvitia.mecloud.core.base;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseProvider {
    void acquireReference();

    SQLiteDatabase getCachedDatabase();

    int getReferenceCount();

    SQLiteDatabase openReadableDatabase();

    SQLiteDatabase openWritableDatabase();

    void releaseAndCloseIfUnused();

    void releaseReference();
}
