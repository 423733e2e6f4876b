package com.xiaomi.teg.config;

import com.xiaomi.teg.config.device.ConfigPrefs;

final class UpdateCheckTask implements Runnable {
    /**
     * Any success, including "already up to date", moves the last update time, so checkUpdate
     * waits a full interval. A failure leaves it, so the next due check fetches again.
     */
    @Override
    public void run() {
        // Request an update from the cloud data client
        CloudDataClient.UpdateResult result = CloudDataClient.requestUpdate();

        // If the update request is successful, proceed to update the last update time
        if (result.success) {
            // Store the current time as the last update time in preferences
            ConfigPrefs.setLastUpdateTime(System.currentTimeMillis());

            // If the update requires reloading the configuration, do so
            if (result.needsReload) {
                CloudConfig.reload(); // Calls the reload method in CloudConfig to reload configurations
            }
        }
    }
}
