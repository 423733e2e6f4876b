/*
 * Receiver that MonitorManager.start() registers for screen, package and IPC broadcasts. It maps
 * each known action to its event type and dispatches with the context and intent as parameters,
 * while the IPC action goes to dispatchIpcBroadcast to be unpacked. Unknown actions are ignored.
 */
package com.fenmevex.security.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MonitorReceiver extends BroadcastReceiver {
    final MonitorManager manager;

    MonitorReceiver(MonitorManager man) {
        manager = man;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.compareTo(Intent.ACTION_PACKAGE_ADDED) == 0) {
            manager.dispatch(MonitorManager.TYPE_PACKAGE_ADDED, context, intent);
        } else if (action.compareTo(Intent.ACTION_PACKAGE_REMOVED) == 0) {
            manager.dispatch(MonitorManager.TYPE_PACKAGE_REMOVED, context, intent);
        } else if (action.compareTo(Intent.ACTION_SCREEN_ON) == 0) {
            manager.dispatch(MonitorManager.TYPE_SCREEN_ON, context, intent);
        } else if (action.compareTo(Intent.ACTION_SCREEN_OFF) == 0) {
            manager.dispatch(MonitorManager.TYPE_SCREEN_OFF, context, intent);
        } else if (action.compareTo("action.com.xiaomi.ipc.broadcast") == 0) {
            manager.dispatchIpcBroadcast(intent);
        }
    }
}
