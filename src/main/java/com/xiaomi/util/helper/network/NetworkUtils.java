/*
 * Reads the device's connectivity, Wi‑Fi and telephony state through Android system services and
 * turns it into booleans, numeric codes, strings or small collections. Every method is static and
 * keeps no state of its own, fetching its service from the passed Context on each call, so calls
 * can come in any order. Some checks build on others: getNetworkStateCode calls
 * isMobileOrWifiConnected, then isWifiConnected, then isMobileDataOnly, which repeats the first
 * two. Most methods catch service exceptions and fall back to false, null, an empty string or a
 * caller-supplied default, while a few let them reach the caller.
 */
package com.xiaomi.util.helper.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

public class NetworkUtils {

    /**
     * Type codes fill the first slot of getNetworkTypeAndGeneration's result; TYPE_UNKNOWN also
     * stands for no active network or one that is not connected.
     */
    public static final int TYPE_UNKNOWN = -1;

    public static final int TYPE_MOBILE = 0;

    public static final int TYPE_WIFI = 1;

    /**
     * Generation codes fill the second slot of that result; 0 there means no generation was
     * resolved, which is always the case for Wi‑Fi.
     */
    public static final int SUBTYPE_2G = 2;

    public static final int SUBTYPE_3G = 3;

    public static final int SUBTYPE_4G = 4;

    /**
     * Codes returned by getNetworkStateCode, which narrows them to short.
     */
    public static final int STATE_OTHER = 100;  //未知网络（既不是2G,3G等蜂窝网络，也不是wifi）
    public static final int STATE_MOBILE = 101; //移动网络
    public static final int STATE_WIFI = 102;   //Wifi
    public static final int STATE_NONE = 103;   //无网络

    private static final String TAG = "do";

    /**
     * Returns a two-slot array {type, generation} for the active network, starting from
     * {TYPE_UNKNOWN, 0}, which comes back unchanged when there is no active network or it is not
     * CONNECTED. A connected Wi‑Fi link gives {TYPE_WIFI, 0}; a connected mobile link with the
     * subtype labelled LTE gives {TYPE_MOBILE, SUBTYPE_4G}.
     */
    public static int[] getNetworkTypeAndGeneration(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cm.getActiveNetworkInfo();
        int[] result = new int[]{TYPE_UNKNOWN, 0};

        if (info != null) {
            // Only a fully CONNECTED network is classified; CONNECTING keeps the unknown default.
            if (info.getState() != NetworkInfo.State.CONNECTED) {
                return result;
            }

            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    result[0] = TYPE_WIFI;
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    result[0] = TYPE_MOBILE;
                    // Subtypes are matched partly by named constants and partly by labelled raw
                    // numbers; any subtype not listed leaves the generation at 0 while the type
                    // stays TYPE_MOBILE.
                    int networkType = info.getSubtype();
                    switch (networkType) {
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case 4://CDMA
                        case 7://1xRTT
                        case 11://iDen
                            result[1] = SUBTYPE_2G;
                            break;
                        case 13://LTE
                            result[1] = SUBTYPE_4G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case 12://EVDO_B
                        case 14://eHRPD
                        case 15://HSPA+
                            result[1] = SUBTYPE_3G;
                            break;
                        default:
                            result[1] = 0;
                            break;
                    }
                    break;
                // Any active type other than Wi‑Fi or mobile is reported as unknown with
                // generation 0.
                default:
                    result[0] = TYPE_UNKNOWN;
                    break;
            }
        }
        return result;
    }

    /**
     * True at the first listed network that reports isAvailable, whether or not it is connected; a
     * null array or any exception gives false.
     */
    public static boolean hasAvailableNetwork(Context context) {
        try {
            NetworkInfo[] infos = ((ConnectivityManager)context
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo();
            if (infos != null) {
                for (NetworkInfo networkInfo : infos) {
                    if (networkInfo.isAvailable()) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Returns true at the first network whose type name is WIFI or MOBILE, ignoring case, and
     * which is connected. There is no try block here, so a failure from the service reaches the
     * caller.
     */
    public static boolean isWifiOrMobileConnected(Context context) {
        NetworkInfo[] infos = ((ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo();
        for (NetworkInfo info : infos) {
            if (info.getTypeName().equalsIgnoreCase("WIFI")) {
                if (info.isConnected()) {
                    return true;
                }
            } else if (info.getTypeName().equalsIgnoreCase("MOBILE") && info.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null context gives null; otherwise the telephony service's answer is returned, and any
     * exception it throws reaches the caller.
     */
    public static String getDeviceId(Context context) {
        if (context == null) {
            return null;
        }
        return ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }

    /**
     * Same scan as isWifiOrMobileConnected, limited to the WIFI type name.
     */
    public static boolean hasConnectedWifi(Context context) {
        NetworkInfo[] infos = ((ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo();
        for (NetworkInfo info : infos) {
            if (info.getTypeName().equalsIgnoreCase("WIFI") && info.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first three characters of the SIM operator string are the MCC, so "310260" gives "310";
     * a null or shorter string gives null.
     */
    public static String getMcc(Context context) {
        if (context == null) {
            return null;
        }
        TelephonyManager tManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String spn = tManager.getSimOperator(); // 3 for mcc, 2 for mnc
        return spn != null && spn.length() >= 3 ? spn.substring(0, 3) : null; // mcc
    }

    /**
     * At least five characters are required so that a two-digit MNC follows the MCC; a
     * four-character string gives null rather than a one-digit code.
     */
    public static String getMnc(Context context) {
        if (context == null) {
            return null;
        }
        TelephonyManager tManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String spn  = tManager.getSimOperator();  // 3 for mcc, 2 for mnc
        // All digits after the MCC are taken; "46001" gives "01". A three-digit MNC is
        // returned whole.
        return spn != null && spn.length() >= 5 ? spn.substring(3) : null;  // mnc
    }


    /**
     * 是否只有移动网络
     */
    public static boolean isMobileDataOnly(Context context) {
        // Both helpers count CONNECTING as connected, so a Wi‑Fi link that is still connecting
        // makes this false even when mobile data is up.
        if (isMobileOrWifiConnected(context)) {
            return !isWifiConnected(context);
        } else {
            return false;
        }
    }


    /**
     * Same loop as hasConnectedWifi, for the MOBILE type name; unlike isMobileOrWifiConnected, a
     * link that is only connecting does not count.
     */
    public static boolean isMobileConnected(Context context) {
        NetworkInfo[] infos = ((ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo();
        for (NetworkInfo networkInfo : infos) {
            if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE") && networkInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the mobile entry, then the Wi‑Fi entry, counting CONNECTING as well as CONNECTED.
     * Each lookup has its own try, so a failure on the mobile side still lets the Wi‑Fi check run;
     * a missing service or no match gives false.
     */
    public static boolean isMobileOrWifiConnected(Context context) {
        ConnectivityManager mgr =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mgr == null) {
            return false;
        }
        try {
            NetworkInfo mobileInfo = mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileInfo != null) {
                NetworkInfo.State state = mobileInfo.getState();
                if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                    return true;
                }
            }
        } catch (Exception e) {
        }

        try {
            NetworkInfo wifiInfo = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo != null) {
                NetworkInfo.State state = wifiInfo.getState();
                if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /** 判断是否有网络连接 */
    public static boolean isNetworkAvailable(Context context) {
        // Only the active network is checked, and isAvailable does not mean connected; a null
        // context, missing service or exception gives false.
        if (context != null) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                try {
                    if (connectivityManager.getActiveNetworkInfo() != null
                            && connectivityManager.getActiveNetworkInfo().isAvailable()) {
                        return true;
                    }
                } catch (Exception e) {
                }

            }
        }
        return false;
    }

    /**
     * 判断是否是 WiFi 连接方式
     */
    public static boolean isWifiConnected(Context context) {
        // WIFI
        ConnectivityManager mgr =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or a failed lookup returns false at once; CONNECTING counts as
        // connected, as in isMobileOrWifiConnected.
        if (mgr == null) {
            return false;
        }
        NetworkInfo wifiInfo;
        try {
            wifiInfo = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        } catch (Exception e) {
            return false;
        }
        if (wifiInfo != null) {
            NetworkInfo.State state = wifiInfo.getState();
            if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                return true;
            }
        }
        return false;
    }

    public static String getWifiSsid(Context context) {
        // Empty string when Wi‑Fi is neither connected nor connecting, or when reading the
        // connection info throws; otherwise the SSID exactly as WifiManager reports it.
        String str = "";
        if (isWifiConnected(context)) {
            try {
                str = ((WifiManager)context
                        .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
            } catch (Exception e) {
                return "";
            }
        }
        return str;

    }

    //获取网络是否连通
    public static boolean isActiveNetworkConnected(Context context) {
        // Unlike isNetworkAvailable, this requires the active network to be connected; a failed
        // lookup is printed and treated as no network.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connect = false;
        NetworkInfo nw = null;
        try {
            nw = cm.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (nw != null && nw.isConnected()) {
            connect = true;
        }
        return connect;
    }

    /**
     * 获取基站信息
     */
    public static HashMap getCellInfo(Context context) {
        // Builds a map with keys "cid" and "lac" holding decimal strings, picking the source by
        // phone type: GSM uses the cell id and area code, CDMA puts the base station id under cid
        // and the network id under lac. No radio, any other phone type, a null location or an
        // outer exception gives null.
        try {
            TelephonyManager tManager =
                    (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tManager == null) {
                return null;
            }
            switch (tManager.getPhoneType()) {
                case TelephonyManager.PHONE_TYPE_NONE:
                    return null;
                case TelephonyManager.PHONE_TYPE_GSM:
                    GsmCellLocation gsmCell = (GsmCellLocation)tManager.getCellLocation();
                    if (gsmCell == null) {
                        return null;
                    }
                    HashMap gsmInfo = new HashMap();
                    // A failure while reading the fields is swallowed, so the map can come back
                    // holding only cid, or empty.
                    try {
                        gsmInfo.put("cid", String.valueOf(gsmCell.getCid()));
                        gsmInfo.put("lac", String.valueOf(gsmCell.getLac()));
                    } catch (Exception e) {
                    }
                    return gsmInfo;
                case TelephonyManager.PHONE_TYPE_CDMA:
                    CdmaCellLocation cdmaCell = (CdmaCellLocation)tManager.getCellLocation();
                    if (cdmaCell == null) {
                        return null;
                    }
                    HashMap cdmaInfo = new HashMap();
                    try {
                        cdmaInfo.put("cid", String.valueOf(cdmaCell.getBaseStationId()));
                        cdmaInfo.put("lac", String.valueOf(cdmaCell.getNetworkId()));
                    } catch (Exception e) {
                    }
                    return cdmaInfo;
                default:
                    return null;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 当前Wifi连接是否处于可用
     *
     * @param context
     * @return Wifi is ready.
     */
    public static boolean isWifiReady(Context context) {
        boolean result = false;
        if (context == null) {
            return false;
        }

        WifiManager wifi =
                (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

        WifiInfo wifiInfo = null;
        try {
            wifiInfo = wifi.getConnectionInfo();
        } catch (Exception e) {
        }

        // Null or unreadable connection info counts as address 0; the result is true only when
        // Wi‑Fi is enabled and this address is non-zero.
        int ip = (wifiInfo == null) ? 0 : wifiInfo.getIpAddress();
        try {
            if (wifi.isWifiEnabled() && ip != 0) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 得到Wifi扫描结果
     *
     * @param context
     * @return Wifi扫描结果
     */
    public static List getWifiScanResults(Context context) {
        // Scan results are returned only while Wi‑Fi is enabled; when it is off, the manager is
        // missing or a call throws, the result is null rather than an empty list.
        try {
            WifiManager wifiManager = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE));
            if (wifiManager != null && wifiManager.isWifiEnabled()) {
                return wifiManager.getScanResults();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 得到网络状态码
     *
     * @param context 上下文
     * @return 网络状态码
     */
    public static short getNetworkStateCode(Context context) {
        // Starts at STATE_NONE. When mobile or Wi‑Fi is connected or connecting, Wi‑Fi wins;
        // otherwise isMobileDataOnly, true under that same state, gives STATE_MOBILE, so
        // STATE_OTHER is reached only if the state changes between these calls.
        short state = STATE_NONE;
        if (NetworkUtils.isMobileOrWifiConnected(context)) {
            if (NetworkUtils.isWifiConnected(context)) {
                state = STATE_WIFI;
            } else if (NetworkUtils.isMobileDataOnly(context)) {
                state = STATE_MOBILE;
            } else {
                state = STATE_OTHER;
            }
        }
        return state;
    }

    /**
     * 获取网络bssid
     *
     * @param context      上下文
     * @param defaultValue 获取不到时返回的值
     * @return 网络bssid
     */
    public static String getBssid(Context context, String defaultValue) {
        // defaultValue is returned when the BSSID is null or empty, when the connection info is
        // null, or when any call throws, a null context included.
        String bssid = "";
        try {
            WifiManager wifiManager = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE));
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                bssid = wifiInfo.getBSSID();
            }
        } catch (Exception e) {
        }
        return !TextUtils.isEmpty(bssid) ? bssid : defaultValue;
    }

    /**
     * Returns "wifi" for an active Wi‑Fi network; otherwise the generation comes from the
     * telephony manager's current network type, not the active network's subtype as in
     * getNetworkTypeAndGeneration, and HSDPA and HSUPA give "3.5g" here. No active network, an
     * unlisted type or any exception leaves the name empty, so defaultValue is returned; the
     * connection state is never checked.
     */
    public static String getNetworkTypeName(Context context, String defaultValue) {
        String name = "";
        try {
            ConnectivityManager conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conn != null) {
                NetworkInfo networkInfo = conn.getActiveNetworkInfo();
                if (networkInfo != null) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        name = "wifi";
                    } else {
                        TelephonyManager telephonyManager = (TelephonyManager) context
                                .getSystemService(Context.TELEPHONY_SERVICE);
                        if (telephonyManager != null) {
                            switch (telephonyManager.getNetworkType()) {
                                case TelephonyManager.NETWORK_TYPE_GPRS:
                                case TelephonyManager.NETWORK_TYPE_EDGE:
                                case TelephonyManager.NETWORK_TYPE_CDMA: // CDMA：电信2G
                                case TelephonyManager.NETWORK_TYPE_1xRTT: // 1×EV-DO，是电信2G产品的名称
                                case TelephonyManager.NETWORK_TYPE_IDEN:
                                    name = "2g";
                                    break;
                                case TelephonyManager.NETWORK_TYPE_EVDO_0: // 电信3G
                                case TelephonyManager.NETWORK_TYPE_UMTS: // 联通3G
                                case TelephonyManager.NETWORK_TYPE_EVDO_B: // 电信3G
                                case TelephonyManager.NETWORK_TYPE_EVDO_A: // 电信3G/Evolution-Data Optimized
                                case TelephonyManager.NETWORK_TYPE_EHRPD: // 电信3G/Evolution-Data Optimized.
                                case TelephonyManager.NETWORK_TYPE_HSPA: // 联通3G/high-speed packet access
                                case TelephonyManager.NETWORK_TYPE_HSPAP:
                                    name = "3g";
                                    break;
                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                case TelephonyManager.NETWORK_TYPE_HSUPA: // 联通3.5G
                                    name = "3.5g";
                                    break;
                                case TelephonyManager.NETWORK_TYPE_LTE: // LTE(Long Term Evolution)
                                    name = "4g";
                                    break;
                                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return !TextUtils.isEmpty(name) ? name : defaultValue;
    }
}
