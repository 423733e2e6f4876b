// Stand-in for an ad service: Google Mobile Ads (plain stand-in, see standin.ads.StandInAds).
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MediaView extends FrameLayout {
    private ImageView.ScaleType mScaleType;

    public MediaView(Context context) {
        super(context);
    }

    /**
     * Kept only, since this stub draws no image, unlike the real view.
     */
    public void setImageScaleType(ImageView.ScaleType scaleType) {
        mScaleType = scaleType;
    }

    public ImageView.ScaleType getImageScaleType() {
        return mScaleType;
    }
}
