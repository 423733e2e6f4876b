/*
 * Builds a fresh JSON object on every call with three parts. deviceInfo comes from Build constants
 * and the default locale, appInfo from the package manager, and userInfo from the advertising-id
 * helper. Nothing is cached between calls.
 */
package client;

import android.content.Context;
import android.os.Build;

import com.xiaomi.utils.internal.gaid.AdvertisingIdHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The device, app and user facts a bid request carries in its clientInfo parameter.
 */
public class ClientInfo {

    public static JSONObject getClientInfo(Context context) throws JSONException {
        JSONObject device = new JSONObject();
        device.put("model", Build.MODEL);
        device.put("device", Build.DEVICE);
        device.put("os", "android");
        device.put("osVersion", Build.VERSION.RELEASE);
        device.put("sdk", Build.VERSION.SDK_INT);
        // Locale.toString joins language and country with an underscore, as in en_US.
        device.put("locale", Locale.getDefault().toString());
        JSONObject app = new JSONObject();
        app.put("packageName", context.getPackageName());
        // A failed package lookup is swallowed, so appInfo then has no version key. A null
        // versionName also leaves the key out, because org.json's put removes a key whose value is
        // null.
        try {
            app.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception ignore) {
        }
        JSONObject user = new JSONObject();
        // The helper singleton is asked again on each call. If it returns null, the gaid key is
        // dropped in the same way.
        user.put("gaid", AdvertisingIdHelper.getInstance().getGAId());
        user.put("limitAdTracking", AdvertisingIdHelper.getInstance().isLimitAdTrackingEnabled());
        JSONObject info = new JSONObject();
        info.put("deviceInfo", device);
        info.put("appInfo", app);
        info.put("userInfo", user);
        return info;
    }
}
