// Stand-in for an ad service: Google Mobile Ads (plain stand-in, see standin.ads.StandInAds).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import standin.ads.StandInAds;

public class MobileAds {
    private static volatile boolean sInitialized;

    /**
     * Nothing is set up and the context is ignored, while the real call starts the SDK and its
     * adapters.
     */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        sInitialized = true;
        if (listener != null) {
            StandInAds.post(() -> listener.onInitializationComplete(new InitializationStatus()));
        }
    }

    public static boolean isInitialized() {
        return sInitialized;
    }
}
