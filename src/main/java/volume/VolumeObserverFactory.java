package volume;

import android.content.Context;
import android.os.Handler;

/**
 *
 * Factory to provide {@link VolumeObserver} instances.
 */
public class VolumeObserverFactory {

    /**
     * Create new {@link VolumeObserver} instance to receive volume change events.
     */
    public VolumeObserver createObserver(Handler handler, Context context, VolumeCalculator calculator, VolumeListener listener) {
        // Returns a new, unregistered observer; register() must be called before it reports
        // anything.
        return new VolumeObserver(handler, context, calculator, listener);
    }

}
