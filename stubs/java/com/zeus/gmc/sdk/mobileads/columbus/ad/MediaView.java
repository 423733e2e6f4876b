// Stand-in for an ad service: the Columbus ad SDK (plain stand-in, see standin.ads.StandInAds).
package com.zeus.gmc.sdk.mobileads.columbus.ad;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAd;

/** The ad's media: the stand-in's ads have no image, so it shows the ad's body text. */
public class MediaView extends FrameLayout {
    private boolean mShouldShowToken;

    public MediaView(Context context) {
        super(context);
    }

    public void setNativeAd(NativeAd nativeAd) {
        removeAllViews();
        if (nativeAd != null && nativeAd.getAdBody() != null) {
            TextView text = new TextView(getContext());
            text.setText(nativeAd.getAdBody());
            addView(text);
        }
    }

    public void setShouldShowToken(boolean shouldShowToken) {
        mShouldShowToken = shouldShowToken;
    }

    public boolean shouldShowToken() {
        return mShouldShowToken;
    }
}
