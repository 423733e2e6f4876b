// Stand-in for the phone's OS build flags (a MIUI platform class): read from the system properties
// the OS sets; on a phone without them every flag is false.
package miui.os.zeus;

import app.clean.SystemPropertyReader;

public class Build {
    public static final boolean IS_ALPHA = "alpha".equals(type());
    public static final boolean IS_DEV = "dev".equals(type());
    public static final boolean IS_STABLE = "stable".equals(type());
    public static final boolean IS_CTA = SystemPropertyReader.getBoolean("ro.miui.cta", false);
    public static final boolean IS_INTERNATIONAL = !SystemPropertyReader.getString("ro.miui.region", "").isEmpty()
            && !"CN".equals(SystemPropertyReader.getString("ro.miui.region", ""));
    public static final boolean IS_PAD = "tablet".equals(SystemPropertyReader.getString("ro.build.characteristics", ""));

    private Build() {
    }

    private static String type() {
        return SystemPropertyReader.getString("ro.miui.build.type", "");
    }
}
