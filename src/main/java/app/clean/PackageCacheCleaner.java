/*
 * Calls PackageManager's deleteApplicationCacheFiles(String, IPackageDataObserver) through
 * reflection to clear one package's cache, and the result goes to the given observer. Any
 * exception from the reflective call is logged and is not rethrown.
 */
package app.clean;

import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.util.Log;

import app.util.ReflectUtils;

public class PackageCacheCleaner {

    public static void deleteAppCacheFiles(PackageManager pm, String packageName, IPackageDataObserver observer) {
        Class<?>[] typeArgs = {String.class, IPackageDataObserver.class};
        try {
            ReflectUtils.invokeMethodOn(pm, "deleteApplicationCacheFiles", PackageManager.class, typeArgs, packageName, observer);
        } catch (Exception e) {
            Log.e("PackageManagerCompat", "call deleteApplicationCacheFiles error :" + e.toString(), e);
        }
    }
}
