/*
 * Scans device storage for junk and reports each finding to the inherited listener as
 * MediaJunkInfo objects, using numbered onUpdate events. run gates the app-leftover pass on
 * FLAG_APP_LEFTOVER. That pass first queries MediaStore for player artwork. Then, if the native
 * library loads and storage is mounted, it lists the external storage root and hands the top-level
 * folders to a CloudQuery, whose ScanListener callbacks feed onResultsFound. Matches are parked in
 * pendingMatches and pendingFolders under the pendingFolders lock, then flushed through
 * processPendingEntry into pendingResults by addRubbishResult, and finally drained by finishScan,
 * which also drops the scanner so the next startScanTask builds a fresh one. Separate passes find
 * temp locations and empty folders, the latter either by walking candidate directories or by
 * querying MediaStore and merging empty children into empty ancestors.
 */
package com.xiaomi.cache;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.evnevo.cleaner.bean.MediaJunkInfo;
import com.evnevo.cleaner.cache.BaseCache;
import com.evnevo.cleaner.cache.SecondaryCache;
import com.fenmevex.security.XiaomiSecurityApplication;
import com.fenmevex.security.update.Base64Util;
import com.fenmevex.security.update.SecurityFileUtils;
import com.xiaomi.cloudcfg.CloudCfgReader;
import app.util.StorageVolumeUtils;
import com.xiaomi.util.helper.path.PathUtils;
import com.xiaomi.util.helper.text.StringUtils;
import com.xiaomi.nativeloader.NativeLoader;
import com.xiaomi.device.DeviceInfo;
import com.xiaomi.device.HeapSort;
import com.xiaomi.filter.FilterManager;
import com.xiaomi.mecloud.CleanCloudFactory;
import com.xiaomi.mecloud.CloudQuery;
import com.xiaomi.mecloud.QueryStatistics;
import com.xiaomi.sdk.R;
import com.xiaomi.util.AppLogger;
import com.xiaomi.util.AsecPackageRegistry;
import com.xiaomi.util.ContentQueryHelper;
import com.xiaomi.util.DatabaseWrapper;
import com.xiaomi.util.DirectoryIndex;
import com.xiaomi.util.FileListCache;
import com.xiaomi.util.FileScanner;
import com.xiaomi.util.IProgressCtrl;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Also serves as its own PathFilter: accept decides which result paths are flagged with code 8 and
 * then either dropped under FLAG_SKIP_FILTERED or marked selected.
 */
public class RubbishFileScanTask extends ScanTask.BaseScanTask implements PathFilter {
    /**
     * Flags are tested with & against scanFlags. Several share a value or span more than one bit:
     * FLAG_SIZE_CHECK and FLAG_FILES are both 1, FLAG_THROW_ERR and FLAG_DEFAULT_MODE are both 4,
     * and FLAG_DEEP_CHECK is 6, so a test with it passes when either bit 2 or bit 4 is set.
     */
    public static final int FLAG_ADVANCED_SCAN = 4096;
    public static final int FLAG_SKIP_FILTERED = 32;
    public static final int FLAG_SECOND_STORAGE = 8192;
    public static final int FLAG_DIRECTORIES = 64;
    public static final int FLAG_MEDIA_SCAN = 16384;
    public static final int FLAG_FILE_SIZE = 32768;
    /**
     * Threshold in milliseconds above which findEmptyFolders and filterAncestorFolders log a
     * TimeTrace line; a step taking 5001 ms is logged, one taking exactly 5000 ms is not.
     */
    private static long SLOW_TRACE_MS = 5000;

    /**
     * Gives the CloudQuery the package names of excludeFilter; getItems reads excludeFilter at
     * each call rather than holding a copy, and startScanTask registers this supplier through
     * matchesSource.
     */
    private class ExcludeSupplier implements CloudQuery.ItemSource {
        ExcludeSupplier() {
        }

        @Override
        public Collection getItems() {
            return excludeFilter.getPackageNames();
        }
    }

    /**
     * Lowercased external storage path ending in a separator, computed once in the constructor;
     * isExcludedPath compares lowercased candidates against it, so the prefix test ignores case.
     */
    final String externalRootPrefix;
    /**
     * Same 30000 ms span as the literal finishScan passes to scanner.queryCount.
     */
    private static final int WAIT_TIMEOUT_MS = 30000;
    public static final String TAG = "RubbishFileScanTask";
    public static final int FLAG_DEEP_CHECK = 6;
    public static final int FLAG_EXCLUDE_EMPTY = 128;
    public static final int FLAG_THUMBNAILS = 65536;
    public static final int FLAG_SIZE_CHECK = 1;
    public static final int FLAG_TYPE_CHECK = 2;
    public static final int FLAG_CACHE_DIRS = 256;
    private static final int FLAG_DEFAULT_MODE = 4;
    public static final int FLAG_FILES = 1;
    public static final int FLAG_EMPTY_FOLDERS = 7;
    /**
     * FLAG_TEMP_FILES, FLAG_NATIVE_CHECK, FLAG_RETURN_EMPTY and FLAG_TRY_MODE are written as
     * expressions that evaluate to 4, 8, 10 and 16.
     */
    public static final int FLAG_TEMP_FILES = 12 - 8;
    public static final int FLAG_ALT_MODE = 512;
    public static final int FLAG_NATIVE_CHECK = 10 - 2;
    public static final int FLAG_NEW_MODE = 1 << 3;
    public static final int FLAG_PUBLIC_DIRS = 9;
    public static final int FLAG_RETURN_EMPTY = 12 - 2;
    public static final int FLAG_SHORT_PATH = 2;
    public static final int FLAG_STATIC_SCAN = 11;
    public static final int FLAG_LEVEL_THREE = 3;
    public static final int FLAG_SWITCH_MODE = 12;
    public static final int FLAG_APP_LEFTOVER = 1024;
    public static final int FLAG_THROW_ERR = 4;
    /**
     * Table key for the FilterManager lookup in processPendingEntry, where a match on the item's
     * category total drops the item.
     */
    public static final String FILTER_KEY = "cc_r";
    public static final int FLAG_TRY_MODE = 64 >> 2;
    public static final int FLAG_VOID_MODE = 2048;
    public static final int FLAG_WHILE_MODE = 5;

    DirectoryIndex directoryIndex;
    /**
     * Source of excluded package names and file keys, consulted by matchesExcludePattern,
     * isExcludedByPattern and isAnyExcluded and exposed to the scanner through ExcludeSupplier.
     */
    private AsecPackageRegistry excludeFilter;
    private int scanMode;
    /**
     * MediaJunkInfo entries built by addRubbishResult; access synchronizes on the list itself,
     * isAlreadyListed reads it to skip covered paths, and finishScan empties it.
     */
    private List pendingResults;
    /**
     * Records whether scanExternalRoot got a database from SecondaryCache: false with one, true
     * without; volatile, so reads on other threads see the latest write.
     */
    private volatile boolean fallbackScan;
    /**
     * Running total of entries seen during the root scan, reset by scanExternalRoot and grown by
     * scanRootFiles and by reportScanProgress from ScanListener callbacks.
     */
    private volatile int scannedCount;
    private boolean deepScan;
    /**
     * Created lazily by startScanTask and set back to null by finishScan; the null value is what
     * makes the next startScanTask build a new scanner and ScanListener.
     */
    private CloudQuery scanner;
    private ExcludeSupplier excludeProvider;
    private QueryStatistics resultHolder;
    /**
     * Results ready to report, keyed case-insensitively by full path; all access to it, and to
     * pendingFolders, synchronizes on pendingFolders.
     */
    private TreeMap pendingMatches;
    /**
     * Results parked while a follow-up scanItems query runs for them; onResultsFound moves an
     * entry to pendingMatches when a titled answer arrives, and finishScan flushes whatever is
     * left.
     */
    private TreeMap pendingFolders;
    /**
     * Reset by scanRootFiles so onResultsFound copies the scanner's junkCount into resultHolder
     * only for the first non-empty batch of each scan.
     */
    private boolean dirRegistered;
    /**
     * Paths processPendingEntry skips after recording them in resultHolder; compared
     * case-insensitively.
     */
    private TreeMap reportedPaths;
    /**
     * Softly held listing from loadSubFolderNames, so the garbage collector may drop it under
     * memory pressure and the next call lists the folder again.
     */
    private SoftReference cachedSubDirs;
    /**
     * Substrings matched case-sensitively against paths by containsExcludedKeyword and also handed
     * to the scanner; null turns off the local test.
     */
    private String[] excludedKeywords;
    /**
     * Built together with scanner in startScanTask and passed to every scanItems call.
     */
    private ScanListener callback;
    /**
     * Bit set of FLAG_ values; the default -1 has every bit set, so every flag test passes until
     * setScanFlags is called.
     */
    int scanFlags;
    /**
     * Uptime in ms when the first checked result was added; 0 means not yet set.
     */
    private long firstCheckedTime;
    /**
     * Array binarySearchPath searches; Arrays.binarySearch needs it sorted in natural String order
     * to give meaningful results.
     */
    private String[] searchPaths;

    /**
     * Starts with scanMode 3, deep scan on, no scanner and all flags set. The three path maps
     * share a case-insensitive comparator, so "/A/b" and "/a/B" land in one entry. resultHolder
     * gets a PathMapperAdapter as its listener.
     */
    public RubbishFileScanTask() {
        directoryIndex = DirectoryIndex.getInstance();

        excludeFilter = new AsecPackageRegistry();

        scanMode = 3;

        pendingResults = new ArrayList();

        fallbackScan = true;
        scannedCount = 0;
        deepScan = true;
        scanner = null;

        excludeProvider = new ExcludeSupplier();
        resultHolder = new QueryStatistics();

        pendingMatches = new TreeMap(new CaseInsensitiveComparator());
        pendingFolders = new TreeMap(new CaseInsensitiveComparator());

        reportedPaths = new TreeMap(new CaseInsensitiveComparator());

        cachedSubDirs = null;
        scanFlags = -1;

        firstCheckedTime = 0L;
        searchPaths = null;
        this.externalRootPrefix = StringUtils.toLowerCaseSafe(SecurityFileUtils.withTrailingSeparator(Environment.getExternalStorageDirectory().getAbsolutePath()));
        resultHolder.setListener(new PathMapperAdapter(this));
    }

    private File getSecondaryStorageDir() {
        return null;
    }

    /**
     * Collects the immediate subdirectories of each storage volume as full paths; for example,
     * volume "/storage/X" with subfolders "DCIM" and "Music" yields "/storage/X/DCIM" and
     * "/storage/X/Music". Volumes given as empty strings, missing, or not directories are skipped.
     * Null is returned instead of an empty array when nothing is found, and every name list is
     * cleared after use.
     */
    private String[] listCandidateDirs() {
        ArrayList dirs = new StorageVolumeUtils().getStoragePaths();
        if (dirs == null || dirs.isEmpty()) {
            return null;
        }
        ArrayList candidateDirs = new ArrayList();
        for (int i = 0; i < dirs.size(); i++) {
            String parentStr = (String) dirs.get(i);
            if (!TextUtils.isEmpty(parentStr)) {
                File parent = new File(parentStr);
                if (parent.exists() && parent.isDirectory()) {
                    FileScanner.SplittableNameList list = FileListCache.getReader(parent.getPath());
                    if (list != null) {
                        FileScanner.NameList nameList = list.takeDirs();
                        if (nameList != null) {
                            for (String name : (Iterable<String>) nameList) {
                                File f = new File(parent, name);
                                candidateDirs.add(f.getPath());
                            }
                            nameList.clear();
                        }
                        list.clear();
                    }
                }
            }
        }
        return candidateDirs.isEmpty() ? null : (String[]) candidateDirs.toArray(new String[candidateDirs.size()]);
    }

    /**
     * Decides whether a candidate empty folder is left out: true when it holds an excluded
     * keyword, lies outside the external storage root, or matches WhiteInfoManager rule 3. The
     * root test lowercases and appends a separator, so with prefix "/storage/emulated/0/" the path
     * "/Storage/Emulated/0/Foo" becomes "/storage/emulated/0/foo/" and passes; the root itself
     * also passes because it gains the trailing separator. Callers must pass a non-empty path.
     */
    final boolean isExcludedPath(String path) {
        assert !TextUtils.isEmpty(path);
        Log.d(TAG, "filterEmptyFolder");
        if (containsExcludedKeyword(path)) {
            return true;
        }
        String lowerPath = StringUtils.toLowerCaseSafe(path);
        String pathWithSep = SecurityFileUtils.withTrailingSeparator(lowerPath);
        // Only folders below the external storage root are reported
        if (!(!TextUtils.isEmpty(externalRootPrefix) && pathWithSep.startsWith(externalRootPrefix))) {
            return true;
        }
        // The whitelist is checked with the lowercase, separator-terminated path.
        if (WhiteInfoManager.getInstance().matchRule(3, pathWithSep, null)) {
            return true;
        }
        SecurityFileUtils.stripTrailingSeparator(lowerPath);
        return false;
    }

    /**
     * Case-sensitive substring test against excludedKeywords; returns false for an empty path or
     * when no keywords are set. For example, the keyword "cache" matches "/sdcard/app/cache/x" but
     * not "/sdcard/app/Cache".
     */
    private boolean containsExcludedKeyword(String path) {
        boolean empty = TextUtils.isEmpty(path);
        if (empty) {
            return false;
        }
        if (excludedKeywords != null && path.length() != 0) {
            for (String keyword : excludedKeywords) {
                if (path.contains(keyword)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Runs the thumbnail query before the audio artwork query; both are skipped when the content
     * resolver is null.
     */
    private void scanMediaArtwork(TaskControl control) {
        Context context = XiaomiSecurityApplication.getInstance().getApplicationContext();
        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        if (resolver == null) {
            return;
        }
        scanThumbnailFiles(context, resolver, control);
        scanAudioArtwork(context, resolver, control);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    public void setDryRun(boolean dryRun) {
    }

    public QueryStatistics getResultHolder() {
        return resultHolder;
    }

    /**
     * Scans the top level of external storage, returning before any database work when the root
     * cannot be listed. A SecondaryCache database is acquired unless caching is disabled, and
     * acquisition errors leave it null. The finally block releases it even when scanning throws,
     * and release failures, including Error, are only printed.
     */
    private void scanExternalRoot(TaskControl control) {
        Log.i(TAG, "Residual Scan begin");
        File root = Environment.getExternalStorageDirectory();
        String rootPath = root.getAbsolutePath();
        File[] files = listFiles(root);
        if (files == null) {
            return;
        }
        scannedCount = 0;
        SecurityFileUtils.waitForInit();
        DatabaseWrapper db = null;
        if (!com.xiaomi.cache.settings.ScanSettings.getInstance().isCacheDisabled()) {
            BaseCache cache = SecondaryCache.getInstance();
            try {
                db = cache.acquire();
            } catch (Exception e) {
                db = null;
            }
        }
        if (db == null) {
            fallbackScan = true;
        } else {
            fallbackScan = false;
        }
        try {
            // finishScan(control, true) waits for and discards the root scan's CloudQuery before
            // the secondary volume is scanned, so that scan builds its own scanner.
            scanFiles(files, rootPath, control, db, true);
            finishScan(control, true);
            scanSecondaryStorage(control, db);
        } finally {
            if (db != null) {
                try {
                    SecondaryCache.getInstance().release(db);
                } catch (Exception e2) {
                    e2.printStackTrace();
                } catch (Error e3) {
                    e3.printStackTrace();
                }
            }
        }
        // This second finishScan completes a scanner started by scanSecondaryStorage; when none
        // was started it only drains pendingResults.
        finishScan(control, false);
    }

    /**
     * Signals phase start with code 3 before any work, then runs the artwork queries whatever the
     * native library state; the root scan needs the native library and a storage state of
     * "mounted".
     */
    private void scanAppLeftovers(TaskControl control) {
        Log.d(TAG, "scanAppLeftovers");
        if (listener != null) {
            listener.onUpdate(3, 0, 0, null);
        }

        scanMediaArtwork(control);
        if (NativeLoader.loadNativeLibrary(false)) {
            String state = Environment.getExternalStorageState();
            if ("mounted".equals(state)) {
                scanExternalRoot(control);
            }
        }
    }

    /**
     * Checks a fixed list of temp locations under external storage and adds one MediaJunkInfo per
     * location worth reporting; with FLAG_TYPE_CHECK it then runs the MediaStore empty-folder
     * pass. The progress total reported is (50 + queue size) * 4, so a queue holding only the
     * thumbnails path reports 204 and an empty queue still reports 200.
     */
    private void scanTempFiles(TaskControl control) {
        Log.d(TAG, "scanTempFile");
        if (control != null && control.isStopped()) {
            return;
        }
        Context context = XiaomiSecurityApplication.getInstance().getApplicationContext();
        Queue queue = buildTempQueue(context);
        if (queue == null) {
            return;
        }
        int queueSize = 50;
        if (queue != null) {
            queueSize += queue.size();
        }
        if (listener != null) {
            listener.onUpdate(3, 1, 0, null);
            listener.onUpdate(4, 1, queueSize * 4, null);
        }
        List resultList = new ArrayList();
        if (queue != null && !queue.isEmpty()) {
            String rootPath = Environment.getExternalStorageDirectory().toString();
            ScanPath scanPath = (ScanPath) queue.poll();
            // The first path is polled before the loop, and every branch polls the next one before
            // looping, because continue in a do-while jumps straight to the null test of scanPath.
            do {
                if (control != null && control.isStopped()) {
                    break;
                }
                String fullPath = rootPath + scanPath.path;
                if (listener != null) {
                    listener.onUpdate(1, 0, 0, scanPath.path);
                }
                File file = new File(fullPath);
                if (file.exists()) {
                    // accept as defined in this class is true for any non-empty path, and fullPath
                    // contains the relative path, so each existing location is reported with code
                    // 8; under FLAG_SKIP_FILTERED it is then skipped without being measured.
                    boolean isHidden = accept(fullPath);
                    if (isHidden) {
                        if (listener != null) {
                            listener.onUpdate(8, 0, 0, fullPath);
                        }
                        if ((scanFlags & FLAG_SKIP_FILTERED) != 0) {
                            scanPath = (ScanPath) queue.poll();
                            if (listener != null) {
                                listener.onUpdate(5, 1, 0, null);
                            }
                            continue;
                        }
                    }
                    // FileScanner.scanFile fills three totals: index 0 feeds setSize, index 1
                    // setFileSize, and index 2 setModifiedTime.
                    long[] stats = new long[] {0L, 0L, 0L};
                    boolean match = false;
                    // Measuring needs FLAG_SIZE_CHECK plus either FLAG_DIRECTORIES for media paths
                    // or FLAG_EXCLUDE_EMPTY for other paths; with the default scanFlags of -1
                    // every path is measured.
                    if ((scanFlags & FLAG_SIZE_CHECK) != 0) {
                        if (((scanFlags & FLAG_DIRECTORIES) != 0 && scanPath.isMedia)
                            || ((scanFlags & FLAG_EXCLUDE_EMPTY) != 0 && !scanPath.isMedia)) {
                            match = true;
                            FileScanner.scanFile(file, stats, new FileScanner.ScanProgressControl(control, 60000L, 32));
                        }
                    }
                    if (control != null && control.isStopped()) {
                        break;
                    }
                    // A measured path is kept only when index 0 came back positive, while an
                    // unmeasured path is kept with zero totals; a measured path of size 0 is
                    // therefore dropped.
                    if (stats[0] > 0L || !match) {
                        MediaJunkInfo info = new MediaJunkInfo();
                        info.setFilePath(fullPath);
                        info.setDisplayName(context.getResources().getString(scanPath.titleResId));
                        if (match) {
                            info.setSize(stats[0]);
                        }
                        info.setFileSize(stats[1]);
                        info.setModifiedTime(stats[2]);
                        info.setUniqueKey(context.getResources().getString(scanPath.titleResId));
                        info.setChecked(scanPath.isMedia);
                        info.setKind(FLAG_FILES);
                        if (isHidden) {
                            info.setSelected(true);
                        }
                        resultList.add(info);
                        if (listener != null) {
                            listener.onUpdate(6, 1, 0, info);
                        }
                    }
                }
                scanPath = (ScanPath) queue.poll();
                if (listener != null) {
                    listener.onUpdate(5, 1, 0, null);
                }
            } while (scanPath != null);
        }
        Log.d(TAG, "thumbnailList:" + resultList.size());
        // The ignore list is loaded first, then the MediaStore empty-folder pass appends to the
        // same resultList.
        if ((scanFlags & FLAG_TYPE_CHECK) != 0) {
            WhiteInfoManager.getInstance().loadIgnoreList();
            scanEmptyFoldersByMediaStore(control, context, resultList);
        }
        // Code 9 marks the end of this pass, including after an early stop.
        if (listener != null) {
            listener.onUpdate(9, 1, 0, null);
        }
    }

    /**
     * Gated on the FLAG_NATIVE_CHECK bit, value 8, and wraps scanTempFiles in start and end log
     * lines.
     */
    private void scanInternTempFiles(TaskControl control) {
        Log.d(TAG, "scanInternTempFile");
        if ((scanFlags & FLAG_NATIVE_CHECK) != 0) {
            AppLogger.info("RFST", "temp S.");
            scanTempFiles(control);
            AppLogger.info("RFST", "temp E.");
        }
    }

    /**
     * Maps FLAG_ALT_MODE to the scan type given to resultHolder: 1 when the bit is clear, 2 when
     * it is set. onResultsFound uses the same bit to choose which category.current values to keep.
     */
    private int computeMatchMode() {
        return (scanFlags & FLAG_ALT_MODE) == 0 ? 1 : 2;
    }

    /**
     * Gated on bit 1024, so with the default flags of -1 this pass runs.
     */
    private void scanInternAppLeftovers(TaskControl control) {
        Log.d(TAG, "scanInternAppLeftOver");
        if ((scanFlags & FLAG_APP_LEFTOVER) != 0) {
            scanAppLeftovers(control);
        }
    }

    public void setLevel(byte level) {
    }

    public void setScanMode(int mode) {
        scanMode = mode;
    }

    public int getScanMode() {
        return scanMode;
    }

    public void setDeepScan(boolean b) {
        deepScan = b;
    }

    /**
     * Returns the part from the last separator on, separator included: "/a/b.txt" gives "/b.txt",
     * a path without a separator comes back whole, and null or empty gives "".
     */
    final String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int pos = path.lastIndexOf(File.separatorChar);
        return pos < 0 ? path : path.substring(pos);
    }

    public void setScanFlags(int flags) {
        scanFlags = flags;
    }

    public int getScanFlags() {
        return scanFlags;
    }

    /**
     * Adds the batch size to scannedCount and reports the running total with code 4 once it is
     * positive; the collection goes to resultHolder.addIgnoredNames even when null.
     */
    private void reportScanProgress(Collection items) {
        if (items != null) {
            scannedCount += items.size();
            if (scannedCount > 0 && listener != null) {
                listener.onUpdate(4, 0, scannedCount, null);
            }
        }
        resultHolder.addIgnoredNames(items);
    }

    @TargetApi(11)
    private void scanAudioArtwork(Context context, ContentResolver resolver, TaskControl control) {
        assert resolver != null;
        assert context != null;
        String packageName = new String(Base64Util.decode("Y29tLm1heG1wei5hdWRpb3BsYXllcg=="));
        if (DeviceInfo.isPackageInstalled(context, packageName)) {
            return;
        }
        if (FilterManager.getInstance().matches("expand_filter_table_name_stub", "2")) {
            return;
        }
        MediaJunkInfo artworkResult = new MediaJunkInfo();
        Cursor cursor = null;
        try {
            Uri uri = MediaStore.Files.getContentUri("external");
            String[] projection = new String[] {"_data", "_size"};
            String selection = "format!=12289 and _data like '%/albumart.pamp'";
            cursor = resolver.query(uri, projection, selection, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                artworkResult.setKind(0);
                artworkResult.setChecked(true);
                artworkResult.setUniqueKey(packageName);
                do {
                    String filePath = cursor.getString(0);
                    if (!TextUtils.isEmpty(filePath)) {
                        File file = new File(filePath);
                        if (file.exists() && file.isFile()) {
                            if (listener != null) {
                                listener.onUpdate(1, 0, 0, filePath);
                            }
                            artworkResult.addItem(filePath);
                            artworkResult.setSize(artworkResult.getSize() + cursor.getLong(1));
                            artworkResult.setModifiedTime(artworkResult.getModifiedTime() + 1);
                            if (listener != null) {
                                listener.onUpdate(5, 0, 0, null);
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (!artworkResult.getItems().isEmpty() && listener != null) {
            listener.onUpdate(6, 0, 0, artworkResult);
        }
    }

    @Override
    public boolean run(TaskControl control) {
        try {
            if (control == null || !control.isStopped()) {
                scanInternAppLeftovers(control);
            }
        } finally {
            if (listener != null) {
                listener.onUpdate(2, control != null && TaskControl.STATE_FINISHED == control.getState() ? 1 : 0, 0, null);
            }
        }
        return true;
    }

    public void onCancel() {
    }

    /**
     * Compiles excludePattern as a regex and tests it against every excluded package name with
     * Matcher.matches, which requires the whole name to match: "com\\.a\\..*" matches "com.a.b",
     * but "a" does not match "com.a". An invalid pattern raises IllegalArgumentException, which
     * neither this method nor allExcluded catches. An empty package list counts as a match.
     */
    private boolean matchesExcludePattern(String excludePattern) {
        assert !TextUtils.isEmpty(excludePattern);
        Pattern pattern = null;
        try {
            pattern = Pattern.compile(excludePattern);
        } catch (PatternSyntaxException e) {
            pattern = null;
        }
        if (pattern == null) {
            throw new IllegalArgumentException("b.pnr.p:\"" + excludePattern + "\".");
        }
        List packageNames = excludeFilter.getPackageNames();
        if (packageNames.isEmpty()) {
            return true;
        }
        for (String name : (List<String>) packageNames) {
            Matcher m = pattern.matcher(name);
            if (m != null && m.matches()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the cached listing while the soft reference still holds it; otherwise lists
     * parentPath, copies the names into an array and caches it. A missing or empty listing returns
     * null and caches nothing. The name list is cleared in finally even when copying throws.
     */
    private String[] loadSubFolderNames(String parentPath) {
        String[] names = null;
        if (cachedSubDirs != null) {
            names = (String[]) cachedSubDirs.get();
        }
        if (names != null) {
            return names;
        }
        FileScanner.NameList nameList = FileScanner.openNames(parentPath);
        if (nameList == null) {
            return names;
        }
        try {
            int size = nameList.size();
            if (size == 0) {
                return names;
            }
            names = new String[size];
            for (int i = 0; i < size; i++) {
                names[i] = nameList.get(i);
            }
            cachedSubDirs = new SoftReference(names);
        } finally {
            nameList.clear();
        }
        return names;
    }

    @Override
    public boolean accept(String path) {
        return !TextUtils.isEmpty(path);
    }

    /**
     * Returns everything before the last separator, e.g. "/sdcard/a/b" gives "/sdcard/a". A path
     * whose only separator is at index 0, such as "/a", or one without a separator gives null,
     * which stops filterAncestorFolders from climbing further.
     */
    private String parentPath(String path) {
        assert !TextUtils.isEmpty(path);
        int separatorPos = path.lastIndexOf(File.separatorChar);
        if (separatorPos <= 0) {
            return null;
        }
        return path.substring(0, separatorPos);
    }

    /**
     * Called by finishScan while it holds the pendingResults lock. Returns at once for null or
     * empty input or when bit 4 is clear in scanFlags, and ends early once control is stopped.
     */
    public void processPendingResults(List items, TaskControl control) {
        if (items == null || items.isEmpty()) {
            return;
        }
        if ((scanFlags & 4) == 0) {
            return;
        }
        // The collected results are only walked; nothing is changed here
        for (MediaJunkInfo mediaJunkInfo : (List<MediaJunkInfo>) items) {
            if (control != null && control.isStopped()) {
                return;
            }
            if (mediaJunkInfo == null) {
                continue;
            }
            if (mediaJunkInfo.getItems().isEmpty()) {
                mediaJunkInfo.getFilePath();
                continue;
            }
            for (String repo : (List<String>) mediaJunkInfo.getItems()) {
            }
        }
    }

    /**
     * Turns null or empty into "", so code-1 progress updates carry a non-null string.
     */
    final String nonNullPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        return path;
    }

    @SuppressLint({"NewApi"})
    private int binarySearchPath(String[] sortedPaths, int offset, String target) {
        assert sortedPaths != null;
        assert offset >= 0;
        assert !TextUtils.isEmpty(target);
        String[] paths = searchPaths;
        String targetSlice = SecurityFileUtils.withTrailingSeparator(target);
        return Arrays.binarySearch(paths, offset, paths.length, targetSlice);
    }

    /**
     * Walks the subdirectories of each storage volume depth-first through FolderQueue, limited to
     * 1 + 3 = 4 tracked levels, and gathers qualifying folders into one empty-folders
     * MediaJunkInfo. Each polled folder goes to FileScanner.collectQuietly, which fills queue with
     * folders to check and queue_tmp with folders to descend into; these are added to FolderQueue
     * at the start of the next round. Returns without work when no candidate roots exist or the
     * native library fails to load, and stops at the first observed cancellation.
     */
    private void scanEmptyFolders(TaskControl control, Context context, List results) {
        Log.d(TAG, "scanEmptyFolders");
        assert context != null;
        assert results != null;
        String[] rootDirs = listCandidateDirs();
        if (control != null && control.isStopped()) {
            return;
        }
        if (rootDirs == null || rootDirs.length <= 0) {
            return;
        }
        if (!NativeLoader.loadNativeLibrary(true)) {
            return;
        }
        FolderQueue folderQueue = new FolderQueue();
        folderQueue.setRoots(rootDirs);
        folderQueue.setMaxDepth(FLAG_SIZE_CHECK + 3);
        LinkedList queue = new LinkedList();
        LinkedList queue_tmp = new LinkedList();
        MediaJunkInfo emptyFolderResult = new MediaJunkInfo();
        emptyFolderResult.setFilePath(null);
        emptyFolderResult.setDisplayName(context.getResources().getString(R.string.junk_tag_RF_EmptyFolders));
        emptyFolderResult.setModifiedTime(0);
        emptyFolderResult.setSize(0);
        emptyFolderResult.setUniqueKey(context.getResources().getString(R.string.junk_tag_RF_EmptyFolders));
        emptyFolderResult.setChecked(true);
        emptyFolderResult.setKind(FLAG_FILES);
        // Copy taken before any folder is added, so listeners get the empty starting state as the
        // first element of the final ResultPair.
        MediaJunkInfo totalEmptyFolderResult = new MediaJunkInfo(emptyFolderResult);
        long folderSize = 0;
        while (!folderQueue.isDone()) {
            if (!queue_tmp.isEmpty()) {
                folderQueue.addChildren(queue_tmp);
                queue_tmp.clear();
            }
            if (listener != null) {
                // Progress total is twice the number of folders still pending, recomputed each
                // round.
                listener.onUpdate(4, 1, folderQueue.countPending() * 2, null);
            }
            String parentFolder = folderQueue.poll();
            if (parentFolder == null) {
                break;
            }
            if (control == null || !control.isStopped()) {
                if (listener != null) {
                    listener.onUpdate(1, 0, 0, nonNullPath(parentFolder));
                }
                queue.clear();
                FileScanner.collectQuietly(parentFolder, 3, new StopChecker(this, control), queue, queue_tmp);
                if (queue.isEmpty()) {
                    if (listener != null) {
                        listener.onUpdate(5, 1, 0, null);
                    }
                } else {
                    long[] fileSizes = new long[3];
                    while (!queue.isEmpty()) {
                        if (control != null && control.isStopped()) {
                            break;
                        }
                        String folderPath = (String) queue.poll();
                        if (folderPath == null) {
                            break;
                        }
                        // Keyword matches, paths outside the external root and whitelisted paths
                        // are skipped without being measured.
                        if (isExcludedPath(folderPath)) {
                            continue;
                        }
                        fileSizes[0] = 0;
                        fileSizes[1] = 0;
                        fileSizes[2] = 0;
                        // Size is measured only when both FLAG_SIZE_CHECK and FLAG_DIRECTORIES are
                        // set.
                        if ((scanFlags & FLAG_SIZE_CHECK) != 0) {
                            if ((scanFlags & FLAG_DIRECTORIES) != 0) {
                               FileScanner.scanQuietly(folderPath, 12, new FileScanner.ScanProgressControl(control, 60000L, 32), fileSizes, null);
                            }
                        }
                        if (control == null || !control.isStopped()) {
                            // A folder counts when index 2 is still 0 after the optional
                            // measuring, so without the size flags every non-excluded candidate is
                            // listed. Index 0 accumulates into folderSize, which replaces the size
                            // only once it is positive; the file-size field rises by one per
                            // folder, so it ends as the folder count.
                            if (0 == fileSizes[2]) {
                                folderSize += fileSizes[0];
                                emptyFolderResult.addItem(folderPath);
                                emptyFolderResult.setFileSize(emptyFolderResult.getFileSize() + 1);
                                if (folderSize > 0) {
                                    emptyFolderResult.setSize(folderSize);
                                }
                            }
                        } else {
                            break;
                        }
                    }
                    if (control != null && control.isStopped()) {
                        break;
                    }
                    if (listener != null) {
                        listener.onUpdate(5, FLAG_SIZE_CHECK, 0, null);
                    }
                }
            } else {
                break;
            }
        }
        // Results are added and reported with code 7 only when at least one folder was listed,
        // also after an early stop.
        List emptyFolders = emptyFolderResult.getItems();
        if (emptyFolders != null && !emptyFolders.isEmpty()) {
            results.add(emptyFolderResult);
            if (listener != null) {
                ResultPair resultPair = new ResultPair(totalEmptyFolderResult, emptyFolderResult);
                listener.onUpdate(7, FLAG_SIZE_CHECK, 0, resultPair);
            }
        }
    }

    /**
     * Splits on "+" and returns true when any part is an excluded package; for example,
     * "com.a+com.b" is excluded if either name is in excludeFilter.
     */
    private boolean isExcludedByPattern(String excludePattern) {
        String[] excludeEntry = excludePattern.split("\\+");
        if (excludeEntry == null || excludeEntry.length == 0) {
            return true;
        }
        for (int i = 0; i < excludeEntry.length; i++) {
            if (excludeFilter.containsPackage(excludeEntry[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true as soon as one non-empty item matches through matchesExcludePattern, and also
     * when the collection holds no non-empty item. For example, ["", null] gives true, while ["x"]
     * gives true only if "x" fully matches a package name or the package list is empty.
     */
    private boolean allExcluded(Collection itemList) {
        boolean checkForNull = true;
        for (String item : (Collection<String>) itemList) {
            if (TextUtils.isEmpty(item)) {
                continue;
            }
            if (checkForNull) {
                checkForNull = false;
            }
            if (matchesExcludePattern(item)) {
                return true;
            }
        }
        return checkForNull;
    }

    /**
     * Strict, case-sensitive descendant test: "/a/b" is a parent of "/a/b/c" but not of "/a/bc",
     * "/a/b" or "/a/b/".
     */
    private boolean isParentOf(String parent, String path) {
        String parentWithSep = SecurityFileUtils.withTrailingSeparator(parent);
        if (path.length() <= parentWithSep.length()) {
            return false;
        }
        if (path.startsWith(parentWithSep)) {
            return true;
        }
        return false;
    }

    /**
     * Runs findEmptyFolders with an EmptyFolderScanner that starts disabled and a CancelChecker
     * over control, then reads the collected MediaJunkInfo. Only a non-empty result is added to
     * results, reported finished and followed by finishScan with preResult true, since FLAG_FILES
     * is 1.
     */
    private void scanEmptyFoldersByMediaStore(TaskControl control, Context context, List results) {
        Log.d(TAG, "scanEmptyFoldersByMediaStore");
        assert context != null;
        assert results != null;
        if (control != null && control.isStopped()) {
            return;
        }
        EmptyFolderScanner callback = new EmptyFolderScanner(this, context, control);
        callback.setEnabled(false);
        findEmptyFolders(context, new CancelChecker(this, control), callback);
        MediaJunkInfo info = callback.getEmptyFolderInfo();
        List emptyFolder = info.getItems();
        Log.d(TAG, "emptyFolder size is : " + emptyFolder.size() + " : ");
        if (!emptyFolder.isEmpty()) {
            results.add(info);
            callback.reportFinished();
            finishScan(control, FLAG_FILES != 0);
        }
    }

    private boolean fileExists(String path) {
        File f = new File(path);
        if (f.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Exact, case-insensitive equality with any list element, not a prefix test: "/Storage/X"
     * matches "/storage/x", but "/storage/x/a" does not. The assertion requires a non-empty list.
     */
    private boolean containsIgnoreCase(String path, List entries) {
        assert !TextUtils.isEmpty(path);
        assert entries != null && !entries.isEmpty();
        Iterator it = entries.iterator();
        while (it.hasNext()) {
            String m = (String) it.next();
            if (m.compareToIgnoreCase(path) == 0) {
                return true;
            }
        }
        return false;
    }

    @TargetApi(11)
    private void scanThumbnailFiles(Context context, ContentResolver resolver, TaskControl control) {
        assert resolver != null;
        assert context != null;
        if (DeviceInfo.isPackageInstalled(context, new String(Base64Util.decode("Y29tLm43bW9iaWxlLm5wbGF5ZXI="))) || DeviceInfo.isPackageInstalled(context, new String(Base64Util.decode("Y29tLm43bW9iaWxlLm5wbGF5ZXJfMQ==")))) {
            return;
        }
        if (DeviceInfo.isPackageInstalled(context, new String(Base64Util.decode("Y29tLnBsYXkucHRt")))) {
            return;
        }
        if (FilterManager.getInstance().matches("expand_filter_table_name_stub", "1")) {
            return;
        }
        MediaJunkInfo artworkResult = new MediaJunkInfo();
        Cursor cursor = null;
        try {
            Uri uri = MediaStore.Files.getContentUri("external");
            String[] projection = new String[] {"_data", "_size"};
            String selection = "format!=12289 and (_data like '%/albumart_n7mobile_%.png' or _data like '%/albumart_n7mobile_%.jpg')";
            cursor = resolver.query(uri, projection, selection, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String filePath = cursor.getString(0);
                    if (!TextUtils.isEmpty(filePath)) {
                        if (listener != null) {
                            listener.onUpdate(1, 0, 0, filePath);
                        }
                        File file = new File(filePath);
                        if (file.exists() && file.isFile()) {
                            artworkResult.addItem(filePath);
                            artworkResult.setSize(artworkResult.getSize() + cursor.getLong(1));
                            artworkResult.setModifiedTime(artworkResult.getModifiedTime() + 1);
                            if (listener != null) {
                                listener.onUpdate(5, 0, 0, null);
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
            // Closing and nulling between queries keeps the finally block from closing a closed
            // cursor and lets it close the second cursor if that query throws.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            List emptyFolders = new ArrayList();
            String[] projection2 = new String[] {"_data"};
            String selection2 = "format=12289 and _data like '%/n7p_art'";
            cursor = resolver.query(uri, projection2, selection2, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    emptyFolders.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            if (!emptyFolders.isEmpty()) {
                long[] fileSizes = new long[3];
                Iterator it = emptyFolders.iterator();
                while (it.hasNext()) {
                    String folderPath = (String) it.next();
                    File file = new File(folderPath);
                    if (file.exists() && file.isDirectory()) {
                        fileSizes[0] = 0;
                        fileSizes[1] = 0;
                        fileSizes[2] = 0;
                        FileScanner.ScanProgressControl scanProgress = new FileScanner.ScanProgressControl(control, 60000L, 32);
                        scanProgress.start();
                        boolean didQuit = scanProgress.finish();
                        if (didQuit) {
                            SystemClock.uptimeMillis();
                        }
                        artworkResult.addItem(folderPath);
                        artworkResult.setSize(artworkResult.getSize() + fileSizes[0]);
                        artworkResult.setFileSize(artworkResult.getFileSize() + fileSizes[1]);
                        artworkResult.setModifiedTime(artworkResult.getModifiedTime() + fileSizes[2]);
                        // The stop check comes after adding, so the folder being handled when stop
                        // arrives is still included.
                        if (control != null && control.isStopped()) {
                            break;
                        }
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
        if (artworkResult.getItems().isEmpty()) {
            return;
        }
        artworkResult.setKind(0);
        artworkResult.setChecked(true);
        artworkResult.setUniqueKey(new String(Base64Util.decode("Y29tLm43bW9iaWxlLm5wbGF5ZXI=")));
        if (listener != null) {
            listener.onUpdate(6, 0, 0, artworkResult);
        }
    }

    /**
     * True when any non-empty item is a file key in excludeFilter, and also when no item is
     * non-empty; an empty collection gives true.
     */
    private boolean isAnyExcluded(Collection itemList) {
        boolean checkForNull = true;
        for (String p : (Collection<String>) itemList) {
            if (TextUtils.isEmpty(p)) {
                continue;
            }
            if (checkForNull) {
                checkForNull = false;
            }
            if (excludeFilter.containsFileKey(p)) {
                return true;
            }
        }
        return checkForNull;
    }

    /**
     * Strips "rootPath/" from each child path: root "/storage/emulated/0" gives rootPrefixLen 20,
     * so "/storage/emulated/0/Android" becomes "Android". Resets dirRegistered and both pending
     * maps and configures the scanner. Plain files only count as progress; directory names go to
     * scanner.scanItems, and results come back through ScanListener.onItemsCleaned. A stop before
     * submission returns with nothing queued.
     */
    private void scanRootFiles(File[] files, String rootPath, TaskControl control, boolean preResult) {
        if (TextUtils.isEmpty(rootPath)) {
            return;
        }
        int rootPrefixLen = rootPath.length() + 1;
        int fileCount = files.length;
        dirRegistered = false;
        synchronized (pendingFolders) {
            pendingMatches.clear();
            pendingFolders.clear();
        }
        startScanTask(rootPath, control, preResult);
        // The whole listing counts toward progress at once, files and directories alike.
        scannedCount += fileCount;
        if (listener != null) {
            listener.onUpdate(4, 0, scannedCount, null);
        }
        List pendingFiles = new LinkedList();
        for (int i = 0; i < fileCount; i++) {
            if (control != null && control.isStopped()) {
                return;
            }
            File file = files[i];
            String fullPath = file.toString();
            String filePath = fullPath.substring(rootPrefixLen, fullPath.length());
            if (!file.isDirectory()) {
                if (listener != null) {
                    listener.onUpdate(5, 0, 0, null);
                    listener.onUpdate(1, 0, 0, fullPath);
                }
            } else {
                pendingFiles.add(filePath);
            }
        }
        if (!pendingFiles.isEmpty()) {
            if (control != null && control.isStopped()) {
                return;
            }
            // Names go to resultHolder before the query, so it holds every submitted directory.
            resultHolder.addKnownNames(pendingFiles);
            scanner.scanItems(pendingFiles, callback, true, false);
        }
    }

    /**
     * Creates the scanner and its ScanListener only when no scanner exists, so the listener keeps
     * the rootPath, control and flag of the call that created it until finishScan clears scanner.
     * Each call hands the exclude provider, app language tag, root path and excludedKeywords to
     * the scanner. It also resets resultHolder's scan type, language, start time in ms, base path
     * and deep-scan setting.
     */
    private void startScanTask(String rootPath, TaskControl control, boolean fallbackScan) {
        long now;
        if (scanner == null) {
            scanner = CleanCloudFactory.createCloudQuery();
            callback = new ScanListener(control, rootPath, fallbackScan);
        }
        now = System.currentTimeMillis();
        String appLang = LanguageUtils.getAppLanguageTag();
        scanner.isCancelled();
        scanner.matchesSource(excludeProvider);
        scanner.isPathExcluded(appLang);
        scanner.isWhitelisted(rootPath);
        scanner.setPaths(excludedKeywords);
        resultHolder.setScanType(computeMatchMode());
        resultHolder.checkNotEmpty(appLang);
        resultHolder.setStartTime(now);
        resultHolder.setBasePath(rootPath);
        resultHolder.setCloudScan(deepScan);
    }

    /**
     * Sorts one batch of cloud answers into pendingMatches or pendingFolders. An item goes on only
     * with size 0, category state 2, some pending or done names, the right current value for the
     * mode and, when fallbackScan is set, no excluded name. Titled flags-1 answers replace a
     * parked entry of the same path. Other items with flags not 1 whose info is visible or
     * untitled are parked and queried again; everything else is ready. Ready entries are flushed
     * at the end of each batch.
     */
    private void onResultsFound(Collection items, String rootPath, TaskControl control, boolean fallbackScan) {
        if (items.isEmpty()) {
            return;
        }
        resultHolder.processEntries(items);
        // Only the first non-empty batch after scanRootFiles copies the scanner's junkCount into
        // resultHolder.
        if (!dirRegistered) {
            CloudQuery.ScanStats stats = scanner.getScanStats();
            resultHolder.setNetFirstCount(stats.junkCount);
            dirRegistered = true;
        }
        List pendingItems = null;
        Iterator it = items.iterator();
        while (it.hasNext()) {
            CloudQuery.CleanItem item = (CloudQuery.CleanItem) it.next();
            if (listener != null) {
                // Each item counts as progress (code 5) and is shown (code 1) even when filtered
                // out below.
                listener.onUpdate(5, 0, 0, null);
                listener.onUpdate(1, 0, 0, item.path);
            }
            if (item.size != 0) {
                continue;
            }
            CloudQuery.QueryState category = item.category;
            if (category.state != 2) {
                continue;
            }
            Collection pending = category.pending;
            if (pending == null || pending.isEmpty()) {
                Collection done = item.category.done;
                if (done == null || done.isEmpty()) {
                    continue;
                }
            }
            // With FLAG_ALT_MODE, current values 0 and 1 are dropped and any other is kept;
            // without it only current 1 passes, since "0 or not 1" is just "not 1". An item with
            // current 2 is thus kept only in alternate mode.
            if ((scanFlags & FLAG_ALT_MODE) != 0) {
                int current = item.category.current;
                if (current == 0 || current == 1) {
                    continue;
                }
            } else {
                int current = item.category.current;
                if (current == 0 || current != 1) {
                    continue;
                }
            }
            // Two checks: pending names against excludeFilter file keys, and done names against
            // exclude patterns; a hit in either drops the item.
            if (fallbackScan) {
                Collection pendingNames = item.category.pending;
                if (pendingNames != null && !pendingNames.isEmpty() && isAnyExcluded(item.category.pending)) {
                    continue;
                }
                Collection doneNames = item.category.done;
                if (doneNames != null && !doneNames.isEmpty() && allExcluded(item.category.done)) {
                    continue;
                }
            }
            StringBuilder sb = new StringBuilder(rootPath.length() + 1 + item.path.length());
            sb.append(rootPath).append(File.separator).append(item.path);
            String fullPath = sb.toString();
            // A titled flags-1 answer replaces an earlier parked entry of the same path
            // (case-insensitive) and moves to pendingMatches; without a parked entry it falls
            // through to pendingMatches below.
            if (item.flags == 1) {
                CloudQuery.ItemInfo info = item.category.info;
                if (info != null && !TextUtils.isEmpty(info.title)) {
                    synchronized (pendingFolders) {
                        if (pendingFolders.containsKey(fullPath)) {
                            pendingFolders.remove(fullPath);
                            pendingMatches.put(fullPath, item);
                            continue;
                        }
                    }
                }
            }
            synchronized (pendingFolders) {
                CloudQuery.ItemInfo info;
                // Parked items are queried again below by their relative path; their map entry
                // stays until a titled flags-1 answer moves it or finishScan flushes it.
                if (item.flags != 1 && (info = item.category.info) != null
                        && (info.visible || TextUtils.isEmpty(info.title))) {
                    pendingFolders.put(fullPath, item);
                    if (pendingItems == null) {
                        pendingItems = new LinkedList();
                    }
                    pendingItems.add(item.path);
                } else {
                    pendingMatches.put(fullPath, item);
                }
            }
        }
        if (pendingItems != null) {
            scanner.scanItems(pendingItems, callback, false, true);
        }
        // Flushing and clearing happen under one lock, so no entry added by another thread between
        // the two steps is lost.
        synchronized (pendingFolders) {
            flushPending(pendingMatches, control, fallbackScan);
            pendingMatches.clear();
        }
    }

    /**
     * Reports each entry in key order through processPendingEntry; the caller holds the
     * pendingFolders lock and clears the map afterwards, and the map is not changed during
     * iteration.
     */
    void flushPending(TreeMap pendingMap, TaskControl control, boolean fallbackScan) {
        Iterator it = pendingMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry en = (Map.Entry) it.next();
            String fullPath = (String) en.getKey();
            CloudQuery.CleanItem match = (CloudQuery.CleanItem) en.getValue();
            processPendingEntry(fullPath, match, control, fallbackScan);
        }
    }

    /**
     * Turns one cloud match into a result unless it is filtered out. The match is recorded in
     * resultHolder before the later checks. Paths already reported, matches without info, paths
     * covered by pendingResults and categories whose total matches FILTER_KEY are dropped. Returns
     * true only when addRubbishResult was called.
     */
    private boolean processPendingEntry(String fullPath, CloudQuery.CleanItem match, TaskControl control, boolean fallbackScan) {
        String folderName = null;
        String uniqueKey = null;
        boolean isChecked = false;
        if (accept(fullPath)) {
            if (listener != null) {
                listener.onUpdate(8, 0, 0, fullPath);
            }
            // With FLAG_SKIP_FILTERED, accepted paths are dropped rather than marked
            // selected.
            if ((scanFlags & FLAG_SKIP_FILTERED) != 0) {
                return false;
            }
            isChecked = true;
        }
        resultHolder.putResult(fullPath, match);
        if (reportedPaths.containsKey(fullPath)) {
            return false;
        }
        if (match.category.info == null) {
            return false;
        }
        if (isAlreadyListed(fullPath, pendingResults)) {
            return false;
        }
        if (FilterManager.getInstance().matches(FILTER_KEY, String.valueOf(match.category.total))) {
            return false;
        }
        // uniqueKey is the first pending name, else the first done name, else "", and is what
        // addRubbishResult merges entries by; the title falls back to "unknown".
        int intSize = match.category.total;
        if (match.category.pending != null && !match.category.pending.isEmpty()) {
            uniqueKey = (String) match.category.pending.iterator().next();
        } else if (match.category.done != null && !match.category.done.isEmpty()) {
            uniqueKey = (String) match.category.done.iterator().next();
        } else {
            uniqueKey = "";
        }
        if (match.category.info.title != null) {
            folderName = match.category.info.title;
        } else {
            folderName = "unknown";
        }
        // Arguments go by position: iconUrl fills folderName, total fills fileCount, the title
        // fills displayName, retries fills iconResId, and isChecked fills selected.
        addRubbishResult(fullPath, match.category.info.iconUrl, intSize, folderName, uniqueKey, match.category.retries, isChecked, pendingResults, control, fallbackScan);
        return true;
    }

    /**
     * Waits up to 30000 ms for outstanding queries and logs the count. It then flushes ready
     * entries before parked ones, so parked folders still get reported, applies the scanner's
     * stats to resultHolder and discards the scanner. pendingResults is then processed and
     * emptied, so isAlreadyListed starts fresh for the next scan. With no scanner, only that last
     * step runs.
     */
    void finishScan(TaskControl control, boolean preResult) {
        if (scanner != null) {
            Log.i(TAG, "Residual Scan waitForComplete" + scanner.queryCount(30000L, true));
            synchronized (pendingFolders) {
                flushPending(pendingMatches, control, preResult);
                pendingMatches.clear();
                flushPending(pendingFolders, control, preResult);
                pendingFolders.clear();
            }
            QueryStatistics pathStats = resultHolder;
            CloudQuery.ScanStats scanStats = scanner.getScanStats();
            pathStats.applyResult(scanStats);
            // startQuery and then cancel are called before the reference is dropped; nulling makes
            // the next startScanTask create a new scanner and listener.
            scanner.startQuery();
            scanner.cancel();
            scanner = null;
        }
        synchronized (pendingResults) {
            if (!pendingResults.isEmpty()) {
                processPendingResults(pendingResults, control);
                pendingResults.clear();
            }
        }
        Log.i(TAG, "Residual Scan end");
    }

    /**
     * Forwards the flag for fullPath to resultHolder.setEntryFlag.
     */
    public void addIgnoredPath(String fullPath, boolean value) {
        resultHolder.setEntryFlag(fullPath, value);
    }

    /**
     * Delegates to scanRootFiles with the same root, control and preResult.
     */
    private void scanFiles(File[] files, String rootPath, TaskControl control, DatabaseWrapper db, boolean preResult) {
        scanRootFiles(files, rootPath, control, preResult);
    }

    /**
     * Scans the secondary volume only when getSecondaryStorageDir returns a directory, the cloud
     * config flag "junk_2nd_sd_alo_rubbish2" is true (default false), control has not stopped and
     * the directory can be listed. The caller's database is passed along with preResult true.
     */
    private void scanSecondaryStorage(TaskControl control, DatabaseWrapper db) {
        File sdcardFile = getSecondaryStorageDir();
        if (sdcardFile == null) {
            return;
        }
        if (!CloudCfgReader.getBool("junk_scan_flag_key", "junk_2nd_sd_alo_rubbish2", false)) {
            return;
        }
        if (control != null && control.isStopped()) {
            return;
        }
        String basePath = sdcardFile.getAbsolutePath();
        File[] files = listFiles(sdcardFile);
        if (files == null) {
            return;
        }
        scanFiles(files, basePath, control, db, true);
    }

    /**
     * True when path is basePath, when basePath has no listed subfolders, or when every entry
     * existing under basePath also exists under path. Example: basePath has "a" and "b" but path
     * has only "a", so "b" makes it false.
     */
    private boolean isSubtreeCovered(String basePath, String path) {
        assert !TextUtils.isEmpty(basePath);
        assert !TextUtils.isEmpty(path);
        if (path.equals(basePath)) {
            return true;
        }
        String[] dirEntries = loadSubFolderNames(basePath);
        if (dirEntries == null || dirEntries.length == 0) {
            return true;
        }
        for (String entry : dirEntries) {
            if (!new File(path, entry).exists() && new File(basePath, entry).exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a MediaJunkInfo and either appends it to results or merges it into an existing entry
     * with the same uniqueKey. It reports code 6 for a new entry, or code 7 with the old and new
     * entries. The checked state is true when folderName is empty. A stop before the merge returns
     * without adding anything. Every path returns false.
     */
    private boolean addRubbishResult(String path, String folderName, int fileCount, String displayName, String uniqueKey, int iconResId, boolean selected, List results, TaskControl control, boolean bloomFilterResult) {
        MediaJunkInfo item = new MediaJunkInfo();
        item.setFilePath(path);
        boolean isChecked = TextUtils.isEmpty(folderName);
        item.setChecked(isChecked);
        if (control != null && control.isStopped()) {
            return false;
        }
        item.setDisplayName(displayName);
        item.setFolderName(folderName);
        item.setUniqueKey(uniqueKey);
        item.setKind(0);
        item.setFileCount(fileCount);
        if (selected) {
            item.setSelected(true);
        }
        item.setChecked(isChecked);
        boolean merged = false;
        int insertIndex = 0;
        MediaJunkInfo existingItem = null;
        synchronized (results) {
            // results.contains relies on MediaJunkInfo equality, while the merge loop matches by
            // uniqueKey only.
            if (results.contains(item)) {
                for (int i = 0; i < results.size(); i++) {
                    MediaJunkInfo current = (MediaJunkInfo) results.get(i);
                    if (item.getUniqueKey().equals(current.getUniqueKey())) {
                        merged = true;
                        existingItem = current;
                        // Merging gathers the existing entry's items (or its single file path when
                        // it has none) plus the new path, and sums times and sizes. Example:
                        // existing "/s/a" with size 10 and no items, plus new "/s/b" with size 0,
                        // gives items "/s/a" and "/s/b" and size 10. If the existing entry already
                        // lists the new path, the new item replaces it without merged totals.
                        if (!current.getItems().contains(item.getFilePath())) {
                            if (current.getItems().isEmpty()) {
                                item.addItem(current.getFilePath());
                            } else {
                                for (String p : (List<String>) current.getItems()) {
                                    item.addItem(p);
                                }
                            }
                            item.addItem(item.getFilePath());
                            item.setModifiedTime(current.getModifiedTime() + item.getModifiedTime());
                            long combinedSize = current.getSize() + item.getSize();
                            if (combinedSize > 0) {
                                item.setSize(combinedSize);
                            }
                            item.setFileSize(current.getFileSize() + item.getFileSize());
                            // The merged entry stays checked only if both were; when the new one
                            // was checked but the merge is not, it takes the existing folderName.
                            isChecked = current.isChecked() && item.isChecked();
                            if (item.isChecked() && !isChecked) {
                                item.setFolderName(current.getFolderName());
                            }
                            item.setChecked(isChecked);
                        }
                        insertIndex = i;
                        break;
                    }
                }
            }
            if (!merged) {
                results.add(item);
                // Only the first checked entry added to results sets firstCheckedTime.
                if (0L == firstCheckedTime && item.isChecked()) {
                    firstCheckedTime = SystemClock.uptimeMillis();
                }
            } else {
                results.set(insertIndex, item);
            }
        }
        if (!merged) {
            if (listener != null) {
                listener.onUpdate(6, 0, 0, item);
            }
        } else if (listener != null) {
            ResultPair resultPair = new ResultPair(existingItem, item);
            listener.onUpdate(7, 0, 0, resultPair);
        }
        return false;
    }

    /**
     * Stores the elapsed ms since start and the flag in resultHolder, doing nothing when it is
     * null.
     */
    private void recordScanTime(long start, boolean scanSubs) {
        long end = System.currentTimeMillis();
        if (resultHolder != null) {
            resultHolder.setOriginalQueryTime(end - start);
            resultHolder.setBreakRequested(scanSubs);
        }
    }

    /**
     * True when path equals a listed path or lies below it, using each entry's items or, for an
     * entry without items, its file path. Example: an entry listing "/s/app" covers "/s/app/cache"
     * but not "/s/apps". The list's lock is held throughout.
     */
    private boolean isAlreadyListed(String path, List results) {
        if (results == null) {
            return false;
        }
        synchronized (results) {
            if (results.isEmpty()) {
                return false;
            }
            for (MediaJunkInfo rubbishInfo : (List<MediaJunkInfo>) results) {
                if (rubbishInfo.getItems().isEmpty()) {
                    if (path.equals(rubbishInfo.getFilePath())) {
                        return true;
                    }
                    if (isParentOf(rubbishInfo.getFilePath(), path)) {
                        return true;
                    }
                } else {
                    List items = rubbishInfo.getItems();
                    for (String itemPath : (List<String>) items) {
                        if (itemPath == null) {
                            continue;
                        }
                        if (path.equals(itemPath)) {
                            return true;
                        }
                        if (isParentOf(itemPath, path)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * Returns null for null, missing or non-directory input; otherwise lists through FileScanner
     * with the path ending in a separator.
     */
    private File[] listFiles(File dir) {
        if (dir == null || !dir.isDirectory() || !dir.exists()) {
            return null;
        }
        String parentPath = SecurityFileUtils.withTrailingSeparator(dir.getPath());
        return FileScanner.listFiles(parentPath);
    }

    @TargetApi(11)
    public void findEmptyFolders(Context context, IProgressCtrl interrupter, ScanCallback callback) {
        Log.d(TAG, "getAllEmptyFolders");
        if (context == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentQueryHelper queryHelper = new ContentQueryHelper(resolver);
        if (interrupter != null && interrupter.isStop()) {
            return;
        }
        long startTs = SystemClock.uptimeMillis();
        HashMap emptyFolders = new HashMap();
        Cursor cursor = null;
        try {
            Uri uri = MediaStore.Files.getContentUri("external");
            String[] projection = new String[] {"_data"};
            String selection = "format = 12289 and _id not in (select distinct(parent) from files)";
            String sortOrder = "_data desc";
            cursor = queryHelper.query(uri, projection, selection, null, sortOrder, interrupter, 11000L);
            if (cursor != null && cursor.moveToFirst()) {
                int pathCount = 0;
                do {
                    if (interrupter != null && interrupter.isStop()) {
                        break;
                    }
                    String path = cursor.getString(0);
                    if (!TextUtils.isEmpty(path) && (callback == null || !callback.shouldSkip(path))) {
                        long[] size = new long[] {0L, 0L};
                        FileScanner.SplittableNameList list = FileListCache.getReaderWithSizes(path, size);
                        if (list != null) {
                            FileScanner.NameList files = null;
                            FileScanner.NameList dirs = null;
                            boolean isEmpty = false;
                            try {
                                files = list.takeFiles();
                                // The directory list is taken only after the file list is present
                                // and empty, and every taken list is cleared in finally.
                                if (files != null && files.size() <= 0) {
                                    dirs = list.takeDirs();
                                    if (dirs != null && dirs.size() <= 0) {
                                        emptyFolders.put(path, 1);
                                        isEmpty = true;
                                    }
                                }
                            } finally {
                                if (files != null) {
                                    files.clear();
                                }
                                if (dirs != null) {
                                    dirs.clear();
                                }
                                list.clear();
                            }
                            // Progress is only reported for empty folders
                            if (!isEmpty) {
                                continue;
                            }
                        }
                        // onPath fires on every 16th counted path (16, 32, ...) and onTick on
                        // each; a path whose reader returned null is counted too.
                        if (callback != null && (++pathCount & 15) == 0) {
                            callback.onPath(path);
                        }
                        if (callback != null) {
                            callback.onTick();
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        long costMs = SystemClock.uptimeMillis() - startTs;
        if (costMs > SLOW_TRACE_MS) {
            AppLogger.info("TimeTrace", "EmptyFolders query usetime:" + costMs + " found:" + emptyFolders.size());
        }
        if (interrupter != null && interrupter.isStop()) {
            return;
        }
        startTs = SystemClock.uptimeMillis();
        filterAncestorFolders(emptyFolders, interrupter, callback);
        Log.d(TAG, "Filter Empty Folder : " + emptyFolders);
        costMs = SystemClock.uptimeMillis() - startTs;
        if (costMs > SLOW_TRACE_MS) {
            AppLogger.info("TimeTrace", "EmptyFolders getAncestor usetime:" + costMs + " found:" + emptyFolders.size());
        }
    }

    /**
     * Climbs from confirmed empty folders toward their ancestors, in at most 17 passes. Each pass
     * sorts folders case-insensitively, and consecutive folders with the same parent form a group.
     * When a group ends, canDeleteFolder decides whether the parent holds only known empty
     * folders. If it does, the parent enters the next pass with the group's counts summed plus
     * one; if not, each member is stored in mergedEmptyFolders. Example: empty A and B alone in P
     * give P a count of 3. A storage volume path is neither grouped nor accepted as a parent.
     */
    private void filterAncestorFolders(HashMap emptyFolders, IProgressCtrl interrupter, ScanCallback callback) {
        Log.d(TAG, "getAncestorEmptyFolder");
        if (emptyFolders == null || emptyFolders.isEmpty()) {
            return;
        }
        ArrayList ignoreFolders = new StorageVolumeUtils().getStoragePaths();
        if (ignoreFolders == null || ignoreFolders.isEmpty()) {
            return;
        }
        for (int i = 0; i < ignoreFolders.size(); i++) {
            String p = (String) ignoreFolders.get(i);
            p = PathUtils.removeTrailingSeparator(p);
            ignoreFolders.set(i, p);
        }
        if (callback != null) {
            // Progress totals: three steps per starting folder and per pass, then twice and once
            // the merged count before reporting.
            callback.onStep(emptyFolders.size() * 3);
        }
        HashMap mergedEmptyFolders = new HashMap();
        HashMap currentFolderMap = emptyFolders;
        int iterationCount = 0;
        // Walk up one directory level per pass while whole parents turn out empty
        while (iterationCount <= 16) {
            HashMap currentEmptyFolder = new HashMap();
            HashMap nextFolderMap = new HashMap();
            Set folders = currentFolderMap.keySet();
            String[] sortedFolders = new String[currentFolderMap.size()];
            sortedFolders = (String[]) folders.toArray(sortedFolders);
            Arrays.sort(sortedFolders, String.CASE_INSENSITIVE_ORDER);
            String prevParent = null;
            for (int i = 0; i < sortedFolders.length; i++) {
                String folder = sortedFolders[i];
                assert !TextUtils.isEmpty(folder);
                if (interrupter != null && interrupter.isStop()) {
                    break;
                }
                if (!containsIgnoreCase(folder, ignoreFolders)) {
                    String parent = parentPath(folder);
                    if (parent != null) {
                        if (callback != null && (i & 15) == 0) {
                            callback.onPath(parent);
                        }
                        long startTs = SystemClock.uptimeMillis();
                        // A change of parent closes the previous group.
                        if (prevParent != null && !parent.equals(prevParent)) {
                            if (!canDeleteFolder(prevParent, folders, nextFolderMap.keySet(), mergedEmptyFolders.keySet(), ignoreFolders, callback)) {
                                for (String e1 : (Set<String>) currentEmptyFolder.keySet()) {
                                    int previous;
                                    // When a folder already has a stored count of at least 1, the
                                    // new count is its group count plus that count minus one
                                    // (stored 2 and group count 3 give 4); otherwise the group
                                    // count is stored as is.
                                    if (mergedEmptyFolders.get(e1) != null && ((Integer) mergedEmptyFolders.get(e1)).intValue() >= 1) {
                                        previous = ((Integer) mergedEmptyFolders.get(e1)).intValue() - 1;
                                    } else {
                                        previous = 0;
                                    }
                                    mergedEmptyFolders.put(e1, ((Integer) currentEmptyFolder.get(e1)).intValue() + previous);
                                }
                                if (callback != null) {
                                    callback.onTick();
                                }
                            } else {
                                int sum = 0;
                                for (String e1 : (Set<String>) currentEmptyFolder.keySet()) {
                                    sum += ((Integer) currentEmptyFolder.get(e1)).intValue();
                                }
                                sum++;
                                nextFolderMap.put(prevParent, sum);
                            }
                            currentEmptyFolder.clear();
                        }
                        currentEmptyFolder.put(folder, currentFolderMap.get(folder));
                        long useTime = SystemClock.uptimeMillis() - startTs;
                        if (useTime > SLOW_TRACE_MS) {
                            AppLogger.info("TimeTrace", "EmptyFolders isEmptyFolder usetime:" + useTime + " parentPath:" + parent);
                        }
                        if (callback != null) {
                            callback.onTick();
                        }
                        prevParent = parent;
                    }
                }
            }
            // The last group of the pass is closed here the same way, since no parent change
            // follows it.
            if (!currentEmptyFolder.isEmpty()) {
                if (!canDeleteFolder(prevParent, folders, nextFolderMap.keySet(), mergedEmptyFolders.keySet(), ignoreFolders, callback)) {
                    for (String e1 : (Set<String>) currentEmptyFolder.keySet()) {
                        int previous = mergedEmptyFolders.get(e1) != null && ((Integer) mergedEmptyFolders.get(e1)).intValue() >= 1
                                ? ((Integer) mergedEmptyFolders.get(e1)).intValue() - 1 : 0;
                        mergedEmptyFolders.put(e1, ((Integer) currentEmptyFolder.get(e1)).intValue() + previous);
                    }
                } else {
                    int sum = 0;
                    for (String e1 : (Set<String>) currentEmptyFolder.keySet()) {
                        sum += ((Integer) currentEmptyFolder.get(e1)).intValue();
                    }
                    sum++;
                    nextFolderMap.put(prevParent, sum);
                }
            }
            // No parent qualified in this pass, so climbing stops.
            if (nextFolderMap.isEmpty()) {
                break;
            }
            iterationCount++;
            if (callback != null) {
                callback.onStep(folders.size() * 3);
            }
            currentFolderMap = nextFolderMap;
        }
        HashMap resultFolder = new HashMap();
        if (callback != null) {
            callback.onStep(mergedEmptyFolders.size() * 2);
        }
        if (callback != null) {
            callback.onStep(mergedEmptyFolders.size());
        }
        long startTs = SystemClock.uptimeMillis();
        reportCleanSubFolders(mergedEmptyFolders, callback, interrupter);
        long costMs = SystemClock.uptimeMillis() - startTs;
        if (costMs > SLOW_TRACE_MS) {
            AppLogger.info("TimeTrace", "EmptyFolders cleanSubFolders usetime:" + costMs + " resultPath:" + mergedEmptyFolders.size());
        }
    }

    /**
     * Sorts merged folders case-insensitively and folds each folder starting with the current head
     * plus a separator into the head's count. onFolderUpdate is then called once per head, with
     * the separator-terminated path. Example: "/s/a" 3, "/s/a/x" 2 and "/s/c" 1 give ("/s/a/", 5)
     * and ("/s/c/", 1). A stop ends the walk, but the current head is still reported.
     */
    private void reportCleanSubFolders(HashMap mergedEmptyFolders, ScanCallback callback, IProgressCtrl interrupter) {
        if (mergedEmptyFolders == null || mergedEmptyFolders.isEmpty()) {
            return;
        }
        Set folders = mergedEmptyFolders.keySet();
        int size = mergedEmptyFolders.size();
        String[] sortedFolders = new String[mergedEmptyFolders.size()];
        sortedFolders = (String[]) folders.toArray(sortedFolders);
        Arrays.sort(sortedFolders, String.CASE_INSENSITIVE_ORDER);
        String firstFolder = sortedFolders[0];
        HashMap result = new HashMap();
        int mergedFolder = (Integer) mergedEmptyFolders.get(firstFolder);
        String prevParent = PathUtils.appendSeparator(firstFolder);
        for (int i = 1; i < size && (interrupter == null || !interrupter.isStop()); i++) {
            if (callback != null) {
                callback.onTick();
            }
            String pathKey = sortedFolders[i];
            if (pathKey.startsWith(prevParent)) {
                mergedFolder += ((Integer) mergedEmptyFolders.get(pathKey)).intValue();
            } else {
                if (callback != null) {
                    callback.onFolderUpdate(prevParent, mergedFolder);
                }
                mergedFolder = (Integer) mergedEmptyFolders.get(pathKey);
                prevParent = PathUtils.appendSeparator(pathKey);
            }
        }
        if (callback != null) {
            callback.onFolderUpdate(prevParent, mergedFolder);
        }
    }

    /**
     * Refuses a storage volume path, and any parent when there is no callback or the callback
     * skips it; otherwise defers to isEmptyFolder. With a null callback no parent is accepted.
     */
    private boolean canDeleteFolder(String parent, Set allFolders, Set folderMapKey, Set emptyFolderKey, List ignoreFolders, ScanCallback callback) {
        if (containsIgnoreCase(parent, ignoreFolders)) {
            return false;
        }
        if (callback == null || callback.shouldSkip(parent)) {
            return false;
        }
        return isEmptyFolder(parent, allFolders, folderMapKey, emptyFolderKey);
    }

    /**
     * A path already accepted in this pass or already merged counts as empty without a disk read.
     * Otherwise its listing is read: a failed listing gives false, no entries gives true, and each
     * child path must be a folder of this pass, an accepted parent or a merged folder. Example: P
     * with children A and B where only A is known gives false.
     */
    private boolean isEmptyFolder(String path, Set allFolders, Set folderMapKey, Set emptyFolderKey) {
        assert !TextUtils.isEmpty(path);
        assert allFolders != null;
        assert folderMapKey != null;
        assert emptyFolderKey != null;
        if ((!folderMapKey.contains(path) && !emptyFolderKey.contains(path))) {
            FileScanner.NameList list = FileListCache.getReaderWithSizes(path, new long[]{0, 0});
            String[] children = null;
            if (list != null) {
                try {
                    int length = list.size();
                    children = new String[length];
                    for (int i = 0; i < length; i++) {
                        children[i] = list.get(i);
                    }
                } finally {
                    list.clear();
                }
            }
            if (children == null) {
                return false;
            }
            if (children.length == 0) {
                return true;
            }
            for (String subFolder : children) {
                String subPath = PathUtils.appendSeparator(path) + subFolder;
                if (!TextUtils.isEmpty(subPath) && !allFolders.contains(subPath) && !folderMapKey.contains(subPath) && !emptyFolderKey.contains(subPath)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Offers only the DCIM thumbnails path, relative to external storage and marked non-media, and
     * only when FLAG_THUMBNAILS is set; otherwise the queue is returned empty, not null.
     */
    private Queue buildTempQueue(Context context) {
        Queue queue = new LinkedList();
        if ((scanFlags & FLAG_THUMBNAILS) != 0) {
            queue.offer(new ScanPath("/DCIM/.thumbnails", R.string.junk_tag_RF_ImageThumbnails, false, false));
        }
        return queue;
    }

    /**
     * Stored as given. containsExcludedKeyword reads it at each call, and startScanTask passes it
     * to the scanner when a scan starts, so it should be set before scanning.
     */
    public void setExcludedKeywords(String[] keywords) {
        this.excludedKeywords = keywords;
    }

    /**
     * Orders strings by compareToIgnoreCase, so TreeMap keys differing only in case are one entry;
     * non-String keys throw ClassCastException.
     */
    private static class CaseInsensitiveComparator implements Comparator {
        private CaseInsensitiveComparator() {
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            String a = (String) lhs;
            String b = (String) rhs;
            return compareNames(a, b);
        }

        public int compareNames(String a, String b) {
            return a.compareToIgnoreCase(b);
        }
    }

    /**
     * Bridges CloudQuery callbacks to this task. Found counts go to reportScanProgress, and result
     * batches go to onResultsFound with the root path and flag fixed at construction. shouldStop
     * polls control and returns false when there is none.
     */
    private class ScanListener implements CloudQuery.ScanListener {
        private final TaskControl cancelSignal;
        private final String rootPath;
        private final boolean checkOnly;

        public ScanListener(TaskControl control, String rootPath, boolean checkOnly) {
            cancelSignal = control;
            this.rootPath = rootPath;
            this.checkOnly = checkOnly;
        }

        @Override
        public void onStart(int total) {
        }

        @Override
        public void onItemsFoundCount(int total, Collection itemList, int state) {
            reportScanProgress(itemList);
        }

        @Override
        public void onItemsCleaned(int count, Collection items, boolean isFinal) {
            onResultsFound(items, rootPath, cancelSignal, checkOnly);
        }

        @Override
        public boolean shouldStop() {
            if (cancelSignal != null) {
                return cancelSignal.isStopped();
            }
            return false;
        }
    }

    class ScanRule {
        public ArrayList children;
        public ArrayList linkNames;
        public ArrayList dirNames;
        public String ruleName;
        public String basePath;
        public String description;
        public int count;
        public Pattern matcher;
        public ArrayList fileNames;
    }

    /**
     * Old and new states for code-7 updates: addRubbishResult passes the replaced entry and its
     * replacement, and scanEmptyFolders passes an empty copy and the final result.
     */
    public static class ResultPair {
        public MediaJunkInfo first;
        public MediaJunkInfo second;

        public ResultPair(MediaJunkInfo oldInfo, MediaJunkInfo newInfo) {
            first = oldInfo;
            second = newInfo;
        }
    }

    /**
     * Receives progress and results from findEmptyFolders and its helpers. onStep gets step
     * totals, onTick marks each unit of work, and onPath fires on every sixteenth path. shouldSkip
     * drops paths and refuses parents, and onFolderUpdate gets each separator-terminated head
     * folder with its folded count.
     */
    public interface ScanCallback {
        void onStep(int step);

        void onFolderUpdate(String folderName, int subItemCount);

        boolean shouldSkip(String dirPath);

        void onTick();

        void onPath(String dirPath);
    }

    /**
     * Depth-limited work queue for scanEmptyFolders. Roots are taken from the end of pendingArr
     * after HeapSort.partialSortArrayLimit returns true. Added children are taken LIFO from
     * pendingList before any further root, which gives a depth-first walk. levelCounts holds one
     * remaining count per added child batch, and addChildren refuses new batches once maxDepth
     * counts exist, setting truncated.
     */
    private class FolderQueue {
        private boolean truncated = false;
        private String[] pendingArr = null;
        private int remaining = 0;
        private LinkedList pendingList = null;
        private ArrayList levelCounts = null;
        private int maxDepth = -1;

        public void setRoots(String[] dirNames) {
            pendingArr = dirNames;
            if (dirNames != null) {
                remaining = dirNames.length;
            } else {
                remaining = 0;
            }
        }

        /**
         * Done when no roots remain and no child is pending.
         */
        public boolean isDone() {
            if (remaining > 0) {
                return false;
            }
            if (pendingList == null) {
                return true;
            }
            return pendingList.isEmpty();
        }

        public int countPending() {
            if (pendingList != null && !pendingList.isEmpty()) {
                return pendingList.size() + remaining;
            }
            return remaining;
        }

        /**
         * An empty list creates pendingList without adding a level. Example with maxDepth 4: four
         * non-empty batches, added without draining a level, leave four counts, and a fifth batch
         * is dropped.
         */
        public void addChildren(List children) {
            if (children == null) {
                return;
            }
            if (levelCounts != null && levelCounts.size() >= maxDepth) {
                truncated = true;
                return;
            }
            if (pendingList == null) {
                pendingList = new LinkedList();
            }
            if (!children.isEmpty()) {
                if (levelCounts != null) {
                    levelCounts.add(Integer.valueOf(children.size()));
                }
                pendingList.addAll(children);
            }
        }

        /**
         * Decrements the deepest level's count, popping levels that drop below zero, so [2, 0]
         * becomes [1] and [3] becomes [2]. A null array, no remaining roots, or a false result
         * from partialSortArrayLimit gives null.
         */
        public String poll() {
            if (levelCounts != null) {
                while (!levelCounts.isEmpty()) {
                    int count = (Integer) levelCounts.remove(levelCounts.size() - 1) - 1;
                    if (count >= 0) {
                        levelCounts.add(Integer.valueOf(count));
                        break;
                    }
                }
            }
            if (pendingList != null && !pendingList.isEmpty()) {
                return (String) pendingList.removeLast();
            }
            if (pendingArr == null || remaining <= 0) {
                return null;
            }
            if (HeapSort.partialSortArrayLimit(pendingArr, remaining, 1)) {
                remaining--;
                String result = pendingArr[remaining];
                pendingArr[remaining] = null;
                return result;
            }
            return null;
        }

        /**
         * A negative depth turns off level tracking, so addChildren never truncates.
         */
        public void setMaxDepth(int depth) {
            maxDepth = depth;
            if (depth >= 0) {
                levelCounts = new ArrayList();
            } else {
                levelCounts = null;
            }
        }
    }

    /**
     * One temp location: a path relative to external storage, a string resource used for both
     * display name and unique key, and isMedia, which picks the flag that enables measuring and
     * becomes the result's checked state.
     */
    private class ScanPath {
        public final String path;
        public final int titleResId;
        public final boolean isMedia;
        public final boolean isHidden;
        ScanPath(String path_, int titleResId_, boolean media, boolean isBin_) {
            path = path_;
            titleResId = titleResId_;
            isMedia = media;
            isHidden = isBin_;
        }
    }
}
