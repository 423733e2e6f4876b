/*
 * Stores rows either through a ContentProvider or directly in a subclass-supplied SQLiteDatabase,
 * and each operation chooses between them by the useProvider flag. setBaseUri with a non-null Uri
 * turns provider mode on and registers the base in a UriCache that maps table names to Uris, while
 * a null Uri switches back to getDatabase. In provider mode each operation lazily obtains the
 * ContentResolver, resolves the table Uri, logs any RuntimeException and returns its default
 * value.
 */
package com.xiaomi.mecloud.core.base;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * 基于数据库或ContentProvider的数据存储
 */
public abstract class ProviderDatabase {
    protected Context context;
    private boolean useProvider = false;
    /**
     * Volatile so that the double-checked read in ensureResolver sees a fully published reference
     * set by another thread.
     */
    private volatile ContentResolver resolver = null;
    /**
     * insertRow uses this for both single and bulk inserts on the database path; the provider path
     * ignores it.
     */
    private boolean useReplace = true;
    private UriUtils.UriCache uriRegistry = null;

    public ProviderDatabase(Context context) {
        this.context = context;
    }

    private void ensureResolver() {
        if (null == resolver) {
            synchronized (this) {
                if (null == resolver) {
                    resolver = context.getContentResolver();
                }
            }
        }
    }

    /**
     * 数据库操作时是否使用replace操作，默认值为true
     */
    public void setUseReplace(boolean useReplace) {
        this.useReplace = useReplace;
    }

    /**
     * The next provider call creates a new resolver through ensureResolver; useProvider is left
     * unchanged.
     */
    public void release() {
        synchronized (this) {
            if (null != resolver) {
                resolver = null;
            }
            if (null != uriRegistry) {
                uriRegistry.clear();

            }
        }
    }

    public boolean isUseProvider() {
        return useProvider;
    }

    /**
     * Set the content uri, it should be follow the instruction of
     * uri registry.
     */
    public void setBaseUri(Uri uri) {
        // An existing registry is cleared before the new base is set, so mappings built under the
        // old base Uri are not reused.
        synchronized (this) {
            if (null != uri) {
                if (null == uriRegistry) {
                    uriRegistry = new UriUtils.UriCache();
                } else {
                    uriRegistry.clear();
                }
                uriRegistry.setBaseUri(uri);
                useProvider = true;
            } else {
                // A null Uri turns provider mode off, so later calls go to getDatabase, and the
                // registry and resolver are dropped.
                if (useProvider) {
                    useProvider = false;
                }
                if (null != uriRegistry) {
                    uriRegistry.clear();
                    uriRegistry = null;
                }
                if (null != resolver) {
                    resolver = null;
                }
            }
        }
    }

    /**
     * Returns null when no base Uri is set, which makes a provider-mode operation skip the call
     * and return its default.
     */
    public Uri getTableUri(String tableName) {
        Uri uri = null;
        if (null != uriRegistry) {
            uri = uriRegistry.getUriForPath(tableName);
        }
        return uri;
    }

    /**
     * Used only when useProvider is false; a null result makes each operation return its default
     * instead of throwing.
     */
    public abstract SQLiteDatabase getDatabase();

    public Cursor query(String tableName, String[] columns,
                        String where, String[] selectionArgs, String orderBy) {
        Cursor cursor = null;
        if (useProvider) {
            ensureResolver();
            Uri uri = getTableUri(tableName);
            // Provider failures are logged and yield a null cursor, while exceptions on the
            // database path reach the caller.
            if (null != uri && null != resolver) {
                try {
                    cursor = resolver.query(uri, columns, where,
                            selectionArgs, orderBy);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        } else {
            SQLiteDatabase db = getDatabase();
            if (null != db) {
                cursor = db.query(tableName, columns, where,
                        selectionArgs, null, null, orderBy);
            }
        }
        return cursor;
    }

    public long insert(String tableName, ContentValues values) {
        long result = -1;
        if (useProvider) {
            ensureResolver();
            Uri uri = getTableUri(tableName);
            if (null != uri && null != resolver) {
                try {
                    resolver.insert(uri, values);
                    // The Uri returned by resolver.insert is discarded, so a provider success
                    // reports 1 rather than a row id.
                    result = 1;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        } else {
            SQLiteDatabase db = getDatabase();
            if (null != db) {
                result = insertRow(db, tableName, values);
            }
        }
        return result;
    }

    public int bulkInsert(String tableName, ContentValues[] values) {
        int result = 0;
        if (useProvider) {
            ensureResolver();
            Uri uri = getTableUri(tableName);
            if (null != uri && null != resolver) {
                try {
                    result = resolver.bulkInsert(uri, values);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        } else {
            SQLiteDatabase db = getDatabase();
            if (null != db) {
                result = bulkInsertInTransaction(db, tableName, values);
            }
        }
        return result;
    }

    private long insertRow(SQLiteDatabase db, String tableName, ContentValues values) {
        if (useReplace) {
            // replace removes any row that conflicts on a uniqueness constraint and then inserts,
            // whereas insert returns -1 in that case.
            return db.replace(tableName, null, values);
        } else {
            return db.insert(tableName, null, values);
        }
    }

    /**
     * All rows go into one transaction, and the result is the array length only if the loop
     * finishes without throwing; a row whose insert returned -1 still counts. Example: with 3 rows
     * and an exception on the second, setTransactionSuccessful is skipped, endTransaction rolls
     * back the first row, and 0 is returned.
     */
    private int bulkInsertInTransaction(SQLiteDatabase db, String tableName, ContentValues[] values) {
        int result = 0;
        int size = values.length;
        try {
            db.beginTransaction();
            for (int i = 0; i < size; ++i) {
                insertRow(db, tableName, values[i]);
            }
            result = size;
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        } finally {
            try {
                // Commits only if setTransactionSuccessful ran and otherwise rolls back; a failure
                // here is only logged, so the result stays as set.
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public int delete(String tableName, String selection,
                      String[] selectionArgs) {
        // -1 marks a delete that was skipped or whose provider call threw, as distinct from 0
        // matched rows.
        int result = -1;
        if (useProvider) {
            ensureResolver();
            Uri uri = getTableUri(tableName);
            if (null != uri && null != resolver) {
                try {
                    result = resolver.delete(uri, selection,
                            selectionArgs);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        } else {
            SQLiteDatabase db = getDatabase();
            if (null != db) {
                result = db.delete(tableName, selection,
                        selectionArgs);
            }
        }
        return result;
    }

    public int update(String tableName, ContentValues values, String selection,
                      String[] selectionArgs) {
        // As with delete, -1 marks a skipped or failed update rather than a count of rows.
        int result = -1;
        if (useProvider) {
            ensureResolver();
            Uri uri = getTableUri(tableName);
            if (null != uri && null != resolver) {
                try {
                    result = resolver.update(uri, values, selection,
                            selectionArgs);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        } else {
            SQLiteDatabase db = getDatabase();
            if (null != db) {
                result = db.update(tableName, values, selection,
                        selectionArgs);
            }
        }
        return result;
    }
}
