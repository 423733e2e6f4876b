/*
 * Answers two availability questions: whether the cleaner feature is supported, and whether the
 * device has a connected active network.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import manager.CleanManager;

public class NetworkAccessUtils {
    /**
     * The context is not read; the answer comes from CleanManager.isSupported().
     */
    public static boolean isCleanerSupported(Context context) {
        return CleanManager.isSupported();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network both give false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
