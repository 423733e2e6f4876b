/*
 * Keeps one cached read-only database connection for a DbAccess subclass and opens it lazily under
 * the instance lock. Each open tries the primary location given by getVersion and getName first,
 * then a fallback given by getPath and getDesc. Both of those return null here, so the fallback
 * only works if a subclass overrides them. Missing parent directories are created, and a file that
 * exists but cannot be opened is deleted and opened once more. As with the flagged holder, failed
 * opens are retried only after a backwards clock jump or after CACHE_TTL_MS.
 */
package com.xiaomi.mecloud.core.base;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.FileUtils;
import android.text.TextUtils;

import java.io.File;

public abstract class LazyDatabaseHolder implements DbAccess {
    public static final long CACHE_TTL_MS = 2*60*1000;
    private long lastOpenTime = 0;
    private volatile DbPair connection = null;

    /**
     * Runs under the lock from isOpen. A failed reopen still updates lastOpenTime, so if the last
     * attempt was at 1000 ms, a call at 60000 ms returns false without trying.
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
        } else if(current < lastOpenTime) {
            //时间跳变，重新打开数据库
            reopen(current);
        } else if(current - lastOpenTime > CACHE_TTL_MS) {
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
            // Zero marks the next access as a first open, so it skips the two-minute wait.
            lastOpenTime = 0;
        }
    }

    @Override
    public DbPair getFirstResult() {
        isOpen();
        return connection;
    }

    @Override
    public DbPair getSecondResult() {
        // Runs under the lock so the pair fetched and the retain call act on the same connection.
        synchronized (this) {
            DbPair pair = getFirstResult();
            if (pair != null && pair.table != null) {
                // Only pairs obtained through this method are retained; getFirstResult hands out
                // the pair as it is.
                pair.table.retain();
            }
            return pair;
        }
    }

    private void reopen(long time) {
        DbPair pair;

        //优先加载主数据库文件
        pair = openOrCreateFile(getVersion(), getName());
        // 失败时加载备用数据库文件
        if (pair == null || pair.database == null) {
            // With the default getPath and getDesc this returns null, because openOrCreateFile
            // rejects empty arguments.
            pair = openOrCreateFile(getPath(), getDesc());
        }

        if (pair != null && pair.database != null) {
            //加载成功
            pair.database.acquireReference();
            connection = pair;
        }
        lastOpenTime = time;
    }

    /**
     * Attempts to open a file as a database.
     *
     * @param path Passed to {@link #getTable(String)}.
     * @return A new {@link DbPair} object containing the {@link DbTable}
     *         for the path, and the {@link SQLiteDatabase} if it was opened
     *         successfully; otherwise the database remains null.
     */
    DbPair openDatabaseAt(final String path) {
        final DbPair pair = new DbPair();

        if (TextUtils.isEmpty(path)) {
            return pair;
        }

        pair.table = getTable(path);
        if (pair.table != null) {
            try {
                // Always opened read-only. A SQLiteException leaves database null while the table
                // stays set.
                pair.database = pair.table.getReadableDb();
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }

        return pair;
    }


    /**
     * 打开数据库；文件不存在时先创建其所属目录。
     *
     * 如果打开的database为空且文件存在，
     * 则删除已有文件后再次打开。
     *
     * 打开的数据库链接需要调用者进行管理
     */
    private DbPair openOrCreateFile(final String version, final String filePath) {
        // The first argument is what openDatabaseAt passes to getTable. The second is the file
        // that is checked, has its directory created and may be deleted.
        if (TextUtils.isEmpty(version) || TextUtils.isEmpty(filePath)) {
            return null;
        }
        final File file = new File(filePath);
        //对于不存在的文件，需要提前创建好其所属目录
        if(!file.exists()) {
            try {
                final File dir = file.getParentFile();
                // Permissions are set only on a directory this call creates. An existing directory
                // is left alone, and any exception is printed and ignored.
                if(dir != null && !dir.exists()) {
                    if(dir.mkdirs()) {
                        FileUtils.setPermissions(dir.getPath(),
                                0771,  // u=rwx, g=rwx, o=x
                                -1,    // no specified owner
                                -1);   // no specified group
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        DbPair pair = openDatabaseAt(version);
        // A file that exists but cannot be opened is deleted, and one more open is tried. That
        // second pair is returned even if its database is still null.
        if (pair.database == null && file.exists()) {
            file.delete();
            //删除后再执行一次打开操作
            pair = openDatabaseAt(version);
        }
        return pair;
    }
}
