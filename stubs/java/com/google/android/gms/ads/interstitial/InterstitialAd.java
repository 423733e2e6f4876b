// Stand-in for an ad service: Google Mobile Ads (plain stand-in, see standin.ads.StandInAds).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.StandInFullScreenAd;

import standin.ads.StandInAds;

public class InterstitialAd extends StandInFullScreenAd {
    InterstitialAd(StandInAds.Creative creative) {
        super(creative);
    }

    public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback callback) {
        // The context is ignored here, while the real load uses it.
        load(adUnitId, request, new LoadResult() {
            @Override
            public void loaded(StandInAds.Creative creative) {
                callback.onAdLoaded(new InterstitialAd(creative));
            }

            @Override
            public void failed(LoadAdError error) {
                callback.onAdFailedToLoad(error);
            }
        });
    }

    public void show(Activity activity) {
        showAd(activity, null);
    }
}
