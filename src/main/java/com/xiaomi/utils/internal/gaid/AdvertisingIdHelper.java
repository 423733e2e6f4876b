/*
 * Singleton over InitPreferences: initAdvertising may store the no-id answer, the getters then
 * read the stored id and limit choice back on every call, and a snapshot of the limit choice is
 * kept from initialization.
 */
package com.xiaomi.utils.internal.gaid;

import android.content.Context;

import model.InitPreferences;

import com.xiaomi.packages.util.PackageInfoHelper;
import com.xiaomi.teg.config.AppContextProvider;

/**
 * The advertising id and "limit ad tracking" choice of the phone. They come from Google Play
 * services; where those are absent (as here) there is no id and tracking is not limited, and that
 * answer is stored like a read one.
 */
public class AdvertisingIdHelper {
    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final AdvertisingIdHelper INSTANCE = new AdvertisingIdHelper();

    private volatile boolean limitInInit;

    public static AdvertisingIdHelper getInstance() {
        return INSTANCE;
    }

    public void initAdvertising() {
        Context context = AppContextProvider.getContext();
        // Stored values are left alone when there is no context or the package is installed, so
        // whatever is already stored stays as it is.
        if (context != null && !PackageInfoHelper.hasPackage(context, GMS_PACKAGE)) {
            InitPreferences.setAdvertisingId("");
            InitPreferences.setLimitAdTracking(false);
        }
        // Taken after the possible write, so it reflects that write; it is false until
        // initAdvertising first runs.
        limitInInit = isLimitAdTrackingEnabled();
    }

    public String getGAId() {
        return InitPreferences.getAdvertisingId();
    }

    public boolean isLimitAdTrackingEnabled() {
        return InitPreferences.isLimitAdTrackingEnabled();
    }

    /** The choice as read by the last initAdvertising. */
    public boolean isLimitAdTrackingEnabledInInit() {
        return limitInInit;
    }
}
