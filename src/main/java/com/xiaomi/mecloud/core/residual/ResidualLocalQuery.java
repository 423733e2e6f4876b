/*
 * Answers residual-cleanup lookups for directory items (CleanItem) and package items (ScanResult)
 * from three layers: in-memory TreeMap caches, a read-only high-frequency database, and two local
 * cache databases, one for directories and one for packages. Each query resets the item's result
 * fields and copies any cached result over them. It then counts itself active, obtains a DbPair
 * from each database, fills items from the high-frequency database and then from the local cache
 * database, releases the pairs and decrements the counter. The second pass only picks items whose
 * state still allows it, so the order of the two passes matters. cacheDirs and cachePackages put
 * results into memory and pass them to a ResidualCacheWriter, and isIdle closes every database and
 * clears the caches once no query is counted active.
 */
package com.xiaomi.mecloud.core.residual;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.xiaomi.mecloud.CleanCloudHelper;
import com.xiaomi.mecloud.core.base.CleanCloudReadOnlyHighFreqDB;
import com.xiaomi.mecloud.core.base.DbAccess;
import com.xiaomi.mecloud.core.util.DigestUtils;
import com.xiaomi.mecloud.core.util.ListUtils;
import com.xiaomi.mecloud.core.util.LocaleUtils;
import com.xiaomi.mecloud.core.util.SqlUtils;
import com.xiaomi.mecloud.CloudQuery.CleanItem;
import com.xiaomi.mecloud.CloudQuery.CleanTask;
import com.xiaomi.mecloud.CloudQuery.ItemInfo;
import com.xiaomi.mecloud.CloudQuery.QueryState;
import com.xiaomi.mecloud.CloudQuery.ScanResult;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

class ResidualLocalQuery {
    private static final String TAG = "KResidualLocalQuery";

    /**
     * 24 * 60 * 60 * 1000 milliseconds; the long type keeps day multiples such as setExpiryDays'
     * product from overflowing int.
     */
    public static final long ONE_DAY_MILLIS = 86400000L;
    /**
     * Single-column projection used by queryTableByPkgId, which reads only the pkg column of
     * pkgquery or repkgquery.
     */
    private static final String[] PKG_COLUMNS = new String[]{
            "pkg"
    };

    /**
     * Local cache database for directory results; the same instance is handed to cacheWriter, so
     * reads and writes go through one source.
     */
    private ResidualDatabaseSource dirDb;
    /**
     * Local cache database for package results, likewise shared with cacheWriter.
     */
    private ResidualDatabaseSource pkgDb;
    /**
     * Read-only high-frequency database, consulted before the local caches in every query; its
     * expiry comes from ResidualTimes.
     */
    private CleanCloudReadOnlyHighFreqDB highFreqDb;

    /**
     * Maximum age isStale accepts for any state other than 1; setExpiryDays replaces it.
     */
    private long weekExpiryMillis = 7 * ONE_DAY_MILLIS;
    /**
     * Maximum age isStale accepts for state 1; nothing in this class changes it.
     */
    private long twoDayExpiryMillis = 2 * ONE_DAY_MILLIS;
    /**
     * Fallback language for loadDirLangInfo; nothing here reassigns it, so the fallback pattern is
     * %en% unless the requested language is tw.
     */
    private String defaultLang = "en";
    /**
     * Language used by queryDirs and by queryDirInfo when no language is given; setLanguage stores
     * it normalized.
     */
    private String currentLang = "en";

    /**
     * Count of queries in progress. Queries increment it under the object lock that isIdle also
     * takes, and decrement it without the lock.
     */
    private AtomicInteger activeQueries = new AtomicInteger();
    /**
     * Rules read from repkgquery, loaded once by loadRepkgCache and matched against package paths
     * in fillPkgFromRepkg.
     */
    private ResidualMatcher residualCache = new ResidualMatcher();
    /**
     * Holds CleanItem results keyed by path, then description (DirEntryComparator). Every access
     * locks on the map itself because TreeMap is not thread-safe.
     */
    private TreeMap pkgCache = new TreeMap(new DirEntryComparator());
    /**
     * Holds ScanResult results keyed by path, then name (PkgEntryComparator), with the same
     * map-level locking as pkgCache.
     */
    private TreeMap entryCache = new TreeMap(new PkgEntryComparator());

    /**
     * Start time of the latest query, used as the current time in isStale; volatile so that a
     * query running on another thread reads the newest stamp.
     */
    private volatile long lastUpdateTime = System.currentTimeMillis();

    private ResidualCacheWriter cacheWriter;

    /**
     * Opens the two local cache files and the high-frequency database, and builds the writer on
     * top of the same two cache sources so that cached writes land where queries read.
     */
    public ResidualLocalQuery(Context context, CleanCloudHelper helper) {
        KPkgQueryDbOpenHelper.isReady(context);
        dirDb = new ResidualDatabaseSource(context, helper, "residual_dircache.db");
        pkgDb = new ResidualDatabaseSource(context, helper, "residual_pkgcache.db");
        highFreqDb = new CleanCloudReadOnlyHighFreqDB(context, helper, ResidualTimes.getExpiryMillis(helper));
        cacheWriter = new ResidualCacheWriter(context, helper, dirDb, pkgDb);
    }

    /**
     * Locks on the map itself, the same lock putDirs and getCachedDir take, so a clear never
     * overlaps a lookup.
     */
    private void clearPkgCache() {
        synchronized (this.pkgCache) {
            this.pkgCache.clear();
        }
    }

    private void clearEntryCache() {
        synchronized (this.entryCache) {
            this.entryCache.clear();
        }
    }

    private long getLastUpdateTime() {
        return this.lastUpdateTime;
    }

    private void clearCaches() {
        this.clearPkgCache();
        this.clearEntryCache();
    }

    /**
     * An empty or null language is rejected and the current one kept; otherwise the normalized
     * form is stored and used by later queries.
     */
    public boolean setLanguage(String lang) {
        if (TextUtils.isEmpty(lang)) {
            return false;
        } else {
            this.currentLang = LocaleUtils.normalizeLocale(lang);
            return true;
        }
    }

    /**
     * Puts the items into the memory cache first, so a query on this thread sees them at once,
     * then passes them to the writer for the cache database; null or empty input does nothing and
     * returns false.
     */
    public boolean cacheDirs(Collection<CleanItem> items) {
        if (items != null && !items.isEmpty()) {
            this.putDirs(items);
            this.cacheWriter.writeDirs(items);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fills each ScanResult from memory, then from the high-frequency database, then from the
     * local package cache. Returns false for empty input or when neither database is available;
     * otherwise true, even if no package matched.
     */
    public boolean queryPackages(Collection<ScanResult> items) {
        if (items != null && !items.isEmpty()) {
            for (ScanResult item : items) {
                // Each item is reset to the unqueried state (page.count 0) before merging;
                // mergePkgCache may then swap in the cached page, and both loaders below only pick
                // items whose page.count is 0 or 1. item.page must be non-null here.
                item.pageIndex = 0;
                item.pageSize = 3;
                item.page.count = 0;
                this.mergePkgCache(item);
            }

            // Incrementing under the object lock pairs with isIdle, which checks the counter and
            // closes the databases under the same lock.
            synchronized (this) {
                this.activeQueries.incrementAndGet();
            }
            DbAccess.DbPair pkgLease = this.pkgDb.getSecondResult();
            DbAccess.DbPair highFreqLease = this.highFreqDb.getSecondResult();
            // With no database available the counter is undone at once and the items keep only
            // what the memory cache gave them.
            if (pkgLease == null && highFreqLease == null) {
                this.activeQueries.decrementAndGet();
                return false;
            }

            // Stamp the query start; isStale measures every result's age against this value.
            this.setLastUpdateTime(System.currentTimeMillis());

            if (highFreqLease != null) {
                this.refreshPkgs(highFreqLease.database, items);
            }

            // loadPkgsDefault revisits only items still at page.count 0 or 1, so a package the
            // high-frequency pass resolved to directories (count 3) is not overwritten.
            if (pkgLease != null) {
                this.loadPkgsDefault(pkgLease.database, items);
            }

            // Both pairs are released only after both loads have run, because each pass reads from
            // its own pair's database.
            if (pkgLease != null) {
                pkgLease.table.release();
            }

            if (highFreqLease != null) {
                highFreqLease.table.release();
            }

            this.activeQueries.decrementAndGet();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores the results in the memory cache and hands them to the writer; null or empty input
     * returns false and writes nothing.
     */
    public boolean cachePackages(Collection<ScanResult> items) {
        if (items != null && !items.isEmpty()) {
            this.putPkgs(items);
            this.cacheWriter.writePkgs(items);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each item is both key and value, so a later item equal by path and description replaces the
     * earlier entry.
     */
    private void putDirs(Collection<CleanItem> items) {
        synchronized (this.pkgCache) {
            for (CleanItem item : items) {
                this.pkgCache.put(item, item);
            }
        }
    }

    private void putPkgs(Collection<ScanResult> items) {
        synchronized (this.entryCache) {
            for (ScanResult item : items) {
                this.entryCache.put(item, item);
            }
        }
    }

    /**
     * Directory query in the current language, with language info loaded for matching rows.
     */
    public boolean queryDirs(Collection<CleanItem> items) {
        return this.queryDirsInLang(items, true, this.currentLang);
    }

    // Short values without a dot are row ids rather than names.
    private boolean isPkgIdList(Collection<String> values) {
        boolean idList = false;

        if (values != null && !values.isEmpty()) {
            String first = values.iterator().next();
            // Only the first value decides: ["12", "com.a.b"] counts as an id list, and a first
            // value of 32 or more characters counts as a name even without a dot.
            if (first.length() < 32 && !first.contains(".")) {
                idList = true;
            }
        }

        return idList;
    }

    /**
     * Maps repkg ids to their pkg values; returns null when any id has no non-empty row.
     */
    private Collection<String> queryRepkgs(SQLiteDatabase db, Collection<String> ids) {
        return this.queryTableByPkgId(db, "repkgquery", ids);
    }

    /**
     * Same flow as queryPackages for directories. withLang controls whether language rows are read
     * for matches, and lang selects which language. Returns false for empty input or when neither
     * database is available.
     */
    public boolean queryDirsInLang(Collection<CleanItem> items, boolean withLang, String lang) {
        if (items != null && !items.isEmpty()) {
            for (CleanItem item : items) {
                // Reset to state 0 before merging so that both loaders pick the item unless the
                // memory cache supplies another state; item.category must be non-null.
                item.size = 0;
                item.flags = 3;
                item.category.state = 0;
                this.mergeDirCache(item);
            }

            synchronized (this) {
                this.activeQueries.incrementAndGet();
            }
            DbAccess.DbPair dirLease = this.dirDb.getSecondResult();
            DbAccess.DbPair highFreqLease = this.highFreqDb.getSecondResult();
            if (dirLease == null && highFreqLease == null) {
                this.activeQueries.decrementAndGet();
                return false;
            }

            this.setLastUpdateTime(System.currentTimeMillis());

            if (highFreqLease != null) {
                this.loadDirsByName(highFreqLease.database, items, withLang, lang);
            }

            // loadDirsFromDb skips items whose state the first pass moved off 0 and 1, unless
            // their language info is visible.
            if (dirLease != null) {
                this.loadDirsFromDb(dirLease.database, items, withLang, lang);
            }

            if (dirLease != null) {
                dirLease.table.release();
            }

            if (highFreqLease != null) {
                highFreqLease.table.release();
            }

            this.activeQueries.decrementAndGet();
            return true;
        } else {
            return false;
        }
    }

    public String getLanguage() {
        return this.currentLang;
    }

    public String getDefaultLanguage() {
        return this.defaultLang;
    }

    /**
     * Resolves packages against the high-frequency pkgquery table and returns how many rows filled
     * an item.
     */
    private int loadPkgs(SQLiteDatabase db, Collection<ScanResult> items) {
        HashMap<String, ScanResult> byName = new HashMap<>(items.size());
        for (ScanResult item : items) {
            int state = item.page.count;
            // Only items still unqueried (0) or without directories (1) are looked up; items at
            // other states keep their values.
            if (state == 1 || state == 0) {
                ResidualModels.NameHolder holder = (ResidualModels.NameHolder) item.payload;
                // Keyed by name, so of two items with the same name only the last one is filled.
                byName.put(holder.name, item);
            }
        }

        int pageNo = 0;
        int found = 0;
        while (true) {
            Set<String> names = byName.keySet();
            // Names go to the database in pages of 96; SqlUtils.pageRange returns null once the
            // pages are used up, which ends the loop.
            String inList = SqlUtils.pageRange(names, 96, pageNo++, true);
            if (inList == null) {
                return found;
            }

            Cursor cursor = null;
            try {
                // Rows are mapped back to items by lower(hex(pkg)), so the names in byName must be
                // in that lowercase hex form for a row to match.
                cursor = db.rawQuery("select pkgid,dirs,lower(hex(pkg)) from pkgquery where pkg in " + inList, null);
                if (cursor != null && cursor.getCount() != 0) {
                    while (cursor.moveToNext()) {
                        ScanResult item = byName.get(cursor.getString(2));
                        if (item != null && this.fillPkgFromRow(db, cursor, item)) {
                            ++found;
                        }
                    }
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Reads directory names from dirquery2 by _id and decodes each blob; empty results are
     * dropped, so the list can be shorter than ids.
     */
    private ArrayList<String> loadDirsByIds(SQLiteDatabase db, Collection<String> ids) {
        ArrayList<String> dirs = new ArrayList<>(ids.size());
        StringBuilder sql = new StringBuilder();
        sql.append("select dir from dirquery2 where _id in ");
        // Values are appended verbatim without quotes, so each id must already be a valid SQL
        // literal such as a number.
        appendInList(sql, ids);
        String query = sql.toString();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String dir = DigestUtils.decodeToString(cursor.getBlob(0));
                    if (!TextUtils.isEmpty(dir)) {
                        dirs.add(dir);
                    }
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return dirs;
    }

    /**
     * Gives null unless every id produced a directory; for ids ["4","9"] with no row for 9 the
     * one-element list becomes null. Duplicate ids also give null, since IN returns each row once.
     */
    private ArrayList<String> loadDirsOrNull(SQLiteDatabase db, Collection<String> ids) {
        ArrayList<String> dirs = this.loadDirsByIds(db, ids);
        return dirs.size() != ids.size() ? null : dirs;
    }

    /**
     * Maps pkgquery ids to the lowercase hex of their pkg values; any failure is logged, and the
     * count check below then decides the result.
     */
    private Collection<String> loadPkgHexNames(SQLiteDatabase db, Collection<String> ids) {
        ArrayList<String> names = new ArrayList<>(ids.size());
        StringBuilder sql = new StringBuilder();
        sql.append("select lower(hex(pkg)) from pkgquery where pkgid in ");
        appendInList(sql, ids);
        String query = sql.toString();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    if (!TextUtils.isEmpty(name)) {
                        names.add(name);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A short list means at least one id had no row or an empty value, and the whole lookup is
        // then rejected.
        return names.size() != ids.size() ? null : names;
    }

    /**
     * Maps pkgquery ids to their pkg values, or null when any id is missing.
     */
    private Collection<String> queryPkgs(SQLiteDatabase db, Collection<String> ids) {
        return this.queryTableByPkgId(db, "pkgquery", ids);
    }

    public boolean isIdle() {
        // The check and the reset run under the same lock that queries take to count themselves
        // active, so a query cannot start between them.
        synchronized (this) {
            if (this.activeQueries.get() > 0) {
                return false;
            } else {
                this.resetAll();
                return true;
            }
        }
    }

    /**
     * The lookup uses DirEntryComparator, so any CleanItem with the same path and description
     * finds the entry.
     */
    private CleanItem getCachedDir(CleanItem item) {
        synchronized (this.pkgCache) {
            return (CleanItem) this.pkgCache.get(item);
        }
    }

    /**
     * Closes the three database sources and clears both memory caches; isIdle calls it only while
     * no query is counted active.
     */
    public void resetAll() {
        this.dirDb.close();
        this.pkgDb.close();
        this.highFreqDb.close();
        this.clearCaches();
    }

    /**
     * Lookup by path and name through PkgEntryComparator, under the map's own lock.
     */
    private ScanResult getCachedPkg(ScanResult item) {
        synchronized (this.entryCache) {
            return (ScanResult) this.entryCache.get(item);
        }
    }

    /**
     * Resolves dirquery ids to names and returns null unless every id produced a non-empty name.
     */
    private ArrayList<String> queryDirsById(SQLiteDatabase db, Collection<String> ids, boolean decode) {
        ArrayList<String> dirs = this.queryDirNames(db, ids, decode);
        return dirs.size() != ids.size() ? null : dirs;
    }

    /**
     * Zero is ignored; otherwise, for example, 3 gives 3 * 86400000 = 259200000 ms. Only the limit
     * for states other than 1 changes.
     */
    public void setExpiryDays(int days) {
        if (days != 0) {
            this.weekExpiryMillis = days * ONE_DAY_MILLIS;
        }
    }

    private void setLastUpdateTime(long time) {
        this.lastUpdateTime = time;
    }

    /**
     * Runs the repkg rules on every item, including those loadPkgs did not match, so rule paths
     * can be added to any package.
     */
    private int refreshPkgs(SQLiteDatabase db, Collection<ScanResult> items) {
        int found = this.loadPkgs(db, items);
        for (ScanResult item : items) {
            this.fillPkgFromRepkg(db, item);
        }

        return found;
    }

    /**
     * Returns whether the memory cache had a result; on a hit the item takes the cached values.
     */
    private boolean mergeDirCache(CleanItem item) {
        CleanItem cached = this.getCachedDir(item);
        boolean hit = cached != null;
        if (hit) {
            this.copyDirFields(cached, item);
        }

        return hit;
    }

    /**
     * category is assigned by reference, so later writes through target.category, as in
     * fillDirRow, also change the cached item. flags is always set to 3 rather than copied.
     */
    private void copyDirFields(CleanItem source, CleanItem target) {
        target.size = source.size;
        target.category = source.category;
        target.flags = 3;
        target.selected = source.selected;
    }

    /**
     * Collects the distinct alert ids picked by pickLang and reads their text from langqueryalert
     * in pages of 96; returns an empty map when no row has an alert id.
     */
    private HashMap<String, String> loadLangAlerts(SQLiteDatabase db, ArrayList<DirLangRow> rows) {
        HashMap<String, String> alerts = new HashMap<>();
        HashSet<String> ids = new HashSet<>();

        for (DirLangRow row : rows) {
            if (!TextUtils.isEmpty(row.alertId)) {
                ids.add(row.alertId);
            }
        }

        if (ids.isEmpty()) {
            return alerts;
        }

        int pageNo = 0;
        while (true) {
            String inList = SqlUtils.page(ids, 96, pageNo++);
            if (inList == null) {
                return alerts;
            }

            Cursor cursor = null;
            try {
                cursor = db.rawQuery("select _id,alert from langqueryalert where _id in " + inList, null);
                if (cursor != null && cursor.getCount() != 0) {
                    while (cursor.moveToNext()) {
                        // Keys are rebuilt from the integer id, so an alertId such as "07" would
                        // not find the row stored as 7.
                        int id = cursor.getInt(0);
                        String alert = cursor.getString(1);
                        alerts.put(String.valueOf(id), alert);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Same as mergeDirCache for packages.
     */
    private boolean mergePkgCache(ScanResult item) {
        ScanResult cached = this.getCachedPkg(item);
        boolean hit = cached != null;
        if (hit) {
            this.copyPkgFields(cached, item);
        }

        return hit;
    }

    /**
     * page is shared by reference, so tasks added to target.page.items later also appear in the
     * cached result. pageSize is fixed at 3.
     */
    private void copyPkgFields(ScanResult source, ScanResult target) {
        target.pageIndex = source.pageIndex;
        target.page = source.page;
        target.pageSize = 3;
        target.cached = source.cached;
    }

    /**
     * Local-cache package pass; the 3 becomes item.pageSize for each row that fills an item.
     */
    private int loadPkgsDefault(SQLiteDatabase db, Collection<ScanResult> items) {
        return this.loadPkgsFromDb(db, items, 3);
    }

    /**
     * Same selection as loadPkgs, but against the local cache table; the pkg column is compared as
     * plain text, and time is read so staleness can use the stored age.
     */
    private int loadPkgsFromDb(SQLiteDatabase db, Collection<ScanResult> items, int pageSize) {
        HashMap<String, ScanResult> byName = new HashMap<>(items.size());
        for (ScanResult item : items) {
            int state = item.page.count;
            if (state == 1 || state == 0) {
                ResidualModels.NameHolder holder = (ResidualModels.NameHolder) item.payload;
                byName.put(holder.name, item);
            }
        }

        Set<String> names = byName.keySet();
        int pageNo = 0;
        int found = 0;
        while (true) {
            String inList = SqlUtils.page(names, 96, pageNo++);
            if (inList == null) {
                return found;
            }

            Cursor cursor = null;
            try {
                cursor = db.rawQuery("select pkgid,time,dirs,pkg from pkgquery where pkg in " + inList, null);
                if (cursor != null && cursor.getCount() != 0) {
                    while (cursor.moveToNext()) {
                        ScanResult item = byName.get(cursor.getString(3));
                        if (item != null && this.fillPkgRowTyped(db, cursor, item, pageSize)) {
                            ++found;
                        }
                    }
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Local-cache directory pass; returns how many dirquery rows filled an item.
     */
    private int loadDirsFromDb(SQLiteDatabase db, Collection<CleanItem> items, boolean withLang, String lang) {
        HashMap<String, CleanItem> byName = new HashMap<>(items.size());
        for (CleanItem item : items) {
            QueryState category = item.category;
            int state = category.state;
            // Items at state 0 or 1 are always queried; others only when they already carry
            // language info marked visible.
            if (state != 1 && state != 0) {
                ItemInfo info = category.info;
                if (info == null || !info.visible) {
                    continue;
                }
            }
            // Each item's target must be a ResidualModels.Entry, and its name is the key compared
            // with the dir column.
            byName.put(((ResidualModels.Entry) item.target).name, item);
        }

        Set<String> names = byName.keySet();
        int pageNo = 0;
        int found = 0;
        while (true) {
            String inList = SqlUtils.page(names, 96, pageNo++);
            if (inList == null) {
                return found;
            }

            Cursor cursor = null;
            try {
                // Column order matters: fillDirRowLang reads them by index 0 to 9, with dir at 7.
                cursor = db.rawQuery("select dirid,queryresult,cleantype,time,dirs,pkgs,repkgs,dir,contenttype,cmtype from dirquery where dir in "
                        + inList, null);
                if (cursor != null && cursor.getCount() != 0) {
                    while (cursor.moveToNext()) {
                        CleanItem item = byName.get(cursor.getString(7));
                        if (item != null && this.fillDirRowLang(db, cursor, item, withLang, lang)) {
                            ++found;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Fills a package from a high-frequency pkgquery row of pkgid, dirs and hex name. Returns
     * false, leaving the item untouched, when the dirs text cannot be split or its ids cannot all
     * be resolved.
     */
    private boolean fillPkgFromRow(SQLiteDatabase db, Cursor cursor, ScanResult item) {
        int pkgId = cursor.getInt(0);
        ArrayList dirIds;
        int state;
        boolean ok;
        if (!cursor.isNull(1)) {
            String value = cursor.getString(1);
            // A null or empty dirs value means state 1, a package with no directories; any other
            // text is state 3 and must resolve to directories.
            state = TextUtils.isEmpty(value) ? 1 : 3;
            try {
                dirIds = ListUtils.splitComma(value);
                ok = true;
            } catch (Exception e) {
                e.printStackTrace();
                dirIds = null;
                ok = false;
            }
        } else {
            dirIds = null;
            ok = true;
            state = 1;
        }

        if (state == 3) {
            ArrayList resolved = null;
            if (dirIds != null && !dirIds.isEmpty()) {
                String firstPart = (String) dirIds.get(0);
                // a leading '#' marks ids of the dirquery2 table
                if (firstPart.charAt(0) == '#') {
                    dirIds.set(0, firstPart.substring(1));
                    // Both resolvers return null when any id does not map to a name, so one
                    // missing directory rejects the whole row.
                    resolved = this.loadDirsOrNull(db, dirIds);
                } else {
                    resolved = this.queryDirsById(db, dirIds, true);
                }
            }

            if (resolved == null || resolved.isEmpty()) {
                ok = false;
            }
            dirIds = resolved;
        }

        if (ok) {
            item.pageSize = 2;
            item.page.index = pkgId;
            item.page.count = state;
            // With time 0, isStale gives true for state 1 and false for state 3 when
            // lastUpdateTime is non-zero, so an empty answer from this source is always marked for
            // another query.
            item.cached = this.isStale(this.getLastUpdateTime(), 0L, state);
            if (dirIds != null) {
                // Tasks are appended, not replaced, so those already present from the memory
                // cache's page remain.
                if (item.page.items == null) {
                    item.page.items = new ArrayList<>(dirIds.size());
                }

                for (String labelValue : (ArrayList<String>) dirIds) {
                    CleanTask task = new CleanTask();
                    task.label = labelValue;
                    item.page.items.add(task);
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Like fillPkgFromRow but for local cache rows: dirs is a JSON array, the stored time feeds
     * isStale, and the caller chooses pageSize.
     */
    private boolean fillPkgRowTyped(SQLiteDatabase db, Cursor cursor, ScanResult item, int pageSize) {
        int pkgId = cursor.getInt(0);
        long time = cursor.getLong(1);
        Collection dirs;
        int state;
        boolean ok;
        if (!cursor.isNull(2)) {
            String value = cursor.getString(2);
            state = TextUtils.isEmpty(value) ? 1 : 3;
            try {
                dirs = ListUtils.parseJsonArray(value);
                ok = true;
            } catch (Exception e) {
                e.printStackTrace();
                dirs = null;
                ok = false;
            }
        } else {
            ok = true;
            state = 1;
            dirs = null;
        }

        if (state == 3) {
            Collection resolved = null;
            if (dirs != null && !dirs.isEmpty()) {
                // An id list is resolved through dirquery as plain strings and must resolve
                // completely; a list of names is used as it stands.
                resolved = this.isPkgIdList(dirs) ? this.queryDirsById(db, dirs, false) : dirs;
            }

            if (resolved == null || resolved.isEmpty()) {
                ok = false;
            }
            dirs = resolved;
        }

        if (ok) {
            item.pageSize = pageSize;
            item.page.index = pkgId;
            item.page.count = state;
            // Here staleness uses the row's own time, so a state 3 row older than weekExpiryMillis
            // is marked for another query.
            item.cached = this.isStale(this.getLastUpdateTime(), time, state);
            if (dirs != null) {
                if (item.page.items == null) {
                    item.page.items = new ArrayList<>(dirs.size());
                }

                for (String labelValue : (Collection<String>) dirs) {
                    CleanTask task = new CleanTask();
                    task.label = labelValue;
                    item.page.items.add(task);
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Adds paths from repkg rules matching the package path to its task list. Returns false only
     * for a null database or item, and true when no rule matches, leaving the item as it was.
     */
    private boolean fillPkgFromRepkg(SQLiteDatabase db, ScanResult item) {
        if (db != null && item != null) {
            this.loadRepkgCache(db);

            AbstractCollection rules = this.residualCache.matchRules(item.path);
            if (rules == null) {
                return true;
            }

            // A rule match overrides the page position and marks the item successful whatever the
            // earlier passes found.
            item.pageIndex = 0;
            item.success = true;
            item.pageSize = 2;
            // TreeMap gathers sub-paths in sorted order and keeps the first rule's type for a path
            // named by several rules.
            TreeMap<String, CleanTask> tasks = new TreeMap<>();
            for (ResidualMatcher.RuleEntry rule : (AbstractCollection<ResidualMatcher.RuleEntry>) rules) {
                for (String subPath : rule.subPaths) {
                    if (tasks.get(subPath) == null) {
                        CleanTask task = new CleanTask();
                        task.label = subPath;
                        task.type = rule.kind;
                        tasks.put(subPath, task);
                    }
                }
            }

            TreeMap<String, CleanTask> existing;
            // Without existing tasks every rule path is added; otherwise labels already present
            // are skipped, so each label appears at most once from this step.
            if (item.page.items == null) {
                item.page.items = new ArrayList<>();
                existing = null;
            } else {
                existing = new TreeMap<>();
                for (CleanTask task : (Collection<CleanTask>) item.page.items) {
                    existing.put(task.label, task);
                }
            }

            for (Map.Entry<String, CleanTask> entry : tasks.entrySet()) {
                if (existing != null && existing.get(entry.getKey()) != null) {
                    continue;
                }
                item.page.items.add(entry.getValue());
            }

            return true;
        }
        return false;
    }

    /**
     * Double-checked: a quick unlocked test, then a second test under the matcher's lock, so
     * concurrent callers load the rules once.
     */
    private void loadRepkgCache(SQLiteDatabase db) {
        if (this.residualCache.getReady()) {
            return;
        }
        synchronized (this.residualCache) {
            if (!this.residualCache.getReady()) {
                Cursor cursor = null;
                try {
                    // Holds a reference on the database while the whole table is read and
                    // resolved, and releases it in finally.
                    db.acquireReference();
                    cursor = db.rawQuery("select pkgid,pkg,dirs from repkgquery", null);
                    if (cursor != null) {
                        int count = cursor.getCount();
                        ArrayList<ResidualMatcher.RuleEntry> rules = new ArrayList<>();
                        if (count != 0) {
                            rules.ensureCapacity(count);

                            while (cursor.moveToNext()) {
                                ResidualMatcher.RuleEntry rule = new ResidualMatcher.RuleEntry();
                                rule.kind = cursor.getInt(0);
                                rule.name = cursor.getString(1);
                                // Same dirs format as fillPkgFromRow: a leading '#' selects
                                // dirquery2 ids, otherwise dirquery ids, and both are decoded.
                                ArrayList dirIds = ListUtils.splitComma(cursor.getString(2));
                                if (dirIds != null && !dirIds.isEmpty()) {
                                    String firstPart = (String) dirIds.get(0);
                                    ArrayList<String> dirs;
                                    if (firstPart.charAt(0) == '#') {
                                        dirIds.set(0, firstPart.substring(1));
                                        dirs = this.loadDirsOrNull(db, dirIds);
                                    } else {
                                        dirs = this.queryDirsById(db, dirIds, true);
                                    }
                                    // A rule with any unresolved id, or with no dirs, is dropped
                                    // rather than kept with partial paths.
                                    if (dirs != null) {
                                        rule.subPaths = new String[dirs.size()];
                                        dirs.toArray(rule.subPaths);
                                        rules.add(rule);
                                    }
                                }
                            }
                        }
                        // Called even with an empty list; on a SQLiteException this is skipped.
                        this.residualCache.loadRules(rules);
                    }
                } catch (SQLiteException e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    db.releaseReference();
                }
            }
        }
    }

    // True when a cached result has to be queried again.
    private boolean isStale(long now, long time, int state) {
        if (0L == time && 1 == state) {
            return true;
        }
        if (0L == now) {
            return false;
        }
        if (0L == time) {
            return false;
        }
        // Example: with age 3 days, state 1 is stale (3 >= 2 days) while state 3 is not (3 < 7
        // days); a time at or after now is always stale.
        if (now > time) {
            long age = now - time;
            if (1 == state ? age < this.twoDayExpiryMillis : age < this.weekExpiryMillis) {
                return false;
            }
        }
        return true;
    }

    /**
     * High-frequency directory pass: names are sent as hex and rows mapped back by decoding the
     * dir blob. Items ending at state 2 get language rows afterwards when withLang is set.
     */
    private int loadDirsByName(SQLiteDatabase db, Collection<CleanItem> items, boolean withLang, String lang) {
        HashMap<String, CleanItem> byName = new HashMap<>(items.size());
        for (CleanItem item : items) {
            QueryState category = item.category;
            int state = category.state;
            if (state != 1 && state != 0) {
                ItemInfo info = category.info;
                if (info == null || !info.visible) {
                    continue;
                }
            }
            byName.put(((ResidualModels.Entry) item.target).name, item);
        }

        ArrayList<String> hexNames = new ArrayList<>(byName.size());
        for (String name : byName.keySet()) {
            // The dir column here is compared through hex-encoded names, unlike the local cache,
            // which compares plain names.
            hexNames.add(DigestUtils.encodeHex(name));
        }

        ArrayList<CleanItem> langItems;
        if (withLang) {
            langItems = new ArrayList<>(byName.size());
        } else {
            langItems = null;
        }

        int pageNo = 0;
        int found = 0;
        while (true) {
            String inList = SqlUtils.pageRange(hexNames, 96, pageNo++, true);
            if (inList == null) {
                break;
            }

            Cursor cursor = null;
            try {
                cursor = db.rawQuery("select dirid,queryresult,cleantype,dirs,pkgs,repkgs,dir,contenttype,cmtype from dirquery where dir in " + inList, null);
                if (cursor != null && cursor.getCount() != 0) {
                    while (cursor.moveToNext()) {
                        // Column 6 is the stored blob; decoding it gives back the plain name used
                        // as the byName key.
                        CleanItem item = byName.get(DigestUtils.decodeToString(cursor.getBlob(6)));
                        if (item != null && this.fillDirRow(db, cursor, item)) {
                            // Only state 2 rows collect language data, in one batch after all
                            // pages instead of a query per row.
                            if (item.category.state == 2 && withLang) {
                                langItems.add(item);
                            }
                            ++found;
                        }
                    }
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Language names and alerts are read once for all collected items.
        if (withLang && langItems != null) {
            this.loadLangs(db, langItems, lang);
        }

        return found;
    }

    /**
     * Fills a directory from a high-frequency dirquery row. Returns false, leaving the item
     * untouched, when a state 3 row has no suffixes or a state 2 row has neither packages nor
     * repkgs.
     */
    private boolean fillDirRow(SQLiteDatabase db, Cursor cursor, CleanItem item) {
        int dirId = cursor.getInt(0);
        int result = cursor.getInt(1);
        int cleanType = cursor.getInt(2);
        int contentType = cursor.getInt(7);
        int cmType = cursor.getInt(8);

        Collection dirs;
        if (!cursor.isNull(3)) {
            String value = cursor.getString(3);
            try {
                // The dirs format depends on the result: parseList for state 5, comma-separated
                // for every other state. A parse failure just leaves dirs null.
                dirs = result == 5 ? ListUtils.parseList(value) : ListUtils.splitComma(value);
            } catch (Exception e) {
                e.printStackTrace();
                dirs = null;
            }
        } else {
            dirs = null;
        }

        Collection pkgs;
        if (!cursor.isNull(4)) {
            String value = cursor.getString(4);
            try {
                pkgs = ListUtils.splitComma(value);
            } catch (Exception e) {
                e.printStackTrace();
                pkgs = null;
            }
        } else {
            pkgs = null;
        }

        Collection repkgs;
        if (!cursor.isNull(5)) {
            String value = cursor.getString(5);
            try {
                repkgs = ListUtils.parseJsonArray(value);
            } catch (Exception e) {
                e.printStackTrace();
                repkgs = null;
            }
        } else {
            repkgs = null;
        }

        boolean ok;
        if (result == 3) {
            if (dirs != null && !dirs.isEmpty()) {
                // State 3 keeps only the text after '+' in each resolved directory, read from
                // decoded blobs.
                dirs = this.extractSuffixes(db, dirs, true);
            } else {
                dirs = null;
            }
            ok = dirs != null && !dirs.isEmpty();
        } else {
            ok = true;
        }

        // State 2 needs packages or repkgs; id lists are resolved, and a failed resolution leaves
        // that list null.
        if (result == 2) {
            if (pkgs != null && !pkgs.isEmpty()) {
                if (this.isPkgIdList(pkgs)) {
                    pkgs = this.loadPkgHexNames(db, pkgs);
                }
            } else {
                pkgs = null;
            }

            Collection resolvedRepkgs = null;
            if (repkgs != null && !repkgs.isEmpty()) {
                resolvedRepkgs = this.isPkgIdList(repkgs) ? this.queryRepkgs(db, repkgs) : repkgs;
            }

            // Both lists empty or missing rejects the row.
            if (!(pkgs != null && !pkgs.isEmpty() || resolvedRepkgs != null && !resolvedRepkgs.isEmpty())) {
                ok = false;
            }
            repkgs = resolvedRepkgs;
        }

        if (ok) {
            item.flags = 2;
            item.category.total = dirId;
            item.category.state = result;
            item.category.current = cleanType;
            // With time 0, only state 1 is marked for another query (when lastUpdateTime is
            // non-zero).
            item.selected = this.isStale(this.getLastUpdateTime(), 0L, result);
            item.category.failed = dirs;
            item.category.pending = pkgs;
            item.category.done = repkgs;
            item.category.code = contentType;
            item.category.retries = cmType;
            return true;
        }

        return false;
    }

    /**
     * Attaches language titles and alerts to each item by its dirId (category.total). Returns true
     * if any langquery row was found, even when no language in it matched.
     */
    private boolean loadLangs(SQLiteDatabase db, ArrayList<CleanItem> items, String lang) {
        HashMap<String, CleanItem> byId = new HashMap<>();
        for (CleanItem item : items) {
            // Keyed by the string of the id, so rows are matched by String.valueOf of the integer
            // dirid.
            byId.put(String.valueOf(item.category.total), item);
        }

        Set<String> ids = byId.keySet();
        ArrayList<DirLangRow> rows = new ArrayList<>(items.size());
        int pageNo = 0;
        boolean found = false;

        while (true) {
            String inList = SqlUtils.page(ids, 96, pageNo++);
            if (inList == null) {
                break;
            }

            Cursor cursor = null;
            try {
                cursor = db.rawQuery("select dirid,langnamealert from langquery where dirid in " + inList, null);
                if (cursor != null && cursor.getCount() != 0) {
                    while (cursor.moveToNext()) {
                        int dirId = cursor.getInt(0);
                        DirLangRow row = new DirLangRow();
                        // The query limits dirid to these keys, so the lookup finds the item the
                        // row belongs to.
                        CleanItem dir = row.dir = byId.get(String.valueOf(dirId));
                        row.dirId = dirId;
                        if (!found) {
                            found = true;
                        }
                        QueryState category = dir.category;
                        // Created before parsing so that applyLangNames can always write into it.
                        if (category.info == null) {
                            category.info = new ItemInfo();
                        }
                        if (!cursor.isNull(1)) {
                            row.rawLangInfo = cursor.getString(1);
                        }
                        rows.add(row);
                        // pickLang only records ids here; names and alerts are read in two batched
                        // queries after every page.
                        this.pickLang(row, lang);
                    }
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Several rows for one dirId each write the same ItemInfo, and the last row processed
        // wins.
        this.applyLangNames(rows, this.loadLangNames(db, rows), this.loadLangAlerts(db, rows));
        return found;
    }

    // Finds the "lang:nameId,alertId" part of the raw info for the preferred languages.
    private boolean pickLang(DirLangRow row, String lang) {
        if (TextUtils.isEmpty(row.rawLangInfo)) {
            return false;
        }

        String[] langs;
        // Fallback order: "en" alone; "tw" then "cn"; anything else tries the lang argument and
        // then "en".
        if (lang.equalsIgnoreCase("en")) {
            langs = new String[]{"en"};
        } else if (lang.equalsIgnoreCase("tw")) {
            langs = new String[]{"tw", "cn"};
        } else {
            langs = new String[]{lang, "en"};
        }

        String[] fields = null;
        for (String candidate : langs) {
            if (!TextUtils.isEmpty(candidate)) {
                // indexOf finds the code anywhere in the text, and the fields are read after the
                // next ':'. For "en:12,34|cn:56,78" and lang "cn", this gives nameId "56" and
                // alertId "78".
                int langPos = row.rawLangInfo.indexOf(candidate);
                if (langPos != -1) {
                    int colonPos = row.rawLangInfo.indexOf(':', langPos);
                    if (colonPos != -1) {
                        fields = this.splitFields(row.rawLangInfo, colonPos + 1, 2);
                        if (fields != null) {
                            break;
                        }
                    }
                }
            }
        }

        // When no candidate is found, nameId and alertId stay null, and applyLangNames then writes
        // empty title and alert.
        if (fields != null) {
            row.nameId = fields[0];
            row.alertId = fields[1];
        }

        // True whenever raw info exists, whether or not a language matched.
        return true;
    }

    // Splits on ',' from the given start until '|' or the wanted number of fields.
    private String[] splitFields(String text, int start, int count) {
        String[] fields = new String[count];
        int length = text.length();
        StringBuilder current = new StringBuilder(10);
        int filled = 0;
        boolean done = false;

        // Example: from "12,34|cn:5" with count 2, the ',' closes "12" and the '|' closes "34" and
        // stops.
        for (int pos = start; pos < length && filled < count && !done; pos++) {
            char c = text.charAt(pos);
            if (c != ',' && c != '|') {
                current.append(c);
            } else {
                fields[filled++] = current.toString();
                current.delete(0, current.length());
                if (c == '|') {
                    done = true;
                }
            }
        }

        // The field in progress at the end is kept: "12,34" ends with "34" here. "12|x" gives "12"
        // and "", and plain "12" leaves the second field null.
        if (filled < count) {
            fields[filled] = current.toString();
        }

        return fields;
    }

    /**
     * Same batching as loadLangAlerts, reading titles from langqueryname by the nameIds chosen in
     * pickLang.
     */
    private HashMap<String, String> loadLangNames(SQLiteDatabase db, ArrayList<DirLangRow> rows) {
        HashMap<String, String> names = new HashMap<>();
        HashSet<String> ids = new HashSet<>();

        for (DirLangRow row : rows) {
            if (!TextUtils.isEmpty(row.nameId)) {
                ids.add(row.nameId);
            }
        }

        if (ids.isEmpty()) {
            return names;
        }

        int pageNo = 0;
        while (true) {
            String inList = SqlUtils.page(ids, 96, pageNo++);
            if (inList == null) {
                return names;
            }

            Cursor cursor = null;
            try {
                cursor = db.rawQuery("select _id,name from langqueryname where _id in " + inList, null);
                if (cursor != null && cursor.getCount() != 0) {
                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(0);
                        String name = cursor.getString(1);
                        names.put(String.valueOf(id), name);
                    }
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * An id with no row in its map gives null rather than "". info is non-null because loadLangs
     * created it.
     */
    private void applyLangNames(ArrayList<DirLangRow> rows, HashMap<String, String> names, HashMap<String, String> alerts) {
        for (DirLangRow row : rows) {
            ItemInfo info = row.dir.category.info;
            if (names != null && !TextUtils.isEmpty(row.nameId)) {
                info.title = names.get(row.nameId);
            } else {
                info.title = "";
            }

            if (alerts != null && !TextUtils.isEmpty(row.alertId)) {
                info.iconUrl = alerts.get(row.alertId);
            } else {
                info.iconUrl = "";
            }
        }
    }

    /**
     * Fills a directory from a local cache dirquery row. All three lists are JSON arrays, the
     * stored time feeds isStale, and state 2 rows can load language info directly.
     */
    private boolean fillDirRowLang(SQLiteDatabase db, Cursor cursor, CleanItem item, boolean withLang, String lang) {
        int dirId = cursor.getInt(0);
        int result = cursor.getInt(1);
        int cleanType = cursor.getInt(2);
        long time = cursor.getLong(3);
        int contentType = cursor.getInt(8);
        int cmType = cursor.getInt(9);

        Collection dirs;
        if (!cursor.isNull(4)) {
            String value = cursor.getString(4);
            try {
                dirs = ListUtils.parseJsonArray(value);
            } catch (Exception e) {
                e.printStackTrace();
                dirs = null;
            }
        } else {
            dirs = null;
        }

        Collection pkgs;
        if (!cursor.isNull(5)) {
            String value = cursor.getString(5);
            try {
                pkgs = ListUtils.parseJsonArray(value);
            } catch (Exception e) {
                e.printStackTrace();
                pkgs = null;
            }
        } else {
            pkgs = null;
        }

        Collection repkgs;
        if (!cursor.isNull(6)) {
            String value = cursor.getString(6);
            try {
                repkgs = ListUtils.parseJsonArray(value);
            } catch (Exception e) {
                e.printStackTrace();
                repkgs = null;
            }
        } else {
            repkgs = null;
        }

        boolean ok;
        if (result == 3) {
            if (dirs != null && !dirs.isEmpty()) {
                // Unlike fillDirRow, a name list is kept whole here; only an id list is reduced to
                // '+' suffixes, read without decoding.
                if (this.isPkgIdList(dirs)) {
                    dirs = this.extractSuffixes(db, dirs, false);
                }
            } else {
                dirs = null;
            }
            ok = dirs != null && !dirs.isEmpty();
        } else {
            ok = true;
        }

        if (result == 2) {
            if (pkgs != null && !pkgs.isEmpty()) {
                // Id lists map to pkgquery pkg values and must resolve completely, or pkgs becomes
                // null.
                pkgs = this.isPkgIdList(pkgs) ? this.queryPkgs(db, pkgs) : pkgs;
            } else {
                pkgs = null;
            }

            Collection resolvedRepkgs = null;
            if (repkgs != null && !repkgs.isEmpty()) {
                resolvedRepkgs = this.isPkgIdList(repkgs) ? this.queryRepkgs(db, repkgs) : repkgs;
            }

            if (!(pkgs != null && !pkgs.isEmpty() || resolvedRepkgs != null && !resolvedRepkgs.isEmpty())) {
                ok = false;
            }
            repkgs = resolvedRepkgs;
        }

        if (ok) {
            item.flags = 3;
            item.category.total = dirId;
            item.category.state = result;
            item.category.current = cleanType;
            item.selected = this.isStale(this.getLastUpdateTime(), time, result);
            // Replaces any info from the memory cache or an earlier pass with a fresh lookup by
            // dirId.
            if (result == 2 && withLang) {
                item.category.info = this.loadDirLangInfo(db, dirId, lang);
            }

            item.category.failed = dirs;
            item.category.pending = pkgs;
            item.category.done = repkgs;
            item.category.code = contentType;
            item.category.retries = cmType;
            return true;
        }

        return false;
    }

    /**
     * ["3","7"] becomes "(3,7)"; null or empty input appends nothing, so callers pass a non-empty
     * collection.
     */
    private static void appendInList(StringBuilder builder, Collection<String> values) {
        if (values != null && !values.isEmpty()) {
            builder.append("(");
            int index = 0;
            for (String value : values) {
                if (index != 0) {
                    builder.append(",");
                }

                builder.append(value);
                ++index;
            }

            builder.append(")");
        }
    }

    /**
     * Reads dir from dirquery by dirid. decode selects blob decoding (high-frequency rows) or
     * plain text (local cache rows), and empty names are dropped.
     */
    private ArrayList<String> queryDirNames(SQLiteDatabase db, Collection<String> ids, boolean decode) {
        ArrayList<String> dirs = new ArrayList<>(ids.size());
        StringBuilder sql = new StringBuilder();
        sql.append("select dir from dirquery where dirid in ");
        appendInList(sql, ids);
        String query = sql.toString();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String dir;
                    if (decode) {
                        dir = DigestUtils.decodeToString(cursor.getBlob(0));
                    } else {
                        dir = cursor.getString(0);
                    }

                    if (!TextUtils.isEmpty(dir)) {
                        dirs.add(dir);
                    }
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return dirs;
    }

    /**
     * Same all-or-nothing rule as loadPkgHexNames, through SQLiteDatabase.query on the given
     * table's pkg column.
     */
    private Collection<String> queryTableByPkgId(SQLiteDatabase db, String tabName, Collection<String> ids) {
        ArrayList<String> names = new ArrayList<>(ids.size());
        StringBuilder selection = new StringBuilder();
        selection.append("pkgid in ");
        appendInList(selection, ids);
        String where = selection.toString();

        Cursor cursor = null;
        try {
            cursor = db.query(tabName, PKG_COLUMNS, where, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    if (!TextUtils.isEmpty(name)) {
                        names.add(name);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return names.size() != ids.size() ? null : names;
    }

    /**
     * Reads title, alert and description for one directory from langquery, preferring rows for
     * lang. visible is true when only the fallback language or no row was found.
     */
    private ItemInfo loadDirLangInfo(SQLiteDatabase db, int dirId, String lang) {
        ItemInfo info = new ItemInfo();
        String id = String.valueOf(dirId);
        Cursor cursor = null;

        try {
            StringBuilder defaultPattern = new StringBuilder(this.defaultLang.length() + 3);
            defaultPattern.append("%");
            // For lang "tw" the fallback pattern is "%cn%", so a tw query matches cn or tw rows;
            // otherwise the fallback is "%en%".
            if (lang.equalsIgnoreCase("tw")) {
                defaultPattern.append("cn");
            } else {
                defaultPattern.append(this.defaultLang);
            }
            defaultPattern.append("%");

            // compareTo is case-sensitive, so "EN" adds a second pattern, "%EN%", even though it
            // names the default.
            if (lang.compareTo(this.defaultLang) == 0) {
                cursor = db.rawQuery("select lang,name,alert,desc from langquery where dirid=? and lang like ?",
                        new String[]{id, defaultPattern.toString()});
            } else {
                StringBuilder langPattern = new StringBuilder(lang.length() + 3).append("%").append(lang).append("%");
                cursor = db.rawQuery("select lang,name,alert,desc from langquery where dirid=? and (lang like ? or lang like ?)",
                        new String[]{id, defaultPattern.toString(), langPattern.toString()});
            }

            if (cursor != null) {
                int count = cursor.getCount();
                int seen = 0;
                boolean matched = false;
                String rowLang = null;

                // stops on the first row of the wanted language, else stays on the last row
                while (cursor.moveToNext()) {
                    ++seen;
                    rowLang = cursor.getString(0);
                    if (rowLang.contains(lang)) {
                        matched = true;
                        break;
                    }
                    // Breaking on the last row keeps the cursor on it; without this, moveToNext
                    // would leave the cursor past the end and the column reads below would fail.
                    if (seen >= count) {
                        break;
                    }
                }

                if (rowLang != null) {
                    if (!cursor.isNull(1)) {
                        info.title = cursor.getString(1);
                    }
                    if (!cursor.isNull(2)) {
                        info.iconUrl = cursor.getString(2);
                    }
                    if (!cursor.isNull(3)) {
                        info.summary = cursor.getString(3);
                    }
                }

                // visible is true when no row of the wanted language matched, including when there
                // were no rows at all.
                info.visible = !matched;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return info;
    }

    /**
     * Looks up language info for one directory: first through loadLangs on the high-frequency
     * database, then in the local cache when that gives no title. Returns an empty ItemInfo when
     * neither database is available.
     */
    public ItemInfo queryDirInfo(int dirId, String lang) {
        if (TextUtils.isEmpty(lang)) {
            lang = this.currentLang;
        }

        synchronized (this) {
            this.activeQueries.incrementAndGet();
        }
        DbAccess.DbPair highFreqLease = this.highFreqDb.getSecondResult();
        DbAccess.DbPair dirLease = this.dirDb.getSecondResult();
        if (dirLease == null && highFreqLease == null) {
            this.activeQueries.decrementAndGet();
            return new ItemInfo();
        }

        ItemInfo info = null;
        if (highFreqLease != null) {
            // A one-item list with only category.total set is all loadLangs needs to find the
            // rows.
            ArrayList<CleanItem> items = new ArrayList<>();
            CleanItem item = new CleanItem();
            item.description = lang;
            item.size = 0;
            item.flags = 2;
            item.category = new QueryState();
            item.category.total = dirId;
            items.add(item);

            if (this.loadLangs(highFreqLease.database, items, lang)) {
                info = item.category.info;
            }
        }

        // An empty title also triggers the local lookup, which covers rows whose language did not
        // match in pickLang.
        if ((info == null || TextUtils.isEmpty(info.title)) && dirLease != null) {
            info = this.loadDirLangInfo(dirLease.database, dirId, lang);
        }

        if (dirLease != null) {
            dirLease.table.release();
        }

        if (highFreqLease != null) {
            highFreqLease.table.release();
        }

        this.activeQueries.decrementAndGet();
        // Can be null when only the high-frequency database is available and it has no row for
        // dirId.
        return info;
    }

    /**
     * Keeps the text after the first '+' of each name: "a+b/c" gives "b/c", and names without '+'
     * are skipped. Returns null when the query finds nothing.
     */
    private ArrayList<String> extractSuffixes(SQLiteDatabase db, Collection<String> ids, boolean decode) {
        Collection<String> dirs = this.queryDirNames(db, ids, decode);
        if (dirs != null && !dirs.isEmpty()) {
            ArrayList<String> suffixes = new ArrayList<>(dirs.size());

            for (String dir : dirs) {
                int plusPos = dir.indexOf('+');
                if (plusPos == -1) {
                    continue;
                }
                suffixes.add(dir.substring(plusPos + 1));
            }

            return suffixes;
        } else {
            return null;
        }
    }

    /**
     * One langquery row for a directory: the raw language text, the name and alert ids picked from
     * it, and the item it fills.
     */
    static class DirLangRow {
        public int dirId;
        public String nameId;
        public String rawLangInfo;
        public String alertId;
        public CleanItem dir;
    }

    /**
     * Orders ScanResults by path, then name; equal objects compare 0 without reading either field.
     */
    private static class PkgEntryComparator implements Comparator {
        private PkgEntryComparator() {
        }

        @Override
        public int compare(Object first, Object second) {
            return comparePkgEntries((ScanResult) first, (ScanResult) second);
        }

        public int comparePkgEntries(ScanResult first, ScanResult second) {
            if (first.equals(second)) {
                return 0;
            }
            int result = first.path.compareTo(second.path);
            if (result == 0) {
                result = first.name.compareTo(second.name);
            }
            return result;
        }
    }

    /**
     * Orders CleanItems by path, then description, for the directory cache.
     */
    private static class DirEntryComparator implements Comparator {
        private DirEntryComparator() {
        }

        @Override
        public int compare(Object first, Object second) {
            return compareDirEntries((CleanItem) first, (CleanItem) second);
        }

        public int compareDirEntries(CleanItem first, CleanItem second) {
            if (first.equals(second)) {
                return 0;
            }
            int result = first.path.compareTo(second.path);
            if (result == 0) {
                result = first.description.compareTo(second.description);
            }
            return result;
        }
    }
}
