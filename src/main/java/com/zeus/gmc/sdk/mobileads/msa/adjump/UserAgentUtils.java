package com.zeus.gmc.sdk.mobileads.msa.adjump;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * The user agent the landing-page requests carry: the system web view's, else the VM's.
 */
final class UserAgentUtils {
    private UserAgentUtils() {
    }

    static String getDefaultUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            return System.getProperty("http.agent");
        }
    }
}
