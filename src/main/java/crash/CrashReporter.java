package crash;

import android.content.Context;
import android.util.Log;

import com.miui.zeus.monitor.crash.CrashMonitorService;

/**
 * Hooks the uncaught-exception handler: a crash is handed to CrashMonitorService (with the SDK
 * description and module name), then to the handler that was there before.
 */
public class CrashReporter {
    private static final CrashReporter INSTANCE = new CrashReporter();
    private String sdkInfo;
    private boolean debug;
    private boolean installed;

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    public CrashReporter setSdkInfo(String sdkInfo) {
        this.sdkInfo = sdkInfo;
        return this;
    }

    public CrashReporter setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public synchronized void init(final Context context, final String moduleName) {
        if (installed || context == null) {
            return;
        }
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            try {
                CrashMonitorService.start(context, debug, sdkInfo + "\n" + Log.getStackTraceString(e), moduleName);
            } catch (Throwable ignore) {
            }
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
    }
}
