/*
 * Opens the statistics SQLite database that QueryStatistics.DbHolder uses, creating table
 * residual_rep with an id, a 32-character hash column and an integer type column. Helpers come
 * from a shared static holder keyed by database name.
 */
package com.xiaomi.mecloud;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.xiaomi.mecloud.core.base.CleanCloudDbOpenHelper;
import com.xiaomi.mecloud.core.base.SQLiteOpenHelperHolder;

public class XiaoMiCloudStatisticsDbHelper extends CleanCloudDbOpenHelper {
    static final int DB_VERSION = 1;
    /**
     * Shared holder that isDatabaseAvailable initializes with the application context and
     * getInstance reads helpers from.
     */
    static SQLiteOpenHelperHolder logger = new SQLiteOpenHelperHolder(XiaoMiCloudStatisticsDbHelper.class);

    public XiaoMiCloudStatisticsDbHelper(Context context, String DBName) {
        super(context, DBName, DB_VERSION);
    }

    @Override
    protected void onCreateTables(SQLiteDatabase db) {
        // Once this unique index exists, the "replace into" in DbHolder.saveMd5s overwrites the
        // row for an existing hash instead of adding a second one.
        db.execSQL("CREATE UNIQUE INDEX if not exists queryindex on residual_rep(querymd5);");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE if not exists residual_rep (_id  INTEGER PRIMARY KEY AUTOINCREMENT, querymd5 CHAR(32), type INTEGER DEFAULT 0 );");
        ensureTables(db);
    }

    public static boolean isDatabaseAvailable(Context context) {
        return logger.initialize(context.getApplicationContext());
    }

    /**
     * Casts whatever the holder returns for the name, so it must be a helper of this class.
     */
    public static XiaoMiCloudStatisticsDbHelper getInstance(String DBName) {
        return (XiaoMiCloudStatisticsDbHelper) logger.getHelper(DBName);
    }
}
