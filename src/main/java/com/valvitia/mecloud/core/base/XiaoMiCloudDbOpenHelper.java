/*
 * Base SQLiteOpenHelper that implements DatabaseProvider by passing each call to a
 * DatabaseConnection while holding this helper's monitor. Writable handles fetched through
 * getWritableDatabase also run createTables inside a transaction. Version changes go through
 * migrateSchema: upgrades drop every table and call onCreate, and downgrades call the
 * onDowngradeSchema hook. Subclasses supply onCreate and may override createTables and
 * onDowngradeSchema.
 */
package com.valvitia.mecloud.core.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.valvitia.junk.util.SqlUtils;

public abstract class XiaoMiCloudDbOpenHelper extends SQLiteOpenHelper implements DatabaseProvider {
    protected DatabaseConnection conhold;
    /**
     * Nothing in this class sets it to true, so createTables runs on every getWritableDatabase
     * call.
     */
    private boolean schemaCreated;

    public XiaoMiCloudDbOpenHelper(Context context, String name, int version) {
        super(context, name, null, version);
        this.schemaCreated = false;
        this.conhold = new DatabaseConnection(context, name);
    }

    @Override
    public int getReferenceCount() {
        int referenceCount;
        synchronized (this) {
            referenceCount = this.conhold.getReferenceCount();
        }
        return referenceCount;
    }

    protected void createTables(SQLiteDatabase sQLiteDatabase) {
    }

    protected void onDowngradeSchema(SQLiteDatabase sDatabase, int oldVersion, int newVersion) {
    }

    /**
     * Returns the database even when table creation fails; the result is null only when opening it
     * throws SQLiteException or NullPointerException.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase sqLiteDatabase = null;
        synchronized (this) {
            try {
                SQLiteDatabase db = super.getWritableDatabase();
                try {
                    createTablesInTransaction(db);
                    sqLiteDatabase = db;
                } catch (SQLiteException e) {
                    sqLiteDatabase = db;
                    try {
                        e.printStackTrace();
                    } catch (NullPointerException e2) {
                        e2.printStackTrace();
                    }
                } catch (NullPointerException e3) {
                    sqLiteDatabase = db;
                    e3.printStackTrace();
                }
            } catch (SQLiteException e4) {
                e4.printStackTrace();
            } catch (NullPointerException e5) {
                e5.printStackTrace();
            }
        }
        return sqLiteDatabase;
    }

    /**
     * Unlike createTablesInTransaction, this runs createTables without a transaction and does not
     * check db for null.
     */
    protected void createTablesIfNeeded(SQLiteDatabase db) {
        if (!this.schemaCreated) {
            createTables(db);
        }
    }

    @Override
    public void releaseReference() {
        synchronized (this) {
            this.conhold.releaseReference(this);
        }
    }

    @Override
    public void acquireReference() {
        synchronized (this) {
            this.conhold.acquireReference(this);
        }
    }

    /**
     * Unlike the SQLiteOpenHelper default, which throws on a downgrade, downgrades go to
     * migrateSchema and by default change nothing.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        migrateSchema(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        migrateSchema(db, oldVersion, newVersion);
    }

    @Override
    public void releaseAndCloseIfUnused() {
        synchronized (this) {
            this.conhold.releaseAndCloseIfUnused(this);
        }
    }

    protected void migrateSchema(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Equal versions do nothing; e.g. going from 3 to 5 drops all tables and rebuilds them,
        // losing their data, while going from 5 to 3 only calls onDowngradeSchema.
        if (oldVersion > newVersion) {
            onDowngradeSchema(database, oldVersion, newVersion);
        } else if (oldVersion < newVersion) {
            dropAndRecreate(database, oldVersion, newVersion);
        }
    }

    protected void createTablesInTransaction(SQLiteDatabase db) {
        if (!this.schemaCreated && db != null) {
            try {
                // A failure in createTables skips setTransactionSuccessful, so endTransaction
                // rolls back the partial creation; errors are printed, not thrown.
                db.beginTransaction();
                createTables(db);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e2) {
                e2.printStackTrace();
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e3) {
                    e3.printStackTrace();
                } catch (Error e22) {
                    e22.printStackTrace();
                }
            }
        }
    }

    protected void dropAndRecreate(SQLiteDatabase db, int oldVersion, int newVersion) {
        SqlUtils.dropAllTables(db);
        onCreate(db);
    }

    @Override
    public SQLiteDatabase openWritableDatabase() {
        SQLiteDatabase openWritableDatabase;
        synchronized (this) {
            // The connection calls back into getWritableDatabase on this helper while this monitor
            // is held; Java monitors are reentrant, so this does not deadlock.
            openWritableDatabase = this.conhold.openWritableDatabase(this);
        }
        return openWritableDatabase;
    }

    @Override
    public SQLiteDatabase openReadableDatabase() {
        SQLiteDatabase openReadableDatabase;
        synchronized (this) {
            openReadableDatabase = this.conhold.openReadableDatabase(this);
        }
        return openReadableDatabase;
    }

    @Override
    public SQLiteDatabase getCachedDatabase() {
        SQLiteDatabase cachedDatabase;
        synchronized (this) {
            cachedDatabase = this.conhold.getCachedDatabase();
        }
        return cachedDatabase;
    }
}
