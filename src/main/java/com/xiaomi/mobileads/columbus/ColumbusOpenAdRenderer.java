/*
 * Inflates and fills the view for a native ad whose ad object is a Columbus NativeAd. createAdView
 * must run first, because it stores the binder, the context and a fresh per-view holder cache that
 * renderAdViewAndGetStatus depends on. Each render reuses or builds a NativeViewHolder and adjusts
 * the layout. It then adds or removes a privacy token icon beside the adx view, fills title, body,
 * media, icon, call-to-action and ad choices, and registers the clickable views. The returned
 * status is true only when that final registration succeeds.
 */
package com.xiaomi.mobileads.columbus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miui.cleaner.go.R;
import com.miui.zeus.logger.MLog;
import model.StyleConfigManager;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRenderer;
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRendererHelper;
import com.xiaomi.miglobaladsdk.nativead.streamad.CardView;
import com.xiaomi.miglobaladsdk.nativead.streamad.NativeViewBinder;
import com.xiaomi.miglobaladsdk.nativead.streamad.NativeViewHolder;
import com.xiaomi.miglobaladsdk.nativead.streamad.RendererStatus;
import com.xiaomi.utils.ThreadHelper;
import com.zeus.gmc.sdk.mobileads.columbus.ad.AdChoicesView;
import com.zeus.gmc.sdk.mobileads.columbus.ad.MediaView;
import com.zeus.gmc.sdk.mobileads.columbus.ad.PrivacyContentView;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAd;
import com.zeus.gmc.sdk.mobileads.columbus.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ColumbusOpenAdRenderer extends AdRenderer {
    private static final String TAG = "ColumbusOpenAdRenderer";
    /**
     * View id given to the token icon. The RelativeLayout rules use it, and clearAdToken uses it
     * to find the icon again.
     */
    private static final int ID_TOKEN_ID = 1001;
    /**
     * Tag that marks the PrivacyContentView so clearAdToken can remove it.
     */
    private static final String TOKEN_VIEW_TAG = "columbus_token_view";
    @NonNull
    private NativeViewBinder mNativeViewBinder;
    @NonNull
    WeakHashMap<View, NativeViewHolder> mViewHolderMap;
    private Context mContext;

    @Override
    @NonNull
    public View createAdView(@NonNull Context context, @Nullable NativeViewBinder nativeViewBinder) {
        MLog.i(TAG, "createAdView");
        mNativeViewBinder = nativeViewBinder;
        // Each createAdView call starts a new cache, so holders built before it are no longer
        // reused.
        mViewHolderMap = new WeakHashMap<>();
        mContext = context;
        return LayoutInflater.from(context).inflate(mNativeViewBinder.layoutId, null, false);
    }

    @Override
    public void renderAdView(@NonNull View view, @NonNull INativeAd nativeAd, Map<String, StyleConfigManager.StyleAttribute> styleAttributes) {
        renderAdViewAndGetStatus(view, nativeAd, styleAttributes);
    }

    @Override
    public RendererStatus renderAdViewAndGetStatus(@NonNull View view, @NonNull INativeAd nativeAd, Map<String, StyleConfigManager.StyleAttribute> styleAttributesObj) {
        MLog.i(TAG, "renderAdView");
        // mAttributes is inherited from AdRenderer; the style map is stored there as a raw Map.
        this.mAttributes = (Map) styleAttributesObj;
        NativeViewHolder holder;
        // A render that runs before createAdView finds no cache and returns a failed status.
        if (mViewHolderMap == null) {
            MLog.e(TAG, "ViewHolderMap is null");
            return RendererStatus.createInstance().setStatus(false).addErrorInfo("ViewHolderMap is null");
        }
        holder = mViewHolderMap.get(view);
        if (holder == null) {
            holder = NativeViewHolder.fromAdViewBinder(view, mNativeViewBinder);
            mViewHolderMap.put(view, holder);
        }
        if (holder == null) {
            MLog.e(TAG, "NativeViewHolder is null");
            return RendererStatus.createInstance().setStatus(false).addErrorInfo("NativeViewHolder is null");
        }
        // The order matters: layout changes come first, then token placement, then content and
        // click registration.
        modifyOpenAdView(holder, mContext);
        renderAdToken(holder, nativeAd);
        if (update(holder, nativeAd)) {
            return RendererStatus.createInstance().setStatus(true);
        } else {
            return RendererStatus.createInstance().setStatus(false).addErrorInfo("registerViewForInteraction is fail");
        }
    }

    /**
     * Adds the privacy token icon next to the adx view.
     */
    private void renderAdToken(NativeViewHolder holder, INativeAd nativeAd) {
        // Token views from an earlier render are cleared first, so a view reused for a
        // non-qualifying ad loses them even when the checks below return early.
        if (holder != null) {
            clearAdToken(holder);
        }
        // The token is added only when AndroidUtils.isRegionRU reports true and both the holder
        // and the ad are present.
        if (mContext == null || !AndroidUtils.isRegionRU(mContext) || nativeAd == null || holder == null) {
            MLog.d(TAG, "initTokenAd null Object");
            return;
        }
        if (!(nativeAd.getAdObject() instanceof NativeAd)) {
            MLog.d(TAG, "nativeAd isn't columbusAd");
            return;
        }
        NativeAd columbusAd = (NativeAd) nativeAd.getAdObject();
        final String privacyToken = columbusAd.getPrivacyToken();
        final String privacyUrl = columbusAd.getPrivacyUrl();
        // Nothing is added unless at least one of token and URL is non-empty. The token takes
        // precedence below.
        if (TextUtils.isEmpty(privacyToken) && TextUtils.isEmpty(privacyUrl)) {
            MLog.d(TAG, "privacyToken and privacyUrl is empty");
            return;
        }
        final View vpIconView = holder.adx;
        if (vpIconView == null) {
            return;
        }
        try {
            ViewParent vpParent = vpIconView.getParent();
            if (vpParent == null) {
                MLog.d(TAG, "vpParent null");
                return;
            }
            // Only a RelativeLayout parent is handled, because every placement below uses
            // RelativeLayout rules.
            if (vpParent instanceof RelativeLayout) {
                RelativeLayout flIconViewGroup = (RelativeLayout) vpParent;
                if (holder.iconView != null) {
                    holder.iconView.setCardElevation(0);
                }
                final ImageView tokenIconView = new ImageView(mContext);
                tokenIconView.setId(ID_TOKEN_ID);
                tokenIconView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_ru_token_icon));
                // The icon is 25dp square, converted to pixels for this device.
                int tokenIconSize = AndroidUtils.dp2px(mContext, 25);
                RelativeLayout.LayoutParams oldSelfLayParams = (RelativeLayout.LayoutParams) vpIconView.getLayoutParams();
                // The adx view's original params are saved on the icon so that clearAdToken can
                // restore them. The cast assumes RelativeLayout params, and any exception is
                // caught below.
                tokenIconView.setTag(oldSelfLayParams);
                int oldMarginTop = oldSelfLayParams.topMargin;
                int oldMarginSide = oldSelfLayParams.rightMargin;
                RelativeLayout.LayoutParams tokenIconLayParams = new RelativeLayout.LayoutParams(tokenIconSize, tokenIconSize);
                tokenIconLayParams.topMargin = oldMarginTop;
                // The adx view's side margin moves to the icon's end side: left in RTL, right
                // otherwise. For example, a 12px margin in LTR becomes rightMargin 12.
                if (AndroidUtils.isRTL(mContext)) {
                    tokenIconLayParams.leftMargin = oldMarginSide;
                } else {
                    tokenIconLayParams.rightMargin = oldMarginSide;
                }
                tokenIconLayParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                tokenIconLayParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                flIconViewGroup.addView(tokenIconView, tokenIconLayParams);

                // The adx view is then placed at the start of the icon and aligned to its top and
                // bottom, with a 5dp gap on the icon side.
                RelativeLayout.LayoutParams adxLayParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                adxLayParams.addRule(RelativeLayout.START_OF, ID_TOKEN_ID);
                adxLayParams.addRule(RelativeLayout.ALIGN_TOP, ID_TOKEN_ID);
                adxLayParams.addRule(RelativeLayout.ALIGN_BOTTOM, ID_TOKEN_ID);
                // The top margin is zeroed because the adx view now aligns to the icon, which
                // already carries the old top margin.
                oldMarginTop = 0;
                adxLayParams.topMargin = oldMarginTop;
                if (AndroidUtils.isRTL(mContext)) {
                    adxLayParams.leftMargin = AndroidUtils.dp2px(mContext, 5.0f);
                } else {
                    adxLayParams.rightMargin = AndroidUtils.dp2px(mContext, 5.0f);
                }
                vpIconView.setLayoutParams(adxLayParams);

                boolean isExistToken = !TextUtils.isEmpty(privacyToken);
                if (isExistToken) {
                    // The token text starts hidden below the icon, aligned to the icon's end and
                    // given the old side margin on the opposite side. Each tap on the icon toggles
                    // it between hidden and visible.
                    final PrivacyContentView tokenView = new PrivacyContentView(mContext, columbusAd);
                    RelativeLayout.LayoutParams tokenViewLayParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    tokenViewLayParams.addRule(RelativeLayout.BELOW, ID_TOKEN_ID);
                    tokenViewLayParams.addRule(RelativeLayout.ALIGN_END, ID_TOKEN_ID);
                    if (AndroidUtils.isRTL(mContext)) {
                        tokenViewLayParams.rightMargin = oldMarginSide;
                    } else {
                        tokenViewLayParams.leftMargin = oldMarginSide;
                    }
                    tokenView.setVisibility(View.GONE);
                    tokenView.setTextColor(Color.WHITE);
                    tokenView.setTag(TOKEN_VIEW_TAG);
                    flIconViewGroup.addView(tokenView, tokenViewLayParams);
                    tokenIconView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (tokenView.getVisibility() == View.GONE) {
                                tokenView.setVisibility(View.VISIBLE);
                            } else {
                                tokenView.setVisibility(View.GONE);
                            }
                        }
                    });
                } else if (!TextUtils.isEmpty(privacyUrl)) {
                    tokenIconView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Uri uri = Uri.parse(privacyUrl);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                // mContext may not be an Activity, and starting an activity from a
                                // non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                // A bad URL or a missing handler is logged rather than thrown from
                                // the click.
                                MLog.e(TAG, "jump exception：" + e.getMessage());
                            }
                        }
                    });
                }
            } else {
                MLog.d(TAG, "vpParent error");
            }
        } catch (Exception e) {
            MLog.e(TAG, "renderTokenAd error : " + e.getMessage());
        }
    }

    /**
     * Removes token views added by an earlier render and restores the adx view's params.
     */
    private void clearAdToken(NativeViewHolder holder) {
        View adxView = holder.adx;
        if (adxView == null || !(adxView.getParent() instanceof RelativeLayout)) {
            return;
        }
        RelativeLayout parent = (RelativeLayout) adxView.getParent();
        // The loop runs backwards so that removing a child does not shift the indices still to be
        // visited.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View child = parent.getChildAt(i);
            if (child instanceof ImageView && child.getId() == ID_TOKEN_ID
                    && child.getTag() instanceof RelativeLayout.LayoutParams) {
                // Restores the params saved in the icon's tag before it is removed, which undoes
                // the layout changes from renderAdToken.
                adxView.setLayoutParams((RelativeLayout.LayoutParams) child.getTag());
                parent.removeViewAt(i);
            } else if (TOKEN_VIEW_TAG.equals(child.getTag())) {
                parent.removeViewAt(i);
            }
        }
    }

    /**
     * update views
     */
    private boolean update(@NonNull NativeViewHolder holder, @NonNull INativeAd nativeAd) {
        List<View> clickableViews = new ArrayList<>();
        // Any exception while filling views is logged, and registration below still runs, so a
        // partly filled view can still be registered.
        try {
            AdRendererHelper.addTextView(holder.titleView, nativeAd.getAdTitle());
            AdRendererHelper.addTextView(holder.summaryView, nativeAd.getAdBody());
            MediaView mediaView = new MediaView(mContext);
            mediaView.setShouldShowToken(false);
            if (holder.mediaView != null) {
                // Containers are emptied before new views are added, so a reused view holds only
                // the current ad's media and icon.
                holder.mediaView.removeAllViews();
                holder.mediaView.addView(mediaView);
                if (nativeAd.getAdObject() instanceof NativeAd) {
                    mediaView.setNativeAd((NativeAd) nativeAd.getAdObject());
                }
            }

            final ImageView iconView = new ImageView(mContext);
            iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (holder.iconView != null) {
                holder.iconView.removeAllViews();
                holder.iconView.addView(iconView);
            }

            // A Columbus ad fills the icon through the SDK. Any other ad loads its icon URL on the
            // UI thread.
            if (nativeAd.getAdObject() instanceof NativeAd) {
                ((NativeAd) nativeAd.getAdObject()).setIcon(iconView);
            } else {
                ThreadHelper.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AdRendererHelper.loadImageView(iconView, nativeAd.getAdIconUrl());
                    }
                });
            }
            AdRendererHelper.addCtaButton(holder.callToActionView, nativeAd.getAdCallToAction());
            if (holder.adChoicesContainerView != null) {
                // The cast to NativeAd assumes a Columbus ad, and any exception it raises falls
                // into the catch below.
                AdChoicesView adChoicesView = new AdChoicesView(holder.adChoicesContainerView.getContext(), (NativeAd) nativeAd.getAdObject());
                holder.adChoicesContainerView.removeAllViews();
                holder.adChoicesContainerView.addView(adChoicesView);
            }

            // The title, summary, media, icon and call-to-action views all become click targets
            // for the registration below.
            clickableViews.add(holder.titleView);
            clickableViews.add(holder.summaryView);
            clickableViews.add(mediaView);
            clickableViews.add(iconView);
            clickableViews.add(holder.callToActionView);
            if (holder.callToActionView != null) {
                holder.callToActionView.setTag(Integer.valueOf(101));// Add call-to-action tag
            }
        } catch (Exception e) {
            MLog.e(TAG, "modifyAppsInfo error", e);
        }
        // The result depends only on the ad's registerViewForInteraction, which returns false for
        // a null main view or an empty clickable list.
        if (nativeAd.registerViewForInteraction(holder.mainView, clickableViews)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean supports(@NonNull INativeAd nativeAd) {
        // Null is rejected with an exception instead of returning false.
        if (nativeAd == null) {
            throw new NullPointerException("ColumbusOpenAdRenderer supports: nativeAd is null!");
        }
        // Only ads backed by a Columbus NativeAd are accepted, and the casts in update and
        // renderAdToken rely on this.
        return nativeAd.getAdObject() instanceof NativeAd;
    }
}
