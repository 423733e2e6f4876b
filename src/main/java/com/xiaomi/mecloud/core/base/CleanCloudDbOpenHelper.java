/*
 * SQLiteOpenHelper base that creates tables inside a transaction each time a writable database is
 * obtained, and maps version changes. Downgrades go to onDowngradeSchema; upgrades drop every
 * table and rerun onCreate. Further access goes through a DatabaseConnection built for the same
 * database name, and retain, release, closeConnection and the getReadableDb/getWritableDb
 * accessors delegate to it with this helper as the argument. Subclasses supply onCreate and may
 * override onCreateTables and onDowngradeSchema.
 */
package com.xiaomi.mecloud.core.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.xiaomi.mecloud.core.util.SqlUtils;

/**
 * 数据库访问辅助类。
 */
public abstract class CleanCloudDbOpenHelper extends SQLiteOpenHelper implements DbTable {

    // 是否已经关闭
    private boolean closed = false;

    protected DatabaseConnection nativeHelper;

    public CleanCloudDbOpenHelper(Context context, String name, int version) {
        // A null CursorFactory is passed, so the platform's default cursor is used.
        super(context, name, null, version);
        nativeHelper = new DatabaseConnection(context, name);

    }

    /**
     * 非事务创建数据库表方法，需要子类实现。
     *
     * @param db SQLiteDatabase 实例
     */
    protected void onCreateTables(SQLiteDatabase db) {
        // nothing
    }

    /**
     * 数据库版本降级方法，需要子类实现
     *
     * @param db         SQLiteDatabase 实例
     * @param oldVersion 当前数据库版本
     * @param newVersion 需要降级到的版本
     */
    protected void onDowngradeSchema(SQLiteDatabase db, int oldVersion, int newVersion) {
        // nothing
    }

    /**
     * 获取可写数据库实例，并在事务中创建数据库表。
     * 出现异常时返回 null。
     *
     * @return SQLiteDatabase 实例
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = null;
        try {
            // onCreateTables runs on every call, not only when the file is first created; a
            // failure while opening is caught, and the method then returns null instead of
            // throwing, so callers must check for null.
            db = super.getWritableDatabase();
            createTablesInTransaction(db);
        } catch (Exception e) {
            //ignored
        }

        return db;
    }
    /**
     * 确保指定的数据表存在，如果不存在，则创建。
     *
     * @param db SQLiteDatabase 实例
     */

    protected void ensureTables(SQLiteDatabase db) {
        // Unlike createTablesInTransaction, this runs onCreateTables outside a transaction and
        // without a null check on db.
        if (closed) {
            return;
        }
        onCreateTables(db);
    }


    /**
     * 实现 DbTable#retain
     */
    @Override
    public void retain() {
        nativeHelper.retain(this);
    }
    /**
     * 实现 DbTable#release
     */

    @Override
    public void release() {
        nativeHelper.release(this);
    }
    /**
     * 实现 DbTable#closeConnection
     */
    @Override
    public void closeConnection() {
        nativeHelper.close(this);
    }


    /**
     * Overriding this replaces SQLiteOpenHelper's default, which throws on a downgrade.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        migrate(db, oldVersion, newVersion);
    }

    /**
     * sqlite 事件；数据库升级，直接调用 {@link #migrate(SQLiteDatabase, int, int)} 进行处理。
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        migrate(db, oldVersion, newVersion);
    }

    /**
     * 数据库升级/降级处理，区分降级和升级，依据需要，调用降级方法或升级方法。如果是升级到更高版本，默认直接删除所有表再重新创建。
     *
     * @param db         SQLiteDatabase 实例
     * @param oldVersion 当前数据库版本号
     * @param newVersion 要升级到的数据库版本号
     */
    protected void migrate(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Equal versions do nothing. For example, going from 3 to 2 calls onDowngradeSchema, which
        // by default does nothing, so the data stays; going from 2 to 3 drops every table along
        // with its rows.
        if (oldVersion > newVersion) {
            // 降级
            onDowngradeSchema(db, oldVersion, newVersion);
        } else if (oldVersion < newVersion) {
            // 升级
            recreateSchema(db, oldVersion, newVersion);
        }
    }

    /**
     * 在事务中创建数据库表方法。
     *
     * @param db SQLiteDatabase 实例
     */
    protected void createTablesInTransaction(SQLiteDatabase db) {
        if (closed) {
            return;
        }

        if(db == null){
            return;
        }

        try {
            // If onCreateTables throws, setTransactionSuccessful is skipped and endTransaction
            // rolls back, so partly created tables are undone; both exceptions and Errors are
            // printed and never rethrown.
            db.beginTransaction();
            onCreateTables(db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        } finally {
            // endTransaction has its own guard, so a failure there does not escape either.
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error error) {
                error.printStackTrace();
            }

        }
    }


    /**
     * 删除所有数据表并重新创建一个空的数据库（即调用 {@link SQLiteOpenHelper#onCreate(SQLiteDatabase)}）。
     * 此方法调用 {@link SqlUtils#dropAllTables(SQLiteDatabase)} 删除所有表，
     * 然后调用 {@link #onCreate(SQLiteDatabase)} 进行初始化。
     *
     * @param db 数据库实例
     */
    protected void recreateSchema(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tables are dropped first, so onCreate starts from an empty schema.
        SqlUtils.dropAllTables(db);
        onCreate(db);
    }


    @Override
    public SQLiteDatabase getReadableDb() {
        // Delegates to nativeHelper.acquireWritable, passing this helper.
        return nativeHelper.acquireWritable(this);
    }

    @Override
    public SQLiteDatabase getWritableDb() {
        // Delegates to nativeHelper.acquireDatabase, passing this helper.
        return nativeHelper.acquireDatabase(this);
    }
}
