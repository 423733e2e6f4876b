/*
 * Translates numbered progress actions from a scan task into calls on an IAdDirCallback. Action 4
 * announces the total, action 1 reports each scanned path with a running count, action 6 reports a
 * found ad directory by label and path, and action 11 signals the end. The callback's answer to
 * each path report can stop the task through the shared TaskControlImpl.
 */
package com.xiaomi;

import android.os.RemoteException;

import com.evnevo.cleaner.bean.MediaJunkInfo;
import com.xiaomi.cache.ScanProgressListener;
import com.xiaomi.cache.TaskControlImpl;
import com.xiaomi.sdk.IAdDirCallback;

public class AdDirScanListener implements ScanProgressListener {

    private IAdDirCallback adDirCallback;
    private TaskControlImpl taskController;
    /**
     * Counts path reports since construction and only ever grows, so one instance serves one scan.
     */
    private int scanCount = 0;

    public AdDirScanListener(IAdDirCallback adDirCallback, TaskControlImpl taskController) {
        this.adDirCallback = adDirCallback;
        this.taskController = taskController;
    }


    @Override
    public void onUpdate(int action, int progress, int max, Object object) {
        switch (action) {
            // 开始扫描目录
            case 4:
                try {
                    adDirCallback.onStartScan(max);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;


            // 扫描到文件
            case 1:
                String path = (String) object;
                // Incremented before the call, so the first path is reported with count 1.
                scanCount++;
                try {

                    // A true answer from the client means cancel, and it is passed on as stop() on
                    // the task controller.
                    if (adDirCallback.onScanItem(path, scanCount)) {
                        taskController.stop();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;

            // 找到广告目录
            case 6:
                MediaJunkInfo junkInfo = (MediaJunkInfo) object;
                try {
                    adDirCallback.onFindAdDir(junkInfo.getLabel(), junkInfo.getFilePath());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;


            // 目录扫描结束
            case 11:
                try {
                    adDirCallback.onAdDirScanFinish();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
