/*
 * Builds one shared result for empty folders as the SD-card rubbish scan reports them. The task
 * calls the listener methods and forwards progress to the task's callback. onPathCounted adds each
 * reported path to the result and adds an estimated size to its total. The estimate for a storage
 * kind comes from measuring the first qualifying folder once and reusing that per-entry size.
 * notifyFinished sends the finished result through the callback.
 */
package com.valvitia.junk.scan;

import android.content.Context;
import android.text.TextUtils;

import com.valvitia.junk.bean.SDcardRubbishResult;
import com.valvitia.junk.engine.IJunkRequest;
import com.valvitia.util.scan.FileSizeUtils;
import com.xiaomi.junk.R;

class EmptyFolderScanner implements com.valvitia.junk.scan.SdcardRubbishScanTask.ScanProgressListener {
    final Context context;
    boolean ignore;
    /**
     * Per-entry size estimate for paths outside the SD-card root; it stays 0 until one such folder
     * is measured.
     */
    long mCurrenFolderSize;
    /**
     * Per-entry size estimate for paths under the SD-card root prefix.
     */
    long mCurrenFolderSize2;
    /**
     * True until a non-SD-card folder has been measured; the estimate is computed only while this
     * is set.
     */
    boolean mCurrentPath;
    /**
     * True until an SD-card folder has been measured.
     */
    boolean mCurrentPath2;
    private SDcardRubbishResult mResult;
    /**
     * Output slots passed to FileSizeUtils.computeSize; index 0 is read as the folder's total
     * size.
     */
    private long[] mSizeBox;
    final ScanController stopCheck;
    final SdcardRubbishScanTask task;

    public EmptyFolderScanner(SdcardRubbishScanTask sdcardRubbishScanTask, Context context, ScanController scanController) {
        this.task = sdcardRubbishScanTask;
        this.context = context;
        this.stopCheck = scanController;
        this.ignore = false;
        this.mCurrentPath = true;
        this.mCurrentPath2 = true;
        this.mCurrenFolderSize = 0;
        this.mCurrenFolderSize2 = 0;
        this.mResult = new SDcardRubbishResult(IJunkRequest.EM_JUNK_DATA_TYPE.TEMPFOLDER);
        this.mSizeBox = new long[3];
        this.mResult.setStrDirPath(null);
        this.mResult.setChineseName(context.getResources().getString(R.string.junk_tag_RF_EmptyFolders));
        this.mResult.setFilesCount(0);
        this.mResult.setApkName(context.getResources().getString(R.string.junk_tag_RF_EmptyFolders));
        this.mResult.setCheck(true);
        this.mResult.setScanType(1);
        if (!this.mResult.isCheck()) {
            this.mResult.setScanType(2);
            this.mResult.setJunkInfoType(IJunkRequest.EM_JUNK_DATA_TYPE.APPLEFTOVER_ADV);
        }
        if (this.ignore) {
            this.mResult.setIgnore(true);
        }
        this.mResult.setType(1);
        this.mResult.SetWhiteListKey("{BA72720A-60FE-4f0a-9AD2-450C91930AD4}");
    }

    public void setIgnore(boolean ignore) {
        this.ignore = ignore;
    }

    /**
     * Message 6 carries the accumulated result; without a callback the result is only reachable
     * through getResult.
     */
    public void notifyFinished() {
        if (this.task.callback != null) {
            this.task.callback.callbackMessage(6, 1, 0, this.mResult);
        }
    }

    @Override
    public void onCurrentPath(String currentScanPath) {
        if (this.task.callback != null) {
            this.task.callback.callbackMessage(1, 0, 0, this.task.getFileName(currentScanPath));
        }
    }

    @Override
    public boolean isStopped(String counterPath) {
        // Delegates to the task's isSafePath check for the counted path.
        return this.task.isSafePath(counterPath);
    }

    @Override
    public void onStep() {
        if (this.task.callback != null) {
            this.task.callback.callbackMessage(5, 1, 0, null);
        }
    }

    @Override
    public void onPathCounted(String path, int count) {
        // The size slots are cleared for every call so a new measurement does not add to an
        // earlier one.
        this.mSizeBox[0] = 0;
        this.mSizeBox[1] = 0;
        this.mSizeBox[2] = 0;
        // A path with no entries is neither measured nor added to the result.
        if (count == 0) {
            return;
        }
        // A path counts as SD-card storage only when the task has a non-empty root prefix and the
        // path starts with it.
        boolean isSdcardPath = !TextUtils.isEmpty(this.task.sdcardRootPrefix) && path.startsWith(this.task.sdcardRootPrefix);
        // Measurement requires both bit 1 and bit 0x40 of the task's scan flags. Without them the
        // estimates stay 0 and paths are listed with no size added.
        if ((this.mCurrentPath2 & isSdcardPath || !isSdcardPath & this.mCurrentPath)
                && (this.task.scanFlags & 1) != 0 && (this.task.scanFlags & 0x40) != 0) {
            // measure one folder once per storage kind and reuse its per-entry size, capped at 4096
            FileSizeUtils.PhoneInfo wrapper = new FileSizeUtils.PhoneInfo(this.stopCheck, 60000L, 32);
            wrapper.attach();
            FileSizeUtils.computeSize(path, this.mSizeBox, wrapper);
            if (count != 0) {
                if (isSdcardPath) {
                    this.mCurrentPath2 = false;
                    // For example 20000 bytes over 4 entries gives 5000, which is capped to 4096.
                    this.mCurrenFolderSize2 = this.mSizeBox[0] / count;
                    if (this.mCurrenFolderSize2 > 4096L) {
                        this.mCurrenFolderSize2 = 4096L;
                    }
                } else {
                    this.mCurrentPath = false;
                    this.mCurrenFolderSize = this.mSizeBox[0] / count;
                    if (this.mCurrenFolderSize > 4096L) {
                        this.mCurrenFolderSize = 4096L;
                    }
                }
            }
        }
        long currentFolderSize = isSdcardPath ? this.mCurrenFolderSize2 : this.mCurrenFolderSize;
        this.mResult.addPathList(path);
        this.mResult.setFoldersCount(this.mResult.getPathList().size());
        // Adds count times the stored estimate. With an estimate of 4096 and 3 entries the size
        // grows by 12288.
        this.mResult.setSize(this.mResult.getSize() + (((long) count) * currentFolderSize));
    }

    @Override
    public void setTotalCount(int count) {
        if (this.task.callback != null) {
            this.task.callback.callbackMessage(4, 1, count, null);
        }
    }

    public SDcardRubbishResult getResult() {
        return this.mResult;
    }
}
