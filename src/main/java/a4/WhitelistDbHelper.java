/*
 * Creates and opens an SQLite database of exclusion lists through the platform's SQLiteOpenHelper.
 * The first time the database is opened, onCreate builds five tables, one per kind of entry. Each
 * table has an auto-increment _id and a dir_path column. Callers get a database from the helper
 * and read and write these tables themselves.
 */
package a4;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The white-list database: one table per kind of entry the user keeps out of scans, each keyed by
 * its dir_path (com.miui.cleaner.whitelist.WhitelistManager reads and writes them).
 */
public class WhitelistDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "whitelist.db";
    /**
     * onCreate runs only when the database file does not yet exist; raising this value makes an
     * existing database go through onUpgrade instead.
     */
    private static final int DB_VERSION = 1;

    public WhitelistDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE t_ad_white_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, dir_path TEXT)");
        db.execSQL("CREATE TABLE t_apk_white_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, dir_path TEXT, app_name TEXT)");
        db.execSQL("CREATE TABLE t_cache_white_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, cache_type TEXT, dir_path TEXT,"
                + " pkg_name TEXT, alert_info TEXT, desc TEXT)");
        db.execSQL("CREATE TABLE t_large_file_white_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, dir_path TEXT)");
        db.execSQL("CREATE TABLE t_residual_white_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, desc_name TEXT, dir_path TEXT,"
                + " alert_info TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
