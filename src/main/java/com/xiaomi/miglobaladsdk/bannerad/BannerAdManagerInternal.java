/*
 * Adds banner-specific view binding to NativeAdManagerInternal. registerContainerView logs the
 * show, fetches the current ad through getAd() and keeps it in nativeAd. It then registers that ad
 * for interaction on the container, returning false when getAd() yields null.
 */
package com.xiaomi.miglobaladsdk.bannerad;

import android.content.Context;
import android.view.ViewGroup;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import ads.nativead.NativeAdManagerInternal;

public class BannerAdManagerInternal extends NativeAdManagerInternal {
    private INativeAd nativeAd;

    public BannerAdManagerInternal(Context context, String strategyId) {
        super(context, strategyId);
    }

    boolean registerContainerView(ViewGroup containerView){
        boolean result = false;
        MLog.d("BannerAdManagerInternal", "showAd");
        nativeAd = getAd();
        if(nativeAd != null){
            MLog.d("BannerAdManagerInternal", "registerViewForInteraction");
            result = nativeAd.registerViewForInteraction(containerView);
        }
        return result;
    }


    @Override
    public void destroy() {
        super.destroy();
    }

}
