/*
 * Chooses whether an activity's navigation bar is translucent, based on window manager and
 * settings queries that are mostly made through reflection. applyFullScreenFlag adds
 * FLAG_TRANSLUCENT_NAVIGATION only when four checks all hold: a navigation bar, two vendor global
 * settings and the hide_gesture_line setting. Otherwise it clears the flag. The navigation-bar
 * answer is cached in a static field after the first successful query.
 */
package app.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

public class WindowInsetUtils {

    /**
     * null means not yet known; only a successful reflective answer is stored.
     */
    private static Boolean navigationBarCache;

    public static void applyFullScreenFlag(Activity activity) {
        try {
            // The checks short-circuit left to right, so the cached navigation-bar check runs
            // first; any exception is logged and changes no flag.
            if (hasNavigationBar(activity) && isForceFsgNavBar(activity) && isGestureVersionThree(activity) && isGestureLineHidden(activity)) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        } catch (Exception e) {
            Log.e("DeviceUtils", "error:", e);
        }
    }

    public static int getStatusBarHeight(Context context, int defaultHeight) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource does not exist, so the caller's default is
        // used.
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }

        return defaultHeight;
    }


    public static boolean hasNavigationBar(Context context) {
        if (navigationBarCache != null) {
            return navigationBarCache;
        }

        try {
            Class<?> svragentClass = Class.forName("android.os.ServiceManager");
            // Gets the window service binder from ServiceManager and wraps it with
            // IWindowManager.Stub.asInterface to call hasNavigationBar for this context's display.
            IBinder binder = (IBinder) ReflectUtils.invokeStaticMethod(svragentClass, "getService", new Class[]{String.class}, "window");
            Class<?> swcClass = Class.forName("android.view.IWindowManager$Stub");
            Object wms = ReflectUtils.invokeStaticMethod(swcClass, "asInterface", new Class[]{IBinder.class}, binder);
            int displayId = (int) ReflectUtils.invokePublicMethod(context, "getDisplayId", null);

            return (navigationBarCache = ReflectUtils.invokeMethod(wms, boolean.class, "hasNavigationBar", new Class[]{Integer.TYPE}, displayId));

        } catch (Exception e) {
            Log.e("DeviceUtils", "reflect error while get navigationbar", e);
            // A failure returns true without caching, so the next call queries again.
            return true;
        }
    }


    // True when the "hide_gesture_line" setting is 0.
    public static boolean isGestureLineHidden(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), "hide_gesture_line", 0) == 0;
    }

    public static boolean isForceFsgNavBar(Context context) {
        try {
            Class<?> clz = Class.forName("android.provider.MiuiSettings$Global");
            // A missing class or method, or any other failure, gives false.
            return (boolean) ReflectUtils.invokeStaticMethod(clz, "getBoolean", new Class[]{ContentResolver.class, String.class}, context.getContentResolver(), "force_fsg_nav_bar");
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isGestureVersionThree(Context context) {
        try {
            Class<?> clz = Class.forName("android.provider.MiuiSettings$Global");
            // Same lookup as isForceFsgNavBar but for "use_gesture_version_three"; this one also
            // prints the failure.
            return (boolean) ReflectUtils.invokeStaticMethod(clz, "getBoolean", new Class[]{ContentResolver.class, String.class}, context.getContentResolver(), "use_gesture_version_three");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
