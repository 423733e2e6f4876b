// Stand-in for an ad service: Meta Audience Network (plain stand-in, see standin.ads.StandInAds).
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
