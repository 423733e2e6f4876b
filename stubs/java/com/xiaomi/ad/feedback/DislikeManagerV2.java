package com.xiaomi.ad.feedback;

import android.content.Context;

/**
 * Stand-in for the phone's ad feedback app (an ad service, not rebuilt), which shows the "why
 * don't you like this ad" window. That app is not on this host, so no window opens and the
 * listener is never told a reason.
 */
public class DislikeManagerV2 {
    private static final DislikeManagerV2 INSTANCE = new DislikeManagerV2();

    public static DislikeManagerV2 getInstance(Context context) {
        return INSTANCE;
    }

    public void showDislikeWindow(IAdFeedbackListener listener, String packageName, String configKey, String tag) {
    }
}
