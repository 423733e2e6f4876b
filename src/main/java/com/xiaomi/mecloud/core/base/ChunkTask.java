/*
 * Runnable queued by BatchQueryLogic.submitChunk. It tests a chunk with matchesItem, counts
 * non-matching chunks and throttling in the logic's counters, forwards the chunk to submitBatch,
 * adds its running time to totalTimeMillis and finally lowers pendingTasks.
 */
package com.xiaomi.mecloud.core.base;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

class ChunkTask implements Runnable {

    final BatchQueryLogic logic;
    final Collection collection;
    final Object owner;
    /**
     * limit holds the flags value passed by submitChunk, and is handed back to submitBatch as
     * flags.
     */
    final int limit;
    final int total;
    final AtomicInteger counter;

    ChunkTask(BatchQueryLogic logic, Collection collection, Object owner, int limit, int total, AtomicInteger counter) {
        this.logic = logic;
        this.collection = collection;
        this.owner = owner;
        this.limit = limit;
        this.total = total;
        this.counter = counter;
    }

    @Override
    public void run() {
        long startTime = System.currentTimeMillis();
        // 列表不匹配时记录请求计数
        if (!logic.matchesItem(collection, owner)) {
            // 检查是否在风控中
            boolean throttled = ThrottleUtils.isThrottled(logic.context);
            logic.completedRequests.incrementAndGet();
            if (throttled) {
                logic.successfulRequests.incrementAndGet();
            }
        }
        // all is false here, so unless cancelled the chunk is queued as a BatchRemoveTask whatever
        // the match result was.
        logic.submitBatch(collection, owner, false, limit, total, counter);
        long endTime = System.currentTimeMillis();
        // 计算消耗的总时间
        int consumedTime = (int) (endTime - startTime);
        logic.totalTimeMillis.addAndGet(consumedTime);

        // 任务完成，待处理任务数减 1
        logic.pendingTasks.decrementAndGetIfPositive();
    }
}
