/*
 * Totals the size, directory count and file count of a directory tree, and separately finds the
 * highest directories that hold only empty folders. A tree walk scans two levels at a time.
 * Directories found deeper are pushed on a segmented LIFO stack and scanned later, so recursion
 * depth stays bounded. The walk goes through scanQuietly when NativeLoader loads the library and
 * through java.io otherwise. The empty-folder search queries MediaStore, checks each folder on
 * disk, then climbs parent by parent. ScanProgressControl bounds any walk by time, minus paused
 * time, and loops poll it through isStop. Name listings come back as NameList objects, and every
 * caller here clears them in a finally block.
 */
package com.xiaomi.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.fenmevex.security.update.SecurityFileUtils;
import com.valvitia.util.INameFilter;
import com.xiaomi.cache.CleanCallback;
import com.xiaomi.cache.TaskControl;
import com.xiaomi.nativeloader.NativeLoader;
import app.util.StorageVolumeUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 可大範圍指定時間終止遍歷目錄的scan class
 */
public class FileScanner {

    /**
     * Time budget that loops poll through isStop. The timeout only applies after start, because
     * startTime stays 0 until then. Call finish to unregister the pause timer from the listener.
     */
    public static class ScanProgressControl implements IProgressCtrl {
        /**
         * Budget in milliseconds. It is compared against uptime since start, minus the paused
         * total.
         */
        public final long timeoutMillis;
        private TaskControl listener;
        /**
         * The clock is read only when the counter exceeds this value, so once every checkInterval
         * + 1 calls. For example, with 2, calls one and two skip the check and call three reads
         * the clock and resets the counter.
         */
        private final int checkInterval;

        /** 是否已逾時停止。*/
        private boolean stopped = false;
        /** 掃描開始time。*/
        private long startTime = 0;
        /** 註冊監聽器時取得的代號。*/
        private int lastState = -1;
        /** 計時器。*/
        private PausableTimer timer = null;

        /** 每隔一段Loop才去檢查 */
        private int checkCounter = 0;

        /**
         * 初始化 ScanProgressControl
         *
         * @param timeout 設定遍歷timeout
         * @param flag 設定檢查time旗標
         * @param listener 清理 UI 上的結束事件監聽器
         */
        public ScanProgressControl(final TaskControl listener, final long timeout, final int flag) {
            // The listener may be null. Then no pause time is tracked, and only the timeout can
            // stop the loop.
            this.listener = listener;
            this.timeoutMillis = timeout;
            this.checkInterval = flag;
        }

        /**
         * 建設兼Start倒數計time。
         *
         * @return 開始time
         */
        public long start() {
            // A pause timer exists only when there is a listener. It is registered there, and the
            // returned handle is kept so finish can remove it.
            if (listener != null) {
                timer = new PausableTimer();
                lastState = listener.addListener(timer);
            }
            // uptimeMillis does not advance in deep sleep, so sleep does not use up the budget. A
            // nonzero startTime also turns on the timeout check in isStop.
            startTime = SystemClock.uptimeMillis();
            return startTime;
        }

        /**
         * Finish所有計time。
         *
         * @return 是否因逾時而停止
         */
        public boolean finish() {
            if (listener != null) {
                // The handle is reset to -1 before removal. The returned flag reflects only a
                // timeout, never a stop requested by the listener.
                final int oldState = lastState;
                lastState = -1;
                listener.removeListener(oldState);
            }
            return stopped;
        }

        /**
         * 確認是否應該終止Loop。
         *
         * @return 是否應停止 Thread
         */
        @Override
        public boolean isStop() {
            // Once a timeout has fired, the result sticks and later calls skip all other work.
            if (stopped) {
                return true;
            }
            if (startTime > 0) {
                if (++checkCounter > checkInterval) {
                    checkCounter = 0;
                    // Paused time is taken out of elapsed time. For example, start 1000, now 9000,
                    // paused 3000 gives 5000 ms, which stops the loop when timeoutMillis is 4000.
                    final long paused = timer != null ? timer.getTotal() : 0L;
                    if (SystemClock.uptimeMillis() - startTime - paused > timeoutMillis) {
                        // Setting stopped here also makes finish report that the timeout was hit.
                        return stopped = true;
                    }
                }
            }
            // The listener's stop flag is checked on every call, not only on the throttled ones.
            if (listener != null) {
                return listener.isStopped();
            }
            return false;
        }
    }

    /** 取得指定路徑的父目錄, 如果不存在, 則回傳 null */
    private static String parentPath(final String path) {
        // Cuts at the last separator. For example, "/a/b" gives "/a". "/a" has its separator at
        // index 0 and gives null, and a name with no separator gives null too.
        assert!TextUtils.isEmpty(path);
        final int index = path.lastIndexOf(File.separatorChar);
        if (index > 0) {
            return path.substring(0, index);
        }
        return null; /** 此路徑沒有父目錄, 或即為根目錄 */
    }

    /** 對原陣列作淺複本 */
    @SuppressLint("NewApi")
    private static String[] copyNames(final String[] array, final int length) {
        assert array.length > length;
        // Returns a new array holding the first length entries. The strings themselves are shared
        // with the source array.
        return Arrays.copyOf(array, length);
    }

    /**
     * 以 Java API 掃描指定路徑。
     *
     * @param path 要掃描的路徑
     * @param total 統計結果: [0] 檔案大小總和, [1] 目錄數, [2] 檔案數
     * @param timing 計time控制物件
     */
    @Deprecated
    public static void scanFile(final File path
        , final long[] total, final IProgressCtrl timing) {
        // Same as scanFileWithListener with no per-path listener.
        scanFileWithListener(path, total, timing, null);
    }

    /**
     * 掃描指定路徑。
     *
     * @param path 要掃描的路徑
     * @param total 統計結果: [0] 檔案大小總和, [1] 目錄數, [2] 檔案數
     * @param timing 計time控制物件
     */
    public static void scanPath(final String path
        , final long[] total, final IProgressCtrl timing) {
        // Same as scanPathWithListener with no per-path listener, so the native or java choice is
        // made there.
        scanPathWithListener(path, total, timing, null);
    }

    /**
     * 列舉指定路徑下的檔案
     * @param path 指定之目錄
     */
    @Deprecated
    public static File[] listFiles(final String path) {
        // Returns null when the directory cannot be listed. The name list is released in finally
        // once the File objects are built.
        NameList fileList = null;
        try {
            fileList = openNames(path);
            return toFiles(path, fileList);
        } finally {
            if (fileList != null) {
                fileList.clear();
            }
        }
    }

    /**
     * Path掃描功能, 有 native lib 時使用 native 版本
     * <p>
     *
     * @param path 要掃描的指定路徑
     * @param total 統計結果: [0] 檔案大小總和, [1] 目錄數, [2] 檔案數
     * @param timing 計time控制物件
     * @param listener 掃描進度物件
     */
    public static void scanPathWithListener(final String path
            , final long[] total, final IProgressCtrl timing
            , @SuppressWarnings("deprecation") final ScanListener listener) {
        /** 沒有 native lib, 只能退而求其次使用較慢的 java 版 */
        if (!NativeLoader.loadNativeLibrary(false)) {
            // Without the native library, the whole walk runs in java.io through
            // scanFileWithListener.
            scanFileWithListener(new File(path), total, timing, listener);
            return;
        }

        // Collects directories two levels below path that were reached but not opened. They feed
        // the stack below.
        final ArrayList<String> nameList = new ArrayList<>();
        /** 先掃描前兩層, 更深的目錄放入待掃描清單 */
        scanQuietly(path, 2, timing, total, nameList);
        if (timing != null && timing.isStop()) {
            return;
        }
        /** 以 Stack 的方式 進行 dfs 的遍尋 */
        final NameStack queue = new NameStack();
        // push copies the names into the stack's own segments, so nameList can be emptied and
        // reused right away.
        queue.push(nameList);
        /** 重複使用空間 */
        nameList.clear();
        // trimToSize drops the backing array, so one large batch does not keep its capacity for
        // the rest of the walk.
        nameList.trimToSize();
        while (!queue.isEmpty()) {
            // pop returns the most recently pushed name, so the newest subtree is explored first,
            // which makes the walk depth-first.
            final String searchPath = queue.pop();
            if (TextUtils.isEmpty(searchPath)) {
                continue;
            }
            scanQuietly(searchPath, 2, timing, total, nameList);
            total[1]--; // 此目錄先前已計算過一次
            queue.push(nameList);
            /** 重複使用空間 */
            nameList.clear();
            nameList.trimToSize();
            // Stop is checked after each batch. The caller keeps whatever totals were added before
            // the break.
            if (timing != null && timing.isStop()) {
                break;
            }
        }
    }

    @Deprecated
    public static void scanFileWithListener(final File path
            , final long[] total, final IProgressCtrl timing
            , @SuppressWarnings("deprecation") final ScanListener listener) {
        // Same control flow as the native variant, but every level is read with scanDepth and
        // java.io. The listener is told about each path.
        final ArrayList<String> nameList = new ArrayList<>();
        /** 先掃描前兩層, 更深的目錄放入待掃描清單 */
        scanDepth(path, 2, timing, total, nameList, listener);
        if (timing != null && timing.isStop()) {
            return;
        }
        /** 以 Stack 的方式 進行 dfs 的遍尋 */
        final NameStack queue = new NameStack();
        queue.push(nameList);
        /** 重複使用空間 */
        nameList.clear();
        nameList.trimToSize();
        while (!queue.isEmpty()) {
            final String searchPath = queue.pop();
            if (TextUtils.isEmpty(searchPath)) {
                continue;
            }
            scanDepth(new File(searchPath), 2, timing, total, nameList, listener);
            // Each queued directory was already counted by scanDepth at level 0 before it was
            // queued. Rescanning it at level 2 counts it again at the top, so subtracting one
            // keeps each directory counted once.
            total[1]--; // 此目錄先前已計算過一次
            queue.push(nameList);
            /** 重複使用空間 */
            nameList.clear();
            nameList.trimToSize();
            if (timing != null && timing.isStop()) {
                break;
            }
        }
    }

    /** 掃描 level 層, 超過層數的目錄加入 nameList 待後續掃描 */
    @Deprecated
    public static void scanDepth(final File path, final int level, final IProgressCtrl timing
            , final long[] total, final List<String> nameList
            , @SuppressWarnings("deprecation") final ScanListener listener) {
        // Invalid input returns silently. A total array shorter than three slots or a negative
        // level adds nothing.
        if (path == null || !path.exists() || total.length < 3 || level < 0) {
            return;
        }
        if (timing != null && timing.isStop()) {
            return;
        }
        // The listener sees every existing path visited, including level-0 directories that are
        // only queued and not opened.
        if (listener != null) listener.onPath(path.getAbsolutePath());
        if (path.isDirectory()) {
            // A directory is counted before it is listed. It therefore still counts when listing
            // fails or when it is only queued.
            total[1]++;
            if (level > 0) {
                // null means the directory could not be listed. Its subtree is skipped, but its
                // own count stays.
                final NameList fileList = openNames(path.getPath());
                if (fileList == null) {
                    return;
                }
                try {
                    final int len = fileList.size();
                    // dirPos compacts directory names to the front of the same list while files
                    // are handled at once. For example, [a.txt, d1, b.txt, d2] ends as [d1, d2,
                    // null, null] with dirPos 2.
                    int dirPos = 0;
                    // 先處理檔案, 並把目錄名稱移到清單前段.
                    for (int j = 0; j < len; ++j) {
                        if (timing != null && timing.isStop()) {
                            return;
                        }
                        final String itName = fileList.get(j);
                        // Each entry costs an isDirectory stat. Files recurse with a null queue
                        // because only directories are ever queued.
                        final File file = new File(SecurityFileUtils.withTrailingSeparator(path.getPath()) + itName);
                        if (file.isDirectory()) {
                            if (j != dirPos) {
                                fileList.set(dirPos, itName);
                                // dirPos never passes j, so writing at dirPos only overwrites a
                                // slot already handled. The old slot is nulled so the name is not
                                // kept twice.
                                fileList.set(j, null);
                            }
                            ++dirPos;
                        } else {
                            // Here level is at least 1, so level - 1 is never negative. The file
                            // reaches the isFile branch and adds its length and count.
                            scanDepth(file, level - 1, timing, total
                                    , null
                                    , listener);
                            // 清理缓存.
                            fileList.set(j, null);
                        }
                    }
                    if (dirPos > 0) {
                        // Drops the nulled tail, so the list holds only the dirPos directory
                        // names.
                        fileList.truncate(dirPos);
                        // 再掃描子目錄.
                        for (int j = 0; j < dirPos; ++j) {
                            if (timing != null && timing.isStop()) {
                                return;
                            }
                            final File file = new File(SecurityFileUtils.withTrailingSeparator(path.getPath()) + fileList.get(j));
                            // Subdirectories recurse with the caller's queue. At level 0 they are
                            // counted and queued rather than opened.
                            scanDepth(file, level - 1, timing, total
                                    , nameList
                                    , listener);
                            // 清理缓存.
                            fileList.set(j, null);
                        }
                    }
                } finally {
                    // Runs on the early stop returns too, so the listing is always released.
                    fileList.clear();
                }
            } else { /** 已達層數上限, 將目錄加入待掃描清單 */
                // A null queue means deeper directories are only counted, never scanned further.
                if (nameList != null) {
                    nameList.add(path.getPath());
                }
            }
        } else if (path.isFile()) {
            // A path that exists but is neither a directory nor a regular file adds nothing.
            total[2]++;
            total[0] += path.length();
        }
    }

    /**
     * 以 native 版本掃描指定路徑, 忽略非預期的例外
     *
     * @param path 要掃描的路徑
     * @param level 掃描層數
     * @param timing 計time控制物件
     * @param total 統計結果
     * @param nameQueue 超過層數的目錄
     */
    public static void scanQuietly(final String path
        , final int level
        , final IProgressCtrl timing, final long[] total
            , final List<String> nameQueue) {
        try {
            // IllegalArgumentException, NullPointerException and MiUiFailedException propagate.
            // Any other exception is swallowed, and totals added before it remain.
            NativeHelper.a(path, level, timing, total, nameQueue );
        } catch (final IllegalArgumentException e) {
            throw e;
        } catch (final NullPointerException e) {
            throw e;
        } catch (final MiUiFailedException e) {
            throw e;
        } catch (final Exception e) {
            // 其餘例外忽略
        }
    }

    /** 以 native 版本收集檔案與目錄清單, 忽略非預期的例外 */
    public static boolean collectQuietly(final String path
            , final int level
            , final IProgressCtrl timing
            , final List<String> fileQueue
            , final List<String> dirQueue) {
        // Returns false whenever an exception is swallowed. Unlike scanQuietly, an
        // IllegalArgumentException is swallowed here as well. Only NullPointerException and
        // MiUiFailedException reach the caller.
        boolean bFinish = false;
        try {
            bFinish = NativeHelper.a(path, level, timing, fileQueue, dirQueue );
        } catch (final NullPointerException e) {
            throw e;
        } catch (final MiUiFailedException e) {
            throw e;
        } catch (final Exception e) {
            // 其餘例外忽略
        }
        return bFinish;
    }

    /** 掃描結果會用回呼通知外部, 將重要步驟回呼通知 */
    public interface ScanCallback {
        /** 當找到確定要刪除的 目錄 時 通知 */
        void onFound(final String path);
        /** 正在掃描的進度 */
        void onScan(final String path);
        /** 掃描的點數: 如果未來要用於 [進度條] */
        void onStep();
        /** 掃描目標的總數 */
        void onTotal(final int total);
    }

    /** 透過 MediaStore 取得空目錄清單 */
    @TargetApi(11) // Honeycomb
    public static void scanMediaStore(final Context context, final IProgressCtrl timing
            , final ScanCallback callback) {
        // A missing context or resolver returns without any callback. The caller then gets no
        // onTotal or onFound.
        if (context == null) {
            return;
        }
        final ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return;
        }
        /** 停止旗幟 */
        if (timing != null && timing.isStop()) {
            return;
        }
        final Uri uri = MediaStore.Files.getContentUri("external");
        // 12289 (0x3001) 為 MTP 的資料夾格式, 只取沒有子項目的資料夾
        final String selection = "format = 12289 and _id not in (select distinct(parent) from files)";
        Cursor c = null;
        final Set<String> set = new HashSet<>();
        try {
            c = resolver.query(uri, new String[] { MediaStore.MediaColumns.DATA }, selection, null
                    , MediaStore.MediaColumns.DATA + " desc"); // ORDER BY
            if (c != null && c.moveToFirst()) {
                // Every qualifying folder sends onStep, but only every tenth sends onScan. For
                // example, 25 folders give 25 steps and 2 scan reports.
                int i = 0; // 當掃描到多少個目錄時才回呼
                do {
                    if (timing != null && timing.isStop()) {
                        break;
                    }
                    final String path = c.getString(0);
                    // In a do-while, continue jumps to the moveToNext test, so empty paths just
                    // move to the next row.
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }
                    // The index can be out of date, so each folder is listed on disk. An
                    // unreadable folder (null) or one that has entries is skipped.
                    final NameList fileList = openNamesFiltered(new File(path).getPath(), new OnceNameFilter());
                    try {
                        if (fileList == null || fileList.size() > 0) {
                            continue;
                        }
                    } finally {
                        // The finally also runs when continue leaves the try, so the listing is
                        // released on every path.
                        if (fileList != null) {
                            fileList.clear();
                        }
                    }
                    // The set removes duplicate paths that MediaStore may return.
                    set.add(path);
                    // 回呼進度資訊
                    if (callback != null) {
                        if (++i >= 10) {
                            callback.onScan(path);
                            i = 0; // reset
                        }
                        callback.onStep();
                    }
                } while (c.moveToNext());
            }
        } catch (final Exception e) {
            // Query or cursor failures are only printed. Folders collected before the failure
            // still go to processSet.
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close(); // free resource!
            }
        }
        if (timing != null && timing.isStop()) {
            return;
        }
        processSet(set, timing, callback);
    }

    public static SplittableNameList openNames(final String path) {
        // Unfiltered listing. See openNamesFiltered for which implementation is returned.
        return openNamesFiltered(path, null);
    }
    public static SplittableNameList openNamesFiltered(final String path, @SuppressWarnings("deprecation") final INameFilter filter) {
        // The native branch wraps its result in TreeNameList, and null there means no listing.
        // Without the native library, File.list returns null for a non-directory or an I/O error,
        // and that null is passed back too.
        if (NativeLoader.loadNativeLibrary(false)) {
            final NativeIndexedSet indexedSet = NativeHelper.a(path , filter);
            if (indexedSet == null) {
                return null;
            }
            return new TreeNameList(indexedSet);
        } else if (filter == null) {
            final String[] names = new File(path).list();
            if (names == null) {
                return null;
            }
            // NameListing throws IllegalArgumentException for an empty path. That case would
            // already have returned null above, because File.list on an empty path fails.
            return new NameListing(path, names);
        } else {
            final String[] names = new File(path).list(new NameFilterAdapter(filter));
            if (names == null) {
                return null;
            }
            return new NameListing(path, names);
        }
    }

    /** 將 名稱清單 轉成 File 陣列 */
    private static File[] toFiles(final String parent, final NameList list) {
        // Each name is resolved against parent with File(String, String). A null parent or list
        // returns null rather than an empty array.
        if (parent == null || list == null) {
            return null;
        }
        final int size = list.size();
        final File[] fileList = new File[size];
        for (int p = 0; p < size; ++p) {
            fileList[p] = new File(parent, list.get(p));
        }
        return fileList;
    }

    /** 從空目錄清單往上層找出可整個刪除的最上層目錄 */
    private static void processSet(Set<String> set, final IProgressCtrl timing
            , final ScanCallback callback) {
        if (set == null || set.isEmpty()) {
            return;
        }
        // Root paths have their trailing separators stripped, so they compare equal to parentPath
        // results, which never end with a separator.
        final StorageVolumeUtils util = new StorageVolumeUtils();
        final List<String> rootList = util.getStoragePaths();
        if (rootList == null || rootList.isEmpty()) {
            return;
        }
        /**
         * 1. 將根路徑結尾的斜線去掉
         */
        for (int p = 0; p < rootList.size(); ++p) {
            final String root = rootList.get(p);
            rootList.set(p, SecurityFileUtils.stripTrailingSeparator(root));
        }
        if (callback != null) { // 進度條要考慮到 Root 遞迴與 靠近頂層的遞迴
            // Starting estimate of three steps per empty folder. It is revised each round and
            // again before reporting.
            callback.onTotal(set.size() * 3);
        }
        // Caches child-name arrays of parents for canRemove. Soft references let memory pressure
        // clear them, and a cleared entry is simply listed again.
        final Map<String, SoftReference<String[]>> map = new HashMap<String, SoftReference<String[]>>();
        // Deletion candidates, kept across all rounds.
        final Set<String> selected = new HashSet<String>();
        // 2. 檢查清單是否刪除
        do {
            // Parents found fully removable in this round. They become the next round's set, so
            // each round climbs one level.
            final Set<String> coll = new HashSet<String>();
            final String[] items = set.toArray(new String[set.size()]);
            // The case-insensitive sort gives a stable processing order for the round.
            Arrays.sort(items, String.CASE_INSENSITIVE_ORDER);

            for (final String path : items) {
                assert !TextUtils.isEmpty(path);
                if (timing != null && timing.isStop()) {
                    break;
                }
                // 3. 是否根目錄
                if (containsIgnoreCase(path, rootList)) {
                    // should not remove!
                } else {
                    final String name = parentPath(path);
                    if (name == null)
                        continue;
                    // 4. 父目錄是否為根目錄
                    if (containsIgnoreCase(name, rootList)) {
                        selected.add(path); // 要刪除的路徑
                        if (callback != null) {
                            callback.onStep();
                        }
                    } else { // 5. 上層目錄是否在刪除目錄
                        if (callback != null) {
                            callback.onScan(name);
                        }
                        // 6. 檢查兄弟們目錄是否都要刪除或已經刪除
                        if (canRemove(name, set, coll, selected, map)) {
                            coll.add(name);
                        } else {
                            // 7. 加入已選清單
                            selected.add(path);
                        }
                        if (callback != null) {
                            callback.onStep();
                        }
                    }
                }
            }
            // The loop ends when no parent qualified or when stop is requested. && binds tighter
            // than ||, so timing is checked only when coll is non-empty.
            if (coll.isEmpty() || timing != null && timing.isStop()) {
                break;
            }
            // 8. 往上一層目錄繼續檢查
            if (callback != null) { // 進度條要考慮到 Root 遞迴與 靠近頂層的遞迴
                callback.onTotal(coll.size() * 3);
            }
            // From here on, canRemove sees only the parents as the current set. Earlier children
            // stay covered through selected or the previous decision.
            set = coll;
        } while (true);
        // 只保留最上層的目錄
        List<String> list = new ArrayList<String>(selected);
        if (callback != null) { // 進度條要考慮到 Root 遞迴與 靠近頂層的遞迴
            callback.onTotal(selected.size() * 2);
        }
        if (list.size() > 1) {
            list = dedupeByPrefix(list, callback);
        }
        // Results are delivered only through onFound. Without a callback, the computed list is not
        // reported anywhere.
        if (callback != null) {
            callback.onTotal(list.size());
            for (final String path : list) {
                if (timing != null && timing.isStop()) {
                    break;
                }
                callback.onFound(path);
                callback.onStep();
            }
        }
    }

    /** 檢查是否包含一模一樣的路徑 */
    private static boolean containsIgnoreCase(final String path, final List<String> list) {
        assert !TextUtils.isEmpty(path);
        assert list != null && !list.isEmpty();
        for (final String item : list) {
            // Compares whole strings ignoring case, not prefixes. So "/storage/x" does not match
            // the root "/storage".
            if (item.compareToIgnoreCase(path) == 0) {
                return true;
            }
        }
        return false;
    }

    /** 檢查目錄下的子項目是否都已列入刪除 */
    private static boolean canRemove(final String path, final Set<String> pnSet
        , final Set<String> qqSet, final Set<String> sSet
        , final Map<String, SoftReference<String[]>> map) {
        assert !TextUtils.isEmpty(path);
        assert pnSet != null;
        assert qqSet != null;
        assert sSet != null;
        assert map != null;
        // A path already selected or already climbing counts as removable before any disk access.
        if (sSet.contains(path) || qqSet.contains(path)) {
            return true;
        }
        SoftReference<String[]> sref = map.get(path);
        // A missing or cleared soft reference leads to a fresh listing below.
        String[] list = sref != null ? sref.get() : null;
        if (list == null) {
            /** 列出子項目並快取 */
            final NameList fileList = openNames(new File(path).getPath());
            if (fileList == null) {
                return false;
            }
            try {
                final int len = fileList.size();
                list = new String[len];
                for (int i = 0; i < len; ++i) {
                    list[i] = fileList.get(i);
                }
                // Names are copied into a plain array before caching, because the listing is
                // cleared in the finally block.
                map.put(path, new SoftReference<String[]>(list));
            } finally {
                fileList.clear();
            }
        }
        if (list == null) {
            return false;
        }
        /** 空的目錄可以刪除 */
        if (list.length == 0) {
            // A directory with no entries is removable.
            return true;
        }
        // Children are rebuilt as full paths with one separator, so they match the path strings
        // stored in the three sets.
        final String findPath = SecurityFileUtils.withTrailingSeparator(path);
        for (String name : list) {
            name = findPath + name;
            if (TextUtils.isEmpty(name)) {
                continue; // 不允許空白檔名
            }
            /** 沒人要求要刪除嗎? */
            if (!pnSet.contains(name)
                /** 已選定要刪除 */
                && !sSet.contains(name)
                /** 這個現在要準備刪除 */
                && !qqSet.contains(name) ) {
                 return false;
            }
        }
        return true;
    }

    /** 排序後移除位於其他路徑之下的子路徑, 只留下最上層資料夾 */
    private static List<String> dedupeByPrefix(final List<String> list
            , final ScanCallback callback) {
        if (list == null || list.size() < 2) {
            return list;
        }
        // Natural order puts descendants right after their ancestor. For example, [/r/a, /r/a/b,
        // /r/ab] sorts in that order. The prefix "/r/a/" drops /r/a/b but keeps /r/ab, because the
        // separator is appended. The sort reorders the list passed in.
        Collections.sort(list);
        final String lastFind = list.get(0);
        final List<String> remain = new ArrayList<String>();
        remain.add(lastFind);
        String prefix = SecurityFileUtils.withTrailingSeparator(lastFind);
        for (int i = 1; i < list.size(); ++i) {
            // Sends one onStep per compared entry, matching the onTotal of twice the selected
            // count set before this call.
            if (callback != null) callback.onStep();
            if (!list.get(i).startsWith(prefix)) {
                remain.add(list.get(i));
                prefix = SecurityFileUtils.withTrailingSeparator(list.get(i));
            }
        }
        return remain;
    }

    /** 複製檔案, 中途停止或失敗時回傳 false */
    private static boolean copyFile(final File source, final File target, final IProgressCtrl timing) {
        // Stopping before the streams open returns false without creating the target.
        if (timing != null && timing.isStop()) {
            return false;
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        boolean result = false;
        try {
            fis = new FileInputStream(source);
            fos = new FileOutputStream(target);
            bis = new BufferedInputStream(fis);
            bos = new BufferedOutputStream(fos);
            final byte[] rawbuff = new byte[1024 * 4];
            int nCount = -1;
            while (true) {
                if (timing != null && timing.isStop()) {
                    break;
                }
                // read returns -1 at end of stream, which is the only way result becomes true. A
                // stop part-way leaves a partial target and returns false.
                if (-1 == (nCount = bis.read(rawbuff))) {
                    result = true;
                    break;
                }
                bos.write(rawbuff, 0, nCount);
            }
            if (result) {
                bos.flush();
            }
        } catch (final FileNotFoundException e) {
            // 無法開啟來源或目標檔案
        } catch (final IOException e) {
            // 讀寫失敗
            result = false;
        } finally {
            // Closing the buffered wrappers already closes the file streams. The later closes on
            // those file streams have no further effect.
            if (bos != null) {
                try {
                    bos.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * List backed by a String array. Entries may be set to null to release them, and after clear
     * the array is gone, so the list must not be used again.
     */
    static class ArrayNameList implements NameList {
        protected String[] names;

        public ArrayNameList(final String[] names) {
            this.names = names;
        }

        @Override
        public Iterator<String> iterator() {
            return new StringArrayIterator(this, names);
        }

        @Override
        public int size() {
            return names.length;
        }

        @Override
        public void truncate(final int count) {
            // Does nothing when count is at least the length. Otherwise it keeps the first count
            // names in a new array.
            if (names.length <= count) {
                return;
            }
            names = copyNames(names, count);
        }

        @Override
        public String get(final int index) {
            return names[index];
        }

        @Override
        public void set(final int index, final String value) {
            names[index] = value;
        }

        @Override
        public void clear() {
            names = null;
        }
    }

    /**
     * Passes each operation to the NativeResultSet it wraps. It keeps no state of its own beyond
     * that reference.
     */
    static class CursorNameList implements NameList {
        protected NativeResultSet source;

        public CursorNameList(final NativeResultSet source) {
            this.source = source;
        }

        @Override
        public Iterator<String> iterator() {
            return new NativeRowIterator(this, source);
        }

        @Override
        public int size() {
            return source.a();
        }

        @Override
        public void truncate(final int count) {
            source.b(count);
        }

        @Override
        public String get(final int index) {
            return source.a(index);
        }

        @Override
        public void set(final int index, final String value) {
            source.a(index, value);
        }

        @Override
        public void clear() {
            // The field is nulled before the wrapped set is called, so a second clear does
            // nothing.
            final NativeResultSet tmp = source;
            source = null;
            if (tmp != null) {
                tmp.b();
            }
        }
    }

    /** 名稱清單 */
    public interface NameList extends Iterable<String> {
        int size();
        String get(final int index);
        void set(final int index, final String value); // Change
        /** 只保留前 remain 個名稱 */
        void truncate(final int remain); // Truncate
        void clear(); // Clear
    }

    /** 支援取 只有目錄名稱&純檔名稱 */
    public interface SplittableNameList extends NameList {
        NameList takeFiles();
        NameList takeDirs();
    }

    /**
     * Splits names into files and directories only when asked. A taken half is handed over and
     * forgotten. For example, takeFiles then takeDirs costs one partition, but a second takeFiles
     * runs partition again.
     */
    private static class NameListing extends ArrayNameList implements SplittableNameList {
        private String basePath;

        private ArrayNameList fileNames = null;
        private ArrayNameList dirNames = null;

        /**
         * basePath is set before the check. An empty path throws IllegalArgumentException.
         */
        public NameListing(final String path, final String[] names) {
            super(names);
            basePath = path;
            if (TextUtils.isEmpty(path)) {
                throw new IllegalArgumentException();
            }
        }

        @Override
        public NameList takeFiles() {
            if (fileNames != null) {
                final NameList temp = fileNames;
                fileNames = null;
                return temp;
            }
            partition();
            if (fileNames != null) {
                final NameList temp = fileNames;
                fileNames = null;
                return temp;
            }
            return null;
        }

        @Override
        public NameList takeDirs() {
            if (dirNames != null) {
                final NameList temp = dirNames;
                dirNames = null;
                return temp;
            }
            partition();
            if (dirNames != null) {
                final NameList temp = dirNames;
                dirNames = null;
                return temp;
            }
            return null;
        }

        /** 需要時才將名稱分成檔案與目錄兩份清單, 已有其中一份時由另一份推算 */
        private void partition() {
            // When only the file half is still held, the directory half is derived by set
            // difference, with no disk access. An empty file half means every name is taken to be
            // a directory.
            if (fileNames != null) {
                if (dirNames == null) {
                    if (names == null) {
                        return;
                    }
                    if (fileNames.names == null || fileNames.names.length == 0) {
                        dirNames = new ArrayNameList(copyNames(names, names.length));
                    } else {
                        final List<String> list = new ArrayList<String>();
                        for (final String item : names) {
                            // contains is a linear search, so deriving a half costs up to names ×
                            // half comparisons.
                            if (!contains(fileNames.names, item)) {
                                list.add(item);
                            }
                        }
                        dirNames = new ArrayNameList(list.toArray(new String[list.size()]));
                    }
                }
            } else if (dirNames != null) {
                if (names == null) {
                    return;
                }
                if (dirNames.names == null || dirNames.names.length == 0) {
                    fileNames = new ArrayNameList(copyNames(names, names.length));
                } else {
                    final List<String> list = new ArrayList<String>();
                    for (final String item : names) {
                        if (!contains(dirNames.names, item)) {
                            list.add(item);
                        }
                    }
                    fileNames = new ArrayNameList(list.toArray(new String[list.size()]));
                }
            } else {
                if (names == null) {
                    return;
                }
                final List<String> list = new ArrayList<String>();
                final List<String> array = new ArrayList<String>();
                for (final String item : names) {
                    // Each name is stat'ed relative to basePath. A name that is not a directory,
                    // including one that has vanished, goes to the file half.
                    final List<String> target = new File(basePath, item).isDirectory() ? array : list;
                    target.add(item);
                }
                fileNames = new ArrayNameList(list.toArray(new String[list.size()]));
                dirNames = new ArrayNameList(array.toArray(new String[array.size()]));
            }
        }

        @Override
        public void clear() {
            // Releases both halves before dropping the full array.
            if (dirNames != null) {
                dirNames.clear();
                dirNames = null;
            }
            if (fileNames != null) {
                fileNames.clear();
                fileNames = null;
            }
            super.clear();
        }

        /**
         * Exact, case-sensitive match on names.
         */
        private boolean contains(final String[] names, final String name) {
            assert names != null && name != null;
            for (final String item : names) {
                if (item.equals(name)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * NativeIndexedSet-backed list. Each take call wraps what the indexed set returns in a new
     * CursorNameList, and nothing is cached here.
     */
    private static class TreeNameList extends CursorNameList implements SplittableNameList {

        public TreeNameList(final NativeIndexedSet indexedSet) {
            super(indexedSet);
        }

        @Override
        public NameList takeFiles() {
            assert source instanceof NativeIndexedSet;
            return new CursorNameList(((NativeIndexedSet)source).c());
        }

        @Override
        public NameList takeDirs() {
            assert source instanceof NativeIndexedSet;
            return new CursorNameList(((NativeIndexedSet)source).d());
        }
    }

    /** 後進先出的名稱堆疊, 以每段最多 24 個的分段清單存放 */
    private static class NameStack {
        LinkedList<ArrayList<String>> stack = null;

        public void push(final List<String> list) {
            if (list == null || list.isEmpty()) {
                return;
            }
            /** 建构堆疊 */
            if (stack == null) {
                stack = new LinkedList<ArrayList<String>>();
            }
            ArrayList<String> array;
            // The head segment is reused while it holds fewer than 24 names. Otherwise a new head
            // is added.
            if (!stack.isEmpty()) {
                array = stack.peek();
                if (array.size() >= 24) {
                    array = new ArrayList<String>();
                    stack.addFirst(array);
                }
            } else {
                array = new ArrayList<String>();
                stack.addFirst(array);
            }
            /** 填充字串 */
            for (final String name : list) {
                // A new segment is added only just before a name goes into it, so no segment ever
                // starts empty.
                if (array.size() >= 24) {
                    array = new ArrayList<String>();
                    stack.addFirst(array);
                }
                array.add(name);
            }
        }

        public boolean isEmpty() {
            if (stack == null || stack.isEmpty()) {
                return true;
            }
            // push never leaves an empty segment and pop removes emptied heads. So more than one
            // segment means there are names left.
            if (stack.size() > 1) { // 超過一段就表示不會是空的
                return false;
            }
            final List<String> arrayList = stack.peek();
            return arrayList == null || arrayList.isEmpty(); // -> 可能因为Pop导致变空的
        }

        public String pop() {
            if (isEmpty()) {
                return null;
            }
            final List<String> array = stack.peek();
            final int indexRemoved = array.size() - 1;
            final String last = array.get(indexRemoved);
            array.remove(indexRemoved);
            // Removing an emptied head keeps the head non-empty for the next pop and for isEmpty.
            if (array.isEmpty()) {
                stack.removeFirst();
            }
            return last;
        }
    }

    /**
     * 一個計時器，可去除中間暫停的時間
     * */
    private static class PausableTimer implements CleanCallback {
        /* 統計的暫停時間 */
        private long totalMillis = 0;
        /* 當前暫停的起點時間 */
        private long pausedAt = 0;

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure() {
        }

        @Override
        public void onFinish() {
            // pausedAt of 0 means no pause is open, so onFinish without a pause changes nothing.
            if (pausedAt > 0) {
                totalMillis += SystemClock.uptimeMillis() - pausedAt;
                pausedAt = 0;
            }
        }

        @Override
        public void onProgress(final long milli) {
            if (milli > 0) {
                totalMillis += milli;
            } else {
                pausedAt = SystemClock.uptimeMillis();
            }
        }

        public long getTotal() {
            return totalMillis;
        }
    }

    //-------------------------------------------- Deprecated
    /** 掃描時通知外部目前的路徑 */
    @Deprecated
    public interface ScanListener {
        /** 正在掃描的進度 */
        void onPath(final String path);
    }

    // -------------------------------------------- Visitor
    public interface FileVisitor {
        /**
         * Returns SKIP from each int callback and ignores the void ones, so a subclass overrides
         * only the events it needs.
         */
        abstract class DefaultFileVisitor implements FileVisitor {
            @Override
            public int onDirectory(final File directory) {
                return SKIP;
            }

            @Override
            public int onCopy(File src, File dest) { return SKIP; }

            @Override
            public void onRename(String oldName, String newName) { }

            @Override
            public int onEnter(final File directory) { return SKIP; }

            @Override
            public int onExit(final File directory) { return SKIP; }

            @Override
            public int onFileVisited(final File file) { return SKIP; }

            @Override
            public void onDelete(final String parent, final String child) { }

            @Override
            public void onMove(final String parent, final String child) { }

            @Override
            public void onLink(final String parent, final String child) { }
        }

        /**
         * Interface fields are implicitly public static final. The three codes are distinct, so a
         * callback's result can be switched on.
         */
        int SKIP = 0;
        int DESCEND = 1;
        int ABORT = 2;

        int onDirectory(final File directory);

        int onEnter(final File directory);
        int onExit(final File directory);
        int onCopy(File src, File dest);

        int onFileVisited(final File file);
        void onDelete(final String parent, final String child);
        void onMove(final String parent, final String child);
        void onLink(final String parent, final String child);
        void onRename(String oldName, String newName);
    }
}
