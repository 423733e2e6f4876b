package com.xiaomi.mecloud.core.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds one shared SQLiteDatabase per instance under a reference count. All state changes happen
 * while synchronized on this.
 */
public class DatabaseConnection {
    private final Context context;
    private final String databaseName;
    // current open state of database
    private boolean opened = false;
    private SQLiteDatabase database = null;
    private int refCount = 0;


    public DatabaseConnection(Context context, String databaseName) {
        this.context = context;
        this.databaseName = databaseName;

    }

    public Context getContext() {
        return context;
    }

    /**
     * Only a database opened by openDatabaseFile sets opened, so this method does not close a
     * database obtained through acquireWritable.
     */
    public void closeDatabase() {
        synchronized (this) {
            // check current opened state, return if it is closed.
            if (opened) {
                if (database != null) {
                    database.close();
                    database = null;
                }

                // clear opened state
                opened = false;
            }
        }
    }

    /**
     * Return the database name
     */
    public String getDatabaseName() {
        return databaseName;
    }


    /**
     * Increase database reference count
     */
    public void retain(SQLiteOpenHelper helper) {
        // Does nothing when no database is held, so retain cannot revive a connection that is
        // already closed.
        synchronized (this) {
            if (database != null) {
                refCount++;
            }
        }
    }

    /**
     * Decrease database reference count
     */
    public void close(SQLiteOpenHelper helper) {
        release(helper);
    }

    /**
     * Acquire the writable database
     */
    public SQLiteDatabase acquireWritable(SQLiteOpenHelper helper) {
        // If a database is already held, it is returned as is, even if it was opened read-only by
        // acquireDatabase.
        synchronized (this) {
            SQLiteDatabase db = database;
            if (db == null) {
                db = helper.getWritableDatabase();
                if (db != null) {
                    database = db;
                }
            }
            if (db != null) {
                refCount++;
            }
            return db;
        }
    }

    /**
     * Get opened SQLiteDatabase, if the database connection has not opened the
     * database, open it and then save it for next usage
     */
    public SQLiteDatabase acquireDatabase(SQLiteOpenHelper helper) {
        // The helper argument is not used here. The file is opened read-only and directly, not
        // through the helper.
        synchronized (this) {
            SQLiteDatabase db = database;
            if (db == null) {
                db = openDatabaseFile();
                if (db != null) {
                    database = db;
                }
            }
            if (db != null) {
                refCount++;
            }
            return db;
        }
    }

    private SQLiteDatabase openDatabaseFile() {
        SQLiteDatabase db = null;
        // Returns null when the file cannot be opened, for example when it does not exist yet,
        // because the read-only flag does not create it.
        String dbpath = context.getDatabasePath(databaseName).getPath();
        try {
            db = SQLiteDatabase.openDatabase(dbpath, null, SQLiteDatabase.OPEN_READONLY |
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                opened = true;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return db;
    }

    /**
     * Decrease the reference count and close SQLiteDatabase when it reaches zero
     */
    public void release(SQLiteOpenHelper helper) {
        synchronized (this) {
            // With no database held, the count is left unchanged. Extra release calls can
            // therefore never push it below zero while nothing is open.
            if (database != null && --refCount == 0) {
                closeDatabase();
                helper.close();
                database = null;
            }
        }
    }
}
