/*
 * An eagerly created single instance holding the application context once init() has run. init
 * ignores null, and volatile makes a context set on one thread visible to getContext on others.
 * Before init, getContext returns null.
 */
package monitor;

import android.content.Context;

/**
 * Holds the app context for the SDK's network monitors (NetWorkUtils reads it).
 */
public class MonitorManager2 {
    private static final MonitorManager2 INSTANCE = new MonitorManager2();
    private volatile Context context;

    public static MonitorManager2 getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
    }

    public Context getContext() {
        return context;
    }
}
