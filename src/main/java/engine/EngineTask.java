/*
 * Starts an update on each engine built from its EngineDesc and counts the outstanding callbacks.
 * Each callback reports through the listener, and the one that brings the count to zero triggers
 * onFinished. Every engine must call back exactly once for onFinished to fire exactly once.
 */
package engine;

import android.content.Context;

import com.miui.cleaner.manager.engine.AbsEngine;
import com.miui.cleaner.manager.engine.EngineDesc;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Updates the data of the given engines, one after another; each engine's result goes to the
 * listener, and onFinished follows once every engine has answered.
 */
public class EngineTask implements Runnable {

    public interface Listener {
        void onFinished();

        void onEngineResult(AbsEngine engine, int code, int result);
    }

    private final Context context;
    private final Listener listener;
    private final EngineDesc[] engines;

    public EngineTask(Context context, Listener listener, EngineDesc... engines) {
        this.context = context;
        this.listener = listener;
        this.engines = engines;
    }

    @Override
    public void run() {
        // An AtomicInteger keeps the count exact even when callbacks arrive on different threads.
        // Example: 3 engines count 3, 2, 1, 0, and onFinished runs after the third.
        AtomicInteger pending = new AtomicInteger(engines.length);
        // With no engines no callback would ever come, so onFinished is called here instead.
        if (engines.length == 0) {
            listener.onFinished();
            return;
        }
        for (EngineDesc desc : engines) {
            AbsEngine engine = AbsEngine.createEngine(desc, context);
            engine.update((absEngine, updateType, errorCode) -> {
                // The update's type goes to the listener's code parameter and its error code to
                // the result parameter.
                listener.onEngineResult(absEngine, updateType, errorCode);
                if (pending.decrementAndGet() == 0) {
                    listener.onFinished();
                }
            });
        }
    }
}
