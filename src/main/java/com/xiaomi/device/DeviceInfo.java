/*
 * Static facade whose methods each delegate to one helper or platform call, with only isUserApp
 * adding logic of its own.
 */
package com.xiaomi.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.valvitia.junk.util.FileCleaner;
import com.xiaomi.packages.util.PackageInfoHelper;
import com.xiaomi.teg.config.AppContextProvider;
import com.xiaomi.util.helper.network.NetworkUtils;

import java.util.Locale;

/** Device, SIM and package facts that the scans and the rule-server requests use. */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /** The SIM's mobile country code, or null without a SIM. */
    public static String getMcc(Context context) {
        return NetworkUtils.getMcc(context);
    }

    /** The SIM's mobile network code, or null without a SIM. */
    public static String getMnc(Context context) {
        return NetworkUtils.getMnc(context);
    }

    /**
     * Delegates to PackageInfoHelper.hasPackage with the same arguments.
     */
    public static boolean isPackageInstalled(Context context, String pkg) {
        return PackageInfoHelper.hasPackage(context, pkg);
    }

    /** An app counts as system when FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP is set. */
    public static boolean isSystemApp(ApplicationInfo info) {
        return FileCleaner.isSystemApp(info);
    }

    public static boolean isUserApp(ApplicationInfo info) {
        // Null info gives false without asking isSystemApp, so null counts as neither a user nor a
        // system app here.
        return info != null && !isSystemApp(info);
    }

    public static int getCpuCount() {
        // The current count, at least 1, and it can change while the app runs.
        return Runtime.getRuntime().availableProcessors();
    }

    /** The channel the app was started with (AppContextProvider), or null. */
    public static String getVersionString() {
        return AppContextProvider.getChannel();
    }

    /** The default locale as language_COUNTRY, e.g. "en_US". */
    public static String getLocaleString() {
        // Locale.toString joins language, country and variant with underscores, so a locale with
        // no country gives just the language, such as en.
        return Locale.getDefault().toString();
    }
}
