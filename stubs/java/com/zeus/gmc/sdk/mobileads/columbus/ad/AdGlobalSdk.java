// Stand-in for an ad service: the Columbus ad SDK (plain stand-in, see standin.ads.StandInAds).
package com.zeus.gmc.sdk.mobileads.columbus.ad;

import android.content.Context;

public class AdGlobalSdk {
    /** The version of this SDK's calls that the app may use (reflection included). */
    public static final int API_VERSION = 1;

    private static volatile String sMediationVersion;
    private static volatile Boolean sGDPRConsent;
    private static volatile boolean sInitialized;
    private static volatile boolean sLite;
    private static volatile Boolean sDarkMode;

    private AdGlobalSdk() {
    }

    /** Reached by reflection: whether the SDK's own screens are drawn dark. */
    private void setDarkMode(Boolean isDark) {
        sDarkMode = isDark;
    }

    public static Boolean isDarkMode() {
        return sDarkMode;
    }

    public static void setMediationVersion(String version) {
        sMediationVersion = version;
    }

    public static String getMediationVersion() {
        return sMediationVersion;
    }

    public static void setGDPRConsent(Boolean consent) {
        sGDPRConsent = consent;
    }

    public static Boolean getGDPRConsent() {
        return sGDPRConsent;
    }

    public static void initialize(Context context, String appKey, String appSecret, boolean isLite) {
        // The key and secret are ignored and nothing is set up; only the flags are kept.
        sLite = isLite;
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static boolean isLite() {
        return sLite;
    }
}
