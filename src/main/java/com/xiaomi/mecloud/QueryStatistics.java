/*
 * Collects counters and per-path records during a scan and turns them into ampersand-separated
 * key=value strings for reporting. Callers set configuration (base path, scan type, cloud flag),
 * record timing through setStartTime and applyResult, register names with addKnownNames, then feed
 * scan items through processEntries and putResult. Those calls raise hit and detect counters,
 * split by the item's flags value (1 net, 2 hf/hr, 3 cache), and keep one QueryEntry per
 * lowercased key through mergeEntry. addKnownNames must run before processEntries for first-hit
 * counting to see the names. reset zeroes the counters, clears most collections and closes the
 * nested DbHolder, which lazily opens a SQLite table of hashes.
 */
package com.xiaomi.mecloud;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.xiaomi.mecloud.core.util.DigestUtils;
import com.xiaomi.mecloud.core.DeviceInfo;
import com.xiaomi.mecloud.core.ReportData.QueryRecord;
import com.xiaomi.mecloud.core.residual.ResidualModels.Entry;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeMap;

public class QueryStatistics {
    // config
    private int queryType = 1;
    private int scanType;
    private boolean cloudScan = true;
    /**
     * Starts at 0 and is set to 1 by setBreakRequested(true) or by applyResult when the result
     * reports completion; only reset sets it back to 0, and it is reported as user_break.
     */
    private int userBreak;
    private String basePath = "";
    /**
     * Owns the lazily opened statistics database; reset closes it, and the next DbHolder call
     * opens it again.
     */
    private DbHolder dbHolder = new DbHolder();

    // on progress
    private HashSet pendingKeys = new HashSet();
    /**
     * Filled by addKnownNames; processEntry checks each item's path against this set as given,
     * without lowercasing, to decide first-hit counting and where a residual fingerprint is
     * stored.
     */
    private HashSet knownNames = new HashSet();
    private HashSet ignoredNames = new HashSet();
    /**
     * Lowercased full paths (basePath + separator + item path) of processed items whose size is
     * nonzero.
     */
    private HashSet seenPaths = new HashSet();
    /**
     * Lowercased path mapped to the item's category state, written by putResult under this map's
     * own lock.
     */
    private TreeMap resultCodes = new TreeMap();
    private TreeMap typeByKey = new TreeMap();
    /**
     * Fingerprint mapped to item path for size-0 residual items whose path is in knownNames;
     * unmatchedHashes holds the rest.
     */
    private HashMap matchedHashes = new HashMap();
    private HashMap unmatchedHashes = new HashMap();
    /**
     * One QueryEntry per lowercased key; the first entry put for a key stays, and later merges
     * only fill its zero source or priority.
     */
    private TreeMap entriesByKey = new TreeMap();

    // result
    private int totalQueryCount;
    private int firstQueryCount;
    private int hfHitCount;
    private int hfGeneralHitCount;
    private int hfFirstHitCount;
    private int hfFirstGeneralHitCount;
    private int cacheHitCount;
    private int cacheGeneralHitCount;
    private int cacheFirstHitCount;
    private int cacheFirstGeneralHitCount;
    private int netHitCount;
    private int netGeneralHitCount;
    private int netFirstHitCount;
    private int netFirstGeneralHitCount;
    private long startTime;
    private long endTime;
    private int networkType;
    private int netQueryCount;
    private int netQueryFailedCount;
    private int originalQueryTime;
    private int queryTime;
    private int netQueryTime;
    private int localQueryTime;
    private int netTotalCount;
    private int netFirstCount;
    private int totalDetectCount;
    private int hrDetectCount;
    private int cacheDetectCount;
    private int netDetectCount;
    private int totalPostSize;
    private int totalResponseSize;
    private boolean fromCache;
    private boolean breakRequested;

    public void setListener(KeyTransformer listener) {
    }

    public void setNetFirstCount(int infectedCount) {
        netFirstCount = infectedCount;
    }

    public void setScanType(int type) {
        scanType = type;
    }

    /**
     * Strips basePath plus one separator character before encoding, e.g. basePath "/sdcard" and
     * path "/sdcard/a/b" give encodePathSegments("a/b"); the path must be longer than basePath or
     * substring throws.
     */
    String encodeRelativePath(String path) {
        return encodePathSegments(path.substring(basePath.length() + 1));
    }

    /**
     * Encodes each slash-separated segment and joins the results with '+', e.g. "/a//b" becomes
     * encode("a") + "++" + encode("b"); null is not accepted, while "" and "/" return "".
     */
    public static String encodePathSegments(String path) {
        String encoded = path;
        if (encoded.startsWith("/")) {
            encoded = encoded.substring(1);
        }
        if (TextUtils.isEmpty(encoded)) {
            return "";
        }
        // String.split drops trailing empty strings, so "a/b/" yields two segments and no trailing
        // '+'.
        String[] items = encoded.split("/");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.length; ++i) {
            // An empty segment between two slashes adds nothing, but the '+' after it is still
            // appended, so segment positions are kept.
            if (!TextUtils.isEmpty(items[i])) {
                builder.append(DigestUtils.encode(items[i]));
            }
            if (i != items.length - 1) {
                builder.append('+');
            }
        }
        return builder.toString();
    }

    public void setNetworkType(int cloudStatus) {
        networkType = cloudStatus;
    }

    /**
     * Keys are lowercased so later lookups do not depend on case; this set has its own lock,
     * separate from this.
     */
    public void addPendingKey(String key) {
        synchronized (pendingKeys) {
            pendingKeys.add(key.toLowerCase());
        }
    }

    /**
     * Whichever of setStartTime and applyResult runs second computes queryTime as endTime minus
     * startTime; the first one finds the other value still 0 and skips it.
     */
    public void setStartTime(long value) {
        startTime = value;
        if (endTime != 0) {
            queryTime = (int) (endTime - startTime);
        }
        // The network type is read from DeviceInfo each time a start time is recorded, replacing
        // any value set earlier.
        setNetworkType(DeviceInfo.getCleanStatus());
    }

    public void setOriginalQueryTime(long value) {
        originalQueryTime = (int) value;
    }

    /**
     * Maps flags 1, 2 and 3 to the net, hf and cache first-hit counters; any other flags value
     * counts nothing.
     */
    private void countFirstHits(CloudQuery.CleanItem info) {
        switch (info.flags) {
            default:
                break;
            case 1:
                ++netFirstHitCount;
                break;
            case 2:
                ++hfFirstHitCount;
                break;
            case 3:
                ++cacheFirstHitCount;
                break;
        }
    }

    public void checkNotEmpty(String name) {
        if (TextUtils.isEmpty(name)) {
        }
    }

    public void setCloudScan(boolean flag) {
        cloudScan = flag;
    }

    /**
     * Copies the scan result's fields into the report fields, truncating the long values to int,
     * and uses result.cacheSize as endTime.
     */
    public void applyResult(CloudQuery.ScanStats result) {
        localQueryTime = (int) result.totalSize;
        netQueryTime = (int) result.residualSize;
        endTime = result.cacheSize;
        netQueryCount = result.errorCount;
        netQueryFailedCount = result.skipCount;
        totalQueryCount = result.scannedCount;
        netTotalCount = result.junkCount;
        fromCache = result.completed;
        totalPostSize = result.fileCount;
        totalResponseSize = result.dirCount;
        // A result marked completed is reported as user_break=1.
        if (fromCache && userBreak != 1) {
            userBreak = 1;
        }
        if (startTime != 0) {
            queryTime = (int) (endTime - startTime);
        }
    }

    /**
     * Each element must be a CloudQuery.CleanItem or the cast throws; the whole batch runs under
     * this, the same lock addKnownNames uses.
     */
    public void processEntries(Collection result) {
        if (result == null || result.isEmpty()) {
            return;
        }
        synchronized (this) {
            for (Object item : result) {
                processEntry((CloudQuery.CleanItem) item);
            }
        }
    }

    /**
     * A null or empty path leaves the previous basePath in place.
     */
    public void setBasePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Only one trailing separator is dropped, e.g. "/sdcard/" becomes "/sdcard", so
        // encodeRelativePath and processEntry can add exactly one separator.
        if (path.charAt(path.length() - 1) == File.separatorChar) {
            basePath = path.substring(0, path.length() - 1);
        } else {
            basePath = path;
        }
    }

    /**
     * Same flags mapping as countFirstHits, applied to the general hit counters.
     */
    private void countGeneralHits(CloudQuery.CleanItem info) {
        switch (info.flags) {
            default:
                break;
            case 1:
                ++netGeneralHitCount;
                break;
            case 2:
                ++hfGeneralHitCount;
                break;
            case 3:
                ++cacheGeneralHitCount;
                break;
        }
    }

    public void addIgnoredNames(Collection ignored) {
        if (ignored == null || ignored.isEmpty()) {
            return;
        }
        synchronized (this) {
            ignoredNames.addAll(ignored);
        }
    }

    private void countGeneralFirstHits(CloudQuery.CleanItem info) {
        switch (info.flags) {
            default:
                break;
            case 1:
                ++netFirstGeneralHitCount;
                break;
            case 2:
                ++hfFirstGeneralHitCount;
                break;
            case 3:
                ++cacheFirstGeneralHitCount;
                break;
        }
    }

    /**
     * Passing false stores the flag but does not clear userBreak; once set, userBreak stays 1
     * until reset.
     */
    public void setBreakRequested(boolean req) {
        breakRequested = req;
        if (breakRequested && userBreak != 1) {
            userBreak = 1;
        }
    }

    /**
     * Only updates an entry that already exists for the lowercased path; unknown or null paths are
     * ignored, as in the other setEntry methods.
     */
    public void setEntryKind(String path, int kind) {
        if (path == null) {
            return;
        }
        String key = path.toLowerCase();
        synchronized (entriesByKey) {
            if (entriesByKey.containsKey(key)) {
                QueryEntry entry = (QueryEntry) entriesByKey.get(key);
                entry.kind = kind;
            }
        }
    }

    /**
     * firstQueryCount grows by the collection's size, not by how many names were new, e.g. adding
     * ["a", "a"] adds 2 while the set grows by 1.
     */
    public void addKnownNames(Collection names) {
        if (names == null || names.isEmpty()) {
            return;
        }
        synchronized (this) {
            knownNames.addAll(names);
            firstQueryCount += names.size();
        }
    }

    public void setEntryState(String path, boolean flag) {
        if (path == null) {
            return;
        }
        String key = path.toLowerCase();
        synchronized (entriesByKey) {
            if (entriesByKey.containsKey(key)) {
                QueryEntry entry = (QueryEntry) entriesByKey.get(key);
                entry.state = flag ? 1 : 0;
            }
        }
    }

    /**
     * Records the item's category state, counts one detection (plus one per-source count when
     * flags is 1, 2 or 3), then ensures a QueryEntry whose source is that state.
     */
    public void putResult(String path, CloudQuery.CleanItem info) {
        String key = path.toLowerCase();
        synchronized (resultCodes) {
            resultCodes.put(key, info.category.state);
            ++totalDetectCount;
            switch (info.flags) {
                default:
                    break;
                case 1:
                    ++netDetectCount;
                    break;
                case 2:
                    ++hrDetectCount;
                    break;
                case 3:
                    ++cacheDetectCount;
                    break;
            }
        }
        // The merge happens after the resultCodes lock is released and takes the entriesByKey lock
        // instead.
        mergeEntry(key, createEntry(0, scanType, info.category.state, 0));
    }

    private void countLocalHits(CloudQuery.CleanItem info) {
        switch (info.flags) {
            default:
                break;
            case 1:
                ++netHitCount;
                break;
            case 2:
                ++hfHitCount;
                break;
            case 3:
                ++cacheHitCount;
                break;
        }
    }

    /**
     * Stores the code by lowercased key and merges an entry with the code as priority, e.g. after
     * putResult made an entry with priority 0, a later putKeyCode(path, 5) fills in priority 5.
     */
    public void putKeyCode(String s, int code) {
        String key = s.toLowerCase();
        synchronized (typeByKey) {
            typeByKey.put(key, code);
        }
        mergeEntry(key, createEntry(0, scanType, 0, code));
    }

    /**
     * Runs under this; pendingKeys also takes its own lock because addPendingKey locks only that
     * set.
     */
    public void reset() {
        synchronized (this) {
            startTime = 0;
            endTime = 0;
            fromCache = false;
            breakRequested = false;
            userBreak = 0;
            networkType = 0;
            netQueryCount = 0;
            netQueryFailedCount = 0;
            originalQueryTime = 0;
            queryTime = 0;
            netQueryTime = 0;
            localQueryTime = 0;
            totalQueryCount = 0;
            firstQueryCount = 0;
            hfHitCount = 0;
            hfGeneralHitCount = 0;
            hfFirstHitCount = 0;
            hfFirstGeneralHitCount = 0;
            cacheHitCount = 0;
            cacheGeneralHitCount = 0;
            cacheFirstHitCount = 0;
            cacheFirstGeneralHitCount = 0;
            netTotalCount = 0;
            netFirstCount = 0;
            netHitCount = 0;
            netGeneralHitCount = 0;
            netFirstHitCount = 0;
            netFirstGeneralHitCount = 0;
            totalDetectCount = 0;
            hrDetectCount = 0;
            cacheDetectCount = 0;
            netDetectCount = 0;
            totalPostSize = 0;
            totalResponseSize = 0;
            dbHolder.close();
            knownNames.clear();
            ignoredNames.clear();
            seenPaths.clear();
            resultCodes.clear();
            typeByKey.clear();
            unmatchedHashes.clear();
            matchedHashes.clear();
            synchronized (pendingKeys) {
                pendingKeys.clear();
            }
        }
    }

    /**
     * Sets both count and limit on an existing entry; count is what buildRequest reports as size.
     */
    public void setEntryScan(String path, int count, int limit) {
        if (path == null) {
            return;
        }
        String key = path.toLowerCase();
        synchronized (entriesByKey) {
            if (entriesByKey.containsKey(key)) {
                QueryEntry entry = (QueryEntry) entriesByKey.get(key);
                entry.count = count;
                entry.limit = limit;
            }
        }
    }

    public void setEntryFlag(String path, boolean flag) {
        if (path == null) {
            return;
        }
        String key = path.toLowerCase();
        synchronized (entriesByKey) {
            if (entriesByKey.containsKey(key)) {
                QueryEntry entry = (QueryEntry) entriesByKey.get(key);
                entry.flag = flag ? 1 : 0;
            }
        }
    }

    /**
     * The first entry for a key wins; a later v fills only source and priority when those are 0,
     * and v's other fields are discarded, e.g. existing source 0 and priority 7 with v source 3
     * and priority 9 gives source 3 and priority 7.
     */
    public void mergeEntry(String k, QueryEntry v) {
        if (k == null) {
            return;
        }
        synchronized (entriesByKey) {
            if (entriesByKey.containsKey(k)) {
                QueryEntry entry = (QueryEntry) entriesByKey.get(k);
                if (entry.source == 0) {
                    entry.source = v.source;
                }
                if (entry.priority == 0) {
                    entry.priority = v.priority;
                }
                return;
            }
            entriesByKey.put(k, v);
        }
    }

    /**
     * Maps the entry onto a QueryRecord with queryType fixed to 1; state 1 and flag 1 become the
     * two booleans, and any other value becomes false.
     */
    String buildRequest(QueryEntry entry, long time) {
        QueryRecord sh = new QueryRecord();
        sh.queryType = 1;
        sh.myType = entry.kind;
        sh.signId = entry.source;
        sh.signId2 = entry.priority;
        sh.netqueryFailed = entry.state == 1;
        sh.ifClean = entry.flag == 1;
        sh.scanType = entry.scanType;
        sh.size = entry.count;
        return sh.toQueryString();
    }

    /**
     * Starts state, flag and count at 0; limit keeps its default of 0 until setEntryScan.
     */
    QueryEntry createEntry(int kind, int scanType, int source, int priority) {
        QueryEntry entry = new QueryEntry();
        entry.kind = kind;
        entry.source = source;
        entry.scanType = scanType;
        entry.state = 0;
        entry.flag = 0;
        entry.priority = priority;
        entry.count = 0;
        return entry;
    }

    /**
     * The three counts and spendTime are passed in by the caller and reported as pkg_morecnt,
     * pkg_lesscnt, pkg_samecnt and uptime2; everything else comes from fields, e.g. scanType 2
     * with cloudScan true reports scan_type=102.
     */
    String buildStatsString(int cntMore, int cntLess, int cntSame, long spendTime) {
        // cloud scans are reported with an offset of 100
        int calculatedType = scanType;
        if (cloudScan) {
            calculatedType += 100;
        }
        return "mytype="
                + queryType
                + "&uptime2=" + spendTime
                + "&network_type=" + networkType
                + "&netquery_cnt=" + netQueryCount
                + "&netquery_failedcnt=" + netQueryFailedCount
                + "&ori_query_time=" + originalQueryTime
                + "&query_time=" + queryTime
                + "&netquery_time=" + netQueryTime
                + "&localquery_usetime=" + localQueryTime
                + "&total_querycnt=" + totalQueryCount
                + "&first_querycnt=" + firstQueryCount
                + "&hf_hitcnt=" + hfHitCount
                + "&hf_general_hitcnt=" + hfGeneralHitCount
                + "&hf_first_hitcnt=" + hfFirstHitCount
                + "&hf_first_general_hitcnt=" + hfFirstGeneralHitCount
                + "&cache_hitcnt=" + cacheHitCount
                + "&cache_general_hitcnt=" + cacheGeneralHitCount
                + "&cache_first_hitcnt=" + cacheFirstHitCount
                + "&cache_first_general_hitcnt=" + cacheFirstGeneralHitCount
                + "&net_totalcnt=" + netTotalCount
                + "&net_hitcnt=" + netHitCount
                + "&net_general_hitcnt=" + netGeneralHitCount
                + "&net_first_hitcnt=" + netFirstHitCount
                + "&net_first_general_hitcnt=" + netFirstGeneralHitCount
                + "&pkg_morecnt=" + cntMore
                + "&pkg_lesscnt=" + cntLess
                + "&user_break=" + userBreak
                + "&pkg_samecnt=" + cntSame
                + "&scan_type=" + calculatedType
                + "&net_firstcnt=" + netFirstCount
                + "&total_detectcnt=" + totalDetectCount
                + "&hr_detectcnt=" + hrDetectCount
                + "&cache_detectcnt=" + cacheDetectCount
                + "&net_detectcnt=" + netDetectCount
                + "&total_postsize=" + totalPostSize
                + "&total_responsesize=" + totalResponseSize;
    }

    /**
     * Doubling '^' and '*' before turning '=' into '^' and '&' into '*' keeps the new characters
     * from being doubled, e.g. "a=b&c^" becomes "a^b*c^^".
     */
    String buildPathQuery(String path, int i, long spendTime) {
        // escape the characters that separate keys and values in the query
        return "&mytype="
                + i
                + "&uptime2=" + spendTime
                + "&path="
                + path.replace("^", "^^").replace("*", "**").replace('=', '^').replace('&', '*');
    }

    /**
     * Handles one item under the caller's lock on this: it records the path, counts hits, and
     * files residual fingerprints.
     */
    private void processEntry(CloudQuery.CleanItem info) {
        // Only items with nonzero size are added to seenPaths, as the full lowercased path.
        if (info.size != 0) {
            String pathKey = new StringBuilder(basePath.length() + 1 + info.path.length())
                    .append(basePath)
                    .append(File.separator)
                    .append(info.path)
                    .toString()
                    .toLowerCase();
            seenPaths.add(pathKey);
        }
        int infoClass = info.category.state;
        // States 0 and 1 count no hits; states 2 and 3 also add general hits, and any other state
        // adds only the plain hit counter.
        if (infoClass != 0 && infoClass != 1) {
            countLocalHits(info);
            switch (info.category.state) {
                case 2:
                case 3:
                    countGeneralHits(info);
                    break;
            }
            // First hits count only when the raw item path is among the known names.
            if (knownNames.contains(info.path)) {
                countFirstHits(info);
                switch (info.category.state) {
                    case 2:
                    case 3:
                        countGeneralFirstHits(info);
                        break;
                }
            }
        }
        // Size 0, state 1 and flags 1 together mark an item whose target is cast to a residual
        // Entry; its value is the fingerprint key.
        if (info.size == 0 && info.category.state == 1 && info.flags == 1) {
            Entry resInfo = (Entry) info.target;
            String fingerprint = resInfo.value;
            if (knownNames.contains(info.path)) {
                matchedHashes.put(fingerprint, info.path);
            } else {
                unmatchedHashes.put(fingerprint, info.path);
            }
        }
    }

    /**
     * Holds at most one open connection, created on first use and dropped by close; each method
     * that uses it locks this holder while getting the connection.
     */
    static class DbHolder {
        DbConnection connection = null;
        private static final String[] PROJECTION = new String[]{
                "type"
        };

        /**
         * If getWritableDatabase throws, connection stays null and the next call tries again.
         */
        private void openDatabase() {
            synchronized (this) {
                if (connection == null) {
                    // The boolean result is not used; the call runs before getInstance on every
                    // open attempt.
                    XiaoMiCloudStatisticsDbHelper.isDatabaseAvailable(CleanCloudFactory.getContext());
                    XiaoMiCloudStatisticsDbHelper dao = XiaoMiCloudStatisticsDbHelper.getInstance("cc_statistics.db");
                    SQLiteDatabase db = null;
                    try {
                        db = dao.getWritableDatabase();
                    } catch (SQLiteException e) {
                        e.printStackTrace();
                    }
                    if (null != db) {
                        connection = new DbConnection();
                        connection.helper = dao;
                        connection.database = db;
                    }
                }
            }
        }

        /**
         * Each connection handed out is paired with helper.retain(), and callers call
         * helper.closeConnection() when done.
         */
        private DbConnection getConnection() {
            synchronized (this) {
                openDatabase();
                DbConnection conn = connection;
                if (conn != null) {
                    conn.helper.retain();
                    conn = connection;
                }
                return conn;
            }
        }

        /**
         * Returns true only when the query succeeds and no row matches the hash; it returns false
         * when the database can't be opened, a row exists, or the query throws.
         */
        public boolean isMissing(String hash) {
            DbConnection conn = getConnection();
            if (conn == null) {
                return false;
            }
            String[] args = new String[]{
                    hash
            };
            boolean queried = false;
            SQLiteDatabase db = conn.database;
            Cursor c = null;
            try {
                c = db.query("residual_rep", PROJECTION, "querymd5=?", args,
                        null, null, null);
                if (c == null || !c.moveToFirst()) {
                    queried = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            // Runs after the cursor is closed, on both the success path and the caught-exception
            // path.
            conn.helper.closeConnection();
            return queried;
        }

        /**
         * Writes every name with the same type in one transaction and returns true only if all
         * rows were written; an empty collection commits nothing and returns true.
         */
        public boolean saveMd5s(Collection names, int vt) {
            DbConnection conn = getConnection();
            if (conn == null) {
                return false;
            }
            boolean saved = false;
            SQLiteDatabase db = conn.database;
            SQLiteStatement ss = null;
            try {
                // "replace into" removes a row that conflicts on a unique constraint before
                // inserting, so with the unique index on querymd5 each hash keeps a single row.
                ss = db.compileStatement("replace into residual_rep(querymd5, type) values(?, ?)");
            } catch (Exception e) {
                e.printStackTrace();
                conn.helper.closeConnection();
                return saved;
            }
            try {
                // Any exception or Error inside the loop skips setTransactionSuccessful, so
                // endTransaction rolls back every row from this call.
                db.beginTransaction();
                for (Object item : names) {
                    String uid = (String) item;
                    ss.bindString(1, uid);
                    ss.bindLong(2, vt);
                    ss.execute();
                }
                // An element that is not a String throws ClassCastException before this point, so
                // the whole batch rolls back.
                db.setTransactionSuccessful();
                saved = true;
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                Error err1 = e;
                err1.printStackTrace();
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error err) {
                    err.printStackTrace();
                }
            }
            ss.close();
            conn.helper.closeConnection();
            return saved;
        }

        /**
         * Releases the helper and clears the field so the next getConnection opens a new
         * connection.
         */
        public void close() {
            synchronized (this) {
                DbConnection conn = connection;
                if (conn != null) {
                    conn.helper.release();
                    connection = null;
                }
            }
        }

        private static class DbConnection {
            public XiaoMiCloudStatisticsDbHelper helper;
            public SQLiteDatabase database;
        }
    }

    public static class SearchKind {
        public static final int KIND_SIMPLE = 1;
        public static final int KIND_COMPLEX = 2;
    }

    public static class QueryEntry {
        public int count;
        public int scanType;
        public int limit;
        public int flag;
        public int priority;
        public int kind;
        public int source;
        public int state;
    }

    public interface KeyTransformer {
        String transform(String s);
    }
}
