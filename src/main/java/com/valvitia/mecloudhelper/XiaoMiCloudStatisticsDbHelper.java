/*
 * Open helper for the statistics database at schema version 1, holding the residual_rep table of
 * recorded query ids and their type. getHelper asks a static holder for the helper of a given
 * database name. ResidualCacheManager calls initialize with a context before getHelper on each
 * lazy open.
 */
package com.valvitia.mecloudhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.valvitia.mecloud.core.base.OpenHelperHolder;
import com.valvitia.mecloud.core.base.XiaoMiCloudDbOpenHelper;

public class XiaoMiCloudStatisticsDbHelper extends XiaoMiCloudDbOpenHelper {
    static final int DB_VERSION = 1;
    static OpenHelperHolder<XiaoMiCloudStatisticsDbHelper> holder = new OpenHelperHolder<>(XiaoMiCloudStatisticsDbHelper.class);

    public XiaoMiCloudStatisticsDbHelper(Context context, String dbName) {
        super(context, dbName, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE if not exists residual_rep (_id  INTEGER PRIMARY KEY AUTOINCREMENT, querymd5 CHAR(32), type INTEGER DEFAULT 0 );");
        createTablesIfNeeded(db);
    }

    @Override
    protected void createTables(SQLiteDatabase db) {
        // The unique index lets replace into overwrite an existing querymd5 row instead of
        // duplicating it.
        db.execSQL("CREATE UNIQUE INDEX if not exists queryindex on residual_rep(querymd5);");
    }

    public static boolean initialize(Context context) {
        return holder.initialize(context.getApplicationContext());
    }

    public static XiaoMiCloudStatisticsDbHelper getHelper(String databaseName) {
        return holder.getHelper(databaseName);
    }
}
