// Stand-in for an ad service: Google Mobile Ads (plain stand-in, see standin.ads.StandInAds).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.StandInFullScreenAd;

import standin.ads.StandInAds;

/** A rewarded ad: the reward (one "coin") is earned when the ad has been seen and is closed. */
public class RewardedAd extends StandInFullScreenAd {
    RewardedAd(StandInAds.Creative creative) {
        super(creative);
    }

    public static void load(Context context, String adUnitId, AdRequest request, final RewardedAdLoadCallback callback) {
        load(adUnitId, request, new LoadResult() {
            @Override
            public void loaded(StandInAds.Creative creative) {
                callback.onAdLoaded(new RewardedAd(creative));
            }

            @Override
            public void failed(LoadAdError error) {
                callback.onAdFailedToLoad(error);
            }
        });
    }

    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        // The reward is fixed at one "coin" and given on completion, while the real SDK gives the
        // amount and type set for the ad unit.
        showAd(activity, () -> {
            if (listener != null) {
                listener.onUserEarnedReward(new RewardItem() {
                    @Override
                    public int getAmount() {
                        return 1;
                    }

                    @Override
                    public String getType() {
                        return "coin";
                    }
                });
            }
        });
    }
}
