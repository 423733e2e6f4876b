/*
 * Renders a loaded Facebook native or banner ad into an app-supplied layout. createAdView must run
 * first: it stores the binder and context, creates the view-holder cache and inflates the layout.
 * renderAdView looks up or builds a NativeViewHolder for the view, applies open-ad styling, and
 * update then works on the UI thread: it binds the text, puts fresh tagged MediaViews into the
 * media and icon slots, wraps the layout's first child in a NativeAdLayout, adds an AdOptionsView,
 * and registers clicks through the ad's three-argument registerViewForInteraction, which finds the
 * MediaViews by their tags. supports accepts ads whose ad object is a NativeAd or NativeBannerAd.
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
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRenderer;
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRendererHelper;
import com.xiaomi.miglobaladsdk.nativead.streamad.NativeViewBinder;
import com.xiaomi.miglobaladsdk.nativead.streamad.NativeViewHolder;
import com.xiaomi.utils.ThreadHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import model.StyleConfigManager;

public class FacebookOpenAdRenderer extends AdRenderer {
    private final static String TAG = "FacebookOpenAdRenderer";
    @NonNull
    private WeakHashMap<View, NativeViewHolder> mViewHolderMap;
    @NonNull
    private NativeViewBinder mNativeViewBinder;
    private Context mContext;

    @NonNull
    @Override
    public View createAdView(@NonNull Context context, @Nullable NativeViewBinder viewBinder) {
        MLog.i(TAG, "createAdView");
        mNativeViewBinder = viewBinder;
        mContext = context;

        mViewHolderMap = new WeakHashMap<View, NativeViewHolder>();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated without a parent and not attached, so the caller adds the view to its own
        // hierarchy.
        return layoutInflater.inflate(mNativeViewBinder.layoutId, null,false);
    }

    @Override
    public void renderAdView(@NonNull View view, @NonNull INativeAd nativeAd, Map<String, StyleConfigManager.StyleAttribute> attr) {
        MLog.i(TAG, "renderAdView");
        // Null until createAdView has run, in which case rendering is skipped.
        if (mViewHolderMap == null) {
            MLog.e(TAG, "ViewHolderMap is null");
            return;
        }
        // The double cast only retypes the map for the inherited mAttributes field; no entries are
        // converted.
        this.mAttributes = (Map<String, StyleConfigManager.StyleAttribute>) (Map<String, ?>) attr;
        NativeViewHolder nativeViewHolder = mViewHolderMap.get(view);
        if (nativeViewHolder == null) {
            nativeViewHolder = NativeViewHolder.fromAdViewBinder(view, mNativeViewBinder);
            mViewHolderMap.put(view, nativeViewHolder);
        }

        if (nativeViewHolder != null) {
            // Styling is applied before binding, and binding is posted to the UI thread, so
            // renderAdView returns before any ad content appears.
            modifyOpenAdView(nativeViewHolder, mContext);
            update(view, nativeViewHolder, nativeAd);
        } else {
            MLog.e(TAG, "NativeViewHolder is null");
        }
    }

    private void update(@NonNull final View wrappingView, @NonNull final NativeViewHolder nativeViewHolder, @NonNull final INativeAd nativeAd) {
        ThreadHelper.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Bind Text
                AdRendererHelper.addTextView(nativeViewHolder.titleView, nativeAd.getAdTitle());
                AdRendererHelper.addTextView(nativeViewHolder.summaryView, nativeAd.getAdBody());
                AdRendererHelper.addCtaButton(nativeViewHolder.callToActionView, nativeAd.getAdCallToAction());

                // New MediaViews are made on every render; clearing the slots first keeps repeated
                // renders of the same view from stacking them.
                View mediaView =  new MediaView(wrappingView.getContext());
                mediaView.setTag(NativeAdBase.NativeComponentTag.AD_MEDIA);
                if (nativeViewHolder.mediaView != null) {
                    nativeViewHolder.mediaView.removeAllViews();
                    nativeViewHolder.mediaView.addView(mediaView);
                }
                View iconView = new MediaView(wrappingView.getContext());
                iconView.setTag(NativeAdBase.NativeComponentTag.AD_ICON);
                if (nativeViewHolder.iconView != null) {
                    nativeViewHolder.iconView.removeAllViews();
                    nativeViewHolder.iconView.addView(iconView);
                }

                // The NativeAdLayout is the root passed to AdOptionsView and to registration, so
                // it is created before both.
                NativeAdLayout nativeAdLayout = new NativeAdLayout(wrappingView.getContext());
                insertNativeLayout(wrappingView, nativeAdLayout);

                if (nativeViewHolder.adChoicesContainerView != null) {
                    try {
                        nativeViewHolder.adChoicesContainerView.removeAllViews();
                        // The cast to NativeAdBase holds for ads that pass supports; if anything
                        // here throws, it is logged and click registration still proceeds.
                        View facebookAdChoicesView = new AdOptionsView(nativeViewHolder.adChoicesContainerView.getContext(), (NativeAdBase) nativeAd.getAdObject(), nativeAdLayout);
                        ViewGroup.LayoutParams lp = facebookAdChoicesView.getLayoutParams();
                        if (lp instanceof RelativeLayout.LayoutParams) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lp;
                            params.addRule(RelativeLayout.ALIGN_PARENT_END);
                        }
                        nativeViewHolder.adChoicesContainerView.addView(facebookAdChoicesView);
                    } catch (Exception exception) {
                        MLog.e(TAG, "error:", exception);
                    }
                }

                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeViewHolder.titleView);
                clickableViews.add(nativeViewHolder.summaryView);
                clickableViews.add(mediaView);
                clickableViews.add(iconView);
                clickableViews.add(nativeViewHolder.callToActionView);
                MLog.d(TAG, "registerViewForInteraction: " + nativeAd);
                // The media and icon views go in both the clickable list and the adView arguments,
                // because only the latter are scanned for their tags.
                nativeAd.registerViewForInteraction(nativeAdLayout, clickableViews, mediaView, iconView);
            }
        });
    }

    /**
     * Example: a RelativeLayout whose first child C is match_parent with 8-unit margins becomes
     * wrapper → NativeAdLayout(match_parent, margins 8) → C with zero margins. On a second render
     * the first child is that NativeAdLayout, so C is taken from inside it and the size and
     * margins come from the old layout, since C's were already zeroed; the old layout is removed.
     * Only the first child moves; the new layout is appended after any other children.
     */
    private void insertNativeLayout(View wrappingView, NativeAdLayout nativeAdLayout) {
        if (wrappingView instanceof RelativeLayout) {
            try {
                ViewGroup wrappingRelativeLayout = (RelativeLayout) wrappingView;
                View relativeLayoutChild = wrappingRelativeLayout.getChildAt(0);
                // A layout left by an earlier render is unwrapped so that layouts do not nest.
                NativeAdLayout previousLayout = null;
                if (relativeLayoutChild instanceof NativeAdLayout) {
                    previousLayout = (NativeAdLayout) relativeLayoutChild;
                    relativeLayoutChild = previousLayout.getChildAt(0);
                }
                // An empty wrapper, or an earlier layout with no child, leaves the new
                // NativeAdLayout detached, though update still registers against it.
                if (relativeLayoutChild == null) {
                    return;
                }

                View paramsSource = previousLayout != null ? previousLayout : relativeLayoutChild;
                // Assumes RelativeLayout params; a different type makes the cast throw, which is
                // logged and leaves the hierarchy as it was.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) paramsSource.getLayoutParams();
                RelativeLayout.LayoutParams nativeLayoutParams = new RelativeLayout.LayoutParams(lp.width, lp.height);
                nativeLayoutParams.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);

                nativeAdLayout.setLayoutParams(nativeLayoutParams);
                lp.setMargins(0, 0, 0, 0);

                if (previousLayout != null) {
                    previousLayout.removeView(relativeLayoutChild);
                    wrappingRelativeLayout.removeView(previousLayout);
                } else {
                    wrappingRelativeLayout.removeView(relativeLayoutChild);
                }
                nativeAdLayout.addView(relativeLayoutChild);
                wrappingRelativeLayout.addView(nativeAdLayout);
            } catch (Exception exception) {
                MLog.e(TAG, "Couldn't add facebook native ad view. error:", exception);
            }
        } else {
            // Wrappers that are not RelativeLayouts never receive the NativeAdLayout.
            MLog.e(TAG, "Couldn't add facebook native ad view. Wrapping view not found.");
        }
    }

    @Override
    public boolean supports(@NonNull INativeAd nativeAd) {
        if (nativeAd == null) {
            // A null ad throws instead of returning false.
            throw new NullPointerException("FacebookOpenAdRenderer supports: nativeAd is null!");
        } else {
            return nativeAd.getAdObject() instanceof NativeAd || nativeAd.getAdObject() instanceof NativeBannerAd;
        }
    }
}
