// Stand-in for an ad service: Meta Audience Network (plain stand-in, see standin.ads.StandInAds).
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    boolean isAdLoaded();

    void destroy();
}
