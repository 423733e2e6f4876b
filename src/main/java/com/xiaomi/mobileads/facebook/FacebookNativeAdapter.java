/*
 * Loads a Facebook native or native banner ad for the mediation SDK and reports the outcome
 * through the NativeAdAdapter callbacks. loadNativeAd checks the parameters, reads the banner
 * flag, placement id and optional bid payload, creates an inner FacebookNativeAd, and runs its
 * loadAd on a cached executor. The inner class is also the Facebook listener: onAdLoaded copies
 * the ad's fields into the BaseNativeAd setters before notifyNativeAdLoaded, and errors, clicks
 * and impressions are forwarded to the matching notify calls. The inner ad reads the outer
 * mPlacementId and mContext, so loadNativeAd sets both before scheduling the load.
 * removeAdapterListener tears down the inner ad, its MediaViews and the Facebook ad object.
 */
package com.xiaomi.mobileads.facebook;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.xiaomi.utils.ThreadHelper;

import java.util.List;
import java.util.Map;

/**
 * Native ad adapter backed by Facebook native and native banner ads.
 */
public class FacebookNativeAdapter extends NativeAdAdapter {
    private static final String TAG = "FacebookNativeAdapter";
    /**
     * Replaced on each load and nulled by removeAdapterListener; if it is nulled before the
     * background task runs, the resulting exception is caught there and reported as "facebook load
     * error".
     */
    private FacebookNativeAd mFacebookNativeAd = null;
    /**
     * Read by the inner ad when it constructs the Facebook ad, so it holds whatever "placementid"
     * mapped to, or null if that key is absent.
     */
    String mPlacementId;
    private Context mContext;

    @Override
    public void loadNativeAd(Context context, Map<String, Object> paramsMap) {
        mContext = context;

        // Extras are checked before the context, so bad extras and a null context both end with
        // code 10009 and no request.
        if (!extrasAreValid(paramsMap)) {
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }
        if (context == null) {
            MLog.i(TAG, "context is null");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }
        if (paramsMap.containsKey("is_non_personalized_ad")) {
            // Unlike the banner and payload entries, this value is cast without a type check, so a
            // non-Boolean value throws here rather than being ignored.
            boolean isNonPersonalizedAd = (boolean) paramsMap.get("is_non_personalized_ad");
            MLog.d(TAG, "isNonPersonalizedAd: " + isNonPersonalizedAd);
            if (isNonPersonalizedAd) {
                MLog.d(TAG, "Facebook no request by isNonPersonalizedAd");
                notifyNativeAdFailed(String.valueOf(10016));
                return;
            }
        }

        // Defaults to a full native ad; an "is_native_banner" entry that is not a Boolean is
        // ignored.
        boolean isNativeBannerAd = false;
        if (paramsMap.containsKey("is_native_banner")) {
            Object object = paramsMap.get("is_native_banner");
            if (object instanceof Boolean) {
                isNativeBannerAd = (boolean) object;
            }
        }
        mPlacementId = (String) paramsMap.get("placementid");
        mFacebookNativeAd = new FacebookNativeAd();
        // An empty payload selects a waterfall request; any non-empty String is sent as a bid
        // payload through withBid.
        String payLoad = "";
        if (paramsMap.containsKey("payLoad")) {
            Object obj = paramsMap.get("payLoad");
            if (obj instanceof String) {
                payLoad = (String) obj;
            }
        }

        // Effectively final copies are needed because the anonymous Runnable captures them.
        boolean finalIsNativeBannerAd = isNativeBannerAd;
        String finalPayLoad = payLoad;
        // Only exceptions thrown synchronously by loadAd are caught here; failures the SDK reports
        // later arrive through onError instead.
        ThreadHelper.CACHED_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mFacebookNativeAd.loadAd(finalIsNativeBannerAd, finalPayLoad);
                } catch (Exception e) {
                    notifyNativeAdFailed("facebook load error");
                    MLog.e(TAG, "Load error", e);
                }
            }
        });
    }

    @Override
    public String getAdKeyType() {
        return "fb";
    }

    @Override
    public long getDefaultCacheTime() {
        // 30 × 60 × 1000 = 1,800,000 ms.
        return 30 * 60 * 1000; //30min
    }

    /**
     * Clears the dismiss listener, destroys the views and Facebook ad via unregisterView, then
     * drops the inner ad; when nothing was loaded only the superclass step runs.
     */
    @Override
    public void removeAdapterListener() {
        super.removeAdapterListener();
        if (mFacebookNativeAd != null) {
            mFacebookNativeAd.setOnAdDismissedListener(null);
            mFacebookNativeAd.unregisterView();
            mFacebookNativeAd = null;
        }
    }

    /**
     * Both reporting methods ignore their argument and return fixed values.
     */
    @Override
    public String getReportPkgName(String arg) {
        return "fb";
    }

    @Override
    public int getReportRes(String arg) {
        return 0;
    }

    /**
     * Wraps one Facebook ad and acts as its listener, so every SDK callback for the request lands
     * on this instance.
     */
    private class FacebookNativeAd extends BaseNativeAd implements NativeAdListener {
        private MediaView mMediaView;
        private MediaView mAdIconView;
        /**
         * Holds either a NativeAd or a NativeBannerAd; exposed through getAdObject, which the
         * renderer's supports check relies on.
         */
        private NativeAdBase mNativeAd;
        private boolean mIsNativeBannerAd;

        public FacebookNativeAd() { }

        @Override
        public Object getAdObject() {
            return mNativeAd;
        }

        @Override
        public String getAdTypeName() {
            return "fb";
        }

        @Override
        public boolean isNativeAd() {
            return true;
        }

        /**
         * The single-view form is refused: it logs, reports a load failure with "ssp error" and
         * returns false.
         */
        @Override
        public boolean registerViewForInteraction(View rootView) {
            MLog.e(TAG, "Facebook nativeAd must use registerViewForInteraction(View view, " +
                    "List<View> clickableViews)");
            notifyNativeAdFailed("ssp error");
            return false;
        }

        @Override
        public boolean registerViewForInteraction(View view, List<View> clickableViews) {
            // Needs a root view and a non-empty clickable list, otherwise nothing is registered.
            if (view == null || clickableViews == null || clickableViews.size() == 0) {
                return false;
            }

            // MediaViews are recognised by tag: AD_ICON fills the icon slot and AD_MEDIA the media
            // slot; other views are only clickable. The == test works because the tags are enum
            // constants.
            for (View child : clickableViews) {
                if (child instanceof MediaView && child.getTag() == NativeAdBase.NativeComponentTag.AD_ICON) {
                    mAdIconView = (MediaView) child;
                } else if (child instanceof MediaView && child.getTag() == NativeAdBase.NativeComponentTag.AD_MEDIA) {
                    mMediaView = (MediaView) child;
                }
            }

            // A full native ad gets media and icon views, a banner only the icon; if the ad is
            // neither type nothing is registered, yet the method still returns true.
            if (mNativeAd instanceof NativeAd) {
                ((NativeAd) mNativeAd).registerViewForInteraction(view, mMediaView, mAdIconView,
                        clickableViews);
            } else if (mNativeAd instanceof NativeBannerAd) {
                ((NativeBannerAd) mNativeAd).registerViewForInteraction(view, mAdIconView, clickableViews);
            }
            return true;
        }

        /**
         * Same tag scan, but over the extra adView arguments instead of the clickable list;
         * registration happens only when the required views were found (both for a native ad, the
         * icon for a banner), else it returns true without registering.
         */
        @Override
        public boolean registerViewForInteraction(View view, List<View> list, View ... adView) {
            if (view == null || list == null || list.size() == 0 || adView == null) {
                MLog.e(TAG, "Parameter is null");
                return false;
            }
            for (View v : adView) {
                if (v instanceof MediaView && v.getTag() == NativeAdBase.NativeComponentTag.AD_ICON) {
                    mAdIconView = (MediaView) v;
                } else if (v instanceof MediaView && v.getTag() == NativeAdBase.NativeComponentTag.AD_MEDIA) {
                    mMediaView = (MediaView) v;
                }
            }
            try {
                if (mNativeAd instanceof NativeAd && mMediaView != null && mAdIconView != null) {
                    ((NativeAd) mNativeAd).registerViewForInteraction(view, mMediaView, mAdIconView, list);
                } else if (mNativeAd instanceof NativeBannerAd && mAdIconView != null) {
                    ((NativeBannerAd) mNativeAd).registerViewForInteraction(view, mAdIconView, list);
                }
            } catch (Exception e) {
                // An exception thrown by the SDK during registration is reported as false.
                return false;
            }
            return true;
        }

        public void loadAd(boolean isNativeBannerAd, String payLoad) {
            mIsNativeBannerAd = isNativeBannerAd;

            MLog.d(TAG, "Facebook placementId: " + mPlacementId + " ,IsNativeBannerAd: " + isNativeBannerAd);

            // The banner flag fixes which Facebook class is built; updateData later passes the
            // same flag on via setIsNativeBannerAd.
            if (isNativeBannerAd) {
                MLog.d(TAG, "request facebook NativeBanner AD");
                mNativeAd = new NativeBannerAd(mContext, mPlacementId);
            } else {
                MLog.d(TAG, "request facebook Native AD");
                mNativeAd = new NativeAd(mContext, mPlacementId);
            }

            if (TextUtils.isEmpty(payLoad)) {
                MLog.d(TAG, "loaded->request facebook waterfull native ad");
                mNativeAd.loadAd(mNativeAd.buildLoadAdConfig()
                        .withAdListener(this)
                        .build());
            } else {
                MLog.d(TAG, "loaded->request facebook bid native ad");
                mNativeAd.loadAd(mNativeAd.buildLoadAdConfig()
                        .withAdListener(this)
                        .withBid(payLoad)
                        .build());
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            MLog.d(TAG, "ErrorCode:" + adError.getErrorCode() + " ,ErrorMessage: " + adError.getErrorMessage());
            notifyNativeAdFailed(String.valueOf(adError.getErrorCode()));
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Ignores callbacks for another ad object, or arriving after unregisterView has nulled
            // mNativeAd, and reports them as failures.
            if (mNativeAd == null || mNativeAd != ad) {
                notifyNativeAdFailed("response is null");
                return;
            }
            try {
                // Fields are copied before notifying, so listeners see a filled-in ad;
                // OutOfMemoryError needs its own catch because it is an Error, not an Exception.
                updateData();
                notifyNativeAdLoaded(this);
            } catch (OutOfMemoryError e) {
                notifyNativeAdFailed("fb oom");
            } catch (Exception e) {
                notifyNativeAdFailed("fb exception");
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            notifyNativeAdClick(this);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            notifyNativeAdImpression(this);
        }

        /**
         * Destroys the MediaViews first, then unregisters and destroys the Facebook ad; any
         * exception ends the remaining steps and is not reported.
         */
        @Override
        public void unregisterView() {
            try {
                if (mMediaView != null) {
                    mMediaView.destroy();
                    mMediaView = null;
                }
                if (mAdIconView != null) {
                    mAdIconView.destroy();
                    mAdIconView = null;
                }
                if (mNativeAd != null) {
                    mNativeAd.unregisterView();
                    mNativeAd.destroy();
                    mNativeAd = null;
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onMediaDownloaded(Ad ad) {
            MLog.i(TAG, "Native ad finished downloading all assets.");
        }

        @Override
        public String getRawString(int index) {
            // No raw strings are exposed; every index yields an empty string.
            return "";
        }

        private void updateData() {
            if (mNativeAd == null) {
                return;
            }

            if (mNativeAd.getAdCoverImage() != null) {
                setAdCoverImageUrl(mNativeAd.getAdCoverImage().getUrl());
            }
            if (mNativeAd.getAdIcon() != null) {
                setAdIconUrl(mNativeAd.getAdIcon().getUrl());
            }

            // The advertiser name serves as the title; a missing star rating becomes 0, and absent
            // cover or icon images leave those URLs unset.
            setTitle(mNativeAd.getAdvertiserName());
            setAdBody(mNativeAd.getAdBodyText());
            setAdCallToAction(mNativeAd.getAdCallToAction());
            setAdSocialContext(mNativeAd.getAdSocialContext());
            setAdStarRate(mNativeAd.getAdStarRating() != null ? mNativeAd.getAdStarRating().getValue() : 0);
            setIsNativeBannerAd(mIsNativeBannerAd);
        }

    }
}
