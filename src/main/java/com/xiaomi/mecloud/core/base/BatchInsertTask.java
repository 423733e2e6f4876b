/*
 * Applies one batch of results for a query key to its AbstractQueryLogic owner unless that key was
 * cancelled. It then stamps the owner's dispatch time and calls
 * pendingRequests.decrementAndGetIfPositive in either case.
 */
package com.xiaomi.mecloud.core.base;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

class BatchInsertTask implements Runnable {
    final AbstractQueryLogic owner;
    final Object key;
    final AtomicInteger counter;
    final Collection items;
    final int limit;
    final int offset;

    BatchInsertTask(AbstractQueryLogic owner, Object key, AtomicInteger counter, Collection items, int limit, int offset) {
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
            // The counter is shared by every batch of one query. With limit 100, a running total
            // of 80 and 25 items, count becomes 105 and isEnough is true.
            int count = counter.addAndGet(items.size());
            boolean isEnough = count >= limit;
            owner.processBatch(items, key, isEnough, offset, limit, count);
        }

        owner.lastDispatchTime = System.currentTimeMillis();
        owner.pendingRequests.decrementAndGetIfPositive();
    }
}
