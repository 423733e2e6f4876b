package com.xiaomi.teg.config;

/**
 * Queued by init so the first rule load runs on the executor, off the main thread.
 */
final class ConfigLoadTask implements Runnable {
    @Override
    public void run() {
        CloudConfig.reload(); // Calls the reload method in CloudConfig to reload configurations
    }
}
