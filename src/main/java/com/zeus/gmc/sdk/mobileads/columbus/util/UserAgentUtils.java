package com.zeus.gmc.sdk.mobileads.columbus.util;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * The user agent the SDK's requests carry: the system web view's.
 */
public final class UserAgentUtils {
    private UserAgentUtils() {
    }

    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }
}
