/*
 * Holds the state and default behaviour of a loaded ad. Adapters fill creative and placement
 * fields through setters, and getters hand them back. View, renderer, interaction, audio and
 * pricing methods return null, false, 0 or a fixed value until a subclass overrides them. Two
 * clocks are kept: the creation time fixed at construction plus setCacheTime drive hasExpired, and
 * setGetAdTime drives getGetAdLatency. Event listeners are stored by their setters and fired by
 * the matching notify methods, each of which does nothing while its listener is unset.
 */
package com.xiaomi.miglobaladsdk.nativead.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.advalue.AdImpressValue;
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRenderer;

import java.util.List;
import java.util.Map;

public abstract class BaseNativeAd extends ICustomAd{
    /**
     * Public string constants; no method of this class reads any of them.
     */
    public static final String KEY_AD_TYPE_NAME = "ad_type_name";
    public static final String KEY_LOAD_CONFIG_ADAPTER = "load_config_adapter";
    public static final String KEY_WEBVIEW_SUPPORTED = "support_webview";
    public static final String KEY_DCID = "dcid";
    public static final String KEY_CACHE_TIME = "cache_time";
    public static final String KEY_CONFIG_BUCKETID = "configBucketId";
    public static final String KEY_AUDIO_TYPE = "audio_type";
    public static final String KEY_MOPUB_NATIVE_RENDER = "mopub_native_render";
    /**
     * Protected so subclasses can read it directly; it stays null until setExtraReportParams runs,
     * and the map is kept by reference.
     */
    protected Map<String, String> mExtraReportParams;
    public static final String KEY_NATIVE_MEDIA_ASPECT_RATIO = "native_media_aspect_ratio";
    public static final String KEY_PAY_LOAD = "payLoad";
    public static final String KEY_LOAD_LIST = "ad_load_list";
    public static final String KEY_AD_LOADING_VIEW = "ad_loading_view";
    public static final String KEY_AD_CONTAINER_VIEW = "ad_container_view";
    public static final String KEY_CHECK_VIEW = "cm_check_view";
    public static final String KEY_EXCEPT_PACKAGES = "except_packages";
    public static final String KEY_APP_ID = "appid";
    public static final String KEY_BANNER_AD_SIZES = "banner_ad_sizes";
    public static final String KEY_CONTAINER_HEIGHT = "container_height";
    public static final String KEY_CONTAINER_WIDTH = "container_width";
    public static final String KEY_EXTRA_GAID = "extra_gaid";
    public static final String KEY_EXTRA_OBJECT = "extra_object";
    public static final String KEY_FLOOR_PRICE = "floorPrice";
    public static final String KEY_IMG_WIDTH = "imgWidthFromMedia";
    public static final String KEY_IS_ADAPTIVE_BANNER = "is_adaptivebanner";
    public static final String KEY_IS_ASYNC = "isAsync";
    public static final String KEY_IS_AUDIO = "is_audio";
    public static final String KEY_IS_BANNER = "is_banner";
    public static final String KEY_IS_INSTREAM = "is_instream";
    public static final String KEY_IS_NATIVE_BANNER = "is_native_banner";
    public static final String KEY_IS_NON_PERSONALIZED_AD = "is_non_personalized_ad";
    public static final String KEY_IS_OPEN_AD = "isOpenAd";
    public static final String KEY_LAUNCHER_ACTIVITY = "launcher_activity";
    public static final String KEY_LOAD_SIZE = "load_size";
    public static final String KEY_LOAD_WHEN = "loadWhen";
    public static final String KEY_PLACEMENT_ID = "placementid";
    public static final String KEY_POSITIONID = "positionid";
    public static final String KEY_PRELOAD_WHEN = "preLoadWhen";
    public static final String KEY_RCV_REPORT_RES = "rcv_report_res";
    public static final String KEY_REPORT_PKGNAME = "report_pkg_name";
    public static final String KEY_SUB_POSITION_ID = "sub_position_id";
    public static final String KEY_USER_ACTION = "userAction";
    public static final String KEY_VIEW_WHEN = "viewWhen";

    /**
     * Sentinel that getAdValue returns by default, meaning no paid value is known.
     */
    public static final long    ADMOB_PRICE_NO_PAID = -1;


    private String adIconUrl;
    private String adCoverImageUrl;
    private String adCallToAction;
    private String adTitle;
    private String adBody;
    private double adStarRating;
    private String adPackageName;
    /**
     * Like testAd, bannerAd and openAd, this starts false and changes only through its setter.
     */
    private boolean downloadApp = false;
    private String adEx;

    private boolean testAd = false;

    /**
     * Defaults to 0 until setAdId is called.
     */
    private long adId;
    private String miPlacementID;
    private String dspPlacementID;
    private String categoryName;
    private int adWeight;
    private int adPriorityIndex;
    private Map<String, Integer> dspWeight;
    private List<String> extPics;
    private boolean bannerAd = false;
    private boolean openAd = false;
    /**
     * No initializer, so it defaults to false just like bannerAd and openAd.
     */
    private boolean nativeBannerAd;
    /**
     * Used as the log tag by the default view and renderer methods below.
     */
    public static final String RENDERER = "MyRenderer";
    /**
     * Zero means no request time was recorded, and getGetAdLatency then reports 0.
     */
    private long adRequestTime;
    /**
     * Taken once when the object is built, so expiry counts from creation and not from the request
     * time.
     */
    private long creationTime = System.currentTimeMillis();
    /**
     * Defaults to 0, so hasExpired returns true at once until setCacheTime gives a positive
     * lifetime.
     */
    private long cacheTime;
    private String adSocialContext;

    @Override
    public View getAdView() {
        // Default only logs and returns null, so callers must handle a missing view unless a
        // subclass overrides this.
        MLog.i(RENDERER, "BaseNativeAd getAdView");
        return null;
    }

    @Override
    public AdRenderer getAdRenderer() {
        MLog.i(RENDERER, "BaseNativeAd getAdRenderer");
        return null;
    }

    @Override
    public View createAdView(Context container) {
        MLog.i(RENDERER, "BaseNativeAd createAdView");
        return null;
    }


    @Override
    public long getGetAdLatency() {
        // Elapsed time since the stamp from setGetAdTime, assuming it came from
        // System.currentTimeMillis; for example, a stamp of 1000 read at 1350 gives 350.
        if (this.adRequestTime != 0) {
            return System.currentTimeMillis() - this.adRequestTime;
        }
        return 0;
    }


    @Override
    public boolean isTestAd() {
        return testAd;
    }

    public void setIsDownloadApp(boolean downLoadApp) {
        this.downloadApp = downLoadApp;
    }

    @Override
    public boolean isDownLoadApp() {
        return downloadApp;
    }

    public void setIsTestAd(boolean testAd) {
        this.testAd = testAd;
    }

    @Override
    public boolean isNativeAd() {
        // Defaults to false; subclasses can override it to report true.
        return false;
    }

    public int isLocalAd() {
        // Returns an int rather than a boolean, with -1 as the default.
        return -1;
    }

    public String getAdIconUrl() {
        return adIconUrl;
    }

    public String getAdCoverImageUrl() {
        return adCoverImageUrl;
    }

    public String getAdCallToAction() {
        return adCallToAction;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdBody() {
        return adBody;
    }

    @Override
    public double getAdStarRating() {
        return adStarRating;
    }

    public String getAdPackageName() {
        return adPackageName;
    }

    public String getAdEx() {
        return adEx;
    }

    public long getAdId() {
        return adId;
    }

    public String getMiPlacementID() {
        return miPlacementID;
    }

    @Override
    public String getDspPlacementID() {
        return dspPlacementID;
    }

    public Map<String, Integer> getDspWeight() {
        return dspWeight;
    }
    public String getCategoryName() {
        return categoryName;
    }

    public int getAdWeight() {
        return adWeight;
    }

    public int getAdPriorityIndex() {
        return adPriorityIndex;
    }

    /**
     * 是否为广告位化的AdView
     * @return  true：是AdView化的    false：否
     */
    public boolean isBannerAd() {
        return bannerAd;
    }

    /**
     * 是否为开屏广告
     * @return  true：是开屏的    false：否
     */
    @Override
    public boolean isOpenAd() {
        return  openAd;
    }

    @Override
    public String getAdSocialContext() {
        return adSocialContext;
    }

    public long getAdValue() {
        // Reports the no-paid sentinel, always paired with the fixed currency from
        // getAdCurrencyCode.
        return ADMOB_PRICE_NO_PAID;
    }

    public String getAdCurrencyCode() {
        return "USD";
    }

    @Override
    public AdImpressValue getAdImpressValue() {
        // No impression value is kept here: this returns null, and the setter below discards what
        // it is given.
        return null;
    }

    @Override
    public void setAdImpressValue(AdImpressValue adImpressValue, int type) {
    }

    public String getRealTagID() {
        // Null by default.
        return null;
    }

    public Map<String, String> getExtraReportParams() {
        return mExtraReportParams;
    }

    public List<String> getExtPics() {
        return extPics;
    }

    public String getRawString(int type) {
        // Returns an empty string whatever type is passed.
        return "";
    }

    public boolean isNativeBannerAd() {
        return nativeBannerAd;
    }


    public void setExtraReportParams(Map<String, String> params) {
        // Stored by reference, so later changes the caller makes to the map show through
        // getExtraReportParams.
        this.mExtraReportParams = params;
    }

    public void setExtPics(List<String> pics) {
        this.extPics = pics;
    }

    public void setAdIconUrl(@NonNull String adIconUrl) {
        this.adIconUrl = adIconUrl;
    }

    public void setAdCoverImageUrl(@NonNull String adCoverImageUrl) {
        this.adCoverImageUrl = adCoverImageUrl;
    }

    public void setAdSocialContext(@Nullable String adSocialContext) {
        this.adSocialContext = adSocialContext;
    }

    public void setAdCallToAction(@Nullable String adCallToAction) {
        this.adCallToAction = adCallToAction;
    }

    public void setTitle(@NonNull String adTitle) {
        this.adTitle = adTitle;
    }

    public void setAdBody(@Nullable String adBody) {
        this.adBody = adBody;
    }

    /**
     * Stored as given, with no range check on the rating.
     */
    public void setAdStarRate(double adStarRating) {
        this.adStarRating = adStarRating;
    }

    public void setPackageName(@NonNull String adPackageName) {
        this.adPackageName = adPackageName;
    }

    public void setAdEx(@Nullable String adEx) {
        this.adEx = adEx;
    }

    public void setAdId(@Nullable long adId) {
        this.adId = adId;
    }

    public void setMiPlacementID(String miPlacementID) {
        this.miPlacementID = miPlacementID;
    }

    public void setDspPlacementID(String dspPlacementID) {
        this.dspPlacementID = dspPlacementID;
    }

    /**
     * Stored by reference, so the caller's later edits to the map are visible through
     * getDspWeight.
     */
    public void setDspWeight(Map<String, Integer> dspWeight) {
        this.dspWeight = dspWeight;
    }
    public void setCategoryName(@NonNull String categoryName) {
        this.categoryName = categoryName;
    }

    public void setAdWeight(int adWeight) {
        this.adWeight = adWeight;
    }

    public void setAdPriorityIndex(int adPriorityIndex) {
        this.adPriorityIndex = adPriorityIndex;
    }


    /**
     * 设置是否为广告位化的AdView
     * @param adFlag  true:该nativeAd是AdView化的  false：非带子化的nativeAd
     */
    public void setBannerAd(boolean adFlag) {
        bannerAd = adFlag;
    }

    /**
     * 设置是否为开屏广告
     * @param adFlag  true:是开屏广告  false：不是开屏广告
     */
    public void setOpenAd(boolean adFlag) {
        openAd = adFlag;
    }

    /**
     * Lifetime in milliseconds measured from creationTime; for example, created at 10000 with a
     * value of 3000, the ad counts as expired from 13000 onward.
     */
    public void setCacheTime(long value) {
        cacheTime = value;
    }


    /**
     * Its stamp is the base for getGetAdLatency; passing 0 puts latency back to unset.
     */
    public void setGetAdTime(long requestTime) {
        this.adRequestTime = requestTime;
    }

    @Override
    public boolean hasExpired() {
        // Uses >=, so the ad is already expired at exactly creationTime + cacheTime; with the
        // default cacheTime of 0 this is true immediately.
        return System.currentTimeMillis() - creationTime >= cacheTime;
    }


    public void setIsNativeBannerAd(boolean isNativeBannerAd) {
        this.nativeBannerAd = isNativeBannerAd;
    }


    /**
     * Impression listener that passes impression events into the app.
     */
    private ImpressionListener impressionListener;

    /**
     * AdOnClickListener that passes click events from the native ad SDK into the app.
     */
    private IAdOnClickListener adOnClickListener;
    /**
     * These listeners stay null until set, and each notify method checks for null before calling.
     */
    private IOnQuarterListener onQuarterListener;
    private IOnAdRewardedListener onAdRewardedListener;
    private IOnAdCompletedListener onAdCompletedListener;
    private IOnAdDismissedListener onAdDismissedListener;

    /**
     Dislike Click listener that passes dislike events from the developer.
     */

    private IOnAdCloseListener adCloseListener;
    /**
     * VideoLifecycleCallbacks that passes playback lifecycle events.
     */
    private VideoLifecycleCallbacks videoLifecycleCallbacks;

    /**
     * Passing null clears the listener, so later impression notifications are dropped.
     */
    public void setImpressionListener(@Nullable ImpressionListener listener) {
        this.impressionListener = listener;
    }

    public void setAdOnClickListener(@Nullable IAdOnClickListener listener) {
        this.adOnClickListener = listener;
    }
    public void setOnQuarterListener(@Nullable IOnQuarterListener listener) {
        this.onQuarterListener = listener;
    }

    @Override
    public void setOnAdRewardedListener(@Nullable IOnAdRewardedListener listener) {
        this.onAdRewardedListener = listener;
    }

    @Override
    public void setOnAdCompletedListener(@Nullable IOnAdCompletedListener listener) {
        this.onAdCompletedListener = listener;
    }

    /**
     * Ignores the listener; dislike events reach the app only through setAdCloseListener and
     * notifyAdDislike.
     */
    @Override
    public void setOnAdDislikedListener(@Nullable IOnAdDislikedListener listener) {

    }

    public void setAdCloseListener(IOnAdCloseListener listener) {
        this.adCloseListener = listener;

    }

    public void setOnAdDismissedListener(@Nullable IOnAdDismissedListener listener) {
        this.onAdDismissedListener = listener;
    }

    /**
     * Forwards the context and reason code unchanged to the close listener, if one is set.
     */
    public void notifyAdDislike(Context context, int reason) {
        if (this.adCloseListener != null) {
            this.adCloseListener.onAdClose(context, reason);
        }
    }

    /**
     * The listener receives the ad passed in, not necessarily this object.
     */
    public void notifyNativeAdClick(INativeAd nativeAd) {
        if (adOnClickListener != null) {
            adOnClickListener.onAdClick(nativeAd);
        }
    }
    public void notifyNativeAdImpression(INativeAd nativeAd) {
        if (impressionListener != null) {
            impressionListener.onLoggingImpression(nativeAd);
        }
    }

    /**
     * The position string is passed through unchanged.
     */
    public void notifyQuarterReached(String position) {
        if (onQuarterListener != null) {
            onQuarterListener.onQuartered(position);
        }
    }

    /**
     * The rewarded, completed and dismissed notifications each go to their own listener, and each
     * is skipped when that listener is null.
     */
    public void notifyRewardedAdRewarded(INativeAd nativeAd) {
        if (onAdRewardedListener != null) {
            onAdRewardedListener.onAdRewarded(nativeAd);
        }
    }

    public void notifyRewardedAdCompleted(INativeAd nativeAd) {
        if (onAdCompletedListener != null) {
            onAdCompletedListener.onAdCompleted(nativeAd);
        }
    }

    public void notifyRewardedAdDismissed(INativeAd nativeAd) {
        if (onAdDismissedListener != null) {
            onAdDismissedListener.onAdDismissed(nativeAd);
        }
    }


    @Override
    public void setVideoLifecycleCallbacks(@Nullable VideoLifecycleCallbacks callbacks) {
        this.videoLifecycleCallbacks = callbacks;
    }


    /**
     * All five video notifications share one callbacks object, so setting new callbacks replaces
     * the old ones for every video event.
     */
    public void notifyVideoEnd() {
        if (null != videoLifecycleCallbacks) {
            videoLifecycleCallbacks.onVideoEnd();
        }
    }
    public void notifyVideoMute(boolean isMuted) {
        if (null != videoLifecycleCallbacks) {
            videoLifecycleCallbacks.onVideoMute(isMuted);
        }
    }
    public void notifyVideoPause() {
        if (null != videoLifecycleCallbacks) {
            videoLifecycleCallbacks.onVideoPause();
        }
    }
    public void notifyVideoPlay() {
        if (null != videoLifecycleCallbacks) {
            videoLifecycleCallbacks.onVideoPlay();
        }
    }
    public void notifyVideoStart() {
        if (null != videoLifecycleCallbacks) {
            videoLifecycleCallbacks.onVideoStart();
        }
    }

    @Override
    public void dislikeAndReport(Context context) {
    }

    @Override
    public void dislikeAndReport(Context context, int position) {
    }

    /**
     * Returns false, meaning no view was registered; every registerViewForInteraction variant here
     * behaves the same until a subclass overrides it.
     */
    public boolean registerViewForInteraction(Activity activity) {
        return false;
    }

    @Override
    public boolean registerViewForInteraction(View adView, List<View> clickViews) {
        return false;
    }

    @Override
    public boolean registerViewForInteraction(View adView, List<View> clickViews, View... changeAreas) {
        return false;
    }

    @Override
    public boolean registerViewForInteraction_withExtraReportParams(View adView, Map<String, String> reportParams) {
        return false;
    }

    @Override
    public boolean registerViewForInteraction_withExtraReportParams(View adView, List<View> clickViews, Map<String, String> reportParams) {
        return false;
    }

    @Override
    public boolean registerViewForInteraction_withExtraReportParams(View adView, List<View> clickViews, Map<String, String> reportParams, View... changeAreas) {
        return false;
    }

    @Override
    public float getAudioDuration() {return 0;}

    /**
     * setAudioPause and setAudioResume do nothing by default.
     */
    @Override
    public void setAudioPause(){}

    @Override
    public void setAudioResume(){}

    /**
     * The value is ignored here.
     */
    @Override
    public void setViewWhen(String viewWhen){}

    /**
     * The listener is discarded, so a banner close is never reported from this class.
     */
    public void setBannerClosedListener(IOnBannerClosedListener onBannerClosedListener){}

}
