/*
 * Passes a tag and message straight to the platform debug log.
 */
package app.util;

import android.util.Log;

public class LogUtils {
    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
