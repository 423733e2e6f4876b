/*
 * Decides whether a path on external storage is a cache location, using two rule tables read from
 * the database that PrimaryCache hands out. matchesCacheRule cuts the storage root off the path
 * and first tries the exact cache1 prefix rules through matchesDbPrefix. If those fail, it tries
 * the cache2 rows, which map a base path to regex patterns for the rest of the path. The cache2
 * rows, the storage root and the compiled patterns are each held behind soft references and
 * rebuilt on demand once cleared. An optional progress control is polled between steps, and a stop
 * request makes the check return false.
 */
package com.xiaomi.cache2;

import android.os.Environment;
import android.text.TextUtils;

import com.evnevo.cleaner.cache.BaseCache;
import com.evnevo.cleaner.cache.PrimaryCache;
import com.fenmevex.security.update.SecurityFileUtils;
import com.xiaomi.nativeloader.NativeLoader;
import com.xiaomi.filter.FilterManager;
import com.xiaomi.util.DatabaseWrapper;
import com.xiaomi.util.IProgressCtrl;
import com.xiaomi.util.Md5Util;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class CacheMatcher {
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static CacheMatcher s_instance = new CacheMatcher();
    /**
     * Soft reference to an array of Map.Entry from base path to a list of regex strings, built by
     * loadCacheEntries; stays null until a load yields at least one usable row.
     */
    private SoftReference cachedEntries;
    private SoftReference patternCache;
    private SoftReference storagePath;
    /**
     * Guards cachedEntries only; getPatternCache and getStoragePath lock on this object's monitor
     * instead.
     */
    private Object lock;

    private CacheMatcher() {
        lock = new Object();
        cachedEntries = null;
        patternCache = null;
        storagePath = null;
    }

    public static CacheMatcher getInstance() {
        return s_instance;
    }

    /**
     * Hands out the one shared PatternCache, replacing it with a new empty one after the garbage
     * collector clears the reference.
     */
    private synchronized PatternCache getPatternCache() {
        if (patternCache != null) {
            PatternCache cache = (PatternCache) patternCache.get();
            if (cache != null) {
                return cache;
            }
        }
        patternCache = new SoftReference(new PatternCache());
        return (PatternCache) patternCache.get();
    }

    /**
     * Storage root with a trailing separator, for example "/storage/emulated/0/", so the prefix
     * test in matchesCacheRule stops at a folder boundary.
     */
    private synchronized String getStoragePath() {
        if (storagePath != null) {
            String path = (String) storagePath.get();
            if (path != null) {
                return path;
            }
        }
        storagePath = new SoftReference(SecurityFileUtils.withTrailingSeparator(Environment.getExternalStorageDirectory().toString()));
        return (String) storagePath.get();
    }

    /**
     * Returns the cached cache2 entries or reads the whole table again; returns null if the native
     * library, cache, database or statement is unavailable, or if no row survives filtering.
     */
    private Object[] loadCacheEntries() {
        synchronized (lock) {
            if (cachedEntries != null) {
                Object[] entries = (Object[]) cachedEntries.get();
                if (entries != null) {
                    return entries;
                }
            }

            // The native library must be loaded before the database wrapper is used.
            if (!NativeLoader.loadNativeLibrary(false)) {
                return null;
            }

            BaseCache cache = PrimaryCache.getInstance();
            if (cache == null) {
                return null;
            }

            DatabaseWrapper db = cache.acquire();
            if (db == null) {
                return null;
            }

            DatabaseWrapper.Statement stmt = null;
            Map map;

            try {
                stmt = db.prepare(new StringBuilder(" SELECT ").append("filepath")
                    .append(", ")
                    .append("subpath")
                    .append(", ")
                    .append("_id")
                    .append(" FROM ")
                    .append("cache2").toString().trim());

                if (stmt == null) {
                    return null;
                }

                map = new HashMap();

                // execute returns 1 when a first row is ready and step returns 1 for each further
                // row; a continue jumps to the step condition, so skipped rows still advance the
                // cursor.
                if (1 == stmt.execute()) {
                    do {
                        String key = stmt.getString(0);
                        String val = stmt.getString(1);
                        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(val)) {
                            continue;
                        }

                        String currentId = stmt.getString(2);
                        // Rows whose _id FilterManager matches under "cache2" are dropped.
                        if (FilterManager.getInstance().matches("cache2", currentId)) {
                            continue;
                        }

                        // Patterns are grouped by base path, so repeated base paths share one
                        // list.
                        List valList = (List) map.get(key);
                        if (valList != null) {
                            valList.add(val);
                        } else {
                            valList = new ArrayList();
                            valList.add(val);
                            map.put(key, valList);
                        }
                    } while (1 == stmt.step());
                }
            } finally {
                // Runs on early return and on exceptions, so the statement is reset and the
                // database is always handed back.
                if (stmt != null) {
                    stmt.reset();
                }
                cache.release(db);
            }

            // An empty result is not cached, so the next call queries the table again.
            if (!map.isEmpty()) {
                Set entrySet = map.entrySet();
                if (entrySet != null) {
                    cachedEntries = new SoftReference(entrySet.toArray());
                }
            }
            return cachedEntries == null ? null : (Object[]) cachedEntries.get();
        }
    }

    /**
     * Returns true when the path lies under the storage root and either matches a cache1 rule or
     * lies under a cache2 base path whose remainder matches one of its patterns.
     */
    public boolean matchesCacheRule(String targetPath, IProgressCtrl ctrl) {
        if (TextUtils.isEmpty(targetPath)) {
            return false;
        }

        String storagePath = getStoragePath();
        if (storagePath == null) {
            return false;
        }

        if (!targetPath.startsWith(storagePath)) {
            return false;
        }

        if (ctrl != null && ctrl.isStop()) {
            return false;
        }

        // relative path, keeping its leading separator
        String path = targetPath.substring((storagePath.length() - 1));
        // The cache2 rows are loaded only after the cache1 check fails.
        if (matchesDbPrefix(path, ctrl)) {
            return true;
        }

        if (ctrl != null && ctrl.isStop()) {
            return false;
        }

        Object[] data = loadCacheEntries();
        if (data == null || data.length <= 0) {
            return false;
        }

        PatternCache patternCache;
        int ml = data.length;
        for (int i = 0; i < ml; i++) {
            if (ctrl != null && ctrl.isStop()) {
                return false;
            }

            Map.Entry entry = (Map.Entry) data[i];
            // A plain string prefix test, so it is not bound to a folder boundary.
            if (entry == null || !path.startsWith((String) entry.getKey())) {
                continue;
            }

            // An empty remainder means the path equals the base path, which is not counted as a
            // match.
            String rest = path.substring(((String) entry.getKey()).length());
            if (TextUtils.isEmpty(rest)) {
                continue;
            }

            List valList = (List) entry.getValue();
            if (valList != null) {
                Iterator iter = valList.iterator();
                while (iter.hasNext()) {
                    if (ctrl != null && ctrl.isStop()) {
                        return false;
                    }

                    // Fetched again for each pattern because the soft reference may be cleared
                    // during the loop.
                    patternCache = getPatternCache();
                    if (patternCache == null) {
                        continue;
                    }

                    Pattern pattern = patternCache.getOrCompile((String) iter.next());
                    // Invalid regex syntax yields null and the pattern is skipped.
                    if (pattern == null) {
                        continue;
                    }

                    Matcher matcher;
                    // Example: for rest "/cache/x", a match of "/cache" ends at 6 where '/'
                    // follows, so it counts; a match of "/cach" ends before 'e' and does not.
                    synchronized (pattern) {
                        matcher = pattern.matcher(rest);
                        // the match must start at the beginning and end at a path boundary
                        if (matcher != null && matcher.find() && matcher.start() == 0 && (matcher.end() >= rest.length() || rest.charAt(matcher.end()) == File.separatorChar)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    // cuts the path at the first '+' after its first character
    private String stripAfterPlus(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        // The search starts at index 1, so a leading '+' is kept; "ab+cd" becomes "ab" and "+a+b"
        // becomes "+a".
        int index = path.indexOf("+", 1);
        return index < 0 ? path : path.substring(0, index);
    }

    /**
     * Encodes the relative path with Md5Util.encodePath and reads the cache1 values that start
     * with the encoding up to its first '+'. It returns true when one of those values equals the
     * encoding or is a prefix followed directly by '+'.
     */
    private boolean matchesDbPrefix(String targetPath, IProgressCtrl ctrl) {
        if (TextUtils.isEmpty(targetPath)) {
            return false;
        }

        if (!NativeLoader.loadNativeLibrary(false)) {
            return false;
        }

        BaseCache baseCache = PrimaryCache.getInstance();
        if (baseCache == null) {
            return false;
        }

        DatabaseWrapper db = baseCache.acquire();
        if (db == null) {
            return false;
        }

        DatabaseWrapper.Statement stmt = null;
        // The encoded path serves both as the LIKE prefix and in the final comparison.
        String cancelled = Md5Util.encodePath(targetPath);

        List filePathList = new ArrayList();
        try {
            StringBuilder sb = new StringBuilder(" SELECT ").append("cache1_t_filepath")
                .append('.')
                .append("val")
                .append(", ")
                .append("cache1")
                .append('.')
                .append("_id")
                .append(" FROM ")
                .append("cache1")
                .append(" LEFT ")
                .append(" JOIN ")
                .append("cache1_t_filepath")
                .append(" ON ")
                .append("cache1")
                .append('.')
                .append("filepath")
                .append('=')
                .append("cache1_t_filepath")
                .append('.')
                .append("_id")
                .append(" WHERE ")
                .append("cache1_t_filepath")
                .append('.')
                .append("val")
                .append(" LIKE ")
                .append('?');
            stmt = db.prepare(sb.toString().trim());
            if (stmt == null) {
                return false;
            }
            // The bound value is the trimmed encoding followed by '%', which makes this a prefix
            // search.
            stmt.bindString(1, new StringBuilder(String.valueOf(stripAfterPlus(cancelled))).append('%').toString());
            if (1 == stmt.execute()) {
                do {
                    // A stop request ends the read with false; the finally block still releases
                    // the database.
                    if (ctrl != null && ctrl.isStop()) {
                        return false;
                    }
                    String className = stmt.getString(0);
                    if (!TextUtils.isEmpty(className)) {
                        String filePath = stmt.getString(1);
                        // Rows whose cache1 _id FilterManager matches are left out.
                        if (!FilterManager.getInstance().matches("cache1", filePath)) {
                            filePathList.add(className);
                        }
                    }
                } while (1 == stmt.step());
            }
        } finally {
            if (stmt != null) {
                stmt.reset();
            }
            baseCache.release(db);
        }

        if (!filePathList.isEmpty()) {
            Iterator iterator = filePathList.iterator();
            while (iterator.hasNext()) {
                if (ctrl != null && ctrl.isStop()) {
                    return false;
                }
                String filePath = (String) iterator.next();
                // Example: for the encoding "ab+cd", a value "ab" matches because '+' follows it,
                // "ab+cd" matches by equal length, and "a" fails because 'b' follows.
                if (cancelled.startsWith(filePath)) {
                    if (filePath.length() == cancelled.length()) {
                        return true;
                    }
                    if (cancelled.charAt(filePath.length()) == '+') {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Memoizes compiled patterns by their source string for matchesCacheRule.
     */
    private class PatternCache {
        private Map patterns;

        private PatternCache() {
            patterns = new HashMap();
        }

        /**
         * Synchronized because one instance is shared across callers. A failed compile is stored
         * as null, which the lookup treats as a miss, so that string is compiled again on every
         * call.
         */
        public synchronized Pattern getOrCompile(String patternStr) {
            Pattern pattern = null;
            if (TextUtils.isEmpty(patternStr)) {
                return null;
            }
            boolean isEmpty = patterns.isEmpty();
            if (!isEmpty) {
                pattern = (Pattern) patterns.get(patternStr);
            }
            if (pattern != null) {
                return pattern;
            }

            try {
                pattern = Pattern.compile(patternStr);
            } catch (PatternSyntaxException e) {
                pattern = null;
            }
            patterns.put(patternStr, pattern);

            return pattern;
        }
    }
}
