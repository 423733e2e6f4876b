package com.zeus.gmc.sdk.mobileads.msa.analytics.pubsub;

import android.content.Context;

/**
 * Stand-in for the ad analytics SDK's uploader; it uploads nothing, so the interval is only kept.
 */
public class PubSubManager {
    private static volatile int uploadInterval;

    public static void setUploadInterval(Context context, int interval) {
        uploadInterval = interval;
    }
}
