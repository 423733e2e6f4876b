/*
 * Sets up the SQLite schema for the directory and package query cache, one helper per package
 * name, reached through a shared static holder. onCreate creates the six tables and then calls the
 * inherited ensureTables. onCreateTables adds the indexes on those tables. Call isReady before
 * getInstance, since getInstance only casts whatever helper the holder returns.
 */
package com.xiaomi.mecloud.core.residual;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.xiaomi.mecloud.core.base.CleanCloudDbOpenHelper;
import com.xiaomi.mecloud.core.base.SQLiteOpenHelperHolder;

public class KPkgQueryDbOpenHelper extends CleanCloudDbOpenHelper {

    public KPkgQueryDbOpenHelper(Context context, String packageName) {
        super(context, packageName, DB_VERSION);
    }

    /**
     * One holder shared by the whole class, built with this class, through which isReady and
     * getInstance reach helpers; despite its name it holds helpers, not a logger.
     */
    static SQLiteOpenHelperHolder logger = new SQLiteOpenHelperHolder(KPkgQueryDbOpenHelper.class);

    public static boolean isReady(Context context)
    {
        // Hands the holder the application context, not the caller's, so the holder does not keep
        // a reference to a shorter-lived context.
        return logger.initialize(context.getApplicationContext());
    }
    
    public static KPkgQueryDbOpenHelper getInstance( String packageName)
    {
        // The cast holds only if the holder built its helper from the class it was given; a helper
        // of another type would throw ClassCastException here.
        return (KPkgQueryDbOpenHelper) logger.getHelper(packageName);
    }
    
    /**
     * Schema version passed to the base constructor by every instance.
     */
    static final int DB_VERSION = 2;
    
    @Override
    protected void onCreateTables(SQLiteDatabase db)
    {
        // The unique indexes reject a second row with the same dir, pkg or data_versions name;
        // langindex is unique on the (dirid, lang) pair, so one directory can have several
        // languages but one row each.
        db.execSQL("CREATE UNIQUE INDEX if not exists dirindex on dirquery(dir);");
        db.execSQL("CREATE INDEX if not exists diridindex on dirquery(dirid);");

        db.execSQL("CREATE UNIQUE INDEX if not exists pkgindex on pkgquery(pkg);");
        db.execSQL("CREATE INDEX if not exists pkgidindex on pkgquery(pkgid);");
        
        db.execSQL("CREATE UNIQUE INDEX if not exists repkgindex on repkgquery(pkg);");
        db.execSQL("CREATE INDEX if not exists repkgidindex on repkgquery(pkgid);");
        
        db.execSQL("CREATE UNIQUE INDEX if not exists langindex on langquery(dirid, lang);");
        db.execSQL("CREATE UNIQUE INDEX if not exists data_verindex on data_versions(name);");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every statement uses "if not exists", so running onCreate against a database that
        // already has these tables leaves them as they are.
        db.execSQL("CREATE TABLE if not exists dirquery (_id INTEGER PRIMARY KEY AUTOINCREMENT, dirid INTEGER DEFAULT (0), dir TEXT, queryresult INTEGER DEFAULT (0), cleantype INTEGER DEFAULT (0), contenttype INTEGER DEFAULT (0), cmtype INTEGER DEFAULT (0), time LONG DEFAULT (0), dirs TEXT, pkgs TEXT, repkgs TEXT);");
        db.execSQL("CREATE TABLE if not exists pkgquery (_id  INTEGER PRIMARY KEY AUTOINCREMENT, pkgid INTEGER DEFAULT (0), pkg TEXT, time LONG DEFAULT (0), dirs TEXT);");
        db.execSQL("CREATE TABLE if not exists repkgquery (_id  INTEGER PRIMARY KEY AUTOINCREMENT, pkgid INTEGER DEFAULT (0), pkg TEXT, time LONG DEFAULT (0), dirs TEXT);");
        db.execSQL("CREATE TABLE if not exists langquery (_id  INTEGER PRIMARY KEY AUTOINCREMENT, dirid INTEGER DEFAULT (0), lang CHAR(8), name TEXT, alert TEXT, desc TEXT );");
        db.execSQL("CREATE TABLE if not exists data_versions (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT, version TEXT );");
        // The version table is keyed by major alone, so it holds at most one row per major number.
        db.execSQL("CREATE TABLE if not exists version (major INTEGER PRIMARY KEY, minor INTEGER, build INTEGER, subcnt INTEGER )");
        ensureTables(db);
    }
    
}
