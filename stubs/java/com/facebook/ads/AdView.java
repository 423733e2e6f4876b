// Stand-in for an ad service: Meta Audience Network (plain stand-in, see standin.ads.StandInAds).
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A banner: a plain view that shows the ad's title once loaded. */
public class AdView extends FrameLayout implements Ad {
    private final String mPlacementId;
    private final AdSize mAdSize;
    private AdListener mListener;
    private boolean mLoaded;
    private boolean mImpressed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        mPlacementId = placementId;
        mAdSize = adSize;
        setOnClickListener(v -> {
            if (mLoaded && mListener != null) {
                mListener.onAdClicked(this);
            }
        });
    }

    public AdSize getAdSize() {
        return mAdSize;
    }

    public LoadAdConfig.Builder<AdListener> buildLoadAdConfig() {
        return new LoadAdConfig.Builder<>();
    }

    /**
     * The bid payload from withBid is ignored and only the creative's title is shown as text; the
     * SDK loads and renders the bid's banner.
     */
    public void loadAd(LoadAdConfig<AdListener> config) {
        mListener = config.listener;
        LoadAdConfig.load(this, config, creative -> {
            removeAllViews();
            TextView title = new TextView(getContext());
            title.setText(creative.title);
            addView(title);
            mLoaded = true;
            post(this::impress);
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        impress();
    }

    private void impress() {
        if (mLoaded && !mImpressed && isAttachedToWindow() && mListener != null) {
            mImpressed = true;
            mListener.onLoggingImpression(this);
        }
    }

    @Override
    public String getPlacementId() {
        return mPlacementId;
    }

    @Override
    public boolean isAdLoaded() {
        return mLoaded;
    }

    @Override
    public void destroy() {
        mLoaded = false;
        mListener = null;
        removeAllViews();
    }
}
