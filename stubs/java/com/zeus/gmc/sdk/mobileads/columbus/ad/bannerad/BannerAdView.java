// Stand-in for an ad service: the Columbus ad SDK (plain stand-in, see standin.ads.StandInAds).
package com.zeus.gmc.sdk.mobileads.columbus.ad.bannerad;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAdError;

import java.util.ArrayList;
import java.util.List;

import standin.ads.StandInAds;

/** A banner: a plain view that shows the ad's title in the first size asked for. */
public class BannerAdView extends FrameLayout {
    private String mPlaceId;
    private List<AdSize> mAdSizes = new ArrayList<>();
    private boolean mWebViewAllowed;
    private String mDcid;
    private String mBucketId;
    private String mBid;
    private BannerAdListener mListener;
    private boolean mLoaded;
    private boolean mImpressed;

    public BannerAdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (mLoaded && mListener != null) {
                mListener.onAdClicked();
            }
        });
    }

    public void setPlaceId(String placeId) {
        mPlaceId = placeId;
    }

    public void setAdSizeList(List<AdSize> adSizes) {
        mAdSizes = adSizes != null ? adSizes : new ArrayList<>();
    }

    public void setWebViewAllowed(boolean allowed) {
        mWebViewAllowed = allowed;
    }

    public void setBucket(String dcid, String bucketId) {
        mDcid = dcid;
        mBucketId = bucketId;
    }

    public void setAdEventListener(BannerAdListener listener) {
        mListener = listener;
    }

    public void setBid(String bid) {
        mBid = bid;
    }

    public void loadAd() {
        StandInAds.post(() -> {
            if (mListener == null) {
                return;
            }
            if (!StandInAds.isKnownPlacement(StandInAds.COLUMBUS, mPlaceId) || mAdSizes.isEmpty()) {
                mListener.onAdError(new BannerAdError(NativeAdError.NO_FILL_CODE, "no fill for " + mPlaceId));
                return;
            }
            removeAllViews();
            TextView title = new TextView(getContext());
            title.setText(StandInAds.creative(StandInAds.COLUMBUS, mPlaceId, null).title);
            addView(title);
            mLoaded = true;
            AdSize size = mAdSizes.get(0);
            mListener.onAdLoaded(size.getWidth(), size.getHeight());
            if (isAttachedToWindow()) {
                impress();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        impress();
    }

    private void impress() {
        if (mLoaded && !mImpressed && mListener != null) {
            mImpressed = true;
            mListener.onLoggingImpression();
        }
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    public void destroy() {
        mLoaded = false;
        mListener = null;
        removeAllViews();
    }
}
