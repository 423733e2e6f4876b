/*
 * Reports the device's current connection through Android's ConnectivityManager, reducing the
 * active network to one of the NetworkTypes codes. Every query goes through getActiveNetworkInfo,
 * which returns null when the service is missing or the call throws, so each caller treats null as
 * no network.
 */
package com.xiaomi.mecloud.core.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkMonitor {
    private final ConnectivityManager connectivityManager;

    public NetworkMonitor(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Wi-Fi, Ethernet, WiMAX and the listed mobile subtypes map to their class; a connected
     * network of any other type or subtype stays NETWORK_UNKNOWN (0), and no info or no connection
     * gives NETWORK_NONE.
     */
    public int getNetworkClass() {
        NetworkInfo info = getActiveNetworkInfo();
        int type = 0;
        if (info != null && info.isConnected()) {
            int subtype = 0;
            switch (info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                // Mobile networks are graded by radio technology, e.g. HSPA gives NETWORK_3G and
                // LTE gives NETWORK_4G.
                subtype = info.getSubtype();
                switch (subtype) {
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    type = NetworkTypes.NETWORK_2G;
                    break;

                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    type = NetworkTypes.NETWORK_3G;
                    break;

                case TelephonyManager.NETWORK_TYPE_LTE:
                    type = NetworkTypes.NETWORK_4G;
                    break;

                default:
                    break;
                }

                break;
            case ConnectivityManager.TYPE_WIFI:
                type = NetworkTypes.NETWORK_WIFI;
                break;
            // WiMAX is counted as 4G alongside LTE.
            case ConnectivityManager.TYPE_WIMAX:
                type = NetworkTypes.NETWORK_4G;
                break;
            case ConnectivityManager.TYPE_ETHERNET:
                type = NetworkTypes.NETWORK_ETHERNET;
                break;
            default:
                break;
            }
        } else {
            type = NetworkTypes.NETWORK_NONE;
        }

        return type;
    }

    /**
     * Asks the system on each call rather than caching, so results reflect the state at call time;
     * any exception is printed and treated as no network.
     */
    NetworkInfo getActiveNetworkInfo() {
        if (null == connectivityManager) {
            return null;
        }
        NetworkInfo activeNetworkInfo = null;
        try {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return activeNetworkInfo;
    }

    boolean isNetworkConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null ? info.isConnected() : false;
    }

    /**
     * True whenever an active network exists, even if it is not connected; isNetworkConnected
     * additionally requires a connection.
     */
    boolean hasActiveNetwork() {
        return getActiveNetworkInfo() != null;
    }

    /**
     * Returns the raw ConnectivityManager type, falling back to NETWORK_NONE when there is no
     * active network.
     */
    int getRawType() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null ? info.getType() : NetworkTypes.NETWORK_NONE;
    }

    int getRawSubtype() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null ? info.getSubtype() : 0;
    }

    /**
     * Uses NetworkInfo.isAvailable rather than isConnected; false when there is no active network.
     */
    public boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null ? info.isAvailable() : false;
    }

    /**
     * NETWORK_UNKNOWN is the value for connected networks that match no case, NETWORK_NONE the
     * value for no connection.
     */
    public static class NetworkTypes {

        public static final int NETWORK_NONE = 6;
        public static final int NETWORK_ETHERNET = 1;
        public static final int NETWORK_WIFI = 2;
        public static final int NETWORK_2G = 3;
        public static final int NETWORK_3G = 4;
        public static final int NETWORK_4G = 5;
        public static final int NETWORK_UNKNOWN = 0;
    }

}
