/*
 * Adds audio completion and playback-progress events to the native ad listener callbacks.
 */
package com.xiaomi.miglobaladsdk.audio;

import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;

public interface AudioAdCallback extends NativeAdManager.NativeAdManagerListener {
    void adComplete();
    void audioProgress(float currentTime);
}
