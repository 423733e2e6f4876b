// Stand-in for an ad service: Yandex Mobile Ads (plain stand-in, see standin.ads.StandInAds).
package com.yandex.mobile.ads.nativeads;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class NativeAdViewBinder {
    final NativeAdView nativeAdView;
    final TextView titleView;
    final TextView bodyView;
    final Button callToActionView;
    final TextView sponsoredView;
    final TextView ageView;
    final TextView warningView;
    final TextView domainView;
    final ImageView iconView;
    final ImageView feedbackView;
    final MediaView mediaView;

    NativeAdViewBinder(Builder b) {
        nativeAdView = b.mNativeAdView;
        titleView = b.mTitleView;
        bodyView = b.mBodyView;
        callToActionView = b.mCallToActionView;
        sponsoredView = b.mSponsoredView;
        ageView = b.mAgeView;
        warningView = b.mWarningView;
        domainView = b.mDomainView;
        iconView = b.mIconView;
        feedbackView = b.mFeedbackView;
        mediaView = b.mMediaView;
    }

    public NativeAdView getNativeAdView() {
        return nativeAdView;
    }

    public static class Builder {
        private final NativeAdView mNativeAdView;
        private TextView mTitleView;
        private TextView mBodyView;
        private Button mCallToActionView;
        private TextView mSponsoredView;
        private TextView mAgeView;
        private TextView mWarningView;
        private TextView mDomainView;
        private ImageView mIconView;
        private ImageView mFeedbackView;
        private MediaView mMediaView;

        public Builder(NativeAdView nativeAdView) {
            mNativeAdView = nativeAdView;
        }

        public Builder setTitleView(TextView view) {
            mTitleView = view;
            return this;
        }

        public Builder setBodyView(TextView view) {
            mBodyView = view;
            return this;
        }

        public Builder setCallToActionView(Button view) {
            mCallToActionView = view;
            return this;
        }

        public Builder setSponsoredView(TextView view) {
            mSponsoredView = view;
            return this;
        }

        public Builder setAgeView(TextView view) {
            mAgeView = view;
            return this;
        }

        public Builder setWarningView(TextView view) {
            mWarningView = view;
            return this;
        }

        public Builder setDomainView(TextView view) {
            mDomainView = view;
            return this;
        }

        public Builder setIconView(ImageView view) {
            mIconView = view;
            return this;
        }

        public Builder setFeedbackView(ImageView view) {
            mFeedbackView = view;
            return this;
        }

        public Builder setMediaView(MediaView view) {
            mMediaView = view;
            return this;
        }

        public NativeAdViewBinder build() {
            return new NativeAdViewBinder(this);
        }
    }
}
