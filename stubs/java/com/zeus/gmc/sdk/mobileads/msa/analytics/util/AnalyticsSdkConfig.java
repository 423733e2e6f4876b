package com.zeus.gmc.sdk.mobileads.msa.analytics.util;

/**
 * Stand-in for the ad analytics SDK's settings: only its debug flag.
 */
public class AnalyticsSdkConfig {
    public static volatile boolean debug;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }
}
