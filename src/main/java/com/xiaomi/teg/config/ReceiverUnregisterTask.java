/*
 * Runs on CloudConfig's executor after a connectivity broadcast; once the device is online it
 * unregisters the shared receiver, then asks the handler for an update check.
 */
package com.xiaomi.teg.config;

import android.content.Context;

import com.xiaomi.teg.config.device.DeviceInfo;

class ReceiverUnregisterTask implements Runnable {

    final ConnectivityReceiver signatureConnectivityReceiver;
    final Context context;

    ReceiverUnregisterTask(ConnectivityReceiver signatureConnectivityReceiver, Context context) {
        this.signatureConnectivityReceiver = signatureConnectivityReceiver;
        this.context = context;
    }

    @Override
    public void run() {
        // While still offline nothing happens, so the receiver stays registered for the next
        // broadcast.
        if (DeviceInfo.isNetworkConnected()) {
            try {
                context.unregisterReceiver(CloudConfig.connectivityReceiver);
            } catch (IllegalArgumentException e) {
                // Android throws this when the receiver is no longer registered, and the update
                // check is then skipped.
                return;
            }
            CloudConfig.handler.sendEmptyMessage(CloudConfig.MSG_CHECK_UPDATE);
        }
    }
}
