// Stand-in for an ad service: the Columbus ad SDK (plain stand-in, see standin.ads.StandInAds).
package com.zeus.gmc.sdk.mobileads.columbus.ad.nativead;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import standin.ads.StandInAds;

/** Loads several native ads for one placement at once. */
public class NativeAdManager {
    private final Context mContext;
    private final String mPlacementId;
    private final int mRequestSize;
    private final String mPositionId;
    private AdManagerListener mListener;
    private String mBid;
    private String mDcid;
    private String mBucketId;
    private List<NativeAd> mAds;

    public NativeAdManager(Context context, String placementId, int requestSize, String positionId) {
        mContext = context;
        mPlacementId = placementId;
        mRequestSize = requestSize;
        mPositionId = positionId;
    }

    public void setListener(AdManagerListener listener) {
        mListener = listener;
    }

    public void setBid(String bid) {
        mBid = bid;
    }

    public void setBucket(String dcid, String bucketId) {
        mDcid = dcid;
        mBucketId = bucketId;
    }

    public void loadAds(String excludedPackages) {
        StandInAds.post(() -> {
            if (!StandInAds.isKnownPlacement(StandInAds.COLUMBUS, mPlacementId)) {
                if (mListener != null) {
                    mListener.onAdError(NativeAdError.noFill(mPlacementId));
                }
                return;
            }
            List<NativeAd> ads = new ArrayList<>();
            for (int i = 0; i < mRequestSize; i++) {
                NativeAd ad = new NativeAd(mContext, mPlacementId, mPositionId);
                ad.setBucket(mDcid, mBucketId);
                ad.fill(StandInAds.creative(StandInAds.COLUMBUS, mPlacementId, null));
                ads.add(ad);
            }
            mAds = ads;
            if (mListener != null) {
                mListener.onAdsLoaded();
            }
        });
    }

    public int getRequestAdsSize() {
        return mRequestSize;
    }

    public List<NativeAd> getAdsList() {
        return mAds;
    }
}
