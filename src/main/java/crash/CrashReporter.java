package crash;

import android.content.Context;
import android.util.Log;

import com.miui.zeus.monitor.crash.CrashMonitorService;

/**
 * Installs the process's uncaught-exception handler that hands each crash, with the module name,
 * to CrashMonitorService, then lets the handler that was there before finish the crash.
 */
public class CrashReporter {
    private static final CrashReporter INSTANCE = new CrashReporter();

    private volatile boolean debug;
    private volatile Object sdkInfo;
    private volatile Context context;
    private volatile String moduleName;

    private CrashReporter() {
    }

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    /** Facts of the SDK that go first in each report. */
    public CrashReporter setSdkInfo(Object sdkInfo) {
        this.sdkInfo = sdkInfo;
        return this;
    }

    /** In debug mode the monitor also writes each crash to a file and shows it. */
    public CrashReporter setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /** Installs the handler once; a later call only changes the context and module name. */
    public synchronized void init(Context context, String moduleName) {
        if (context == null) {
            return;
        }
        boolean installed = this.context != null;
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.moduleName = moduleName;
        if (installed) {
            return;
        }
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                report(throwable);
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    /** Hands one crash to the monitor. */
    public void report(Throwable throwable) {
        try {
            String trace = Log.getStackTraceString(throwable);
            Object info = sdkInfo;
            CrashMonitorService.start(context, debug, info != null ? info + "\n" + trace : trace, moduleName);
        } catch (RuntimeException e) {
            Log.e("CrashReporter", "report", e);
        }
    }
}
