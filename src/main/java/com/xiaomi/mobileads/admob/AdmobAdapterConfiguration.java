/*
 * Maps this network's ad type keys to adapter class names and starts the Mobile Ads SDK at most
 * once per process. The first call to initializeNetwork claims a static flag. It then initializes
 * only in the default process, using the application context, and logs the completion status.
 */
package com.xiaomi.mobileads.admob;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.loader.BaseAdapterConfiguration;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * admob adapter configuration.
 */

public class AdmobAdapterConfiguration extends BaseAdapterConfiguration {
    private static final String TAG = "AdmobAdapterConfiguration";
    /**
     * The flag is claimed before the process check, so a first call from another process also
     * marks it and later calls skip initialization.
     */
    private static AtomicBoolean sIsInitialized = new AtomicBoolean(false);


    /**
     * Two keys, "ab" and "abnb", map to the same native adapter. getAdapterMap returns this shared
     * map itself.
     */
    private static HashMap<String, String> adapterMap = new HashMap<>();

    static {
        adapterMap.put("ab", AdmobNativeAdapter.class.getName());
        adapterMap.put("abnb", AdmobNativeAdapter.class.getName());
        adapterMap.put("abb", AdmobBannerAdapter.class.getName());
        adapterMap.put("abi", AdmobInterstitialAdapter.class.getName());
        adapterMap.put("abr", AdmobRewardedVideoAdapter.class.getName());
        adapterMap.put("abo", AdmobAppOpenAdapter.class.getName());
    }

    @Override
    public Map<String, String> getAdapterMap() {
        MLog.i(TAG, "AdAdapter: " + adapterMap.toString());
        return adapterMap;
    }

    @Override
    public void initializeNetwork(final Context context, Map<String, Object> configuration) {
        if (context == null) {
            MLog.e(TAG, "context is null");
            return;
        }

        try {
            // getAndSet lets exactly one caller through even under concurrent calls. The flag
            // stays true if initialize throws, so there is no retry.
            if (!sIsInitialized.getAndSet(true)) {
                if (!isDefaultProcess(context)) {
                    return;
                }

                MLog.i(TAG, "init Admob sdk");
                MobileAds.initialize(context.getApplicationContext(), new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        MLog.i(TAG, "Admob Init Status: " + initializationStatus);
                    }
                });
            }
        } catch (Exception e) {
            MLog.e(TAG, "initialize error", e);
        }
    }
}
