package com.xiaomi.utils;

import android.content.Context;

/**
 * Stand-in for the phone system's privacy switches (user agreement, ad personalisation, the ad
 * switch, the mediation splash switch), which a device service holds and this host lacks. It
 * answers as a phone whose user agreed and left ads on: privacy status 1 (agreed), ad privacy
 * status 0 (not restricted), ad switch open, splash ads through mediation.
 */
public class PrivacyStatusProvider {
    private static volatile boolean queried;

    public static int getPrivacyStatus() {
        return 1;
    }

    public static int getAdPrivacyStatus() {
        return 0;
    }

    public static boolean isAdSwitchClosed() {
        return false;
    }

    public static boolean isMediationSplash(Context context) {
        return true;
    }

    public static boolean isRemoteQueryNeeded() {
        return !queried;
    }

    public static void refresh(Context context) {
        queried = true;
    }
}
