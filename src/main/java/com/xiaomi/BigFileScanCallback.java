/*
 * Forwards big-file scan task messages to an IBigFileCallback. MSG_TOTAL sends the total through
 * onStartScan. MSG_CURRENT_PATH reports each scanned path with a running count, and a true answer
 * stops the task through notifyStop. MSG_BIG_FILE, MSG_CACHE_INFO and MSG_LEFTOVER all become
 * onFindBigFileItem with path, name, checked flag and alert text taken from the matching result
 * type. MSG_FINISH calls onScanFinish, and the remaining codes are only logged.
 */
package com.xiaomi;

import android.os.RemoteException;
import android.util.Log;

import com.valvitia.junk.bean.CacheInfo;
import com.valvitia.junk.bean.SDcardRubbishResult;
import com.valvitia.junk.scan.BigFileScanTask;
import com.valvitia.junk.scan.IScanTaskCallback;
import com.valvitia.junk.scan.TaskCtrlImpl;
import com.xiaomi.sdk.IBigFileCallback;

public class BigFileScanCallback implements IScanTaskCallback {

    private static final String TAG = "BigFileTaskCallback";


    /**
     * Number of path messages seen so far, sent as the second argument of onScanItem; it only
     * grows.
     */
    private int scanCount = 0;
    private IBigFileCallback bigFileCallback;
    private TaskCtrlImpl taskController;

    public BigFileScanCallback(IBigFileCallback bigFileCallback, TaskCtrlImpl taskController) {
        this.bigFileCallback = bigFileCallback;
        this.taskController = taskController;
    }

    @Override
    public void callbackMessage(int code, int arg1, int max, Object obj) {
        switch (code) {
            case BigFileScanTask.MSG_CURRENT_PATH:
                Log.d(TAG ,"SCAN_SDCARD_INFO");
                // 设置扫描个数
                String scanPath = (String) obj;
                // Counted before reporting, so after three path messages the client has seen
                // counts 1, 2 and 3.
                scanCount++;
                try {
                    // A true answer from the client is the stop request, and notifyStop() passes
                    // it to the task controller.
                    if(bigFileCallback.onScanItem(scanPath, scanCount)) {
                        taskController.notifyStop();
                    }
                } catch (RemoteException e) {
                    // A RemoteException from the client is printed and this message is dropped;
                    // later messages are still forwarded.
                    e.printStackTrace();
                }
                break;
            case BigFileScanTask.MSG_FINISH:
                Log.d(TAG ,"SCAN_FINISH");
                try {
                    bigFileCallback.onScanFinish();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            // Start and step messages are only logged and reach no callback.
            case BigFileScanTask.MSG_START:
                Log.d(TAG ,"RUB_FILE_SCAN_PROGRESS_START");
                break;
            case BigFileScanTask.MSG_TOTAL:
                Log.d(TAG ,"RUB_FILE_SCAN_PROGRESS_STEP_NUM");
                try {
                    // The total arrives in max; arg1 is not read for any code.
                    bigFileCallback.onStartScan(max);//扫描个数
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case BigFileScanTask.MSG_STEP:
                Log.d(TAG ,"RUB_FILE_SCAN_PROGRESS_ADD_STEP");
                break;
            case BigFileScanTask.MSG_BIG_FILE:
                Log.d(TAG ,"ADD_BIGFILE_DATA_ITEM_TO_ADAPTER");

                // Big files and leftovers both arrive as SDcardRubbishResult and are reported with
                // the directory path and alert info.
                SDcardRubbishResult rubbishResult = (SDcardRubbishResult)obj;
                try {
                    bigFileCallback.onFindBigFileItem(rubbishResult.getStrDirPath(), rubbishResult.getName(), rubbishResult.isCheck(), rubbishResult.getAlertInfo());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case BigFileScanTask.MSG_CACHE_INFO:
                Log.d(TAG ,"ADD_CACHEINFO_DATA_ITEM_TO_ADAPTER");

                // Cache entries use CacheInfo's file path and warning instead, so all three item
                // kinds reach the client through the same onFindBigFileItem.
                CacheInfo cacheInfo = (CacheInfo)obj;

                try {
                    bigFileCallback.onFindBigFileItem(cacheInfo.getFilePath(), cacheInfo.getName(),cacheInfo.isCheck(), cacheInfo.getWarning());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case BigFileScanTask.MSG_LEFTOVER:
                Log.d(TAG ,"ADD_LEFTOVER_DATA_ITEM_TO_ADAPTER");

                SDcardRubbishResult rubbishResult2 = (SDcardRubbishResult)obj;
                try {
                    bigFileCallback.onFindBigFileItem(rubbishResult2.getStrDirPath(), rubbishResult2.getName(), rubbishResult2.isCheck(), rubbishResult2.getAlertInfo());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            // Code 64 has no named constant here and is only logged.
            case 64:
                Log.d(TAG ,"ADD_SIZE_DATA_ITEM_TO_ADAPTER");
                break;
            default:
                break;
        }
    }
}
