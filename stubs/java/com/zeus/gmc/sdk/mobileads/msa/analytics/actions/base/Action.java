// Stand-in for an analytics service (the Columbus SDK analytics): see AnalyticsUtilHelper.
package com.zeus.gmc.sdk.mobileads.msa.analytics.actions.base;

import java.util.HashMap;
import java.util.Map;

/** One analytics event: its parameters. */
public class Action {
    private final Map<String, Object> mParams = new HashMap<>();

    public Action addParam(String key, Object value) {
        mParams.put(key, value);
        return this;
    }

    public Map<String, Object> getMap() {
        return mParams;
    }
}
