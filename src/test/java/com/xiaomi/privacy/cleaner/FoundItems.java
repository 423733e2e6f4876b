/*
 * Test listener that records what a cleaner reports: found items, cleaned items, and how many
 * times a scan finished. Tests read these after scan or clean and use first to pick the first
 * found item of a given type.
 */
package com.xiaomi.privacy.cleaner;

import com.xiaomi.privacy.cleaner.mode.AbstractCleaner;
import com.xiaomi.privacy.cleaner.mode.Cleanable;
import com.xiaomi.privacy.cleaner.mode.CleanerListener;
import com.xiaomi.privacy.scanitem.BasePrivacyInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records what a cleaner reports to its listener. */
class FoundItems implements CleanerListener {
    /**
     * Copy-on-write lists allow callbacks to append from a worker thread while the test thread
     * iterates.
     */
    final List<BasePrivacyInfo> found = new CopyOnWriteArrayList<>();
    final List<BasePrivacyInfo> cleaned = new CopyOnWriteArrayList<>();
    /**
     * Counts finish reports; tests expect exactly 1 after one scan.
     */
    volatile int scanFinished;

    @Override public void onCleanStart(AbstractCleaner.CLEANER_TYPE type) {}
    @Override public void onScanFinish(AbstractCleaner.CLEANER_TYPE type) { scanFinished++; }
    @Override public void onCleanFinish(AbstractCleaner.CLEANER_TYPE type) {}
    @Override public void onCleanError(AbstractCleaner.CLEANER_TYPE type) {}
    @Override public void onPrivacyItemCleaned(AbstractCleaner.CLEANER_TYPE type, BasePrivacyInfo info) { cleaned.add(info); }
    @Override public void onPrivacyItemFound(AbstractCleaner.CLEANER_TYPE type, BasePrivacyInfo info) { found.add(info); }
    @Override public void onCleanerAttached(Cleanable cleaner) {}

    <T> T first(Class<T> kind) {
        for (BasePrivacyInfo info : found) {
            if (kind.isInstance(info)) {
                return kind.cast(info);
            }
        }
        return null;
    }
}
