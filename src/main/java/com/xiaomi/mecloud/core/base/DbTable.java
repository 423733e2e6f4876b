/*
 * Declares a table handle with retain, release and closeConnection calls, plus readable and
 * writable database access.
 */
package com.xiaomi.mecloud.core.base;

import android.database.sqlite.SQLiteDatabase;

public interface DbTable {
    public void release();

    public SQLiteDatabase getReadableDb();

    public SQLiteDatabase getWritableDb();

    public void retain();

    public void closeConnection();
}
