// Stand-in for an ad service: Google Mobile Ads (plain stand-in, see standin.ads.StandInAds).
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int mWidth;
    private final int mHeight;

    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /** An anchored adaptive banner: the given width (dp), and a height of about a sixth of it, from 50 to 90 dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Context and orientation are ignored, so the height follows the width alone; the real SDK
        // reads the device's screen through the context.
        return new AdSize(width, Math.max(50, Math.min(90, width / 6)));
    }
}
