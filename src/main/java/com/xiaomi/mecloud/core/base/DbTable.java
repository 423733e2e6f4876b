package com.xiaomi.mecloud.core.base;

import android.database.sqlite.SQLiteDatabase;

public interface DbTable {
    public void onOpen();

    public SQLiteDatabase getReadableDb();

    public SQLiteDatabase getWritableDb();

    public void onClose();

    public void onUpgrade2();
}
