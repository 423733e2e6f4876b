// Stand-in for an ad service: the Columbus ad SDK (plain stand-in, see standin.ads.StandInAds).
package com.zeus.gmc.sdk.mobileads.columbus.ad;

import android.content.Context;
import android.widget.TextView;

import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAd;

/** Shows the ad's privacy token. */
public class PrivacyContentView extends TextView {
    public PrivacyContentView(Context context, NativeAd nativeAd) {
        super(context);
        setText(nativeAd != null ? nativeAd.getPrivacyToken() : null);
    }
}
