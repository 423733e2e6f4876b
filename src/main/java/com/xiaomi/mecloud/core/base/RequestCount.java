/*
 * An AtomicInteger with a reset and a lock-free decrement that stops at zero.
 */
package com.xiaomi.mecloud.core.base;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A count of pending requests or tasks that never drops below zero.
 */
public class RequestCount extends AtomicInteger {
    public void reset() {
        set(0);
    }

    public int decrementAndGetIfPositive() {
        // Compare-and-set loop that retries if another thread changed the value between get and
        // compareAndSet: 2 becomes 1, while 0 or a negative value is returned unchanged.
        while (true) {
            int value = get();
            if (value <= 0) {
                return value;
            }
            if (compareAndSet(value, value - 1)) {
                return value - 1;
            }
        }
    }
}
