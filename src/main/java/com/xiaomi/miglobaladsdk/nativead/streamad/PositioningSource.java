/*
 * Contract for delivering ad positions: loadPositions takes a request URL and reports back through
 * the listener, with onLoaded carrying a ClientPositioning and onFailed signalling that none is
 * available.
 */
package com.xiaomi.miglobaladsdk.nativead.streamad;

import androidx.annotation.NonNull;

interface PositioningSource {
    public abstract void loadPositions(@NonNull String requestUrl, @NonNull PositioningListener listener);
    
    interface PositioningListener {
        public abstract void onLoaded(@NonNull NativeAdPositioning.ClientPositioning positioning);
        
        public abstract void onFailed();
    }
}
