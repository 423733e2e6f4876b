package com.xiaomi.cache;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.evnevo.cleaner.bean.MediaJunkInfo;
import com.evnevo.cleaner.cache.BaseCache;
import com.evnevo.cleaner.cache.PrimaryCache;
import com.fenmevex.security.XiaomiSecurityApplication;
import com.fenmevex.security.update.SecurityFileUtils;
import app.util.StorageVolumeUtils;
import com.xiaomi.util.helper.path.PathUtils;
import com.xiaomi.util.helper.text.StringUtils;
import com.xiaomi.filter.FilterManager;
import com.xiaomi.func.cache.LocalStringDbUtil;
import com.xiaomi.sdk.R;
import com.xiaomi.util.AppLogger;
import com.xiaomi.util.ContentQueryHelper;
import com.xiaomi.util.DatabaseWrapper;
import com.xiaomi.util.DirectoryIndex;
import com.xiaomi.util.FileListCache;
import com.xiaomi.util.FileScanner;
import com.xiaomi.util.IProgressCtrl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

public class AdvFolderScanTask extends ScanTask.BaseScanTask implements PathFilter {
    public static final String TAG = "AdvFolderScanTask";
    public static final int FLAG_FILES = 1;
    public static final int FLAG_EMPTY_FOLDERS = 2;
    public static final int FLAG_TEMP_FILES = 4;
    public static final int FLAG_VUNGLE = 8;
    public static final int FLAG_THUMBNAILS = 16;
    private static final int FLAG_UNUSED = 4;
    final String externalRootPath = StringUtils.toLowerCaseSafe(SecurityFileUtils.withTrailingSeparator(Environment.getExternalStorageDirectory().getAbsolutePath()));
    private String[] excludeKeywords;
    private Queue pendingEmptyFolders = null;
    private RubbishFileScanTask callback = null;
    private DirectoryIndex pathDecoder = DirectoryIndex.getInstance();
    int scanFlags = -1;
    private ArrayMap cache = null;
    private static long SLOW_QUERY_THRESHOLD_MS;

    public AdvFolderScanTask(final RubbishFileScanTask callback) {
        this.callback = callback;
    }

    public void setPriority(final byte priority) {
    }

    @Override
    public boolean run(final TaskControl taskControl) {
        return scanAdvFolders(taskControl);
    }

    private boolean queryAdvFolders(final TaskControl taskControl) {
        // The queue is reused between runs and emptied first, so entries from an earlier scan are
        // never reported again.
        if (this.pendingEmptyFolders == null) {
            this.pendingEmptyFolders = new LinkedList();
        }
        this.pendingEmptyFolders.clear();
        // Returning false here makes scanAdvFolders stop before any temp, Vungle or folder
        // scanning takes place.
        if (!com.xiaomi.nativeloader.NativeLoader.loadNativeLibrary(false)) {
            return false;
        }
        final BaseCache primaryCache = PrimaryCache.getInstance();
        if (primaryCache == null) {
            return false;
        }
        final DatabaseWrapper acquire = primaryCache.acquire();
        if (acquire == null) {
            return false;
        }
        try {
            final String s = " SELECT " + "path" + ", " + "describeinfo" + ", " + "srsid" + ", " + "_id" + " FROM " + "advfolder";
            final DatabaseWrapper.Statement statement = acquire.prepare(s.trim());
            if (statement != null) {
                try {
                    // Rows are read while execute or step returns 1. Any other code ends the loop.
                    for (int i = statement.execute(); i == 1; i = statement.step()) {
                        FolderInfo e;
                        try {
                            // The filter is keyed by the row's _id, column 3. A matching row is
                            // dropped before its path is resolved.
                            if (FilterManager.getInstance().matches("advfolder", String.valueOf(statement.getInt(3)))) {
                                continue;
                            }
                            final String resolvePath = this.pathDecoder.resolvePath(statement.getString(0));
                            if (resolvePath == null) {
                                continue;
                            }
                            e = new FolderInfo(resolvePath, statement.getString(1), statement.getInt(2), statement.getInt(3));
                        }
                        catch (NullPointerException ex) {
                            ex.printStackTrace();
                            e = null;
                        }
                        if (e == null) {
                            continue;
                        }
                        this.pendingEmptyFolders.offer(e);
                    }
                }
                finally {
                    // The statement is reset and the cache connection released even if reading
                    // fails. Errors raised during cleanup are only printed, so they cannot hide
                    // the original failure.
                    try {
                        statement.reset();
                    }
                    catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                    catch (Error error) {
                        error.printStackTrace();
                    }
                }
            }
        }
        finally {
            try {
                primaryCache.release(acquire);
            }
            catch (Exception ex3) {
                ex3.printStackTrace();
            }
            catch (Error error2) {
                error2.printStackTrace();
            }
        }
        return true;
    }

    public void setScanFlags(final int scanFlags) {
        this.scanFlags = scanFlags;
    }

    public int getScanFlags() {
        return this.scanFlags;
    }

    /**
     * The method returns false only when the folder rows could not be loaded. A stop request
     * returns true, which means an interrupted scan is not reported as a failure.
     */
    public boolean scanAdvFolders(final TaskControl taskControl) {
        final boolean queryAdvFolders = this.queryAdvFolders(taskControl);
        if (!queryAdvFolders) {
            return queryAdvFolders;
        }
        if (taskControl != null && taskControl.isStopped()) {
            return true;
        }
        scanInternTempFile(taskControl);
        final ScanProgressListener listener = this.listener;
        if (listener != null) {
            listener.onUpdate(3, 2, 0, null);
        }
        // The translation map is replaced on every run, so display names follow the current locale
        // data.
        if (this.cache != null) {
            this.cache.clear();
            this.cache = null;
        }
        this.cache = LocalStringDbUtil.getInstance().getTranslations("advfolder", "describeinfo");
        final List<MediaJunkInfo> list = new ArrayList<MediaJunkInfo>();
        scanVungleFolders(list, taskControl);
        if (taskControl != null && taskControl.isStopped()) {
            return true;
        }
        if (this.pendingEmptyFolders == null || this.pendingEmptyFolders.isEmpty()) {
            final ScanProgressListener listener2 = this.listener;
            if (listener2 != null) {
                listener2.onUpdate(11, 2, 0, null);
            }
            return true;
        }
        final ScanProgressListener listener3 = this.listener;
        if (listener3 != null) {
            listener3.onUpdate(4, 2, this.pendingEmptyFolders.size(), null);
        }

        final String withTrailingSeparator = SecurityFileUtils.withTrailingSeparator(Environment.getExternalStorageDirectory().toString());
        while (true) {
            final FolderInfo folderInfo = (FolderInfo) this.pendingEmptyFolders.poll();
            if (folderInfo == null) {
                break;
            }
            if (taskControl != null && taskControl.isStopped()) {
                break;
            }
            if (folderInfo.path == null) {
                final ScanProgressListener listener4 = this.listener;
                if (listener4 != null) {
                    listener4.onUpdate(5, 2, 0, null);
                }
                continue;
            }
            // Stored paths are relative to the primary external storage root and are joined after
            // the trailing separator.
            final File file = new File(withTrailingSeparator + folderInfo.path);
            if (!file.exists() || !file.isDirectory()) {
                final ScanProgressListener listener4 = this.listener;
                if (listener4 != null) {
                    listener4.onUpdate(5, 2, 0, null);
                }
                continue;
            }
            final ScanProgressListener listener4 = this.listener;
            if (listener4 != null) {
                listener4.onUpdate(1, 0, 0, withTrailingSeparator + folderInfo.path);
            }
            final boolean excluded = this.accept(file.getPath());
            // With flag 2 set, an accepted path is counted as progress but not reported. Without
            // that flag it is reported and marked selected.
            if (excluded && (this.scanFlags & 0x2) != 0x0) {
                final ScanProgressListener listener5 = this.listener;
                if (listener5 != null) {
                    listener5.onUpdate(5, 2, 0, null);
                }
                continue;
            }
            if (taskControl != null && taskControl.isStopped()) {
                break;
            }
            if (this.cache != null) {
                // The lookup key is the folder's type number as text. The stored name is kept when
                // neither the primary nor the fallback translation is set.
                final LocalStringDbUtil.Translation translation = (LocalStringDbUtil.Translation) this.cache.get(folderInfo.type + "");
                if (translation != null) {
                    if (!TextUtils.isEmpty(translation.primary)) {
                        folderInfo.name = translation.primary;
                    }
                    else if (!TextUtils.isEmpty(translation.fallback)) {
                        folderInfo.name = translation.fallback;
                    }
                }
            }
            final MediaJunkInfo v = new MediaJunkInfo();
            v.setFilePath(file.getPath());
            v.setDisplayName(folderInfo.name);
            v.setUniqueKey(folderInfo.name);
            v.setChecked(true);
            // The row id is stored in the file-count field.
            v.setFileCount(folderInfo.id);
            v.setKind(2);
            if (excluded) {
                v.setSelected(true);
            }
            list.add(v);
            final ScanProgressListener listener6 = this.listener;
            if (listener6 != null) {
                listener6.onUpdate(6, 2, 0, v);
                this.listener.onUpdate(5, 2, 0, null);
            }
        }
        // The results are handed over in a single batch after the loop. That includes a partial
        // list if the scan was stopped.
        if (!list.isEmpty() && this.callback != null) {
            this.callback.processPendingResults(list, taskControl);
        }
        final ScanProgressListener listener8 = this.listener;
        if (listener8 != null) {
            listener8.onUpdate(11, 2, 0, null);
        }
        return true;
    }

    private void scanTempFile(final TaskControl taskControl) {
        Log.d("AdvFolderScanTask", "scanTempFile");
        if (taskControl != null && taskControl.isStopped()) {
            return;
        }
        final Context applicationContext = XiaomiSecurityApplication.getInstance().getApplicationContext();
        final Queue buildThumbnailQueue = this.buildThumbnailQueue(applicationContext);
        if (buildThumbnailQueue == null) {
            return;
        }
        // The 50 adds a fixed margin to the thumbnail item count. The total sent as progress is
        // four times that sum.
        int n = 50;
        if (buildThumbnailQueue != null) {
            n += buildThumbnailQueue.size();
        }
        final ScanProgressListener listener = this.listener;
        if (listener != null) {
            listener.onUpdate(3, 1, 0, null);
            this.listener.onUpdate(4, 1, n * 4, null);
        }
        final List<MediaJunkInfo> thumbnailList = new ArrayList<MediaJunkInfo>();
        if (buildThumbnailQueue != null && !buildThumbnailQueue.isEmpty()) {
            final String string = Environment.getExternalStorageDirectory().toString();
            ScanItem item = (ScanItem) buildThumbnailQueue.poll();
            // The first poll happens before the loop. Every path that continues the loop must poll
            // the next item itself, as the flag 0x20 branch does, or the same item would be
            // handled again.
            do {
                if (taskControl != null && taskControl.isStopped()) {
                    break;
                }
                final String string2 = string + item.path;
                final ScanProgressListener listener2 = this.listener;
                if (listener2 != null) {
                    listener2.onUpdate(1, 0, 0, item.path);
                }
                final File file = new File(string2);
                if (file.exists()) {
                    final boolean excluded = this.accept(string2);
                    if (excluded) {
                        final ScanProgressListener listener3 = this.listener;
                        if (listener3 != null) {
                            listener3.onUpdate(8, 0, 0, string2);
                        }
                        if ((this.scanFlags & 0x20) != 0x0) {
                            item = (ScanItem) buildThumbnailQueue.poll();
                            final ScanProgressListener listener4 = this.listener;
                            if (listener4 != null) {
                                listener4.onUpdate(5, 1, 0, null);
                            }
                            continue;
                        }
                    }
                    final long[] array = { 0L, 0L, 0L };
                    final int scanFlags = this.scanFlags;
                    boolean b2;
                    // Sizes are measured only when flag 1 is set and the media/non-media flag
                    // matches the item: 0x40 for media items, 0x80 for others. Unmeasured items
                    // are still reported, just without a size.
                    if ((scanFlags & 0x1) != 0x0
                            && ((scanFlags & 0x40) != 0x0 && item.isMedia || (scanFlags & 0x80) != 0x0 && !item.isMedia)) {
                        FileScanner.scanFile(file, array, new FileScanner.ScanProgressControl(taskControl, 60000L, 32));
                        b2 = true;
                    }
                    else {
                        b2 = false;
                    }
                    if (taskControl != null && taskControl.isStopped()) {
                        break;
                    }
                    // A measured folder is reported only if its size is greater than zero. An
                    // unmeasured one is always reported.
                    if (array[0] > 0L || !b2) {
                        final MediaJunkInfo obj = new MediaJunkInfo();
                        obj.setFilePath(string2);
                        obj.setDisplayName(applicationContext.getResources().getString(item.labelResId));
                        if (b2) {
                            obj.setSize(array[0]);
                        }
                        obj.setFileSize(array[1]);
                        obj.setModifiedTime(array[2]);
                        obj.setUniqueKey(applicationContext.getResources().getString(item.labelResId));
                        // Only media items are pre-checked for deletion.
                        obj.setChecked(item.isMedia);
                        obj.setKind(1);
                        if (excluded) {
                            obj.setSelected(true);
                        }
                        thumbnailList.add(obj);
                        final ScanProgressListener listener5 = this.listener;
                        if (listener5 != null) {
                            listener5.onUpdate(6, 1, 0, obj);
                        }
                    }
                }
                item = (ScanItem) buildThumbnailQueue.poll();
                final ScanProgressListener listener6 = this.listener;
                if (listener6 != null) {
                    listener6.onUpdate(5, 1, 0, null);
                }
            } while (item != null);
        }

        Log.d("AdvFolderScanTask", "thumbnailList:" + thumbnailList.size());

        // Empty-folder detection goes through MediaStore, and the ignore list must be loaded
        // before that runs.
        if ((this.scanFlags & 0x2) != 0x0) {
            WhiteInfoManager.getInstance().loadIgnoreList();
            this.scanEmptyFoldersByMediaStore(taskControl, applicationContext, thumbnailList);
        }

        final ScanProgressListener listener7 = this.listener;
        if (listener7 != null) {
            listener7.onUpdate(9, 1, 0, null);
        }
    }

    private void scanInternTempFile(TaskControl taskControl) {
        Log.d("AdvFolderScanTask", "scanInternTempFile");
        if ((this.scanFlags & 0x8) != 0x0) {
            AppLogger.info("RFST", "temp S.");
            this.scanTempFile(taskControl);
            AppLogger.info("RFST", "temp E.");
        }
    }

    /**
     * The scan roots are the first-level subfolders of each existing scan directory, not the
     * directories themselves. The method returns null when none are found, and callers treat null
     * as "nothing to scan".
     */
    private String[] collectScanRoots() {
        final ArrayList<String> scanDirs = new StorageVolumeUtils().getStoragePaths();
        if (scanDirs == null) {
            return null;
        }
        if (scanDirs.isEmpty()) {
            return null;
        }
        final ArrayList list = new ArrayList<String>();
        for (int i = 0; i < scanDirs.size(); ++i) {
            final String s = scanDirs.get(i);
            if (!TextUtils.isEmpty(s)) {
                final File file = new File(s);
                if (file.exists() && file.isDirectory()) {
                    final FileScanner.SplittableNameList reader = FileListCache.getReader(file.getPath());
                    if (reader != null) {
                        final FileScanner.NameList takeDirs = reader.takeDirs();
                        if (takeDirs != null) {
                            final Iterator<String> iterator = takeDirs.iterator();
                            while (iterator.hasNext()) {
                                list.add(new File(file, iterator.next()).getPath());
                            }
                            takeDirs.clear();
                        }
                        reader.clear();
                    }
                }
            }
        }
        if (list.isEmpty()) {
            return null;
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * Empty folders are collected into one grouped entry. A folder counts as empty when its
     * scanned third size value is zero. The grouped entry is added only if at least one folder was
     * found.
     */
    private void scanEmptyFolders(final TaskControl taskControl, final Context context, final List<MediaJunkInfo> list) {
        Log.d("AdvFolderScanTask", "scanEmptyFolders");
        assert context != null;
        assert list != null;
        final String[] collectScanRoots = this.collectScanRoots();
        if (taskControl != null && taskControl.isStopped()) {
            return;
        }
        if (collectScanRoots == null || collectScanRoots.length <= 0) {
            return;
        }
        if (!com.xiaomi.nativeloader.NativeLoader.loadNativeLibrary(true)) {
            return;
        }
        final FolderWalker folderWalker = new FolderWalker();
        folderWalker.setPaths(collectScanRoots);
        folderWalker.setMaxDepth(4);
        final LinkedList<String> list2 = new LinkedList<String>();
        final LinkedList<String> list3 = new LinkedList<String>();
        final MediaJunkInfo obj = new MediaJunkInfo();
        obj.setFilePath(null);
        obj.setDisplayName(context.getResources().getString(R.string.junk_tag_RF_EmptyFolders));
        obj.setModifiedTime(0L);
        obj.setSize(0L);
        obj.setUniqueKey(context.getResources().getString(R.string.junk_tag_RF_EmptyFolders));
        obj.setChecked(true);
        obj.setKind(1);
        // A copy is taken before any items are added, so the result pair carries both the empty
        // template and the filled entry.
        final MediaJunkInfo mediaJunkInfo = new MediaJunkInfo(obj);
        long d = 0L;
        while (!folderWalker.isExhausted()) {
            // Subfolders found in the previous round are handed to the walker before the next item
            // is taken. That keeps the walk depth-first and lets the walker apply its depth limit.
            if (!list3.isEmpty()) {
                folderWalker.pushItems(list3);
                list3.clear();
            }
            final ScanProgressListener listener = this.listener;
            if (listener != null) {
                listener.onUpdate(4, 1, folderWalker.remainingCount() * 2, null);
            }
            final String nextItem = folderWalker.nextItem();
            if (nextItem == null) {
                break;
            }
            if (taskControl != null && taskControl.isStopped()) {
                break;
            }
            final ScanProgressListener listener2 = this.listener;
            if (listener2 != null) {
                listener2.onUpdate(1, 0, 0, this.safeString(nextItem));
            }
            list2.clear();
            FileScanner.collectQuietly(nextItem, 3, new CollectControl(this, taskControl), list2, list3);
            if (list2.isEmpty()) {
                final ScanProgressListener listener3 = this.listener;
                if (listener3 != null) {
                    listener3.onUpdate(5, 1, 0, null);
                }
                continue;
            }
            final long[] array = new long[3];
            while (!list2.isEmpty() && (taskControl == null || !taskControl.isStopped())) {
                final String s = list2.poll();
                if (s == null) {
                    break;
                }
                if (this.isSkippableFolder(s)) {
                    continue;
                }
                array[0] = (array[1] = (array[2] = 0L));
                final int scanFlags = this.scanFlags;
                if ((scanFlags & 0x1) != 0x0 && (scanFlags & 0x40) != 0x0) {
                    FileScanner.scanQuietly(s, 12, new FileScanner.ScanProgressControl(taskControl, 60000L, 32), array, null);
                }
                if (taskControl != null && taskControl.isStopped()) {
                    break;
                }
                // A non-zero third value means the folder is not empty, so it is skipped.
                if (0L != array[2]) {
                    continue;
                }
                d += array[0];
                obj.addItem(s);
                obj.setFileSize(obj.getFileSize() + 1L);
                // The total size is written only once it is positive, so a group of folders with
                // zero size keeps the size of 0.
                if (d <= 0L) {
                    continue;
                }
                obj.setSize(d);
            }
            if (taskControl != null && taskControl.isStopped()) {
                break;
            }
            final ScanProgressListener listener4 = this.listener;
            if (listener4 == null) {
                continue;
            }
            listener4.onUpdate(5, 1, 0, null);
        }
        final List<String> items = obj.getItems();
        if (items != null && !items.isEmpty()) {
            list.add(obj);
            final ScanProgressListener listener5 = this.listener;
            if (listener5 != null) {
                listener5.onUpdate(7, 1, 0, new RubbishFileScanTask.ResultPair(mediaJunkInfo, obj));
            }
        }
    }

    final String safeString(final String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        return s;
    }

    /**
     * The returned name keeps its leading separator, because the substring starts at the separator
     * itself.
     */
    final String getFileName(final String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        final int lastIndex = s.lastIndexOf(File.separatorChar);
        if (lastIndex < 0) {
            return s;
        }
        return s.substring(lastIndex);
    }

    /**
     * A folder is skipped when it contains an exclude keyword, lies outside the external storage
     * root (compared in lower case), or matches ignore rule 3.
     */
    final boolean isSkippableFolder(final String s) {
        assert !TextUtils.isEmpty(s);
        Log.d("AdvFolderScanTask", "filterEmptyFolder");
        if (this.isExcluded(s)) {
            return true;
        }
        final String lowerCaseSafe = StringUtils.toLowerCaseSafe(s);
        final String withTrailingSeparator = SecurityFileUtils.withTrailingSeparator(lowerCaseSafe);
        // only folders below the external storage root are considered
        if (!(!TextUtils.isEmpty(this.externalRootPath) && withTrailingSeparator.startsWith(this.externalRootPath))) {
            return true;
        }
        if (WhiteInfoManager.getInstance().matchRule(3, withTrailingSeparator, null)) {
            return true;
        }
        SecurityFileUtils.removeTrailingSeparator(lowerCaseSafe);
        return false;
    }

    @Override
    public boolean accept(final String s) {
        TextUtils.isEmpty(s);
        return false;
    }

    /**
     * Each package folder under android/data that is accepted by the prefix filter is checked for
     * a .vunglecachedir subfolder. Every one found is reported as a type-13 entry.
     */
    private void scanVungleFolders(final List<MediaJunkInfo> list, final TaskControl taskControl) {
        assert list != null;
        assert taskControl != null;
        final File file = new File(Environment.getExternalStorageDirectory(), "android/data");
        if (!file.exists()) {
            return;
        }
        if (!file.isDirectory()) {
            return;
        }
        final ScanProgressListener listener = this.listener;
        if (listener != null) {
            listener.onUpdate(1, 0, 0, "android/data");
        }
        final FileScanner.SplittableNameList openNamesFiltered = FileScanner.openNamesFiltered(file.getPath(), new PackagePrefixFilter(this));
        if (openNamesFiltered == null) {
            return;
        }
        try {
            if (openNamesFiltered.size() == 0) {
                return;
            }
            final ScanProgressListener listener2 = this.listener;
            if (listener2 != null) {
                listener2.onUpdate(4, 2, openNamesFiltered.size() * 4, null);
            }
            if (taskControl != null && taskControl.isStopped()) {
                return;
            }
            final String s = "Vungle's ads";
            String string = s;
            if (this.cache != null) {
                // Key "13" matches the file count set on each entry below. The literal text is
                // used when no translation is available.
                final LocalStringDbUtil.Translation translation = (LocalStringDbUtil.Translation) this.cache.get("13");
                if (translation != null) {
                    if (!TextUtils.isEmpty(translation.primary)) {
                        string = translation.primary;
                    }
                    else if (!TextUtils.isEmpty(translation.fallback)) {
                        string = translation.fallback;
                    }
                    else {
                        string = s;
                    }
                }
            }
            for (final String s2 : (Iterable<String>) openNamesFiltered) {
                if (taskControl != null && taskControl.isStopped()) {
                    break;
                }
                final ScanProgressListener listener3 = this.listener;
                if (listener3 != null) {
                    listener3.onUpdate(1, 0, 0, s2);
                    this.listener.onUpdate(5, 2, 0, null);
                }
                final File file2 = new File(file, s2 + "/.vunglecachedir");
                if (!file2.exists()) {
                    continue;
                }
                if (!file2.isDirectory()) {
                    continue;
                }
                final boolean excluded = this.accept(file2.getPath());
                if (excluded && (this.scanFlags & 0x2) != 0x0) {
                    final ScanProgressListener listener4 = this.listener;
                    if (listener4 != null) {
                        listener4.onUpdate(5, 2, 0, null);
                        continue;
                    }
                    continue;
                }
                else {
                    if (taskControl != null && taskControl.isStopped()) {
                        return;
                    }
                    final MediaJunkInfo v = new MediaJunkInfo();
                    v.setFilePath(file2.getPath());
                    v.setDisplayName(string);
                    v.setUniqueKey(string);
                    v.setChecked(true);
                    v.setFileCount(13);
                    v.setKind(2);
                    if (excluded) {
                        v.setSelected(true);
                    }
                    list.add(v);
                    final ScanProgressListener listener5 = this.listener;
                    if (listener5 == null) {
                        continue;
                    }
                    listener5.onUpdate(6, 2, 0, v);
                }
            }
        }
        finally {
            // The name list is cleared on every exit path, including early returns and stops.
            openNamesFiltered.clear();
        }
    }

    /**
     * The callback starts disabled and reports completion only when at least one empty folder was
     * collected.
     */
    private void scanEmptyFoldersByMediaStore(final TaskControl taskControl, final Context context, final List<MediaJunkInfo> list) {
        Log.d("AdvFolderScanTask", "scanEmptyFoldersByMediaStore");
        assert context != null;
        assert list != null;
        if (taskControl != null && taskControl.isStopped()) {
            return;
        }
        final EmptyFolderScanTask callback = new EmptyFolderScanTask(this, context, taskControl);
        callback.setEnabled(false);
        this.queryEmptyFolders(context, new StopCheck(this, taskControl), callback);
        final MediaJunkInfo junkInfo = callback.getJunkInfo();
        final List<String> items = junkInfo.getItems();
        Log.d("AdvFolderScanTask", "emptyFolder size is : " + items.size() + " : ");
        if (!items.isEmpty()) {
            list.add(junkInfo);
            callback.reportDone();
        }
    }

    /**
     * This returns null for a path with no separator, or with one only at index 0, so a top-level
     * path has no parent to climb to.
     */
    private String getParentPath(final String s) {
        assert !TextUtils.isEmpty(s);
        final int lastIndex = s.lastIndexOf(File.separatorChar);
        if (lastIndex <= 0) {
            return null;
        }
        return s.substring(0, lastIndex);
    }

    /**
     * Only the DCIM thumbnails folder can be queued, and only when flag 0x10000 is set. Otherwise
     * the queue is empty but not null.
     */
    private Queue buildThumbnailQueue(final Context context) {
        final LinkedList<ScanItem> list = new LinkedList<ScanItem>();
        if ((0x10000 & this.scanFlags) != 0x0) {
            list.offer(new ScanItem("/DCIM/.thumbnails", R.string.junk_tag_RF_ImageThumbnails, false, false));
        }
        return list;
    }

    @TargetApi(11)
    public void queryEmptyFolders(final Context context, final IProgressCtrl progressCtrl, final RubbishFileScanTask.ScanCallback scanCallback) {
        Log.d("AdvFolderScanTask", "getAllEmptyFolders");
        if (context == null) {
            return;
        }
        final ContentQueryHelper contentQueryHelper = new ContentQueryHelper(context.getContentResolver());
        if (progressCtrl != null && progressCtrl.isStop()) {
            return;
        }
        final long uptimeMillis = SystemClock.uptimeMillis();
        final HashMap<String, Integer> hashMap = new HashMap<String, Integer>();
        Cursor query = null;
        try {
            // folders that are not the parent of any other MediaStore entry
            query = contentQueryHelper.query(MediaStore.Files.getContentUri("external"), new String[] { "_data" }, "format = 12289 and _id not in (select distinct(parent) from files)", null, "_data desc", progressCtrl, 11000L);
            if (query != null && query.moveToFirst()) {
                int i = 0;
                do {
                    if (progressCtrl != null && progressCtrl.isStop()) {
                        break;
                    }
                    final String string = query.getString(0);
                    if (TextUtils.isEmpty(string)) {
                        // In a do-while loop, continue jumps to the moveToNext condition, so
                        // skipped rows still advance the cursor.
                        continue;
                    }
                    if (scanCallback != null && scanCallback.shouldSkip(string)) {
                        continue;
                    }
                    final FileScanner.SplittableNameList readerWithSizes = FileListCache.getReaderWithSizes(string, new long[] { 0L, 0L });
                    FileScanner.NameList takeFiles = null;
                    FileScanner.NameList takeDirs = null;
                    try {
                        if (readerWithSizes != null) {
                            takeFiles = readerWithSizes.takeFiles();
                            // MediaStore alone is not trusted. A folder is kept only when a real
                            // listing shows zero files and zero subfolders, and a listing that
                            // fails counts as non-empty.
                            if (takeFiles == null || takeFiles.size() > 0) {
                                continue;
                            }
                            takeDirs = readerWithSizes.takeDirs();
                            if (takeDirs == null || takeDirs.size() > 0) {
                                continue;
                            }
                            hashMap.put(string, 1);
                        }
                    }
                    finally {
                        if (takeFiles != null) {
                            takeFiles.clear();
                        }
                        if (takeDirs != null) {
                            takeDirs.clear();
                        }
                        if (readerWithSizes != null) {
                            readerWithSizes.clear();
                        }
                    }
                    if (scanCallback != null) {
                        i++;
                        // Reporting the path on every 16th accepted folder keeps progress updates
                        // cheap, while onTick still fires for each one.
                        if ((i & 0xF) == 0x0) {
                            scanCallback.onPath(string);
                        }
                        scanCallback.onTick();
                    }
                } while (query.moveToNext());
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if (query != null) {
                query.close();
            }
        }
        final long uptimeMillis2 = SystemClock.uptimeMillis();
        // Only phases that take longer than 5000 ms are logged, as set in the static block.
        if (uptimeMillis2 - uptimeMillis > AdvFolderScanTask.SLOW_QUERY_THRESHOLD_MS) {
            AppLogger.info("TimeTrace", "EmptyFolders query usetime:" + (uptimeMillis2 - uptimeMillis) + " found:" + hashMap.size());
        }
        if (progressCtrl != null && progressCtrl.isStop()) {
            return;
        }
        final long uptimeMillis3 = SystemClock.uptimeMillis();
        this.filterAncestorFolders(hashMap, progressCtrl, scanCallback);
        Log.d("AdvFolderScanTask", "Filter Empty Folder : " + hashMap);
        final long uptimeMillis4 = SystemClock.uptimeMillis();
        if (uptimeMillis4 - uptimeMillis3 > AdvFolderScanTask.SLOW_QUERY_THRESHOLD_MS) {
            AppLogger.info("TimeTrace", "EmptyFolders getAncestor usetime:" + (uptimeMillis4 - uptimeMillis3) + " found:" + hashMap.size());
        }
    }

    /**
     * This method climbs one directory level per pass. A parent whose children are all known-empty
     * folders, or parents already accepted, is promoted and its count becomes the sum of its
     * children plus one. For example, if a/b and a/c each count 1 and a holds nothing else, a
     * enters the next pass with 3. Siblings whose parent cannot be removed are kept in resultMap
     * with their own counts.
     */
    private void filterAncestorFolders(final HashMap<String, Integer> hm, final IProgressCtrl progressCtrl, final RubbishFileScanTask.ScanCallback scanCallback) {
        Log.d("AdvFolderScanTask", "getAncestorEmptyFolder");
        if (hm == null || hm.isEmpty()) {
            return;
        }
        final ArrayList<String> rootPaths = new StorageVolumeUtils().getStoragePaths();
        if (rootPaths == null || rootPaths.isEmpty()) {
            return;
        }
        for (int i = 0; i < rootPaths.size(); ++i) {
            rootPaths.set(i, PathUtils.removeTrailingSeparator(rootPaths.get(i)));
        }
        if (scanCallback != null) {
            scanCallback.onStep(hm.size() * 3);
        }
        final HashMap<String, Integer> resultMap = new HashMap<String, Integer>();
        HashMap<String, Integer> current = hm;
        int level = 0;
        // climb one directory level per pass while whole parent folders turn out to be empty
        while (level <= 16) {
            final HashMap<String, Integer> siblings = new HashMap<String, Integer>();
            final HashMap<String, Integer> parents = new HashMap<String, Integer>();
            final Set<String> keySet = current.keySet();
            final String[] array = keySet.toArray(new String[current.size()]);
            // Sorting groups the paths by parent, so each run of siblings is complete when the
            // parent changes. The comparison is case-insensitive so that paths differing only in
            // case stay together.
            Arrays.sort(array, String.CASE_INSENSITIVE_ORDER);
            String lastParent = null;
            for (int j = 0; j < array.length; ++j) {
                final String s = array[j];
                assert !TextUtils.isEmpty(s);
                if (progressCtrl != null && progressCtrl.isStop()) {
                    break;
                }
                // Storage roots are never promoted, so climbing stops at the volume itself.
                if (!this.containsIgnoreCase(s, rootPaths)) {
                    final String parentPath = this.getParentPath(s);
                    if (parentPath == null) {
                        continue;
                    }
                    if (scanCallback != null && (j & 0xF) == 0x0) {
                        scanCallback.onPath(parentPath);
                    }
                    final long uptimeMillis = SystemClock.uptimeMillis();
                    if (lastParent != null && !parentPath.equals(lastParent)) {
                        if (!this.isSafeToRemove(lastParent, keySet, parents.keySet(), resultMap.keySet(), rootPaths, scanCallback)) {
                            for (final String s2 : siblings.keySet()) {
                                int intValue;
                                // A count already in resultMap is reduced by one before the
                                // sibling's count is added, so a folder that reappears from an
                                // earlier pass is not counted twice as its own entry.
                                if (resultMap.get(s2) != null && resultMap.get(s2).intValue() >= 1) {
                                    intValue = resultMap.get(s2).intValue() - 1;
                                }
                                else {
                                    intValue = 0;
                                }
                                resultMap.put(s2, siblings.get(s2).intValue() + intValue);
                            }
                            if (scanCallback != null) {
                                scanCallback.onTick();
                            }
                        }
                        else {
                            int n12 = 0;
                            for (final String s2 : siblings.keySet()) {
                                n12 += siblings.get(s2).intValue();
                            }
                            // The extra one counts the parent folder itself.
                            n12++;
                            parents.put(lastParent, n12);
                        }
                        siblings.clear();
                    }
                    siblings.put(s, current.get(s));
                    final long a = SystemClock.uptimeMillis() - uptimeMillis;
                    if (a > AdvFolderScanTask.SLOW_QUERY_THRESHOLD_MS) {
                        AppLogger.info("TimeTrace", "EmptyFolders isEmptyFolder usetime:" + a + " parentPath:" + parentPath);
                    }
                    if (scanCallback != null) {
                        scanCallback.onTick();
                    }
                    lastParent = parentPath;
                }
            }
            // The last run of siblings has no following parent change to flush it, so it is
            // handled here after the loop.
            if (!siblings.isEmpty()) {
                if (!this.isSafeToRemove(lastParent, keySet, parents.keySet(), resultMap.keySet(), rootPaths, scanCallback)) {
                    for (final String s3 : siblings.keySet()) {
                        final int intValue2 = resultMap.get(s3) != null && resultMap.get(s3).intValue() >= 1
                                ? resultMap.get(s3).intValue() - 1 : 0;
                        resultMap.put(s3, siblings.get(s3).intValue() + intValue2);
                    }
                }
                else {
                    int n13 = 0;
                    for (final String s3 : siblings.keySet()) {
                        n13 += siblings.get(s3).intValue();
                    }
                    n13++;
                    parents.put(lastParent, n13);
                }
            }
            // The loop ends when no parent could be promoted in this pass.
            if (parents.isEmpty()) {
                break;
            }
            level++;
            if (scanCallback != null) {
                scanCallback.onStep(keySet.size() * 3);
            }
            current = parents;
        }

        new HashMap<String, Integer>();
        if (scanCallback != null) {
            scanCallback.onStep(resultMap.size() * 2);
        }
        if (scanCallback != null) {
            scanCallback.onStep(resultMap.size());
        }
        final long uptimeMillis2 = SystemClock.uptimeMillis();
        this.cleanSubFolders(resultMap, scanCallback, progressCtrl);
        final long uptimeMillis3 = SystemClock.uptimeMillis();
        if (uptimeMillis3 - uptimeMillis2 > AdvFolderScanTask.SLOW_QUERY_THRESHOLD_MS) {
            AppLogger.info("TimeTrace", "EmptyFolders cleanSubFolders usetime:" + (uptimeMillis3 - uptimeMillis2) + " resultPath:" + resultMap.size());
        }
    }

    /**
     * A folder qualifies only when it is not a storage root, a callback exists and does not skip
     * it, and every child is already known to be empty. A null callback therefore never allows
     * promotion.
     */
    private boolean isSafeToRemove(final String s, final Set<String> set, final Set<String> set2, final Set<String> set3, final List<String> list, final RubbishFileScanTask.ScanCallback scanCallback) {
        return !this.containsIgnoreCase(s, list) && scanCallback != null && !scanCallback.shouldSkip(s) && this.hasOnlyEmptyChildren(s, set, set2, set3);
    }

    private boolean hasOnlyEmptyChildren(final String path, final Set<String> set, final Set<String> set2, final Set<String> set3) {
        assert !TextUtils.isEmpty(path);
        assert set != null;
        assert set2 != null;
        assert set3 != null;
        // A path already accepted as a parent or as a result counts as empty without listing it
        // again.
        if (set2.contains(path) || set3.contains(path)) {
            return true;
        }
        String[] s;
        final FileScanner.NameList readerWithSizes = FileListCache.getReaderWithSizes(path, new long[] { 0L, 0L });
        if (readerWithSizes != null) {
            try {
                final int size = readerWithSizes.size();
                s = new String[size];
                for (int i = 0; i < size; ++i) {
                    s[i] = readerWithSizes.get(i);
                }
            }
            finally {
                readerWithSizes.clear();
            }
        }
        else {
            s = null;
        }
        // A folder that cannot be listed is treated as not removable.
        if (s == null) {
            return false;
        }
        if (s.length == 0) {
            return true;
        }
        for (int length = s.length, j = 0; j < length; ++j) {
            final String name = s[j];
            // Each child must appear in one of the three sets under its full path. A single child
            // that is unknown, such as a file, makes the parent non-removable.
            final String string = PathUtils.appendSeparator(path) + name;
            if (!TextUtils.isEmpty(string)) {
                if (!set.contains(string)) {
                    if (!set2.contains(string)) {
                        if (!set3.contains(string)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Storage roots are compared case-insensitively. The caller must pass a non-empty list.
     */
    private boolean containsIgnoreCase(final String s, final List<String> list) {
        assert !TextUtils.isEmpty(s);
        assert list != null && !list.isEmpty();
        final Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().compareToIgnoreCase(s) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * This method merges nested result folders. After a case-insensitive sort, every path that
     * starts with the current head plus a separator adds its count to the head. Each head is
     * reported once, with the separator appended.
     */
    private void cleanSubFolders(final HashMap<String, Integer> hashMap, final RubbishFileScanTask.ScanCallback scanCallback, final IProgressCtrl progressCtrl) {
        if (hashMap == null || hashMap.isEmpty()) {
            return;
        }
        final Set<String> keySet = hashMap.keySet();
        final int size = hashMap.size();
        final String[] array = keySet.toArray(new String[hashMap.size()]);
        Arrays.sort(array, String.CASE_INSENSITIVE_ORDER);
        // The caller guarantees the map is non-empty, so index 0 exists.
        final String key = array[0];
        new HashMap<String, Integer>();
        int intValue = hashMap.get(key);
        String s = PathUtils.appendSeparator(key);
        for (int i = 1; i < size; ++i) {
            if (progressCtrl != null && progressCtrl.isStop()) {
                break;
            }
            if (scanCallback != null) {
                scanCallback.onTick();
            }
            final String path = array[i];
            // The match is a case-sensitive prefix test, while the sort is case-insensitive. A
            // child whose case differs from its head starts a new group instead of merging.
            if (path.startsWith(s)) {
                intValue += hashMap.get(path).intValue();
            }
            else {
                if (scanCallback != null) {
                    scanCallback.onFolderUpdate(s, intValue);
                }
                intValue = hashMap.get(path);
                s = PathUtils.appendSeparator(path);
            }
        }
        if (scanCallback != null) {
            scanCallback.onFolderUpdate(s, intValue);
        }
    }

    static {
        AdvFolderScanTask.SLOW_QUERY_THRESHOLD_MS = 5000L;
    }

    public void setExcludeKeywords(final String[] excludeKeywords) {
        this.excludeKeywords = excludeKeywords;
    }

    /**
     * The match is a plain substring test on the raw path, so a keyword also matches in the middle
     * of a folder name.
     */
    private boolean isExcluded(final String path) {
        if (TextUtils.isEmpty(path) || this.excludeKeywords == null || path.length() == 0) {
            return false;
        }
        for (int length = this.excludeKeywords.length, i = 0; i < length; ++i) {
            if (path.contains(this.excludeKeywords[i])) {
                return true;
            }
        }
        return false;
    }

    public void reset() {
    }

    @Override
    public String getTag() {
        return "AdvFolderScanTask";
    }

    /**
     * This walker hands out the scan roots and the subfolders pushed back to it. It stops going
     * deeper once the configured depth is reached.
     */
    private class FolderWalker
    {
        private boolean finished;
        private String[] paths;
        private int remainingPaths;
        private LinkedList pendingItems;
        private ArrayList pendingCounts;
        private int maxDepth;

        private FolderWalker() {
            this.finished = false;
            this.paths = null;
            this.remainingPaths = 0;
            this.pendingItems = null;
            this.pendingCounts = null;
            this.maxDepth = -1;
        }

        public void setPaths(final String[] paths) {
            this.paths = paths;
            if (this.paths != null) {
                this.remainingPaths = this.paths.length;
            }
            else {
                this.remainingPaths = 0;
            }
        }

        /**
         * The walker is exhausted only when no root paths remain and no pushed items are waiting.
         */
        public boolean isExhausted() {
            if (this.remainingPaths > 0) {
                return false;
            }
            if (this.pendingItems == null) {
                return true;
            }
            return this.pendingItems.isEmpty();
        }

        /**
         * This count is used as the progress total, so it includes both the unvisited roots and
         * the queued subfolders.
         */
        public int remainingCount() {
            if (this.pendingItems == null || this.pendingItems.isEmpty()) {
                return this.remainingPaths;
            }
            return this.pendingItems.size() + this.remainingPaths;
        }

        public void pushItems(final List list) {
            if (list == null) {
                return;
            }
            // Once pendingCounts holds maxDepth levels, no more children are queued and the walker
            // is marked finished. With setMaxDepth(4), folders more than four levels below a root
            // are not visited.
            if (this.pendingCounts != null && this.pendingCounts.size() >= this.maxDepth) {
                this.finished = true;
                return;
            }
            if (this.pendingItems == null) {
                this.pendingItems = new LinkedList();
            }
            if (!list.isEmpty()) {
                if (this.pendingCounts != null) {
                    this.pendingCounts.add(list.size());
                }
                this.pendingItems.addAll(list);
            }
        }

        public String nextItem() {
            if (this.pendingCounts != null) {
                while (!this.pendingCounts.isEmpty()) {
                    final int intValue = (int) this.pendingCounts.remove(this.pendingCounts.size() - 1);
                    int n;
                    if ((n = intValue - 1) >= 0) {
                        this.pendingCounts.add(n);
                        break;
                    }
                }
            }
            if (this.pendingItems != null && !this.pendingItems.isEmpty()) {
                // Items are taken from the tail, so the most recently pushed children are visited
                // first and the walk is depth-first.
                return (String) this.pendingItems.removeLast();
            }
            if (this.paths != null && this.remainingPaths > 0
                    && com.xiaomi.device.HeapSort.partialSortArrayLimit(this.paths, this.remainingPaths, 1)) {
                final String s = this.paths[--this.remainingPaths];
                // The taken slot is cleared so the array keeps no reference to a path that has
                // already been handed out.
                this.paths[this.remainingPaths] = null;
                return s;
            }
            return null;
        }

        /**
         * A negative maxDepth leaves pendingCounts null, which turns off both the depth limit and
         * the depth tracking in nextItem.
         */
        public void setMaxDepth(final int maxDepth) {
            this.maxDepth = maxDepth;
            if (this.maxDepth >= 0) {
                this.pendingCounts = new ArrayList();
            }
            else {
                this.pendingCounts = null;
            }
        }
    }

    private class FolderInfo {
        public int type;
        public String name;
        public String path;
        public int id;

        public FolderInfo(final String path, final String name, final int type, final int id) {
            this.path = path;
            this.name = name;
            this.type = type;
            this.id = id;
        }
    }

    private class StopSignal implements IProgressCtrl
    {
        private TaskControl signal;

        public StopSignal(final TaskControl signal) {
            this.signal = signal;
        }

        @Override
        public boolean isStop() {
            return this.signal != null && this.signal.isStopped();
        }
    }

    private class ScanItem {
        public final boolean isRecursive;
        public final String path;
        public final int labelResId;
        public final boolean isMedia;

        ScanItem(final String path, final int labelResId, final boolean isMedia, final boolean isRecursive) {
            this.path = path;
            this.labelResId = labelResId;
            this.isMedia = isMedia;
            this.isRecursive = isRecursive;
        }
    }

}
