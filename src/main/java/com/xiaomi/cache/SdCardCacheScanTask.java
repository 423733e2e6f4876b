/*
 * Finds per-app cache junk on shared storage for the packages given through setPackages and
 * reports each step as listener events. Results come either from the LocalQuery client of
 * CleanCloudFactory or from a local CacheScanner pass per package, and run picks between them
 * through ScanSwitch. Both paths need setPackageManager and a non-empty package list, load the
 * native library, start a CacheScanner and move slow apps to the end of the list. On the cloud
 * path, answers arrive in onCloudQueryResult and packageInfoMap links them back to their
 * PackageInfo. buildJunkInfo turns those answers into CacheJunkInfo, and calculateSizes filters
 * and reports them.
 */
package com.xiaomi.cache;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.evnevo.cleaner.cache.BaseCache;
import com.evnevo.cleaner.cache.PrimaryCache;
import com.evnevo.cleaner.bean.CacheJunkInfo;
import com.xiaomi.nativeloader.NativeLoader;
import com.xiaomi.mecloud.CleanCloudFactory;
import com.xiaomi.mecloud.LocalQuery;
import com.xiaomi.util.DatabaseWrapper;
import com.xiaomi.util.FileScanner;
import com.xiaomi.util.FileUtils;
import com.xiaomi.util.Md5Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint("NewApi")
public class SdCardCacheScanTask extends ScanTask.BaseScanTask
{
    /**
     * Several constants share a value: FLAG_SCAN_CLOUD and FLAG_SCAN_2 are both 2, FLAG_SCAN_INT
     * and FLAG_SCAN_4 are both 4, and FLAG_SCAN_DEFAULT equals FLAG_SCAN_1; 3, 5, 6 and 7 are
     * unions of the low bits.
     */
    public static final int FLAG_SCAN_CLOUD = 1 << 1;
    public static final int FLAG_SCAN_INT = 1 << 2;
    public static final int FLAG_SCAN_1 = 1 << 0;
    public static final int FLAG_SCAN_2 = 1 << 1;
    public static final int FLAG_SCAN_3 = 3;
    public static final int FLAG_SCAN_4 = 1 << 2;
    public static final int FLAG_SCAN_5 = 5;
    public static final int FLAG_SCAN_6 = 6;
    public static final int FLAG_SCAN_7 = 7;
    public static final int FLAG_SCAN_8 = 1 << 3;
    public static final int FLAG_SCAN_16 = 1 << 4;
    public static final int FLAG_SCAN_DEFAULT = 1;
    public static final int FLAG_SCAN_32 = 1 << 5;
    public static final int FLAG_SCAN_64 = 1 << 6;
    public static final int FLAG_SCAN_128 = 1 << 7;
    public static final int FLAG_SCAN_256 = 1 << 8;
    /**
     * Timeout passed to countLocal in finalizeScan.
     */
    private static final int CLOUD_TIMEOUT_MS = 30 * 1000;

    /**
     * The default -1 has every bit set, so every flag test passes until setScanFlags is called;
     * with it, scanWithCloud picks mode 0.
     */
    private int scanFlags = -1;
    /**
     * Set to 0 to 3 by scanWithCloud and sent as the type of each cloud LocalItem.
     */
    private int scanMode = -1;
    /**
     * Substrings; a cloud entry whose path contains any of them is dropped.
     */
    private final List ignoredPackages = new ArrayList();
    private List packages = null;
    private PackageManager packageManager = null;

    private CacheScanner scanHelper;
    private LocalQuery cloudClient;
    private CloudQueryCallback callback;
    
    /**
     * Package name to PackageInfo, filled by startCloudScan so that onCloudQueryResult can map
     * each answer back to its package.
     */
    private final HashMap packageInfoMap = new HashMap();
    private final HashMap cachedResultsMap = new HashMap();
    /**
     * Every CacheJunkInfo built from cloud answers; cleared at each startCloudScan and updated
     * under its own lock.
     */
    private ArrayList junkItems = new ArrayList();
    /**
     * Uptime of the first reported item; 0 means none reported yet.
     */
    private long scanStartTime = 0;
    
    public void onFinish() {
    }
    
    /**
     * Bridges LocalQuery callbacks to this task: item batches go to onCloudQueryResult, and stop
     * checks ask the TaskControl, where a null control means not stopped.
     */
    private class CloudQueryCallback implements LocalQuery.LocalListener {
        private TaskControl cancelSignal;
        
        public CloudQueryCallback(TaskControl taskControl) {
            this.cancelSignal = taskControl;
        }
        
        @Override
        public void onLocalStart(int totalCount) {
        }
        
        @Override
        public void onLocalItems(int packageCount, Collection localRequests, boolean isFiltered) {
            SdCardCacheScanTask.this.onCloudQueryResult(localRequests, this.cancelSignal);
        }

        @Override
        public boolean isStopped() {
            return this.cancelSignal == null ? false : this.cancelSignal.isStopped();
        }
    }
    
    // Package names are stored hashed in the appslow table, so they are looked up by their salted hash.
    private Set getSlowAppPackages() {
        // Returns null when the cache, a database handle or the prepared statement is unavailable;
        // otherwise returns the real package names found, an empty set after an SQLiteException.
        final BaseCache instance = PrimaryCache.getInstance();
        if (instance == null) {
            return null;
        }
        final DatabaseWrapper acquire = instance.acquire();
        if (acquire == null) {
            return null;
        }
        final Map hashMap = new HashMap();
        // Builds the IN list; for two packages it reads ("h1","h2") with h1 and h2 their salted
        // hashes, and hashMap maps each hash back to its name. Null PackageInfo entries are
        // skipped.
        final StringBuilder sb = new StringBuilder("(");
        final Iterator<PackageInfo> iterator = packages.iterator();
        boolean b = true;
        while (iterator.hasNext()) {
            final PackageInfo next = iterator.next();
            if (next != null) {
                final String saltedMd5 = Md5Util.saltedMd5(next.packageName);
                hashMap.put(saltedMd5, next.packageName);
                if (b) {
                    b = false;
                } else {
                    sb.append(",");
                }
                sb.append("\"");
                sb.append(saltedMd5);
                sb.append("\"");
            }
        }
        sb.append(")");
        String s = " SELECT pkgname FROM appslow WHERE pkgname IN " + sb.toString();
        final Set set = new HashSet();
        DatabaseWrapper.Statement prepare = null;
        try {
            prepare = acquire.prepare(s.trim());
            if (prepare == null) return null;
            // Rows are read while execute, then step, return 1; rows whose hash is empty or not in
            // hashMap are ignored.
            if (1 == prepare.execute()) {
                do {
                    String string = prepare.getString(0);
                    if (!TextUtils.isEmpty(string)) {
                        String packageName = (String) hashMap.get(string);
                        if (!TextUtils.isEmpty(packageName)) {
                            set.add(packageName);
                        }
                    }
                } while (1 == prepare.step());
            }
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        } finally {
            if (prepare != null) {
                prepare.reset();
            }
            instance.release(acquire);
        }
        return set;
    }
    
    /**
     * Sends one LocalItem per package, typed by scanMode and keyed by package name, then
     * finalizes. The client and callback are created only on first use, so later calls keep the
     * TaskControl given the first time. finalizeScan runs even when the list is empty and
     * matchItems is skipped.
     */
    private boolean startCloudScan(TaskControl taskControl) {
        final String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        this.junkItems.clear();
        if (this.cloudClient == null) {
            this.cloudClient = CleanCloudFactory.createLocalQuery();
            this.callback = new CloudQueryCallback(taskControl);
        }
        final String appLanguageTag = LanguageUtils.getAppLanguageTag();
        this.cloudClient.isReady();
        this.cloudClient.isFiltered(appLanguageTag);
        this.cloudClient.exists(absolutePath);
        final ArrayList list = new ArrayList(this.packages.size());
        for (int i = 0; i < this.packages.size(); ++i) {
            final PackageInfo packageInfo = (PackageInfo)this.packages.get(i);
            final LocalQuery.LocalItem localItem = new LocalQuery.LocalItem();
            localItem.type = this.scanMode;
            localItem.path = packageInfo.packageName;
            list.add(localItem);
            this.packageInfoMap.put(localItem.path, packageInfo);
        }
        if (list.size() > 0) {
            this.cloudClient.matchItems(list, this.callback, false, false);
        }
        finalizeScan(taskControl, list.size());
        return true;
    }
    
    /**
     * Event 6 follows each package on the local path and each submitted cloud batch.
     */
    private void reportProgress() {
        if (this.listener != null) {
            this.listener.onUpdate(6, 0, 0, null);
        }
    }
    
    /**
     * Returns false only without a PackageManager. An empty package list or a failed native load
     * ends the scan at once with event 5 then event 1, the latter carrying arg2 -1 on native
     * failure.
     */
    private boolean scanWithCloud(TaskControl taskControl) {
        if (this.packageManager == null) {
            return false;
        }
        if (this.packages == null || this.packages.isEmpty()) {
            if (this.listener != null) {
                this.listener.onUpdate(5, 0, 0, null);
                this.listener.onUpdate(1, 0, 0, null);
            }
            return true;
        }
        if (!NativeLoader.loadNativeLibrary(false)) {
            if (this.listener != null) {
                this.listener.onUpdate(5, 0, 0, null);
                this.listener.onUpdate(1, 0, -1, null);
            }
            return true;
        }
        this.scanHelper = new CacheScanner();
        this.scanHelper.startScan(taskControl, this.scanFlags);
        filterPackages();
        this.scanMode = 0;
        
        // The first clear bit in the order 128, 16, 32 picks the mode: flags with 128 clear give
        // 3, and flags 0x90 (128 and 16 set, 32 clear) give 1. With all three set the mode stays
        // 0.
        if ((this.scanFlags & FLAG_SCAN_128) == 0) {
            this.scanMode = 3;
        }
        else if ((this.scanFlags & FLAG_SCAN_16) == 0) {
            this.scanMode = 2;
        }
        else if ((this.scanFlags & FLAG_SCAN_32) == 0) {
            this.scanMode = 1;
        }
        if (this.listener != null) {
            this.listener.onUpdate(5, this.packages.size(), 0, null);
        }
        this.startCloudScan(taskControl);
        return true;
    }
    
    /**
     * Same entry checks as scanWithCloud, except that a native load failure reports arg2 0.
     * Packages are scanned in order until taskControl stops. Each package yields event 2 with its
     * name, its scanPackage results through calculateSizes, then event 6. The scanner is released
     * in finally even if a scan throws, and the final event 1 carries 1 only when the control
     * reports STATE_FINISHED.
     */
    private boolean scanLocally(final TaskControl taskControl) {
        if (this.packageManager == null) {
            return false;
        }
        if (this.packages == null || this.packages.isEmpty()) {
            if (this.listener != null) {
                this.listener.onUpdate(5, 0, 0, null);
                this.listener.onUpdate(1, 0, 0, null);
            }
            return true;
        }
        if (!NativeLoader.loadNativeLibrary(false)) {
            if (this.listener != null) {
                this.listener.onUpdate(5, 0, 0, null);
                this.listener.onUpdate(1, 0, 0, null);
            }
            return true;
        }
        this.scanHelper = new CacheScanner();
        this.scanHelper.startScan(taskControl, this.scanFlags);
        filterPackages();
        try {
            if (this.listener != null) {
                this.listener.onUpdate(5, this.packages.size(), 0, null);
            }
            for (int i = 0; i < this.packages.size() && (taskControl == null || !taskControl.isStopped()); ++i) {
                final PackageInfo packageInfo = (PackageInfo)this.packages.get(i);
                this.reportPackage(packageInfo.applicationInfo.packageName);
                this.calculateSizes(this.scanHelper.scanPackage(packageInfo), taskControl);
                this.reportProgress();
            }
        }
        finally {
            try {
                this.scanHelper.release();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (this.listener != null) {
            this.listener.onUpdate(1, (taskControl != null && TaskControl.STATE_FINISHED == taskControl.getState()) ? 1 : 0, 0, null);
        }
        return true;
    }
    
    /**
     * Filters and reports cache entries one by one; a null list does nothing. Each entry is
     * checked only if it has no alert info. Event 7 is sent per entry when flag bits 1 and 4 are
     * both set, and each kept entry is sent as event 3.
     */
    private void calculateSizes(final ArrayList list, TaskControl taskControl) {
        final long[] computedSizes = new long[3];
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                final CacheJunkInfo cacheJunkInfo = (CacheJunkInfo)list.get(i);
                cacheJunkInfo.getCacheType();
                cacheJunkInfo.setChecked(!cacheJunkInfo.hasAlertInfo());
                computedSizes[0] = 0L;
                computedSizes[1] = 0L;
                computedSizes[2] = 0L;
                if ((this.scanFlags & FLAG_SCAN_1) != 0x0) {
                    if ((this.scanFlags & FLAG_SCAN_4) != 0x0) {
                        if (this.listener != null) {
                            this.listener.onUpdate(7, 0, 0, null);
                        }
                    }
                }
                // Starts as the negation of collectQuietly's result on the cache path, then is
                // cleared when the folder cannot be listed, is empty, or holds only zero-length
                // files. Example: a folder with one 0-byte file is cleared, while one with a
                // subfolder stays set.
                boolean isMarkFileFound = !FileScanner.collectQuietly(cacheJunkInfo.getCachePath(), FLAG_SCAN_3, new MonitorStopCheck(this, taskControl), null, null);
                if (isMarkFileFound) {
                    final File[] listFiles = FileScanner.listFiles(new File(cacheJunkInfo.getCachePath()).getPath());
                    if (listFiles != null) {
                        // A folder holding only empty files is not reported.
                        boolean onlyEmptyFiles = true;
                        for (final File file4 : listFiles) {
                            if (file4.isDirectory() || file4.length() > 0L) {
                                onlyEmptyFiles = false;
                                break;
                            }
                        }
                        if (onlyEmptyFiles) {
                            isMarkFileFound = false;
                        }
                    }
                    else {
                        isMarkFileFound = false;
                    }
                }
                // computedSizes is reset to zero for each entry and not filled in between, so the
                // first clause holds and an entry goes on only when isMarkFileFound is true; its
                // cleanable size is then 0.
                if ((computedSizes[0] <= 0L || (computedSizes[1] <= 1L && computedSizes[2] <= 0L)) && !isMarkFileFound) {
                    continue;
                }
                cacheJunkInfo.setCleanableSize(computedSizes[2]);
                // Only the first reported item sets scanStartTime.
                if (0L == this.scanStartTime) {
                    this.scanStartTime = SystemClock.uptimeMillis();
                }
                if (this.listener != null) {
                    cacheJunkInfo.getItemName();
                    this.listener.onUpdate(3, 0, 0, cacheJunkInfo);
                }
            }
        }
    }
    
    // Moves packages known as slow to the end of the scan order.
    private void filterPackages() {
        // Expects a non-empty package list, as both callers check first; a null or empty slow set
        // leaves the order unchanged.
        assert this.packages != null && !this.packages.isEmpty();
        final Set slowAppsFiltered = this.getSlowAppsFiltered("");
        if (slowAppsFiltered != null && !slowAppsFiltered.isEmpty()) {
            final int size = this.packages.size();
            final ArrayList list = new ArrayList();
            final ArrayList list2 = new ArrayList();
            int i = 0;
            // Slow packages are moved to the end in their original relative order, and once every
            // slow name is matched the rest is appended as is. Example: [a, b, c] with slow {a}
            // becomes [b, c, a]. Null entries met before the last match are dropped, and remove
            // consumes the slow set.
            while (i < size) {
                final PackageInfo packageInfo = (PackageInfo)this.packages.get(i);
                if (packageInfo != null) {
                    if (slowAppsFiltered.isEmpty()) {
                        list2.addAll(this.packages.subList(i, size));
                        break;
                    }
                    if (slowAppsFiltered.remove(packageInfo.packageName)) {
                        list.add(packageInfo);
                    }
                    else {
                        list2.add(packageInfo);
                    }
                }
                ++i;
            }
            list2.addAll(list);
            this.packages = list2;
            return;
        }
    }
    
    /**
     * Returns getSlowAppPackages without using its argument, so the result may be null.
     */
    private Set getSlowAppsFiltered(final String s) {
        return this.getSlowAppPackages();
    }
    
    /**
     * Asks the cloud client to count local results within CLOUD_TIMEOUT_MS, then finishes the
     * scan.
     */
    private void finalizeScan(final TaskControl taskControl, final int count) {
        if (this.cloudClient != null) {
            this.cloudClient.countLocal(CLOUD_TIMEOUT_MS, true);
        }
        this.finishScan(taskControl);
    }

    /**
     * Releases the scanner, sends the final event 1 with arg1 1 only in STATE_FINISHED, then
     * clears the client's local data. It dereferences scanHelper and cloudClient directly, relying
     * on scanWithCloud and startCloudScan having set both.
     */
    private void finishScan(final TaskControl taskControl) {
        this.scanHelper.release();
        if (this.listener != null) {
            this.listener.onUpdate(1, (taskControl != null && TaskControl.STATE_FINISHED == taskControl.getState()) ? 1 : 0, 0, null);
        }
        this.cloudClient.clearLocal();
    }
    
    public int getScanFlags() {
        return this.scanFlags;
    }
    
    public int getScanMode() {
        return this.scanMode;
    }
    
    @Override
    public String getTag() {
        return "SdCardCacheScanTask";
    }
    
    /**
     * Handles one batch of cloud answers; a null or empty batch, a stopped control or a missing
     * PackageManager ends it at once. Each request is matched to its PackageInfo by item path,
     * which holds the package name. Unknown packages are skipped, and known ones send event 2 with
     * that name.
     */
    public void onCloudQueryResult(final Collection localRequests, final TaskControl taskControl) {
        if (localRequests == null || localRequests.isEmpty()) {
            return;
        }
        if (taskControl != null && taskControl.isStopped()) {
            return;
        }
        if (this.packageManager == null) {
            Log.e("SdCardCacheScanTask", "SdCardCacheScanTask.onGetCacheCloudQueryCallback( mPM == null)");
            return;
        }
        for (final LocalQuery.LocalRequest localRequest : (Collection<LocalQuery.LocalRequest>) localRequests) {
            final PackageInfo packageInfo = (PackageInfo)this.packageInfoMap.get(localRequest.item.path);
            if (packageInfo == null) {
                continue;
            }
            this.reportPackage(localRequest.item.path);
            ArrayList list = (ArrayList)this.cachedResultsMap.get(localRequest.item.path);
            if (list == null) {
                list = new ArrayList();
            }
            // Requests beyond the first page, and pages whose offset is not 3, whose limit is 0 or
            // that have no entries, submit the package's list without new items.
            if (localRequest.pageIndex != 0) {
                this.submitResults(taskControl, list);
                continue;
            }
            final LocalQuery.LocalPage page = localRequest.page;
            if (page.offset != 3 || page.limit == 0 || page.entries == null || page.entries.isEmpty()) {
                this.submitResults(taskControl, list);
                continue;
            }
            if (taskControl != null && taskControl.isStopped()) {
                return;
            }
            // A stop during the entry loop returns without submitting the entries built so far.
            final LinkedList list2 = new LinkedList();
            for (final LocalQuery.LocalEntry localEntry : (Collection<LocalQuery.LocalEntry>) page.entries) {
                if (taskControl != null && taskControl.isStopped()) {
                    return;
                }
                // Kept entries need a non-empty, existing path that contains no ignored substring;
                // with "tmp" ignored, a path containing "/tmp/" is dropped.
                if (!TextUtils.isEmpty(localEntry.pathString) && localEntry.pathExists && this.packageManager != null) {
                    final Iterator iterator3 = this.ignoredPackages.iterator();
                    boolean b = false;
                    while (iterator3.hasNext()) {
                        final String str = (String)iterator3.next();
                        if (!TextUtils.isEmpty(str) && localEntry.pathString.contains(str)) {
                            b = true;
                            break;
                        }
                    }
                    if (!b) {
                        if (0L == this.scanStartTime) {
                            this.scanStartTime = SystemClock.uptimeMillis();
                        }
                        final int progressType = this.getProgressType(localRequest);
                        final CacheJunkInfo junkInfo = this.buildJunkInfo(localEntry, packageInfo, localRequest.tag, progressType);
                        list2.add(junkInfo);
                        if (junkInfo != null) {
                            synchronized (this.junkItems) {
                                this.junkItems.add(junkInfo);
                            }
                        }
                    }
                }
            }
            // New entries join any list held for the package before calculateSizes filters and
            // reports them.
            list.addAll(list2);
            this.submitResults(taskControl, list);
        }
    }

    public void onStatusChanged(byte status) {}

    /**
     * Chooses cloud or local scanning by ScanSwitch.isEnabled; any Exception from either path is
     * printed and turned into false.
     */
    @Override
    public boolean run(TaskControl taskControl) {
        final boolean cloudEnabled = ScanSwitch.isEnabled();
        boolean result;
        try {
            result = cloudEnabled ? this.scanWithCloud(taskControl) : this.scanLocally(taskControl);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public void setPaused(boolean paused) {}
    
    /**
     * A null array keeps the current list; otherwise the list is replaced by the array's contents.
     */
    public void setIgnoredPackages(final String[] array) {
        if (array != null) {
            this.ignoredPackages.clear();
            this.ignoredPackages.addAll(Arrays.asList(array));
        }
    }
    
    /**
     * Runs a batch through calculateSizes and then sends event 6.
     */
    private void submitResults(final TaskControl taskControl, final ArrayList list) {
        this.calculateSizes(list, taskControl);
        this.reportProgress();
    }
    
    /**
     * Maps pageSize 1, 2 and 3 to cache types 6, 4 and 5; any other size gives -1.
     */
    private int getProgressType(final LocalQuery.LocalRequest localRequest) {
        switch (localRequest.pageSize) {
            case 1: {
                return 6;
            }
            case 2: {
                return 4;
            }
            case 3: {
                return 5;
            }
            default: {
                return -1;
            }
        }
    }
    
    /**
     * Builds a result for one cloud entry, with its path canonicalized and the raw string used on
     * IOException. cleanType 1 makes it checked with empty alert info, while any other value, such
     * as 2, leaves it unchecked with alert info "2". File count is fixed at 2 and scan state is 1
     * only when score is 1. A non-numeric signId throws NumberFormatException from parseInt.
     */
    private CacheJunkInfo buildJunkInfo(final LocalQuery.LocalEntry localEntry, final PackageInfo packageInfo, final String itemName, final int cacheType) {
        final CacheJunkInfo cacheJunkInfo = new CacheJunkInfo();
        cacheJunkInfo.setAppInfo(packageInfo.applicationInfo);
        cacheJunkInfo.setItemName((localEntry.mode != null) ? localEntry.mode.key : "");
        cacheJunkInfo.setChecked(localEntry.cleanType == 1);
        cacheJunkInfo.setLibType(-1);
        String path;
        try {
            path = FileUtils.canonicalize(new File(localEntry.pathString)).getPath();
        }
        catch (IOException ex) {
            path = localEntry.pathString;
        }
        cacheJunkInfo.setCachePath(path);
        cacheJunkInfo.setFileCount(2);
        final String alertInfo = (localEntry.cleanType == 1) ? "" : "" + localEntry.cleanType;
        cacheJunkInfo.setAlertInfo(alertInfo);
        cacheJunkInfo.setSummary((localEntry.mode != null) ? localEntry.mode.value : "");
        cacheJunkInfo.setCacheType(cacheType, Integer.parseInt(localEntry.signId));
        cacheJunkInfo.setScanState((localEntry.score == 1) ? 1 : 0);
        return cacheJunkInfo;
    }
    
    public void setPackageManager(final PackageManager packageManager) {
        this.packageManager = packageManager;
    }
    
    public void setPackages(final List packages) {
        this.packages = packages;
    }
    
    public void setScanFlags(final int scanFlags) {
        this.scanFlags = scanFlags;
    }
    
    /**
     * Event 2 carries the name of the package being worked on.
     */
    private void reportPackage(final String nameString) {
        if (this.listener != null) {
            this.listener.onUpdate(2, 0, 0, nameString);
        }
    }
}
