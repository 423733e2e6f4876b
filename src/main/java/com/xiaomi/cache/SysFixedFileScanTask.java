/*
 * Scans a fixed set of log folders under the system data directory and reports each non-empty one
 * to the listener as a pre-checked CacheJunkInfo. run reads a cloud setting and then calls
 * scanLogs. scanLogs sends MSG_START, one MSG_ITEM_FOUND per folder with files, and MSG_FINISHED,
 * each as the first argument of onUpdate. scanPath gathers file paths and summed sizes into a
 * JunkFileInfoNew, descending through scanDirRecursive for folders.
 */
package com.xiaomi.cache;

import android.os.Environment;
import android.util.Log;

import com.evnevo.cleaner.bean.CacheJunkInfo;
import com.evnevo.rt.common.JunkFileInfoNew;
import com.xiaomi.cloudcfg.CloudCfgReader;
import com.xiaomi.nativeloader.LibraryLoader;
import com.xiaomi.cache.ScanTask.BaseScanTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SysFixedFileScanTask extends BaseScanTask {

    /**
     * Message codes passed as the first argument of listener.onUpdate.
     */
    public static final int MSG_RESET = 7;
    public static final int MSG_START = 6;
    public static final int MSG_NAME = 5;
    public static final int MSG_PROGRESS = 4;
    public static final int MSG_ITEM_FOUND = 3;
    public static final int MSG_STOPPED = 2;
    public static final int MSG_FINISHED = 1;

    /**
     * Depth budget for scanDirRecursive, which spends two units per folder level, so 32 allows 16
     * levels.
     */
    private static final int MAX_DEPTH = 32;

    public static final String FILE_KEY = "ixiaomifileu";

    @Override
    public String getTag() {
        return "SysFixedFileScanTask";
    }

    private long lastUpdate = 0;
    private boolean enabled = true;
	private boolean loaded = false;

    public long getSize() {
        return lastUpdate;
    }

    private ArrayList logNames = new ArrayList();
    private HashMap logDescriptions = new HashMap();

    private void initLogNames() {
        logNames.add("log");
        logNames.add("tombstone");
        logNames.add("tombstones");
        logNames.add("anr");
        logDescriptions.put("log", "Activity log");
        logDescriptions.put("tombstone", "Error log");
        logDescriptions.put("tombstones", "Error log");
        logDescriptions.put("anr", "No response log");
    }

    /**
     * Always returns true; a stop through control only cuts the folder loop short.
     */
    @Override
    public boolean run(TaskControl control) {
        enabled = CloudCfgReader.getBool("junk_scan_flag_key", "junk_scan_sysfixedfile_feedback_only_flag", false);
        return this.scanLogs(control);
    }

    public void notifyProgress(int total, int count, int state, Object data) {
        if (null != this.listener) {
            this.listener.onUpdate(total, count, state, data);
        }
    }

    /**
     * A missing path gives an empty JunkFileInfoNew, never null. A single file contributes its own
     * path and length. For a folder, an exception during the walk is printed, and the paths and
     * sizes gathered before it stay in the result. key is not consulted here.
     */
    public JunkFileInfoNew scanPath(String filePath, String key) {
        File targetFile = new File(filePath);
        JunkFileInfoNew jFIN = new JunkFileInfoNew();
        if (targetFile.exists()) {
            if (targetFile.isDirectory()) {
                try {
                    scanDirRecursive(targetFile, jFIN, false, 0, MAX_DEPTH);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                jFIN.totalSize = getFileSize(targetFile.getAbsolutePath());
                jFIN.paths.add(targetFile.getAbsolutePath());
            }
        }
        return jFIN;
    }

    private boolean scanLogs(TaskControl ctrl) {

        if (null != listener) {
            listener.onUpdate(MSG_START, 0, 0, null);
        }
        initLogNames();

        // If the library loader throws, key stays null and the scan goes on.
        String key = null;
        try {
            key = LibraryLoader.getInstance().loadLibrary(FILE_KEY);
        } catch (Exception ex) {
        } catch (Error ex) {
        }
        Iterator i = logNames.iterator();
        // The stop check runs only between folders, so a folder already being walked is finished.
        while (i.hasNext() && ((ctrl == null) || (!ctrl.isStopped()))) {
            String logName = (String) i.next();
            // For "anr" this gives the data directory followed by "/anr".
            String path = Environment.getDataDirectory() + "/" + logName;
            if (!(new File(path)).exists()) {
                continue;
            }
            JunkFileInfoNew resInfo = scanPath(path, key);
            if (resInfo != null && resInfo.paths.size() > 0) {
                CacheJunkInfo entry = new CacheJunkInfo();
                entry.setChecked(true);
                entry.addChildren(resInfo.paths);
                entry.setSize(resInfo.totalSize);
                // The display name comes from logDescriptions, so "tombstone" and "tombstones"
                // both show as "Error log".
                entry.setItemName((String) logDescriptions.get(logName));
                entry.setCachePath(path);
                entry.setFileCount(4);
                // listener is checked for null here, as for MSG_START and MSG_FINISHED.
                if (null != listener) {
                    listener.onUpdate(MSG_ITEM_FOUND, 0, 0, entry);
                }
            }
        }
        if (this.listener != null) {
            // The second argument is 1 only when ctrl exists and reports STATE_FINISHED; otherwise
            // it is 0.
            this.listener.onUpdate(MSG_FINISHED,
                    (ctrl != null && TaskControl.STATE_FINISHED == ctrl.getState()) ? 1:0 , 0, null);
        }
        return true;
    }

    /**
     * The post-decrement in the test plus depth - 1 in the call lower the budget by two per level:
     * calls arrive with 32, 30, ..., 2, and the call with 0 returns. Files are added with absolute
     * paths and their lengths summed into inFIN. Subfolders are walked after all files at the
     * current level.
     */
    private void scanDirRecursive(File targetFile, JunkFileInfoNew inFIN, boolean timeCompare, int
            day, int depth) {
        Log.d("SysFixedFileScanTask", "return");
        if (depth-- <= 0) {
            return;
        }
        Log.d("SysFixedFileScanTask", "sub scan");
        long dayMilis = System.currentTimeMillis();
        ArrayList subDirList = new ArrayList();
        for (File fModel : targetFile.listFiles()) {
            if ((fModel == null) || (!fModel.exists())) {
                continue;
            }
            // With timeCompare set, only entries whose age in milliseconds (now minus
            // lastModified) exceeds day are kept; with it clear, nothing is skipped here.
            if ((timeCompare) && (!(timeCompare && dayMilis - fModel.lastModified() > day))) {
                continue;
            }
            if (fModel.isDirectory()) {
                subDirList.add(fModel);
            } else {
                String path = fModel.getAbsolutePath();
               inFIN.paths.add(path);
                long fileLen = getFileSize(path);
                inFIN.totalSize += fileLen;
            }
        }
        Iterator it = subDirList.iterator();
        while (it.hasNext()) {
            File subFile = (File) it.next();
            scanDirRecursive(subFile, inFIN, timeCompare, day, depth - 1);
        }
    }

    public long getFileSize(String filePath) {
        return new File(filePath).length();
    }

    /**
     * Tries the string first as an absolute file path, then as a library name; loaded records
     * whether either worked.
     */
    private void loadNative(String libPath) {
        boolean result = true;
        try {
            System.load(libPath);
        } catch (Exception | Error ex) {
            // fall back to loading by library name
            try {
                System.loadLibrary(libPath);
            } catch (Exception | Error ex1) {
				result = false;
            }
        }
        loaded = result;
    }
}
