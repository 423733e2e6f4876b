/*
 * Deletes files and directory trees on device storage, lists storage contents into media entry
 * lists, and probes the storage volumes. Deletion walks directories through native handles from
 * FileSizeUtils, tries File.delete first, then deletes through the MediaStore content resolver,
 * and on some paths asks a root helper. A JunkScanListener's state bits decide which of its
 * callbacks fire. Listing either walks the file system in listRecursive or pages through
 * MediaStore.Files in queryMediaStore. The walks share the static currentDir, which each top-level
 * delete resets to null when it finishes. MediaStoreWriter batches paths into MediaStore inserts,
 * then rewrites and deletes the matching rows.
 */
package com.valvitia.junk.util;

import app.util.StorageVolumeUtils;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.valvitia.junk.bean.FileListResult;
import com.valvitia.junk.engine.JunkValueAccessor;
import com.valvitia.util.INameFilter;
import com.valvitia.util.ScanContext;
import com.valvitia.util.scan.FileSizeUtils;
import com.valvitia.util.scan.FileSizeUtils.NativeDirHandle;
import com.valvitia.util.scan.FileSizeUtils.NativeFileList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FileCleaner {
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_IMAGE = 3;
    public static final int TYPE_NONE = 0;
    public static final int TYPE_NONE2 = 5;
    public static final int TYPE_VIDEO = 2;
    private static final int FLAG_NO_MEDIA = 128;
    /**
     * Each recursive walk sets this to the directory it is visiting, and the delete entry points
     * clear it in finally blocks. It is volatile so other threads see the latest directory.
     */
    private static volatile File currentDir = null;
    /**
     * Caches the primary external storage path, filled lazily by getExternalStoragePath. The field
     * is volatile, which the double-checked locking there needs.
     */
    private static volatile String TYPE_PLAIN = null;
    /**
     * Holds the result of hasWritableSdCard once it has been computed, with null meaning not yet
     * probed. It is not synchronized, so two first calls made at the same time may both probe.
     */
    private static Boolean hasSdCardCache = null;
    /**
     * Shared by all callers, and every access goes through nextRandom, which locks on this object.
     */
    private static Random random = new Random(System.currentTimeMillis());

    /**
     * The first flag removes the root directory after its contents, and the second deletes files.
     * The age limit is passed as 0, so file dates are never checked. The walk is capped at 128
     * levels, and a StackOverflowError ends it quietly, leaving whatever was not yet reached.
     */
    private static void deleteInternal(File entryPath, boolean removeDirectories, JunkScanListener scanListener, boolean reportFullPath) {
        try {
            deleteTreeRecursive(entryPath, removeDirectories, scanListener, reportFullPath, 128, 0);
        } catch (StackOverflowError error) {
        } finally {
            // The reset sits in finally, so currentDir is cleared even when the walk throws.
            currentDir = null;
        }
        // State bit 16 reports the root path as done, even when the walk stopped early on a stack
        // overflow.
        if (scanListener != null && (scanListener.getScanState() & 16) == 16) {
            scanListener.onItemDone(entryPath.getPath());
        }
    }

    /**
     * Returns true only when the file ends up deleted. When state bit 8 is set, the file is
     * deleted only if shouldSkip returns true; otherwise it returns false without touching the
     * file. A file newer than minAgeDays is kept. Deletion falls back in order: File.delete, then
     * the MediaStore deleter, then root when allowRootDelete is set.
     */
    private static boolean deleteSingleFile(File entry, JunkScanListener scanListener, boolean allowRootDelete, int minAgeDays) {
        if (scanListener != null) {
            if ((scanListener.getScanState() & 8) == 8) {
                if (!scanListener.shouldSkip(entry.getPath())) {
                    return false;
                }
            }
            // 65535 means no age limit
            if (minAgeDays > 0 && minAgeDays != 65535 && System.currentTimeMillis() - entry.lastModified() < minAgeDays * 24L * 60 * 60 * 1000) {
                return false;
            }
            if ((scanListener.getScanState() & 2) == 2) {
                scanListener.onItemStart(entry.getPath());
            }
            if ((scanListener.getScanState() & 4) == 4) {
                // The length is read here before the delete, because a deleted file reports a
                // length of 0.
                scanListener.onProgressBytes(entry.length());
            }
        } else if (minAgeDays > 0 && minAgeDays != 65535 && System.currentTimeMillis() - entry.lastModified() < minAgeDays * 24L * 60 * 60 * 1000) {
            return false;
        }
        boolean failed = !entry.delete();
        if (failed) {
            try {
                // If the MediaStore deleter throws IOException, failed stays true, so the root
                // step below can still run.
                failed = !new MediaStoreFileDeleter(JunkUtils.getContext().getContentResolver(), entry).deleteFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Root is tried only after both earlier attempts failed, and checkRoot is asked again for
        // every such file.
        if (allowRootDelete && failed && RootCommandHelper.getInstance().checkRoot()) {
            failed = !RootCommandHelper.getInstance().deleteFile(entry.getPath());
        }
        // State bit 32 fires onError for each file that reaches the delete step, whether or not it
        // was removed.
        if (scanListener != null && (scanListener.getScanState() & 32) == 32) {
            scanListener.onError(entry.getPath());
        }
        return !failed;
    }

    /**
     * Reads MediaStore in pages of 5000 rows, for at most 500 pages, which is 2,500,000 rows.
     * queryMediaStore sets hasMoreRef to true only when a page comes back full, so the first short
     * page ends the loop. An OutOfMemoryError is thrown again with the root and offset in its
     * message and the original as its cause.
     */
    private static void scanMediaStore(ArrayList<MediaFileEntry> resultList, ArrayList<MediaFileEntry> dirEntries, String searchRoot, INameFilter nameFilter) {
        AtomicBoolean hasMoreRef = new AtomicBoolean(true);
        long page = 5000;
        long offset = 0;
        int progress = 0;
        while (progress < 500) {
            try {
                queryMediaStore(resultList, dirEntries, searchRoot, nameFilter, page, offset, hasMoreRef);
                // The offset moves one page forward before the check, so it always points past the
                // rows already read. After three pages it is 15000.
                offset += page;
                if (!hasMoreRef.get()) {
                    break;
                }
                progress = progress + 1;
            } catch (OutOfMemoryError error) {
                OutOfMemoryError wrapped = new OutOfMemoryError("directListFilesInDirandSubDirByMediaStore path:" + searchRoot + " nLimitOffset:" + offset);
                wrapped.initCause(error);
                throw wrapped;
            }
        }
    }

    /**
     * A plain file is deleted without root and without an age check. A directory goes to
     * deleteOldRecursive with maxAgeDays, which deletes files at up to 128 levels but keeps every
     * directory. A null target does nothing.
     */
    private static void deleteEntry(File targetFile, JunkScanListener scanListener, boolean hierarchical, int maxAgeDays) {
        if (targetFile == null) {
            return;
        }
        if (targetFile.isFile()) {
            deleteSingleFile(targetFile, scanListener, false, 0);
            return;
        }
        try {
            deleteOldRecursive(targetFile, scanListener, 128, maxAgeDays);
        } catch (StackOverflowError error) {
        } finally {
            currentDir = null;
        }
    }

    /**
     * Depth counts down, so callers passing 128 reach at most 128 levels. State bit 1 reports each
     * directory visited. Files are deleted, with root allowed, only when deleteFiles is set.
     * Subdirectories are always recursed with collectNested true, so each one is removed after its
     * contents. The starting directory is removed only when collectNested is true.
     */
    private static void deleteTreeRecursive(File targetFile, boolean collectNested, JunkScanListener scanListener, boolean deleteFiles, int depth, int ageLimit) {
        int remaining = depth - 1;
        if (depth <= 0) {
            return;
        }
        currentDir = targetFile;
        if (scanListener != null && (scanListener.getScanState() & 1) == 1) {
            scanListener.onItemFound(targetFile.getPath());
        }
        NativeDirHandle dirHandle = FileSizeUtils.openDir(targetFile.getPath());
        if (dirHandle != null) {
            NativeFileList itemList = null;
            try {
                if (deleteFiles) {
                    itemList = dirHandle.takeFiles();
                    if (itemList != null) {
                        int effectiveAge = ageLimit;
                        // The age limit is dropped when the directory is already older than the
                        // limit, or when it has no files or no limit is set. Example with ageLimit
                        // 7: a directory modified 10 days ago has every file deleted whatever its
                        // date. One modified 2 days ago has each file checked against 7 days.
                        if (itemList.size() <= 0 || effectiveAge <= 0 || effectiveAge == 65535 || System.currentTimeMillis() - targetFile.lastModified() >= effectiveAge * 24L * 60 * 60 * 1000) {
                            effectiveAge = 0;
                        }
                        Iterator<String> it = itemList.iterator();
                        while (it.hasNext()) {
                            deleteSingleFile(new File(PathUtils.withTrailingSeparator(targetFile.getPath()) + it.next()), scanListener, true, effectiveAge);
                        }
                        itemList.close();
                        // Setting the list to null keeps the catch block from closing it a second
                        // time.
                        itemList = null;
                    }
                }
                itemList = dirHandle.takeDirs();
                if (itemList != null) {
                    Iterator<String> it2 = itemList.iterator();
                    while (it2.hasNext()) {
                        deleteTreeRecursive(new File(PathUtils.withTrailingSeparator(targetFile.getPath()) + it2.next()), true, scanListener, deleteFiles, remaining, ageLimit);
                    }
                }
                if (itemList != null) {
                    itemList.close();
                }
                dirHandle.close();
            } catch (Throwable th) {
                if (itemList != null) {
                    itemList.close();
                }
                dirHandle.close();
                throw th;
            }
        }
        // File.delete does not remove a directory that still holds entries. Files kept by the age
        // rule therefore leave the directory in place, and the MediaStore deleter is then tried on
        // it.
        if (collectNested) {
            targetFile.delete();
            if (targetFile.exists()) {
                try {
                    new MediaStoreFileDeleter(JunkUtils.getContext().getContentResolver(), targetFile).deleteFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes a file, or a directory's contents and then the directory. The age limit applies only
     * to files inside a directory. The last two flags decide whether the root directory is removed
     * and whether files are deleted at all.
     */
    private static void deleteOrTrim(File targetFile, JunkScanListener scanListener, boolean removeDirectories, boolean reportFullPath, boolean cleanFiles, int maxAgeDays) {
        if (targetFile == null) {
            return;
        }
        // Without a listener, the target is first tried as a single entry with root allowed.
        // Success, as with a plain file or an empty directory, ends the call. With a listener this
        // shortcut is skipped so that the callbacks fire.
        if ((cleanFiles || !reportFullPath || !removeDirectories) && scanListener == null && deleteSingleFile(targetFile, null, true, 0)) {
            return;
        }
        if (targetFile.isFile()) {
            if (cleanFiles) {
                deleteSingleFile(targetFile, scanListener, true, 0);
            }
        } else {
            try {
                // The walk is told not to remove the root itself, because that is decided just
                // below.
                deleteTreeRecursive(targetFile, false, scanListener, cleanFiles, 128, maxAgeDays);
            } catch (StackOverflowError error) {
            } finally {
                currentDir = null;
            }
            if (!reportFullPath || !removeDirectories) {
                targetFile.delete();
                if (targetFile.exists()) {
                    try {
                        new MediaStoreFileDeleter(JunkUtils.getContext().getContentResolver(), targetFile).deleteFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // onItemDone fires for every directory target when a listener is present, without a
            // state-bit check.
            if (scanListener != null) {
                scanListener.onItemDone(targetFile.getPath());
            }
        }
    }

    /**
     * Nothing is done when both output lists are null, when the map or root list is null, or when
     * maxDepth is 0. One MediaPathMap filter is built and shared across all roots. The MediaStore
     * path ignores maxDepth. currentDir is set to each root and is left set when the loop ends.
     */
    public static void scanFilesWithMap(ArrayList<MediaFileEntry> resultList, ArrayList<MediaFileEntry> dirEntries, List<String> rootList, HashMap<Object, Integer> extensionMap, boolean checkExtension, int maxDepth, boolean preferMediaStore) {
        if (resultList == null && dirEntries == null) {
            return;
        }
        if (extensionMap == null || rootList == null || maxDepth == 0) {
            return;
        }
        MediaPathMap pathFilter = new MediaPathMap(extensionMap, checkExtension);
        for (String rootPath : rootList) {
            currentDir = new File(rootPath);
            if (preferMediaStore) {
                scanMediaStore(resultList, dirEntries, rootPath, pathFilter);
            } else {
                listRecursive(resultList, dirEntries, rootPath, pathFilter, maxDepth);
            }
        }
    }

    /**
     * Reads one page of MediaStore.Files rows under rootPath. The selection depends on which lists
     * exist: all rows when both are given, non-directories for resultList only, and directories
     * only otherwise. The sort order string carries LIMIT and OFFSET, so each call reads the rows
     * in _id order starting at offset. Exceptions are printed and swallowed. Errors close the
     * cursor and are thrown again.
     */
    @TargetApi(11)
    private static void queryMediaStore(ArrayList<MediaFileEntry> resultList, ArrayList<MediaFileEntry> dirEntries, String rootPath, INameFilter nameFilter, long pageSize, long offset, AtomicBoolean hasMore) {
        String fullClause;
        if (resultList != null && dirEntries != null) {
            fullClause = "_data > ? AND _data < ? and title!='.nomedia'";
        } else if (resultList != null) {
            fullClause = "_data > ? AND _data < ? and title!='.nomedia' AND format != 12289";
        } else {
            fullClause = "_data > ? AND _data < ? and title!='.nomedia' AND format = 12289";
        }
        // The flag is cleared before querying, so a failed or empty query stops the paging in
        // scanMediaStore.
        hasMore.set(false);
        String[] projection = {"_data", "format", "date_modified", "_size", "mime_type"};
        Cursor resultCursor = null;
        try {
            // The two selection arguments are strings built from rootPath by PathUtils. Rows whose
            // _data sorts strictly between them are returned.
            resultCursor = JunkUtils.getContext().getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, fullClause, new String[]{PathUtils.withTrailingSeparator(rootPath), PathUtils.withZeroSuffix(rootPath)}, "_id limit " + pageSize + " offset " + offset);
            if (resultCursor != null && resultCursor.moveToFirst()) {
                // Only a full page sets the flag. A final page of exactly pageSize rows therefore
                // costs one more, empty, query.
                if (resultCursor.getCount() == pageSize) {
                    hasMore.set(true);
                }
                do {
                    String currentPath = resultCursor.getString(0);
                    long formatCode = resultCursor.getLong(1);
                    long modifiedDate = resultCursor.getLong(2);
                    long fileSize = resultCursor.getLong(3);
                    String mimeType = resultCursor.getString(4);
                    // 12289 is the MTP format code of a directory
                    boolean isDirectory = formatCode == 12289;
                    boolean accepted;
                    // The path is split at its last '/' into parent and name for the filter. A
                    // path without any '/' is accepted unfiltered.
                    if (nameFilter == null || currentPath.lastIndexOf('/') == -1) {
                        accepted = true;
                    } else {
                        accepted = nameFilter.accept(currentPath.substring(0, currentPath.lastIndexOf('/')), currentPath.substring(currentPath.lastIndexOf('/') + 1), isDirectory);
                    }
                    if (accepted) {
                        if (!isDirectory) {
                            if (nameFilter != null) {
                                nameFilter.onEntry(currentPath, modifiedDate, fileSize);
                            }
                            if (resultList != null) {
                                // The date is stored as MediaStore holds it, and the type comes
                                // from the MIME prefix.
                                resultList.add(new MediaFileEntry(currentPath, fileSize, modifiedDate, MediaFileEntry.typeOf(mimeType), MediaFileEntry.FLAGS_PLAIN));
                            }
                        } else if (dirEntries != null) {
                            dirEntries.add(new MediaFileEntry(currentPath));
                        }
                    }
                } while (resultCursor.moveToNext());
            }
            if (resultCursor != null && !resultCursor.isClosed()) {
                resultCursor.close();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            if (resultCursor != null && !resultCursor.isClosed()) {
                resultCursor.close();
            }
        } catch (Throwable closeError) {
            if (resultCursor != null && !resultCursor.isClosed()) {
                resultCursor.close();
            }
            throw closeError;
        }
    }

    /**
     * Works like deleteTreeRecursive with file deletion on, but never removes any directory, fires
     * no onItemFound, and never asks for root. Files get the same age rule, decided per directory
     * from the directory's own modification time.
     */
    private static void deleteOldRecursive(File targetFile, JunkScanListener scanListener, int depth, int maxAgeDays) {
        int remaining = depth - 1;
        if (depth <= 0) {
            return;
        }
        currentDir = targetFile;
        NativeDirHandle dirHandle = FileSizeUtils.openDir(targetFile.getPath());
        if (dirHandle != null) {
            NativeFileList itemList = null;
            try {
                itemList = dirHandle.takeFiles();
                if (itemList != null) {
                    int effectiveAge = maxAgeDays;
                    if (itemList.size() <= 0 || effectiveAge <= 0 || effectiveAge == 65535 || System.currentTimeMillis() - targetFile.lastModified() >= effectiveAge * 24L * 60 * 60 * 1000) {
                        effectiveAge = 0;
                    }
                    Iterator<String> it = itemList.iterator();
                    while (it.hasNext()) {
                        deleteSingleFile(new File(PathUtils.withTrailingSeparator(targetFile.getPath()) + it.next()), scanListener, false, effectiveAge);
                    }
                    itemList.close();
                    itemList = null;
                }
                itemList = dirHandle.takeDirs();
                if (itemList != null) {
                    Iterator<String> it2 = itemList.iterator();
                    while (it2.hasNext()) {
                        deleteOldRecursive(new File(PathUtils.withTrailingSeparator(targetFile.getPath()) + it2.next()), scanListener, remaining, maxAgeDays);
                    }
                }
                if (itemList != null) {
                    itemList.close();
                }
                dirHandle.close();
            } catch (Throwable th) {
                if (itemList != null) {
                    itemList.close();
                }
                dirHandle.close();
                throw th;
            }
        }
    }

    public static String resolveString(String key, String section, int index, String defaultValue) {
        return defaultValue;
    }

    /**
     * Returns null when no storage paths are known, otherwise the totals StorageStats computes
     * over them. listMediaFiles below does the same computation.
     */
    public static FileListResult listFiles() {
        ArrayList<String> targetPaths = new StorageVolumeUtils().getStoragePaths();
        if (targetPaths == null) {
            return null;
        }
        return StorageStats.sumStorage(targetPaths);
    }

    public static boolean isNonSystemApp(ApplicationInfo applicationInfo) {
        boolean flagged;
        boolean isUpdated = false;
        if (applicationInfo == null) {
            return false;
        }
        // The app counts only when neither FLAG_SYSTEM nor FLAG_UPDATED_SYSTEM_APP is set. A null
        // argument returns false.
        if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            flagged = false;
        } else {
            flagged = true;
        }
        if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
            isUpdated = true;
        }
        if (flagged && !isUpdated) {
            return true;
        }
        return false;
    }

    public static FileListResult listMediaFiles() {
        ArrayList<String> targetPaths = new StorageVolumeUtils().getStoragePaths();
        if (targetPaths == null) {
            return null;
        }
        return StorageStats.sumStorage(targetPaths);
    }

    /**
     * Locks on the shared Random so concurrent callers draw values one at a time.
     */
    public static double nextRandom() {
        double nextDouble;
        synchronized (random) {
            nextDouble = random.nextDouble();
        }
        return nextDouble;
    }

    /**
     * Applies the same rule as isNonSystemApp to raw flag bits. It returns true only when both
     * FLAG_SYSTEM and FLAG_UPDATED_SYSTEM_APP are clear.
     */
    public static boolean isNonSystemFlags(int flags) {
        boolean flagged = false;
        if ((flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            flagged = true;
        }
        if ((flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
            return false;
        }
        return flagged;
    }

    /**
     * Computed once and cached for the process, so later volume changes are not seen. When the
     * volume list is empty and primary storage is mounted, the primary directory is used as the
     * only path. With fewer than two paths the answer is true without any probe.
     */
    @TargetApi(12)
    public static boolean hasWritableSdCard() {
        boolean writableSdCard = true;
        Boolean cached = hasSdCardCache;
        if (cached != null) {
            return cached.booleanValue();
        }
        ArrayList<String> storagePaths = new StorageVolumeUtils().getStoragePaths();
        if (storagePaths == null || storagePaths.isEmpty()) {
            if (Environment.getExternalStorageState().equals("mounted")) {
                storagePaths = new ArrayList();
                storagePaths.add(Environment.getExternalStorageDirectory().getPath());
            }
        }
        if (storagePaths != null && storagePaths.size() >= 2) {
            Iterator it = storagePaths.iterator();
            while (it.hasNext()) {
                String storagePath = (String) it.next();
                // Only the first secondary volume is probed with a temporary file
                if (!storagePath.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                    File testDir = new File(storagePath, ".XiaoMi" + System.currentTimeMillis() + ".tmp");
                    boolean dirCreated = false;
                    try {
                        // A return of false and an IOException both leave dirCreated false, which
                        // makes the answer false.
                        dirCreated = testDir.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (!dirCreated) {
                        writableSdCard = false;
                        break;
                    }
                    // The probe file is deleted only when it was created, and the loop then stops
                    // at this first secondary volume.
                    testDir.delete();
                    break;
                }
            }
        }
        hasSdCardCache = new Boolean(writableSdCard);
        return writableSdCard;
    }

    /**
     * The double-checked lock fills the cache once. When getExternalStorageDirectory throws, the
     * field stays null, the method returns null, and the next call tries again.
     */
    public static String getExternalStoragePath() {
        if (TYPE_PLAIN == null) {
            synchronized (FileCleaner.class) {
                if (TYPE_PLAIN == null) {
                    try {
                        TYPE_PLAIN = Environment.getExternalStorageDirectory().getAbsolutePath();
                    } catch (Exception ex) {
                        TYPE_PLAIN = null;
                    }
                }
            }
        }
        return TYPE_PLAIN;
    }

    /**
     * Passes an age limit of 0, so every file under the target is deleted and its directories are
     * kept.
     */
    public static void deleteWithCallback(File file, JunkScanListener scanListener) {
        deleteTree(file, scanListener, 0);
    }

    /**
     * Returns true when FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP is set. For any non-null argument
     * this is the opposite of isNonSystemApp.
     */
    public static boolean isSystemApp(ApplicationInfo applicationInfo) {
        boolean z = false;
        if (applicationInfo == null) {
            return false;
        }
        if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            return true;
        }
        if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
            z = true;
        }
        return z;
    }

    /**
     * Runs the native collector over the path with a depth of 128 and no output lists.
     */
    public static boolean scanFile(File file) {
        return FileSizeUtils.scanCollect(file.getPath(), 128, null, null, null);
    }

    public static boolean scanList(List<String> nativeRoots, ScanContext scanCounter) {
        return scanWithFilter(nativeRoots, scanCounter, null, false);
    }

    /**
     * scanCallback is read without a null check from here on, so it must not be null. A total of
     * 65535 is turned into 0, the same no-limit value MediaStoreWriter uses. The native call fills
     * six counters and the scan context's lists, and it reports through a ForwardingScanListener.
     * Counters 1 to 5 go to onProgress when count bit 2 is set; counter 0 is never reported.
     */
    public static boolean scanWithFilter(List<String> paths, ScanContext scanCallback, JunkValueAccessor junkAccessor, boolean forwardDirectCallback) {
        if ((scanCallback == null || (scanCallback.getCount() & 1) == 0) && paths != null) {
            paths.isEmpty();
        }
        int[] counters = new int[6];
        Arrays.fill(counters, 0);
        int scanFlags = scanCallback.getFlags();
        int maxDepthValue = scanCallback.getTotal();
        if (maxDepthValue == 65535) {
            maxDepthValue = 0;
        }
        List<String> dirListRef = scanCallback.getDirList();
        List<String> skippedPathsRef = scanCallback.getSkippedList();
        List<String> fileListRef = scanCallback.getFileList();
        List<String> errorPathsRef = scanCallback.getErrorList();
        ArrayList<String> externalRoots = new StorageVolumeUtils().getStoragePaths();
        ForwardingScanListener callbackAdapter = new ForwardingScanListener(scanCallback, forwardDirectCallback);
        boolean sdWritable = hasWritableSdCard();
        String externalRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        JunkValueAccessor junkValueCollector = junkAccessor;
        ArrayList<String> list = externalRoots;
        boolean scanComplete = FileSizeUtils.nativeCollectEx(counters, paths, scanFlags, maxDepthValue, dirListRef, skippedPathsRef, fileListRef, errorPathsRef, callbackAdapter, sdWritable, externalRootPath, junkValueCollector, list, forwardDirectCallback);
        if ((scanCallback.getCount() & 2) == 2) {
            scanCallback.onProgress(counters[1], counters[2], counters[3], counters[4], counters[5]);
        }
        return scanComplete;
    }

    /**
     * Deletes every file and subdirectory under the target but keeps the target itself. State bit
     * 16 reports it as done.
     */
    public static void deleteContents(File file, JunkScanListener scanListener) {
        deleteInternal(file, false, scanListener, true);
    }

    /**
     * Deletes bottom-up with plain File.delete, with no listener, MediaStore fallback or root. The
     * recursion has no depth cap and no StackOverflowError catch. A missing target or a null
     * handle does nothing.
     */
    public static void deleteDirectory(File file) {
        if (file != null && file.exists()) {
            if (file.isFile()) {
                file.delete();
                return;
            }
            NativeDirHandle dirHandle = FileSizeUtils.openDir(file.getPath());
            if (dirHandle != null) {
                NativeFileList itemList = null;
                try {
                    itemList = dirHandle.takeFiles();
                    if (itemList != null) {
                        Iterator<String> it = itemList.iterator();
                        while (it.hasNext()) {
                            new File(PathUtils.withTrailingSeparator(file.getPath()) + it.next()).delete();
                        }
                        itemList.close();
                        itemList = null;
                    }
                    itemList = dirHandle.takeDirs();
                    if (itemList != null) {
                        Iterator<String> it2 = itemList.iterator();
                        while (it2.hasNext()) {
                            deleteDirectory(new File(PathUtils.withTrailingSeparator(file.getPath()) + it2.next()));
                        }
                        itemList.close();
                    }
                    // The directory is listed again and removed only when nothing is left, so one
                    // file that failed to delete keeps the directory and all its parents.
                    NativeFileList checkList = FileSizeUtils.openDirectory(file.getPath());
                    if (checkList == null || checkList.size() == 0) {
                        file.delete();
                    }
                    if (checkList != null) {
                        checkList.close();
                    }
                    dirHandle.close();
                } catch (Throwable th) {
                    if (itemList != null) {
                        itemList.close();
                    }
                    dirHandle.close();
                    throw th;
                }
            }
        }
    }

    /**
     * The same as deleteWithFlags with an age limit of 0, so no file is kept for being recent.
     */
    public static void deleteQuietly(File file, JunkScanListener scanListener) {
        deleteWithFlags(file, scanListener, 0);
    }

    /**
     * Files are deleted and directories removed, including the target. The last argument is used
     * as the age limit in days for files inside directories.
     */
    public static void deleteWithFlags(File file, JunkScanListener scanListener, int deleteFlags) {
        boolean removeDirectories = true;
        if (scanListener != null && (scanListener.getScanState() & 64) != 64) {
            removeDirectories = false;
        }
        deleteOrTrim(file, scanListener, removeDirectories, false, true, deleteFlags);
    }

    /**
     * The last argument is passed on as the age limit in days. Directories are never removed on
     * this path.
     */
    public static void deleteTree(File file, JunkScanListener scanListener, int deleteFlags) {
        boolean hierarchical = true;
        if (scanListener != null && (scanListener.getScanState() & 64) != 64) {
            hierarchical = false;
        }
        deleteEntry(file, scanListener, hierarchical, deleteFlags);
    }

    /**
     * Always walks the file system, never MediaStore, for up to maxDepth levels.
     */
    public static void scanFiles(ArrayList<MediaFileEntry> resultList, ArrayList<MediaFileEntry> dirEntries, List<String> rootList, HashMap<Object, Integer> extensionMap, boolean checkExtension, int maxDepth) {
        scanFilesWithMap(resultList, dirEntries, rootList, extensionMap, checkExtension, maxDepth, false);
    }

    /**
     * Pages through MediaStore under rootPath, applying nameFilter to each row's parent and name.
     */
    public static void scanMediaByName(ArrayList<MediaFileEntry> resultList, ArrayList<MediaFileEntry> dirEntries, String rootPath, INameFilter nameFilter) {
        scanMediaStore(resultList, dirEntries, rootPath, nameFilter);
    }

    /**
     * Files become path-only entries, with size and date -1. Each subdirectory is added to
     * dirEntries before it is descended into. A level's directory list stays open while its
     * children are walked, so open handles grow with depth.
     */
    public static void listRecursive(ArrayList<MediaFileEntry> resultList, ArrayList<MediaFileEntry> dirEntries, String currentDir, INameFilter nameFilter, int maxDepth) {
        int remaining = maxDepth - 1;
        if (maxDepth <= 0) {
            return;
        }
        NativeDirHandle dirHandle = FileSizeUtils.openWithFilter(currentDir, nameFilter);
        if (dirHandle != null) {
            NativeFileList itemList = null;
            try {
                itemList = dirHandle.takeFiles();
                if (itemList != null) {
                    if (resultList != null) {
                        Iterator<String> it = itemList.iterator();
                        while (it.hasNext()) {
                            resultList.add(new MediaFileEntry(PathUtils.withTrailingSeparator(currentDir) + it.next()));
                        }
                    }
                    itemList.close();
                    itemList = null;
                }
                itemList = dirHandle.takeDirs();
                if (itemList != null) {
                    Iterator<String> it2 = itemList.iterator();
                    while (it2.hasNext()) {
                        String childDir = PathUtils.withTrailingSeparator(currentDir) + it2.next();
                        if (dirEntries != null) {
                            dirEntries.add(new MediaFileEntry(childDir));
                        }
                        // The depth passed down is maxDepth minus 1, so each directory level uses
                        // up one unit. For example, maxDepth 3 lists the root at 3, its children
                        // at 2 and grandchildren at 1, and goes no deeper.
                        listRecursive(resultList, dirEntries, childDir, nameFilter, remaining);
                    }
                    itemList.close();
                }
                dirHandle.close();
            } catch (Throwable th) {
                if (itemList != null) {
                    itemList.close();
                }
                dirHandle.close();
                throw th;
            }
        }
    }

    /**
     * Its TYPE values, 11 to 13, are not the outer class's 1 to 3, so the two sets must not be
     * mixed.
     */
    public static class MediaFileEntry {
        public static byte FLAGS_EXTRA = 2;
        public static byte FLAGS_NONE = 0;
        public static byte FLAGS_PLAIN = 1;
        public static int TYPE_AUDIO = 11;
        public static int TYPE_IMAGE = 13;
        public static int TYPE_NONE = 0;
        public static int TYPE_VIDEO = 12;
        public long dateModified;
        public byte flags;
        public int mediaType;
        public String path;
        public long size;

        /**
         * Null or empty input, or any other prefix, gives TYPE_NONE. For example, "image/jpeg"
         * gives 13 and "application/pdf" gives 0.
         */
        public static int typeOf(String mimeValue) {
            if (!TextUtils.isEmpty(mimeValue)) {
                if (mimeValue.startsWith("image/")) {
                    return TYPE_IMAGE;
                }
                if (mimeValue.startsWith("audio/")) {
                    return TYPE_AUDIO;
                }
                if (mimeValue.startsWith("video/")) {
                    return TYPE_VIDEO;
                }
            }
            return TYPE_NONE;
        }

        /**
         * A size and date of -1 mark values that were not read, as for entries built from a
         * directory walk.
         */
        public MediaFileEntry(String entryPath) {
            this.size = -1;
            this.dateModified = -1;
            this.mediaType = TYPE_NONE;
            this.flags = FLAGS_NONE;
            this.path = entryPath;
        }

        public MediaFileEntry(String entryPath, long size2, long dateModified2, int mediaType2, byte flags2) {
            this.path = entryPath;
            this.size = size2;
            this.dateModified = dateModified2;
            this.mediaType = mediaType2;
            this.flags = flags2;
        }
    }

    /**
     * Queues paths as ContentValues and bulk-inserts them into MediaStore.Files in batches of
     * batchLimit. flush inserts the rest and then removeFromMediaStore rewrites and deletes the
     * matching rows under rootPath. ScanContext flags decide whether files, directories or both
     * are accepted.
     */
    public static class MediaStoreWriter {
        private static final int BATCH_SIZE = 200;
        ScanContext filter;
        private Uri contentUri;
        private boolean includeDirectories = false;
        private boolean includeFiles = false;
        private int mediaType;
        private String rootPath;
        int batchLimit = 0;
        /**
         * This is in seconds, to match date_modified, and 0 means no age clause.
         */
        private long cutoffTime = 0;
        private ContentResolver resolver;
        ArrayList<ContentValues> pendingValues;

        @TargetApi(11)
        public MediaStoreWriter(String targetRoot, ScanContext scanCallback) {
            this(targetRoot, scanCallback, 1);
        }

        public void addFile(String entryPath) {
            if (this.includeFiles) {
                queuePath(entryPath);
            }
        }

        public void addDirectory(String directoryPath) {
            if (this.includeDirectories) {
                // The trailing separator is stripped so directory rows are stored without one.
                queuePath(PathUtils.withoutTrailingSeparator(directoryPath));
            }
        }

        @TargetApi(11)
        private void queuePath(String targetPath) {
            ContentValues values = new ContentValues();
            values.put("_data", targetPath);
            this.pendingValues.add(values);
            // Once the queue reaches batchLimit it is inserted and cleared. A failed insert is
            // ignored and the batch is dropped.
            if (this.pendingValues.size() >= this.batchLimit) {
                try {
                    this.resolver.bulkInsert(this.contentUri, this.pendingValues.toArray(new ContentValues[this.pendingValues.size()]));
                } catch (Exception e) {
                }
                this.pendingValues.clear();
            }
        }

        @TargetApi(11)
        MediaStoreWriter(String targetRoot, ScanContext scanCallback, int mediaTypeValue) {
            this.rootPath = targetRoot;
            this.filter = scanCallback;
            int scanFlags = scanCallback.getFlags();
            int maxDepthValue = scanCallback.getTotal();
            if (maxDepthValue == 65535) {
                maxDepthValue = 0;
            }
            // Flag 0 accepts both files and directories, 1 accepts only files and 2 only
            // directories. Any other value accepts neither, so nothing is queued.
            this.includeFiles = scanFlags == 1 || scanFlags == 0;
            this.includeDirectories = scanFlags == 2 || scanFlags == 0;
            if (maxDepthValue != 0) {
                // For example, a total of 7 sets the cutoff to the current second minus 604,800.
                this.cutoffTime = (System.currentTimeMillis() / 1000) - ((long) (maxDepthValue * 86400));
            }
            this.contentUri = MediaStore.Files.getContentUri("external");
            this.resolver = JunkUtils.getContext().getContentResolver();
            this.batchLimit = 200;
            this.pendingValues = new ArrayList<>(this.batchLimit);
            this.mediaType = mediaTypeValue;
        }

        @TargetApi(11)
        private void removeFromMediaStore(boolean cleanBeforePath) {
            StringBuffer queryBuffer = new StringBuffer();
            String[] queryArgs = new String[]{PathUtils.withTrailingSeparator(this.rootPath), PathUtils.withZeroSuffix(this.rootPath)};
            String exactPath = "_data = ?";
            String[] exactArgs = new String[]{PathUtils.withoutTrailingSeparator(this.rootPath)};
            String timeClause = "";
            if (this.cutoffTime != 0) {
                timeClause = " AND date_modified < " + this.cutoffTime;
            }
            if (this.includeFiles && this.includeDirectories) {
                queryBuffer.append(" _data > ? AND _data < ? ");
                queryBuffer.append(timeClause);
            } else if (this.includeFiles) {
                queryBuffer.append(" _data > ? AND _data < ? ");
                queryBuffer.append(" AND format != 12289 ");
                queryBuffer.append(timeClause);
            } else {
                queryBuffer.append(" _data > ? AND _data < ? ");
                queryBuffer.append(" AND format = 12289 ");
                queryBuffer.append(timeClause);
            }
            ContentValues mediaTypeValues = new ContentValues();
            mediaTypeValues.put("media_type", Integer.valueOf(this.mediaType));
            this.resolver.update(this.contentUri, mediaTypeValues, queryBuffer.toString(), queryArgs);
            if (this.includeDirectories) {
                this.resolver.update(this.contentUri, mediaTypeValues, exactPath, exactArgs);
            }
            if (this.includeDirectories) {
                try {
                    // ORDER BY is appended to the where clause, and a failure here is ignored. The
                    // plain delete below runs either way.
                    this.resolver.delete(this.contentUri, queryBuffer.toString() + " ORDER BY _data DESC", queryArgs);
                } catch (Exception e) {
                }
            }
            this.resolver.delete(this.contentUri, queryBuffer.toString(), queryArgs);
            if (this.includeDirectories) {
                this.resolver.delete(this.contentUri, exactPath, exactArgs);
            }
            if (this.mediaType != 4) {
                int[] counters = new int[6];
                int maxDepthValue = this.filter.getTotal();
                if (maxDepthValue == 65535) {
                    maxDepthValue = 0;
                }
                ArrayList<String> targetPaths = new ArrayList<>(1);
                targetPaths.add(this.rootPath);
                FileSizeUtils.nativeCollectEx(counters, targetPaths, this.filter.getFlags(), maxDepthValue, this.filter.getDirList(), this.filter.getSkippedList(), this.filter.getFileList(), this.filter.getErrorList(), new CleanCallbackAdapter(this, cleanBeforePath), FileCleaner.hasWritableSdCard(), Environment.getExternalStorageDirectory().getAbsolutePath(), null, null, cleanBeforePath);
            }
        }

        /**
         * Returns true in every case. An empty queue skips the removal step. Exceptions from the
         * insert or the removal are swallowed.
         */
        public boolean flush(boolean cleanBeforePath) {
            if (this.pendingValues.isEmpty()) {
                return true;
            }
            try {
                this.resolver.bulkInsert(this.contentUri, this.pendingValues.toArray(new ContentValues[this.pendingValues.size()]));
                removeFromMediaStore(cleanBeforePath);
                return true;
            } catch (Exception e) {
                return true;
            }
        }
    }
}
