/*
 * Renders an AdMob native ad into a layout inflated from the binder's layout id. createAdView
 * inflates the layout and starts a fresh holder cache. renderAdView looks up or builds a
 * NativeViewHolder for the view and fills title, body, media, icon and call-to-action through
 * update. It then wraps the layout's first child in a new NativeAdView so the SDK can track the
 * asset views it was given. createAdView must run first, because renderAdView stops when the
 * holder map is null and relies on the binder that createAdView stores.
 */
package com.xiaomi.mobileads.admob;

import android.content.Context;
import android.text.TextUtils;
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
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRenderer;
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRendererHelper;
import com.xiaomi.miglobaladsdk.nativead.streamad.NativeViewBinder;
import com.xiaomi.miglobaladsdk.nativead.streamad.NativeViewHolder;
import com.xiaomi.utils.ThreadHelper;

import java.util.Map;
import java.util.WeakHashMap;

import model.StyleConfigManager;

/**
 * AdRenderer for AdMob.
 */
public class AdmobAdRenderer extends AdRenderer {
    private static final String TAG = "AdmobAdRenderer";
    /**
     * Id given to every NativeAdView that insertUnifiedAdView puts into the container.
     */
    private static final int ID_ADMOB_NATIVE_VIEW = 1002;
    private static final int ID_WRAPPING_FRAME = 1001;
    private static final String ADX_ICON = "icon";
    private static final String ADX_SUMMARY = "summary";
    private Context mContext;
    private NativeViewBinder mNativeViewBinder;
    /**
     * Weak keys let a holder be collected once its view is no longer referenced elsewhere; each
     * rendered view gets at most one holder.
     */
    private WeakHashMap<View, NativeViewHolder> mViewHolderMap;

    /**
     * Expects mainView to be a RelativeLayout whose child 0 is the ad layout. If child 0 is a
     * NativeAdView from an earlier render, its inner layout is unwrapped and takes over that
     * wrapper's layout params, and the old wrapper is removed, so repeated renders never nest
     * wrappers.
     */
    public static void insertUnifiedAdView(NativeAdView nativeAdView, View mainView, boolean isMatchList) {
        if (mainView instanceof RelativeLayout) {
            try {
                nativeAdView.setId(ID_ADMOB_NATIVE_VIEW);
                ViewGroup mainLayout = (RelativeLayout) mainView;
                View oldLayout = mainLayout.getChildAt(0);
                if (oldLayout instanceof NativeAdView) {
                    NativeAdView oldAdView = (NativeAdView) oldLayout;
                    oldLayout = oldAdView.getChildAt(0);
                    if (oldLayout != null) {
                        oldAdView.removeView(oldLayout);
                        oldLayout.setLayoutParams(oldAdView.getLayoutParams());
                    }
                    mainLayout.removeView(oldAdView);
                }
                // An empty container or an empty old wrapper leaves nothing to wrap, so the new
                // adView is not inserted.
                if (oldLayout == null) {
                    return;
                }
                // With isMatchList the wrapper copies the child's size and margins and the child's
                // margins are zeroed so spacing is not applied twice: child margins 16/8/16/8
                // become wrapper 16/8/16/8 and child 0/0/0/0.
                if (isMatchList) {
                    // Assumes the child carries RelativeLayout params; any other type throws
                    // ClassCastException, which the catch below logs.
                    RelativeLayout.LayoutParams nativeViewParams = (RelativeLayout.LayoutParams) oldLayout.getLayoutParams();
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(nativeViewParams.width, nativeViewParams.height);
                    params.setMargins(nativeViewParams.leftMargin, nativeViewParams.topMargin, nativeViewParams.rightMargin, nativeViewParams.bottomMargin);
                    nativeAdView.setLayoutParams(params);
                    nativeViewParams.setMargins(0, 0, 0, 0);
                } else {
                    nativeAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                // A view can have only one parent, so the child leaves mainLayout before joining
                // the wrapper; the wrapper is then appended as mainLayout's last child.
                mainLayout.removeView(oldLayout);
                nativeAdView.addView(oldLayout);
                mainLayout.addView(nativeAdView);
            } catch (Exception e) {
                MLog.e(TAG, "Couldn't add Admob native ad view. error:", e);
            }
        } else {
            MLog.e(TAG, "Couldn't add Admob native ad view. Wrapping view not found.");
            return;
        }
    }

    /**
     * 创建广告渲染View.
     *
     * @param context           Context
     */
    @Override
    public View createAdView(@NonNull Context context, @Nullable NativeViewBinder nativeViewBinder) {
        MLog.i(TAG, "createAdView");
        mNativeViewBinder = nativeViewBinder;
        mContext = context;
        // A new map on each call drops holders cached for views from earlier createAdView calls.
        mViewHolderMap = new WeakHashMap<>();
        // A null root with attachToRoot false means the layout's root-level layout_ attributes are
        // not applied to the returned view.
        return LayoutInflater.from(context).inflate(mNativeViewBinder.layoutId, null, false);
    }

    @Override
    protected void modifyLocation(@NonNull NativeViewHolder holder) {
        // STYLE_DEFAULT keeps the layout's own placement of the adx view. The margins below
        // apply only to other values.
        if (getAdxLocation() == AdRenderer.STYLE_DEFAULT) {
            return;
        }

        // Margins go on the adx view's parent and are raw pixels. Start is fixed at 18 and bottom
        // is reset to 0. With tag "icon", bottom copies the icon's bottom margin, the title's
        // bottom margin is zeroed and top becomes 5. With tag "summary", top copies the summary's
        // top margin. Any other or empty tag copies the title's top margin. A non-String tag, null
        // parent or non-margin params throw and are logged.
        try {
            View adx = holder.adx;
            if (adx == null) {
                return;
            }
            ViewGroup fl = (ViewGroup) adx.getParent();
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) fl.getLayoutParams();

            lp.setMarginStart(18);
            lp.bottomMargin = 0;

            String adxTag = (String) adx.getTag();
            View targetView = holder.titleView;

            if (!TextUtils.isEmpty(adxTag)) {
                if (ADX_ICON.equals(adxTag)) {
                    if (holder.iconView != null) {
                        lp.bottomMargin = ((ViewGroup.MarginLayoutParams) holder.iconView.getLayoutParams()).bottomMargin;
                    }
                    if (targetView != null) {
                        ViewGroup.MarginLayoutParams tvlp = (ViewGroup.MarginLayoutParams) targetView.getLayoutParams();
                        tvlp.bottomMargin = 0;
                    }
                    lp.topMargin = 5;
                    return;
                } else {
                    if (ADX_SUMMARY.equals(adxTag)) {
                        targetView = holder.summaryView;
                    }
                }

            }
            if (targetView == null) {
                return;
            }
            lp.topMargin = ((ViewGroup.MarginLayoutParams) targetView.getLayoutParams()).topMargin;

        } catch (Exception e) {
            MLog.e(TAG, "modifyAdxLocation ab error", e);
        }
    }

    /**
     * 渲染广告View.
     *
     * @param view     渲染广告的View
     */

    @Override
    public void renderAdView(@NonNull View view, @NonNull INativeAd nativeAd, Map<String, StyleConfigManager.StyleAttribute> mAttributes) {
        // Stored on the inherited field before the holder is built, so the later
        // modifyViewAttributes call in this method runs after it is set.
        this.mAttributes = (Map<String, StyleConfigManager.StyleAttribute>) (Map) mAttributes;
        MLog.i(TAG, "renderAdView");

        if (this.mViewHolderMap == null) {
            MLog.e(TAG, "ViewHolderMap is null");
            return;
        }

        // Reusing the cached holder avoids looking up the bound child views again when the same
        // view is rendered again.
        NativeViewHolder viewHolder = mViewHolderMap.get(view);
        if (viewHolder == null) {
            viewHolder = NativeViewHolder.fromAdViewBinder(view, mNativeViewBinder);
            mViewHolderMap.put(view, viewHolder);
        }

        if (viewHolder == null) {
            MLog.e(TAG, "NativeViewHolder is null");
            return;
        }

        // Each render gets a new wrapper; insertUnifiedAdView swaps out the previous one.
        NativeAdView adView = new NativeAdView(view.getContext());

        // The scale type returned here picks the MediaView image scaling in update.
        String scaleType = modifyViewAttributes(viewHolder);
        update(nativeAd, viewHolder, adView, scaleType);

        insertUnifiedAdView(adView, view, true);

        MLog.d(TAG, "LeakCanary: registerView nativeAd=" + nativeAd.getAdObject());
        // Runs after the wrapper is inserted, so the main view is already inside the new
        // NativeAdView.
        nativeAd.registerViewForInteraction(viewHolder.mainView);
    }

    /**
     * binding data with view
     *
     * @param nativeAd
     * @param holder
     */
    private void update(@NonNull final INativeAd nativeAd, @NonNull final NativeViewHolder holder, @NonNull final NativeAdView adView, String scaleType) {
        MLog.i(TAG, "update: " + nativeAd.getAdTitle() + ", " + nativeAd);

        // Each asset view is filled and then registered on the NativeAdView so the SDK attributes
        // clicks and impressions to it.
        AdRendererHelper.addTextView(holder.titleView, nativeAd.getAdTitle());
        adView.setHeadlineView(holder.titleView);
        AdRendererHelper.addTextView(holder.summaryView, nativeAd.getAdBody());
        adView.setBodyView(holder.summaryView);

        if (holder.mediaView != null) {
            final MediaView mediaView = new MediaView(adView.getContext());
            // 设置MediaView播放样式
            if (!TextUtils.isEmpty(scaleType)){
                // "0" gives CENTER_CROP, "1" MATRIX and "2" FIT_CENTER; any other integer keeps
                // MediaView's default scaling.
                if (Integer.valueOf(scaleType) == 0){
                    mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
                } else if (Integer.valueOf(scaleType) == 1) {
                    mediaView.setImageScaleType(ImageView.ScaleType.MATRIX);
                } else if (Integer.valueOf(scaleType) == 2){
                    mediaView.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            }
            // The posted runnable runs after the MediaView has been added to the container below,
            // so the match-width, wrap-height params are set once it has a parent.
            mediaView.post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    mediaView.setLayoutParams(params);
                }
            });
            // extraContentViewAdd sees the container before it is cleared. Its result is added
            // after the MediaView, so it is drawn on top.
            final View contentView = extraContentViewAdd(holder.mediaView);
            holder.mediaView.removeAllViews();
            holder.mediaView.addView(mediaView);
            if (contentView != null) {
                holder.mediaView.addView(contentView);
            }
            adView.setMediaView(mediaView);
        }

        // The image view goes inside the holder's icon container, while the NativeAdView registers
        // the container itself as the icon view.
        final ImageView iconView = new ImageView(adView.getContext());
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        if (holder.iconView != null) {
            holder.iconView.removeAllViews();
            holder.iconView.addView(iconView);
        }

        AdRendererHelper.addCtaButton(holder.callToActionView, nativeAd.getAdCallToAction());
        adView.setCallToActionView(holder.callToActionView);

        // The icon URL is loaded in a runnable posted to the UI thread.
        ThreadHelper.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRendererHelper.loadImageView(iconView, nativeAd.getAdIconUrl());
            }
        });

        adView.setIconView(holder.iconView);
        // Comes after every asset view has been assigned. The cast needs the ad object to be an
        // AdMob NativeAd, which supports checks.
        adView.setNativeAd((NativeAd) nativeAd.getAdObject());
        setAdxClickListener(mContext, nativeAd, holder);
    }

    @Override
    public boolean supports(@NonNull INativeAd nativeAd) {
        // Null is rejected with an exception rather than returning false; the result is true only
        // for AdMob NativeAd objects.
        if (nativeAd == null) {
            throw new NullPointerException("AdmobAdRenderer supports: nativeAd is null!");
        }
        return nativeAd.getAdObject() instanceof NativeAd;
    }
}
