/*
 * Looks up an installed app's label and ApplicationInfo through PackageManager once per package.
 * It keeps the answer in a map under the object's lock, even when the answer is null.
 */
package app.clean.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/** Installed apps' labels, looked up once per package for the life of one scan. */
public class AppInfoCache {
    private final Map<String, ScanItem.AppInfo> cache = new HashMap<>();

    /** Null when the package is not installed. */
    public synchronized ScanItem.AppInfo getAppInfo(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        // This uses containsKey, not a null check, so a cached null for a missing package skips
        // the lookup; a second call for an uninstalled package returns null at once.
        if (cache.containsKey(packageName)) {
            return cache.get(packageName);
        }
        ScanItem.AppInfo appInfo = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            appInfo = new ScanItem.AppInfo(String.valueOf(pm.getApplicationLabel(info)), info);
        } catch (PackageManager.NameNotFoundException e) {
            // not installed
        }
        cache.put(packageName, appInfo);
        return appInfo;
    }
}
