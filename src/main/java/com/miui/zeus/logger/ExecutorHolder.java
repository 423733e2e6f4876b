/*
 * Static holder of two cached thread pools, which create threads as needed and reuse idle ones
 * with no upper bound.
 */
package com.miui.zeus.logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The ad SDK's shared background executors: EXECUTOR for local work (config and loader
 * bookkeeping), NETWORK_EXECUTOR for requests and reports (also OkHttp's dispatcher).
 */
public final class ExecutorHolder {
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    public static final ExecutorService NETWORK_EXECUTOR = Executors.newCachedThreadPool();
    /**
     * executor and executorService are aliases of NETWORK_EXECUTOR, not separate pools.
     */
    public static final ExecutorService executor = NETWORK_EXECUTOR;
    public static final ExecutorService executorService = NETWORK_EXECUTOR;

    private ExecutorHolder() {
    }
}
