/*
 * Holds junk-cleaning flags and settings as keyed values stored through an IServiceConfigManager,
 * which is injected with setConfigManager. Every typed getter and setter except
 * getFirstCleanedStandard checks the static manager first. Without a manager, getters return the
 * caller's default and setters do nothing, so values written before injection are lost. The named
 * accessors wrap fixed key strings with their defaults, and the prefixed flag methods build a key
 * per item.
 */
package com.valvitia.junk.util;

import com.valvitia.junk.intro.IServiceConfigManager;

public class JunkConfig {
    /**
     * Single shared instance; the manager it uses is static, so all callers share one store.
     */
    private static final JunkConfig INSTANCE = new JunkConfig();
    private static final String KEY_ALLOW_NETWORK = "allow_access_network";
    private static final String KEY_APK_SCAN_SWITCH = "apk_junk_scan_switch";
    private static final String KEY_BIG_FILTER_MASK = "rubbish_big_filter_type_mask";
    private static final String KEY_CLEANED_ADVANCED = "isHaveCleanedJunkAdvanced";
    private static final String KEY_CLEANED_STANDARD = "isHaveCleanedJunkStandard";
    private static final String KEY_FIRST_CLEANED_STANDARD = "is_first_cleaned_junk_standard";
    private static final String KEY_FIRST_USE_ADVANCED = "first_use_junk_advanced";
    private static final String KEY_FIRST_USE_STANDARD = "first_use_junk_standard";
    private static final String KEY_HAVE_CLEANED_JUNK = "is_have_clean_junk";
    public static final String KEY_NEED_SCAN_AFTER_WIFI = "junk_tag_need_scan_after_wifi_enabled";
    private static final String KEY_REPORT_INTERVAL = "junk_std_cleannew_report_interval";
    private static final String KEY_SCAN_BIG_FILE = "rubbish_scan_big_file";
    private static final String PREFIX_CLEAN = "fstclean_";
    private static final String PREFIX_SCAN = "fstscan_";
    /**
     * Stays null until setConfigManager runs; a later call replaces it for every caller.
     */
    private static IServiceConfigManager mConfigManager = null;

    public static JunkConfig getInstance() {
        return INSTANCE;
    }

    public static void setConfigManager(IServiceConfigManager mgr) {
        mConfigManager = mgr;
    }

    public boolean isFirstUseStandard() {
        // Defaults to true, so a fresh store reports first use until setFirstUseStandard(false)
        // has been written.
        return getBoolean("first_use_junk_standard", true);
    }

    public boolean isFirstUseAdvanced() {
        return getBoolean("first_use_junk_advanced", true);
    }

    public boolean isCleanedStandard() {
        return getBoolean("isHaveCleanedJunkStandard", false);
    }

    public boolean isCleanedAdvanced() {
        return getBoolean("isHaveCleanedJunkAdvanced", false);
    }

    public void markCleanedStandard() {
        setBoolean("isHaveCleanedJunkStandard", true);
    }

    public void markCleanedAdvanced() {
        setBoolean("isHaveCleanedJunkAdvanced", true);
    }

    public Boolean getFirstCleanedStandard() {
        // Unlike the other accessors, this reads the manager without a null check, so it throws
        // NullPointerException if called before setConfigManager.
        return mConfigManager.isFirstCleanedJunkStandard();
    }

    public void setHaveCleanedJunk(Boolean isCleanedJunk) {
        // Unboxes the argument, so a null Boolean throws NullPointerException.
        setBoolean("is_have_clean_junk", isCleanedJunk.booleanValue());
    }

    public void setFirstCleanedStandard(Boolean isFirstCleandJunkStandard) {
        setBoolean("is_first_cleaned_junk_standard", isFirstCleandJunkStandard.booleanValue());
    }

    public void setFirstUseStandard(boolean isFirstUseStandard) {
        setBoolean("first_use_junk_standard", isFirstUseStandard);
    }

    public void setFirstUseAdvanced(boolean isFirstUseAdvanced) {
        setBoolean("first_use_junk_advanced", isFirstUseAdvanced);
    }

    public boolean isAllowAccessNetwork() {
        return getBoolean("allow_access_network", false);
    }

    public int getBigFilterTypeMask() {
        return getInt("rubbish_big_filter_type_mask", 0);
    }

    public boolean isBigFilterMaskSet(int mask) {
        // The argument is a bit index, not a mask: mask 3 tests 1 << 3 = 8, so a stored value of
        // 10 (binary 1010) answers true for indexes 1 and 3 and false for 0 and 2.
        if ((getBigFilterTypeMask() & (1 << mask)) != 0) {
            return true;
        }
        return false;
    }

    public boolean isScanBigFile() {
        return getBoolean("rubbish_scan_big_file", true);
    }

    public boolean isApkScanEnabled() {
        return getBoolean("apk_junk_scan_switch", true);
    }

    public long getReportInterval() {
        // Returns 0 when the key was never set or no manager is installed.
        return getLong("junk_std_cleannew_report_interval", 0);
    }

    public void setReportInterval(long inerval) {
        setLong("junk_std_cleannew_report_interval", inerval);
    }

    /**
     * Writes all keys and values in one call to the manager; nothing is written without a manager.
     */
    public void setMultiLong(String[] keys, long[] values) {
        if (mConfigManager != null) {
            mConfigManager.setMultiLongValue(keys, values);
        }
    }

    public void setBooleanForce(String key, boolean value) {
        if (mConfigManager != null) {
            mConfigManager.setBooleanValueForce(key, value);
        }
    }

    public void setBoolean(String key, boolean value) {
        if (mConfigManager != null) {
            mConfigManager.setBooleanValue(key, value);
        }
    }

    public boolean hasKey(String key) {
        if (mConfigManager != null) {
            return mConfigManager.hasKey(key);
        }
        return false;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        if (mConfigManager != null) {
            return mConfigManager.getBooleanValue(key, defaultValue);
        }
        return defaultValue;
    }

    public void clearScanFlag(String key) {
        // Flags are stored under the key with a prefix, so key "apk" becomes "fstscan_apk".
        setBoolean("fstscan_" + key, false);
    }

    public boolean isScanned(String key) {
        // Defaults to true, so an item reads as scanned until clearScanFlag has written false for
        // it; nothing in this class sets it back to true.
        return getBoolean("fstscan_" + key, true);
    }

    public void clearCleanFlag(String key) {
        setBoolean("fstclean_" + key, false);
    }

    public boolean isCleaned(String key) {
        // Same default-true rule as isScanned, under the clean prefix.
        return getBoolean("fstclean_" + key, true);
    }

    public void setInt(String key, int value) {
        if (mConfigManager != null) {
            mConfigManager.setIntValue(key, value);
        }
    }

    public int getInt(String key, int defaultValue) {
        if (mConfigManager != null) {
            return mConfigManager.getIntValue(key, defaultValue);
        }
        return defaultValue;
    }

    public void setLong(String key, long value) {
        if (mConfigManager != null) {
            mConfigManager.setLongValue(key, value);
        }
    }

    public long getLong(String key, long defaultValue) {
        if (mConfigManager != null) {
            return mConfigManager.getLongValue(key, defaultValue);
        }
        return defaultValue;
    }

    public void setString(String key, String value) {
        if (mConfigManager != null) {
            mConfigManager.setStringValue(key, value);
        }
    }

    public String getString(String key, String defaultValue) {
        if (mConfigManager != null) {
            return mConfigManager.getStringValue(key, defaultValue);
        }
        return defaultValue;
    }

    public void setNeedScanAfterWifi(boolean isWifiEnabledScan) {
        // Stored under the public KEY_NEED_SCAN_AFTER_WIFI key, which other code can read directly
        // with getBoolean.
        setBoolean("junk_tag_need_scan_after_wifi_enabled", isWifiEnabledScan);
    }
}
