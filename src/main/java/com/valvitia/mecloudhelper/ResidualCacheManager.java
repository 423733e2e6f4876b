/*
 * Queues package-query results that passed the residual check and reports their paths through the
 * cloud config, skipping query ids already stored in a local SQLite table. addIgnoredPaths must
 * run before addResidualItems, because each item is sorted into the ignored or residual pending
 * map, keyed by query id, at the moment it is added. flushIfDue then uploads if the last clean
 * time allows it, and resetState drops all pending data and closes the database. Public methods
 * lock on this instance, and the nested DbHandle opens its session lazily.
 */
package com.valvitia.mecloudhelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.valvitia.mecloud.CloudConfig;
import com.valvitia.mecloud.CloudFacade;
import com.valvitia.mecloud.IKResidualCloudQuery;
import com.valvitia.mecloud.core.CleanClock;
import com.valvitia.mecloud.core.residualquery.ResidualQueries;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class ResidualCacheManager {
    /**
     * Equals 24 × 60 × 60 × 1000 ms; flushPending uploads only when more than this has passed
     * since the last clean time.
     */
    private static final long ONE_DAY_MS = 86400000;
    private static final int TYPE_IGNORED = 0;
    private static final int TYPE_RESIDUAL = 1;
    private int uploadType;
    private long lastUploadTime;
    private String language = "en";
    private ResidualCacheManager.DbHandle dbHandle = new ResidualCacheManager.DbHandle();
    private HashSet<String> ignoredPaths = new HashSet();
    /**
     * Both pending maps go from query id to path, so a repeated id keeps only the most recently
     * added path.
     */
    private HashMap<String, String> pendingIgnored = new HashMap();
    private HashMap<String, String> pendingResidual = new HashMap();
    private static final String PATH_COLUMN = "xiaomi_cleancloud_path_col";
    /**
     * Caps each uploadBatch call, not each flush: the ignored batch and the residual batch after
     * it can each take up to 30 entries.
     */
    private static final int MAX_BATCH_SIZE = 30;

    public void setLastUploadTime(long timestamp) {
        this.lastUploadTime = timestamp;
    }

    public void addResidualItems(Collection<IKResidualCloudQuery.PkgQueryInfo> items) {
        if (items != null && !items.isEmpty()) {
            synchronized (this) {
                for (IKResidualCloudQuery.PkgQueryInfo item : items) {
                    processResidualInfo(item);
                }
            }
        }

    }

    public void setUploadType(int type) {
        this.uploadType = type;
    }

    public void setLanguage(String languageCode) {
        if (!TextUtils.isEmpty(languageCode)) {
            this.language = languageCode;
        }

    }

    public void addIgnoredPaths(Collection<String> paths) {
        if (paths != null && !paths.isEmpty()) {
            synchronized (this) {
                this.ignoredPaths.addAll(paths);
            }
        }

    }

    /**
     * A zero lastUploadTime leaves all state untouched. Otherwise resetState runs after
     * flushPending whether or not anything was uploaded, so items held back by the one-day check
     * are discarded. resetState's own lock on this is reentrant.
     */
    public void flushIfDue() {
        synchronized (this) {
            if (0L != this.lastUploadTime) {
                long currentTime = System.currentTimeMillis();
                this.flushPending(currentTime);
                this.resetState();
            }

        }
    }

    private void processResidualInfo(IKResidualCloudQuery.PkgQueryInfo info) {
        // Only status 0, mode value 1 and isValid 1 are queued, and info.record must be a
        // ResidualQueries.Record. The path is checked against ignoredPaths as they are at this
        // moment, so paths added later do not reclassify it.
        if (info.status == 0 && info.mode.value == 1 && info.isValid == 1) {
            String queryId = ((ResidualQueries.Record) info.record).queryId;
            if (this.ignoredPaths.contains(info.path)) {
                this.pendingIgnored.put(queryId, info.path);
            } else {
                this.pendingResidual.put(queryId, info.path);
            }
        }

    }

    private void flushPending(long currentTime) {
        if (!this.pendingResidual.isEmpty() || !this.pendingIgnored.isEmpty()) {
            long lastCleanTime = CleanClock.getInstance().getLastCleanTime();
            // Uploading also happens when the current time is at or before the last clean time, so
            // a clock set backwards cannot block uploads. For example, with the last clean at
            // 1,000,000, a current time of 1,000,000 + 3,600,000 skips and 1,000,000 + 86,400,001
            // uploads.
            boolean shouldUpload = currentTime <= lastCleanTime || currentTime - lastCleanTime > ONE_DAY_MS;
            if (shouldUpload) {
                int ignoredCount = this.uploadBatch(0, currentTime, this.pendingIgnored);
                // Residual entries go only if the ignored batch used fewer than 30 slots: 12
                // ignored uploads leave room for up to 30 residual ones, while 30 ignored skip
                // them this round.
                if (ignoredCount < MAX_BATCH_SIZE) {
                    this.uploadBatch(1, currentTime, this.pendingResidual);
                }
            }

        }
    }

    public void resetState() {
        synchronized (this) {
            this.lastUploadTime = 0L;
            this.dbHandle.close();
            this.ignoredPaths.clear();
            this.pendingResidual.clear();
            this.pendingIgnored.clear();
        }
    }

    /**
     * Escapes the path so that = and & cannot break the key=value format. Existing ^ and * are
     * doubled first, so original characters stay distinguishable from substituted ones. Then =
     * becomes ^ and & becomes *. Example: a=b&c^d turns into a=b&c^^d, then a^b&c^^d, then
     * a^b*c^^d.
     */
    String buildUploadParams(String path, int type, long timestamp) {
        StringBuilder builder = new StringBuilder();
        builder.append("&mytype=").append(type);
        builder.append("&uptime2=").append(timestamp);
        path = path.replace("^", "^^");
        path = path.replace("*", "**");
        path = path.replace('=', '^');
        path = path.replace('&', '*');
        builder.append("&path=").append(path);
        return builder.toString();
    }

    /**
     * Walks the map in HashMap iteration order, so which entries make the 30-entry cut is
     * unspecified. Entries that are already recorded, or that could not be checked, are skipped
     * and do not count toward the cap. Returns how many entries were written.
     */
    private int uploadBatch(int type, long timestamp, HashMap<String, String> pendingItems) {
        CloudConfig config = CloudFacade.getConfig();
        LinkedList uploaded = new LinkedList();
        Iterator iterator = pendingItems.entrySet().iterator();

        while (iterator.hasNext() && uploaded.size() < MAX_BATCH_SIZE) {
            Map.Entry entry = (Map.Entry) iterator.next();
            boolean noRecord = this.dbHandle.hasNoRecord((String) entry.getKey());
            if (noRecord) {
                String params = this.buildUploadParams((String) entry.getValue(), type, timestamp);
                // Every entry's parameter string is written under this same key.
                config.putString("xiaomi_cleancloud_path_col", params);
                uploaded.add(entry.getKey());
            }
        }

        // The clean time advances and the ids are recorded only when something was written, so an
        // empty batch leaves the one-day window unchanged.
        if (!uploaded.isEmpty()) {
            CleanClock.getInstance().setLastCleanTime(timestamp);
            this.dbHandle.insertResiduals(uploaded, type);
        }

        return uploaded.size();
    }

    public static class Flag {
        public static final int FLAG_ONE = 1;
        public static final int FLAG_TWO = 2;
    }

    static class DbHandle {
        private static final String[] COLUMNS = new String[]{"type"};
        ResidualCacheManager.DbHandle.DbSession session = null;

        DbHandle() {
        }

        /**
         * Opens the statistics database lazily; on any failure session stays null and the next
         * call tries again.
         */
        private void ensureDbOpened() {
            synchronized (this) {
                if (this.session == null) {
                    XiaoMiCloudStatisticsDbHelper.initialize(CloudFacade.getAppContext());
                    XiaoMiCloudStatisticsDbHelper helper = XiaoMiCloudStatisticsDbHelper.getHelper("cc_statistics.db");

                    try {
                        SQLiteDatabase db = helper.getWritableDatabase();
                        if (db != null) {
                            ResidualCacheManager.DbHandle.DbSession session = new ResidualCacheManager.DbHandle.DbSession();
                            this.session = session;
                            this.session.helper = helper;
                            this.session.database = db;
                        }
                    } catch (SQLiteException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        /**
         * Each non-null return has acquired one helper reference, which the caller must release
         * with releaseAndCloseIfUnused. Both callers do so on every path after a successful open.
         */
        private ResidualCacheManager.DbHandle.DbSession openDb() {
            synchronized (this) {
                this.ensureDbOpened();
                ResidualCacheManager.DbHandle.DbSession session = null;
                if (this.session != null) {
                    this.session.helper.acquireReference();
                    session = this.session;
                }

                return session;
            }
        }

        public boolean hasNoRecord(String queryId) {
            ResidualCacheManager.DbHandle.DbSession session = this.openDb();
            if (session == null) {
                return false;
            } else {
                String[] whereArgs = new String[]{queryId};
                boolean hasNoRecord = false;
                Cursor cursor = null;

                try {
                    cursor = session.database.query("residual_rep", COLUMNS, "querymd5=?", whereArgs, null, null, null);
                    // True only when the lookup ran and found no row. A failed open or query
                    // yields false, which uploadBatch treats the same as an already recorded id.
                    hasNoRecord = cursor == null || !cursor.moveToFirst();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }

                }

                session.helper.releaseAndCloseIfUnused();
                return hasNoRecord;
            }
        }

        public boolean insertResiduals(Collection<String> queryIds, int type) {
            ResidualCacheManager.DbHandle.DbSession session = this.openDb();
            if (session == null) {
                return false;
            } else {
                SQLiteStatement statement;
                try {
                    // With the unique index on querymd5, replace into overwrites the type of an id
                    // that is already present instead of adding a duplicate row.
                    statement = session.database.compileStatement("replace into residual_rep(querymd5, type) values(?, ?)");
                } catch (Exception e) {
                    e.printStackTrace();
                    session.helper.releaseAndCloseIfUnused();
                    return false;
                }

                boolean success = false;

                try {
                    session.database.beginTransaction();
                    Iterator iterator = queryIds.iterator();

                    while (iterator.hasNext()) {
                        String queryId = (String) iterator.next();
                        statement.bindString(1, queryId);
                        statement.bindLong(2, (long) type);
                        statement.execute();
                    }

                    // Marked successful only after every row has executed, so endTransaction in
                    // finally either commits all rows or rolls all of them back.
                    session.database.setTransactionSuccessful();
                    success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                } finally {
                    try {
                        session.database.endTransaction();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }

                    statement.close();
                }

                session.helper.releaseAndCloseIfUnused();
                return success;
            }
        }

        /**
         * Releases the reference tied to the cached session and forgets it, so the next openDb
         * opens the database again.
         */
        public void close() {
            synchronized (this) {
                if (this.session != null) {
                    this.session.helper.releaseReference();
                    this.session = null;
                }

            }
        }

        private static class DbSession {
            public SQLiteDatabase database;
            public XiaoMiCloudStatisticsDbHelper helper;
        }
    }
}
