/*
 * Looks up cache-folder rules for one installed app in a database borrowed from PrimaryCache, and
 * turns each rule whose folder exists on external storage into a CacheJunkInfo. startScan must run
 * first. It prepares three statements, narrows the alert condition by flag bits and stores the
 * statements in fields; on any failure it returns early and leaves the cursors null, which makes
 * the scan methods return their input unchanged. scanPackage then queries table cache1 by a salted
 * MD5 of the package name and table cache2 by the plain name, appending both results into one
 * list. release() resets the statements and hands the database back, and a shared TaskControl can
 * stop any loop early.
 */
package com.xiaomi.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.text.TextUtils;

import com.evnevo.cleaner.bean.CacheJunkInfo;
import com.evnevo.cleaner.cache.PrimaryCache;
import com.fenmevex.security.XiaomiSecurityApplication;
import com.valvitia.util.INameFilter;
import com.xiaomi.nativeloader.NativeLoader;
import com.xiaomi.filter.FilterManager;
import com.xiaomi.util.DatabaseWrapper;
import com.xiaomi.util.DatabaseWrapper.Statement;
import com.xiaomi.util.DirectoryIndex;
import com.xiaomi.util.FileScanner;
import com.xiaomi.util.FileUtils;
import com.xiaomi.util.Md5Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class CacheScanner {

    private static final String CACHE1 = "cache1";
    private static final String CACHE2 = "cache2";

    /**
     * Borrowed from cacheSession in startScan; it must go back through
     * cacheSession.release(database), which both release() and the failure paths of startScan do.
     */
    private DatabaseWrapper database = null;

    /**
     * Root of external storage; rule paths from the database are appended to it with no separator
     * added.
     */
    private String storagePath = null;

    private Context context = null;

    /**
     * May be null, in which case no loop in this class is stopped early; RegexNameFilter reads it
     * too.
     */
    private TaskControl cancelSignal = null;

    private PrimaryCache cacheSession = null;

    /**
     * Prepared once in startScan and reused for every package: each scan binds parameter 1, walks
     * the rows, then closes the cursor and clears the bindings.
     */
    private Statement cache1Cursor = null;
    private Statement cache2Cursor = null;
    private Statement pkgNameCursor = null;

    private DirectoryIndex pathResolver = DirectoryIndex.getInstance();

    private List cacheDirNames = null;

    private boolean flag = false;

    public CacheScanner() {
    }

    /**
     * Builds a fixed list of integers anew on each startScan call; Arrays.asList gives a
     * fixed-size list, so add or remove on it throws.
     */
    private void initIgnoreIds() {
        cacheDirNames = Arrays.asList(new Integer[] {
            Integer.valueOf(355), Integer.valueOf(3), Integer.valueOf(4),
            Integer.valueOf(1860), 
            Integer.valueOf(305),
            Integer.valueOf(308), Integer.valueOf(307),
            Integer.valueOf(819), Integer.valueOf(1619),
            Integer.valueOf(297), Integer.valueOf(296),
            Integer.valueOf(1718), Integer.valueOf(1676),
            Integer.valueOf(1677),
            Integer.valueOf(1886), Integer.valueOf(987),
            Integer.valueOf(312), Integer.valueOf(1716),
            Integer.valueOf(295), Integer.valueOf(815),
            Integer.valueOf(29),
            Integer.valueOf(398), Integer.valueOf(322),
            Integer.valueOf(31),
            Integer.valueOf(1077), Integer.valueOf(1678),
            Integer.valueOf(372),
            Integer.valueOf(12), Integer.valueOf(363),
            Integer.valueOf(489),
            Integer.valueOf(1702),
            Integer.valueOf(439),
            Integer.valueOf(1560), Integer.valueOf(1814),
            Integer.valueOf(934),
            Integer.valueOf(548), Integer.valueOf(544),
            Integer.valueOf(304), Integer.valueOf(441),
            Integer.valueOf(290), Integer.valueOf(291),
            Integer.valueOf(938),
            Integer.valueOf(1866),
            Integer.valueOf(817),
            Integer.valueOf(1527),
            Integer.valueOf(1547),
            Integer.valueOf(770), Integer.valueOf(501),
            Integer.valueOf(293),
            Integer.valueOf(259),
            Integer.valueOf(1735),
            Integer.valueOf(1464),
            Integer.valueOf(1469), Integer.valueOf(409),
            Integer.valueOf(1692),
            Integer.valueOf(1691),
            Integer.valueOf(1356),
            Integer.valueOf(213),
            Integer.valueOf(1463),
            Integer.valueOf(1537), 
            Integer.valueOf(2), Integer.valueOf(6), Integer.valueOf(9),
            Integer.valueOf(10), Integer.valueOf(11),
            Integer.valueOf(12),
            Integer.valueOf(16),
            Integer.valueOf(21)
        });

    }

    /**
     * Sets up state in a fixed order: storage root and context, the native library, the database,
     * then the three statements. flags picks the alert restriction: with bit 0x10 clear only rows
     * with a non-zero or non-empty alertinfo are kept; with 0x10 set and 0x20 clear only rows with
     * alertinfo 0 or ''; with both set there is no restriction. For example, flags 0x10 gives
     * _part21 " AND alertinfo=0" and _part31 " AND alertinfo=''". The only sign of failure is that
     * the cursor fields stay null.
     */
    public void startScan(TaskControl control, int flags) {

        initIgnoreIds();
        
        storagePath = Environment.getExternalStorageDirectory().toString();
        
        context = XiaomiSecurityApplication.getInstance().getApplicationContext();

        cancelSignal = control;

        // Returns before touching PrimaryCache if the native library cannot be loaded.
        if (!NativeLoader.loadNativeLibrary(false)) {
            return;
        }

        cacheSession = PrimaryCache.getInstance();
        if (null == cacheSession) {
            return;
        }

        database = cacheSession.acquire();
        if (null == database) {
            // Dropping cacheSession here keeps release() from handing a null database back to it.
            cacheSession = null;

            return;
        }
        
        // restrict the queries by alert info depending on the flags
        String _part21;
        String _part31;
        if (0 == (flags & 0x10)) {

            final StringBuilder sb1 = new StringBuilder("alertinfo");

            sb1.insert(0, " AND ");
             
            sb1.append("!=0");

            _part21 = sb1.toString();

            final StringBuilder sb2 = new StringBuilder("alertinfo");

            sb2.insert(0, " AND ");

            sb2.append("!=''");

            _part31 = sb2.toString();

        } else if (0 == (flags & 0x20)) {

            final StringBuilder sb3 = new StringBuilder("alertinfo");

            sb3.insert(0, " AND ");
            
            sb3.append("=0");

            _part21 = sb3.toString();

            final StringBuilder sb4 = new StringBuilder("alertinfo");

            sb4.insert(0, " AND ");

            sb4.append("=''");

            _part31 = sb4.toString();

        } else {
            _part21 = "";
            _part31 = "";
        }
        
        // The alert clause is appended after the closing parenthesis of the subquery, so it
        // narrows the outer cache1 rows; trim() only strips the leading space. The package is
        // matched by comparing parameter 1 with cache1_t_pkgname.val.
        final Statement cache1Statement = database.prepare((" SELECT cache1_t_itemname.val, cache1_t_filepath.val, cache1_t_alertinfo.val, srsid, cache1._id, cache1_t_desc.val, isdeletedir, contenttype FROM cache1 LEFT  JOIN cache1_t_itemname ON cache1.itemname=cache1_t_itemname._id LEFT  JOIN cache1_t_alertinfo ON cache1.alertinfo=cache1_t_alertinfo._id LEFT  JOIN cache1_t_desc ON cache1.desc=cache1_t_desc._id LEFT  JOIN cache1_t_filepath ON cache1.filepath=cache1_t_filepath._id WHERE pkgname IN ( SELECT cache1_t_pkgname._id FROM cache1_t_pkgname WHERE cache1_t_pkgname.val=?)"+ _part21).trim());
        if (null == cache1Statement) {
            cacheSession.release(database);
            cacheSession = null;
            database = null;

            return;
        }

        final Statement cache2Statement = database.prepare((" SELECT itemname, filepath, subpath, alertinfo, srsid, _id, desc, isdeletedir, contenttype FROM cache2 WHERE pkgname=?" + _part31).trim());
        if (null == cache2Statement) {
            // Each later failure resets the statements already prepared and returns the database,
            // so the cursor fields end up either all set or all null.
            cache1Statement.reset();
            cacheSession.release(database);
            cacheSession = null;
            database = null;

            return;
        }

        // Selects the stored package value equal to parameter 1, but only if its id is also listed
        // in table cachew.
        final Statement pkgStatement = database.prepare((" SELECT " +
                                                         "cache1_t_pkgname" + '.' + "val" +
                                                         " FROM " +
                                                         "cache1_t_pkgname" +
                                                         " WHERE " +
                                                         "cache1_t_pkgname" + '.' + "_id" +
                                                         " IN " +
                                                         '(' +
                                                         " SELECT " +
                                                         "pkgname" +
                                                         " FROM " +
                                                         "cachew" +
                                                         ')' +
                                                         " AND " +
                                                         "cache1_t_pkgname" + '.' + "val" +
                                                         "=?").trim());
        if (null == pkgStatement) {
            cache2Statement.reset();
            cache1Statement.reset();
            cacheSession.release(database);
            cacheSession = null;
            database = null;

            return;
        }

        // Fields are assigned only after all three statements have been prepared.
        cache2Cursor = cache2Statement;
        cache1Cursor = cache1Statement;
        pkgNameCursor = pkgStatement;
    }

    /**
     * Synchronized with scanPackage, so it cannot reset a cursor mid-scan. Each field is nulled
     * after use, so a second call, or a call after a failed startScan, does nothing more. The
     * statements are reset before the database goes back to cacheSession.
     */
    public synchronized void release() {
        cancelSignal = null;

        if (null != pkgNameCursor) {
            pkgNameCursor.reset();
            pkgNameCursor = null;
        }

        if (null != cache2Cursor) {
            cache2Cursor.reset();
            cache2Cursor = null;
        }

        if (null != cache1Cursor) {
            cache1Cursor.reset();
            cache1Cursor = null;
        }

        if (null != cacheSession) {
            cacheSession.release(database);
            cacheSession = null;
        }

        database = null;
    }

    /**
     * Returns null when neither table yields an entry, because both scans start from a null list
     * and create one only on the first hit. The salted hash is what cache1's query compares with
     * cache1_t_pkgname.val, while cache2 is queried with the plain name.
     */
    public synchronized ArrayList scanPackage(PackageInfo appInfo) {
        final String pkgNameHash = Md5Util.saltedMd5(appInfo.applicationInfo.packageName);

        final ArrayList cache1Result = scanCache1(null, appInfo, pkgNameHash);

        return scanCache2(cache1Result, appInfo);
    }

    /**
     * Adds one entry per cache1 row whose resolved folder exists. It returns cacheInfos, or a new
     * list if cacheInfos was null and a row matched. It returns cacheInfos unchanged when the
     * statement was not prepared, the scan is stopped, or the hash is empty.
     */
    private ArrayList scanCache1(ArrayList cacheInfos, PackageInfo appInfo, String pkgNameHash) {
        if (null == appInfo || null == cache1Cursor || null == storagePath || (null != cancelSignal && cancelSignal.isStopped()) || null == pkgNameHash || TextUtils.isEmpty(pkgNameHash)) {
            return cacheInfos;
        }

        try {
            if (null != cancelSignal && cancelSignal.isStopped()) {
                return cacheInfos;
            }

            cache1Cursor.bindString(1, pkgNameHash);

            // execute() returning 1 means a first row is ready; any other value means no rows, and
            // the finally block still closes the cursor.
            if (1 != cache1Cursor.execute()) {
                return cacheInfos;
            }

            ArrayList result = cacheInfos;

            // A continue jumps to step() in the while condition, so skipped rows still advance the
            // cursor.
            do {
                if (null != cancelSignal && cancelSignal.isStopped()) {
                    break;
                }

                // Column 4 is cache1._id in the select list; rows that FilterManager matches for
                // "cache1" are skipped.
                final String itemNameHash = cache1Cursor.getString(4);

                if (FilterManager.getInstance().matches(CACHE1, itemNameHash)) {
                    continue;
                }

                final String md5Filter = cache1Cursor.getString(1);

                // Column 1 is the joined filepath value, which DirectoryIndex resolves to a
                // relative path; an empty result skips the row.
                final String cacheFilePath = pathResolver.resolvePath(md5Filter);

                if (TextUtils.isEmpty(cacheFilePath)) {
                    continue;
                }

                // This is plain concatenation, so the resolved path needs its own leading
                // separator: "/storage/emulated/0" plus "/a/cache" gives
                // "/storage/emulated/0/a/cache".
                File subScanPath = new File(storagePath + cacheFilePath);

                if (!subScanPath.exists()) {
                    continue;
                }
                
                try {
                	// If canonicalizing fails, the existing uncanonicalized path is kept.
                	subScanPath = FileUtils.canonicalize(subScanPath);
                } catch (IOException e) {
                }
                
                // Columns by position: 0 is the item name, 2 the alert text, 3 srsid passed as
                // lib_type, 4 _id passed as srs_id, 5 the description, 6 isdeletedir, 7
                // contenttype.
                final CacheJunkInfo cacheInfo = buildJunkInfo(subScanPath, appInfo, cache1Cursor.getString(0), cache1Cursor.getString(2), CACHE1, cache1Cursor.getInt(3), cache1Cursor.getInt(4), cache1Cursor.getString(5), cache1Cursor.getInt(6), cache1Cursor.getInt(7));

                if (null == cacheInfo) {
                    continue;
                }

                if (null == result) {
                    result = new ArrayList();
                }

                result.add(cacheInfo);
            } while (1 == cache1Cursor.step());

            return result;
        } finally {
            // Closing the cursor and clearing bindings lets the same statement be bound again for
            // the next package. Failures here are printed rather than thrown, so they cannot
            // replace the method's result.
            try {
                cache1Cursor.closeCursor();
                cache1Cursor.clearBindings();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like scanCache1, except that each cache2 row names a base folder plus a
     * slash-separated chain of name patterns in column 2, and one entry is added per matching file
     * or folder. Rows are selected by the plain package name.
     */
    private ArrayList scanCache2(ArrayList cacheInfos, PackageInfo appInfo) {
        if (null == appInfo || null == cache2Cursor || null == storagePath || (null != cancelSignal && cancelSignal.isStopped()) || null == appInfo.applicationInfo || null == appInfo.applicationInfo.packageName || TextUtils.isEmpty(appInfo.applicationInfo.packageName)) {
            return cacheInfos;
        }

        try {
            if (null != cancelSignal && cancelSignal.isStopped()) {
                return cacheInfos;
            }

            cache2Cursor.bindString(1, appInfo.applicationInfo.packageName);

            if (1 != cache2Cursor.execute()) {
                return cacheInfos;
            }

            ArrayList result = cacheInfos;

            do {
                if (null != cancelSignal && cancelSignal.isStopped()) {
                    break;
                }

                // Column 5 is _id in the select list, and the "cache2" filter is checked against
                // it.
                final String pkgNameHash = cache2Cursor.getString(5);

                if (FilterManager.getInstance().matches(CACHE2, pkgNameHash)) {
                    continue;
                }

                final String basePath = cache2Cursor.getString(1);

                if (TextUtils.isEmpty(basePath)) {
                    continue;
                }

                File subScanPath = new File(storagePath + basePath);

                if (!subScanPath.exists()) {
                    continue;
                }
                
                try {
                	subScanPath = FileUtils.canonicalize(subScanPath);
                } catch (IOException e) {
                }
                
                // A null result skips the row; it comes from a missing pattern chain, no match, or
                // a stop.
                final ArrayList subFiles = collectFiles(subScanPath, cache2Cursor.getString(2));

                if (null == subFiles) {
                    continue;
                }

                if (null != cancelSignal && cancelSignal.isStopped()) {
                    break;
                }

                // Every match shares the row's columns 0 and 3 to 8; only the path differs.
                for (int i = 0; i < subFiles.size(); ++i) {
                    final CacheJunkInfo cacheInfo = buildJunkInfo((File) subFiles.get(i), appInfo, cache2Cursor.getString(0),
                                                                  cache2Cursor.getString(3), CACHE2, cache2Cursor.getInt(4),
                                                                  cache2Cursor.getInt(5), cache2Cursor.getString(6),
                                                                  cache2Cursor.getInt(7), cache2Cursor.getInt(8));

                    if (null == cacheInfo) {
                        continue;
                    }

                    if (null == result) {
                        result = new ArrayList();
                    }

                    result.add(cacheInfo);

                    // This break leaves only the inner loop; the check at the top of the outer
                    // loop then ends the scan before the next row is used.
                    if (null != cancelSignal && cancelSignal.isStopped()) {
                        break;
                    }
                }
            } while (1 == cache2Cursor.step());

            return result;
        } finally {
            try {
                cache2Cursor.closeCursor();
                cache2Cursor.clearBindings();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills a CacheJunkInfo from one database row and a path. An entry is pre-checked only when
     * its alert text is empty, and cacheType is mapped to 1 or 2 by parseCacheType. Only setters
     * are called, so it never returns null.
     */
    private CacheJunkInfo buildJunkInfo(File subScanPath, PackageInfo appInfo, String itemName, String alertInfo, String cacheType, int lib_type, int srs_id, String description, int isdir, int contenttype) {
        final CacheJunkInfo cacheInfo = new CacheJunkInfo();

        cacheInfo.setAppInfo(appInfo.applicationInfo);
        cacheInfo.setItemName(itemName);
        cacheInfo.setChecked(TextUtils.isEmpty(alertInfo));
        cacheInfo.setCachePath(subScanPath.getPath());
        cacheInfo.setFileCount(2);
        cacheInfo.setAlertInfo(alertInfo);
        cacheInfo.setSummary(description);
        cacheInfo.setCacheType(parseCacheType(cacheType), srs_id);
        cacheInfo.setLibType(lib_type);
        cacheInfo.setScanState(isdir);
        return cacheInfo;
    }

    private ArrayList collectFiles(File subScanPath, String dirPatterns) {
        if (TextUtils.isEmpty(dirPatterns)) {
            return null;
        }

        final String[] dirs = dirPatterns.split("/");

        if (null == dirs || 1 >= dirs.length) {
            return null;
        }

        // matching starts at the second path segment
        return collectFilesRecursive(subScanPath, dirs, 1);
    }

    /**
     * Lists the names under subScanPath that fully match dirs[level]. At the last level these
     * become result Files; otherwise each is searched with the next pattern. It returns null
     * rather than an empty list, both for no matches and when the scan is stopped, and a stop
     * discards anything gathered at that level.
     */
    private ArrayList collectFilesRecursive(File subScanPath, String[] dirs, int level) {
        assert null != dirs;
        assert level < dirs.length;

        final ArrayList result = new ArrayList();

        FileScanner.NameList list = null;

        try {
            list = FileScanner.openNamesFiltered(subScanPath.getPath(), new RegexNameFilter(dirs[level]));

            if (null == list || 0 == list.size()) {
                return null;
            }

            if (null != cancelSignal && cancelSignal.isStopped()) {
                return null;
            }

            int i = 0;

            if (dirs.length > level + 1) {
                final int sz = list.size();

                for (; i < sz; ++i) {
                    final ArrayList subNames = collectFilesRecursive(new File(subScanPath, list.get(i)), dirs, level + 1);

                    if (null != subNames && !subNames.isEmpty()) {
                        result.addAll(subNames);
                    }

                    // Each name is cleared once used, and the finally block clears the whole list
                    // even when an exception is thrown.
                    list.set(i, null);
                }
            } else {
                i = 0;

                final int len = list.size();

                for (; i < len; ++i) {
                    result.add(new File(subScanPath, list.get(i)));

                    list.set(i, null);
                }
            }
        } finally {
            if (null != list) {
                list.clear();
            }
        }

        return result.isEmpty() ? null : result;
    }

    /**
     * Maps "cache1" to 1 and "cache2" to 2; null and any other text give 0.
     */
    private byte parseCacheType(String cacheType) {
        if (null == cacheType) {
            return 0x0;
        }

        if (cacheType.equals(CACHE1)) {
            return 0x1;
        }

        if (cacheType.equals(CACHE2)) {
            return 0x2;
        }

        return 0x0;
    }

    /**
     * An inner rather than static class, so accept can read the enclosing scanner's cancelSignal
     * and cut a directory listing short.
     */
    private class RegexNameFilter implements INameFilter {
        private Pattern pattern = null;

        public RegexNameFilter(String regex) {
            super();

            // An empty or invalid regex leaves pattern null, so accept rejects every name.
            if (TextUtils.isEmpty(regex)) {
                return;
            }

            Pattern tempPattern = null;
            try {
                tempPattern = Pattern.compile(regex);
            } catch (PatternSyntaxException e) {
                // an invalid pattern leaves the filter rejecting every name
            }
            if (null == tempPattern) {
                return;
            }

            pattern = tempPattern;
        }

        @Override
        public boolean accept(String dir, String fileName, boolean isDir) {
            if (null != cancelSignal && cancelSignal.isStopped()) {
                return false;
            }

            if (null == pattern) {
                return false;
            }

            assert !(TextUtils.isEmpty(fileName));

            final Matcher matcher = pattern.matcher(fileName);

            // matches() needs the whole name to fit: "tmp.*" accepts "tmp1" but not "old_tmp". The
            // dir and isDir arguments are not consulted.
            return (null != matcher && matcher.matches());
        }
    }

}
