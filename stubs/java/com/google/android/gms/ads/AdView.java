// Stand-in for an ad service: Google Mobile Ads (plain stand-in, see standin.ads.StandInAds).
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import standin.ads.StandInAds;

/** A banner: a plain view that shows the ad's title once loaded. */
public class AdView extends FrameLayout {
    private AdSize mAdSize;
    private String mAdUnitId;
    private AdListener mAdListener;
    /**
     * Stored but never called here, while the real banner reports paid events through this
     * listener.
     */
    private OnPaidEventListener mOnPaidEventListener;
    private boolean mLoaded;
    private boolean mImpressed;

    public AdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (mLoaded && mAdListener != null) {
                mAdListener.onAdClicked();
                mAdListener.onAdOpened();
            }
        });
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public AdSize getAdSize() {
        return mAdSize;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        mOnPaidEventListener = listener;
    }

    public void loadAd(final AdRequest adRequest) {
        StandInAds.post(() -> {
            AdListener listener = mAdListener;
            if (!StandInAds.isKnownPlacement(StandInAds.ADMOB, mAdUnitId)) {
                if (listener != null) {
                    listener.onAdFailedToLoad(LoadAdError.noFill(mAdUnitId));
                }
                return;
            }
            removeAllViews();
            TextView title = new TextView(getContext());
            title.setText(StandInAds.creative(StandInAds.ADMOB, mAdUnitId, adRequest.getContentUrl()).title);
            addView(title);
            mLoaded = true;
            if (listener != null) {
                listener.onAdLoaded();
            }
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
        if (mLoaded && !mImpressed && mAdListener != null) {
            mImpressed = true;
            mAdListener.onAdImpression();
        }
    }

    /**
     * resume and pause do nothing in this stub, while the real banner resumes and pauses its own
     * work.
     */
    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        mLoaded = false;
        removeAllViews();
    }
}
