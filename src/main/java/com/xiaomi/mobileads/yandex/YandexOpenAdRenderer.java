/*
 * Renders a Yandex native ad into a host layout that the mediation SDK inflates. createAdView
 * stores the binder and context and starts an empty per-view holder cache, so it must run before
 * renderAdView, which otherwise returns early. renderAdView looks up or builds a NativeViewHolder
 * for the host view and finds or creates a NativeAdView. It then has update build the Yandex
 * NativeAdViewBinder from fresh icon, media, warning, age, domain and feedback views and post the
 * bind to the UI thread. On the first render of a host, the host's first child is moved inside the
 * NativeAdView.
 */
package com.xiaomi.mobileads.yandex;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRenderer;
import com.xiaomi.miglobaladsdk.nativead.streamad.NativeViewBinder;
import com.xiaomi.miglobaladsdk.nativead.streamad.NativeViewHolder;
import com.xiaomi.utils.ThreadHelper;
import com.yandex.mobile.ads.nativeads.MediaView;
import com.yandex.mobile.ads.nativeads.NativeAd;
import com.yandex.mobile.ads.nativeads.NativeAdException;
import com.yandex.mobile.ads.nativeads.NativeAdView;
import com.yandex.mobile.ads.nativeads.NativeAdViewBinder;

import java.util.Map;
import java.util.WeakHashMap;

import model.StyleConfigManager;

public class YandexOpenAdRenderer extends AdRenderer {
    private static final String TAG = "YandexOpenAdRenderer";

    private NativeViewBinder mNativeViewBinder;
    /**
     * Weak keys let a holder go once its host view is collected; createAdView replaces the map, so
     * holders cached before that call are discarded.
     */
    private WeakHashMap<View, NativeViewHolder> mViewHolderMap;
    private Context mContext;

    private static final String YANDEX_TEXT_COLOR = "#FFFFFF";
    private static final String YANDEX_TEXT_SHADOW_COLOR = "#80000000";
    /**
     * Fixed ids let the RelativeLayout rules in modifyOtherViews point at sibling views; LEFT_OF
     * only works on a view that has an id.
     */
    private static final int ID_TEXT_VIEW_WARNING = 1003;
    private static final int ID_TEXT_VIEW_AGE = 1004;
    private static final int ID_TEXT_VIEW_DOMAIN = 1005;
    private static final int ID_TEXT_VIEW_FEEDBACK = 1006;


    /**
     * Works only when the host is a RelativeLayout with at least one child; an empty host returns
     * silently. The child's width, height and margins are copied onto the NativeAdView. The child
     * is then removed from the host, added to the NativeAdView, and the NativeAdView is appended
     * to the host. A child whose params are not RelativeLayout.LayoutParams throws on the cast,
     * and that exception is caught and logged.
     */
    private static void insertNativeAdView(final NativeAdView yandexView, View wrappedView) {
        if (wrappedView instanceof RelativeLayout) {
            try {
                RelativeLayout wrappedViewGroup = (RelativeLayout) wrappedView;
                View contentView = wrappedViewGroup.getChildAt(0);
                if (contentView == null) return;
                RelativeLayout.LayoutParams oldParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(oldParams.width, oldParams.height);
                params.setMargins(oldParams.leftMargin, oldParams.topMargin, oldParams.rightMargin, oldParams.bottomMargin);
                yandexView.setLayoutParams(params);

                // The NativeAdView now carries the margins, so they are zeroed on the child to
                // keep the spacing from being applied twice.
                oldParams.setMargins(0, 0, 0, 0);
                // The child must leave its old parent before addView, or Android throws because a
                // view can have only one parent.
                wrappedViewGroup.removeView(contentView);
                yandexView.addView(contentView);
                wrappedViewGroup.addView(yandexView);
            } catch (Exception e) {
                MLog.e(TAG, "Couldn't add yandex native ad view. error:", e);
            }
        } else {
            MLog.e(TAG, "Couldn't add yandex native ad view. Wrapping view not found.");
        }
    }

    @Nullable
    private static NativeAdView findNativeAdView(View wrappedView) {
        if (!(wrappedView instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) wrappedView;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof NativeAdView) return (NativeAdView) group.getChildAt(i);
        }
        return null;
    }

    @NonNull
    @Override
    public View createAdView(@NonNull Context context, @Nullable NativeViewBinder nativeViewBinder) {
        MLog.i(TAG, "createAdView");
        mNativeViewBinder = nativeViewBinder;
        mViewHolderMap = new WeakHashMap<>();
        mContext = context;
        return LayoutInflater.from(context).inflate(mNativeViewBinder.layoutId, null, false);
    }

    @Override
    public void renderAdView(@NonNull View view, @NonNull final INativeAd nativeAd, Map<String, StyleConfigManager.StyleAttribute> attributeMap) {
        MLog.i(TAG, "renderAdView");
        // The cast through Map<String, ?> is unchecked and does nothing at runtime; it only lets
        // the map be stored as the field's type.
        this.mAttributes = (Map<String, StyleConfigManager.StyleAttribute>) (Map<String, ?>) attributeMap;

        // A null map means createAdView has not run on this renderer.
        if (mViewHolderMap == null) {
            MLog.e(TAG, "ViewHolderMap is null");
            return;
        }

        // The holder is cached per host view, so rendering the same view again skips
        // fromAdViewBinder.
        NativeViewHolder nativeViewHolder = mViewHolderMap.get(view);
        if (nativeViewHolder == null) {
            nativeViewHolder = NativeViewHolder.fromAdViewBinder(view, mNativeViewBinder);
            mViewHolderMap.put(view, nativeViewHolder);
        }

        if (nativeViewHolder == null) {
            MLog.e(TAG, "NativeViewHolder is null");
            return;
        }

        // A host view that was already wrapped keeps its NativeAdView, so it is wrapped only once.
        NativeAdView existingAdView = findNativeAdView(view);
        NativeAdView nativeAdView = existingAdView != null ? existingAdView : new NativeAdView(view.getContext());
        modifyOpenAdView(nativeViewHolder, mContext);
        update(nativeViewHolder, nativeAd, nativeAdView, view);
        // Insertion happens only on the first render; a reused NativeAdView is already in the
        // host's hierarchy.
        if (existingAdView == null) {
            insertNativeAdView(nativeAdView, view);
        }
        nativeAd.registerViewForInteraction(nativeViewHolder.mainView);
    }

    /**
     * Each call creates a new icon ImageView and MediaView and swaps them into the holder's
     * containers. removeAllViews clears views left by a previous ad. If a container is missing,
     * its new view is still handed to the binder but never attached to the screen. The bind is
     * posted to the UI thread, so it runs after this method returns.
     */
    private void update(@NonNull final NativeViewHolder nativeViewHolder, @NonNull final INativeAd nativeAd,
                          final NativeAdView nativeAdView, final View view) {
        final ImageView iconView = new ImageView(nativeAdView.getContext());
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (nativeViewHolder.iconView != null) {
            nativeViewHolder.iconView.removeAllViews();
            nativeViewHolder.iconView.addView(iconView);
        }
        final MediaView mediaView = new MediaView(nativeAdView.getContext());
        if (nativeViewHolder.mediaView != null) {
            nativeViewHolder.mediaView.removeAllViews();
            nativeViewHolder.mediaView.addView(mediaView);
        }

        // inject warning, age, domain and feedback views
        RelativeLayout relativeLayout = new RelativeLayout(nativeAdView.getContext());
        TextView warningView = new TextView(nativeAdView.getContext());
        TextView ageView = new TextView(nativeAdView.getContext());
        TextView domainView = new TextView(nativeAdView.getContext());
        ImageView feedbackView = new ImageView(nativeAdView.getContext());
        modifyOtherViews(nativeViewHolder, relativeLayout, warningView, ageView, domainView, feedbackView);

        NativeAdViewBinder nativeAdViewBinder =
                new NativeAdViewBinder.Builder(nativeAdView)
                        .setIconView(iconView)
                        .setMediaView(mediaView)
                        .setTitleView(nativeViewHolder.titleView)
                        .setBodyView(nativeViewHolder.summaryView)
                        .setCallToActionView(nativeViewHolder.callToActionView)
                        .setSponsoredView(nativeViewHolder.adx)
                        .setAgeView(ageView)
                        .setWarningView(warningView)
                        .setDomainView(domainView)
                        .setFeedbackView(feedbackView)
                        .build();

        // A successful bind makes both the NativeAdView and the host visible; a NativeAdException
        // hides both, so a failed ad takes no space. The cast to NativeAd holds only for ads that
        // supports() accepted.
        ThreadHelper.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Object adObj = nativeAd.getAdObject();
                    ((NativeAd) adObj).bindNativeAd(nativeAdViewBinder);
                    modifyIfNoIconFill(nativeViewHolder, iconView);
                    nativeAdView.setVisibility(View.VISIBLE);
                    view.setVisibility(View.VISIBLE);
                } catch (NativeAdException ex) {
                    MLog.e(TAG, "Bind yandexNativeAd exception", ex);
                    nativeAdView.setVisibility(View.GONE);
                    view.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * White text with a half-transparent black shadow (radius 4, offset 0 by 2 px) stays readable
     * over any media behind it.
     */
    private void modifyTextStyle(TextView textView) {
        if (textView == null) return;
        textView.setTextColor(Color.parseColor(YANDEX_TEXT_COLOR));
        textView.setShadowLayer(4f, 0, 2, Color.parseColor(YANDEX_TEXT_SHADOW_COLOR));
    }

    /**
     * Because && binds tighter than ||, the test is (icon has no drawable) or (icon container is
     * GONE). In either case the container is made visible but shrunk to 1 by 1 px with no
     * background. It stays in the layout yet takes almost no space.
     */
    private void modifyIfNoIconFill(@NonNull NativeViewHolder nativeViewHolder, ImageView iconView) {
        if (nativeViewHolder.iconView == null) {
            return;
        }
        if (iconView != null && iconView.getDrawable() == null || nativeViewHolder.iconView.getVisibility() == View.GONE) {
            nativeViewHolder.iconView.setVisibility(View.VISIBLE);
            nativeViewHolder.iconView.getLayoutParams().width = 1;
            nativeViewHolder.iconView.getLayoutParams().height = 1;
            nativeViewHolder.iconView.setBackground(null);
        }
    }

    /**
     * Builds the disclosure row in a RelativeLayout: age pinned right, domain left of age, warning
     * from the left edge up to domain. The feedback icon goes into adChoicesContainerView as a 15
     * dp square; at density 2.0 that is 30 px, also used as its elevation. The row is shown only
     * if ydAdContainer exists. Any exception is logged and leaves the views partly set up.
     */
    private void modifyOtherViews(@NonNull NativeViewHolder nativeViewHolder, RelativeLayout relativeLayout, TextView warningView, TextView ageView, TextView domainView, ImageView feedbackView) {
        try {
            // warning title
            warningView.setSingleLine(true);
            warningView.setEllipsize(TextUtils.TruncateAt.END);
            warningView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            warningView.setId(ID_TEXT_VIEW_WARNING);
            modifyTextStyle(warningView);
            relativeLayout.addView(warningView);

            // age title
            ageView.setSingleLine(true);
            ageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            ageView.setId(ID_TEXT_VIEW_AGE);
            modifyTextStyle(ageView);
            relativeLayout.addView(ageView);

            //domain title
            domainView.setSingleLine(true);
            domainView.setEllipsize(TextUtils.TruncateAt.END);
            domainView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            domainView.setId(ID_TEXT_VIEW_DOMAIN);
            modifyTextStyle(domainView);
            relativeLayout.addView(domainView);

            //feedback icon
            if (nativeViewHolder.adChoicesContainerView != null) {
                nativeViewHolder.adChoicesContainerView.removeAllViews();
                feedbackView.setId(ID_TEXT_VIEW_FEEDBACK);
                nativeViewHolder.adChoicesContainerView.addView(feedbackView);
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, mContext.getResources().getDisplayMetrics());
                feedbackView.setLayoutParams(new LinearLayout.LayoutParams(height, height));
                feedbackView.setElevation(height);
            }

            // layout params
            RelativeLayout.LayoutParams warningViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            warningViewParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
            warningViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            // MATCH_PARENT together with LEFT_OF domain stops the warning at the domain's left
            // edge, where the END ellipsis cuts it off.
            warningViewParams.addRule(RelativeLayout.LEFT_OF, domainView.getId());
            warningView.setLayoutParams(warningViewParams);

            RelativeLayout.LayoutParams ageViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ageViewParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
            ageViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            // This margin is 10 raw pixels, not dp, so it looks narrower on denser screens.
            ageViewParams.leftMargin = 10;
            ageView.setLayoutParams(ageViewParams);

            RelativeLayout.LayoutParams domainViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            domainViewParams.addRule(RelativeLayout.LEFT_OF, ageView.getId());
            domainView.setLayoutParams(domainViewParams);

            if (nativeViewHolder.ydAdContainer != null) {
                nativeViewHolder.ydAdContainer.setVisibility(View.VISIBLE);
                nativeViewHolder.ydAdContainer.removeAllViews();
                nativeViewHolder.ydAdContainer.addView(relativeLayout);
            }
        } catch (Exception e) {
            MLog.e(TAG, "modifyOtherViews exception", e);
        }
    }

    @Override
    public boolean supports(@NonNull INativeAd nativeAd) {
        // Null is rejected with an explicit exception. Only a wrapped Yandex NativeAd returns
        // true, which is what the cast in update relies on.
        if (nativeAd == null) {
            throw new NullPointerException("YandexOpenAdRenderer supports: nativeAd is null!");
        }
        Object nativeObj = nativeAd.getAdObject();
        return nativeObj instanceof NativeAd;
    }
}
