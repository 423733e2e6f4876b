/*
 * Turns numbered progress events from a residual scan into calls on the remote residual callback,
 * stopping the scan when the callback asks to.
 */
package com.xiaomi;

import android.os.RemoteException;

import com.evnevo.cleaner.bean.MediaJunkInfo;
import com.xiaomi.cache.ScanProgressListener;
import com.xiaomi.cache.TaskControlImpl;
import com.xiaomi.sdk.IResidualCallback;

public class ResidualScanListener implements ScanProgressListener {
    private IResidualCallback callback;
    /**
     * Counts id 1 events so the first path is reported as 1; it never resets, so a listener serves
     * one scan.
     */
    private int count = 0;
    /**
     * Null when built with the one-argument constructor, in which case a stop request from
     * onScanItem is ignored.
     */
    private TaskControlImpl scanController;

    public ResidualScanListener(IResidualCallback callback) {
        this.callback = callback;
    }

    public ResidualScanListener(IResidualCallback callback, TaskControlImpl scanController) {
        this.callback = callback;
        this.scanController = scanController;
    }

    @Override // com.xiaomi.cache.ScanProgressListener
    public void onUpdate(int id, int arg1, int arg2, Object argObject) {
        // Ids other than 1, 2, 4 and 6 are ignored; each remote failure is printed and the scan
        // goes on.
        switch (id) {
            case 1:
                String filePath = (String) argObject;
                this.count++;
                try {
                    if (this.callback.onScanItem(filePath, this.count) && this.scanController != null) {
                        this.scanController.stop();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    this.callback.onResidualScanFinish();
                } catch (RemoteException e2) {
                    e2.printStackTrace();
                }
                break;
            case 4:
                try {
                    // Only arg2 is forwarded; arg1 and argObject are not used for this event.
                    this.callback.onStartScan(arg2);
                } catch (RemoteException e3) {
                    e3.printStackTrace();
                }
                break;
            case 6:
                // argObject must be a MediaJunkInfo for this event, or the cast throws.
                MediaJunkInfo info = (MediaJunkInfo) argObject;
                try {
                    this.callback.onFindResidualItem(info.getFilePath(), info.getLabel(), info.isChecked(), info.getFolderName());
                } catch (RemoteException e4) {
                    e4.printStackTrace();
                }
                break;
        }
    }
}
