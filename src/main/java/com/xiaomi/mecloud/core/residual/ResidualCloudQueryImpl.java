/*
 * Resolves directory and package paths to cleanup results. Each path becomes a digest-keyed item,
 * and the item goes to one of two BatchQueryLogic queues. ResidualTaskQueue carries CleanItem
 * checks and calls back into processCheckResults; ResidualCheckQueue carries ScanResult checks and
 * calls back into processScanResults. Both callbacks consult the ResidualLocalQuery store and
 * report to the caller's listener. The queries return false or null until isCancelled() has run,
 * which attaches the executor and sets started; cancel() undoes this. Every query stamps
 * lastActivityTime and arms two PollingTasks: one flushes queue statistics into the
 * ResidualSourceWrapper workers, and the other clears caches once the store reports idle.
 */
package com.xiaomi.mecloud.core.residual;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mecloud.CleanCloudHelper;
import com.xiaomi.mecloud.CloudQuery;
import com.xiaomi.mecloud.core.CleanCloudPrefs;
import com.xiaomi.mecloud.core.base.BatchQueryLogic;
import com.xiaomi.mecloud.core.base.FileCache;
import com.xiaomi.mecloud.core.base.PollingTask;
import com.xiaomi.mecloud.core.base.TaskExecutor;
import com.xiaomi.mecloud.core.report.StatsEntry;
import com.xiaomi.mecloud.core.util.DigestUtils;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

public class ResidualCloudQueryImpl implements CloudQuery {
    public static final String TAG = "KResidualCloudQueryImpl";
    /**
     * Interval of the clean timer: 15 × 60 × 1000 = 900000 ms.
     */
    private static final long LONG_TIMEOUT_MS = 15L * 60L * 1000L;
    /**
     * Interval of the sync timer: 3 × 60 × 1000 = 180000 ms.
     */
    private static final long MEDIUM_TIMEOUT_MS = 3L * 60L * 1000L;
    /**
     * Slack for both timers: 2 × 60 × 1000 = 120000 ms.
     */
    private static final long SHORT_TIMEOUT_MS = 2L * 60L * 1000L;
    /**
     * Set to true only by isCancelled() and back to false only by cancel(), both under
     * synchronized(this); scanItems, collectItems, filterItems and postTask read it to refuse work
     * before start.
     */
    private boolean started = false;
    /**
     * Copied into every item built here and used by buildCleanItems when the caller passes no
     * language; isPathExcluded replaces it with any non-empty value.
     */
    private String language = "en";
    /**
     * Held so that processCheckResults can fill androidDataFilter from it; cancel() drops it.
     */
    private ItemSource itemSource = null;
    private AndroidDataFilter androidDataFilter = new AndroidDataFilter();
    /**
     * Its root dir is set by isWhitelisted, and processScanResults uses it to turn task labels
     * into on-disk paths; commitResidualStore, reset and cancel clear it.
     */
    private FileCache cache = new FileCache();
    private CleanCloudHelper config;
    /**
     * Starts at 0, so the first id handed out by nextRequestId is 1.
     */
    private AtomicInteger sequence = new AtomicInteger();
    private PollingTask.PollingPolicy cleanTimerPolicy;
    private PollingTask.PollingPolicy syncTimerPolicy;
    /**
     * Volatile so that the arm methods can skip the lock when the flag is already set; the flag is
     * cleared when the timer's work runs.
     */
    private volatile boolean syncTimerArmed = false;
    private volatile boolean cleanTimerArmed = false;
    private TaskExecutor taskRunner;
    private ResidualLocalQuery residualStore;
    /**
     * Stays 0 until the first query; both timer policies read it through getLastActivityTime.
     */
    private volatile long lastActivityTime = 0;
    /**
     * Substrings; a path containing any of them is dropped by buildDigestItems.
     */
    private String[] excludedPaths;
    private ResidualTaskQueue taskQueue;
    private ResidualCheckQueue checkQueue;
    private PollingTask syncTimer;
    private PollingTask cleanTimer;
    /**
     * syncWorker is fed from checkQueue statistics and processScanResults counts; cleanWorker is
     * fed from taskQueue statistics and processCheckResults counts.
     */
    private volatile ResidualSourceWrapper syncWorker;
    private volatile ResidualSourceWrapper cleanWorker;


    /**
     * The policies are created before the PollingTasks that receive them. The queues start without
     * an executor, and isCancelled attaches taskRunner later.
     */
    public ResidualCloudQueryImpl(Context context, CleanCloudHelper config) {
        this.cleanTimerPolicy = new CleanTimerPolicy();
        this.syncTimerPolicy = new SyncTimerPolicy();
        this.config = config;

        this.taskRunner = new TaskExecutor();
        this.residualStore = new ResidualLocalQuery(context, config);
        // Cached entries in the local store expire after the cache lifetime read from the shared
        // prefs.
        this.residualStore.setExpiryDays(CleanCloudPrefs.getInstance().getCacheLifetime());
        this.taskQueue = new ResidualTaskQueue(context);
        this.checkQueue = new ResidualCheckQueue(context);
        this.cleanTimer = new PollingTask(this.cleanTimerPolicy);
        this.syncTimer = new PollingTask(this.syncTimerPolicy);
        this.syncWorker = new ResidualSourceWrapper(config, 3);
        this.cleanWorker = new ResidualSourceWrapper(config, 1);
    }


    /**
     * Double-checked arming. The volatile read returns fast once the timer is armed, and the
     * recheck under the lock makes sure that concurrent callers schedule the timer only once.
     */
    private void armSyncTimer() {
        if (this.syncTimerArmed) {
            return;
        }
        synchronized (this.syncTimer) {
            if (!this.syncTimerArmed) {
                this.syncTimer.schedule();
                this.syncTimerArmed = true;
            }
        }
    }

    /**
     * Runs as the sync timer's work and at the start of cancel(). The flag is cleared first, so
     * any activity during or after this run arms a fresh schedule. Each queue's statistics move to
     * its worker only when postSize > 0. They are reset right after being applied, so the next
     * flush does not count them twice. The worker lock keeps two flushes from applying the same
     * snapshot. This method returns true in every case.
     */
    private boolean performSync() {
        synchronized (this.syncTimer) {
            if (this.syncTimerArmed) {
                this.syncTimerArmed = false;
            }
        }

        synchronized (this.syncWorker) {
            StatsEntry syncStats = this.checkQueue.getStatistics();
            if (syncStats.postSize > 0) {
                this.syncWorker.applyStats(syncStats);
                this.checkQueue.resetStatistics();
                this.syncWorker.applyStorage();
            }
        }

        synchronized (this.cleanWorker) {
            StatsEntry cleanStats = this.taskQueue.getStatistics();
            if (cleanStats.postSize > 0) {
                this.cleanWorker.applyStats(cleanStats);
                this.taskQueue.resetStatistics();
                this.cleanWorker.applyStorage();
            }
        }
        return true;
    }

    /**
     * Atomic, so concurrent queries get distinct ids: 1, 2, 3 and so on. After Integer.MAX_VALUE
     * the counter wraps to negative values.
     */
    private int nextRequestId() {
        return sequence.incrementAndGet();
    }

    /**
     * Answers ResidualTaskQueue.matchesItem and returns false for every batch.
     */
    private boolean canRunBatchListener(Collection collection, ScanListener input) {
        return false;
    }

    /**
     * Serves as the clean timer's idle check. Only when the store reports idle are the file cache
     * and the excluded-dir set dropped and the pools shrunk. Dropping the set makes the next
     * processCheckResults reload it from itemSource. The armed flag is also cleared, so the next
     * query re-arms the timer. When the store is not idle, nothing changes and the timer stays
     * armed.
     */
    private boolean commitResidualStore() {
        boolean isIdle = residualStore.isIdle();
        if (isIdle) {
            cache.clear();
            androidDataFilter.clearExcludedDirs();
            taskRunner.reduceCorePools();
            this.cleanTimerArmed = false;
        }
        return isIdle;
    }

    /**
     * The timestamp is written before the timers are armed, so the policies see the current
     * activity when they are scheduled.
     */
    private void onActivity() {
        setLastActivityTime(System.currentTimeMillis());
        armCleanTimer();
        armSyncTimer();
    }

    public void setLastActivityTime(long currentTimeMillis) {
        this.lastActivityTime = currentTimeMillis;
    }

    /**
     * Same double-checked pattern as armSyncTimer, guarded by the cleanTimer monitor.
     */
    private void armCleanTimer() {
        if (this.cleanTimerArmed) {
            return;
        }
        synchronized (this.cleanTimer) {
            if (!this.cleanTimerArmed) {
                this.cleanTimer.schedule();
                this.cleanTimerArmed = true;
            }
        }
    }

    /**
     * Reads only taskQueue statistics and copies their fields one to one. The statistics are not
     * reset here, so repeated calls return the same values until performSync resets them.
     */
    @Override
    public ScanStats getScanStats() {
        ScanStats scanStats = new ScanStats();
        StatsEntry cleanWorkerStats = this.taskQueue.getStatistics();
        scanStats.cacheSize = cleanWorkerStats.timeMillis;
        scanStats.totalSize = cleanWorkerStats.type;
        scanStats.scannedCount = cleanWorkerStats.postSize;
        scanStats.networkType = cleanWorkerStats.networkType;
        scanStats.completed = cleanWorkerStats.success;
        return scanStats;
    }

    @Override
    public void startQuery() {

    }

    @Override
    public String getQueryId() {
        return this.residualStore.getDefaultLanguage();
    }


    public boolean canDeleteResidual(String s, int i) {
        return false;
    }

    public long getLastActivityTime() {
        return this.lastActivityTime;
    }

    public void onPathRemoved(String s) {

    }

    /**
     * Returns the root directory that isWhitelisted last gave to the FileCache.
     */
    @Override
    public String getVersion() {
        return this.cache.getRootDir();
    }

    @Override
    public void reset() {
        this.cache.clear();
    }

    /**
     * Cancels the runner's tasks, then calls schedule again on any timer still marked armed; both
     * armed flags keep their values.
     */
    @Override
    public void release() {
        this.taskRunner.cancelAll();
        if (this.cleanTimerArmed) {
            this.cleanTimer.schedule();
        }
        if (this.syncTimerArmed) {
            this.syncTimer.schedule();
        }
    }


    /**
     * Answers ResidualCheckQueue.matchesItem and returns false for every batch.
     */
    private boolean isRecordExcluded(Collection collection, ProgressListener input) {
        return false;
    }

    /**
     * Matching is by substring anywhere in the path, not by prefix. For example, with excluded
     * "cache", both "a/cache/b" and "mycache" are dropped. With a null or empty path, or no
     * excluded list, nothing is excluded.
     */
    private boolean isExcludedPath(String path) {
        if (TextUtils.isEmpty(path)) return false;
        if (this.excludedPaths == null || path.length() == 0) return false;

        for (String excludePath : this.excludedPaths) {
            if (path.contains(excludePath)) return true;
        }

        return false;
    }

    @Override
    public String getCachePath() {
        return residualStore.getLanguage();
    }

    /**
     * Builds one ScanResult per input path, in input order, with no exclusion filtering. The
     * payload name is the digest of the whole path, and page is a fresh PageInfo. The elements
     * must be Strings. Returns null when no digest instance is available.
     */
    private Collection toCheckItems(Collection collection) {
        MessageDigest messageDigest = DigestUtils.getDigest();
        if (messageDigest == null) {
            return null;
        }
        ArrayList items = new ArrayList(collection.size());

        Iterator iterator = collection.iterator();
        while (iterator.hasNext()) {
            String itemPath = (String) iterator.next();
            ResidualModels.NameHolder entryName = buildCheckItem(messageDigest, itemPath);
            ScanResult result = new ScanResult();
            result.page = new PageInfo();
            result.name = this.language;
            result.payload = entryName;
            result.path = itemPath;
            items.add(result);
        }

        return items;
    }

    /**
     * Ends a started session; it does nothing if not started. performSync runs first, so pending
     * statistics reach the workers before the queue is cancelled and the store reset. Both timers'
     * pending posts are removed from the shared executor. Only cleanTimerArmed needs clearing
     * here, because performSync has already cleared the sync flag. A new session needs
     * isCancelled() again.
     */
    @Override
    public void cancel() {
        synchronized (this) {
            if (!this.started) {
                return;
            }

            performSync();
            this.itemSource = null;
            this.started = false;
            this.taskRunner.stopAll();
            this.taskQueue.cancel();

            residualStore.resetAll();
            startQuery();

            cache.clear();
            this.androidDataFilter.clearExcludedDirs();
            com.xiaomi.mecloud.TaskExecutor.getInstance().removeTask(this.syncTimer);
            com.xiaomi.mecloud.TaskExecutor.getInstance().removeTask(this.cleanTimer);
            this.cleanTimerArmed = false;
        }
    }

    /**
     * Acts as the start call. The first call after construction or after cancel() gives both
     * queues the task runner and sets started. It returns true in every case, and repeated calls
     * change nothing.
     */
    @Override
    public boolean isCancelled() {
        synchronized (this) {
            if (!this.started) {
                this.taskQueue.setExecutor(this.taskRunner);
                this.checkQueue.setExecutor(this.taskRunner);
                this.started = true;
            }
        }
        return true;
    }

    /**
     * Sets the language used for new items and by the store. A null or empty value is ignored, and
     * the method returns false.
     */
    @Override
    public boolean isPathExcluded(String language) {
        if (TextUtils.isEmpty(language)) return false;

        this.language = language;

        this.residualStore.setLanguage(language);
        return true;
    }

    /**
     * A null source is rejected with false. The excluded-dir set is built from the source lazily,
     * at most once until it is cleared.
     */
    @Override
    public boolean matchesSource(ItemSource source) {
        if (null == source) return false;
        this.itemSource = source;
        return true;
    }

    /**
     * Sets the FileCache root dir and returns the FileCache's result.
     */
    @Override
    public boolean isWhitelisted(String path) {
        return cache.setRootDir(path);
    }

    /**
     * Turns the CleanTasks found on disk by processScanResults into CleanItems keyed by
     * buildPathEntry over each task's package path. Each task is linked to its item through
     * task.item. No path exclusion is applied. Returns null when no digest is available.
     */
    private Collection toPendingItems(Collection collection) {
        MessageDigest messageDigest = DigestUtils.getDigest();
        if (messageDigest == null) {
            return null;
        }

        ArrayList result = new ArrayList(collection.size());

        Iterator itemIterator = collection.iterator();
        while (itemIterator.hasNext()) {
            CleanTask task = (CleanTask) itemIterator.next();
            ResidualModels.Entry itemKey = buildPathEntry(messageDigest, task.packageName);
            CleanItem state = new CleanItem();
            state.category = new QueryState();
            state.description = this.language;
            state.target = itemKey;
            state.path = task.packageName;
            task.item = state;
            result.add(state);
        }

        return result;
    }

    /**
     * Rejected with false before start, and for a null listener or a null or empty collection.
     * Otherwise the items get a fresh request id and go to the task queue.
     */
    @Override
    public boolean scanItems(final Collection targetItems, final ScanListener scanListener,
                                  final boolean playNow, boolean force) {
        if (!this.started) {
            return false;
        }
        if (targetItems == null || scanListener == null || targetItems.isEmpty()) {
            return false;
        }
        int requestId = nextRequestId();
        return dispatchCheck(requestId, targetItems, scanListener, playNow, force);
    }

    /**
     * onStart reaches the listener with the id before any work is queued. Excluded paths are
     * dropped while the items are built, and null is handed to the queue when no digest is
     * available. processCheckResults also reuses this method to re-query residuals it finds.
     */
    private boolean dispatchCheck(int requestId, Collection checkItems, ScanListener scanListener,
                                  boolean isCancelled, boolean showNow) {
        onActivity();
        scanListener.onStart(requestId);
        Collection digestItems = buildDigestItems(checkItems);
        return this.taskQueue.query(digestItems, scanListener, isCancelled, showNow, requestId);
    }

    /**
     * Same checks as scanItems, but the string paths become ScanResults and go to the check queue.
     * onProgress receives the new id before the conversion.
     */
    @Override
    public boolean collectItems(final Collection targetItems, final ProgressListener progressListener,
                                     final boolean playNow, final boolean isCached) {
        //params check
        if (!this.started) {
            return false;
        }
        if (targetItems == null || progressListener == null || targetItems.isEmpty()) {
            return false;
        }

        onActivity();
        int requestId = nextRequestId();
        progressListener.onProgress(requestId);
        Collection gcCheckItems = toCheckItems(targetItems);
        return checkQueue.query(gcCheckItems, progressListener, playNow, isCached, requestId);
    }

    /**
     * Hashes the full path with digestPath; path entries use digestString instead.
     */
    private ResidualModels.NameHolder buildCheckItem(MessageDigest messageDigest, String itemPath) {
        ResidualModels.NameHolder interItem = new ResidualModels.NameHolder();
        String hashValue = DigestUtils.digestPath(messageDigest, itemPath);
        interItem.name = hashValue;
        return interItem;
    }


    /**
     * Blocking variant of collectItems. The items are queued with a ResidualWaiter as listener,
     * the calling thread waits up to searchKey ms, and the same item objects are returned, holding
     * whatever processing has filled in by then. Because Object.wait(0) has no time limit, a
     * searchKey of 0 waits until the waiter is notified. The waiter wakes early only on an
     * onItemsFound call that carries true; otherwise the full timeout elapses.
     */
    @Override
    public Collection filterItems(Collection collection, boolean z, long searchKey) {
        // param check
        if (!this.started) {
            return null;
        }
        if (collection == null || collection.isEmpty()) {
            return null;
        }
        Collection checkItems = toCheckItems(collection);
        if (checkItems == null) {
            return null;
        }
        onActivity();
        ResidualWaiter waiter = new ResidualWaiter(checkItems);
        int requestId = nextRequestId();
        waiter.onProgress(requestId);
        checkQueue.query(checkItems, waiter, false, z, requestId);
        waiter.waitForResult(searchKey);
        waiter.onComplete();
        return checkItems;
    }

    /**
     * Wraps the single path in a list for filterItems and returns the first ScanResult, or null
     * when filterItems returns null or an empty result.
     */
    @Override
    public ScanResult queryResult(String path, boolean force, long timeout) {
        ArrayList scanResult = new ArrayList(1);
        scanResult.add(path);

        Collection queryList = filterItems(scanResult, force, timeout);
        return queryList == null || queryList.isEmpty() ?
                null : (ScanResult) queryList.iterator().next();
    }

    @Override
    public int queryCount(long timeoutMillis, boolean removePending) {
        return taskRunner.waitForPending(timeoutMillis, removePending);
    }

    /**
     * Looks up one path, or every ancestor prefix of it, in the local store in the given language.
     * It returns only items whose size is 0 and whose category state is 2, or null when none
     * qualify. Unlike the queue queries, this lookup does not require start.
     */
    @Override
    public CleanItem[] buildCleanItems(String targetPath, boolean findAll,
                                       boolean cached, String queryLanguage) {
        if (targetPath == null) {
            return null;
        }
        int targetLength = targetPath.length();
        if (targetLength == 0) {
            return null;
        }

        //消除前后的/
        while (targetPath.startsWith(File.separator)) {
            targetPath = targetPath.substring(1);
        }
        while (targetPath.endsWith(File.separator)) {
            targetPath = targetPath.substring(0, targetPath.length() - 1);
        }
        if (targetPath.length() == 0) {
            return null;
        }

        //lang check
        if (TextUtils.isEmpty(queryLanguage)) {
            queryLanguage = this.language;
        }

        onActivity();
        StringBuilder midPath = new StringBuilder(targetPath.length());
        ArrayList checkDirs;
        // Without findAll, only the full trimmed path is checked.
        if (!findAll) {

            checkDirs = new ArrayList(1);
            checkDirs.add(targetPath);
        } else {

            // 多层目录
            String[] targetDirs = targetPath.split("/");
            checkDirs = new ArrayList(targetDirs.length);
            for (int i = 0; i < targetDirs.length; i++) {
                midPath.append(targetDirs[i]);

                String path = midPath.toString();
                checkDirs.add(path);
                midPath.append(File.separator);
            }
        }

        // Excluded paths are dropped here, so pathEntries can be shorter than checkDirs.
        Collection pathEntries = buildDigestItems(checkDirs);
        this.residualStore.queryDirsInLang(pathEntries, cached, queryLanguage);
        int resultCount = 0;

        Iterator cleanItems = pathEntries.iterator();
        while (cleanItems.hasNext()) {
            CleanItem itemInfo = (CleanItem) cleanItems.next();
            // First pass counts matches so that the returned array has the exact size; the second
            // pass fills it using the same condition.
            if (itemInfo.size == 0 && itemInfo.category.state == 2) {
                resultCount++;
            }
        }
        if (resultCount <= 0) {
            return null;
        }

        CleanItem[] result = new CleanItem[resultCount];
        int index = 0;
        Iterator itIterator = pathEntries.iterator();
        while (itIterator.hasNext()) {
            CleanItem itemKey = (CleanItem) itIterator.next();
            if (itemKey.size == 0 && itemKey.category.state == 2) {
                // Keeps the writes within the array sized by the first pass.
                if (index >= resultCount) {
                    return result;
                }
                result[index] = itemKey;
                index++;
            }
        }
        return result;
    }

    /**
     * Counts as activity, then asks the store directly; no started check is made.
     */
    @Override
    public ItemInfo findItem(int i, String str) {
        onActivity();
        return residualStore.queryDirInfo(i, str);
    }

    /**
     * Elements must be Strings. Any path rejected by isExcludedPath is skipped, so the result may
     * be shorter than the input. Returns null when no digest instance is available.
     */
    private Collection buildDigestItems(Collection pendingPath) {
        MessageDigest messageDigest = DigestUtils.getDigest();
        if (messageDigest == null) {
            return null;
        }
        ArrayList interItems = new ArrayList(pendingPath.size());

        Iterator itemIterator = pendingPath.iterator();

        while (itemIterator.hasNext()) {
            String path = (String) itemIterator.next();
            if (isExcludedPath(path)) {
                continue;
            }
            ResidualModels.Entry key = buildPathEntry(messageDigest, path);
            CleanItem item = new CleanItem();
            item.category = new QueryState();
            item.description = this.language;
            item.target = key;
            item.path = path;
            interItems.add(item);
        }
        return interItems;
    }

    /**
     * value is always the digest of the whole path. name digests the first two segments separately
     * and keeps the rest in plain text, joined by '+'. Examples: "abc" gives name = value. "abc/"
     * gives digest(abc). "a/b" and "a/b/" give digest(a)+digest(b). "a/b/c/d" gives
     * digest(a)+digest(b)+c/d. An empty path or a missing digest returns an entry with neither
     * field set.
     */
    private ResidualModels.Entry buildPathEntry(MessageDigest messageDigest, String path) {
        ResidualModels.Entry entry = new ResidualModels.Entry();
        if (TextUtils.isEmpty(path) || messageDigest == null) {
            return entry;
        }

        String hashValue = DigestUtils.digestString(messageDigest, path);
        entry.value = hashValue;
        StringBuilder nameBuilder = new StringBuilder();
        String pathKey = null;
        String internalKey = null;
        String remainder = null;
        int pathLength = path.length() - 1;

        int firstSeparator = path.indexOf(File.separatorChar);
        if (-1 == firstSeparator) {
            entry.name = hashValue;
            return entry;
        }

        // The only separator is the last character, so the first segment is the path without its
        // trailing separator.
        if (firstSeparator == pathLength) {
            internalKey = path.substring(0, pathLength);
        } else {
            internalKey = path.substring(0, firstSeparator);
            int secondSeparator = path.indexOf(File.separatorChar, (firstSeparator + 1));
            if (-1 == secondSeparator) {

                pathKey = path.substring(firstSeparator + 1);
            } else {
                pathKey = path.substring(firstSeparator + 1, secondSeparator);

                // A separator at the very end leaves no remainder, so "a/b/" keys the same as
                // "a/b".
                if (secondSeparator != pathLength) {
                    remainder = path.substring(secondSeparator + 1);
                }
            }
        }

        //build key: digest(first dir) + digest(second dir) + plain remainder
        if (internalKey != null) {
            internalKey = DigestUtils.digestString(messageDigest, internalKey);
            nameBuilder.append(internalKey);
        }
        if (pathKey != null) {
            String internalKeyDigest = DigestUtils.digestString(messageDigest, pathKey);
            nameBuilder.append('+').append(internalKeyDigest);
        }
        if (remainder != null) {
            nameBuilder.append('+').append(remainder);
        }

        entry.name = nameBuilder.toString();
        return entry;
    }


    /**
     * The task queue's prepare hook, which has the store query the directories for the batch.
     */
    private boolean isCleanable(Collection collection, ScanListener input) {
        return this.residualStore.queryDirs(collection);
    }

    /**
     * The task queue's shouldSkip answer: true when the item's category state is 0 or the item is
     * selected.
     */
    private boolean shouldRetry(CleanItem item, ScanListener scanListener) {
        if (item.category.state == 0 || item.selected) {
            return true;
        }
        return false;
    }

    /**
     * Batch callback of the task queue. Items with size 0 and flags 1 whose state is non-zero are
     * cached in the store. Selected items with a non-zero size and state are reset to size 0 and
     * flags 3, so they count as cached. Items with size 0 and non-zero state are then counted by
     * flag. Example: a flags-1 item, a selected size-5 item and a state-0 item give online 2,
     * empty 1, cached 1, error 0.
     */
    private void processCheckResults(final Collection checkItems, final ScanListener scanListener,
                                     boolean playNow, int taskType, int resultSize, int pass) {
        LinkedList unprocessedInfos = null;
        int emptyInfoCount = 0;
        int errorInfoCount = 0;
        int cachedInfoCount = 0;

        int onlineInfoCount = 0;

        Iterator iterator = checkItems.iterator();
        while (iterator.hasNext()) {
            CleanItem itemInfo = (CleanItem) iterator.next();

            if (itemInfo.size == 0 && itemInfo.flags == 1) {
                QueryState queryState = itemInfo.category;
                if (queryState != null && queryState.state != 0) {

                    if (unprocessedInfos == null) unprocessedInfos = new LinkedList();
                    unprocessedInfos.add(itemInfo);
                }
            }
            if (itemInfo.size != 0 && itemInfo.selected) {
                QueryState queryState = itemInfo.category;
                if (queryState != null && queryState.state != 0) {

                    itemInfo.size = 0;
                    itemInfo.flags = 3;
                }
            }
            if (itemInfo.size != 0) continue;

            if (itemInfo.category.state == 0) {
                continue;
            }

            onlineInfoCount++;

            int flag = itemInfo.flags;
            switch (flag) {
                case 3: {
                    cachedInfoCount++;
                    break;
                }
                case 2: {
                    errorInfoCount++;
                    break;
                }
                case 1: {
                    emptyInfoCount++;
                }
            }

        }
        // Argument order is error, cached, empty, online.
        this.cleanWorker.updateCounts(errorInfoCount, cachedInfoCount, emptyInfoCount, onlineInfoCount);

        this.residualStore.cacheDirs(unprocessedInfos);

        // Does nothing once the set is loaded; after commitResidualStore or cancel clears it, the
        // set is rebuilt from the current source.
        this.androidDataFilter.loadExcludedDirs(this.itemSource);

        // Residuals found in this batch are reported with a new id and sent back through the task
        // queue. The batch's taskType serves as the request id of that follow-up, and onStart
        // receives it again. onItemsCleaned for the original batch follows.
        Collection residuals = ResidualScanner.collectResiduals(checkItems, this.cache, androidDataFilter);
        if (scanListener != null) {
            if (residuals != null && !residuals.isEmpty()) {
                int foundId = nextRequestId();
                scanListener.onItemsFoundCount(taskType, residuals, foundId);

                dispatchCheck(taskType, residuals, scanListener, false, false);
            }
            scanListener.onItemsCleaned(taskType, checkItems, playNow);
        }
    }

    private boolean isCheckCancelled(ScanListener scanListener) {
        return scanListener.shouldStop();
    }

    /**
     * The check queue's prepare hook, which has the store query the packages for the batch.
     */
    private boolean isCleanableByCollection(Collection checkItems, ProgressListener scanResults) {
        return residualStore.queryPackages(checkItems);
    }

    /**
     * The check queue's shouldSkip answer: true when the page count is 0 or the result is cached.
     */
    private boolean shouldRetryItem(ScanResult scanResult, ProgressListener scanListener) {
        PageInfo pageInfo = scanResult.page;
        if (pageInfo.count == 0) {
            return true;
        }
        if (scanResult.cached) {
            return true;
        }
        return false;
    }

    /**
     * Batch callback of the check queue. Results with pageIndex 0, pageSize 1 and a non-zero page
     * count are cached in the store. Cached results with non-zero pageIndex and count are
     * rewritten to pageIndex 0, pageSize 3. Results that have page items move to count 3. Each
     * result then lands in exactly one list: cacheCleanableItems if at least one of its task paths
     * exists on disk, otherwise newPackages.
     */
    private void processScanResults(final Collection scanResults, final ProgressListener progressListener,
                                    final boolean playNow, int cachedItems, int availableSpace, int newItemCount) {
        LinkedList newMetadataList = null;
        LinkedList cacheCleanableItems = null;
        boolean cleanCache = true;
        LinkedList cleanCacheMetadata = null;
        LinkedList newPackages = null;
        int itemsWithinThreshold = 0;
        int itemsEmptyAndSmall = 0;
        int emptyItems = 0;
        int packageCount = 0;

        Iterator iterator = scanResults.iterator();

        while (iterator.hasNext()) {
            ScanResult scanResult = (ScanResult) iterator.next();

            if (scanResult.pageIndex == 0 && scanResult.pageSize == 1) {
                PageInfo pageInfo = scanResult.page;
                if (pageInfo != null && pageInfo.count != 0) {

                    if (newMetadataList == null) newMetadataList = new LinkedList();
                    newMetadataList.add(scanResult);
                }
            }
            if (scanResult.pageIndex != 0 && scanResult.cached) {
                PageInfo pageInfo = scanResult.page;
                if (pageInfo != null && pageInfo.count != 0) {

                    // 数据更新
                    scanResult.pageIndex = 0;
                    scanResult.pageSize = 3;
                }
            }
            PageInfo pageInfo = scanResult.page;
            // 改变 page.items 状态
            if (pageInfo != null && pageInfo.items != null && !pageInfo.items.isEmpty() && pageInfo.count != 3) {

                // Once count is 3 the result is treated as resolved: pageIndex becomes 0, and
                // successful results get pageSize 2.
                pageInfo.count = 3;
                if (scanResult.pageIndex != 0) {
                    scanResult.pageIndex = 0;
                }
                if (scanResult.success && scanResult.pageSize != 2) {
                    scanResult.pageSize = 2;
                }
            }

            // resolve each task's local path and keep the ones that exist on disk
            boolean refreshed = false;
            if (scanResult.pageIndex == 0 && (pageInfo = scanResult.page) != null && pageInfo.items != null && !pageInfo.items.isEmpty()) {
                Iterator taskIterator = scanResult.page.items.iterator();
                while (taskIterator.hasNext()) {
                    CleanTask cleanTask = (CleanTask) taskIterator.next();
                    if (!TextUtils.isEmpty(cleanTask.label)) {
                        // Tasks with an empty label, or whose label maps to no path, are left
                        // without a package name and are neither enabled nor collected.
                        String packageName = this.cache.parseKeyToPath(cleanTask.label);
                        if (!TextUtils.isEmpty(packageName)) {
                            cleanTask.packageName = packageName;

                            String gcPath = this.cache.buildPath(packageName);
                            File path = new File(gcPath);
                            cleanTask.enabled = path.exists();
                            if (cleanTask.enabled) {
                                if (cleanCacheMetadata == null) cleanCacheMetadata = new LinkedList();
                                cleanCacheMetadata.add(cleanTask);
                                refreshed = true;
                            }
                        }
                    }
                }

                if (refreshed) {
                    if (cacheCleanableItems == null) cacheCleanableItems = new LinkedList();
                    cacheCleanableItems.add(scanResult);
                } else {
                    if (newPackages == null) newPackages = new LinkedList();
                    newPackages.add(scanResult);
                }
            } else {
                if (newPackages == null) newPackages = new LinkedList();
                newPackages.add(scanResult);
            }

            // packageCount grows for every result with pageIndex 0 and a non-zero count, including
            // pageSize values outside 1 to 3, which increment no other counter.
            if (scanResult.pageIndex == 0 && scanResult.page.count != 0) {
                packageCount++;
                int code = scanResult.pageSize;
                switch (code) {
                    case 3: {
                        emptyItems++;
                        break;
                    }
                    case 2: {
                        itemsEmptyAndSmall++;
                        break;
                    }
                    case 1: {
                        itemsWithinThreshold++;
                        break;
                    }
                    default: {
                        continue;
                    }
                }

            }
        }

        this.syncWorker.updateCounts(itemsEmptyAndSmall, emptyItems, itemsWithinThreshold, packageCount);

        this.residualStore.cachePackages(newMetadataList);

        // Results with existing paths get a follow-up task-queue query over their tasks. Its
        // ResidualCallbackTask forwards those results to the listener once that query reports that
        // it is finished.
        if (cacheCleanableItems != null && cleanCacheMetadata != null) {
            int nextId = nextRequestId();
            Collection pendingItems = toPendingItems(cleanCacheMetadata);
            ResidualCallbackTask handler =
                    new ResidualCallbackTask(cachedItems, playNow, progressListener, cacheCleanableItems);
            this.taskQueue.queryWithFlags(pendingItems, handler, false, false, true, nextId);
        }
        if (newPackages != null && progressListener != null) {
            // The final flag is true only when playNow is true and no follow-up was queued.
            // Example: playNow true with no existing paths gives true. With a follow-up pending it
            // gives false, and the completion signal then comes from the ResidualCallbackTask.
            progressListener.onItemsFound(cachedItems, newPackages,
                    !playNow || cacheCleanableItems != null ? false : cleanCache);
        }
    }


    private boolean isScanCancelled(ProgressListener scanResults) {
        return scanResults.shouldStop();
    }

    /**
     * Drops the timer's pending run and posts it again delayed.
     * Nothing is posted before start.
     */
    private boolean postTask(Runnable runnable, long delayMillis) {
        // Until isCancelled() has run, the timer policies cannot post anything; cancel() removes
        // the same runnables from this shared executor.
        if (!this.started) {
            return false;
        }
        com.xiaomi.mecloud.TaskExecutor.getInstance().removeTask(runnable);
        return com.xiaomi.mecloud.TaskExecutor.getInstance().postDelayed(runnable, delayMillis);
    }

    /**
     * Stored by reference and read by isExcludedPath; null turns path exclusion off.
     */
    @Override
    public void setPaths(String[] paths) {
        excludedPaths = paths;
    }

    /**
     * Listener for the follow-up query started by processScanResults. Start and count events are
     * ignored. When the follow-up batch finishes with playNow true, the scan results saved at
     * creation go to the original ProgressListener with the saved type and flag. shouldStop defers
     * to that listener, so stopping it also stops the follow-up.
     */
    private static class ResidualCallbackTask implements ScanListener {
        int type;
        boolean force;
        ProgressListener callback;
        LinkedList items;

        ResidualCallbackTask(int type, boolean force, ProgressListener callback, LinkedList items) {
            this.type = type;
            this.callback = callback;
            this.items = items;
            this.force = force;
        }

        @Override
        public void onStart(int type) {

        }

        @Override
        public void onItemsFoundCount(int type, Collection collection, int code) {

        }

        @Override
        public void onItemsCleaned(int type, Collection collection, boolean playNow) {
            if (playNow && this.callback != null) {
                this.callback.onItemsFound(this.type, this.items, this.force);
            }
        }

        @Override
        public boolean shouldStop() {
            return this.callback != null ? this.callback.shouldStop() : false;
        }
    }

    /**
     * Blocking ProgressListener used by filterItems. notifyReady and waitForResult share this
     * object's monitor, and waitForResult checks the flag before waiting. A notification that
     * arrives before the wait therefore returns at once instead of being lost.
     */
    private static class ResidualWaiter implements ProgressListener {
        Collection items;
        private volatile boolean notified = false;
        private volatile boolean cancelled = false;

        ResidualWaiter(Collection items) {
            this.items = items;
        }

        @Override
        public void onProgress(int i) {
        }

        void reset() {
            this.notified = false;
        }

        void notifyReady() {
            synchronized (this) {
                notifyAll();
                this.notified = true;
            }
        }

        boolean isNotified() {
            return this.notified;
        }

        void onComplete() {

        }

        @Override
        public void onItemsFound(int type, Collection residuals, boolean playNow) {
            if (playNow) {
                this.notifyReady();
            }
        }

        @Override
        public boolean shouldStop() {
            return this.cancelled;
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        /**
         * Returns true both on notification and on timeout, so a caller cannot tell them apart;
         * returns false only when interrupted.
         */
        boolean waitForResult(long timeoutMillis) {
            boolean ret = true;
            synchronized (this) {
                if (this.notified) {
                    return true;
                } else {
                    try {
                        this.wait(timeoutMillis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        ret = false;
                    }

                    return ret;
                }
            }
        }
    }

    /**
     * Path filter for ResidualScanner. A path matches when, lowercased, it starts with
     * "android/data/" and the segment right after that prefix is in the loaded set. Example:
     * "Android/Data/com.foo/cache" gives "com.foo", and so does "android/data/com.foo". Set
     * entries are compared as loaded, so only lowercase entries can match.
     */
    private class AndroidDataFilter implements ResidualScanner.PathFilter {
        private static final String ANDROID_DATA_PREFIX = "android/data/";
        /**
         * Volatile so that isExcludedDir can read the current set without taking the lock.
         */
        private volatile HashSet excludedDirs = null;

        /**
         * Loads at most once until cleared. A null source, or one with no items, leaves the set
         * null, so a later call tries again.
         */
        public void loadExcludedDirs(ItemSource itemSource) {
            synchronized (this) {
                if (this.excludedDirs != null) {
                    return;
                }

                if (itemSource == null) return;

                Collection<String> excludedDirs = itemSource.getItems();
                HashSet dirsSet = null;
                if (excludedDirs != null && !excludedDirs.isEmpty()) {
                    dirsSet = new HashSet();
                    Iterator dirIterator = excludedDirs.iterator();
                    while (dirIterator.hasNext()) {
                        String dir = (String) dirIterator.next();

                        dirsSet.add(dir);
                    }
                }

                this.excludedDirs = dirsSet;
            }
        }

        public boolean isExcludedDir(String dirPath) {
            if (TextUtils.isEmpty(dirPath)) return false;
            HashSet dirs = this.excludedDirs;
            if (dirs == null) return false;

            return dirs.contains(dirPath);
        }

        /**
         * The reference is swapped to null under the lock and the old set is emptied outside it. A
         * reader still holding the old set can see it empty.
         */
        public void clearExcludedDirs() {
            HashSet clearDirs = null;
            synchronized (this) {
                if (this.excludedDirs != null) {
                    clearDirs = this.excludedDirs;
                    this.excludedDirs = null;
                }
            }

            if (clearDirs != null) {
                clearDirs.clear();
            }
        }

        @Override
        public boolean matches(String itemPath) {
            boolean matches = false;

            String path = itemPath.toLowerCase();

            if (!path.startsWith(ANDROID_DATA_PREFIX)) {
                matches = false;
            } else {
                int pathIdx = path.indexOf('/', ANDROID_DATA_PREFIX.length());
                String dirName = -1 != pathIdx ? path.substring(ANDROID_DATA_PREFIX.length(), pathIdx) : path.substring(ANDROID_DATA_PREFIX.length());
                matches = isExcludedDir(dirName);
            }

            return matches;
        }
    }

    /**
     * Adapter that makes BatchQueryLogic hooks work on ScanResults with a ProgressListener.
     * processBatch goes to processScanResults, matchesItem to isRecordExcluded, isCancelled to the
     * listener's shouldStop, shouldSkip to shouldRetryItem, and prepare to the store's package
     * query.
     */
    private class ResidualCheckQueue extends BatchQueryLogic {


        public ResidualCheckQueue(Context context) {
            super(context);
        }

        @Override
        protected void processBatch(Collection collection, Object input, boolean playNow, int code1, int code2, int code3) {
            runBatchItems(collection, (ProgressListener) input, playNow, code1, code2, code3);
        }

        @Override
        protected boolean matchesItem(Collection collection, Object listener) {
            return canRunBatch(collection, (ProgressListener) listener);
        }

        @Override
        protected boolean isCancelled(Object input) {
            return isCheckCancelled((ProgressListener) input);
        }

        protected boolean canRunBatch(Collection collection, ProgressListener listener) {
            return ResidualCloudQueryImpl.this.isRecordExcluded(collection, listener);
        }

        @Override
        protected boolean shouldSkip(Object input, Object listener) {
            return shouldRunItem((ScanResult) input, (ProgressListener) listener);
        }

        @Override
        protected boolean prepare(Collection collection, Object listener) {
            return canRunItems(collection, (ProgressListener) listener);
        }

        protected boolean canRunItems(Collection collection, ProgressListener listener) {
            return ResidualCloudQueryImpl.this.isCleanableByCollection(collection, listener);
        }

        protected boolean shouldRunItem(ScanResult scanResult, ProgressListener listener) {
            return ResidualCloudQueryImpl.this.shouldRetryItem(scanResult, listener);
        }

        protected void runBatchItems(Collection collection, ProgressListener listener, boolean playNow,
                                     int code1, int code2, int code3) {
            ResidualCloudQueryImpl.this.processScanResults(
                    collection, listener, playNow, code1, code2, code3);
        }

        protected boolean isCheckCancelled(ProgressListener listener) {
            return ResidualCloudQueryImpl.this.isScanCancelled(listener);
        }
    }

    /**
     * Same adapter for CleanItems with a ScanListener. processBatch goes to processCheckResults,
     * matchesItem to canRunBatchListener, shouldSkip to shouldRetry, prepare to the store's
     * directory query, and isCancelled to the listener's shouldStop.
     */
    private class ResidualTaskQueue extends BatchQueryLogic {


        public ResidualTaskQueue(Context context) {
            super(context);
        }

        @Override
        protected void processBatch(Collection collection, Object input, boolean playNow, int code1, int code2, int code3) {
            runBatchItems(collection, (ScanListener) input, playNow, code1, code2, code3);
        }

        @Override
        protected boolean matchesItem(Collection collection, Object listener) {
            return canRunBatch(collection, (ScanListener) listener);
        }

        @Override
        protected boolean isCancelled(Object input) {
            return isCheckCancelled((ScanListener) input);
        }

        protected boolean canRunBatch(Collection collection, ScanListener listener) {
            return ResidualCloudQueryImpl.this.canRunBatchListener(collection, listener);
        }

        @Override
        protected boolean shouldSkip(Object input, Object listener) {
            return shouldRunItem((CleanItem) input, (ScanListener) listener);
        }

        @Override
        protected boolean prepare(Collection collection, Object listener) {
            return canRunItems(collection, (ScanListener) listener);
        }

        protected boolean canRunItems(Collection collection, ScanListener listener) {
            return ResidualCloudQueryImpl.this.isCleanable(collection, listener);
        }

        protected boolean shouldRunItem(CleanItem cleanItem, ScanListener listener) {
            return ResidualCloudQueryImpl.this.shouldRetry(cleanItem, listener);
        }

        protected void runBatchItems(Collection collection, ScanListener listener, boolean playNow,
                                     int code1, int code2, int code3) {
            ResidualCloudQueryImpl.this.processCheckResults(
                    collection, listener, playNow, code1, code2, code3);
        }

        protected boolean isCheckCancelled(ScanListener listener) {
            return ResidualCloudQueryImpl.this.isCheckCancelled(listener);
        }
    }

    /**
     * Sync timer: every run flushes queue statistics through performSync and reports true. It runs
     * on a 3-minute interval with 2 minutes of slack, posted through postTask.
     */
    private class SyncTimerPolicy implements PollingTask.PollingPolicy {
        @Override
        public boolean isIdle() {
            return performSync();
        }

        @Override
        public long getLastActivityTime() {
            return ResidualCloudQueryImpl.this.getLastActivityTime();
        }

        @Override
        public long getIntervalMillis() {
            return MEDIUM_TIMEOUT_MS;
        }

        @Override
        public long getSlackMillis() {
            return SHORT_TIMEOUT_MS;
        }

        @Override
        public boolean postDelayed(Runnable runnable, long millis) {
            return postTask(runnable, millis);
        }
    }

    /**
     * Clean timer: every run calls commitResidualStore, which reports true only after clearing
     * caches for an idle store. It runs on a 15-minute interval with 2 minutes of slack.
     */
    private class CleanTimerPolicy implements PollingTask.PollingPolicy {
        @Override
        public boolean isIdle() {
            return commitResidualStore();
        }

        @Override
        public long getLastActivityTime() {
            return ResidualCloudQueryImpl.this.getLastActivityTime();
        }

        @Override
        public long getIntervalMillis() {
            return LONG_TIMEOUT_MS;
        }

        @Override
        public long getSlackMillis() {
            return SHORT_TIMEOUT_MS;
        }

        @Override
        public boolean postDelayed(Runnable runnable, long millis) {
            return postTask(runnable, millis);
        }
    }
}
