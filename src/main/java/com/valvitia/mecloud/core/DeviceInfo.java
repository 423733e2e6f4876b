/*
 * Supplies lazily cached device facts: an id read from system settings, the app's version code and
 * a three-character prefix of the SIM operator code, plus a shared network helper. Each cache is
 * filled only with a usable value (non-empty string, non-zero code), so failed reads are retried
 * on the next call. Every read takes its context from AppGlobalData except the SIM prefix, which
 * takes one as an argument.
 */
package com.valvitia.mecloud.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.valvitia.junk.util.NetworkHelper;

public class DeviceInfo {
    private static String cachedAndroidId;
    private static int cachedVersionCode;
    private static String cachedSimOperatorPrefix;
    /**
     * Guards only the id cache; the SIM prefix cache locks on the class instead.
     */
    private static Object lock = new Object();

    public static String getAndroidId() {
        String androidId = "";
        String cached = cachedAndroidId;

        if (cached == null) {
            synchronized (lock) {
                // Checked again under the lock because another thread may have filled the cache
                // while this one waited.
                if (cachedAndroidId == null) {
                    androidId = readAndroidId();
                    if (!TextUtils.isEmpty(androidId)) {
                        cachedAndroidId = androidId;
                    }
                }
                // On a failed read this returns the empty string from this attempt without caching
                // it.
                cached = cachedAndroidId != null ? cachedAndroidId : androidId;
            }
        }

        return cached;
    }

    public static String getDeviceId() {
        return getAndroidId();
    }

    public static String readAndroidId() {
        try {
            Context appContext = AppGlobalData.getAppContext();
            return Settings.System.getString(appContext.getContentResolver(), "android_id");
        } catch (Exception e) {
            // Any exception, including a missing context, turns into the empty string.
            return "";
        }
    }

    public static int getVersionCode() {
        int versionCode = cachedVersionCode;
        // Zero means not yet cached; if the package lookup fails, 0 is returned and the lookup
        // repeats next time.
        if (versionCode == 0) {
            PackageManager pm = AppGlobalData.getAppContext().getPackageManager();
            versionCode = 0;
            try {
                PackageInfo packageInfo = pm.getPackageInfo(AppGlobalData.getAppContext().getPackageName(), 0);
                versionCode = packageInfo.versionCode;
                cachedVersionCode = versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return versionCode;
    }

    public static class UtilsHolder {
        private static NetworkHelper utils;

        /**
         * Built once from whichever context AppGlobalData holds on the first call.
         */
        public static synchronized NetworkHelper getUtils() {
            if (utils == null) {
                utils = new NetworkHelper(AppGlobalData.getAppContext());
            }

            return utils;
        }
    }

    public static int getUtilsVersion() {
        return UtilsHolder.getUtils().getNetworkTypeCode();
    }

    private static String extractSimOperatorPrefix(Context context) {
        if (context == null) {
            return null;
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = tm.getSimOperator();
        String operator;

        if (simOperator == null || simOperator.length() < 3) {
            operator = null;
        } else {
            int index = -1;
            int maxCount = simOperator.length();
            // Skips leading non-digit characters: "46001" gives "460"; "ab4600" starts at index 2
            // and gives "460"; "ab46" leaves only two characters from the first digit and gives
            // null.
            for (int i = 0; i < maxCount; i++) {
                if (Character.isDigit(simOperator.charAt(i))) {
                    index = i;
                    break;
                }
            }

            if (index == -1 || simOperator.length() - index < 3) {
                operator = null;
            } else {
                // Only the first character is checked to be a digit, so "a4b-x" yields "4b-".
                operator = simOperator.substring(index, index + 3);
            }
        }

        return operator;
    }

    public static String getSimOperatorPrefix(Context context) {
        if (context == null) {
            return null;
        }

        String operator = "";
        String cached = cachedSimOperatorPrefix;
        if (cached == null) {
            synchronized (DeviceInfo.class) {
                if (cachedSimOperatorPrefix == null) {
                    String extracted = extractSimOperatorPrefix(context);
                    if (extracted != null && !TextUtils.isEmpty(extracted)) {
                        cachedSimOperatorPrefix = extracted;
                        operator = extracted;
                    }
                }
                // Once cached, later calls ignore the context argument; a failed extraction
                // returns the empty string uncached.
                cached = cachedSimOperatorPrefix != null ? cachedSimOperatorPrefix : operator;
            }
        }

        return cached;
    }
}
