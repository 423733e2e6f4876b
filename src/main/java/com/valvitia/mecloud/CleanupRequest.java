/*
 * A request that reports whether it supports a policy and its mode, plus a Failure code/count
 * record and modes 0 to 2.
 */
package com.valvitia.mecloud;

public interface CleanupRequest {
    boolean isSupported(int policy);
    int getMode();

    public static class Failure {
        public int code;
        public int count;
    }

    public static class Mode {
        public static final int MODE_NONE = 0;
        public static final int MODE_FAST = 1;
        public static final int MODE_FULL = 2;
    }
}
