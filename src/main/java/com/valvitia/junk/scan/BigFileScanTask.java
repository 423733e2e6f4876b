/*
 * Walks every top-level entry of each storage volume on the calling thread and turns each regular
 * file of at least BIG_FILE_SIZE bytes into an unchecked single-file SDcardRubbishResult. Finds
 * and the final status pass through merge, so an attached merge callback sees them first, while a
 * lone task stores them in results and reports them itself. The ScanController is polled between
 * entries and between files. finishScanTask acts only once however often it is reached, and
 * getResults hands out copies so readers never see the list change under them.
 */
package com.valvitia.junk.scan;

import app.util.StorageVolumeUtils;

import com.valvitia.junk.bean.JunkInfoBase;
import com.valvitia.junk.bean.SDcardRubbishResult;
import com.valvitia.junk.engine.IJunkRequest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Finds the big files (at least BIG_FILE_SIZE bytes) on the mounted storage volumes.
 * <p>
 * Each find goes to the merge callback as code 6 (the finish as 1, or 10 when stopped), which
 * hands it back through putJunkInfoBase and finishScanTask; without a merge callback the task
 * calls those itself. To the bound callback it reports: 3 start, 4 the number of top-level
 * entries to walk (in arg2), 1 each entry's path, 5 a step, 16 a big file (48 a leftover, 32 a
 * system-cache item) and 2 the end.
 */
public class BigFileScanTask extends IScanTask.ScanTask {
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes; the L keeps the product in long arithmetic, and a file
     * of exactly this size counts as big.
     */
    public static final long BIG_FILE_SIZE = 10L * 1024 * 1024;

    public static final int MSG_CURRENT_PATH = 1;
    public static final int MSG_FINISH = 2;
    public static final int MSG_START = 3;
    public static final int MSG_TOTAL = 4;
    public static final int MSG_STEP = 5;
    public static final int MSG_FOUND = 6;
    /**
     * Goes to the merge callback only, as the end code of a stopped scan; a completed scan ends
     * with the literal 1.
     */
    public static final int MSG_STOPPED = 10;
    public static final int MSG_BIG_FILE = 16;
    public static final int MSG_CACHE_INFO = 32;
    public static final int MSG_LEFTOVER = 48;

    /**
     * When set, merge hands every find and the end code to it instead of storing or finishing
     * here.
     */
    private IScanTaskCallback mergeCallback;
    /**
     * Every access synchronizes on the list itself.
     */
    private final List<JunkInfoBase> results = new ArrayList<>();
    private ScanController controller;
    /**
     * Guarded by this; makes finishScanTask act only once.
     */
    private boolean finished;

    public void setMergeCallback(IScanTaskCallback mergeCallback) {
        this.mergeCallback = mergeCallback;
    }

    @Override
    public String getTaskDesc() {
        return "BigFileScanTask";
    }

    /** The items found so far. */
    public List<JunkInfoBase> getResults() {
        synchronized (results) {
            // A copy, so callers can iterate while finds keep arriving.
            return new ArrayList<>(results);
        }
    }

    @Override
    public boolean scan(ScanController ctrl) {
        controller = ctrl;
        // Only a TaskCtrlImpl is told the scan started; any other controller is just polled.
        if (ctrl instanceof TaskCtrlImpl) {
            ((TaskCtrlImpl) ctrl).notifyStart();
        }
        report(MSG_START, 0, 0, null);
        // All top-level entries are gathered first so MSG_TOTAL can give the count before any
        // walking; a volume root that cannot be listed adds nothing.
        List<File> entries = new ArrayList<>();
        for (String root : new StorageVolumeUtils().getStoragePaths()) {
            File[] children = new File(root).listFiles();
            if (children != null) {
                for (File child : children) {
                    entries.add(child);
                }
            }
        }
        report(MSG_TOTAL, 0, entries.size(), null);
        for (File entry : entries) {
            // Stop is checked before each entry, and MSG_STEP follows every walked entry, so steps
            // over the total give progress.
            if (isStopped()) {
                break;
            }
            report(MSG_CURRENT_PATH, 0, 0, entry.getPath());
            walk(entry);
            report(MSG_STEP, 0, 0, null);
        }
        // Example: a stop during the third entry makes walk return and the loop break, and merge
        // gets 10, which without a merge callback becomes finishScanTask(2).
        merge(isStopped() ? MSG_STOPPED : 1, null);
        // Returns true whether the scan completed or was stopped.
        return true;
    }

    /** Depth first through entry, without following links; each big file found is merged. */
    private void walk(File entry) {
        // An explicit stack instead of recursion, so deep folder trees do not grow the call stack.
        Deque<File> stack = new ArrayDeque<>();
        stack.push(entry);
        while (!stack.isEmpty() && !isStopped()) {
            File file = stack.pop();
            // Symbolic links, including one given as the entry itself, are skipped, so link cycles
            // are never walked.
            if (Files.isSymbolicLink(file.toPath())) {
                continue;
            }
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        stack.push(child);
                    }
                }
            } else if (file.length() >= BIG_FILE_SIZE) {
                // The file is both the folder path and the only path entry of its result.
                SDcardRubbishResult result = new SDcardRubbishResult(IJunkRequest.EM_JUNK_DATA_TYPE.UNKNOWN);
                result.setStrDirPath(file.getPath());
                result.addPathList(file.getPath());
                result.setSize(file.length());
                result.setFilesCount(1);
                result.setCheck(false);
                merge(MSG_FOUND, result);
            }
        }
    }

    private void merge(int code, Object obj) {
        // Nothing is stored or finished here until the merge callback calls putJunkInfoBase or
        // finishScanTask.
        if (mergeCallback != null) {
            mergeCallback.callbackMessage(code, 0, 0, obj);
        } else if (code == MSG_FOUND) {
            putJunkInfoBase((JunkInfoBase) obj);
        } else {
            // Any code other than MSG_FOUND counts as an end, and only MSG_STOPPED maps to status
            // 2.
            finishScanTask(code == MSG_STOPPED ? 2 : 1);
        }
    }

    /** Keeps a found item and reports it by its kind. */
    public void putJunkInfoBase(JunkInfoBase info) {
        // A null item is dropped without a report.
        if (info == null) {
            return;
        }
        synchronized (results) {
            results.add(info);
        }
        // SYSCACHE gives 32, APPLEFTOVER gives 48, and every other type, UNKNOWN included, gives
        // 16.
        int code = MSG_BIG_FILE;
        if (info.getJunkDataType() == IJunkRequest.EM_JUNK_DATA_TYPE.SYSCACHE) {
            code = MSG_CACHE_INFO;
        } else if (info.getJunkDataType() == IJunkRequest.EM_JUNK_DATA_TYPE.APPLEFTOVER) {
            code = MSG_LEFTOVER;
        }
        // Reported outside the lock, so a slow callback does not hold up getResults.
        report(code, 0, 0, info);
    }

    /** Ends the scan once: status 1 finished, 2 stopped. */
    public void finishScanTask(int status) {
        synchronized (this) {
            // Tested and set under one lock, so concurrent or repeated calls report MSG_FINISH
            // only once; later calls do nothing, whatever their status.
            if (finished) {
                return;
            }
            finished = true;
        }
        // Only status 1 is passed to the controller; a stopped scan's controller is already in its
        // stopped state.
        if (status == 1 && controller instanceof TaskCtrlImpl) {
            ((TaskCtrlImpl) controller).notifyFinish();
        }
        report(MSG_FINISH, status, 0, null);
    }

    private boolean isStopped() {
        // Before scan sets a controller, nothing counts as stopped.
        return controller != null && controller.checkStop();
    }

    private void report(int code, int arg1, int arg2, Object obj) {
        if (callback != null) {
            callback.callbackMessage(code, arg1, arg2, obj);
        }
    }
}
