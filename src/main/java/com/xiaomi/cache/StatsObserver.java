/*
 * Receives the package size statistics for one app during a system cache scan and turns them into
 * a found-item report. Each instance holds the app's info record, the scan task that owns it, a
 * semaphore permit to give back, and a pending-request counter that it shares with the other
 * observers of the same scan. When the stats arrive it adds the computed sizes to the record and
 * looks in the owner's cache map for a matching record. It then reports the item to the owner's
 * listener. In its finally block it releases the permit and decrements the shared counter. The
 * callback that brings the counter to zero or below triggers the owner's finished notification
 * when a listener exists.
 */
package com.xiaomi.cache;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.SystemClock;

import com.evnevo.cleaner.bean.CacheJunkInfo;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

class StatsObserver extends IPackageStatsObserver.Stub {

    final CacheJunkInfo appInfo;
    final Semaphore semaphore;
    final AtomicInteger pendingCount;
    final SysCacheScanTask owner;
    final TaskControl requestId;

    StatsObserver(SysCacheScanTask owner, CacheJunkInfo appInfo,
            Semaphore semaphore, AtomicInteger pendingCount, TaskControl requestId) {
        this.owner = owner;
        this.appInfo = appInfo;
        this.semaphore = semaphore;
        this.pendingCount = pendingCount;
        this.requestId = requestId;
    }

    @Override
    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
        SysCacheScanTask owner = this.owner;
        ScanProgressListener listener = owner.listener;
        if (null != listener
                && 0 == (owner.flags & 0x10)) {
            listener.onUpdate(7, 0, 0, pStats);
        }
        try {
            long size = SysCacheScanTask.getValidCacheSize(pStats);
            // When buildStats returns null, nothing is added or reported, but the finally steps
            // still run.
            SysCacheScanTask.CacheStats newStats = owner.buildStats(appInfo.getPackageName(),
                    pStats);
            if (null != newStats) {
                appInfo.setSize(appInfo.getSize() + newStats.size);
                // Only a positive combined size makes the app a found item. A total of zero adds
                // nothing further and sends no found-item update.
                if (newStats.size + size > 0) {
                    if (null != owner.cacheMap) {
                        SysCacheScanTask.CacheRecord cache = (SysCacheScanTask.CacheRecord) owner.cacheMap
                                .get(appInfo.getPackageName());
                        if (null != cache) {
                            appInfo.setLibType(cache.srsId);
                            appInfo.setSummary(cache.desc);
                            appInfo.setAlertInfo(cache.alertInfo);
                            appInfo.setRank(cache.type);
                            appInfo.setCacheType(3, -1);
                            // A cache record with a positive type returns early. The record keeps
                            // its map description and rank, but the valid cache size is not added
                            // and no found-item update is sent, though the finally block still
                            // runs.
                            if (cache.type > 0) {
                                return;
                            }
                        }
                    }
                    appInfo.setSize(appInfo.getSize() + size);
                    appInfo.setFileCount(1);
                    appInfo.setSelected(owner.stopRequested);
                    // The check and the set run under the owner's monitor, so against other code
                    // that is synchronized on the owner, only the first found item's uptime is
                    // stored.
                    synchronized (owner) {
                        if (0 == owner.lastScanTime) {
                            owner.lastScanTime = SystemClock.uptimeMillis();
                        }
                    }
                    if (null != listener) {
                        listener.onUpdate(SysCacheScanTask.STATUS_FOUND_ITEM, 0, 0, appInfo);
                    }
                }
            }
        } finally {
            if (null != listener) {
                listener.onUpdate(SysCacheScanTask.STATUS_SCAN_ITEM_DONE, 0, 0, null);
            }
            if (null != semaphore) {
                // The permit is released even when the body above throws or returns early, so a
                // caller waiting on the semaphore is not left blocked by one failed app.
                semaphore.release();
            }
            // The atomic decrement lets exactly one callback see the counter reach zero. The 0 >=
            // count test also fires for any callback that drives it below zero.
            int count = pendingCount.decrementAndGet();
            if (null != listener && 0 >= count) {
                owner.notifyFinished(listener, requestId);
            }
        }
    }

}
