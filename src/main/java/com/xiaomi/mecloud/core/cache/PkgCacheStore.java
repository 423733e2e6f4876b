/*
 * Looks up cleaning rules for packages and paths in three local SQLite rule databases and turns
 * the rows into LocalEntry rules and LocalOption texts on the caller's requests. countEntries
 * batches request package keys into IN-lists of 96, first in the high-frequency database and then
 * in the cache database. It turns each package row's rule ids into LocalEntry rows stored in the
 * request's CacheEntryData and sets the request's page state; fillPage later expands those rules
 * against the file system. hasNoMatches attaches name and description text in the current
 * language. queryPath hashes a path's parts and returns matching rules, longest match first. Each
 * DbPair taken from getSecondResult is released in a finally block.
 */
package com.xiaomi.mecloud.core.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mecloud.CleanCloudHelper;
import com.xiaomi.mecloud.LocalQuery.LocalEntry;
import com.xiaomi.mecloud.LocalQuery.LocalListener;
import com.xiaomi.mecloud.LocalQuery.LocalOption;
import com.xiaomi.mecloud.LocalQuery.LocalRequest;
import com.xiaomi.mecloud.core.base.CleanCloudReadOnlyHighFreqDB;
import com.xiaomi.mecloud.core.base.DbAccess.DbPair;
import com.xiaomi.mecloud.core.base.FileCache;
import com.xiaomi.mecloud.core.util.DigestUtils;
import com.xiaomi.mecloud.core.util.ListUtils;
import com.xiaomi.mecloud.core.util.LocaleUtils;
import com.xiaomi.mecloud.core.util.SqlUtils;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeMap;

public class PkgCacheStore {

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, which fits in an int before widening; being a long, it
     * makes later day multiplications long arithmetic.
     */
    public static final long ONE_DAY_MS = 24 * 60 * 60 * 1000;
    /**
     * Version 2 is the high-frequency schema, where rule paths are stored as directory ids joined
     * with '+'; version 3 is the cache schema, where paths and id lists are stored as strings and
     * JSON arrays.
     */
    static final int MODE_DIR = 2;
    private static final String DEFAULT_LANG = "en";
    /**
     * Created lazily on the first findFiles call.
     */
    FileFinder fileFinder;
    /**
     * High-frequency package database, read by countEntries (version 2 rows) and queryByDirKeys.
     */
    private CleanCloudReadOnlyHighFreqDB primaryDb;
    /**
     * High-frequency language database, read only by hasNoMatches.
     */
    private CleanCloudReadOnlyHighFreqDB secondaryDb;
    private CacheWriter writer;
    /**
     * Cache database (version 3 schema); it is shared with the writer and is the fallback for
     * package, language and path lookups.
     */
    private CacheDbPath dbPath;
    private FileCache fileCache;
    /**
     * Staleness limit that isStale uses for every state except 1; setMaxAgeDays replaces it.
     */
    private long longAgeMs = 7 * ONE_DAY_MS;
    /**
     * Shorter staleness limit that isStale uses for packages that resolved to no file and no
     * redirect rules (state 1).
     */
    private long shortAgeMs = 2 * ONE_DAY_MS;
    private String language = DEFAULT_LANG;
    /**
     * Set when countEntries starts and read by matchPkgTable as "now" when it decides whether a
     * cached row must be refreshed; it is volatile so another thread sees the latest value.
     */
    private volatile long lastTouched = System.currentTimeMillis();
    private CleanCloudHelper cloudHelper;

    /**
     * The writer receives the same CacheDbPath as the readers, so saved rows land in the database
     * that matchPkgTable and queryByFilter read.
     */
    public PkgCacheStore(Context context, CleanCloudHelper helper) {
        dbPath = new CacheDbPath(context, helper, "pkgcache_cache.db");
        primaryDb = new CleanCloudReadOnlyHighFreqDB(context, helper,
                CacheDbNames.getPrimaryDbDir(helper));
        secondaryDb = new CleanCloudReadOnlyHighFreqDB(context, helper,
                CacheDbNames.getSecondaryDbDir(helper));
        writer = new CacheWriter(context, helper, dbPath);
        cloudHelper = helper;
        fileCache = new FileCache();
    }

    /**
     * Turns the rule paths countEntries found for a request into its page entries: the plain
     * paths that exist under the root, then the files matching the pattern rules.
     */
    public void fillPage(LocalRequest request) {
        // request.extra must be the CacheEntryData that countEntries filled; a request that was
        // never counted has null files and redirs, so nothing is added.
        final CacheEntryData data = (CacheEntryData) request.extra;
        // The page entry list is created lazily so that repeated calls append to the same list.
        if (null == request.page.entries) {
            request.page.entries = new ArrayList();
        }
        // Plain file rules are added only when their path exists under the file cache root.
        if (null != data.files) {
            addFileEntries(data.files, request, false);
        }
        // Redirect rules hold "base//pattern" and expand to one entry per file matching the
        // pattern.
        if (null != data.redirs) {
            addLocalDirs(data.redirs, request, false);
        }
    }

    private long getLastTouched() {
        return lastTouched;
    }

    /**
     * Returns false for every type and path.
     */
    public boolean matchesPath(String type, String path) {
        return false;
    }

    public String getDefaultLanguage() {
        return "en";
    }

    public String getLanguage() {
        return language;
    }

    public FileCache getFileCache() {
        return fileCache;
    }

    /**
     * Closes the cache database and both high-frequency databases.
     */
    public void close() {
        dbPath.close();
        primaryDb.close();
        secondaryDb.close();
    }

    /**
     * Elements are LocalEntry rules. The high-frequency database runs first (version 2) and the
     * cache database second (version 3). An entry that got a non-required, non-stale option in the
     * first pass fails matchLangQuery's filter and is not looked up again. The result is true when
     * neither pass assigned text to any entry, and also when both databases are missing.
     */
    public boolean hasNoMatches(Collection requests) {
        int score = 0;
        // Despite its name, this holds the cache database pair.
        DbPair primary = dbPath.getSecondResult();
        DbPair secondary = secondaryDb.getSecondResult();
        try {
            score += matchLangQuery(secondary, requests, MODE_DIR);
            score += matchLangQuery(primary, requests, 3);
        } finally {
            if (null != primary) {
                primary.table.release();
            }
            if (null != secondary) {
                secondary.table.release();
            }
        }
        // Each pass returns the number of entries it assigned an option to, or 0 when its database
        // is missing.
        return score <= 0;
    }

    /**
     * Looks the requests up in the package databases and returns the number of rows found.
     */
    public int countEntries(Collection requests) {
        DbPair primary = dbPath.getSecondResult();
        DbPair pkgDb = primaryDb.getSecondResult();
        int score = 0;
        try {
            // matchPkgTable compares each cached row's time against this value.
            setLastTouched(System.currentTimeMillis());
            // The high-frequency database runs first. A request it resolves to state 1 or 3 is
            // skipped by matchPkgTable, while a state 0 request (redirect rules only) is looked up
            // again in the cache.
            score += matchPkgQuery(pkgDb, requests);
            // Each match call returns -1 when its database or the request list is missing, so the
            // total can fall below zero; for example, with both databases absent it is -2.
            score += matchPkgTable(primary, requests, 3);
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (null != primary) {
                primary.table.release();
            }
            if (null != pkgDb) {
                pkgDb.table.release();
            }
        }

        return score;
    }

    /**
     * An empty locale is rejected and the previous language is kept.
     */
    public boolean setLanguage(String locale) {
        if (TextUtils.isEmpty(locale)) {
            return false;
        }

        // The normalized value is what matchLangQuery and loadEntries compare against, and is
        // stored with entries by saveList.
        language = LocaleUtils.normalizeLocale(locale);
        return true;
    }

    /**
     * Null or empty input writes nothing and returns false.
     */
    public boolean writeAll(Collection requests) {
        if ((null == requests) || (0 == requests.size())) {
            return false;
        }

        // Both writes run even when the first fails, because each result is stored before they are
        // combined; the method returns true only if both succeed.
        final boolean dirsWritten = writer.writeDirs(requests);
        final boolean filesWritten = writer.writeFiles(requests);
        return dirsWritten && filesWritten;
    }

    /**
     * True for null input; otherwise true only when the row count equals the request count. A
     * package row found in both databases counts twice, so three requests with one row in each
     * database give 6 and the result is false.
     */
    public boolean isFullyCached(Collection requests, LocalListener listener) {
        final int count = countEntries(requests);
        return (null == requests) || count == requests.size();
    }

    /**
     * Reads high-frequency (version 2) package rows, resolves their rule ids into the requests'
     * CacheEntryData, and returns the number of rows read, or -1 when the database or request list
     * is missing.
     */
    private int matchPkgQuery(DbPair pkgDb, Collection requests) {
        if ((null == pkgDb) || (null == pkgDb.database) || (null == requests) || (0
                == requests.size())) {
            return -1;
        }

        SQLiteDatabase db = pkgDb.database;
        final HashMap all = new HashMap(requests.size());
        for (final Object tmp : requests) {
            final LocalRequest item = (LocalRequest) tmp;
            // Skips requests already resolved (pageIndex 0 with a non-zero page offset) and those
            // with pageIndex 0 and no page, since the row loop writes into item.page.
            if (0 == item.pageIndex && (null == item.page || 0 != item.page.offset)) {
                continue;
            }
            CacheEntryData entry = (CacheEntryData) item.extra;
            // Requests are keyed by package; a second request for the same package replaces the
            // first in this map.
            all.put(entry.pkg, item);
        }
        // Shared by every row in the call, this maps directory id to hex hash so that
        // resolveDirNames queries each directory id at most once.
        final HashMap pathMap = new HashMap(all.size() / 2);
        int score = 0;
        int index = 0;
        Cursor c = null;
        try {
            while (true) {
                Set set = all.keySet();
                int next = index + 1;
                // Returns the IN-list for the index-th slice of the keys with a page size of 96,
                // or null once the slices run out, which ends the loop.
                String query = SqlUtils.pageRange(set, 96, index, true);
                if (null == query) {
                    break;
                }
                // Column 3 is the package blob rendered as lowercase hex; it is the lookup key
                // back into the request map, so request keys must use the same form.
                query = "select pkgquery.pkgid,pkgquerydirs.dirs,pkgqueryredirs.redirs,lower(hex(pkgquery.pkg)) from pkgquery left join pkgquerydirs on pkgquery.pkgid = pkgquerydirs.pkg left join pkgqueryredirs on pkgquery.pkgid = pkgqueryredirs.pkg where pkgquery.pkg in "
                        + query + " ;";
                index = next;
                c = db.rawQuery(query, null);
                if (null == c || 0 == c.getCount()) {
                    if (null == c) {
                        continue;
                    }
                    c.close();
                    continue;
                }
                while (c.moveToNext()) {
                    int num = c.getInt(0);
                    LocalRequest item = (LocalRequest) all.get(c.getString(3));
                    score++;
                    // pkgid 0 marks a known package with no rules: the request is closed with
                    // offset 1 and limit 0, and no rule lookups run.
                    if (0 == num) {
                        item.page.offset = 1;
                        item.pageIndex = 0;
                        item.page.limit = 0;
                        item.pageSize = 2;
                        item.forced = false;
                    } else {
                        CacheEntryData entry = (CacheEntryData) item.extra;
                        // Columns 1 and 2 hold comma separated rule ids for files and redirects.
                        final int fileCount = addFiles(db, entry, c, 2, pathMap);
                        final int redirCount = addRedirs(db, entry, c, 2, pathMap);
                        item.page.limit = num;
                        // State 3 when any file rule was found, 1 when neither files nor redirects
                        // were found, and 0 when only redirects were found; for example, 0 files
                        // and 2 redirects give 0.
                        item.page.offset = fileCount > 0 ? 3 : 0 == redirCount ? 1 : 0;
                        item.pageIndex = 0;
                        item.pageSize = 2;
                        item.forced = false;
                    }
                }
                c.close();
            }

            pathMap.clear();
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return score;
    }

    /**
     * Appends the rules named in column 2 (redirects) to entry.redirs and returns how many were
     * added, or 0.
     */
    private int addRedirs(SQLiteDatabase db, CacheEntryData entry, Cursor c, int ver,
            HashMap pathMap) {
        if (entry.redirs == null) {
            entry.redirs = new ArrayList();
        }
        Collection redirs = loadPaths(db, c, 2, ver, pathMap);
        int score = 0;
        if (null != redirs && redirs.size() > 0) {
            entry.redirs.addAll(redirs);
            score = 0 + redirs.size();
        }
        return score;
    }

    /**
     * Splits a version 2 path into up to two leading directory ids and the remaining text. For
     * example, "12+34/x" gives parts ["12","34"] and rest "/x"; "12/x" gives ["12",null] and "/x";
     * "12+34+56" gives ["12","34"] and "+56"; and "12" gives ["12",null] with rest null. Null or
     * empty input yields null.
     */
    private static ParsedPath parsePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        ParsedPath parsed = new ParsedPath();
        // We can support up to 2 dirs before the path
        parsed.parts = new String[2];
        final StringBuilder sb = new StringBuilder();
        boolean first = true;
        int i = 0;
        final int len = path.length();
        int index = 0;
        while (index < len && first) {
            final char c = path.charAt(index);
            switch (c) {
                case '/':
                    // a slash ends the last part; the rest is kept as is
                    parsed.rest = path.substring(index);
                    parsed.parts[i] = sb.toString();
                    sb.delete(0, sb.length());
                    ++i;
                    first = false;
                    break;
                case '+':
                    // we have a part
                    parsed.parts[i] = sb.toString();
                    sb.delete(0, sb.length());
                    ++i;
                    if (i >= 2) {
                        parsed.rest = path.substring(index);
                        first = false;
                    }
                    break;
                default:
                    // append all others
                    sb.append(c);
                    break;
            }

            ++index;
        }

        // The text ended without a '/' or a second '+', so the collected characters form the last
        // part.
        if (first) {
            parsed.parts[i] = sb.toString();
            sb.delete(0, sb.length());
        }
        return parsed;
    }

    /**
     * Gives each LocalEntry a LocalOption with name and description text in the current language,
     * using the schema selected by targetPathKeyVer. Returns how many entries received an option,
     * or 0 when the database or list is missing.
     */
    private int matchLangQuery(DbPair pkgDb, Collection localEntryList, int targetPathKeyVer) {
        if ((null == pkgDb) || (null == pkgDb.database) || (null == localEntryList)
                || (0 == localEntryList.size())) {
            return 0;
        }

        SQLiteDatabase db = pkgDb.database;
        HashMap options = new HashMap();
        LinkedList mLocalEntryList = new LinkedList();
        HashSet allIds = new HashSet();
        for (Object tmp : localEntryList) {
            final LocalEntry entry = (LocalEntry) tmp;
            // An entry is skipped only when it already has a weight, a priority, and an option
            // that is neither a fallback-language one (required) nor stale (enabled); all other
            // entries are looked up.
            if (0 != entry.weight && 0 != entry.priority && (null != entry.mode)
                    && !entry.mode.required && !entry.mode.enabled) {
                continue;
            }

            mLocalEntryList.add(entry);
            // A set removes duplicate signIds, so entries that share one id are queried once and
            // later share the same option.
            allIds.add(entry.signId);
        }

        boolean langAny = false;
        final String[] langQuery;
        // Languages are queried in preference order: "en" alone; "tw" with "cn" as fallback; or
        // any other language followed by "en".
        if (language.equalsIgnoreCase("en")) {
            langQuery = new String[] { "en" };
        } else if (language.equalsIgnoreCase("tw")) {
            langQuery = new String[] { "tw", "cn" };
            // With tw, options found in the high-frequency pass are accepted even when they only
            // carry cn text (see loadEntries).
            langAny = true;
        } else {
            langQuery = new String[] { language, "en" };
        }

        final int numLangs = langQuery.length;
        final String[] langSql = new String[numLangs];
        final StringBuilder sb = new StringBuilder(8);
        // Each code becomes a LIKE pattern; for example, "fr" becomes "%fr%".
        for (int i = 0; i < langQuery.length; ++i) {
            sb.append('%');
            sb.append(langQuery[i]);
            sb.append('%');
            langSql[i] = sb.toString();
            sb.delete(0, sb.length());
        }

        int score = 0;
        int index = 0;
        Cursor c = null;
        while (true) {
            int next = index + 1;
            String query = SqlUtils.pageRange(allIds, 96, index, false);
            index = next;
            if (null == query) {
                break;
            }
            try {
                // The high-frequency table holds one packed langnamedesc string per id, which is
                // filtered by language later in Java. The cache table holds one row per language,
                // which is filtered here with LIKE.
                if (MODE_DIR == targetPathKeyVer) {
                    query = "select langquery.pathid,langquery.langnamedesc from langquery where langquery.pathid in "
                            + query + " ;";
                    c = db.rawQuery(query, null);
                } else if (3 == targetPathKeyVer) {
                    if (2 == numLangs) {
                        query = "select pathid,lang,name,desc,time from langquery where pathid in "
                                + query + " and (lang like ? or lang like ?)";
                    } else if (1 == numLangs) {
                        query = "select pathid,lang,name,desc,time from langquery where pathid in "
                                + query + " and lang like ?";
                    } else {
                        continue;
                    }

                    c = db.rawQuery(query, langSql);
                }

                // bestLang applies only to the high-frequency pass with tw.
                if (null != c && 0 != c.getCount()) {
                    final boolean bestLang = (MODE_DIR == targetPathKeyVer) && langAny;
                    loadEntries(options, c, bestLang, db, langQuery, targetPathKeyVer);
                }
                if (null != c) {
                    c.close();
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                if (null != c) {
                    c.close();
                }
            }
        }

        // just copy the options into the entries
        Iterator it = mLocalEntryList.iterator();
        while (it.hasNext()) {
            LocalEntry item = (LocalEntry) it.next();
            final LocalOption option = (LocalOption) options.get(item.signId);
            if (null != option) {
                item.mode = option;
                score += 1;
                item.weight = 3;
                item.priority = targetPathKeyVer;
            }
        }
        return score;
    }

    /**
     * The cache database counterpart of matchPkgQuery. pkg is compared and used as the map key as
     * stored, the rule ids are JSON arrays, and each resolved request is also flagged for refresh
     * when its row is older than the age limit. Returns the number of rows, or -1 when the
     * database or list is missing.
     */
    private int matchPkgTable(DbPair pkgDb, Collection pkgEntryLists, int targetPathKeyVer) {
        if ((null == pkgDb) || (null == pkgDb.database) || (null == pkgEntryLists) || (0
                == pkgEntryLists.size())) {
            return -1;
        }

        final SQLiteDatabase db = pkgDb.database;
        final HashMap all = new HashMap(pkgEntryLists.size());
        for (final Object tmp : pkgEntryLists) {
            final LocalRequest item = (LocalRequest) tmp;
            if (0 == item.pageIndex && (null == item.page || 0 != item.page.offset)) {
                continue;
            }
            CacheEntryData entry = (CacheEntryData) item.extra;
            all.put(entry.pkg, item);
        }
        int score = 0;
        int index = 0;
        Cursor c = null;
        try {
            while (true) {
                // Post-increment moves to the next slice of 96 keys each iteration until pageRange
                // returns null.
                final String range = SqlUtils.pageRange(all.keySet(), 96, index++, false);
                if (null == range) {
                    break;
                }
                final String query = "select pkgid,dirs,redirs,pkg,time from pkgquery where pkg in "
                        + range + " ;";
                c = db.rawQuery(query, null);
                if (null == c) {
                    if (null == c) {
                        continue;
                    }
                } else {
                    if (0 == c.getCount()) {
                        if (null == c) {
                            continue;
                        }
                        c.close();
                        continue;
                    }
                    while (c.moveToNext()) {
                        int num = c.getInt(0);
                        // Column 3 is the stored package key, which must equal the
                        // CacheEntryData.pkg used in the map.
                        LocalRequest item = (LocalRequest) all.get(c.getString(3));
                        ++score;
                        if (0 == num) {
                            item.page.offset = 1;
                            item.pageIndex = 0;
                            item.page.limit = 0;
                            // pageSize records which database answered, here the version passed in
                            // (3).
                            item.pageSize = targetPathKeyVer;
                            item.forced = false;
                        } else {
                            final long cachedTime = c.getLong(4);
                            CacheEntryData entry = (CacheEntryData) item.extra;
                            // pathMap is null here; it is only used by resolveDirNames, which runs
                            // for version 2 alone.
                            final int fileCount = addFiles(db, entry, c, 3, null);
                            final int redirCount = addRedirs(db, entry, c, 3, null);
                            item.page.limit = num;
                            final int state = fileCount > 0 ? 3 : 0 == redirCount ? 1 : 0;
                            item.page.offset = state;
                            item.pageIndex = 0;
                            item.pageSize = targetPathKeyVer;
                            // The state picks the age limit. For example, state 1 with a row 3
                            // days older than lastTouched exceeds the 2-day short limit and is
                            // forced, while state 3 at the same age stays within 7 days.
                            item.forced = isStale(getLastTouched(), cachedTime, state);
                        }
                    }
                    c.close();
                }
            }
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return score;
    }

    /**
     * Expands redirect rules whose path has the form "key//pattern" into one page entry per
     * matching file, each a copy of the rule carrying that file's path.
     */
    private void addLocalDirs(Collection dirs, LocalRequest request, boolean bytag) {
        ArrayList files;
        for (Object tmp : dirs) {
            final LocalEntry entry = (LocalEntry) tmp;
            // Rules are dropped when their path is empty, when EntryFilter rejects them for the
            // request's item type, or when cloudHelper.isAllowed("cc_c", signId) returns true.
            if (TextUtils.isEmpty(entry.path) || !EntryFilter.matches(request.item.type, entry)
                    || ((null != cloudHelper) && cloudHelper.isAllowed("cc_c",
                    entry.signId))) {
                continue;
            }

            final String[] entryArray = entry.path.split("//");
            // The path must split into exactly two parts; a path with no "//" or with more than
            // one is skipped.
            if (2 != entryArray.length) {
                continue;
            }

            // The first part is a cache key that fileCache turns into a base directory; an
            // unresolvable key skips the rule.
            final String base = fileCache.parseKeyToPath(entryArray[0]);
            if (TextUtils.isEmpty(base)) {
                continue;
            }
            final File target = new File(fileCache.buildPath(base));
            if (!target.exists()) {
                continue;
            }

            files = findFiles(target, entryArray[1]);
            if ((null == files) || (0 == files.size())) {
                continue;
            }

            final Iterator it = files.iterator();
            while (it.hasNext()) {
                final File file = (File) it.next();
                final LocalEntry copy = LocalEntry.copy(entry);

                copy.pathString = file.getPath();
                copy.pathExists = true;
                request.page.entries.add(copy);
            }
        }
    }

    /**
     * Appends the rules named in column 1 (files) to entry.files and returns how many were added,
     * or 0.
     */
    private int addFiles(SQLiteDatabase db, CacheEntryData entry, Cursor c, int ver,
            HashMap pathMap) {
        if (entry.files == null) {
            entry.files = new ArrayList();
        }
        Collection files = loadPaths(db, c, 1, ver, pathMap);
        int score = 0;
        if (null != files && files.size() > 0) {
            entry.files.addAll(files);
            score = 0 + files.size();
        }
        return score;
    }

    /**
     * numFiles is actually the request state: state 1 uses the short limit and any other state
     * uses the long one. A zero time on either side means "unknown" and is never stale, while a
     * reference at or after now counts as stale.
     */
    private boolean isStale(long now, long reference, int numFiles) {
        if (0 == now || 0 == reference) {
            return false;
        }
        if (now > reference) {
            final long diff = now - reference;
            final long compare = (1 == numFiles) ? shortAgeMs : longAgeMs;
            return diff >= compare;
        }
        return true;
    }

    /**
     * Reads the id list in column idIndex, parsed as a JSON array for version 3 or split on commas
     * for version 2, and resolves the ids into rules. Returns null for a null column, an empty
     * list or any other version.
     */
    private Collection loadPaths(SQLiteDatabase db, Cursor c, int idIndex, int ver,
            HashMap pathMap) {
        if (!c.isNull(idIndex)) {
            final String str = c.getString(idIndex);
            Collection ids = null;

            if (ver == 3) {
                ids = ListUtils.parseJsonArray(str);
            } else if (ver == 2) {
                ids = ListUtils.splitComma(str);
            }

            if ((null != ids) && (ids.size() > 0)) {
                return queryPathInfo(db, ids, ver, pathMap);
            }
        }
        return null;
    }

    /**
     * Builds one PathKey per path, using the path as both lookup key and sort text, with prefix
     * and suffix taken from the same index of originals and derived, so those lists must be at
     * least as long as paths. Returns true when at least one key was added.
     */
    private boolean fillPaths(SQLiteDatabase db, ArrayList paths, ArrayList originals,
            ArrayList derived, ArrayList output) {
        boolean success = false;
        if (null != paths && !paths.isEmpty()) {
            output.ensureCapacity(output.size() + paths.size());
            final int nbrPaths = paths.size();
            for (int type_i = 0; type_i < nbrPaths; ++type_i) {
                PathKey output_key = new PathKey();
                output_key.key = (String) paths.get(type_i);
                output_key.path = (String) paths.get(type_i);
                output_key.prefix = (String) originals.get(type_i);
                output_key.suffix = (String) derived.get(type_i);
                output.add(output_key);
            }
            success = true;
        }
        return success;
    }

    /**
     * Loads pathquery rows for the given ids. Version 2 joins pathquerydir to obtain the path text
     * and version 3 reads path directly; both select the same ten columns in the same order.
     * Returns an empty list when nothing matches, and the rows read so far if a database error
     * interrupts.
     */
    private Collection queryPathInfo(SQLiteDatabase db, Collection ids, int ver, HashMap pathMap) {
        if ((null == db) || (null == ids) || (0 == ids.size())) {
            return null;
        }

        final ArrayList entries = new ArrayList(ids.size());
        final StringBuilder query = new StringBuilder();
        if (ver == 2) {
            query.append("select pathquery.pathtype,pathquerydir.dir,pathquery.cleantype,pathquery.cleantime,pathquery.cleanop,pathquery.contenttype,pathquery.privacytype,pathquery.pathid,pathquery.isneedcheck,pathquery.cmtype from pathquery,pathquerydir where pathquery.pathid in "
                    + SqlUtils.toQuotedList(ids) + " and pathquery.path = pathquerydir._id");
        } else if (ver == 3) {
            query.append("select pathType,path,cleantype,cleantime,cleanop,contenttype,privacytype,pathid,isneedcheck,cmtype from pathquery where pathid in ");
            query.append(SqlUtils.toQuotedList(ids));
        }

        Cursor c = null;
        try {
            c = db.rawQuery(query.toString(), null);
            if (null != c && c.getCount() > 0) {
                while (c.moveToNext()) {
                    final LocalEntry entry = new LocalEntry();
                    // The column-to-field mapping (cleanop to score, cleantime to flags, pathtype
                    // to level, contenttype to checkCount, isneedcheck to sequence, cmtype to
                    // hits) must match queryPathRows, which fills the same fields from a different
                    // column order.
                    entry.score = c.getInt(4);
                    entry.flags = c.getInt(3);
                    entry.cleanType = c.getInt(2);
                    entry.path = c.getString(1);
                    entry.level = c.getInt(0);
                    entry.checkCount = c.getInt(5);
                    entry.privacyType = c.getInt(6);
                    entry.signId = "" + c.getInt(7);
                    entry.sequence = c.getInt(8);
                    entry.hits = c.getInt(9);
                    if (ver == 2) {
                        // Version 2 paths hold directory ids, which are rewritten into hex hashes
                        // so that later code sees the same form as version 3.
                        resolveDirNames(db, entry, pathMap);
                    }

                    entries.add(entry);
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (null != c) {
                c.close();
            }
        }

        return entries;
    }

    /**
     * Looks up a hashed path in the high-frequency database. The first two hashes are turned into
     * pathquerydirmd5 ids, the ids plus the lowercased third part form a pathquerydir candidate,
     * and the matching pathquery rows are returned. Returns null when the first hash is unknown or
     * nothing matches; the DbPair is released in all cases.
     */
    private LocalEntry[] queryByDirKeys(String[] dirKeys, String[] dirNames, boolean useSeparator,
            boolean bypath) {
        if ((null == dirKeys) || (null == dirKeys[0])) {
            return null;
        }

        final DbPair db = primaryDb.getSecondResult();
        if (null == db) {
            return null;
        }

        LocalEntry[] result = null;
        SQLiteDatabase sqliteDb = db.database;
        Cursor key_cursor = null;
        Cursor val_cursor = null;
        try {
            // Look up the ids of the hashed dirs in pathquerydirmd5.
            long key1 = 0;
            long key2 = 0;
            String d1 = dirKeys[0];
            String d1name = dirNames[0];
            String d2 = null;
            String d2name = null;
            if (dirKeys.length > 1) {
                d2 = dirKeys[1];
                d2name = dirNames[1];
            }
            String ext = null;
            final StringBuilder sb = new StringBuilder();
            String extName = null;
            if (dirKeys.length > 2) {
                ext = dirKeys[2].toLowerCase();
                extName = dirNames[2];
            }

            // The hash is spliced in as a SQLite x'..' blob literal, so dirKeys must be hex
            // strings.
            key_cursor = sqliteDb.rawQuery(
                    sb.append("select _id from pathquerydirmd5 where dirmd5=x'").append(d1).append('\'')
                            .toString(), null);
            if ((null == key_cursor) || !key_cursor.moveToFirst()) {
                if (null == key_cursor) {
                    return null;
                }

                key_cursor.close();
                return null;
            }

            key1 = key_cursor.getInt(0);
            key_cursor.close();
            // An unknown second hash leaves key2 at 0, which turns id2 into "" and blanks d2
            // below, so the combined candidates built from it come out empty.
            if (null != d2) {
                sb.delete(0, sb.length());
                val_cursor = sqliteDb.rawQuery(
                        sb.append("select _id from pathquerydirmd5 where dirmd5=x'").append(d2).append('\'')
                                .toString(), null);
                if ((null != val_cursor) && val_cursor.moveToFirst()) {
                    key2 = val_cursor.getInt(0);
                }
            }
            if (null != val_cursor) {
                val_cursor.close();
            }
            String id1;
            if (0 != key1) {
                id1 = String.valueOf(key1);
            } else {
                id1 = "";
            }
            String id2;
            if (0 != key2) {
                id2 = String.valueOf(key2);
            } else {
                id2 = (null == d2) ? null : "";
            }

            final ArrayList names = new ArrayList();

            if ((dirKeys.length >= 1) && (0 == key1)) {
                d1name = "";
                d1 = "";
            }
            if ((dirKeys.length >= 2) && (0 == key2)) {
                d2name = "";
                d2 = "";
            }

            // The three candidate lists are built in parallel, with index 0 of each being the full
            // join. For example, ids 12 and 34 with ext "cache" give "12+34+cache" without the
            // separator flag. queryDirIds relies on this index alignment to pair a found id with
            // its hash and name.
            final ArrayList names1 = buildCandidates(d1name, d2name, extName, true,
                    useSeparator);
            final ArrayList keys = buildCandidates(d1, d2, ext, false, useSeparator);
            final ArrayList ids = buildCandidates(id1, id2, ext, false, useSeparator);

            queryDirIds(sqliteDb, ids, keys, names1, names);
            // Longest path first, so that the most specific candidate comes first.
            Collections.sort(names, new NameLengthComparator());
            if (!names.isEmpty()) {
                result = queryPathRows(sqliteDb, names, bypath, MODE_DIR);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (null != val_cursor) {
                val_cursor.close();
            }
            if (null != key_cursor) {
                key_cursor.close();
            }
            db.table.release();
        }
        return result;
    }

    /**
     * Rewrites a version 2 rule path such as "12+34/x" into "h12+h34/x", where h12 and h34 are the
     * lowercase hex hashes of directory ids 12 and 34. Ids already in pathMap are not queried
     * again. If any part cannot be resolved, or the lookup fails, entry.path is left unchanged.
     */
    private void resolveDirNames(SQLiteDatabase db, LocalEntry entry, HashMap pathMap) {
        if (TextUtils.isEmpty(entry.path)) {
            return;
        }

        final ParsedPath parsed = parsePath(entry.path);
        if (null == parsed) {
            return;
        }

        if (null == parsed.parts[0]) {
            return;
        }

        boolean dirsFound = true;
        final String[] query_ids = new String[2];
        int len = 0;
        for (String s : parsed.parts) {
            // Only ids missing from the shared cache are queried; when every part is cached, len
            // stays 0 and dirsFound stays true.
            if (!TextUtils.isEmpty(s) && !pathMap.containsKey(s)) {
                query_ids[len++] = s;
            }
        }
        if (len > 0) {
            final StringBuilder sql = new StringBuilder();
            if (1 == len) {
                sql.append("select lower(hex(dirmd5)),_id from pathquerydirmd5 where _id = ")
                        .append(query_ids[0]);
            } else {
                sql.append("select lower(hex(dirmd5)),_id from pathquerydirmd5 where _id in (");
                int i = 0;
                int valid = 0;
                while (i < 2) {
                    if (!TextUtils.isEmpty(query_ids[i])) {
                        if (valid > 0) {
                            sql.append(',');
                        }
                        sql.append(query_ids[i]);
                        ++valid;
                    }
                    ++i;
                }
                sql.append(")");
            }

            Cursor c = null;
            dirsFound = false;
            try {
                c = db.rawQuery(sql.toString(), null);
                if ((null == c) || (0 == c.getCount())) {
                    dirsFound = false;
                } else {
                    dirsFound = true;
                    while (c.moveToNext()) {
                        // The cache key is the id as printed by getInt, so a part such as "012"
                        // would not find its entry.
                        pathMap.put("" + c.getInt(1), c.getString(0));
                    }
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                if (null != c) {
                    c.close();
                }
            }
        }

        if (dirsFound) {
            final StringBuilder sb = new StringBuilder();
            int valid = 0;
            boolean allDirs = true;
            final String[] temp_parts = parsed.parts;
            final int nbrParts = temp_parts.length;
            for (int i = 0; i < nbrParts; ++i) {
                final String query_ids_str = temp_parts[i];
                if (!TextUtils.isEmpty(query_ids_str)) {
                    final String val = (String) pathMap.get(query_ids_str);
                    if (TextUtils.isEmpty(val)) {
                        allDirs = false;
                        break;
                    }
                    if (valid > 0) {
                        sb.append('+');
                    }
                    sb.append(val);
                    ++valid;
                }
            }

            if (!TextUtils.isEmpty(parsed.rest)) {
                sb.append(parsed.rest);
            }

            if (allDirs) {
                entry.path = sb.toString();
            }
        }
    }

    /**
     * Zero is ignored; only the long limit changes, and the multiplication is done in long
     * arithmetic. For example, 3 days gives 259,200,000 ms.
     */
    public void setMaxAgeDays(int days) {
        if (0 != days) {
            longAgeMs = days * ONE_DAY_MS;
        }
    }

    private void setLastTouched(long lastTouched) {
        this.lastTouched = lastTouched;
    }

    /**
     * Turns language rows into options keyed by signId. A row written in the current language
     * replaces an earlier fallback option, and among rows of equal standing the first one wins.
     * Options made from fallback-language rows are marked required so that a later row, or the
     * cache pass, can replace them.
     */
    private void loadEntries(HashMap options, Cursor c, boolean bestLang, SQLiteDatabase db,
            String[] langQuery, int targetPathKeyVer) {
        final long current = System.currentTimeMillis();
        ArrayList optionList = null;
        if (bestLang) {
            optionList = new ArrayList(options.size());
        }
        while (c.moveToNext()) {
            final String signid = c.getString(0);
            final String langString = c.getString(1);
            // In the high-frequency schema, column 1 is the packed langnamedesc string, so this
            // tests whether it mentions the language code at all.
            final boolean use = langString.contains(language);
            final LocalOption existing = (LocalOption) options.get(signid);
            if ((null != existing && !existing.required)
                    || (null != existing && existing.required && !use)) {
                continue;
            }

            final LocalOption opt = new LocalOption();
            if (MODE_DIR == targetPathKeyVer) {
                fillFromHfDb(signid, langString, langQuery, db, opt);
            } else {
                fillFromRow(c, db, current, opt);
            }
            opt.required = !use;
            options.put(signid, opt);
            if (null != optionList) {
                optionList.add(opt);
            }
        }

        // With tw in the high-frequency pass, the options created in this call are all marked
        // non-required, so cn fallback text is kept and the cache pass skips those entries.
        if (null != optionList) {
            Iterator it = optionList.iterator();
            while (it.hasNext()) {
                final LocalOption opt = (LocalOption) it.next();
                opt.required = false;
            }
        }
    }

    /**
     * Fills opt.key from the name id and opt.value from the description id, both resolved through
     * resolveLangDesc. The description is a format string whose arguments are looked up by the ids
     * listed in langquerydesc.params.
     */
    private void fillFromHfDb(String signid, String langDesc, String[] matchLang, SQLiteDatabase db,
            LocalOption opt) {
        Cursor c = null;
        String[] key_stringarray = null;
        try {
            key_stringarray = resolveLangDesc(db, langDesc, matchLang);
            if ((null == key_stringarray) || (0 == key_stringarray.length)) {
                Log.e("KCacheLocalQuery",
                        "KCacheLocalQuery.getShowInfoFromHFDb(langnamedescArray.length == 0)");
            } else {
                c = db.rawQuery("select name from langqueryname where _id = ? ;",
                        new String[] { key_stringarray[0] });
            }

            if (null != c && c.moveToFirst()) {
                if (!c.isNull(0)) {
                    opt.key = c.getString(0);
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (null != c) {
                c.close();
            }
        }
        c = null;
        if ((null == key_stringarray) || (key_stringarray.length < 2)
                || (null == key_stringarray[1])) {
            return;
        }
        Cursor paramCursor = null;
        try {
            ArrayList args = null;
            c = db.rawQuery("select langqueryformatdesc.formatdesc,langquerydesc.params from langquerydesc left join langqueryformatdesc on langquerydesc.desc = langqueryformatdesc._id where langquerydesc._id = ? ;",
                    new String[] { key_stringarray[1] });
            if (null == c || !c.moveToFirst() || c.isNull(0)) {
                return;
            }
            // The unformatted description is stored first, so it remains when there are no
            // parameters or they cannot be found.
            opt.value = c.getString(0);

            if (c.isNull(1)) {
                return;
            }

            final String param_string = c.getString(1);
            if (TextUtils.isEmpty(param_string)) {
                return;
            }

            paramCursor = db.rawQuery("select param,_id from langquerydescparam where _id in ( "
                    + param_string + " );", null);
            if ((null == paramCursor) || (paramCursor.getCount() <= 0)) {
                return;
            }

            args = new ArrayList();
            final int count = paramCursor.getCount();
            final HashMap params = new HashMap(count);
            while (paramCursor.moveToNext()) {
                params.put("" + paramCursor.getInt(1), paramCursor.getString(0));
            }
            // values is sized by the number of entries in params, which may exceed the number of
            // distinct param rows found.
            int numEntries = 1;
            // The number of slots equals the comma count plus one; for example, "5,,7" gives 3.
            for (int i = 0; i < param_string.length(); ++i) {
                if (',' == param_string.charAt(i)) {
                    ++numEntries;
                }
            }
            final int[] values = new int[numEntries];
            int numValues = 0;
            final StringBuilder sb = new StringBuilder(4);
            int index = 0;
            // params is a comma separated list of ids, empty entries become -1
            while (index < param_string.length()) {
                final char c2 = param_string.charAt(index);
                switch (c2) {
                    case ' ':
                        break;
                    case ',':
                        final String tmp = sb.toString();
                        if (sb.length() > 0) {
                            values[numValues++] = Integer.parseInt(tmp);
                            sb.delete(0, sb.length());
                        } else {
                            values[numValues++] = -1;
                        }
                        break;
                    default:
                        sb.append(c2);
                        break;
                }
                ++index;
            }
            // The text after the last comma becomes the final value. "5,,7" yields values [5,-1,7]
            // and format arguments [param 5, null, param 7], and spaces are dropped, so "3, 9"
            // gives [3,9].
            if (sb.length() > 0) {
                values[numValues++] = Integer.parseInt(sb.toString());
            } else {
                values[numValues++] = -1;
            }
            index = 0;
            while (index < numValues) {
                args.add(params.get("" + values[index]));
                ++index;
            }
            opt.value = String.format(opt.value, args.toArray());

        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (paramCursor != null) {
                paramCursor.close();
            }
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Finds [nameId, descId] for the first language in matchLang that appears in a packed string
     * such as "en:4,9|fr:5,10". A string without ':' is first treated as a langquerycontext id and
     * replaced by that row's text. With ["fr","en"], "fr" is found at index 7, the ':' at 9, and
     * the result is ["5","10"].
     */
    private static String[] resolveLangDesc(SQLiteDatabase db, String langdesc, String[] matchLang) {
        Cursor c = null;
        final String[] queryLangArray;
        if ((null == matchLang) || (0 == matchLang.length)) {
            return null;
        }

        if (TextUtils.isEmpty(langdesc)) {
            return null;
        }

        if (!langdesc.contains(":")) {
            try {
                c = db.rawQuery("select langnamedesc from langquerycontext where _id = ?;",
                        new String[] { langdesc });
                if ((null != c) && c.moveToFirst()) {
                    langdesc = c.getString(0);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (null != c) {
                    c.close();
                }
            }
        }

        if (TextUtils.isEmpty(langdesc)) {
            return null;
        }

        // splitFields never returns null, so the first language that has a ':' after it decides
        // the result.
        queryLangArray = matchLang;
        int cnt = 0;
        while (cnt < queryLangArray.length) {
            final String lang = queryLangArray[cnt];
            if (!TextUtils.isEmpty(lang)) {
                final int langidx = langdesc.indexOf(lang);
                if (langidx != -1) {
                    final int semicolon = langdesc.indexOf(':', langidx);
                    if (semicolon != -1) {
                        final String[] flds = splitFields(langdesc, semicolon + 1, 2);
                        if (null != flds) {
                            return flds;
                        }
                    }
                }
            }
            cnt++;
        }
        return null;
    }

    /**
     * Reads up to fldcnt comma separated fields starting at index and stops at '|'. For example,
     * "4,9|..." gives ["4","9"], "4|" gives ["4",""], and a field the text never reaches stays
     * null.
     */
    private static String[] splitFields(String text, int index, int fldcnt) {
        final String[] flds = new String[fldcnt];
        int i = index;
        int fldindex = 0;
        boolean done = false;
        final int SIZE = 10;
        final StringBuilder sb = new StringBuilder(SIZE);
        while (i < text.length() && fldindex < fldcnt && !done) {
            final char c = text.charAt(i);
            switch (c) {
                // break on end values.
                case '|':
                    done = true;
                    // '|' also ends the current field
                case ',':
                    final String tmp = sb.toString();
                    flds[fldindex++] = tmp;
                    sb.delete(0, sb.length());
                    break;

                default:
                    sb.append(c);
                    break;
            }
            ++i;
        }
        if (fldindex < fldcnt) {
            flds[fldindex] = sb.toString();
        }

        return flds;
    }

    /**
     * Cache-schema row: column 2 is the name and column 3 the description. The row time marks the
     * option enabled when it exceeds the long age limit, which makes the entry eligible for lookup
     * again.
     */
    private void fillFromRow(Cursor c, SQLiteDatabase db, long now, LocalOption opt) {
        if (!c.isNull(2)) {
            opt.key = c.getString(2);
        }
        if (!c.isNull(3)) {
            opt.value = c.getString(3);
        }
        if (!c.isNull(4)) {
            final long modified = c.getLong(4);
            if (modified > 0) {
                opt.enabled = isStale(now, modified, 3);
            }
        }
    }

    /**
     * Entries are saved together with the current language; null or empty lists are ignored.
     */
    public void saveList(LinkedList localEntryList) {
        if (null != localEntryList && 0 != localEntryList.size()) {
            writer.saveEntries(localEntryList, getLanguage());
        }
    }

    /**
     * Resolves each file rule's cache key to an absolute path and adds the rule itself, not a
     * copy, to the page when that file exists. Rules whose file is missing get pathExists false
     * and are not added. The same filters as addLocalDirs apply.
     */
    private void addFileEntries(Collection files, LocalRequest request, boolean bytag) {
        File file = null;
        final LinkedList noPath = new LinkedList();

        for (Object tmp : files) {
            final LocalEntry entry = (LocalEntry) tmp;
            if (TextUtils.isEmpty(entry.path) || !EntryFilter.matches(request.item.type, entry)) {
                continue;
            }

            if ((null != cloudHelper) && cloudHelper.isAllowed("cc_c",
                    entry.signId)) {
                continue;
            }

            final String cacheKey = fileCache.parseKeyToPath(entry.path);
            if (TextUtils.isEmpty(cacheKey)) {
                continue;
            }

            file = new File(fileCache.buildPath(cacheKey));
            entry.pathString = file.getPath();
            if (!file.exists()) {
                entry.pathExists = false;
                noPath.add(entry);
            } else {
                entry.pathExists = true;
                request.page.entries.add(entry);
            }
        }
    }

    public void setFileCache(FileCache fileCache) {
        this.fileCache = fileCache;
    }

    /**
     * The third argument passed to FileFinder is null.
     */
    private ArrayList findFiles(File location, String pattern) {
        if (null == fileFinder) {
            fileFinder = new FileFinder();
        }

        return fileFinder.findFiles(location, pattern, null);
    }

    /**
     * Splits the path, hashes its parts, and tries the high-frequency database first; the cache
     * database is consulted only when that lookup returns null. Returns null when hashing yields
     * nothing.
     */
    public LocalEntry[] queryPath(String path, boolean useSeparator, boolean bypath) {
        final MessageDigest md5 = DigestUtils.getDigest();

        String[] d = DigestUtils.splitPath(path);
        String[] dirKeys = DigestUtils.hashParts(md5, d);
        LocalEntry[] result = null;
        if (null == dirKeys) {
            return result;
        }
        result = queryByDirKeys(dirKeys, d, useSeparator, bypath);

        if (result == null) {
            result = queryByFilter(dirKeys, d, useSeparator, bypath);
        }
        return result;
    }

    /**
     * Returns the position of d in names, which is 0 both for a match at the head and for no
     * match.
     */
    private int indexOfDir(String d, ArrayList names) {
        int index = 0;
        int i = 0;
        for (String name : (ArrayList<String>) names) {
            if (name.equals(d)) {
                index = i;
                break;
            }
            i = i + 1;
        }
        return index;
    }

    /**
     * Reads only the first pathquerydir row matching an id candidate and adds a PathKey whose key
     * is that row's _id. The prefix and suffix are taken from keys and dirNames at the candidate's
     * index. Returns true whenever ids is non-empty, even when no row matched.
     */
    private boolean queryDirIds(SQLiteDatabase db, ArrayList ids, ArrayList keys,
            ArrayList dirNames, ArrayList output) {
        if ((null == ids) || ids.isEmpty()) {
            return false;
        }

        final StringBuilder sql = new StringBuilder();
        sql.append("select _id,dir from pathquerydir where dir in ");
        SqlUtils.appendList(sql, ids, true, false);

        final String query = sql.toString();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, null);

            if ((null != cursor) && cursor.moveToFirst()) {
                final String id = String.valueOf(cursor.getInt(0));
                final String d = cursor.getString(1);

                final int index = indexOfDir(d, ids);

                final PathKey key = new PathKey();
                key.key = id;
                key.path = d;
                key.prefix = (String) keys.get(index);
                key.suffix = (String) dirNames.get(index);
                output.add(key);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * Joins the parts with '+' or the file separator. For d1 "a", d2 "b", ext "c/d/e" with
     * addNames and '+', the result is "a+b+c/d/e", "a", "a+b", "a+b+c" and "a+b+c/d"; without
     * addNames it is only the first. A null d1, or a null d2 with a non-null ext, gives an empty
     * list.
     */
    private ArrayList buildCandidates(String d1, String d2, String ext, boolean addNames,
            boolean useSeparator) {
        final ArrayList result = new ArrayList();

        final StringBuilder sb = new StringBuilder();
        if ((null != d1) && (null == d2) && (null == ext)) {
            if (!TextUtils.isEmpty(d1)) {
                result.add(d1);
            }
        } else if ((null != d1) && (null != d2) && (null == ext)) {
            if (!TextUtils.isEmpty(d1) && !TextUtils.isEmpty(d2)) {
                if (useSeparator) {
                    sb.append(d1);
                    sb.append(File.separatorChar);
                    sb.append(d2);
                } else {
                    sb.append(d1);
                    sb.append('+');
                    sb.append(d2);
                }
                result.add(sb.toString());
                sb.delete(0, sb.length());
            }

            // With addNames, an empty d1 is kept as an empty candidate.
            if (addNames && TextUtils.isEmpty(d1)) {
                result.add(d1);
            }
        } else if ((null != d1) && (null != d2) && (null != ext)) {
            if (!TextUtils.isEmpty(d1) && !TextUtils.isEmpty(d2)) {
                if (useSeparator) {
                    sb.append(d1);
                    sb.append(File.separatorChar);
                    sb.append(d2);
                    sb.append(File.separatorChar);
                    sb.append(ext);
                } else {
                    sb.append(d1);
                    sb.append('+');
                    sb.append(d2);
                    sb.append('+');
                    sb.append(ext);
                }

                result.add(sb.toString());
                sb.delete(0, sb.length());
                if (addNames) {
                    sb.append(d1);
                    result.add(sb.toString());

                    if (useSeparator) {
                        sb.append(File.separatorChar);
                    } else {
                        sb.append('+');
                    }

                    sb.append(d2);
                    result.add(sb.toString());

                    // add every parent dir of ext as a candidate too
                    int pos = 0;
                    int first = 0;
                    while (true) {
                        int next = ext.indexOf(File.separatorChar, pos);
                        if (-1 == next) {
                            break;
                        }

                        // Only the step from d2 into ext uses the chosen joiner; deeper levels
                        // always use the file separator.
                        if (0 == first) {
                            if (useSeparator) {
                                sb.append(File.separatorChar);
                            } else {
                                sb.append('+');
                            }
                        } else {
                            sb.append(File.separatorChar);
                        }
                        ++first;
                        sb.append(ext.substring(pos, next));
                        result.add(sb.toString());
                        pos = next + 1;
                    }
                    sb.delete(0, sb.length());
                }
            } else if (addNames && !TextUtils.isEmpty(d1)) {
                result.add(d1);
            }
        }
        return result;
    }

    /**
     * Queries pathquery rows whose path is one of the keys. query_type 3 reads path as text and
     * other types read it as an integer id, then converts it to a string. Each row is matched back
     * to its PathKey, whose prefix becomes entry.path and whose suffix becomes entry.pathString.
     * Returns null when no rows match.
     */
    private LocalEntry[] queryPathRows(SQLiteDatabase db, ArrayList list, boolean byPath,
            int query_type) {
        ArrayList argsnew = new ArrayList(list.size());

        // Maps the key as text to its PathKey; a duplicate key keeps the later PathKey.
        final TreeMap ids = new TreeMap();
        for (PathKey item : (ArrayList<PathKey>) list) {
            argsnew.add(item.key);
            ids.put(item.key, item);
        }

        final StringBuilder sql = new StringBuilder();
        sql.append("select pathid,pathtype,path,cleantype,cleantime,cleanop,contenttype,isneedcheck,cmtype,privacytype from pathquery where path in ");
        if (query_type == 3) {
            SqlUtils.appendList(sql, argsnew, true, false);
        } else {
            SqlUtils.appendList(sql, argsnew, false, false);
        }

        final ArrayList entryList = new ArrayList(list.size());
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql.toString(), null);

            if ((null != cursor) && (cursor.getCount() > 0)) {
                while (cursor.moveToNext()) {
                    final LocalEntry entry = new LocalEntry();
                    entry.signId = String.valueOf(cursor.getInt(0));
                    entry.level = cursor.getInt(1);
                    String path = "";
                    if (query_type == 3) {
                        path = cursor.getString(2);
                    } else {
                        path = String.valueOf(cursor.getInt(2));
                    }
                    entry.cleanType = cursor.getInt(3);
                    entry.flags = cursor.getInt(4);
                    entry.score = cursor.getInt(5);
                    entry.checkCount = cursor.getInt(6);
                    entry.sequence = cursor.getInt(7);
                    entry.hits = cursor.getInt(8);
                    entry.privacyType = cursor.getInt(9);

                    final PathKey key = (PathKey) ids.get(path);
                    if (null != key) {
                        entry.pathString = key.suffix;
                        entry.path = key.prefix;
                    }

                    entryList.add(entry);
                }

            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        // hasNoMatches is called here for its effect of attaching language options to each entry.
        if (byPath && !entryList.isEmpty()) {
            hasNoMatches(entryList);
        }
        LocalEntry[] finalArray = null;
        if (!entryList.isEmpty()) {
            finalArray = new LocalEntry[entryList.size()];
            entryList.toArray(finalArray);
        }
        return finalArray;
    }

    /**
     * Cache-database fallback for queryPath. The hash candidates are used directly as
     * pathquery.path values, with no directory-id step, and each result is labelled with its
     * readable name; the DbPair is released in all cases.
     */
    public LocalEntry[] queryByFilter(String[] dirKeys, String[] dirNames, boolean useSeparator,
            boolean byPath) {
        if ((null == dirKeys) || (null == dirKeys[0])) {
            return null;
        }

        final DbPair db = dbPath.getSecondResult();
        if (null == db) {
            return null;
        }

        SQLiteDatabase sqlDb = db.database;
        LocalEntry[] result = null;
        try {
            final String d1 = dirKeys[0];
            String d1name = dirNames[0];
            String d2 = null;
            String d2name = null;
            if (dirKeys.length > 1) {
                d2 = dirKeys[1];
                d2name = dirNames[1];
            }

            String extName = null;
            String ext = null;
            if (dirKeys.length > 2) {
                extName = dirNames[2];
                ext = dirKeys[2].toLowerCase();
            }

            final ArrayList matchedPaths = new ArrayList();

            final ArrayList names = buildCandidates(d1name, d2name, extName, true, useSeparator);
            final ArrayList keys = buildCandidates(d1, d2, ext, false, useSeparator);

            // prefix receives the hash candidate and suffix the name at the same index; index 0 of
            // both lists is the full join, so the first pair lines up.
            fillPaths(sqlDb, keys, keys, names, matchedPaths);
            Collections.sort(matchedPaths, new NameLengthComparator());
            if (!matchedPaths.isEmpty()) {
                result = queryPathRows(sqlDb, matchedPaths, byPath, 3);
            }

        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            db.table.release();
        }
        return result;
    }

    /**
     * key is the value matched against pathquery.path, path is the text whose length orders the
     * keys, prefix becomes entry.path and suffix becomes entry.pathString.
     */
    private static class PathKey {
        public String key;
        public String path;
        public String prefix;
        public String suffix;
    }

    /**
     * Orders PathKeys by path length, longest first; for example, lengths 9 and 5 put the 9 first,
     * and equal lengths compare as equal.
     */
    private static class NameLengthComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareKeys((PathKey) lhs, (PathKey) rhs);
        }

        public int compareKeys(PathKey object1, PathKey object2) {
            final int len1 = object1.path.length();
            final int len2 = object2.path.length();
            if (len1 == len2) {
                return 0;
            } else if (len1 > len2) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    /**
     * parts holds up to two leading directory ids and rest holds everything from the terminating
     * '/' or extra '+' onward.
     */
    private static class ParsedPath {
        String[] parts;
        String rest;
    }

}
