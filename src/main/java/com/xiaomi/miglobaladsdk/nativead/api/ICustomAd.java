/*
 * Abstract custom ad whose showBannerView only registers the view for interaction.
 */
package com.xiaomi.miglobaladsdk.nativead.api;

import android.view.View;

public abstract class ICustomAd implements INativeAd {


    public void showBannerView(View adView) {
        registerViewForInteraction(adView);
    }
}
