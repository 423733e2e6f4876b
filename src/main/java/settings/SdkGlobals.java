package settings;

import android.content.Context;

/**
 * Process-wide state of the ad SDK: its debug flag and the SDK description the crash reporter
 * sends.
 */
public class SdkGlobals {
    public static volatile boolean debug;
    public static String sdkInfo = "miglobaladsdk-5.1.6.0";
    private static Context appContext;

    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
            sdkInfo = "miglobaladsdk-5.1.6.0/" + appContext.getPackageName();
        }
    }

    public static Context getContext() {
        return appContext;
    }
}
