/*
 * Broadcast receiver that turns connectivity changes into TYPE_CONNECTIVITY dispatches on the
 * MonitorManager singleton, passing the context and intent as the two parameters. register()
 * creates a fresh receiver on each call and subscribes it only to the connectivity action.
 */
package com.fenmevex.security.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class MonitorNetworkConnectivity extends BroadcastReceiver {

    public static void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(new MonitorNetworkConnectivity(), filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        MonitorManager manager = MonitorManager.getInstance();
        if (action.compareTo("android.net.conn.CONNECTIVITY_CHANGE") == 0) {
            manager.dispatch(MonitorManager.TYPE_CONNECTIVITY, context, intent);
        } else if (action.compareTo(Intent.ACTION_SCREEN_ON) == 0) {
            manager.dispatch(MonitorManager.TYPE_SCREEN_ON, context, intent);
        } else if (action.compareTo(Intent.ACTION_SCREEN_OFF) == 0) {
            manager.dispatch(MonitorManager.TYPE_SCREEN_OFF, context, intent);
        }
    }

}
