/*
 * Listener contract for in-stream video ads: the native-ad manager events plus a per-ad
 * video-completion event.
 */
package com.xiaomi.miglobaladsdk.instream;

import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;

public interface InstreamVideoAdCallback extends NativeAdManager.NativeAdManagerListener {

    void onAdVideoComplete(INativeAd inativeAd);
}
