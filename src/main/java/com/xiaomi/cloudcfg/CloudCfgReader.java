/*
 * Static readers over CfgCache: each looks up a section and key and converts the string to the
 * wanted type, falling back to the default when the entry is missing or empty. getFormatted adds
 * locale suffixes to the key, optional Base64 decoding and String.format on top of the plain
 * lookup.
 */
package com.xiaomi.cloudcfg;

import android.text.TextUtils;

import com.fenmevex.security.AppInfo;
import com.fenmevex.security.XiaomiSecurityApplication;
import com.fenmevex.security.update.Base64Util;
import com.xiaomi.locale.LocaleInfo;
import com.xiaomi.settings.AppPreferences;

public class CloudCfgReader {
    public static String getConfig(String secName, String key, String defValue) {
        return CfgCache.getInstance().getValue(secName, key, defValue);
    }

    public static String getCfgVersion() {
        // Falls back to the app's own version name when no cfg_version entry has been cached.
        return getConfig("cfg_info", "cfg_version", AppInfo.getVersionName(XiaomiSecurityApplication.getInstance().getApplicationContext()));
    }

    public static String getFormatted(String secName, String key, String defValue, boolean base64, Object... params) {
        LocaleInfo info = AppPreferences.getInstance(XiaomiSecurityApplication.getInstance().getApplicationContext()).getLocaleInfo(XiaomiSecurityApplication.getInstance().getApplicationContext());
        if (info != null) {
            // e.g. key "title" with language "en" and country "US" becomes "title_en_US", and
            // "title_en" when the country is empty; the plain key is not tried if the localized
            // one is missing.
            String localeKey = key + "_" + info.getLanguage();
            if (!TextUtils.isEmpty(info.getCountry())) {
                localeKey = localeKey + "_" + info.getCountry();
            }
            key = localeKey;
        }
        String result = getConfig(secName, key, defValue);
        if (result == null || result.length() <= 0) {
            result = defValue;
        }
        // Only a value that differs from the default, ignoring case, is decoded; a decode failure
        // returns the default.
        if (base64 && !result.equalsIgnoreCase(defValue)) {
            try {
                result = new String(Base64Util.decode(result));
            } catch (Exception e) {
                e.printStackTrace();
                result = defValue;
            }
        }
        if (params != null && params.length > 0) {
            try {
                result = String.format(result, params);
            } catch (Exception e2) {
                e2.printStackTrace();
                // If the cached pattern fails to format, the default is formatted with the same
                // arguments instead.
                result = String.format(defValue, params);
            }
        }
        return result;
    }

    public static int getStringVersion() {
        return getIntValue("string_info", "string_version", 0);
    }

    public static boolean getBool(String secName, String key, boolean defVal) {
        String val = getConfig(secName, key, defVal ? "1" : "0");
        if (val == null || val.length() <= 0) {
            return defVal;
        }
        // Only "0", in any case, reads as false; "false", "no" or "2" all read as true.
        return val.equalsIgnoreCase("0") ^ true;
    }

    public static int getIntValue(String secName, String key, int defVal) {
        String val = getConfig(secName, key, Integer.toString(defVal));
        if (val == null || val.length() <= 0) {
            return defVal;
        }
        // A missing entry parses back to defVal, but a non-numeric cached value makes parseInt
        // throw NumberFormatException to the caller.
        return Integer.parseInt(val);
    }

    public static long getLongValue(String secName, String key, long defVal) {
        String val = getConfig(secName, key, Long.toString(defVal));
        if (val == null || val.length() <= 0) {
            return defVal;
        }
        return Long.parseLong(val);
    }
}
