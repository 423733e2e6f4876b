/*
 * Static helpers that query the ConnectivityManager of the context held by MonitorManager2. One
 * labels the active network as WIFI or a cellular generation. The other reports whether that
 * network declares internet capability. Both log any exception at debug level and fall back to
 * NONE or false.
 */
package com.xiaomi.utils.network;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import androidx.annotation.RequiresPermission;

import com.miui.zeus.logger.MLog;

import monitor.MonitorManager2;

public class NetWorkUtils {
    private static final String TAG = "NetworkUtils";

    private NetWorkUtils() {
    }

    /**
     * Maps a TelephonyManager network-type code to a generation label. For example, 13 (LTE) gives
     * MN4G, 20 (NR) gives MN5G, and 0 (unknown) or any unlisted code gives NONE.
     */
    private static String getNetworkClass(int i) {
        switch (i) {
            case 1:
            case 2:
            case 4:
            case 7:
            case 11:
            case 16:
                return "MN2G";
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
            case 17:
                return "MN3G";
            case 13:
            case 18:
            case 19:
                return "MN4G";
            case 20:
                return "MN5G";
            default:
                return "NONE";
        }
    }

    @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
    public static String getNetworkType() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) MonitorManager2.getInstance().getContext().getSystemService("connectivity");
            if (connectivityManager == null) {
                return "NONE";
            }
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                return "NONE";
            }
            // Type 1 is ConnectivityManager.TYPE_WIFI. Every other type goes to the subtype
            // mapping, so a non-cellular network whose subtype is 0 reports NONE.
            if (activeNetworkInfo.getType() == 1) {
                return "WIFI";
            }
            return getNetworkClass(activeNetworkInfo.getSubtype());
        } catch (Exception e) {
            MLog.d(TAG, "", e);
            return "NONE";
        }
    }

    @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
    public static boolean isNetWorkAvailable() {
        NetworkCapabilities networkCapabilities;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) MonitorManager2.getInstance().getContext().getSystemService("connectivity");
            if (connectivityManager == null) {
                return false;
            }
            Network activeNetwork = connectivityManager.getActiveNetwork();
            // Capability 12 is NET_CAPABILITY_INTERNET. It means the network claims internet
            // access, not that the access has been validated. No active network or no capabilities
            // both give false.
            if (activeNetwork == null || (networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)) == null || !networkCapabilities.hasCapability(12)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            MLog.d(TAG, "", e);
            return false;
        }
    }
}
