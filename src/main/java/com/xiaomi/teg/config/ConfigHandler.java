/*
 * Runs CloudConfig.tick on the given looper's thread for each MSG_CHECK_UPDATE message; any other
 * message is ignored.
 */
package com.xiaomi.teg.config;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * CloudConfig's handler: MSG_CHECK_UPDATE runs the update check.
 */
final class ConfigHandler extends Handler {
    ConfigHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == CloudConfig.MSG_CHECK_UPDATE) {
            CloudConfig.tick();
        }
    }
}
