/*
 * Closes the given cache when run, but only if the shared holder count is zero under the shared
 * lock.
 */
package com.evnevo.cleaner.cache;

class IdleCloser implements Runnable {
    final BaseCache cache;

    IdleCloser(BaseCache cache) {
        this.cache = cache;
    }

    public void run() {
        synchronized (BaseCache.lock) {
            if (BaseCache.refCount == 0) {
                cache.closeCache();
            }
        }
    }
}
