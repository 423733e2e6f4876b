/*
 * Relays system cache scan events to an ISystemCacheCallback. STATUS_START passes progress as the
 * total, and STATUS_SCAN_ITEM reports each path with a running count, stopping the task on a true
 * answer. STATUS_FOUND_ITEM reports package name, item name and size, and STATUS_FINISH ends the
 * scan.
 */
package com.xiaomi;

import android.os.RemoteException;

import com.evnevo.cleaner.bean.CacheJunkInfo;
import com.xiaomi.cache.ScanProgressListener;
import com.xiaomi.cache.SysCacheScanTask;
import com.xiaomi.cache.TaskControlImpl;
import com.xiaomi.sdk.ISystemCacheCallback;

public class SystemCacheScanListener implements ScanProgressListener {

    private ISystemCacheCallback cacheCallback;
    private TaskControlImpl taskController;
    /**
     * Incremented once per STATUS_SCAN_ITEM event and never reset.
     */
    private int scanCount = 0;


    public SystemCacheScanListener(ISystemCacheCallback cacheCallback, TaskControlImpl taskController) {
        this.cacheCallback = cacheCallback;
        this.taskController = taskController;
    }

    @Override
    public void onUpdate(int action, int progress, int max, Object object) {
        switch (action) {
            // 扫描到文件
            case SysCacheScanTask.STATUS_SCAN_ITEM:
                // A null object is not filtered here; it is cast and passed to onScanItem
                // unchanged, and it still raises the count.
                String path = (String) object;
                scanCount++;
                try {

                    if(cacheCallback.onScanItem(path,scanCount)){
                        // A true answer from the client stops the task through the shared
                        // controller.
                        taskController.stop();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;

            // 找到可清理项，只上报大小大于 0 的
            case SysCacheScanTask.STATUS_FOUND_ITEM:
                CacheJunkInfo junkInfo = (CacheJunkInfo) object;
                try {
                    // Example: an entry of 4096 bytes is forwarded, while an entry of 0 bytes is
                    // skipped without any call to the client.
                    if(junkInfo.getSize()>0) {
                        cacheCallback.onFindCacheItem(junkInfo.getPackageName(), junkInfo.getItemName(), junkInfo.getSize());
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;

            // 开始扫描
            case SysCacheScanTask.STATUS_START:
                try {
                    // The start total is taken from progress, not max.
                    cacheCallback.onStartScan(progress);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;

            // 扫描结束
            case SysCacheScanTask.STATUS_FINISH:
                try {
                    cacheCallback.onCacheScanFinish();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
