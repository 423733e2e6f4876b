/*
 * Renders a Yandex native ad into a host layout inflated from a NativeViewBinder. createAdView
 * must run first: it stores the context and binder and starts the holder cache that renderAdView
 * needs. renderAdView looks up or builds the NativeViewHolder for the view. update then creates
 * the SDK icon and media views plus warning, age, domain and feedback views, lays them out, builds
 * a NativeAdViewBinder and binds the ad through the UI thread helper. insertNativeAdView wraps the
 * root's first child in a new NativeAdView, and the main view is registered for clicks.
 */
package com.xiaomi.mobileads.yandex;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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

public class YandexAdRenderer extends AdRenderer {
    private static final String TAG = "YandexAdRenderer";

    private static final int ID_WRAPPING_FRAME = 1001;
    private static final int ID_YANDEX_NATIVE_VIEW = 1002;
    /**
     * Ids given to the created text and image views; RelativeLayout rules such as LEFT_OF refer to
     * siblings by id.
     */
    private static final int ID_TEXT_VIEW_WARNING = 1003;
    private static final int ID_TEXT_VIEW_AGE = 1004;
    private static final int ID_TEXT_VIEW_DOMAIN = 1005;
    private static final int ID_TEXT_VIEW_FEEDBACK = 1006;

    private static final String YANDEX_TEXT_SHADOW_COLOR = "#80000000"; // 阴影背景
    private static final String YANDEX_TEXT_COLOR = "#FFFFFF"; //白色字体
    private static final String ADX_COLOR = "#C3C3C3"; //X字体颜色

    private Context mContext;
    private NativeViewBinder mNativeViewBinder;
    /**
     * Holders cached per inflated view; WeakHashMap keys are weak, so an entry goes away once its
     * view is no longer referenced elsewhere.
     */
    private WeakHashMap<View, NativeViewHolder> mViewHolderMap;

    static private void insertNativeAdView(NativeAdView yandexView, View mainView) {
        // Only a RelativeLayout root can be wrapped, and its first child is taken as the ad
        // content to place inside the NativeAdView.
        if (mainView instanceof RelativeLayout) {
            try {
                RelativeLayout mainLayout = (RelativeLayout) mainView;
                View originalContent = mainLayout.getChildAt(0);
                if (originalContent == null) {
                    return;
                }

                // A recycled view is already wrapped: move its content into the new wrapper
                // instead of wrapping the old wrapper again.
                if (originalContent instanceof NativeAdView) {
                    NativeAdView oldWrapper = (NativeAdView) originalContent;
                    View wrappedContent = oldWrapper.getChildAt(0);
                    if (wrappedContent == null) {
                        return;
                    }
                    oldWrapper.removeView(wrappedContent);
                    // Copying the old wrapper's layout params gives the new wrapper the same size
                    // and margins without sharing the params object.
                    yandexView.setLayoutParams(new RelativeLayout.LayoutParams(
                            (RelativeLayout.LayoutParams) oldWrapper.getLayoutParams()));
                    mainLayout.removeView(oldWrapper);
                    yandexView.addView(wrappedContent);
                    mainLayout.addView(yandexView);
                    return;
                }

                //将原始子View的布局参数（大小和边距）移到yandexView上
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) originalContent.getLayoutParams();
                // Only width, height and margins move to the wrapper; RelativeLayout rules on the
                // original child are not copied.
                RelativeLayout.LayoutParams yandexNativeLayoutParams =
                        new RelativeLayout.LayoutParams(lp.width, lp.height);
                yandexNativeLayoutParams.setMargins(
                        lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
                yandexView.setLayoutParams(yandexNativeLayoutParams);

                //清除原始内容的边距
                lp.setMargins(0, 0, 0, 0);

                //从原始容器中删除原始内容并添加我们的容器
                mainLayout.removeView(originalContent);
                // The margins were zeroed just before, so the spacing now lives only on the
                // wrapper: a child with left 8 and top 4 leaves a wrapper with 8 and 4 and a child
                // with 0 and 0.
                yandexView.addView(originalContent);
                mainLayout.addView(yandexView);
            } catch (Exception exception) {
                // A failure while moving views is logged rather than thrown, so renderAdView still
                // goes on to register the main view.
                MLog.e(TAG, "Couldn't add yandex native ad view. error:", exception);
            }
        } else {
            MLog.e(TAG, "Couldn't add yandex native ad view. Wrapping view not found.");
        }
    }

    /**
     * Runs after binding, so a null drawable means the SDK supplied no icon. In that case, or when
     * the icon container is GONE, the container is made visible but shrunk to 1 by 1 pixel with no
     * background, so it stays in the layout without showing anything.
     */
    private void modifyIfNoIconFill(@NonNull final NativeViewHolder holder,
                                 final ImageView iconImage) {
        if (holder.iconView != null &&
                ((iconImage != null && iconImage.getDrawable() == null)
                        || holder.iconView.getVisibility() == View.GONE)) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.getLayoutParams().width = 1;
            holder.iconView.getLayoutParams().height = 1;
            holder.iconView.setBackground(null);
        }
    }

    private void modifyContainerAttr(@NonNull final NativeViewHolder holder) {
        try {
            RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) holder.adContainer.getLayoutParams();
            // The right margin mirrors the left one from getMediaMarginLeft, so the container is
            // inset equally on both sides; a cast or other failure is logged.
            containerParams.leftMargin = getMediaMarginLeft();
            containerParams.rightMargin = containerParams.leftMargin;
        } catch (Exception exception) {
             MLog.e(TAG, "modifyContainerAttr error : " + exception);
        }
    }

    /**
     * Styles the three text views and the feedback image, arranges them in mainLayout and installs
     * mainLayout in holder.ydAdContainer; all steps share one try block, so an exception skips
     * every step after it.
     */
    private void modifyOtherViews(final NativeViewHolder holder, final RelativeLayout mainLayout, final TextView warningText, final TextView ageText, final TextView domainText, final ImageView feedbackImageView) {
        try {
            warningText.setSingleLine(true);
            warningText.setEllipsize(TextUtils.TruncateAt.END);
            warningText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            // Ids are set here, before the layout rules below read them back through getId().
            warningText.setId(ID_TEXT_VIEW_WARNING);
            modifyTextStyle(warningText);
            mainLayout.addView(warningText);

            ageText.setSingleLine(true);
            ageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            ageText.setId(ID_TEXT_VIEW_AGE);
            modifyTextStyle(ageText);
            mainLayout.addView(ageText);

            domainText.setSingleLine(true);
            domainText.setEllipsize(TextUtils.TruncateAt.END);
            domainText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            domainText.setId(ID_TEXT_VIEW_DOMAIN);
            modifyTextStyle(domainText);
            mainLayout.addView(domainText);

            if (holder.adChoicesContainerView != null) {
                // The AdChoices container is cleared so it holds only the feedback image.
                holder.adChoicesContainerView.removeAllViews();
                feedbackImageView.setId(ID_TEXT_VIEW_FEEDBACK);
                holder.adChoicesContainerView.addView(feedbackImageView);
                // 15 dp converted to pixels with the display density; at density 2.0 this gives 30
                // px, used for both sides and for the elevation.
                int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                        mContext.getResources().getDisplayMetrics());
                LinearLayout.LayoutParams categoryTextParams = new LinearLayout.LayoutParams(size, size);
                feedbackImageView.setLayoutParams(categoryTextParams);
                feedbackImageView.setElevation(size);
            }

            // 设置warning位置
            RelativeLayout.LayoutParams warningTextParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // -1 stands for RelativeLayout.TRUE. The warning runs from the parent's left edge up
            // to the domain text, so LEFT_OF caps its MATCH_PARENT width and long text ends in an
            // ellipsis.
            warningTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            warningTextParams.addRule(RelativeLayout.ALIGN_PARENT_START, -1);
            warningTextParams.addRule(RelativeLayout.LEFT_OF, domainText.getId());
            warningText.setLayoutParams(warningTextParams);

            // 设置age的位置
            RelativeLayout.LayoutParams ageTextParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ageTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            ageTextParams.addRule(RelativeLayout.ALIGN_PARENT_END, -1);
            // A raw pixel gap to the left of the age text, not scaled by density.
            ageTextParams.leftMargin = 10;
            ageText.setLayoutParams(ageTextParams);

            // 设置domain的位置
            RelativeLayout.LayoutParams domainTextParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // With age pinned to the right edge, the row reads warning, domain, age from left to
            // right.
            domainTextParams.addRule(RelativeLayout.LEFT_OF, ageText.getId());
            domainText.setLayoutParams(domainTextParams);

            if (holder.ydAdContainer != null) {
                holder.ydAdContainer.setVisibility(View.VISIBLE);
                // Old children are removed so that a re-rendered view holds only the new
                // mainLayout.
                holder.ydAdContainer.removeAllViews();
                holder.ydAdContainer.addView(mainLayout);
                modifyYandexBackGround(holder.ydAdContainer);
                modifyContainerAttr(holder);
            }

            // 设置adx图标
            if(holder.adx != null){
                holder.adx.setBackground(null);
                // Spaces pad the cross on both sides, and WRAP_CONTENT lets the width follow the
                // text.
                holder.adx.setText("  ×  ");
                holder.adx.setTextColor(Color.parseColor(ADX_COLOR));
                holder.adx.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            // 设置ad图标
            if(holder.ady != null){
                holder.ady.setVisibility(View.VISIBLE);
                // Limits the sponsored label to a width of 4 ems.
                holder.ady.setMaxEms(4);
            }

            //隐藏的callToActionView缩为1px
            if (holder.callToActionView != null
                    && holder.callToActionView.getVisibility() == View.GONE) {
                holder.callToActionView.getLayoutParams().width = 1;
                holder.callToActionView.getLayoutParams().height = 1;
                holder.callToActionView.setBackground(null);
            }
        } catch (Exception exception) {
            MLog.e(TAG, "modifyOtherViews exception", exception);
        }
    }

    private void modifyTextStyle(@NonNull TextView text) {
        if (text == null) {
            return;
        }
        text.setTextColor(Color.parseColor(YANDEX_TEXT_COLOR));
        // Shadow of radius 4 with no horizontal offset and a 2-pixel downward offset, in the
        // semi-transparent shadow color.
        text.setShadowLayer(4, 0, 2, Color.parseColor(YANDEX_TEXT_SHADOW_COLOR));
    }

    private void modifyYandexBackGround(View yandexContainer) {
        if (yandexContainer == null) {
            return;
        }

        try {
            GradientDrawable background = (GradientDrawable)yandexContainer.getBackground();
            if (background == null) {
                return;
            }

            float radius = getMediaRadius();
            // Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left. The
            // zeros keep the top corners square, so with a radius of 12 only the two bottom
            // corners are rounded by 12. A background that is not a GradientDrawable throws
            // ClassCastException, which is logged.
            background.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, radius, radius});
        } catch (Exception exception) {
            MLog.e(TAG, "modifyYandexBackGround error", exception);
        }
    }

    private void update(
            @NonNull final NativeViewHolder nativeViewHolder,
            @NonNull final INativeAd nativeAd, final NativeAdView yandexNativeView,
            final View adView) {
        // Fresh icon and media views are created on every render and replace whatever the holder's
        // containers held, so a reused view does not keep an earlier ad's views.
        ImageView iconImage = new ImageView(yandexNativeView.getContext());
        iconImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (nativeViewHolder.iconView != null) {
            nativeViewHolder.iconView.removeAllViews();
            nativeViewHolder.iconView.addView(iconImage);
        }

        MediaView yandexMediaView = new MediaView(yandexNativeView.getContext());
        if (nativeViewHolder.mediaView != null) {
            // Any view returned by extraContentViewAdd is added again after the MediaView, so
            // clearing the container does not lose it and it is drawn above the media.
            View extraContentView = extraContentViewAdd(nativeViewHolder.mediaView);
            nativeViewHolder.mediaView.removeAllViews();
            nativeViewHolder.mediaView.addView(yandexMediaView);
            if (extraContentView != null) {
                nativeViewHolder.mediaView.addView(extraContentView);
            }
        }

        RelativeLayout mainLayout = new RelativeLayout(yandexNativeView.getContext());
        TextView warningText = new TextView(yandexNativeView.getContext());
        TextView ageText = new TextView(yandexNativeView.getContext());
        TextView domainText = new TextView(yandexNativeView.getContext());
        ImageView feedbackImageView = new ImageView(yandexNativeView.getContext());
        modifyOtherViews(nativeViewHolder, mainLayout, warningText, ageText, domainText, feedbackImageView);

        // Title, body, call to action and sponsored views come from the host layout. The icon,
        // media, age, warning, domain and feedback views are the ones created here.
        NativeAdViewBinder.Builder builder = new NativeAdViewBinder.Builder(yandexNativeView)
                .setIconView(iconImage).setMediaView(yandexMediaView).
                setTitleView(nativeViewHolder.titleView).setBodyView(nativeViewHolder.summaryView)
                .setCallToActionView(nativeViewHolder.callToActionView).setSponsoredView(nativeViewHolder.ady)
                .setAgeView(ageText).setWarningView(warningText).setDomainView(domainText).setFeedbackView(feedbackImageView);
        final NativeAdViewBinder nativeAdViewBinder = builder.build();

        // Binding, and the visibility changes that depend on its result, go through
        // ThreadHelper.postOnUiThread.
        ThreadHelper.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    NativeAd yandexNativeAd = (NativeAd) nativeAd.getAdObject();
                    yandexNativeAd.bindNativeAd(nativeAdViewBinder);
                    // Checked only after binding, when the icon image either has a drawable from
                    // the SDK or has none.
                    modifyIfNoIconFill(nativeViewHolder, iconImage);
                    yandexNativeView.setVisibility(View.VISIBLE);
                    adView.setVisibility(View.VISIBLE);
                } catch (NativeAdException e) {
                    MLog.e(TAG, "Bind yandexNativeAd exception", e);
                    // A failed bind hides both the wrapper and the whole ad view, so a half-filled
                    // ad is not shown.
                    yandexNativeView.setVisibility(View.GONE);
                    adView.setVisibility(View.GONE);
                }

            }
        });

        setAdxClickListener(mContext, nativeAd, nativeViewHolder);
    }

    @Override
    @NonNull
    public View createAdView(@NonNull Context context, @Nullable NativeViewBinder viewBinder) {
        MLog.i(TAG, "createAdView");
        mNativeViewBinder = viewBinder;
        // Each call starts an empty cache and drops holders for views inflated earlier.
        mViewHolderMap = new WeakHashMap<>();
        mContext = context;
        // Inflated with no parent and not attached, so the caller must add the returned view to
        // its hierarchy.
        return LayoutInflater.from(context).inflate(mNativeViewBinder.layoutId, null, false);
    }

    @Override
    public void renderAdView(@NonNull View view, @NonNull INativeAd nativeAd, Map<String, StyleConfigManager.StyleAttribute> attributes) {
        MLog.i(TAG, "renderAdView");
        mAttributes = (Map<String, StyleConfigManager.StyleAttribute>) (Map<?, ?>) attributes;
        // Null only when createAdView has not run yet; in that case nothing is rendered.
        if (mViewHolderMap == null) {
            MLog.e(TAG, "ViewHolderMap is null");
            return;
        }

        NativeViewHolder nativeViewHolder = mViewHolderMap.get(view);
        // The holder is built once per view and reused when the same view is rendered again.
        if (nativeViewHolder == null) {
            nativeViewHolder = NativeViewHolder.fromAdViewBinder(view, mNativeViewBinder);
            mViewHolderMap.put(view, nativeViewHolder);
        }

        if (nativeViewHolder == null) {
            MLog.e(TAG, "NativeViewHolder is null");
            return;
        }

        // 构建yandex相关元素
        NativeAdView yandexNativeView = new NativeAdView(view.getContext());
        // Adjusts the holder's views before update fills them and binds the ad.
        modifyViewAttributes(nativeViewHolder);
        update(nativeViewHolder, nativeAd, yandexNativeView, view);
        // Wrapping runs after update, so the host content moved into the fresh NativeAdView
        // already holds the new child views.
        insertNativeAdView(yandexNativeView, view);

        // 注册主视图的点击
        nativeAd.registerViewForInteraction(nativeViewHolder.mainView);
    }

    @Override
    public boolean supports(@NonNull INativeAd nativeAd) {
        if (nativeAd == null){
            // A null ad is treated as an error here, not as unsupported; any ad whose object is a
            // Yandex NativeAd is supported.
            throw new NullPointerException("YandexAdRenderer supports: nativeAd is null!");
        }
        return nativeAd.getAdObject() instanceof NativeAd;
    }
}
