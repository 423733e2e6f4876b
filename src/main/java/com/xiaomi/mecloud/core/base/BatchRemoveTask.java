/*
 * Same flow as the insert task, but for a BatchQueryLogic owner. A batch whose key is not
 * cancelled is added to the shared total and handed to processBatch with an isEnough flag. The
 * dispatch time and pending request count are updated whether or not the key was cancelled.
 */
package com.xiaomi.mecloud.core.base;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

class BatchRemoveTask implements Runnable {
    final BatchQueryLogic owner;
    final Object key;
    final AtomicInteger counter;
    final Collection items;
    final int limit;
    final int offset;

    BatchRemoveTask(BatchQueryLogic owner, Object key, AtomicInteger counter, Collection items, int limit, int offset) {
        this.owner = owner;
        this.key = key;
        this.counter = counter;
        this.items = items;
        this.limit = limit;
        this.offset = offset;
    }

    @Override
    public void run() {
        if (owner.isCancelled(key)) {
            if (!owner.hasCancelled) {
                owner.hasCancelled = true;
            }
        } else {
            int count = counter.addAndGet(items.size());
            boolean isEnough = count >= limit;
            owner.processBatch(items, key, isEnough, offset, limit, count);
        }

        // Runs on both branches, so a cancelled batch still counts as finished.
        owner.lastDispatchTime = System.currentTimeMillis();
        owner.pendingRequests.decrementAndGetIfPositive();
    }
}
