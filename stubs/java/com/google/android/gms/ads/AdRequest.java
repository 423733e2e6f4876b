// Stand-in for an ad service: Google Mobile Ads (plain stand-in, see standin.ads.StandInAds).
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
    private final String mContentUrl;
    private final Map<Class<?>, Bundle> mExtras;

    AdRequest(Builder builder) {
        mContentUrl = builder.mContentUrl;
        mExtras = builder.mExtras;
    }

    public String getContentUrl() {
        return mContentUrl;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return mExtras.get(adapterClass);
    }

    public static class Builder {
        private String mContentUrl;
        private final Map<Class<?>, Bundle> mExtras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            mExtras.put(adapterClass, networkExtras);
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            mContentUrl = contentUrl;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
