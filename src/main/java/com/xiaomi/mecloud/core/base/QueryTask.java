/*
 * Runs a query queued by AbstractQueryLogic.queryWithFlags on an executor thread, using the
 * captured arguments, and then lowers pendingRequests, which queryWithFlags raised before
 * submitting.
 */
package com.xiaomi.mecloud.core.base;

import java.util.Collection;

class QueryTask implements Runnable {

    final AbstractQueryLogic logic;
    final Collection collection;
    final Object owner;
    final boolean async;
    final boolean skipFilter;
    /**
     * direct is passed to runQuery as its all flag, and limit as its flags.
     */
    final boolean direct;
    final int limit;

    QueryTask(AbstractQueryLogic logic, Collection collection, Object owner, boolean async, boolean skipFilter, boolean direct, int limit) {
        this.logic = logic;
        this.collection = collection;
        this.owner = owner;
        this.async = async;
        this.skipFilter = skipFilter;
        this.direct = direct;
        this.limit = limit;
    }

    @Override
    public void run() {
        // 执行查询请求
        logic.runQuery(collection, owner, async, skipFilter, direct, limit);
        // 完成后把计数器减1
        logic.pendingRequests.decrementAndGetIfPositive();
    }
}
