// Stand-in for an ad service: the Columbus ad SDK (plain stand-in, see standin.ads.StandInAds).
package com.zeus.gmc.sdk.mobileads.columbus.ad.nativead;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zeus.gmc.sdk.mobileads.columbus.ad.cache.AdCachePool;
import com.zeus.gmc.sdk.mobileads.columbus.common.DspWeightConfig;
import com.zeus.gmc.sdk.mobileads.columbus.common.GetappsAppInfo;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import standin.ads.NativeAdViews;
import standin.ads.StandInAds;

/** A native ad: text only (the stand-in has no images). */
public class NativeAd {
    public static final int SOURCE_NETWORK = 0;
    public static final int SOURCE_CACHE = 1;
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private final String mPlacementId;
    private final String mPositionId;
    private AdListener mListener;
    private String mBid;
    private String mDcid;
    private String mBucketId;
    private boolean mAsync;
    private StandInAds.Creative mCreative;
    private long mId;
    private int mSourceType = SOURCE_NETWORK;
    private final NativeAdViews mViews = new NativeAdViews();
    private boolean mImpressed;

    public NativeAd(Context context, String placementId, String positionId) {
        mPlacementId = placementId;
        mPositionId = positionId;
    }

    public void setAdEventListener(AdListener listener) {
        mListener = listener;
    }

    public void setBid(String bid) {
        mBid = bid;
    }

    public void setBucket(String dcid, String bucketId) {
        mDcid = dcid;
        mBucketId = bucketId;
    }

    public void setAsync(boolean async) {
        mAsync = async;
    }

    /** Loads an ad for the placement; excludedPackages (comma separated) isn't used by the stand-in's ads. */
    public void loadAd(String excludedPackages) {
        StandInAds.post(() -> {
            if (!StandInAds.isKnownPlacement(StandInAds.COLUMBUS, mPlacementId)) {
                if (mListener != null) {
                    mListener.onAdError(NativeAdError.noFill(mPlacementId));
                }
                return;
            }
            fill(StandInAds.creative(StandInAds.COLUMBUS, mPlacementId, null));
            if (mListener != null) {
                mListener.onAdLoaded(this);
            } else {
                mSourceType = SOURCE_CACHE;
                AdCachePool.put(mDcid, mBucketId, this);
            }
        });
    }

    void fill(StandInAds.Creative creative) {
        mCreative = creative;
        mId = NEXT_ID.getAndIncrement();
    }

    public boolean isAdLoaded() {
        return mCreative != null;
    }

    public int getSourceType() {
        return mSourceType;
    }

    public String getAdTitle() {
        return mCreative != null ? mCreative.title : null;
    }

    public String getAdBody() {
        return mCreative != null ? mCreative.body : null;
    }

    public String getAdCallToAction() {
        return mCreative != null ? mCreative.callToAction : null;
    }

    public String getDownloadPackageName() {
        return null;
    }

    public String getAdCoverImageUrl() {
        return null;
    }

    public String getAdIconUrl() {
        return null;
    }

    public String getSponsored() {
        return mCreative != null ? StandInAds.COLUMBUS : null;
    }

    public long getID() {
        return mId;
    }

    /** The report data of the ad: its tag id, position and bucket. */
    public String getAdPassback() {
        return mCreative == null ? null : "{\"tagId\":\"" + mPlacementId + "\",\"positionId\":\"" + mPositionId
                + "\",\"bucket\":\"" + mBucketId + "\"}";
    }

    public double getAdStarRating() {
        return 0;
    }

    public int getWeight() {
        return 0;
    }

    public String getCategoryName() {
        return null;
    }

    public List<DspWeightConfig> getDspWeight() {
        return Collections.emptyList();
    }

    public String getAdInfoTagId() {
        return mPlacementId;
    }

    public GetappsAppInfo getGetappsAppInfo() {
        return null;
    }

    public String getPrivacyToken() {
        return null;
    }

    public String getPrivacyUrl() {
        return null;
    }

    /** The stand-in has no icon image: the view is left as it is. */
    public void setIcon(ImageView imageView) {
    }

    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, Collections.singletonList(view));
    }

    /** Counts the impression once the view is on screen, and clicks on the clickable views. */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        mViews.register(view, clickableViews, this::impress, v -> {
            if (mListener != null) {
                mListener.onAdClicked(this);
            }
        });
    }

    private void impress() {
        if (!mImpressed && mListener != null && mCreative != null) {
            mImpressed = true;
            mListener.onLoggingImpression(this);
        }
    }

    public void unregisterView() {
        mViews.unregister();
    }

    public void destroy() {
        unregisterView();
        mListener = null;
    }
}
