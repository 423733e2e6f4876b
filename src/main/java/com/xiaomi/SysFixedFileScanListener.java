/*
 * Relays system fixed-file scan events to an ISysFixedFileCallback. Action 2 reports each scanned
 * path with a running count and stops the task when the client answers true. MSG_START passes
 * progress as the total, MSG_ITEM_FOUND sends the path, name and size of a found item, and
 * MSG_FINISHED ends the scan. For the two actions that carry an object, a null object drops the
 * event.
 */
package com.xiaomi;

import android.os.RemoteException;

import com.evnevo.cleaner.bean.CacheJunkInfo;
import com.xiaomi.cache.ScanProgressListener;
import com.xiaomi.cache.SysFixedFileScanTask;
import com.xiaomi.cache.TaskControlImpl;
import com.xiaomi.sdk.ISysFixedFileCallback;

public class SysFixedFileScanListener implements ScanProgressListener {


    /**
     * Counts only the non-null path events that were reported.
     */
    private int scanCount = 0;
    private ISysFixedFileCallback sysFixedFileCallback;
    private TaskControlImpl taskController;

    public SysFixedFileScanListener(ISysFixedFileCallback systemFixedFileCallback, TaskControlImpl taskController) {
        this.sysFixedFileCallback = systemFixedFileCallback;
        this.taskController = taskController;
    }

    @Override
    public void onUpdate(int action, int progress, int max, Object object) {
        // The literal 2 shares this switch with named constants, and Java rejects duplicate case
        // labels, so none of those constants equals 2.
        switch (action) {
            // 扫描到文件
            case 2:
                // Returns before the count changes, so a null path leaves the numbering untouched;
                // the paths a, null, b are reported as 1 and 2.
                if(object == null){
                    return;
                }
                String path = (String) object;
                scanCount++;
                try {
                    if(sysFixedFileCallback.onScanItem(path,scanCount)){
                        // The client's true answer ends the scan through stop() on the shared task
                        // controller.
                        taskController.stop();
                    }
                } catch (RemoteException e) {
                    // A RemoteException is printed and this event is lost; later events are still
                    // delivered.
                    e.printStackTrace();
                }
                break;
            // 开始扫描
            case SysFixedFileScanTask.MSG_START:
                try {
                    sysFixedFileCallback.onStartScan(progress);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            // 找到可清理项
            case SysFixedFileScanTask.MSG_ITEM_FOUND:
                if(object == null){
                    return;
                }
                CacheJunkInfo junkInfo = (CacheJunkInfo) object;
                try {
                    // Sent as path first, then item name, then size.
                    sysFixedFileCallback.onFindSysFixedFileItem(junkInfo.getCachePath(), junkInfo.getItemName(), junkInfo.getSize());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            // 扫描结束
            case SysFixedFileScanTask.MSG_FINISHED:
                try {
                    sysFixedFileCallback.onSysFixedFileScanFinish();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
