/*
 * Relays cache scan progress to an ICacheCallback, using two path events. Action 2 only stores the
 * current path, and action 6 reports the stored path with an incremented count; a true answer
 * stops the task. Action 4 raises the same count silently, action 5 passes progress as the start
 * total, action 3 forwards a found cache item, and action 1 ends the scan.
 */
package com.xiaomi;

import android.os.RemoteException;

import com.evnevo.cleaner.bean.CacheJunkInfo;
import com.xiaomi.cache.ScanProgressListener;
import com.xiaomi.cache.TaskControlImpl;
import com.xiaomi.sdk.ICacheCallback;

public class CacheScanListener implements ScanProgressListener {

    private ICacheCallback cacheCallback;
    private TaskControlImpl taskController;

    private int scanCount = 0;
    /**
     * Last path from action 2; it is null until the first such action, and action 6 sends whatever
     * is stored.
     */
    private String currentPath;


    public CacheScanListener(ICacheCallback cacheCallback, TaskControlImpl taskController) {
        this.cacheCallback = cacheCallback;
        this.taskController = taskController;
    }

    @Override
    public void onUpdate(int action, int progress, int max, Object object) {
        switch (action) {
            // 记录当前扫描的路径，由 6 上报
            case 2:
                currentPath = (String) object;
                break;

            // 找到可清理项
            case 3:
                CacheJunkInfo junkInfo = (CacheJunkInfo) object;
                try {
                    cacheCallback.onFindCacheItem(junkInfo.getItemName(), junkInfo.getCachePath(), junkInfo.getPackageName(), junkInfo.isChecked(), junkInfo.getAlertInfo(),  junkInfo.getSummary());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;

            // 只计数，不上报
            case 4:
                // Raises the count shared with action 6 without any callback.
                scanCount++;
                break;

            // 开始扫描
            case 5:
                try {
                    // The start total is taken from progress, not max.
                    cacheCallback.onStartScan(progress);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;

            // 上报当前扫描的路径
            case 6:
                // Example: the actions 4, 4, 6 report the stored path with count 3, because the
                // silent steps are included.
                scanCount++;
                try {
                    if (cacheCallback.onScanItem(currentPath, scanCount)) {
                        taskController.stop();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;

            // 扫描结束
            case 1:
                try {
                    cacheCallback.onCacheScanFinish();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
