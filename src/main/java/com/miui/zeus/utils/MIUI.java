/*
 * Static helpers that read and change MIUI device state. Build flags come from a MIUI Build class
 * and system properties from SystemPropertyReader. Ad settings such as the AAID and
 * personalized-ad consent are reached through reflection on MIUI settings classes, and each of
 * those calls catches every exception and falls back to a fixed default. The region checks combine
 * the international-build flag, the region code and the personalized-ad setting to decide whether
 * GAID may be used.
 */
package com.miui.zeus.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import com.miui.zeus.logger.MLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import util.TimeWindowUtils;

import system.MainThreadChecker;
import com.xiaomi.utils.Commons;
import app.clean.SystemPropertyReader;

import miui.os.zeus.Build;

public final class MIUI {
    private static final String TAG = "MIUI";

    public static final int NOTCH_EXTRA_FLAG_NONE = 0X00000100;
    public static final int NOTCH_EXTRA_FLAG_PORTRAIT = 0X00000300;
    public static final int NOTCH_EXTRA_FLAG_LANDSCAPE = 0X00000500;
    /**
     * 0x300 | 0x500 is 0x700, so ALL carries every bit of both the portrait and landscape values.
     */
    public static final int NOTCH_EXTRA_FLAG_ALL = NOTCH_EXTRA_FLAG_PORTRAIT
            | NOTCH_EXTRA_FLAG_LANDSCAPE;
    private static final String UNKNOWN_STATE = "UNKNOWN";
    /**
     * Two-letter region codes counted as EU; isInEURegion matches against them case-sensitively,
     * so only upper-case codes match.
     */
    private static final Set<String> EU = new HashSet<>(Arrays.asList("AT", "BE", "BG",
            "CY", "CZ", "DE", "DK", "EE", "ES", "FI", "FR", "GB", "GR", "HR", "HU", "IE",
            "IT", "LT", "LU", "LV", "MT", "NL", "PL", "PT", "RO", "SE", "SI", "SK"));

    private MIUI() {
    }

    /**
     * Does nothing unless isNotch is true. Otherwise it reads the hidden extraFlags int field of
     * the params by reflection and ORs flag into it, keeping bits already set: extraFlags 0x100
     * with NOTCH_EXTRA_FLAG_PORTRAIT gives 0x300. Any reflection error is logged and the params
     * are left as they were.
     */
    public static void addNotchFlagForWindowManagerLayoutParams(WindowManager.LayoutParams layoutParams, int flag) {
        if (!isNotch()) {
            return;
        }
        try {
            Field declaredField = layoutParams.getClass().getDeclaredField("extraFlags");
            declaredField.setAccessible(true);
            declaredField.set(layoutParams, ((Integer) declaredField.get(layoutParams)) | flag);
        } catch (Exception e) {
            MLog.e(TAG, "addNotchFlagForWindowManagerLayoutParams exception", e);
        }
    }

    public static boolean checkPreInstallApp(String appPackageName) {
        return isTraditionalPreinstallApp(appPackageName);
    }

    /**
     * Returns an empty string when the settings class or method is absent, the call fails, or the
     * result is not a String; these failures are not logged.
     */
    public static String getAaid(Context context) {
        try {
            Class<?> clazz = Class.forName("android.provider.MiuiSettings$Ad");
            Object result = clazz.getDeclaredMethod("getAaid", ContentResolver.class).invoke(null,
                    context.getContentResolver());
            if (result instanceof String) {
                return (String) result;
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Throws RuntimeException when called off the main thread. A missing icon name gives null,
     * while a null drawable or any exception falls back to the package's default icon.
     */
    public static Drawable getFancyIconDrawableInMainThread(Context context, String packageName) {
        if (!MainThreadChecker.isMainThread()) {
            throw new RuntimeException("must be invoked in MianThread");
        }
        try {
            String iconName = MainThreadChecker.getFancyIconName(context, packageName);
            if (TextUtils.isEmpty(iconName)) {
                return null;
            }
            Class<?> clazz = Class.forName("miui.maml.util.AppIconsHelper");
            Drawable drawable = (Drawable) clazz.getDeclaredMethod("getIconDrawable",
                    new Class[]{Context.class, String.class, String.class, long.class})
                    .invoke(null, context, packageName, iconName, TimeWindowUtils.DEFAULT);
            return drawable == null ? MainThreadChecker.getDefaultIcon(context, packageName) :
                    drawable;
        } catch (Exception e) {
            MLog.e(TAG, "getFancyIconDrawableInMainThread exception", e);
        }
        return MainThreadChecker.getDefaultIcon(context, packageName);
    }

    /**
     * Checks alpha, then stable, then dev, so the first true flag decides; with none set the
     * result is "UNKNOWN".
     */
    public static String getMIUIBuildCode() {
        if (isAlphaBuild()) {
            return "A";
        } else if (isStableBuild()) {
            return "S";
        } else if (isDevBuild()) {
            return "D";
        } else {
            return UNKNOWN_STATE;
        }
    }

    /**
     * Returns 0 when the call fails or returns anything other than a Long.
     */
    public static long getPersonalizedAdEnableTime(Context context) {
        try {
            Object result = Class.forName("android.provider.MiuiSettings$Ad")
                    .getDeclaredMethod("getPersonalizedAdEnableTime", ContentResolver.class)
                    .invoke(null, context.getContentResolver());
            if (result instanceof Long) {
                return (long) result;
            }
        } catch (Exception e) {
            MLog.e(TAG, "Failed to getPersonalizedAdEnableTime: ", e);
        }
        return 0;
    }

    public static boolean isAlphaBuild() {
        return Build.IS_ALPHA;
    }

    public static boolean isCtaBuild() {
        return Build.IS_CTA;
    }

    public static boolean isDevBuild() {
        return Build.IS_DEV;
    }

    /**
     * Non-international builds always give false and international builds outside the EU give
     * true. Inside the EU the answer is the personalized-ad setting, which itself falls back to
     * true when it cannot be read.
     */
    public static boolean isGaidEnableInCurrentRegion(Context context) {
        if (!isInternationalBuild()) {
            return false;
        }
        if (!isInEURegion()) {
            return true;
        }
        return isPersonalizedAdEnabled(context);
    }

    public static boolean isInEURegion() {
        String region = Commons.getRegion();
        // An empty or null region becomes "unknown", which is not in EU, so it counts as outside.
        // For example, "FR" on an international build gives true, while any region on a
        // non-international build gives false.
        return isInternationalBuild() && EU.contains(TextUtils.isEmpty(region) ? "unknown" : region);
    }

    public static boolean isInternationalBuild() {
        return Build.IS_INTERNATIONAL;
    }

    /**
     * True when either of the two UI version properties is non-empty.
     */
    public static boolean isMIUIOS() {
        return !TextUtils.isEmpty(SystemPropertyReader.getString("ro.miui.ui.version.code", null))
                || !TextUtils.isEmpty(SystemPropertyReader.getString("ro.miui.ui.version.name", null));
    }

    public static boolean isNotch() {
        String notchProp = SystemPropertyReader.getString("ro.miui.notch", null);
        // Only the exact value "1" counts; an absent property or any other value means no notch.
        return notchProp != null && notchProp.equals("1");
    }

    public static boolean isNotchHiddenV1(Context context) {
        // An absent setting reads as 0, so this check and isNotchHiddenV2 both default to false.
        return Settings.Global.getInt(context.getContentResolver(), "force_black", 0) == 1;
    }

    public static boolean isNotchHiddenV2(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), "force_black_v2", 0) == 1;
    }

    public static boolean isPad() {
        return Build.IS_PAD;
    }

    /**
     * Falls back to true when the reflective call fails or returns something other than a Boolean.
     */
    public static boolean isPersonalizedAdDialogPromoted(Context context) {
        try {
            Object result = Class.forName("android.provider.MiuiSettings$Ad")
                    .getDeclaredMethod("isPersonalizedAdDialogPromoted", ContentResolver.class)
                    .invoke(null, context.getContentResolver());
            if (result instanceof Boolean) {
                return (boolean) result;
            }
        } catch (Exception e) {
            MLog.e(TAG, "isPersonalizedAdDialogPromoted exception: ", e);
        }
        return true;
    }

    /**
     * Uses the same fallback of true as isPersonalizedAdDialogPromoted, but logs failures only at
     * debug level.
     */
    public static boolean isPersonalizedAdEnabled(Context context) {
        try {
            Object result = Class.forName("android.provider.MiuiSettings$Ad")
                    .getDeclaredMethod("isPersonalizedAdEnabled", ContentResolver.class)
                    .invoke(null, context.getContentResolver());
            if (result instanceof Boolean) {
                return (boolean) result;
            }
        } catch (Exception e) {
            MLog.d(TAG, "isPersonalizedAdEnabled exception: ", e);
        }
        return true;
    }

    public static boolean isStableBuild() {
        return Build.IS_STABLE;
    }

    /**
     * Asks MiuiInit by reflection whether the package is preinstalled; any failure is logged and
     * reported as false. checkPreInstallApp simply delegates here.
     */
    public static boolean isTraditionalPreinstallApp(String appPackageName) {
        try {
            Class<?> clazz = Class.forName("miui.os.MiuiInit");
            Method method = clazz.getMethod("isPreinstalledPackage", String.class);

            return (boolean) method.invoke(null, appPackageName);
        } catch (Exception e) {
            MLog.e(TAG, "checkPreinstallApp failed");
        }

        return false;
    }

    public static boolean isUploadLogEnabled(Context context) {
        // IS_DEV serves both as the fallback result and as the default passed to the settings
        // lookup, as 1 or 0.
        boolean upload = Build.IS_DEV;
        try {
            Class secureClass = Class.forName("miui.provider.ExtraSettings$Secure");
            Method getInt = secureClass.getMethod("getInt", ContentResolver.class, String.class, int.class);

            Field field = secureClass.getField("UPLOAD_LOG");
            // The setting key is read from the UPLOAD_LOG field, and any non-zero stored value
            // means enabled. If any reflective step throws, upload keeps its IS_DEV value.
            upload = (Integer) getInt.invoke(null, context.getContentResolver(), field.get(null), upload ? 1 : 0) != 0;
        } catch (Exception e) {
        }
        return upload;
    }

    /**
     * Unlike the getters, this passes the Context itself instead of its ContentResolver. A failure
     * is only logged, so callers cannot tell whether the reset happened.
     */
    public static void resetAaid(Context context) {
        try {
            Class<?> clazz = Class.forName("android.provider.MiuiSettings$Ad");
            clazz.getDeclaredMethod("resetAaid", Context.class).invoke(null, context);
        } catch (Exception e) {
            MLog.e(TAG, "reset Aaaid exception: ", e);
        }
    }

    public static void setPersonalizedAdDialogPromoted(Context context, boolean accept) {
        try {
            Class<?> clazz = Class.forName("android.provider.MiuiSettings$Ad");
            clazz.getDeclaredMethod("setPersonalizedAdDialogPromoted",
                    ContentResolver.class, boolean.class)
                    .invoke(null, context.getContentResolver(), accept);
        } catch (Exception e) {
            MLog.e(TAG, "setPersonalizedAdDialogPromoted exception: ", e);
        }
    }

    public static void setPersonalizedAdEnable(Context context, boolean enable) {
        try {
            Class<?> clazz = Class.forName("android.provider.MiuiSettings$Ad");
            Method setPersonalizedAdEnable = clazz.getDeclaredMethod("setPersonalizedAdEnable",
                    ContentResolver.class, boolean.class);
            setPersonalizedAdEnable.invoke(null, context.getContentResolver(), enable);
        } catch (Exception e) {
            MLog.e(TAG, "setPersonalizedAdEnable exception: ", e);
        }
    }

    public static void setPersonalizedAdEnableTime(Context context, long millis) {
        try {
            Class cls = Class.forName("android.provider.MiuiSettings$Ad");
            // The second parameter type must be long.class to match the target signature; millis
            // is autoboxed into the args array and unboxed again by invoke.
            Class[] paramsClass = new Class[]{ContentResolver.class, long.class};
            Object[] args = new Object[]{context.getContentResolver(), millis};
            cls.getDeclaredMethod("setPersonalizedAdEnableTime", paramsClass).invoke(null, args);
        } catch (Exception e) {
            MLog.e(TAG, "Failed to setPersonalizedAdEnableTime: ", e);
        }
    }

    /**
     * Checks CTA builds first, then provisioning; each blocking case logs a warning under the
     * caller's tag and returns true, otherwise the result is false.
     */
    public static boolean shouldNotConnectNetwork(Context context, String tag) {
        if (isCtaBuild()) {
            MLog.w(tag, "should not connect network, cta");
            return true;
        }
        if (!MainThreadChecker.isProvisioned(context)) {
            MLog.w(tag, "should not connect network, not provisioned");
            return true;
        }
        return false;
    }
}
