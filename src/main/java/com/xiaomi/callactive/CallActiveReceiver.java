/*
 * Restarts call activity on the shared CallActiveManager whenever a broadcast arrives.
 */
package com.xiaomi.callactive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CallActiveReceiver extends BroadcastReceiver {

    public static final String ACTION = "xiaomi.intent.action.xiaomi.callactive";
    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's action is never checked, and stop always runs before start.
        CallActiveManager.getInstance().stopActiveCall(context);
        CallActiveManager.getInstance().startActiveCall(context);
    }
}
