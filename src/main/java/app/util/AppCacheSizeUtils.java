package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AppCacheSizeUtils {

    public static long getCacheSize(Context ctx, ApplicationInfo applicationInfo) {
        return 0;
    }
}
