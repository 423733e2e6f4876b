/*
 * Keeps one process-wide pair of maps keyed by position id: request records with their timestamps,
 * and a separate map of request times. getInstance creates the instance lazily, using
 * double-checked locking on the class and a volatile field so other threads see a fully built
 * object.
 */
package com.xiaomi.miglobaladsdk.report;

import java.util.HashMap;

public class PvRequestCache {
    private static volatile PvRequestCache instance;
    private HashMap<String, RequestInfoBean> requests;
    private HashMap<String, Long> requestTimes;

    public static class RequestInfoBean {
        private long timestamp;

        public RequestInfoBean(long ts) {
            timestamp = ts;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

    public static PvRequestCache getInstance() {
        if (instance == null) {
            synchronized (PvRequestCache.class) {
                if (instance == null) {
                    instance = new PvRequestCache();
                }
            }
        }
        return instance;
    }

    private PvRequestCache() {
        requests = new HashMap<>();
        requestTimes = new HashMap<>();
    }

    public long getRequestTime(String key) {
        // Unboxes the stored Long, so a key that was never put throws NullPointerException. Check
        // containsRequestTime first.
        return requestTimes.get(key);
    }

    public void removeRequestTime(String key) {
        requestTimes.remove(key);
    }

    /**
     * Also true for a key whose stored value is null, so callers must still null-check the result
     * of getRequest.
     */
    public boolean containsRequest(String key) {
        return requests.containsKey(key);
    }

    public RequestInfoBean getRequest(String key) {
        return requests.get(key);
    }

    public void removeRequest(String key) {
        requests.remove(key);
    }

    public void putRequest(String key, RequestInfoBean o) {
        requests.put(key, o);
    }

    public boolean containsRequestTime(String key) {
        return requestTimes.containsKey(key);
    }

    public void putRequestTime(String key, long value) {
        requestTimes.put(key, value);
    }
}
