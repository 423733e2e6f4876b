/*
 * Maps short ad-type keys to Facebook adapter class names and initializes the Audience Network
 * SDK. The map is filled once when the class loads; "fb" and "fbnb" both map to the native
 * adapter. initializeNetwork skips initialization when the context is null, when personalized ads
 * are disabled, when the SDK is already initialized, or when not in the default process.
 */
package com.xiaomi.mobileads.facebook;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;
import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.loader.BaseAdapterConfiguration;
import com.xiaomi.utils.Commons;

import java.util.HashMap;
import java.util.Map;

public class FacebookAdapterConfiguration extends BaseAdapterConfiguration {

    private static final String TAG = "FacebookAdapterConfiguration";

    private static HashMap<String, String> adapterMap = new HashMap<>();

    static {
        adapterMap.put("fb", FacebookNativeAdapter.class.getName());
        adapterMap.put("fbnb", FacebookNativeAdapter.class.getName());
        adapterMap.put("fbb", FacebookBannerAdapter.class.getName());
        adapterMap.put("fbi", FacebookInterstitialAdapter.class.getName());
        adapterMap.put("fbr", FacebookRewardedVideoAdapter.class.getName());
    }

    @Override
    public Map<String, String> getAdapterMap() {
        MLog.i(TAG, "AdAdapter: " + adapterMap.toString());
        // The same static map is returned on each call rather than a copy.
        return adapterMap;
    }

    @Override
    public void initializeNetwork(Context context, Map<String, Object> networkConfigs) {
        if (context == null) {
            MLog.e(TAG, "context is null");
            return;
        }

        // When personalized ads are reported disabled, the SDK is not initialized at all.
        if (!Commons.isPersonalizedAdEnabled(context)) {
            MLog.e(TAG, "Facebook init fail by GDPR");
            return;
        }

        if (!AudienceNetworkAds.isInitialized(context)) {
            // Initialization happens only in the default process and uses the application context,
            // so no activity is held; exceptions are logged and not rethrown.
            if (isDefaultProcess(context)) {
                try {
                    MLog.i(TAG, "Facebook Sdk Init");
                    AudienceNetworkAds.initialize(context.getApplicationContext());
                } catch (Exception e) {
                    MLog.e(TAG, "InitializeSdk exception", e);
                }
            }
        }
    }
}
