/*
 * Renders Audience Network native and banner ads into a layout inflated from a NativeViewBinder.
 * createAdView stores the binder and context, inflates the layout and starts a fresh view-holder
 * cache, so it must run before renderAdView. renderAdView looks up or builds the holder for a
 * view, applies style attributes, and hands off to update. update runs on the UI thread: it fills
 * the text and the call-to-action button, puts new MediaViews into the media and icon containers,
 * and wraps the root's first child in a NativeAdLayout. It then adds an AdOptionsView and
 * registers the clickable views with the ad.
 */
package com.xiaomi.mobileads.facebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeBannerAd;
import com.miui.zeus.logger.MLog;
import model.StyleConfigManager;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRenderer;
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRendererHelper;
import com.xiaomi.miglobaladsdk.nativead.streamad.CardView;
import com.xiaomi.miglobaladsdk.nativead.streamad.NativeViewBinder;
import com.xiaomi.miglobaladsdk.nativead.streamad.NativeViewHolder;
import com.xiaomi.utils.ThreadHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class FacebookAdRenderer extends AdRenderer {

    private static final String TAG = "FacebookAdRenderer";

    @NonNull
    private NativeViewBinder mNativeViewBinder;

    @NonNull
    private WeakHashMap<View, NativeViewHolder> mViewHolderMap;
    private static final int ID_WRAPPING_FRAME = 1001;
    private static final int ID_FACEBOOK_NATIVE_VIEW = 1002;
    private Context mContext;

    /**
     * Only a RelativeLayout root is handled, and only its first child is wrapped; a missing first
     * child leaves the layout untouched.
     */
    private void insertNativeLayout(View mAdView, NativeAdLayout nativeAdLayout) {
        if (mAdView instanceof RelativeLayout) {
            try {
                RelativeLayout originalLayout = (RelativeLayout) mAdView;
                View inner = originalLayout.getChildAt(0);
                if (inner == null) {
                    return;
                }
                if (inner instanceof NativeAdLayout) {
                    // Already wrapped by an earlier render: move the content into the new wrapper.
                    NativeAdLayout oldLayout = (NativeAdLayout) inner;
                    View content = oldLayout.getChildAt(0);
                    if (content == null) {
                        return;
                    }
                    oldLayout.removeView(content);
                    originalLayout.removeView(oldLayout);
                    nativeAdLayout.setLayoutParams(oldLayout.getLayoutParams());
                    nativeAdLayout.addView(content);
                    originalLayout.addView(nativeAdLayout, 0);
                    return;
                }
                // First wrap: the wrapper takes the child's size and margins and the child's own
                // margins are zeroed so they are not applied twice; a non-RelativeLayout params
                // type throws and is caught below.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) inner.getLayoutParams();
                RelativeLayout.LayoutParams nativeLayoutParams = new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
                nativeLayoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
                nativeAdLayout.setLayoutParams(nativeLayoutParams);

                layoutParams.setMargins(0, 0, 0, 0);
                originalLayout.removeView(inner);
                nativeAdLayout.addView(inner);
                // Index 0 keeps the wrapper at the child's former position in the RelativeLayout's
                // drawing order.
                originalLayout.addView(nativeAdLayout, 0);
            } catch (Exception e) {
                MLog.e(TAG, "Couldn't add facebook native ad view. error:", e);
            }

        } else {
            MLog.e(TAG, "Couldn't add facebook native ad view. Wrapping view not found.");
        }

    }

    private void update(@NonNull final View wrappingView, @NonNull final NativeViewHolder nativeViewHolder, @NonNull final INativeAd nativeAd) {
        // All view work is posted to the UI thread, so renderAdView returns before the views are
        // filled.
        ThreadHelper.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRendererHelper.addTextView(nativeViewHolder.titleView, nativeAd.getAdTitle());
                AdRendererHelper.addTextView(nativeViewHolder.summaryView, nativeAd.getAdBody());
                AdRendererHelper.addCtaButton(nativeViewHolder.callToActionView, nativeAd.getAdCallToAction());

                // Each render creates new media and icon MediaViews tagged with the SDK's native
                // component tags; they replace whatever the holder's containers held.
                MediaView mediaView = new MediaView(wrappingView.getContext());
                mediaView.setTag(NativeAdBase.NativeComponentTag.AD_MEDIA);
                CardView mCardView = nativeViewHolder.mediaView;
                if (mCardView != null) {
                    // extraContentViewAdd is called before the container is cleared, and its view
                    // is re-added after the MediaView so it sits on top.
                    View extraView = extraContentViewAdd(mCardView);
                    nativeViewHolder.mediaView.removeAllViews();
                    nativeViewHolder.mediaView.addView(mediaView);
                    if (extraView != null) {
                        nativeViewHolder.mediaView.addView(extraView);
                    }
                }

                MediaView iconView = new MediaView(wrappingView.getContext());
                iconView.setTag(NativeAdBase.NativeComponentTag.AD_ICON);
                ViewGroup mIconView = nativeViewHolder.iconView;
                if (mIconView != null) {
                    nativeViewHolder.iconView.removeAllViews();
                    nativeViewHolder.iconView.addView(iconView);
                }
                // Add choice Button to the mAdView
                NativeAdLayout nativeAdLayout = new NativeAdLayout(wrappingView.getContext());
                // The wrapper must be inserted before the AdOptionsView is built and before
                // registration, since both receive this same NativeAdLayout.
                insertNativeLayout(wrappingView, nativeAdLayout);

                ViewGroup adChoicesContainer = nativeViewHolder.adChoicesContainerView;
                if (adChoicesContainer != null) {
                    try {
                        nativeViewHolder.adChoicesContainerView.removeAllViews();
                        // The cast relies on supports() having accepted only NativeAd or
                        // NativeBannerAd objects; a failure here is logged and leaves the
                        // container empty.
                        AdOptionsView adOptionsView = new AdOptionsView(nativeViewHolder.adChoicesContainerView.getContext(), (NativeAdBase) nativeAd.getAdObject(), nativeAdLayout);

                        ViewGroup.LayoutParams params = adOptionsView.getLayoutParams();
                        // Checks if the layout params of the ad options view has already been set.
                        if (params instanceof RelativeLayout.LayoutParams) {
                            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_END);
                        }

                        nativeViewHolder.adChoicesContainerView.addView(adOptionsView);
                    } catch (Exception e) {
                        MLog.e(TAG, "error:", e);
                    }
                }
                //注册可点击view
                List<View> clickViewList = new ArrayList<>();
                // Title, summary, media and icon are registered only when the style configuration
                // marks them clickable; the call-to-action view is always registered.
                if (isTitleClickable(nativeViewHolder.titleView)) {
                    clickViewList.add(nativeViewHolder.titleView);
                }
                if (isSummaryClickable(nativeViewHolder.summaryView)) {
                    clickViewList.add(nativeViewHolder.summaryView);
                }
                if (isMediaClickable(mediaView)) {
                    clickViewList.add(mediaView);
                }
                if (isIconClickable(iconView)) {
                    clickViewList.add(iconView);
                }
                clickViewList.add(nativeViewHolder.callToActionView);
                MLog.d(TAG, "registerViewForInteraction: " + nativeAd);
                // Registration uses the wrapping NativeAdLayout and the newly created media and
                // icon views.
                nativeAd.registerViewForInteraction(nativeAdLayout, clickViewList, mediaView, iconView);
                setAdxClickListener(mContext, nativeAd, nativeViewHolder);

            }
        });
    }


    @NonNull
    @Override
    public View createAdView(@NonNull Context ctx, @Nullable final NativeViewBinder nativeViewBinder) {
        MLog.i(TAG, "createAdView");
        mNativeViewBinder = nativeViewBinder;
        mContext = ctx;
        mViewHolderMap = new WeakHashMap<>();

        // Inflated without a parent; each call replaces the binder, context and holder cache, so
        // holders cached for earlier views are dropped.
        return LayoutInflater.from(ctx).inflate(mNativeViewBinder.layoutId, null, false);
    }

    @Override
    public void renderAdView(@NonNull View view, @NonNull INativeAd nativeAd, Map<String, StyleConfigManager.StyleAttribute> attributes) {
        NativeViewHolder nativeViewHolder;
        MLog.i(TAG, "renderAdView");
        // Guards against renderAdView running before createAdView has created the cache.
        if (mViewHolderMap == null) {
            MLog.e(TAG, "ViewHolderMap is null");
            return;
        }
        mAttributes = (Map) attributes;
        nativeViewHolder = mViewHolderMap.get(view);
        if (nativeViewHolder == null) {
            // The holder is built once per root view and reused on later renders; the WeakHashMap
            // drops the entry when the view is no longer referenced elsewhere.
            nativeViewHolder = NativeViewHolder.fromAdViewBinder(view, mNativeViewBinder);
            mViewHolderMap.put(view, nativeViewHolder);
        }
        if (nativeViewHolder == null) {
            MLog.e(TAG, "NativeViewHolder is null");
            return;
        }
        modifyViewAttributes(nativeViewHolder);
        update(view, nativeViewHolder, nativeAd);
    }

    @Override
    public boolean supports(@NonNull INativeAd nativeAd) {
        // A null ad is rejected with an explicit exception rather than answered false.
        if (nativeAd == null) {
            throw new NullPointerException("FacebookAdRenderer supports: nativeAd is null!");
        }

        return nativeAd.getAdObject() instanceof NativeAd || nativeAd.getAdObject() instanceof NativeBannerAd;
    }
}
