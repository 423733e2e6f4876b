package com.xiaomi.utils;

import android.content.Context;
import android.webkit.WebSettings;

/** The device's default browser User-Agent, sent by the ad SDK's HTTP client. */
public class UserAgentProvider {
    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }
}
