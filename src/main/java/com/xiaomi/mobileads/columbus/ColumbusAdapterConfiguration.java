/*
 * Maps ad type keys to Columbus adapter class names and initializes the Columbus SDK.
 * initializeNetwork reads the app key and secret from metadata through the application context. It
 * stops with a log if either is missing or the process is not the default one. Otherwise it reads
 * the optional isLite and mediationVersion values, sets GDPR consent, and then initializes.
 */
package com.xiaomi.mobileads.columbus;

import android.content.Context;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.loader.BaseAdapterConfiguration;
import com.xiaomi.utils.Commons;
import com.zeus.gmc.sdk.mobileads.columbus.ad.AdGlobalSdk;

import java.util.HashMap;
import java.util.Map;

public class ColumbusAdapterConfiguration extends BaseAdapterConfiguration {

    public static final String KEY_APP_KEY = "com.xiaomi.mobileads.columbus.APP_KEY";
    public static final String KEY_APP_SECRET = "com.xiaomi.mobileads.columbus.APP_SECRET";

    private static final String TAG = "ColumbusAdapterConfiguration";
    protected static final String KEY_MI_INTERSTITIAL = "mii";
    protected static final String KEY_MI_REWARDED_VIDEO = "mir";

    /**
     * "mi" and "minb" both resolve to the native adapter. The map is filled once when the class
     * loads.
     */
    private static HashMap<String, String> adapterMap = new HashMap<>();

    static {
        adapterMap.put("mi", ColumbusNativeAdapter.class.getName());
        adapterMap.put("minb", ColumbusNativeAdapter.class.getName());
        adapterMap.put("mib", ColumbusBannerAdapter.class.getName());

        adapterMap.put(KEY_MI_INTERSTITIAL, ColumbusInterstitialAdapter.class.getName());
        adapterMap.put(KEY_MI_REWARDED_VIDEO, ColumbusRewardedVideoAdapter.class.getName());
    }

    /**
     * Returns the shared static map itself, so changes made by a caller affect every later caller.
     */
    @Override
    public Map<String, String> getAdapterMap() {
        MLog.i(TAG, "AdAdapter: " + adapterMap.toString());
        return adapterMap;
    }

    @Override
    public void initializeNetwork(Context context, Map<String, Object> configuration) {
        if (context == null) {
            MLog.e(TAG, "Context can not be null!");
            return;
        }
        Context appContext = context.getApplicationContext();
        String appKey = getMetaData(appContext, KEY_APP_KEY);
        if (appKey == null) {
            MLog.e(TAG, "appKey cannot be null");
            return;
        }

        String appSecret = getMetaData(appContext, KEY_APP_SECRET);
        if (appSecret == null) {
            MLog.e(TAG, "appSecret cannot be null");
            return;
        }

        if  (!isDefaultProcess(context)) {
            return;
        }

        boolean isLite = false;

        // A non-Boolean or null isLite value throws, which is logged, and isLite stays false.
        try {
            if (configuration != null && configuration.containsKey("isLite")) {
                isLite = (boolean) configuration.get("isLite");
            }
        } catch (Exception e) {
            MLog.e(TAG, "get configuration exception", e);
        }

        // A mediationVersion value that is not a String is logged and left unset.
        try {
            if (configuration != null && configuration.containsKey("mediationVersion")) {
                AdGlobalSdk.setMediationVersion((String) configuration.get("mediationVersion"));
            }
        } catch (Exception e) {
            MLog.e(TAG, "get configuration exception", e);
        }

        // Consent is set before initialize, in this order.
        AdGlobalSdk.setGDPRConsent(Commons.getPersonalAd(context));

        AdGlobalSdk.initialize(context, appKey, appSecret, isLite);
    }
}
