/*
 * Holds shared constants: a cache root name, a default key string, and integer result codes
 * running from ERROR (-1) to DONE (3).
 */
package com.xiaomi.mecloud;

public class CloudConfig {
    public static final String CACHE_ROOT = "cc_r";

    public static final String DEFAULT_KEY = "0";

    public static class ResultCode {
        public static final int NONE = 0;
        public static final int OK = 1;
        public static final int PARTIAL = 2;
        public static final int DONE = 3;
        public static final int ERROR = -1;
    }
}
