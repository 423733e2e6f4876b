/*
 * Supplies a caller-built ClientPositioning to a PositioningSource listener without any network
 * work. The requestUrl argument is not read, and this source never calls onFailed.
 */
package com.xiaomi.miglobaladsdk.nativead.streamad;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

public class ClientPositioningSource implements PositioningSource {
    
    @NonNull
    private NativeAdPositioning.ClientPositioning clientPositioning;
    
    @NonNull
    private Handler handler = new Handler(Looper.getMainLooper());

    public ClientPositioningSource(@NonNull NativeAdPositioning.ClientPositioning positioning) {
        clientPositioning = positioning;
    }
    
    @Override
    public void loadPositions(@NonNull final String requestUrl, @NonNull final PositioningListener listener) {
        // Posting through the main-looper handler delivers onLoaded on the UI thread and later,
        // even when loadPositions is called on that thread, so the caller returns before the
        // listener runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLoaded(clientPositioning);
            }
        });
    }
}
