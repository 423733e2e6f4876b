package com.xiaomi.miglobaladsdk.nativead.api;

import android.app.Activity;

import com.xiaomi.miglobaladsdk.bannerad.BannerAdSize;

import java.lang.ref.WeakReference;

/**
 * 额外的加载配置属性
 */
public class LoadConfigBean {

    /**
     * Sets the corner of the media view where the AdChoices icon is placed.
     */
    public enum NativeAdOptions {
        /**
         * A constant that specifies the AdChoices icon will be placed in the top left corner of the media view
         */
        ADCHOICES_TOP_LEFT,
        /**
         * A constant that specifies the AdChoices icon will be placed in the top right corner of the media view
         */
        ADCHOICES_TOP_RIGHT,
        /**
         * A constant that specifies the AdChoices icon will be placed in the bottom right corner of the media view
         */
        ADCHOICES_BOTTOM_RIGHT,
        /**
         * A constant that specifies the AdChoices icon will be placed in the bottom left corner of the media view
         */
        ADCHOICES_BOTTOM_LEFT,

    }

    /**
     * All fields are final and copied once from the Builder, so a built bean cannot be changed
     * afterwards.
     */
    public final NativeAdOptions positionAB;
    public final String cuppContentUrl; //cupp内容链接
    public final int adSize;
    public final boolean isPalaceAd;
    /**
     * If setBannerAdParameter was never called, or was called with null, this stays at the Builder
     * default of -1, which marks it as unset. The height falls back to 0 in the same case.
     */
    public final int bannerWidth;
    public final int bannerHeight;
    public final boolean isWebBannerSupported;
    public final boolean isAdaptiveBanner;
    /**
     * Held weakly so that a config kept past the Activity's life does not stop the Activity from
     * being collected. get() may return null.
     */
    public final WeakReference<Activity> initActivity;
    public final Object mopubRender;
    public final int mediaAspectRatio; //视频宽高比例，默认：0
    public final int imgWidth; //图像宽度

    /**
     * Package-private, so a bean can only be made through Builder.build().
     */
    LoadConfigBean(Builder builder) {
        this.positionAB = builder.nativeAdOptionsAB;
        this.cuppContentUrl = builder.cuppContentUrl;
        this.adSize = builder.adSize;
        this.isPalaceAd = builder.isPalaceAd;
        this.bannerWidth = builder.bannerWidth;
        this.bannerHeight = builder.bannerHeight;
        this.isWebBannerSupported = builder.isWebBannerSupported;
        this.isAdaptiveBanner = builder.isAdaptiveBanner;
        // The WeakReference is always created even when no Activity was set, so initActivity
        // itself is never null, although get() may be.
        this.initActivity = new WeakReference<>(builder.initActivity);
        this.mopubRender = builder.mopubRender;
        this.mediaAspectRatio = builder.mediaAspectRatio;
        this.imgWidth = builder.imgWidth;
    }


    public static final class Builder {
        private String cuppContentUrl;  //cupp内容链接
        /**
         * NativeAdManager copies this value into its own adSize; 0 is the value here when the
         * setter is not called.
         */
        private int adSize;  //每次希望返回的广告数量
        private boolean isPalaceAd;
        private int bannerWidth = -1;
        private int bannerHeight;
        private boolean isAdaptiveBanner;
        /**
         * This defaults to true, unlike the other boolean flags, which default to false.
         */
        private boolean isWebBannerSupported = true;
        private Activity initActivity;
        private Object mopubRender;
        private int mediaAspectRatio; //媒体宽高比例
        private int imgWidth;

        public Builder setCuppContentUrl(String cuppContentUrl) {
            this.cuppContentUrl = cuppContentUrl;
            return this;
        }

        public Builder setNativeAdSize(int nativeAdSize) {
            this.adSize = nativeAdSize;
            return this;
        }

        public Builder setIsPalaceAd(boolean isPalaceAd) {
            this.isPalaceAd = isPalaceAd;
            return this;
        }


        /**
         * A null size leaves both banner fields at their earlier values rather than clearing them.
         */
        public Builder setBannerAdParameter(BannerAdSize bannerAdSize) {
            if (bannerAdSize != null) {
                this.bannerWidth = bannerAdSize.getWidth();
                this.bannerHeight = bannerAdSize.getHeight();
            }
            return this;
        }


        public Builder setIsAdaptiveBanner(boolean isAdaptiveBanner) {
            this.isAdaptiveBanner = isAdaptiveBanner;
            return this;
        }

        public Builder setIsWebViewBannerSupported(boolean isWebViewBannerSupported) {
            this.isWebBannerSupported = isWebViewBannerSupported;
            return this;
        }

        public Builder setActivity(Activity activity) {
            this.initActivity = activity;
            return this;
        }

        public Builder setMopubRender(Object mopubRender) {
            this.mopubRender = mopubRender;
            return this;
        }

        public Builder setMediaAspectRatio(int mediaAspectRatio) {
            this.mediaAspectRatio = mediaAspectRatio;
            return this;
        }


        public Builder setImgWidth(int imgWidth) {
            this.imgWidth = imgWidth;
            return this;
        }

        private NativeAdOptions nativeAdOptionsAB;

        public Builder setNativeAdOptionsAB(NativeAdOptions nativeAdOptionsAB) {
            this.nativeAdOptionsAB = nativeAdOptionsAB;
            return this;
        }

        public LoadConfigBean build() {
            return new LoadConfigBean(this);
        }
    }
}
