/*
 * Checks whether a package is installed and whether it is flagged as a system app. Both checks use
 * the context's package manager and give false on empty input or when the manager is unavailable.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.List;

public class PackageUtils {
    public static boolean isPackageInstalled(Context context, String target) {
        // Null or empty names return false without querying the package manager.
        if (TextUtils.isEmpty(target)) {
            return false;
        }

        PackageManager manager = context.getPackageManager();

        if (manager == null) {
            return false;
        }

        // Linear scan over every installed package; it stops at the first exact name match.
        List<PackageInfo> packInfos = manager.getInstalledPackages(0);
        for (PackageInfo info : packInfos) {
            if (info.packageName.equals(target)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSystemApp(Context context, String packageName) {
        boolean isSystemApp = false;
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                // Throws for an unknown package; the catch below turns that into false.
                ApplicationInfo ai = pm.getPackageInfo(packageName, 0).applicationInfo;
                // Tests the FLAG_SYSTEM bit only; other bits in flags have no effect.
                isSystemApp = (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            }
        } catch (Exception e) {
        }

        return isSystemApp;
    }
}
