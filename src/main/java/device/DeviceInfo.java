/*
 * Reads the device facts a request sends: the OS release from Build.VERSION and four system
 * properties through SystemPropertyReader. Every method is static and reads afresh on each call.
 * Nothing is cached, so the calls can run in any order, and each property read passes the empty
 * string as its fallback.
 */
package device;

import android.content.Context;
import android.os.Build;

import app.clean.SystemPropertyReader;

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
        return SystemPropertyReader.getString("ro.carrier.name", "");
    }

    public static String getMv() {
        return SystemPropertyReader.getString("ro.miui.ui.version.name", "");
    }

    public static String getModDevice() {
        return SystemPropertyReader.getString("ro.product.mod_device", "");
    }

    public static String getCr() {
        return SystemPropertyReader.getString("ro.miui.customized.region", "");
    }

    public static String getCota() {
        return SystemPropertyReader.getString("persist.sys.cota.carrier", "");
    }
}
