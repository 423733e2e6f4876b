/*
 * Reads the Activity's private mReferrer field by reflection, returning an empty string when the
 * field is missing, inaccessible or not a String; also exposes a fixed array of launcher package
 * names.
 */
package app.util;

import android.app.Activity;

public class ActivityReferrer {
    public static final String[] LAUNCHER_PACKAGES = new String[]{"com.miui.home", "com.mi.android.globallauncher"};
    public static String getReferrer(Activity activity) {
        try {
            return (String) ReflectUtils.getFieldFrom(activity, Activity.class, "mReferrer");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
