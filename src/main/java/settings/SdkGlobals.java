/*
 * Two static fields with no locking. debug is volatile, so a change to it is seen across threads.
 * init appends the application's package name to sdkInfo.
 */
package settings;

import android.content.Context;

/**
 * Process-wide state of the ad SDK: its debug flag and the SDK description the crash reporter
 * sends.
 */
public class SdkGlobals {
    public static volatile boolean debug;
    public static String sdkInfo = "miglobaladsdk-5.1.6.0";

    public static void init(Context context) {
        // A null context leaves sdkInfo at its default value.
        if (context != null) {
            sdkInfo = "miglobaladsdk-5.1.6.0/" + context.getApplicationContext().getPackageName();
        }
    }
}
