/*
 * Passes a non-null string result from UpdateChecker on to CloudWakeConfig.refresh with the stored
 * Context; a null result does nothing.
 */
package com.xiaomi.cloudcfg;

import android.content.Context;

class CfgDataCallback implements UpdateChecker.ResultCallback {
    final Context context;
    final CloudWakeConfig owner;

    CfgDataCallback(CloudWakeConfig owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onResult(Object result) {
        if (result != null) {
            this.owner.refresh(this.context, (String) result);
        }
    }
}
