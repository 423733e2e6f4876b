/*
 * Hands each connectivity broadcast to CloudConfig's executor, which runs ReceiverUnregisterTask
 * there rather than inside onReceive.
 */
package com.xiaomi.teg.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        CloudConfig.executor.execute(new ReceiverUnregisterTask(this, context));
    }
}
