package app.util;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Process;

public class AppCacheSizeUtils {

    /**
     * The app's cache bytes as the platform's storage stats give them (API 26+); 0 below 26 or when
     * the query fails, for example without the usage-stats permission.
     */
    public static long getCacheSize(Context ctx, ApplicationInfo applicationInfo) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return 0;
        }
        try {
            StorageStatsManager manager = ctx.getSystemService(StorageStatsManager.class);
            return manager.queryStatsForPackage(applicationInfo.storageUuid, applicationInfo.packageName,
                    Process.myUserHandle()).getCacheBytes();
        } catch (Exception e) {
            return 0;
        }
    }
}
