/*
 * Database holder whose tables are served by ReadOnlyDbOpenHelper instances that are shared
 * through a static SQLiteOpenHelperHolder. The constructor initializes that holder with the
 * application context, getName resolves the database path through DatabasePaths, and getTable
 * looks up a helper by the name it is given. getDesc and getVersion both return the resolved path.
 */
package com.xiaomi.mecloud.core.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import com.xiaomi.mecloud.CleanCloudHelper;

/**
 * 高频访问的只读数据库访问类。
 */
public class CleanCloudReadOnlyHighFreqDB extends FlaggedDatabaseHolder {

    private Context context;

    private CleanCloudHelper helper;
    private String dbName;

    public CleanCloudReadOnlyHighFreqDB(Context context, CleanCloudHelper helper, String dbName) {
        super(false);
        this.context = context;
        this.helper = helper;
        this.dbName = dbName;
        ReadOnlyDbOpenHelper.initialize(context);
    }

    @Override
    public String getName() {
        return DatabasePaths.resolveDbPath(helper, context, dbName);
    }

    @Override
    public DbTable getTable(String name) {
        return ReadOnlyDbOpenHelper.getHelper(name);
    }

    /**
     * 返回关联的 CleanCloudHelper 实例。
     *
     * @return CleanCloudHelper 实例
     */
    public CleanCloudHelper reopenIfStale() {
        return helper;
    }


    @Override
    public String getDesc() {
        return getName();
    }

    @Override
    public String getVersion() {
        // The resolved path is also the key of the shared open helper.
        return getName();
    }



    /**
     * 高频数据库访问Sqlite辅助类
     */
    public static class ReadOnlyDbOpenHelper extends CleanCloudDbOpenHelper {
        /**
         * The version stays 1 and onCreate is empty, so opening a file with no schema creates no
         * tables here.
         */
        private static final int VERSION = 1;

        /**
         * 数据库访问 SQLiteOpenHelper。
         **/
        private static final SQLiteOpenHelperHolder holder
                = new SQLiteOpenHelperHolder(ReadOnlyDbOpenHelper.class);

        public ReadOnlyDbOpenHelper(Context context, String name) {
            super(context, name, VERSION);
        }

        public static boolean initialize(Context context) {
            // Passes the application context, so the static holder does not keep the caller's own
            // context.
            return holder.initialize(context.getApplicationContext());
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // nothing done.
        }

        public static ReadOnlyDbOpenHelper getHelper(String dbName) {
            return (ReadOnlyDbOpenHelper) holder.getHelper(dbName);
        }
    }
}
