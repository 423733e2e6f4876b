/*
 * Extends NativeAdManagerInternal with one extra step for audio ads. registerContainerView takes
 * the current ad from getAd(), keeps it in nativeAd and binds it for interaction to the given
 * container. It returns false when no ad is available.
 */
package com.xiaomi.miglobaladsdk.audio;

import android.content.Context;
import android.view.ViewGroup;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import ads.nativead.NativeAdManagerInternal;

public class AudioAdManagerInternal extends NativeAdManagerInternal {
    private INativeAd nativeAd;

    public AudioAdManagerInternal(Context context, String strategyId) {
        super(context, strategyId);
    }

    boolean registerContainerView(ViewGroup containerView){
        boolean result = false;
        nativeAd = getAd();
        if(nativeAd != null){
            MLog.d("AudioAdManagerInternal", "registerViewForInteraction");
            result = nativeAd.registerViewForInteraction(containerView);
        }
        return result;
    }


    @Override
    public void destroy() {
        super.destroy();
    }

}
