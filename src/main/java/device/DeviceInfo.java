package device;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * The phone facts the ad config request sends: Android version, carrier and ROM properties. A
 * property the phone does not set is sent as "".
 */
public class DeviceInfo {

    public static String getAv(Context context) {
        return Build.VERSION.RELEASE;
    }

    /** The carrier the ROM was customised for. */
    public static String getC() {
        return getProperty("ro.carrier.name");
    }

    public static String getMv() {
        return getProperty("ro.miui.ui.version.name");
    }

    public static String getModDevice() {
        return getProperty("ro.product.mod_device");
    }

    public static String getCr() {
        return getProperty("ro.miui.customized.region");
    }

    public static String getCota() {
        return getProperty("persist.sys.cota.carrier");
    }

    private static String getProperty(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
