/*
 * Reads and caches device identity values for the clean cloud code: the Android id, the app's
 * version code and the first three characters of the SIM operator code. Each value is kept in a
 * static field once a read succeeds and is retried on later calls until then. A nested holder
 * lazily builds one NetworkMonitor, whose network availability and network class back
 * isCleanEnabled and getCleanStatus.
 */
package com.xiaomi.mecloud.core;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fenmevex.security.XiaomiSecurityApplication;
import com.xiaomi.mecloud.core.base.NetworkMonitor;

public class DeviceInfo {

    private static String androidId;
    private static int versionCode;
    private static String simOperatorPrefix;
    private static Object lock = new Object();

    public static String getAndroidId() {
        String id = "";
        String result = androidId;
        // Only a non-empty id is cached, so a failed read is retried on the next call; if the read
        // gives null, nothing is cached and null is returned, and an exception inside
        // readAndroidId yields "".
        if (result == null) {
            synchronized (lock) {
                if (androidId == null) {
                    id = readAndroidId();
                    if (!TextUtils.isEmpty(id)) {
                        androidId = id;
                    }
                }
                result = androidId != null ? androidId : id;
            }
        }
        return result;
    }

    public static String getDeviceId() {
        return getAndroidId();
    }

    public static String readAndroidId() {
        String res = "";
        try {
            ContentResolver resolver = XiaomiSecurityApplication.getInstance().getApplicationContext().getContentResolver();
            res = Settings.System.getString(resolver, "android_id");
        } catch (Exception ignored) {

        }
        return res;
    }

    public static int getVersionCode() {
        // A value of 0 means not yet read; a NameNotFoundException leaves it at 0, so the lookup
        // repeats on the next call and 0 is returned meanwhile.
        if (versionCode == 0) {
            try {
                PackageInfo info =
                        XiaomiSecurityApplication.getInstance()
                                .getApplicationContext()
                                .getPackageManager()
                                .getPackageInfo(
                                        XiaomiSecurityApplication.getInstance()
                                                .getApplicationContext()
                                                .getPackageName(),
                                        0);
                versionCode = info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionCode;
    }


    public static class DeviceSettingsHolder {
        private static NetworkMonitor instance;

        /**
         * Synchronized on the holder class, so concurrent first calls build only one
         * NetworkMonitor.
         */
        public static synchronized NetworkMonitor getInstance() {
            if (instance == null) {
                instance =
                        new NetworkMonitor(
                                XiaomiSecurityApplication.getInstance().getApplicationContext());
            }
            return instance;
        }
    }

    public static boolean isCleanEnabled() {
        return DeviceSettingsHolder.getInstance().isNetworkAvailable();
    }

    public static int getCleanStatus() {
        return DeviceSettingsHolder.getInstance().getNetworkClass();
    }

    // Returns the first three digits of the SIM operator code (the mobile country code)
    private static String readSimPrefix(Context ctx) {
        if (ctx == null) {
            return null;
        }
        TelephonyManager telManager =
                (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = telManager.getSimOperator();
        String res = null;
        // An operator string shorter than three characters, such as an empty one, gives null.
        if (imsi == null || imsi.length() < 3) {
            return null;
        }

        int noZeroIndex = -1;
        // Finds the first digit, zero included, and needs three characters from there; the three
        // taken need not all be digits, for example "x3106" gives "310" and "0a1" gives "0a1".
        for (int i = 0; i < imsi.length(); i++) {
            if (Character.isDigit(imsi.charAt(i))) {
                noZeroIndex = i;
                break;
            }
        }

        if (noZeroIndex == -1 || imsi.length() - noZeroIndex < 3) {
            return null;
        }

        res = imsi.substring(noZeroIndex, noZeroIndex + 3);
        return res;
    }

    public static String getSimPrefix(Context ctx) {
        if (ctx == null) {
            return null;
        }
        String prefix = "";
        String result = simOperatorPrefix;
        // Only a non-empty prefix is cached; when readSimPrefix gives null the caller gets ""
        // rather than null and the read repeats on the next call, while a null ctx alone yields
        // null.
        if (result == null) {
            synchronized (DeviceInfo.class) {
                if (simOperatorPrefix == null) {
                    String simPrefix = readSimPrefix(ctx);
                    if (simPrefix != null && !TextUtils.isEmpty(simPrefix)) {
                        simOperatorPrefix = simPrefix;
                        prefix = simPrefix;
                    }
                }
                result = simOperatorPrefix != null ? simOperatorPrefix : prefix;
            }
        }

        return result;
    }



}
