/*
 * Collects device and OS facts for the config library: OS version, region, locale, vendor build
 * flags, network state, operator codes and device identifiers. The static initializer looks up
 * handles to hidden platform classes once; each stays null when absent, so methods check it before
 * use and fall back to public APIs. The hashed device IDs and the random UUID are cached in static
 * fields and persisted through ConfigPrefs. Each is looked up in memory first, then in
 * preferences, and only then computed. Hashing goes through DigestUtils, and the IMEI comes from
 * fetchImeis.
 */
package com.xiaomi.teg.config.device;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.xiaomi.teg.config.AppContextProvider;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DeviceInfo {
    /**
     * Cached IDs; an empty value means not yet known, so the getter tries preferences and the IMEI
     * lookup again on the next call.
     */
    private static String deviceIdMd5;
    private static String deviceIdSha256;
    private static String uuid;

    /**
     * Set by fetchImeis from the sorted IMEI list; imei1 feeds both device ID hashes.
     */
    private static String imei1;
    private static String imei2;
    /**
     * Three-state cache for isMiui: null until the first check, then the stored answer.
     */
    private static Boolean miuiFlag;

    private static final String EMPTY_STRING = "";
    private static final int IMEI_LENGTH = 15;
    private static final int MEID_LENGTH = 14;

    /**
     * Handles filled by the static initializer; each stays null when its class or method is
     * missing on this device.
     */
    private static Class miuiBuildClass;
    private static Method userExperienceMethod;
    private static Method systemPropertyGet;
    private static Method getImeiMethod;
    private static Method getImeiListMethod;
    private static Object miuiTelephonyEx;

    static {
        // Each lookup has its own try, so a missing class leaves only its own handle null and the
        // others still load.
        try {
            Class<?> classSystemProperty = Class.forName("android.os.SystemProperties");
            systemPropertyGet = classSystemProperty.getMethod("get", String.class);
        } catch (Exception ex) {
        }

        try {
            miuiBuildClass = Class.forName("miui.os.Build");
        } catch (Exception ex) {
        }

        try {
            Class<?> classMiuiSettings = Class.forName("android.provider.MiuiSettings$Secure");
            userExperienceMethod = classMiuiSettings.getDeclaredMethod("isUserExperienceProgramEnable", ContentResolver.class);
            userExperienceMethod.setAccessible(true);
        } catch (Exception ex) {
        }

        try {
            Class<?> classTM = Class.forName("android.telephony.TelephonyManager");
            getImeiMethod = classTM.getMethod("getImei", int.class);
        } catch (Exception ex) {
        }

        try {
            Class<?> classMiuiTelephonyManagerEx = Class.forName("miui.telephony.TelephonyManagerEx");
            // getDefault is static, so it is invoked with a null receiver; the object it returns
            // is the receiver later used for getImeiList.
            miuiTelephonyEx = classMiuiTelephonyManagerEx.getMethod("getDefault").invoke(null);
            getImeiListMethod = classMiuiTelephonyManagerEx.getMethod("getImeiList");
        } catch (Exception ex) {
        }
    }

    public static String getOsName() {
        return "android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getRegion() {
        // Prefers the ro.miui.region property and falls back to the default locale's country when
        // it is empty, e.g. no property and a US locale give "US".
        String region = getSystemProperty("ro.miui.region");
        if (TextUtils.isEmpty(region)) {
            region = Locale.getDefault().getCountry();
        }
        return region == null ? EMPTY_STRING : region;
    }

    public static String getLocale() {
        Locale locale = Locale.getDefault();
        // Joins language and country with an underscore, e.g. "en_US"; a locale without a country
        // yields "en_".
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public static String getIncrementalVersion() {
        return Build.VERSION.INCREMENTAL;
    }

    public static String getMiuiVersionName() {
        return getSystemProperty("ro.miui.ui.version.name");
    }

    public static boolean isMiui() {
        if (miuiFlag != null) {
            return miuiFlag.booleanValue();
        } else {
            // Any non-empty version code property counts as the vendor system, and the answer is
            // kept for the life of the process.
            if (!TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.code"))) {
                miuiFlag = true;
            } else {
                miuiFlag = false;
            }
        }
        return miuiFlag.booleanValue();
    }

    public static String getMiuiBuildType() {
        if (miuiBuildClass != null) {
            try {
                // Flags are checked in this order and the first true one wins, so a build marked
                // both alpha and stable reports "alpha"; a missing field or any reflection error
                // falls through to the empty string.
                if ((Boolean) miuiBuildClass.getField("IS_ALPHA_BUILD").get(null)) {
                    return "alpha";
                }
                if ((Boolean) miuiBuildClass.getField("IS_DEVELOPMENT_VERSION").get(null)) {
                    return "development";
                }
                if ((Boolean) miuiBuildClass.getField("IS_STABLE_VERSION").get(null)) {
                    return "stable";
                }
            } catch (Exception ex) {

            }
        }
        return EMPTY_STRING;
    }

    public static boolean isNetworkConnected() {
        Context context = AppContextProvider.getContext();
        // Without ACCESS_NETWORK_STATE the real state cannot be read, so the method reports
        // connected.
        if (context.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED)
            return true;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Connected only when there is an active network and it is in the connected state; no
        // active network gives false.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isInternationalBuild() {
        try {
            boolean mIsInternationalBuild = false;
            if (miuiBuildClass != null) {
                try {
                    // A missing flag field leaves the value false and drops through to the region
                    // test below.
                    mIsInternationalBuild = (Boolean) miuiBuildClass.getField("IS_INTERNATIONAL_BUILD").get(null);
                } catch (Exception ex) {
                }
            }
            if (mIsInternationalBuild) {
                return true;
            }
            // Any region other than "CN" counts as international, e.g. an empty property and
            // locale country "DE" give true; an empty region also counts as international.
            return !TextUtils.equals(getRegion(), "CN");
        } catch (Exception ex) {
        }
        // Reached only if the region check throws.
        return false;
    }

    public static String getDeviceIdMd5() {
        if (!TextUtils.isEmpty(deviceIdMd5)) {
            return deviceIdMd5;
        }
        // Memory cache, then the persisted value, then a hash of imei1; the new hash is saved so
        // later launches skip the IMEI lookup.
        deviceIdMd5 = ConfigPrefs.getMd();
        if (TextUtils.isEmpty(deviceIdMd5)) {
            if (TextUtils.isEmpty(imei1)) {
                // fetchImeis sets imei1 as a side effect; with no valid IMEI the ID stays empty.
                fetchImeis(AppContextProvider.getContext());
            }
            if (!TextUtils.isEmpty(imei1)) {
                deviceIdMd5 = DigestUtils.md5Hex(imei1);
                ConfigPrefs.setMd(deviceIdMd5);
            }
        }
        return deviceIdMd5;
    }

    public static String getDeviceIdSha256() {
        if (!TextUtils.isEmpty(deviceIdSha256)) {
            return deviceIdSha256;
        }
        // Same lookup order as getDeviceIdMd5, but with SHA-256 and its own preference slot, so
        // each hash is persisted on its own.
        deviceIdSha256 = ConfigPrefs.getSd();
        if (TextUtils.isEmpty(deviceIdSha256)) {
            if (TextUtils.isEmpty(imei1)) {
                fetchImeis(AppContextProvider.getContext());
            }
            if (!TextUtils.isEmpty(imei1)) {
                deviceIdSha256 = DigestUtils.sha256Hex(imei1);
                ConfigPrefs.setSd(deviceIdSha256);
            }
        }
        return deviceIdSha256;
    }

    public static String getUuid() {
        if (!TextUtils.isEmpty(uuid)) {
            return uuid;
        }
        uuid = ConfigPrefs.getInD();
        if (TextUtils.isEmpty(uuid)) {
            // Generated once and persisted, so it stays the same across launches until the
            // preference is cleared.
            uuid = UUID.randomUUID().toString();
            ConfigPrefs.setInD(uuid);
        }

        return uuid;
    }

    private static List<String> getImeiListFromMiui() {
        // A list is accepted only if it is non-empty and every entry is a valid IMEI; otherwise
        // null is returned and fetchImeis falls back to the TelephonyManager path.
        if (getImeiListMethod != null && !isMiuiImeiUnsupported()) {
            try {
                List<String> list = (List<String>) getImeiListMethod.invoke(miuiTelephonyEx);
                if (list != null && list.size() > 0 && !hasInvalidImei(list)) {
                    return list;
                }
            } catch (Exception ex) {
                TegLog.debug("getImeiListFromMiui failed ex: " + ex.getMessage());
            }
        }
        return null;
    }

    private static boolean isMiuiImeiUnsupported() {
        return false;
    }

    private static boolean isDualSim() {
        // The multisim property value "dsds" marks dual SIM; failing that, a fixed set of device
        // codenames is treated as dual SIM.
        if ("dsds".equals(getSystemProperty("persist.radio.multisim.config"))) {
            return true;
        }
        String device = Build.DEVICE;
        if ("lcsh92_wet_jb9".equals(device) ||
                "lcsh92_wet_tdd".equals(device) || "HM2013022".equals(device) || "HM2013023".equals(device)
                || "armani".equals(device) || "HM2014011".equals(device) || "HM2014012".equals(device)) {
            return true;
        }
        return false;
    }

    private static String getSystemProperty(String key) {
        try {
            if (systemPropertyGet != null) {
                // SystemProperties.get is static, hence the null receiver; when the handle is
                // missing or the call fails the result is null.
                return String.valueOf(systemPropertyGet.invoke(null, key));
            }
        } catch (Exception ex) {
            TegLog.debug("getProp failed ex: " + ex.getMessage());
        }
        return null;
    }

    private static List<String> fetchImeis(Context context) {
        List<String> list = null;
        // Without READ_PHONE_STATE no source is queried and the list stays null, so imei1 is not
        // set.
        if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            list = getImeiListFromMiui();
            if (list == null || list.isEmpty()) {
                list = getImeiListModern(context);
            }
        }
        if (list != null && !list.isEmpty()) {
            // Sorting makes imei1 the lexicographically smallest IMEI, so the derived ID does not
            // depend on slot order, e.g. slots giving "3…" then "1…" still yield an imei1 starting
            // with "1".
            Collections.sort(list);
            imei1 = list.get(0);
            // imei2 is set only when at least two IMEIs were found.
            if (list.size() >= 2) {
                imei2 = list.get(1);
            }
        }
        return list;
    }

    private static List<String> getImeiListLegacy(Context context) {
        try {
            List<String> list = new ArrayList<String>();
            Class<?> classTM = Class.forName("android.telephony.TelephonyManager");
            Method methodGetImei = null;

            // Single-SIM devices read one ID through the static getDefault; dual-SIM devices read
            // slots 0 and 1 through getDefault(int). Invalid IDs are dropped, so the list may be
            // empty, and any reflection error returns null.
            if (!isDualSim()) {
                methodGetImei = classTM.getMethod("getDefault");
                String s = ((TelephonyManager) methodGetImei.invoke(null)).getDeviceId();
                if (isValidImei(s)) {
                    list.add(s);
                }
            } else {
                methodGetImei = classTM.getMethod("getDefault", int.class);
                String s1 = ((TelephonyManager) methodGetImei.invoke(null, 0)).getDeviceId();
                String s2 = ((TelephonyManager) methodGetImei.invoke(null, 1)).getDeviceId();
                if (isValidImei(s1)) {
                    list.add(s1);
                }
                if (isValidImei(s2)) {
                    list.add(s2);
                }
            }
            return list;
        } catch (Exception ex) {
            TegLog.debug("getImeiListBelowLollipop failed ex: " + ex.getMessage());
        }
        return null;
    }

    private static List<String> getImeiListModern(Context context) {
        if (getImeiMethod != null) {
            try {
                List<String> list = new ArrayList<String>();
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Slot 0 is always queried, slot 1 only on dual-SIM devices. Invalid values are
                // skipped, so an empty list can come back; a missing getImei handle or a failed
                // call gives null.
                String s1 = (String) getImeiMethod.invoke(tm, 0);
                if (isValidImei(s1)) {
                    list.add(s1);
                }
                if (isDualSim()) {
                    String s2 = (String) getImeiMethod.invoke(tm, 1);
                    if (isValidImei(s2)) {
                        list.add(s2);
                    }
                }
                return list;
            } catch (Exception ex) {
                TegLog.debug("getImeiListAboveLollipop failed ex: " + ex.getMessage());
            }
        }
        return null;
    }

    private static boolean isValidImei(String imei) {
        // Valid means exactly 15 characters and not all zeros, e.g. "000000000000000" is rejected
        // and a 14-character value fails the length test.
        return imei != null && imei.length() == IMEI_LENGTH && !imei.matches("^0*$");
    }

    private static boolean isValidMeid(String meid) {
        // Same rule with the 14-character MEID length.
        return meid != null && meid.length() == MEID_LENGTH && !meid.matches("^0*$");
    }

    private static boolean hasInvalidImei(List<String> imeis) {
        // Returns true at the first invalid entry; an empty list has none and gives false.
        for (String s : imeis) {
            if (!isValidImei(s)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasPermission(Context context, String permission) {
        // Checks the permission for this process's own pid and uid.
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getOperatorCode(Context context) {
        String gsmNumericString = getSystemProperty("gsm.operator.numeric");
        String onlineOperator = EMPTY_STRING;
        StringBuilder operatorBuilder = new StringBuilder();
        // Keeps each comma-separated code that is non-empty and not "00000", joined again with
        // commas, e.g. "12345,00000" becomes "12345" and ",," becomes empty.
        if (!TextUtils.isEmpty(gsmNumericString)) {
            String[] gsmNumeric = gsmNumericString.split(",");
            for (String gsmNumberic : gsmNumeric) {
                if (!TextUtils.isEmpty(gsmNumberic) && !"00000".equals(gsmNumberic)) {
                    if (operatorBuilder.length() > 0) {
                        operatorBuilder.append(",");
                    }
                    operatorBuilder.append(gsmNumberic);
                }
            }
        }
        onlineOperator = operatorBuilder.toString();
        if (TextUtils.isEmpty(onlineOperator)) {
            // When the property yields nothing, falls back to the TelephonyManager network
            // operator; a null result becomes the empty string.
            onlineOperator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
        }
        return (onlineOperator == null ? EMPTY_STRING : onlineOperator);
    }
}
