/*
 * Stores the device config settings as static accessors over the private SharedPreferences file
 * "teg_config_pref". init() must run before any accessor other than the initFlag pair, since prefs
 * starts null and every other getter and setter dereferences it. Setters write through apply(), so
 * a new value is readable at once while the disk write finishes in the background. initFlag lives
 * only in memory: it is not saved, init() does not set it, and it reads false in each new process
 * until setInitFlag is called.
 */
package com.xiaomi.teg.config.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.teg.config.AppContextProvider;

public class ConfigPrefs {
    private static boolean initFlag = false;
    private static final String PREF_NAME = "teg_config_pref";
    private static final String KEY_LOCAL_MAX_VERSION = "pref_local_max_version";
    private static final String KEY_UPDATE_INTERVAL = "pref_update_interval";
    private static final String KEY_LAST_UPDATE_TIME = "pref_last_update_time";
    private static final String KEY_NETWORK_ACCESS_ENABLED = "pref_network_access_enabled";
    private static final String KEY_IS_INTERNATIONAL_VERSION = "pref_is_international_version";

    private static final String KEY_M_D = "pref_m_d";
    private static final String KEY_S_D = "pref_s_d";
    private static final String KEY_IN_D = "pref_in_d";

    /**
     * 24 * 60 = 1440, returned by getUpdateInterval until setUpdateInterval stores a value.
     */
    private static final int DEFAULT_UPDATE_INTERVAL = 24 * 60;
    private static SharedPreferences prefs = null;

    public static void init() {
        // Calling init again replaces the reference; because the file is the same, stored values
        // are kept.
        prefs = AppContextProvider.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static int getUpdateInterval() {
        return prefs.getInt(KEY_UPDATE_INTERVAL, DEFAULT_UPDATE_INTERVAL);
    }

    public static long getLastUpdateTime() {
        return prefs.getLong(KEY_LAST_UPDATE_TIME, 0);
    }

    public static boolean isNetworkAccessEnabled() {
        // Network access counts as enabled until false is stored.
        return prefs.getBoolean(KEY_NETWORK_ACCESS_ENABLED, true);
    }


    /**
     * 0 until setLocalMaxVersion has stored a version.
     */
    public static long getLocalMaxVersion() {
        return prefs.getLong(KEY_LOCAL_MAX_VERSION, 0);
    }

    public static boolean getInitFlag() {
        return initFlag;
    }

    public static boolean isInternationalVersion() {
        return prefs.getBoolean(KEY_IS_INTERNATIONAL_VERSION, false);
    }

    public static void setLocalMaxVersion(long version) {
        prefs.edit().putLong(KEY_LOCAL_MAX_VERSION, version).apply();
    }

    public static void setInternationalVersion(boolean isInternational) {
        prefs.edit().putBoolean(KEY_IS_INTERNATIONAL_VERSION, isInternational).apply();
    }

    public static void setUpdateInterval(int updateInterval) {
        prefs.edit().putInt(KEY_UPDATE_INTERVAL, updateInterval).apply();
    }

    public static void setInitFlag(boolean flag) {
        initFlag = flag;
    }

    public static void setLastUpdateTime(long lastUpdateTime) {
        prefs.edit().putLong(KEY_LAST_UPDATE_TIME, lastUpdateTime).apply();
    }

    public static void setNetworkAccessEnabled(boolean isEnabled) {
        prefs.edit().putBoolean(KEY_NETWORK_ACCESS_ENABLED, isEnabled).apply();
    }
    /**
     * Returns null, not an empty string, when the value was never set; getSd and getInD behave the
     * same way.
     */
    public static String getMd(){
        return  prefs.getString(KEY_M_D,null);
    }

    public static String getSd(){
        return  prefs.getString(KEY_S_D,null);
    }

    public static String getInD(){
        return  prefs.getString(KEY_IN_D,null);
    }
    public static void setMd(String value) {
        prefs.edit().putString(KEY_M_D,value).apply();
    }

    public static void setSd(String value) {
        prefs.edit().putString(KEY_S_D,value).apply();
    }

    public static void setInD(String value) {
        prefs.edit().putString(KEY_IN_D,value).apply();
    }


}
