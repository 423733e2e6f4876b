package app.util;

import android.content.Context;

import manager.CleanManager;

public class NetworkAccessUtils {
    public static boolean isCleanerSupported(Context context) {
        // Result comes only from CleanManager.isSupported(), whatever context is given.
        return CleanManager.isSupported();
    }
}
