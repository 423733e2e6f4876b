package com.zeus.gmc.sdk.mobileads.columbus.common;

import android.content.Context;

import com.xiaomi.teg.config.AppContextProvider;

/**
 * The application context of the Columbus SDK part: the app's shared one.
 */
public final class GlobalHolder {
    private GlobalHolder() {
    }

    public static Context getApplicationContext() {
        return AppContextProvider.getContext();
    }
}
