/*
 * Acts as a RubbishFileScanTask.ScanCallback that gathers empty-folder results into one
 * MediaJunkInfo entry and forwards scan events to the owner's listener as numbered updates. The
 * scanner reports through onPath, onStep, onTick and onFolderUpdate, and asks shouldSkip, which
 * uses the owner's path exclusions. Each folder update records the path, counts items and adds an
 * estimated size. That estimate uses a per-folder average measured once for the external root and
 * once for other paths. reportFinished sends the initial copy together with the live entry.
 */
package com.xiaomi.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evnevo.cleaner.bean.JunkInfoBase;
import com.evnevo.cleaner.bean.MediaJunkInfo;
import com.xiaomi.sdk.R;
import com.xiaomi.util.FileScanner;

class EmptyFolderScanner implements RubbishFileScanTask.ScanCallback {
    final Context context;
    final RubbishFileScanTask owner;
    final TaskControl cancelToken;
    /**
     * Starts false, and the constructor checks it before any setter can run, so setSelected(true)
     * is not applied there.
     */
    boolean enabled;
    private MediaJunkInfo emptyFolderInfo;
    /**
     * Each pending flag is cleared once its average is measured; both sizes stay 0 until then.
     */
    boolean otherPending;
    long otherSize;
    boolean rootPending;
    long rootSize;
    /**
     * Copy of the entry as built by the constructor, before any folder was added.
     */
    private MediaJunkInfo snapshot;
    /**
     * Scratch buffer filled by FileScanner.scanPath; only index 0 is read.
     */
    private long[] sizes;

    public EmptyFolderScanner(RubbishFileScanTask owner, Context context, TaskControl cancelToken) {
        this.owner = owner;
        this.context = context;
        this.cancelToken = cancelToken;
        this.enabled = false;
        this.rootPending = true;
        this.otherPending = true;
        this.rootSize = 0;
        this.otherSize = 0;
        this.emptyFolderInfo = new MediaJunkInfo();
        this.snapshot = null;
        this.sizes = new long[3];

        // The entry starts with no path, time 0 and checked, and its display name also serves as
        // its unique key.
        this.emptyFolderInfo.setFilePath(null);
        this.emptyFolderInfo.setDisplayName(this.context.getResources().getString(R.string.junk_tag_RF_EmptyFolders));
        this.emptyFolderInfo.setModifiedTime(0);
        this.emptyFolderInfo.setUniqueKey(this.context.getResources().getString(R.string.junk_tag_RF_EmptyFolders));
        this.emptyFolderInfo.setChecked(true);

        if (this.enabled) {
            this.emptyFolderInfo.setSelected(true);
        }

        this.emptyFolderInfo.setKind(1);

        this.snapshot = new MediaJunkInfo(this.emptyFolderInfo);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Sends code 7 with the initial snapshot and the live entry; without a listener nothing is
     * sent.
     */
    public void reportFinished() {
        ScanProgressListener l = this.owner.listener;
        if (l != null) {
            l.onUpdate(7, 1, 0, new RubbishFileScanTask.ResultPair(this.snapshot, this.emptyFolderInfo));
        }
    }

    public MediaJunkInfo getEmptyFolderInfo() {
        return this.emptyFolderInfo;
    }

    @Override
    public boolean shouldSkip(String relativePath) {
        return this.owner.isExcludedPath(relativePath);
    }

    /**
     * Tick, step, folder and path events go out as codes 5, 4, 6 and 1, and are dropped when the
     * owner has no listener.
     */
    @Override
    public void onTick() {
        ScanProgressListener l = this.owner.listener;
        if (l != null) {
            l.onUpdate(5, 1, 0, null);
        }
    }

    @Override
    public void onStep(int steps) {
        ScanProgressListener l = this.owner.listener;
        if (l != null) {
            l.onUpdate(4, 1, steps, null);
        }
    }

    @Override
    public void onFolderUpdate(String folderPath, int updateCount) {
        boolean isRoot;
        // Cleared on every call, so a skipped measurement cannot reuse numbers from an earlier
        // folder.
        this.sizes[0] = 0;
        this.sizes[1] = 0;
        this.sizes[2] = 0;

        // Zero updates add nothing and would also divide by zero below.
        if (updateCount == 0) {
            return;
        }

        // A folder counts as root only when the owner's external root prefix is non-empty and the
        // path starts with it.
        isRoot = !TextUtils.isEmpty(this.owner.externalRootPrefix) && folderPath.startsWith(this.owner.externalRootPrefix);

        // The average size per folder is measured once for the storage root and once for other paths, capped at 4096
        if (((isRoot & this.rootPending) || !isRoot & this.otherPending) &&
                (this.owner.scanFlags & 1) != 0 &&
                (this.owner.scanFlags & 64) != 0) {
            // Runs only while this category is pending and scanFlags has both bits 1 and 64;
            // otherwise the base keeps its last value, 0 before any measurement.
            FileScanner.ScanProgressControl ctrl =
                    new FileScanner.ScanProgressControl(this.cancelToken, 60000L, 32);
            FileScanner.scanPath(folderPath, this.sizes, ctrl);

            if (updateCount != 0) {
                if (isRoot) {
                    this.rootPending = false;
                    // Example: sizes[0]=6000 over 3 folders gives 2000; 20000 over 4 gives 5000,
                    // cut to 4096.
                    this.rootSize = this.sizes[0] / (long)updateCount;
                    if (this.rootSize > 4096) {
                        this.rootSize = 4096;
                    }
                } else {
                    this.otherPending = false;
                    this.otherSize = this.sizes[0] / (long)updateCount;
                    if (this.otherSize > 4096) {
                        this.otherSize = 4096;
                    }
                }
            }
        }

        long baseSize = isRoot ? this.rootSize : this.otherSize;
        // Example: 3 folders at a base of 2000 add 6000 to the entry's size.
        long incrementSize = (long)updateCount * baseSize;

        // The path is overwritten by the latest folder, while the items collect every folder path.
        this.emptyFolderInfo.setFilePath(folderPath);
        this.emptyFolderInfo.addItem(folderPath);
        // File size holds the item count, not bytes; the byte estimate goes into size.
        this.emptyFolderInfo.setFileSize(this.emptyFolderInfo.getItems().size());

        JunkInfoBase base = this.emptyFolderInfo;
        base.setSize(base.getSize() + incrementSize);

        Log.d("RubbishFileScanTask", "mEmptyFolderTarget: " + folderPath);

        ScanProgressListener l = this.owner.listener;
        if (l != null) {
            l.onUpdate(6, 1, 0, this.emptyFolderInfo);
        }
    }

    /**
     * Sends code 1 with the owner's non-null form of the path, and logs only when a listener
     * exists.
     */
    @Override
    public void onPath(String folderPath) {
        ScanProgressListener l = this.owner.listener;
        if (l != null) {
            l.onUpdate(1, 0, 0, this.owner.nonNullPath(folderPath));
            Log.d("RubbishFileScanTask", "EmptyFolder: " + this.owner.getFileName(folderPath));
        }
    }
}
