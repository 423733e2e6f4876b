/*
 * Handles one app's asynchronous stats result during a system cache scan. Every callback
 * decrements a counter shared by all pending queries, and the one that brings it to zero or below
 * calls finishOnce on the owner. While the scan is live, it sends message 7 with the raw stats
 * unless flag bit 16 is set. It then reports the cache size with card info and sends message 5.
 */
package com.valvitia.junk.scan;

import android.annotation.SuppressLint;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

import com.valvitia.junk.bean.CacheInfo;

import java.util.concurrent.atomic.AtomicInteger;

// Receives the package stats of one app and reports its cache size.
class PackageStatsObserver extends IPackageStatsObserver.Stub {
    final CacheInfo cacheInfo;
    final ScanController scanTask;
    final SysCacheScanTask owner;
    final AtomicInteger pendingCount;

    PackageStatsObserver(SysCacheScanTask sysCacheScanTask, ScanController scanController, AtomicInteger atomicInteger, CacheInfo cacheInfo) {
        this.owner = sysCacheScanTask;
        this.scanTask = scanController;
        this.pendingCount = atomicInteger;
        this.cacheInfo = cacheInfo;
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onGetStatsCompleted(PackageStats packageStats, boolean z) {
        int decrementAndGet;
        // With the owner's cache scan enabled and the controller stopped, the result is discarded
        // but still counted, so the finish call is not lost.
        if (this.owner.sysCacheEnabled && this.owner.isStopped(this.scanTask)) {
            decrementAndGet = this.pendingCount.decrementAndGet();
            IScanTaskCallback callback = this.owner.callback;
            if (callback != null && decrementAndGet <= 0) {
                this.owner.finishOnce(callback, this.scanTask);
                return;
            }
            return;
        }
        if (this.owner.callback != null && (this.owner.scanFlags & 16) == 0) {
            this.owner.callback.callbackMessage(7, 0, 0, packageStats);
        }
        try {
            long cacheSize = SysCacheScanTask.getCacheSize(packageStats);
            SysCacheScanTask.CardCacheInfo buildCardInfo;
            // While a size query is pending, card info is built with flag true and a zero size
            // instead of this result's external cache size.
            if (this.owner.sizeQueryPending) {
                buildCardInfo = this.owner.buildCardInfo(this.cacheInfo.getPackageName(), true, 0);
            } else {
                buildCardInfo = this.owner.buildCardInfo(this.cacheInfo.getPackageName(), false, packageStats.externalCacheSize);
            }
            this.owner.reportCache(this.cacheInfo, cacheSize, buildCardInfo);
        } finally {
            // Because this runs in finally, the callback is counted even when reporting throws, so
            // the pending count still reaches zero.
            IScanTaskCallback messageCallback = this.owner.callback;
            if (messageCallback != null) {
                messageCallback.callbackMessage(5, 0, 0, null);
            }
            decrementAndGet = this.pendingCount.decrementAndGet();
            IScanTaskCallback finishCallback = this.owner.callback;
            if (finishCallback != null && decrementAndGet <= 0) {
                this.owner.finishOnce(finishCallback, this.scanTask);
            }
        }
    }
}
