/*
 * Static helpers with no state: a main-thread test, an application-context lookup, package queries
 * through PackageManager and PackageInfoHelper, a night-mode test on the current configuration,
 * and a read of a global setting. getAppName and getDefaultIcon catch every exception and return
 * null, so callers treat null as meaning the package is not found.
 */
package system;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.Settings;

import com.xiaomi.packages.util.PackageInfoHelper;

/** Thread, package and system-setting checks for the ad SDK. */
public final class MainThreadChecker {

    private MainThreadChecker() {
    }

    public static boolean isMainThread() {
        // Compares loopers by identity; a thread with no looper gets null here, so it never counts
        // as the main thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Nothing to set up: every value here is read when asked for. */
    public static void ensureInit() {
    }

    public static Context getAppContext(Context context) {
        Context app = context.getApplicationContext();
        // Falls back to the given context when getApplicationContext returns null.
        return app != null ? app : context;
    }

    /** The installed version code of pkg, or -1 when it is not installed. */
    public static int getPackageVersionCode(Context context, String pkg) {
        return PackageInfoHelper.getVersionCode(context, pkg);
    }

    /** The label of pkg, or null when it is not installed. */
    public static String getAppName(Context context, String pkg) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
            // String.valueOf turns the label, a CharSequence, into a plain String.
            return String.valueOf(pm.getApplicationLabel(info));
        } catch (Exception e) {
            // NameNotFoundException for a missing package, and any other failure, both give null.
            return null;
        }
    }

    public static boolean isNightMode(Context context) {
        // The mask keeps only the night bits of uiMode, so both UI_MODE_NIGHT_NO and
        // UI_MODE_NIGHT_UNDEFINED give false.
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * The theme's icon name for pkg. Only a MIUI launcher theme has such icons; stand-in for that
     * platform part: there is none here, so null.
     */
    public static String getFancyIconName(Context context, String pkg) {
        // Always returns null, so callers must handle the name being absent.
        return null;
    }

    /** The package's own icon from the PackageManager, or null. */
    public static Drawable getDefaultIcon(Context context, String pkg) {
        try {
            // An unknown package throws NameNotFoundException, which the catch turns into null.
            return context.getPackageManager().getApplicationIcon(pkg);
        } catch (Exception e) {
            return null;
        }
    }

    /** Whether the device has finished its setup (Settings.Global.DEVICE_PROVISIONED). */
    public static boolean isProvisioned(Context context) {
        // Reads 0 when the setting is absent, so an unknown state counts as not provisioned.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0) != 0;
    }
}
