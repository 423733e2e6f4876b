/*
 * Shares one cached SQLiteDatabase between callers and counts how many of them hold it. Readers
 * reuse the cache or open the file read-only directly, and writers go through the SQLiteOpenHelper
 * passed in. Each successful open takes a reference and each release drops one. When the count
 * reaches zero, the handle is closed either directly or through the helper, depending on who
 * opened it.
 */
package com.valvitia.mecloud.core.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseConnection {
    /**
     * Counts acquires not yet matched by releases; it is kept alongside the database's own
     * reference count.
     */
    private AtomicInteger referenceCount;
    private final Context context;
    private volatile SQLiteDatabase cachedDatabase;
    private final String databaseName;
    /**
     * True when the cached handle came from openDatabaseFile, so closing it must not go through
     * the helper.
     */
    private boolean ownsDatabase;

    public DatabaseConnection(Context context, String name) {
        this.ownsDatabase = false;
        this.cachedDatabase = null;
        this.referenceCount = new AtomicInteger();
        this.context = context;
        this.databaseName = name;
    }

    private void closeDatabase(SQLiteOpenHelper helper) {
        // A handle opened here is closed here; otherwise the helper owns the database and closes
        // it itself.
        if (this.ownsDatabase) {
            if (this.cachedDatabase != null) {
                this.cachedDatabase.close();
                this.cachedDatabase = null;
            }
            this.ownsDatabase = false;
            return;
        }
        helper.close();
        this.cachedDatabase = null;
    }

    public SQLiteDatabase getCachedDatabase() {
        return this.cachedDatabase;
    }

    public void releaseReference(SQLiteOpenHelper helper) {
        releaseAndCloseIfUnused(helper);
    }

    public SQLiteDatabase openReadableDatabase(SQLiteOpenHelper helper) {
        SQLiteDatabase readableDatabase = null;
        // A cached handle is reused for reads even if it was opened writable.
        if (this.cachedDatabase != null) {
            readableDatabase = this.cachedDatabase;
            if (!readableDatabase.isOpen()) {
                readableDatabase = openDatabaseFile();
            }
        } else {
            readableDatabase = openDatabaseFile();
            if (readableDatabase != null) {
                this.cachedDatabase = readableDatabase;
            }
        }
        // Only an open handle gets a reference; a closed or null result clears the cache and
        // returns null.
        if (readableDatabase != null) {
            if (readableDatabase.isOpen()) {
                acquireReference(helper);
            } else {
                this.cachedDatabase = null;
                readableDatabase = null;
            }
        } else if (this.cachedDatabase != null) {
            this.cachedDatabase = null;
        }
        return readableDatabase;
    }

    public void acquireReference(SQLiteOpenHelper helper) {
        try {
            // With nothing cached, no reference is taken and the count stays unchanged.
            if (this.cachedDatabase != null) {
                this.referenceCount.incrementAndGet();
                this.cachedDatabase.acquireReference();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void releaseAndCloseIfUnused(SQLiteOpenHelper helper) {
        if (this.cachedDatabase != null) {
            int referenceCount = this.referenceCount.decrementAndGet();
            this.cachedDatabase.releaseReference();
            // Only the release that brings the count to zero closes the handle; e.g. two opens
            // followed by two releases close on the second release.
            if (referenceCount == 0) {
                closeDatabase(helper);
            }
        }
    }

    private SQLiteDatabase openDatabaseFile() {
        String dbPath = this.context.getDatabasePath(this.databaseName).getPath();
        SQLiteDatabase db;
        try {
            // Opened read-only and without localized collators; if the open throws, null is
            // returned.
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (SQLiteException sqle) {
            sqle.printStackTrace();
            return null;
        }
        try {
            if (!db.isOpen()) {
                return null;
            }
        } catch (SQLiteException sqle) {
            sqle.printStackTrace();
            return db;
        }
        this.ownsDatabase = true;
        return db;
    }

    /**
     * Same reuse rules as openReadableDatabase, except that a read-only cached handle is not
     * reused, but through the helper, so tables are created as needed.
     */
    public SQLiteDatabase openWritableDatabase(SQLiteOpenHelper helper) {
        SQLiteDatabase writableDatabase = null;
        if (this.cachedDatabase != null) {
            writableDatabase = this.cachedDatabase;
            // A closed or read-only cached handle is not reused for writing; the helper supplies a
            // writable one instead.
            if (!writableDatabase.isOpen() || writableDatabase.isReadOnly()) {
                writableDatabase = helper.getWritableDatabase();
            }
        } else {
            writableDatabase = helper.getWritableDatabase();
            if (writableDatabase != null) {
                this.cachedDatabase = writableDatabase;
            }
        }
        if (writableDatabase != null) {
            if (writableDatabase.isOpen()) {
                acquireReference(helper);
            } else {
                this.cachedDatabase = null;
                writableDatabase = null;
            }
        } else if (this.cachedDatabase != null) {
            this.cachedDatabase = null;
        }
        return writableDatabase;
    }

    public int getReferenceCount() {
        return this.referenceCount.get();
    }
}
