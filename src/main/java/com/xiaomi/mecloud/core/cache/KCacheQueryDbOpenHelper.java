/*
 * Opens a cache query SQLite database at version 4, with package, path, language, data-version and
 * version tables. onCreate makes the tables and then calls the base class's ensureTables, while
 * onCreateTables adds unique indexes on them. Shared instances are reached through a static holder
 * keyed by database name.
 */
package com.xiaomi.mecloud.core.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.xiaomi.mecloud.core.base.CleanCloudDbOpenHelper;
import com.xiaomi.mecloud.core.base.SQLiteOpenHelperHolder;

public class KCacheQueryDbOpenHelper extends CleanCloudDbOpenHelper {
    /**
     * The constructor passes the literal 4, so changing only this constant leaves the opened
     * version unchanged.
     */
    private static final int DB_VERSION = 4;
    private static final SQLiteOpenHelperHolder holder = new SQLiteOpenHelperHolder(KCacheQueryDbOpenHelper.class);

    public KCacheQueryDbOpenHelper(Context context, String name) {
        super(context, name, 4);
    }

    @Override // com.xiaomi.mecloud.core.base.CleanCloudDbOpenHelper
    protected void onCreateTables(SQLiteDatabase db) {
        // Each index needs its table from onCreate to exist first. Because the keys are unique, a
        // second row with the same pkg, pathid, pathid-and-lang pair or name is rejected unless
        // the write uses a conflict strategy such as replace.
        db.execSQL("CREATE UNIQUE INDEX if not exists pkgindex on pkgquery(pkg);");
        db.execSQL("CREATE UNIQUE INDEX if not exists pathindex on pathquery(pathid);");
        db.execSQL("CREATE UNIQUE INDEX if not exists langindex on langquery(pathid, lang);");
        db.execSQL("CREATE UNIQUE INDEX if not exists data_verindex on data_versions(name);");
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets these statements run again on an existing file without failing.
        db.execSQL("CREATE TABLE if not exists pkgquery (_id  INTEGER PRIMARY KEY AUTOINCREMENT, pkgid INTEGER DEFAULT (0), pkg TEXT, time LONG DEFAULT (0), dirs TEXT,redirs TEXT,files TEXT,refiles TEXT);");
        db.execSQL("CREATE TABLE if not exists pathquery (_id INTEGER PRIMARY KEY AUTOINCREMENT, pathid INTEGER DEFAULT (0), pathtype INTEGER DEFAULT (0), path TEXT, cleantype INTEGER DEFAULT (0), cleantime INTEGER DEFAULT (0), cleanop INTEGER DEFAULT (0), contenttype INTEGER DEFAULT (0), cmtype INTEGER DEFAULT (0), privacytype INTEGER DEFAULT (0), isneedcheck INTEGER DEFAULT (0) );");
        db.execSQL("CREATE TABLE if not exists langquery (_id  INTEGER PRIMARY KEY AUTOINCREMENT, pathid INTEGER DEFAULT (0), lang CHAR(8), time LONG DEFAULT (0), name TEXT, desc TEXT );");
        db.execSQL("CREATE TABLE if not exists data_versions (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT, version TEXT );");
        db.execSQL("CREATE TABLE if not exists version (major INTEGER PRIMARY KEY, minor INTEGER, build INTEGER, subcnt INTEGER )");
        ensureTables(db);
    }

    /**
     * Passes the application context to the shared holder's initialize and returns its result.
     */
    public static boolean isInitialized(Context context) {
        return holder.initialize(context.getApplicationContext());
    }

    /**
     * Asks the holder for the helper registered under name and casts it to this class.
     */
    public static KCacheQueryDbOpenHelper getInstance(String name) {
        return (KCacheQueryDbOpenHelper) holder.getHelper(name);
    }
}
