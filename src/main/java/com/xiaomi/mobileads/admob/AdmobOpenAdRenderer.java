/*
 * Renders a loaded AdMob native ad into a layout inflated from the caller's view binder.
 * createAdView inflates the layout and resets the per-view holder cache. renderAdView then finds
 * or builds the holder, applies open-ad styling, fills a new NativeAdView with title, body, media,
 * icon and call-to-action views, and moves the layout's content inside that NativeAdView.
 * createAdView has to run first, because renderAdView returns early while the holder map is null.
 */
package com.xiaomi.mobileads.admob;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.miui.zeus.logger.MLog;
import model.StyleConfigManager;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRenderer;
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRendererHelper;
import com.xiaomi.miglobaladsdk.nativead.streamad.NativeViewBinder;
import com.xiaomi.miglobaladsdk.nativead.streamad.NativeViewHolder;
import com.xiaomi.utils.ThreadHelper;

import java.util.Map;
import java.util.WeakHashMap;

public class AdmobOpenAdRenderer extends AdRenderer {

    private static final String TAG = "AdmobAdRenderer";

    private static final int ID_WRAPPING_FRAME = 1001;

    private static final int ID_ADMOB_NATIVE_VIEW = 1002;

    private Context mContext;

    private NativeViewBinder mNativeViewBinder;

    /**
     * Weak keys let a holder go away with its view. The map is replaced on each createAdView.
     */
    private WeakHashMap<View, NativeViewHolder> mViewHolderMap;

    /**
     * 将inflatedView的首个子View移入广告View，再将广告View添加至inflatedView中
     */
    public static void insertUnifiedAdView(NativeAdView adView, View inflatedView, boolean keepChildMargins) {
        // Works only on a RelativeLayout root. If the first child is a NativeAdView from an
        // earlier render, its content is taken out with the old view's layout params and the old
        // view is removed, so repeated renders do not nest NativeAdViews.
        if (inflatedView instanceof RelativeLayout) {
            try {
                adView.setId(ID_ADMOB_NATIVE_VIEW);
                RelativeLayout wrappingFrameLayout = (RelativeLayout) inflatedView;
                View mainView = wrappingFrameLayout.getChildAt(0);
                if (mainView instanceof NativeAdView) {
                    NativeAdView oldAdView = (NativeAdView) mainView;
                    mainView = oldAdView.getChildAt(0);
                    if (mainView != null) {
                        oldAdView.removeView(mainView);
                        mainView.setLayoutParams(oldAdView.getLayoutParams());
                    }
                    wrappingFrameLayout.removeView(oldAdView);
                }
                if (mainView == null) {
                    return;
                }
                // With keepChildMargins, the content's size and margins move onto the NativeAdView
                // and the content's own margins become zero, so the spacing is applied once. For
                // example, a 16px left margin on the child ends up only on the wrapper.
                if (keepChildMargins) {
                    RelativeLayout.LayoutParams oldLayoutParams = (RelativeLayout.LayoutParams) mainView.getLayoutParams();
                    RelativeLayout.LayoutParams newLayoutParams = new RelativeLayout.LayoutParams(oldLayoutParams.width, oldLayoutParams.height);
                    newLayoutParams.setMargins(oldLayoutParams.leftMargin,
                            oldLayoutParams.topMargin,
                            oldLayoutParams.rightMargin,
                            oldLayoutParams.bottomMargin);
                    adView.setLayoutParams(newLayoutParams);
                    oldLayoutParams.setMargins(0, 0, 0, 0);
                } else {
                    adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                // Removed first because a View can have only one parent before addView.
                wrappingFrameLayout.removeView(mainView);
                adView.addView(mainView);
                wrappingFrameLayout.addView(adView);
            } catch (Exception e) {
                MLog.e(TAG, "Couldn't add Admob native ad view. error:", e);
            }
        } else {
            MLog.e(TAG, "Couldn't add Admob native ad view. Wrapping view not found.");
        }
    }

    private void update(@NonNull final INativeAd nativeAd, @NonNull NativeViewHolder viewHolder, @NonNull NativeAdView adView) {
        MLog.i(TAG, "update: " + nativeAd.getAdTitle() + ", " + nativeAd);
        AdRendererHelper.addTextView(viewHolder.titleView, nativeAd.getAdTitle());
        adView.setHeadlineView(viewHolder.titleView);
        AdRendererHelper.addTextView(viewHolder.summaryView, nativeAd.getAdBody());
        adView.setBodyView(viewHolder.summaryView);

        // A fresh MediaView replaces whatever the holder's media container held. Its match-parent
        // width is set in a posted runnable, which runs after the view is attached.
        if (viewHolder.mediaView != null) {
            final MediaView mediaView = new MediaView(adView.getContext());
            mediaView.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
            mediaView.post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    mediaView.setLayoutParams(layoutParams);
                }
            });
            viewHolder.mediaView.removeAllViews();
            viewHolder.mediaView.addView(mediaView);
            adView.setMediaView(mediaView);
        }

        // The icon ImageView is built even when the holder has no icon container. Its image is
        // loaded in a UI-thread post.
        final ImageView iconView = new ImageView(adView.getContext());
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (viewHolder.iconView != null) {
            viewHolder.iconView.removeAllViews();
            viewHolder.iconView.addView(iconView);
        }
        AdRendererHelper.addCtaButton(viewHolder.callToActionView, nativeAd.getAdCallToAction());
        adView.setCallToActionView(viewHolder.callToActionView);
        ThreadHelper.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRendererHelper.loadImageView(iconView, nativeAd.getAdIconUrl());
            }
        });
        adView.setIconView(viewHolder.iconView);
        // The cast relies on supports() having confirmed that the ad object is an AdMob NativeAd.
        adView.setNativeAd((NativeAd) nativeAd.getAdObject());
    }

    @Override
    public View createAdView(@NonNull Context context, @Nullable NativeViewBinder nativeViewBinder) {
        MLog.i(TAG, "createAdView");
        mNativeViewBinder = nativeViewBinder;
        mContext = context;
        mViewHolderMap = new WeakHashMap<>();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated without a parent; renderAdView later wraps its first child.
        return layoutInflater.inflate(mNativeViewBinder.layoutId, null, false);
    }

    @Override
    public void renderAdView(@NonNull View view, @NonNull final INativeAd nativeAd, Map<String, StyleConfigManager.StyleAttribute> attributes) {
        mAttributes = (Map) attributes;
        MLog.i(TAG, "renderAdView");
        if (mViewHolderMap == null) {
            MLog.e(TAG, "ViewHolderMap is null");
            return;
        }
        NativeViewHolder viewHolder = mViewHolderMap.get(view);
        if (viewHolder == null) {
            viewHolder = NativeViewHolder.fromAdViewBinder(view, mNativeViewBinder);
            mViewHolderMap.put(view, viewHolder);
        }
        if (viewHolder == null) {
            MLog.e(TAG, "NativeViewHolder is null");
            return;
        }
        // A new NativeAdView is made on each render; insertUnifiedAdView unwraps any previous one.
        NativeAdView adView = new NativeAdView(view.getContext());
        // Styling is applied to the holder before update fills it and before the content is moved
        // into the NativeAdView.
        modifyOpenAdView(viewHolder, mContext);
        update(nativeAd, viewHolder, adView);
        insertUnifiedAdView(adView, view, true);
        MLog.d(TAG, "LeakCanary: registerView nativeAd=" + nativeAd.getAdObject());
        // For the AdmobNativeAd wrapper this call only returns true; clicks are tracked through
        // the NativeAdView.
        nativeAd.registerViewForInteraction(viewHolder.mainView);
    }

    @Override
    public boolean supports(@NonNull INativeAd nativeAd) {
        // Null input throws instead of returning false.
        if (nativeAd == null) {
            throw new NullPointerException("AdmobAdRenderer supports: nativeAd is null!");
        }
        return nativeAd.getAdObject() instanceof NativeAd;
    }
}
