/*
 * Tells the SDK loader which adapter class handles each Yandex ad type key, and starts the Yandex
 * SDK. Both yd and ydnb map to the native adapter, ydi maps to the interstitial adapter and ydr to
 * the rewarded video adapter.
 */
package com.xiaomi.mobileads.yandex;

import android.content.Context;
import android.os.Handler;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.loader.BaseAdapterConfiguration;
import com.yandex.mobile.ads.common.InitializationListener;
import com.yandex.mobile.ads.common.MobileAds;

import java.util.HashMap;
import java.util.Map;

public class YandexAdapterConfiguration extends BaseAdapterConfiguration {
    private static final String TAG = "YandexAdapterConfiguration";

    protected static final String KEY_REWARDED_VIDEO = "ydr";
    protected static final String KEY_INTERSTITIAL   = "ydi";

    /**
     * Static and shared by all instances; getAdapterMap returns this map itself, not a copy.
     */
    private static HashMap<String, String> adapterMap = new HashMap<>();
    static {
        adapterMap.put("yd",   YandexNativeAdapter.class.getName());
        adapterMap.put("ydnb", YandexNativeAdapter.class.getName());
        adapterMap.put(KEY_INTERSTITIAL,  YandexInterstitialAdapter.class.getName());
        adapterMap.put(KEY_REWARDED_VIDEO, YandexRewardedVideoAdapter.class.getName());
    }

    @Override
    public Map<String, String> getAdapterMap() {
        MLog.i(TAG, "AdAdapter: " + adapterMap.toString());
        return adapterMap;
    }

    @Override
    public void initializeNetwork(final Context context, final Map<String, Object> extras) {
        // Posting to the context's main looper runs MobileAds.initialize on the main thread,
        // whatever thread calls this; completion is only logged.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MobileAds.initialize(context, new InitializationListener() {
                    @Override
                    public void onInitializationCompleted() {
                        MLog.i(TAG, "SDK initialized");
                    }
                });
            }
        });
    }
}
