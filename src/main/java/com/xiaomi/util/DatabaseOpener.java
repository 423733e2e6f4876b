package com.xiaomi.util;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseOpener {
    public static SQLiteDatabase openDatabaseSafely(String path) {
        SQLiteDatabase db = null;
        SQLiteDatabase readOnlyDb = null;
        try {
            // 17 is OPEN_READONLY together with NO_LOCALIZED_COLLATORS. A read-only open is tried
            // first.
            readOnlyDb = SQLiteDatabase.openDatabase(path, null, 17);
        } catch (SQLException e) {
            // fall through to the read-write attempt
        } catch (Exception e2) {
            return null;
        }
        try {
            // Falls back to a read-write open (flag 0). If both opens throw SQLException, null is
            // returned.
            db = readOnlyDb == null ? SQLiteDatabase.openDatabase(path, null, 0) : readOnlyDb;
        } catch (SQLException e) {

        } catch (Exception e2) {
            return null;
        }
        return db;
    }
}
