/*
 * Declares execute as the single entry point for running a cleaner.
 */
package com.xiaomi.privacy.cleaner.mode;

public interface Cleanable {
    void execute();
}
