/*
 * Runs on its own thread, holds the owner's resultMap lock, and walks the map's ScanResult values
 * before calling Thread.run. It blocks other code that synchronizes on the same map until the walk
 * ends.
 */
package com.xiaomi.privacy.cleaner.mode;

import java.util.Collection;

class MapDrainThread extends Thread {
    final /* synthetic */ PrivacyCleanerManager owner;

    MapDrainThread(PrivacyCleanerManager privacyCleanerManager) {
        this.owner = privacyCleanerManager;
    }

    @Override
    public void run() {
        synchronized (this.owner.resultMap) {
            if (this.owner.resultMap == null) {
                return;
            }
            // walks the pending results without acting on them
            for (PrivacyCleanerManager.ScanResult result : (Collection<PrivacyCleanerManager.ScanResult>) this.owner.resultMap.values()) {
            }
        }
        super.run();
    }
}
