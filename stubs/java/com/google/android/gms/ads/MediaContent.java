// Stand-in for an ad service: Google Mobile Ads (plain stand-in, see standin.ads.StandInAds).
package com.google.android.gms.ads;

public class MediaContent {
    private final VideoController mVideoController = new VideoController();

    public VideoController getVideoController() {
        return mVideoController;
    }
}
