package com.xiaomi.util;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseOpener {
    public static SQLiteDatabase openDatabaseSafely(String path) {
        SQLiteDatabase db = null;
        SQLiteDatabase readOnlyDb = null;
        try {
            // A read-only open is tried first.
            readOnlyDb = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (SQLException e) {
            // fall through to the read-write attempt
        } catch (Exception e2) {
            return null;
        }
        try {
            // Falls back to a read-write open. If both opens throw SQLException, null is returned.
            db = readOnlyDb == null ? SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE) : readOnlyDb;
        } catch (SQLException e) {

        } catch (Exception e2) {
            return null;
        }
        return db;
    }
}
