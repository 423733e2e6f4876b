// Stand-in for an ad service: Meta Audience Network (plain stand-in, see standin.ads.StandInAds).
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private static volatile boolean sInitialized;

    public static boolean isInitialized(Context context) {
        return sInitialized;
    }

    public static void initialize(Context context) {
        // Marks done at once; the SDK initializes asynchronously.
        sInitialized = true;
    }
}
