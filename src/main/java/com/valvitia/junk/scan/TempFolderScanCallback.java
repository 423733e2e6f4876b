/*
 * Gathers temporary-folder files found during an APK scan into one SDcardRubbishResult held in a
 * shared ResultBox. Each onFile call passes the path, size and type on to addTempFolderPath. That
 * method creates and labels the result on first use, then adds the path, its size and a file
 * count. The two separate locks let several scanning threads report into the same box.
 */
package com.valvitia.junk.scan;

import com.valvitia.junk.bean.SDcardRubbishResult;
import com.valvitia.junk.engine.IJunkRequest;
import com.valvitia.util.IPathScanCallback;

class TempFolderScanCallback implements IPathScanCallback {
    final ApkScanTask task;
    final ApkScanTask.ResultBox resultBox;

    TempFolderScanCallback(ApkScanTask task, ApkScanTask.ResultBox resultBox) {
        this.task = task;
        this.resultBox = resultBox;
    }

    @Override
    public void onFile(String path, long size, int fileType, long mtime, long nameHash, long pathHash, long aux) {
        addTempFolderPath(path, size, fileType);
    }

    private void addTempFolderPath(String path, long fileSize, int fileType) {
        // Locking on the box makes only one thread create the result. The name comes from the
        // box's string resource, and the box's path serves as both the directory and the whitelist
        // key.
        synchronized (this.resultBox) {
            if (this.resultBox.result == null) {
                this.resultBox.result = new SDcardRubbishResult(IJunkRequest.EM_JUNK_DATA_TYPE.TEMPFOLDER);
                this.resultBox.result.setCheck(true);
                this.resultBox.result.setType(1);
                this.resultBox.result.setScanType(1);
                if (!this.resultBox.result.isCheck()) {
                    this.resultBox.result.setScanType(2);
                    this.resultBox.result.setJunkInfoType(IJunkRequest.EM_JUNK_DATA_TYPE.TEMPFOLDER_ADV);
                }
                if (this.resultBox.ignore) {
                    this.resultBox.result.setIgnore(true);
                }
                String apkName = this.task.mContext.getResources().getString(this.resultBox.chName);
                this.resultBox.result.setChineseName(apkName);
                this.resultBox.result.setApkName(apkName);
                this.resultBox.result.setStrDirPath(this.resultBox.apkPath);
                this.resultBox.result.SetWhiteListKey(this.resultBox.apkPath);
            }
        }
        // The totals are updated under the result's own lock. For example, files of 100 and 300
        // bytes leave size 400 and a file count of 2.
        synchronized (this.resultBox.result) {
            this.resultBox.result.addPathList(path);
            this.resultBox.result.setSize(this.resultBox.result.getSize() + fileSize);
            this.resultBox.result.setFilesCount(this.resultBox.result.getFilesCount() + 1L);
        }
    }
}
