/*
 * Holds a single Flags instance whose isEnabled always answers false, so any caller that checks it
 * always takes the disabled path.
 */
package com.xiaomi.options;

/**
 * Build options.
 */
public class AppOptions {

    /** Whether the soft-detail cache database is left out; it is not. */
    public static class Flags {
        private static final Flags INSTANCE = new Flags();

        public static Flags getInstance() {
            return INSTANCE;
        }

        public boolean isEnabled() {
            return false;
        }
    }
}
