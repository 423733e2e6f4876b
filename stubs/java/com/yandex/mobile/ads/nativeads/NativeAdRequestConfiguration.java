// Stand-in for an ad service: Yandex Mobile Ads (plain stand-in, see standin.ads.StandInAds).
package com.yandex.mobile.ads.nativeads;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NativeAdRequestConfiguration {
    private final String mAdUnitId;
    private final Map<String, String> mParameters;

    NativeAdRequestConfiguration(String adUnitId, Map<String, String> parameters) {
        mAdUnitId = adUnitId;
        mParameters = parameters;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public Map<String, String> getParameters() {
        return mParameters;
    }

    public static class Builder {
        private final String mAdUnitId;
        private Map<String, String> mParameters = Collections.emptyMap();

        public Builder(String adUnitId) {
            mAdUnitId = adUnitId;
        }

        public Builder setParameters(Map<String, String> parameters) {
            mParameters = new HashMap<>(parameters);
            return this;
        }

        public NativeAdRequestConfiguration build() {
            return new NativeAdRequestConfiguration(mAdUnitId, mParameters);
        }
    }
}
