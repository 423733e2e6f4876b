// Stand-in for an ad service: Meta Audience Network (plain stand-in, see standin.ads.StandInAds).
package com.facebook.ads;

import standin.ads.StandInAds;

/**
 * What buildLoadAdConfig()...build() gives to loadAd: the listener and the bid payload (not in the real
 * SDK under this name). {@link #load} is the common load of the stand-in's ads.
 */
public class LoadAdConfig<L extends AdListener> {
    final L listener;
    final String bid;

    LoadAdConfig(L listener, String bid) {
        this.listener = listener;
        this.bid = bid;
    }

    /** Loads for the ad's placement; on the main thread the listener gets the ad or "no fill". */
    static <L extends AdListener> void load(final Ad ad, final LoadAdConfig<L> config, final Loaded onLoaded) {
        StandInAds.post(() -> {
            // Placements StandInAds does not know always end in error 1001 "No Fill" here, whereas
            // the SDK asks its servers.
            if (!StandInAds.isKnownPlacement(StandInAds.FACEBOOK, ad.getPlacementId())) {
                if (config.listener != null) {
                    config.listener.onError(ad, new AdError(AdError.NO_FILL_ERROR_CODE, "No Fill"));
                }
                return;
            }
            onLoaded.loaded(StandInAds.creative(StandInAds.FACEBOOK, ad.getPlacementId(), null));
            if (config.listener != null) {
                config.listener.onAdLoaded(ad);
            }
        });
    }

    interface Loaded {
        void loaded(StandInAds.Creative creative);
    }

    public static class Builder<L extends AdListener> {
        private L mListener;
        private String mBid;

        public Builder<L> withAdListener(L listener) {
            mListener = listener;
            return this;
        }

        public Builder<L> withBid(String bidPayload) {
            mBid = bidPayload;
            return this;
        }

        public LoadAdConfig<L> build() {
            return new LoadAdConfig<>(mListener, mBid);
        }
    }
}
