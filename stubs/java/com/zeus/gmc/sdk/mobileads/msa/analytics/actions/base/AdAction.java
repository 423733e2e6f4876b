package com.zeus.gmc.sdk.mobileads.msa.analytics.actions.base;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad analytics SDK's event: a name ("e") and its parameters.
 */
public class AdAction {
    private final Map<String, Object> params = new HashMap<>();

    public AdAction(String event) {
        params.put("e", event);
    }

    public void addParam(String key, int value) {
        params.put(key, value);
    }

    public void addParam(String key, long value) {
        params.put(key, value);
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public Map<String, Object> getMap() {
        return params;
    }
}
