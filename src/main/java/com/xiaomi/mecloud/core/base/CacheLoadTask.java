/*
 * Prepares one batch of items for a key through its owner and counts failed and throttled
 * preparations. It submits the batch whatever the outcome, then adds its own run time to the
 * owner's total and calls pendingTasks.decrementAndGetIfPositive.
 */
package com.xiaomi.mecloud.core.base;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

class CacheLoadTask implements Runnable {
    final AbstractQueryLogic owner;
    final Collection items;
    final Object key;
    final int offset;
    final int limit;
    final AtomicInteger completed;

    CacheLoadTask(AbstractQueryLogic owner, Collection items, Object key, int offset, int limit, AtomicInteger completed) {
        this.owner = owner;
        this.items = items;
        this.key = key;
        this.offset = offset;
        this.limit = limit;
        this.completed = completed;
    }

    @Override
    public void run() {
        long taskStartTime = System.currentTimeMillis();
        
        // 准备数据
        boolean ready = owner.prepare(items, key);
        
        if (!ready) {
            // 如果准备失败，检查是否被限流
            boolean isThrottled = ThrottleUtils.isThrottled(owner.context);
            // Every failure is counted here. throttledFailCount counts only the failures where
            // ThrottleUtils reports throttling.
            owner.prepareFailCount.incrementAndGet();
            if (isThrottled) {
                owner.throttledFailCount.incrementAndGet();
            }
        }
        
        // 处理数据
        owner.submitBatch(items, key, false, offset, limit, completed);
        
        // 更新执行时间和减少待处理任务数
        int executionTime = (int)(System.currentTimeMillis() - taskStartTime);
        // The elapsed milliseconds are narrowed to int, which holds run times up to about 24 days.
        owner.totalExecutionTime.addAndGet(executionTime);
        owner.pendingTasks.decrementAndGetIfPositive();
    }
}
