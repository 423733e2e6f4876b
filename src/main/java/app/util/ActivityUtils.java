/*
 * An activity counts as alive only when it is non-null and not yet destroyed.
 */
package app.util;

import android.app.Activity;

public class ActivityUtils {
    public static boolean isActivityAlive(Activity activity) {
        return !(activity == null || activity.isDestroyed());
    }
}
