/*
 * Collects empty folders found during a folder scan into one MediaJunkInfo entry and forwards scan
 * events to the listener of the owning AdvFolderScanTask. Each folder passed to onFolderUpdate is
 * added to junkTarget, and its size is estimated from one of two per-location averages. ownSize
 * covers paths under owner.externalRootPath and foldedSize covers all other paths. reportDone
 * emits event 7 with junkInfo, which was built from junkTarget at construction, paired with the
 * live junkTarget.
 */
package com.xiaomi.cache;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.evnevo.cleaner.bean.MediaJunkInfo;
import com.xiaomi.sdk.R;
import com.xiaomi.util.FileScanner;

class EmptyFolderScanTask implements RubbishFileScanTask.ScanCallback {
    private MediaJunkInfo junkInfo;
    private MediaJunkInfo junkTarget;
    /**
     * Average folder size estimate for paths under owner.externalRootPath, capped at 4096; stays 0
     * until sampled.
     */
    long ownSize;
    /**
     * Same estimate for paths outside owner.externalRootPath.
     */
    long foldedSize;
    /**
     * Scratch buffer filled by FileScanner.scanPath; only index 0 is read.
     */
    private long[] sizeBuffer;
    final Context context;
    final TaskControl cancelSignal;
    final AdvFolderScanTask owner;
    boolean skipEmptyCheck;
    /**
     * True until the external average has been sampled, so sampling happens at most once.
     */
    boolean checkEmptyFlag;
    /**
     * True until the non-external average has been sampled.
     */
    boolean checkNested;

    /**
     * Builds junkTarget as a checked kind-1 entry named by the empty-folders string, with a null
     * path and modified time 0, then creates junkInfo from it.
     */
    public EmptyFolderScanTask(AdvFolderScanTask advResultSuperFactory, Context context, TaskControl cancelSignal) {
        this.owner = advResultSuperFactory;
        this.context = context;
        this.cancelSignal = cancelSignal;
        this.skipEmptyCheck = false;
        this.checkEmptyFlag = true;
        this.checkNested = true;
        this.ownSize = 0;
        this.foldedSize = 0;
        this.junkTarget = new MediaJunkInfo();
        this.junkInfo = null;
        this.sizeBuffer = new long[3];
        this.junkTarget.setFilePath(null);
        Resources resources = context.getResources();
        this.junkTarget.setDisplayName(resources.getString(R.string.junk_tag_RF_EmptyFolders));
        this.junkTarget.setModifiedTime(0);
        this.junkTarget.setUniqueKey(context.getResources().getString(R.string.junk_tag_RF_EmptyFolders));
        this.junkTarget.setChecked(true);
        if (skipEmptyCheck) {
            this.junkTarget.setSelected(true);
        }
        this.junkTarget.setKind(1);
        this.junkInfo = new MediaJunkInfo(this.junkTarget);
    }

    public void setEnabled(boolean enabled) {
        this.skipEmptyCheck = enabled;
    }

    public void reportDone() {
        if (this.owner.listener != null) {
            this.owner.listener.onUpdate(7, 1, 0, new RubbishFileScanTask.ResultPair(this.junkInfo, this.junkTarget));
        }
    }

    @Override
    public void onPath(String path) {
        if (this.owner.listener != null) {
            this.owner.listener.onUpdate(1, 0, 0, this.owner.safeString(path));
            Log.d("AdvFolderScanTask", "EmptyFolder: " + this.owner.getFileName(path));
        }
    }

    public MediaJunkInfo getJunkInfo() {
        return this.junkTarget;
    }

    @Override
    public boolean shouldSkip(String path) {
        return owner.isSkippableFolder(path);
    }

    /**
     * A count of zero changes nothing. The average is sampled by a full FileScanner pass only when
     * owner.scanFlags has both 0x1 and 0x40 set, and only on the first such call per location.
     * Otherwise the stored average, initially 0, is used, so sizes stay 0 until a sample is taken.
     */
    @Override
    public void onFolderUpdate(String path, int count) {
        long size = 0;
        boolean isExternal = false;
        sizeBuffer[0] = 0;
        sizeBuffer[1] = 0;
        sizeBuffer[2] = 0;
        if (count == 0) {
            return;
        }

        if (!TextUtils.isEmpty(this.owner.externalRootPath) && path.startsWith(this.owner.externalRootPath)) {
            isExternal = true;
        }

        // The average folder size is measured once per location and then reused as an estimate.
        if ((checkEmptyFlag & isExternal) || ((!isExternal) & checkNested)) {
            if ((this.owner.scanFlags & 1) != 0) {
                if ((this.owner.scanFlags & 0x40) != 0) {
                    FileScanner.ScanProgressControl scanProgressControl = new FileScanner.ScanProgressControl(cancelSignal, 60000L, 32);
                    FileScanner.scanPath(path, sizeBuffer, scanProgressControl);
                    if (count != 0) {
                        if (isExternal) {
                            checkEmptyFlag = false;
                            // Example: sizeBuffer[0] of 20000 with count 4 gives 5000, capped to
                            // 4096; 6000 with count 4 gives 1500.
                            ownSize = sizeBuffer[0] / count;
                            if (ownSize > 4096) {
                                ownSize = 4096;
                            }
                        } else {
                            checkNested = false;
                            foldedSize = sizeBuffer[0] / count;
                            if (foldedSize > 4096) {
                                foldedSize = 4096;
                            }
                        }
                    }
                }
            }
        }
        // Example: ownSize 1500 and count 3 add 4500 to the target's running size.
        if (isExternal) {
            size = ownSize * count;
        } else {
            size = foldedSize * count;
        }

        junkTarget.setFilePath(path);
        junkTarget.addItem(path);
        // File size is overwritten with the current length of the item list, not a byte total.
        junkTarget.setFileSize(junkTarget.getItems().size());
        junkTarget.setSize(junkTarget.getSize() + size);
        Log.d("AdvFolderScanTask", "mEmptyFolderTarget: " + path);
        if (owner.listener != null) {
            // Event 6 carries the whole updated target after every folder.
            owner.listener.onUpdate(6, 1, 0, junkTarget);
        }

    }

    @Override
    public void onTick() {
        if (this.owner.listener != null) {
            this.owner.listener.onUpdate(5, 1, 0, null);
        }
    }

    @Override
    public void onStep(int count) {
        if (this.owner.listener != null) {
            this.owner.listener.onUpdate(4, 1, count, null);
        }
    }
}
