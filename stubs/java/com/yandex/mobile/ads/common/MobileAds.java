// Stand-in for an ad service: Yandex Mobile Ads (plain stand-in, see standin.ads.StandInAds).
package com.yandex.mobile.ads.common;

import android.content.Context;

import standin.ads.StandInAds;

public class MobileAds {
    private static volatile Boolean sUserConsent;

    public static void initialize(Context context, final InitializationListener listener) {
        if (listener != null) {
            // Unlike the SDK, this sets nothing up and only posts the completion call.
            StandInAds.post(listener::onInitializationCompleted);
        }
    }

    public static void setUserConsent(boolean consent) {
        sUserConsent = consent;
    }

    /** The consent last given, or null. */
    public static Boolean getUserConsent() {
        return sUserConsent;
    }
}
