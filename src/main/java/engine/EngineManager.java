/*
 * A lazily created process-wide instance that wraps each engine request in a new EngineTask and
 * hands it to EventBus.executeLight.
 */
package engine;

import android.content.Context;

import com.miui.cleaner.manager.engine.EngineDesc;

import app.resources.EventBus;

/** Runs engine data updates (EngineTask) off the main thread. */
public class EngineManager {
    private static EngineManager instance;
    private final Context context;

    private EngineManager(Context context) {
        // Keeps the application context, so the instance never holds an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that two first calls build only one instance. Contexts passed after the
     * first are ignored.
     */
    public static synchronized EngineManager getInstance(Context context) {
        if (instance == null) {
            instance = new EngineManager(context);
        }
        return instance;
    }

    public void runEngine(EngineTask.Listener listener, EngineDesc... engines) {
        EventBus.getInstance().executeLight(new EngineTask(context, listener, engines));
    }
}
