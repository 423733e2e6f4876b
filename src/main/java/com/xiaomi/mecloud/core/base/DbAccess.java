/*
 * Declares access to an SQLite database and its named tables, with descriptive metadata, close,
 * and two results that each pair a database with a table.
 */
package com.xiaomi.mecloud.core.base;

import android.database.sqlite.SQLiteDatabase;

public interface DbAccess {
    public boolean isOpen();

    public SQLiteDatabase getDatabase();

    public String getDesc();

    public String getName();

    public String getPath();

    public String getVersion();

    public DbTable getTable(String tableName);

    public void close();

    public DbPair getFirstResult();

    public DbPair getSecondResult();

    public static class DbPair {
        public SQLiteDatabase database;
        public DbTable table;
    }
}
