package com.zeus.gmc.sdk.mobileads.msa.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad analytics SDK's entry point (an ad service, not rebuilt). trackAction keeps
 * the last events in memory, inside the app, and sends nothing anywhere.
 */
public class AnalyticsUtilHelper {
    private static final int MAX_EVENTS = 200;
    private static final AnalyticsUtilHelper INSTANCE = new AnalyticsUtilHelper();
    private final List<Map<String, Object>> events = Collections.synchronizedList(new ArrayList<>());

    public static AnalyticsUtilHelper getInstance(Context context) {
        return INSTANCE;
    }

    public void trackAction(String packageName, String configKey, Map<String, Object> params) {
        Map<String, Object> event = new HashMap<>(params);
        event.put("_pkg", packageName);
        event.put("_configKey", configKey);
        synchronized (events) {
            if (events.size() >= MAX_EVENTS) {
                events.remove(0);
            }
            events.add(event);
        }
    }

    /** The events tracked so far, oldest first. */
    public List<Map<String, Object>> getTrackedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
