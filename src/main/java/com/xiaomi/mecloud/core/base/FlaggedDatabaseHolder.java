/*
 * Keeps one cached database connection for a DbAccess subclass, opened read-only or writable as
 * chosen in the constructor, and uses getVersion, getName and getTable to open it. isOpen,
 * getFirstResult and getDatabase open the connection lazily under the instance lock. After a
 * failed open, a new attempt is made only after the clock runs backwards or once CACHE_TTL_MS has
 * passed since the last attempt. close releases the database reference and the table, and resets
 * the timer so the next access reopens at once.
 */
package com.xiaomi.mecloud.core.base;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import java.io.File;

/**
 * 记录了一个只读标志的DB管理类。
 * 外部在实例化本对象时指定对应的标志。
 */
public abstract class FlaggedDatabaseHolder implements DbAccess {
    /**
     * 2*60*1000 = 120000 ms, which is two minutes.
     */
    public static final long CACHE_TTL_MS = 2*60*1000;
    private boolean readOnly = false;
    private long lastOpenTime = 0;
    private volatile DbPair connection = null;

    public FlaggedDatabaseHolder(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Called only under the lock from isOpen. With lastOpenTime 1000 and the current time 100000,
     * the gap of 99000 ms is under 120000, so no attempt is made and false is returned.
     */
    private boolean reopenIfStale() {
        if (connection != null) {
            return true;
        }

        //如果超过一定的时间，则重新打开
        long current = System.currentTimeMillis();
        if(0 == lastOpenTime) {
            //首次打开，直接打开数据库
            reopen(current);
        } else if (current < lastOpenTime) {
            //时间跳变，重新打开数据库
            reopen(current);
        } else if (current - lastOpenTime > CACHE_TTL_MS) {
            //超过一定时间，重新打开数据库
            reopen(current);
        }
        return connection != null;
    }

    @Override
    public String getPath() {
        return null;
    }

    @Override
    public String getDesc() {
        return null;
    }

    @Override
    public boolean isOpen() {
        if (connection != null)
            return true;

        synchronized (this) {
            if (connection != null)
                return true;

            return reopenIfStale();
        }
    }

    @Override
    public SQLiteDatabase getDatabase() {
        DbPair pair = getFirstResult();
        return pair != null ? pair.database : null;
    }

    @Override
    public void close() {
        synchronized (this) {
            if (this.connection != null) {
                DbPair c = this.connection;
                this.connection = null;
                if (c.database != null) {
                    c.database.releaseReference();
                }
                if (c.table != null) {
                    c.table.release();
                }
            }
            // Setting it to 0 makes the next isOpen treat the call as a first open and skip the
            // TTL wait.
            this.lastOpenTime = 0;
        }
    }

    @Override
    public DbPair getFirstResult() {
        // Called for its side effect of opening the connection; the connection returned may still
        // be null.
        isOpen();
        return connection;
    }

    @Override
    public DbPair getSecondResult() {
        // The lock ties the fetched pair and its retain call together.
        synchronized (this) {
            DbPair pair = getFirstResult();
            if (pair != null && pair.table != null) {
                // Only pairs handed out by this method are retained; getFirstResult returns the
                // pair without retaining it.
                pair.table.retain();
            }
            return pair;
        }
    }

    /**
     * Attempts to open a file as a database.
     *
     * @param path Passed to {@link #getTable(String)}.
     * @return A new {@link DbPair} object containing the {@link DbTable}
     *         for the path, and the {@link SQLiteDatabase} if it was opened
     *         successfully; otherwise the database remains null.
     */
    DbPair openDatabaseAt(final String path, boolean readonly) {
        final DbPair pair = new DbPair();

        if (TextUtils.isEmpty(path)) {
            return pair;
        }

        pair.table = getTable(path);
        if (pair.table != null) {
            try {
                if (readonly) {
                    // The readonly argument picks getReadableDb or getWritableDb. A
                    // SQLiteException leaves database null but keeps the table in the pair.
                    pair.database = pair.table.getReadableDb();
                } else {
                    pair.database = pair.table.getWritableDb();
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }

        return pair;
    }

    private void reopen(long time) {
        DbPair pair;

        //加载已存在的数据库
        pair = openExistingDatabase(getVersion(), getName());

        if (pair != null && pair.database != null) {
            //加载成功
            pair.database.acquireReference();
            connection = pair;
        }
        // Stamped even when the open fails, which holds back retries until the TTL passes.
        lastOpenTime = time;
    }

    /**
     * 尝试打开一个存在的数据库
     * 如果文件不存在，则返回null
     * 打开已存在的数据库链接需要调用者进行管理
     */
    private DbPair openExistingDatabase(final String version, final String filePath) {
        if (TextUtils.isEmpty(version) || TextUtils.isEmpty(filePath)) {
            return null;
        }
        final File file = new File(filePath);
        // A missing file is not created, so the attempt fails and the holder stays closed.
        if(!file.exists()) {
            return null;
        }
        return openDatabaseAt(version, readOnly);
    }
}
