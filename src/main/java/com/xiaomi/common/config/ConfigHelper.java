/*
 * Static checks with no state of their own: the Android SDK level, a fixed off switch, and the SIM
 * operator read from TelephonyManager.
 */
package com.xiaomi.common.config;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Version and provider checks the privacy scans branch on; the region is RegionChecker's.
 */
public class ConfigHelper {

    /**
     * From API 11 the browser keeps visited pages behind its history provider rather than in the
     * visit rows of the legacy bookmarks table.
     */
    public static boolean useHistoryProvider() {
        // HONEYCOMB is API 11, so any older release gets false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static class VersionChecker {
        /**
         * Whether the summary of a skipped scan is only shown with a known operator; off.
         */
        public static boolean isEnabled() {
            // A constant, so a branch guarded by it never runs.
            return false;
        }
    }

    public static class OperatorInfo {
        /**
         * The SIM operator (MCC and MNC) for a Context, or null without one.
         */
        public static String getOperator(Object context) {
            // A null or non-Context argument gives null without touching any system service.
            if (!(context instanceof Context)) {
                return null;
            }
            TelephonyManager manager = (TelephonyManager) ((Context) context).getSystemService(Context.TELEPHONY_SERVICE);
            // getSimOperator gives the MCC followed by the MNC, five or six digits, or an empty
            // string when no SIM is ready, which becomes null here.
            String operator = manager == null ? null : manager.getSimOperator();
            return TextUtils.isEmpty(operator) ? null : operator;
        }
    }
}
