/*
 * Holds the state of one APK scan: the folders to search, the stop controller, the scanner each
 * APK goes to, and two TEMPFOLDER results for the paths and the APKs found. scanPaths walks a
 * folder tree depth first on the calling thread, reporting each plain file to an IPathScanCallback
 * and optionally collecting sub-folder paths. filterFile and ApkScanStopChecker let other code
 * poll the same stop controller. The nested types describe the worker-pool side: the resources the
 * pool shares, receivers for built APK models and for per-file progress, and small records for
 * sorting, temp-folder results and target folders.
 */
package com.valvitia.junk.scan;

import android.content.Context;

import com.valvitia.junk.bean.APKModel;
import com.valvitia.junk.bean.QueryTypeWrapper;
import com.valvitia.junk.bean.SDcardRubbishResult;
import com.valvitia.junk.engine.IJunkRequest;
import com.valvitia.util.IPathScanCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The APK scan: walks its root folders and hands the APKs it finds to its scanner, gathering other
 * found files into its path and APK results. Its parameters are the folders it is to look in.
 */
public class ApkScanTask {
    Context mContext;
    IScanTaskCallback callback;
    /**
     * May be null, in which case filterFile and scanPaths treat the scan as never stopped.
     */
    ScanController stopChecker;
    ScanTaskResources resources;
    FileScanner scanner;
    /**
     * Final, so the list object is never replaced; only its contents change.
     */
    final List<String> scanRoots = new ArrayList<>();
    String ownPackage;
    /**
     * Two separate result objects, so path finds and APK finds are kept apart even though both
     * start tagged TEMPFOLDER.
     */
    final SDcardRubbishResult pathResult = new SDcardRubbishResult(IJunkRequest.EM_JUNK_DATA_TYPE.TEMPFOLDER);
    final SDcardRubbishResult apkResult = new SDcardRubbishResult(IJunkRequest.EM_JUNK_DATA_TYPE.TEMPFOLDER);
    /**
     * Atomic, so several threads can update the count without a shared lock.
     */
    final AtomicInteger scannedFiles = new AtomicInteger();

    /** A found file type (1 path, 2 APK-folder file, 4 APK) is filtered out when this says true. */
    boolean filterFile(int fileType, String path, QueryTypeWrapper queryType) {
        // Filters a null path, and once a stop is requested filters every file; with no controller
        // only the null check applies.
        return path == null || (stopChecker != null && stopChecker.checkStop());
    }

    /**
     * Walks a root folder and reports each file to the callback: as type 4 an APK when fileTypes
     * has bit 4, else as type 1 when fileTypes has bit 1. Sub-folders are listed into files when
     * it isn't null; with recurse false only the root's own files are seen.
     */
    void scanPaths(String path, int fileTypes, IPathScanCallback callback, List files, boolean recurse) {
        // listFiles returns null for a missing path, a plain file or an unreadable folder, so
        // those end the call with no report.
        File[] children = new File(path).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Checked before each child, so a stop takes effect within one entry; a return from a
            // nested call ends only that folder, and the caller's loop sees the stop at its next
            // child.
            if (stopChecker != null && stopChecker.checkStop()) {
                return;
            }
            // Each entry takes exactly one branch. Example: with fileTypes 5, a.APK is reported as
            // 4 and b.txt as 1; with fileTypes 4, b.txt is skipped; with fileTypes 1, a.apk is
            // reported as 1.
            if (child.isDirectory()) {
                // Folders are recorded whether or not recursion is on, so with recurse false the
                // list holds only the root's direct sub-folders.
                if (files != null) {
                    files.add(child.getAbsolutePath());
                }
                if (recurse) {
                    scanPaths(child.getAbsolutePath(), fileTypes, callback, files, true);
                }
            } else if ((fileTypes & 4) != 0 && child.getName().toLowerCase().endsWith(".apk")) {
                // The size comes from File.length, which is 0 for a file gone since the listing;
                // the four trailing numbers are always 0 here.
                callback.onFile(child.getAbsolutePath(), child.length(), 4, 0, 0, 0, 0);
            } else if ((fileTypes & 1) != 0) {
                callback.onFile(child.getAbsolutePath(), child.length(), 1, 0, 0, 0, 0);
            }
        }
    }

    /** Scans one APK file found under the roots. */
    interface FileScanner {
        void scanFile(File file, QueryTypeWrapper queryType);
    }

    /** Takes each APK model the pool builds, or null for a file that gave none. */
    interface ApkModelReceiver {
        void putOneApkModel(File file, APKModel model);
    }

    /** Counts the files the pool has scanned. */
    interface ScanProgress {
        void onItemScanned();
    }

    /** What the APK scan's worker pool shares. */
    static class ScanTaskResources {
        ApkScanTask apkScanTask;
        ApkScanHelper helper;
        ApkModelReceiver apkModelReceiver;
        ScanProgress scanProgress;
        ScanTaskState state;
        final Object lock = new Object();
        ExecutorService executor;
    }

    /** An entry sorted by name (see ApkTaskNameComparator). */
    static class NamedEntry {
        String name;
    }

    /** One temp-folder result, created on its first file (see TempFolderScanCallback). */
    static class ResultBox {
        SDcardRubbishResult result;
        boolean ignore;
        int chName;
        String apkPath;
    }

    /** A folder to scan for APKs: its kind, path, depth and flags, as the local path list gives them. */
    public static class TargetFolderParam {
        public final int type;
        public final String path;
        public final int level;
        public final int flag;

        public TargetFolderParam(int type, String path, int level, int flag) {
            this.type = type;
            this.path = path;
            this.level = level;
            this.flag = flag;
        }
    }
}
