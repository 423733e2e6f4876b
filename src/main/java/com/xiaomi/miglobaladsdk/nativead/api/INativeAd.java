package com.xiaomi.miglobaladsdk.nativead.api;

import android.content.Context;
import android.view.View;

import com.xiaomi.miglobaladsdk.advalue.AdImpressValue;
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRenderer;

import java.util.List;
import java.util.Map;

/**
 * INativeAd对外暴露原生广告接口
 */
public interface INativeAd {

    /**
     * Callback that reports a click on the given ad back to whoever set it through
     * setAdOnClickListener.
     */
    interface IAdOnClickListener {
        void onAdClick(INativeAd ad);
    }

    interface ImpressionListener {
        void onLoggingImpression(INativeAd ad);
    }

    /**
     * Unlike the other ad callbacks this one receives a Context and a position type rather than
     * the ad itself.
     */
    interface IOnAdCloseListener {
        void onAdClose(Context context, int positionType);
    }

    interface IOnAdRewardedListener {
        void onAdRewarded(INativeAd ad);
    }

    interface IOnAdCompletedListener {
        void onAdCompleted(INativeAd ad);
    }

    interface IOnBannerClosedListener {
        void onBannerClosed();
    }

    interface IOnAdDismissedListener {
        void onAdDismissed(INativeAd ad);
    }

    /**
     * The reason value is passed through exactly as the implementation supplies it.
     */
    interface IOnAdDislikedListener {
        void onAdDisliked(INativeAd ad, int reason);
    }

    /**
     * Parameters come through as one unparsed string, and any parsing is left to the receiver.
     */
    interface IOnQuarterListener {
        void onQuartered(String parameters);
    }

    /**
     * VideoLifecycleCallbacks interface for communicating video ad lifecycle events back to publishers.
     */
    interface VideoLifecycleCallbacks {


        /**
         * Called when the video ad has started playing.
         */
        void onVideoStart();

        /**
         * Called when the video ad has been paused.
         */
        void onVideoPause();

        /**
         * Called when the video ad continues playing.
         */
        void onVideoPlay();

        /**
         * Called when the video ad has been muted or unmuted.
         */
        void onVideoMute(boolean isMuted);

        /**
         * Called when the video ad has ended.
         */
        void onVideoEnd();

    }

    /**
     * 获取原生对象
     *
     * @return 返回广告对象
     */
    Object getAdObject();

    /**
     * 获取广告类型名称
     *
     * @return 广告类型
     */
    String getAdTypeName();

    /**
     * 获取广告包名
     *
     * @return 广告包名
     */
    String getAdPackageName();

    /**
     * 注册自渲染view，实现展示等效果
     *
     * @param adContentView 广告内容view
     */

    boolean registerViewForInteraction(View adContentView);

    /**
     * 注册自渲染view，实现展示、点击等广告效果
     *
     * @param adContentView  adContentView 广告内容view
     * @param clickableViews 广告内需要被点击的view集合
     */
    boolean registerViewForInteraction(View adContentView, List<View> clickableViews);

    /**
     * 注册自渲染view，实现展示、点击等广告效果
     *
     * @param adContentView  adContentView 广告内容view
     * @param clickableViews 广告内需要被点击的view集合
     * @param creativeViews  创意view
     */
    boolean registerViewForInteraction(View adContentView, List<View> clickableViews, final View... creativeViews);


    /**
     * 注册自渲染view，实现展示、点击等广告效果
     *
     * @param adContentView  adContentView 广告内容view
     * @param clickableViews 广告内需要被点击的view集合
     */
    boolean registerViewForInteraction_withExtraReportParams(View adContentView, List<View> clickableViews, Map<String, String> extraReportParams);

    /**
     * 注册自渲染view，实现展示、点击等广告效果
     *
     * @param adContentView      adContentView 广告内容view
     * @param extraReportParams  外部上报参数
     */
    boolean registerViewForInteraction_withExtraReportParams(View adContentView,  Map<String, String> extraReportParams);

    /**
     * 注册自渲染view，实现展示、点击等广告效果
     *
     * @param adContentView      adContentView 广告内容view
     * @param clickableViews     广告内需要被点击的view集合
     * @param extraReportParams  外部上报参数
     * @param creativeViews      创意view
     */
    boolean registerViewForInteraction_withExtraReportParams(View adContentView, List<View> clickableViews, Map<String, String> extraReportParams, final View... creativeViews);

    /**
     * 创建广告view
     *
     * @param context 上下文对象
     */
    View createAdView(Context context);

    /**
     * 获取SDK自渲染view
     *
     * @return 本地自渲染view
     */
    View getAdView();

    /**
     * 解除注册的view，防止内存泄漏
     */
    void unregisterView();


    /**
     * 开发者主动触发dislike,并上报给服务器
     *
     * @param context 上下文对象
     */
    void dislikeAndReport(Context context);


    /**
     * 开发者主动触发dislike,并上报给服务器
     *
     * @param context     上下文对象
     * @param dislikeType 用户选择dislike的选项
     */
    void dislikeAndReport(Context context, int dislikeType);


    /**
     * 广告设置监听器
     *
     * @param l 监听器
     */
    void setAdOnClickListener(IAdOnClickListener l);

    /**
     * Each setter below holds one listener of its kind, so by the setter convention a second call
     * replaces the first.
     */
    void setImpressionListener(ImpressionListener l);

    void setAdCloseListener(IOnAdCloseListener l);

    void setOnAdRewardedListener(IOnAdRewardedListener l);

    void setOnAdCompletedListener(IOnAdCompletedListener l);

    void setOnAdDismissedListener(IOnAdDismissedListener l);

    void setOnAdDislikedListener(IOnAdDislikedListener l);


    void setBannerClosedListener(IOnBannerClosedListener l);

    /**
     * 设置视频播放监听器
     */
    void setVideoLifecycleCallbacks(VideoLifecycleCallbacks l);

    /**
     * Pauses and resumes the ad's audio; the two calls are meant to be used as a pair.
     */
    void setAudioPause();

    void setAudioResume();

    boolean isOpenAd();

    boolean isNativeAd();

    boolean isNativeBannerAd();

    boolean isBannerAd();

    boolean isDownLoadApp();

    boolean isTestAd();


    /**
     * 获取Dsp放置位ID
     */
    String getDspPlacementID();

    /**
     * 获取mi放置位ID
     */
    String getMiPlacementID();

    String getAdEx();

    String getCategoryName();

    int getAdPriorityIndex();

    /**
     * 广告标题
     */
    String getAdTitle();

    /**
     * 广告内容(文本)
     */
    String getAdBody();

    /**
     * 获取广告渲染器
     */
    AdRenderer getAdRenderer();

    /**
     * 行动召唤按钮文案
     */
    String getAdCallToAction();

    /**
     * 广告的好评星级
     */
    double getAdStarRating();

    /**
     * 广告权重
     */
    int getAdWeight();

    /**
     * DSP权重
     */
    Map<String, Integer> getDspWeight();


    /**
     * 获取广告内容图像(大图)的URL
     */
    String getAdCoverImageUrl();

    /**
     * 获取广告图标的URL
     */
    String getAdIconUrl();

    /**
     * 获取社交内容
     */
    String getAdSocialContext();

    /**
     * 视频广告时长
     */
    float getAudioDuration();

    /**
     * Records the view point label used when the ad is shown, the same label the manager passes
     * into getAdWithViewWhen.
     */
    void setViewWhen(String when);

    long getAdId();

    /**
     * When this returns true the ad should not be shown; the expiry window ties in with each
     * adapter's getDefaultCacheTime.
     */
    boolean hasExpired();

    /**
     * Stores the time the ad object was obtained, and getGetAdLatency is then measured from this
     * value.
     */
    void setGetAdTime(long getAdObjectTime);

    long getGetAdLatency();

    /**
     * The int type argument tells apart different kinds of impression value.
     */
    void setAdImpressValue(AdImpressValue adImpressValue, int type);

    AdImpressValue getAdImpressValue();

}
