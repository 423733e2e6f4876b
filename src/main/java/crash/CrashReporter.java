/*
 * The singleton collects the SDK description and the debug flag through chained setters, and init
 * installs a process-wide handler once. The handler reads those fields only when a crash happens,
 * so values set after init still apply.
 */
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
    private volatile String sdkInfo;
    private volatile boolean debug;
    private volatile Context context;
    private volatile String moduleName;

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

    /** Installs the handler once; a later call only changes the context and the module name. */
    public synchronized void init(final Context context, final String moduleName) {
        if (context == null) {
            return;
        }
        // A stored context marks the handler as already installed; a null context is turned away
        // above, so it can never reset this.
        boolean installed = this.context != null;
        this.context = context;
        this.moduleName = moduleName;
        if (installed) {
            return;
        }
        // Kept so that the crash still reaches the earlier handler, such as the platform default.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            try {
                String trace = Log.getStackTraceString(e);
                // Any failure while reporting is swallowed, so the earlier handler is always
                // called.
                CrashMonitorService.start(this.context, debug, sdkInfo != null ? sdkInfo + "\n" + trace : trace,
                        this.moduleName);
            } catch (Throwable ignore) {
            }
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
    }
}
