/*
 * Returns the platform WebSettings default User-Agent for the given context; nothing is cached
 * here.
 */
package com.xiaomi.utils;

import android.content.Context;
import android.webkit.WebSettings;

/** The system WebView's default User-Agent; it throws where no WebView is available. */
public final class UserAgentProvider {

    private UserAgentProvider() {
    }

    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }
}
