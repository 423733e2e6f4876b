/*
 * Reads the active network from ConnectivityManager and reduces it to an availability flag and an
 * int code. getActiveNetworkInfoSafe and getNetworkState catch exceptions as well as
 * NoSuchFieldError and NoSuchMethodError, so a failing platform call yields null or default state
 * instead of crashing. mapNetworkType is the static table that turns type and subtype into the
 * code used by both getNetworkState and getNetworkTypeCode.
 */
package com.valvitia.junk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {
    private static final int UNKNOWN_NETWORK_CODE = 16;
    private final ConnectivityManager connectivityManager;

    public static class NetworkKind {
        public static final int KIND_0 = 0;
        public static final int KIND_1 = 1;
        public static final int KIND_2 = 2;
        public static final int KIND_3 = 3;
        public static final int KIND_4 = 4;
        public static final int KIND_5 = 5;
        public static final int KIND_6 = 6;
        public static final int KIND_7 = 7;
    }

    public static class NetworkState {
        /**
         * With these defaults, a helper without a ConnectivityManager reports the network as
         * available with type 0.
         */
        public boolean networkAvailable = true;
        public int networkType = 0;
    }

    public NetworkHelper(Context context) {
        this.connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
    }

    NetworkInfo getActiveNetworkInfoSafe() {
        NetworkInfo activeNetwork = null;
        if (this.connectivityManager == null) {
            return null;
        }
        try {
            activeNetwork = this.connectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoSuchFieldError e2) {
            e2.printStackTrace();
        } catch (NoSuchMethodError e3) {
            e3.printStackTrace();
        }
        return activeNetwork;
    }

    public NetworkState getNetworkState() {
        NetworkState state = new NetworkState();
        if (this.connectivityManager == null) {
            return state;
        }
        try {
            NetworkInfo netInfo = this.connectivityManager.getActiveNetworkInfo();
            if (netInfo == null) {
                state.networkAvailable = false;
                return state;
            }
            // An unavailable network is flagged, but its type is still mapped; if a call throws,
            // the fields keep whatever was set before the failure.
            if (!netInfo.isAvailable()) {
                state.networkAvailable = false;
            }
            state.networkType = mapNetworkType(netInfo);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoSuchFieldError e2) {
            e2.printStackTrace();
        } catch (NoSuchMethodError e3) {
            e3.printStackTrace();
        }
        return state;
    }

    public boolean isNetworkAvailable() {
        NetworkInfo netInfo = getActiveNetworkInfoSafe();
        // No active network, or no manager, counts as unavailable here, unlike getNetworkState's
        // default of true.
        return netInfo != null ? netInfo.isAvailable() : false;
    }

    public int getNetworkTypeCode() {
        return mapNetworkType(getActiveNetworkInfoSafe());
    }

    public static int mapNetworkType(NetworkInfo networkInfo) {
        int mappedCode = 0;
        // A null or disconnected network always maps to 6, before any type lookup.
        if (networkInfo == null || !networkInfo.isConnected()) {
            return 6;
        }
        int type = networkInfo.getType();
        int subtype = 0;
        switch (type) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
                // Only types 0 and 2 to 5 read a subtype; subtypes outside the listed groups break
                // out to the fallback encoding below.
                subtype = networkInfo.getSubtype();
                switch (subtype) {
                    case 1:
                    case 2:
                    case 4:
                    case 7:
                    case 11:
                    case 16:
                        return 3;
                    case 3:
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 12:
                    case 14:
                    case 15:
                        return 4;
                    case 13:
                        return 5;
                    default:
                        break;
                }
                break;
            case 1:
                return 2;
            case 6:
                return 5;
            case 7:
                return 7;
            case 9:
                return 1;
        }
        // Unmapped types are encoded as type + 100, plus subtype * 1000 when a subtype is known
        if (type != -1) {
            // Example: type 0 with unlisted subtype 18 gives 100 + 18 * 1000 = 18100; type 8 never
            // reads a subtype and gives 108; type -1 leaves 0.
            mappedCode = type + 100;
            if (subtype != 0) {
                mappedCode += subtype * 1000;
            }
        }
        return mappedCode;
    }
}
