/*
 * Base class for native-ad renderers that applies a map of style attributes to the views held in a
 * NativeViewHolder. Subclasses implement createAdView and renderAdView; the protected helpers read
 * mAttributes, where each key names one ad element such as title, img, cta, adx or adChoice.
 * modifyViewAttributes is the main entry point. It restyles text, media, the button, the ad flag,
 * the card and the icon, moves the adx and adChoice views into new corner frames, and returns the
 * media strategy string. Work that depends on measured sizes is deferred through global-layout
 * listeners and posted runnables, and colours switch when isDarkMode reports dark mode. Most
 * helpers catch and log their own exceptions, so a malformed attribute leaves that view unchanged.
 */
package com.xiaomi.miglobaladsdk.nativead.streamad;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.R;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.utils.Commons;
import com.xiaomi.utils.DeviceUtils;
import com.xiaomi.utils.ThreadHelper;
import com.xiaomi.utils.ViewSizeUtils;

import java.util.Map;

import system.MainThreadChecker;

import model.StyleConfigManager;

public abstract class AdRenderer {

    /**
     * Map key for the whole-card attribute; modifyViewAttributes reads it and passes it to
     * modifyAdView to style the card background.
     */
    public static final String ADCARD = "adCard";
    /**
     * Location codes compared against StyleAttribute.location. STYLE_DEFAULT leaves adx where the
     * layout put it. Codes 1 to 4 pin a view to a corner of the host RelativeLayout through
     * createLocationParams.
     */
    protected static final int STYLE_DEFAULT = 0;
    protected static final int STYLE_TOP_LEFT = 1;
    protected static final int STYLE_TOP_RIGHT = 2;
    protected static final int STYLE_BOTTOM_LEFT = 3;
    protected static final int STYLE_BOTTOM_RIGHT = 4;
    /**
     * Style attributes keyed by element name. Every getter below treats a null map or a missing
     * key as "use the default value".
     */
    protected Map<String, StyleConfigManager.StyleAttribute> mAttributes;
    /**
     * Set from the "carousel" attribute in modifyViewAttributes. When that attribute is absent,
     * the flag keeps whatever value it held before.
     */
    protected boolean mIsCarousel;

    public abstract boolean supports(@NonNull INativeAd nativeAd);

    /**
     * 渲染创建view
     *
     * @param context           上下文
     * @param nativeViewBinder view绑定详情
     * @return view
     */
    @NonNull
    public abstract View createAdView(@NonNull Context context, @Nullable NativeViewBinder nativeViewBinder);

    /**
     * 渲染广告数据
     *
     * @param view        由createAdView创建所得
     * @param nativeAd    广告数据
     * @param attributes  绑定属性
     */
    public abstract void renderAdView(@NonNull View view, @NonNull INativeAd nativeAd, Map<String, StyleConfigManager.StyleAttribute> attributes);

    /**
     * 渲染广告数据
     *
     * @param view       由createAdView创建所得
     * @param nativeAd   广告数据
     */
    public RendererStatus renderAdViewAndGetStatus(@NonNull View view, @NonNull INativeAd nativeAd, Map<String, StyleConfigManager.StyleAttribute> attributes) {
        // The base version renders nothing and only returns a new status from
        // RendererStatus.createInstance().
        return RendererStatus.createInstance();
    }

    /**
     * Does nothing when the ad, the holder or its adx view is null, so callers may pass a holder
     * whose layout has no adx view.
     */
    protected void setAdxClickListener(Context context, INativeAd ad, NativeViewHolder viewHolder) {
        if (ad == null || viewHolder == null || viewHolder.adx == null) {
            return;
        }
        viewHolder.adx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "adx" attribute's interaction flag chooses between the two dislikeAndReport
                // overloads. The one-argument call is used when the flag is true, and the call
                // with -2 is used otherwise, including when no attributes are set.
                if (isShowDialog()) {
                    ad.dislikeAndReport(context);
                } else {
                    ad.dislikeAndReport(context, -2);
                }
            }
        });
    }

    /**
     * Returns the interaction flag of the "adx" attribute. It returns false for a null map, a
     * missing entry or any exception during lookup.
     */
    private boolean isShowDialog() {
        try {
            if (this.mAttributes == null) {
                return false;
            }
            StyleConfigManager.StyleAttribute adx = this.mAttributes.get("adx");
            if (adx != null) {
                return adx.interaction;
            }
        } catch (Exception e) {
            MLog.e("AdRenderer", "IsShowDialog Exception", e);
        }
        return false;
    }

    /**
     * Falls back to STYLE_TOP_RIGHT when no "adChoice" attribute exists. getAdxLocation falls back
     * to STYLE_DEFAULT instead, so by default only adChoice is moved to a corner.
     */
    protected int getAdChoiceLocation() {
        if (this.mAttributes == null) {
            return AdRenderer.STYLE_TOP_RIGHT;
        }
        try {
            StyleConfigManager.StyleAttribute adChoice = this.mAttributes.get("adChoice");
            if (adChoice != null) {
                return adChoice.location;
            }
        } catch (Exception e) {
            MLog.e("AdRenderer", "getAdxLocation Exception", e);
        }
        return AdRenderer.STYLE_TOP_RIGHT;
    }

    /**
     * The result drives both modifyLocation and modifyAdFlag. STYLE_DEFAULT, which is also the
     * fallback, keeps the adx view in its inflated position.
     */
    protected int getAdxLocation() {
        if (this.mAttributes == null) {
            return AdRenderer.STYLE_DEFAULT;
        }
        try {
            StyleConfigManager.StyleAttribute adx = this.mAttributes.get("adx");
            if (adx != null) {
                return adx.location;
            }
        } catch (Exception e) {
            MLog.e("AdRenderer", "getAdxLocation Exception", e);
        }
        return AdRenderer.STYLE_DEFAULT;
    }

    /**
     * Pairs the "appstore_info" text with its intlTags flag. Returns null when there are no
     * attributes or no such entry, and hasAppstoreInfo treats null as no info.
     */
    protected Pair<String, Boolean> getAppstoreInfo() {
        if (this.mAttributes == null) {
            return null;
        }
        try {
            StyleConfigManager.StyleAttribute appstoreInfo = this.mAttributes.get("appstore_info");
            if (appstoreInfo != null) {
                return Pair.create(appstoreInfo.text, appstoreInfo.intlTags);
            }
        } catch (Exception e) {
            MLog.e("AdRenderer", "getAppstoreInfo Exception", e);
        }
        return null;
    }

    /**
     * Returns the left margin of the "img" attribute, or 0 when there is none.
     */
    protected int getMediaMarginLeft() {
        if (this.mAttributes == null) {
            return 0;
        }
        try {
            StyleConfigManager.StyleAttribute img = this.mAttributes.get("img");
            if (img != null) {
                return img.marginLeft;
            }
        } catch (Exception e) {
            MLog.e("AdRenderer", "getAdxLocation Exception", e);
        }
        return 0;
    }

    /**
     * Returns the corner radius of the "img" attribute, or 0 when there is none.
     */
    protected float getMediaRadius() {
        if (this.mAttributes == null) {
            return 0;
        }
        try {
            StyleConfigManager.StyleAttribute img = this.mAttributes.get("img");
            if (img != null) {
                return img.radius;
            }
        } catch (Exception e) {
            MLog.e("AdRenderer", "getAdxLocation Exception", e);
        }
        return 0;
    }

    // true 深色模式 false 浅色模式
    protected boolean isDarkMode(Context context) {
        // A non-null value from Commons.getDarkModeFromMedia overrides the system setting. Only
        // when it returns null does the night-mode check on the context decide.
        if (Commons.getDarkModeFromMedia() != null) {
            return Commons.getDarkModeFromMedia();
        }
        return MainThreadChecker.isNightMode(context);
    }

    /**
     * The four is*Clickable methods return false for a null view. Otherwise each returns the
     * interaction flag of its element's attribute through isClickableAttribute.
     */
    protected boolean isIconClickable(View adView) {
        if (adView == null) {
            return false;
        }
        return isClickableAttribute("icon");
    }

    protected boolean isTitleClickable(View adView) {
        if (adView == null) {
            return false;
        }
        return isClickableAttribute("title");
    }

    protected boolean isMediaClickable(View adView) {
        if (adView == null) {
            return false;
        }
        return isClickableAttribute("img");
    }

    protected boolean isSummaryClickable(View adView) {
        if (adView == null) {
            return false;
        }
        return isClickableAttribute("summary");
    }

    /**
     * Moves the adx and adChoice views into two new FrameLayouts placed by location code. It needs
     * a RelativeLayout host, found in this order: the adChoices container's parent, then adView's
     * first child, then adView itself. A cast to RelativeLayout that fails is caught and logged,
     * and nothing is moved. Each call adds two more frames to the host.
     */
    protected void modifyLocation(@NonNull NativeViewHolder viewHolder) {
        try {
            int adxLocation = getAdxLocation();
            int adChoiceLocation = getAdChoiceLocation();
            if (viewHolder.adView == null) {
                return;
            }
            RelativeLayout adChoicesLayout = null;
            // Reading the parent here, before either view is moved, is what lets the new frames
            // become siblings of the current adChoices location.
            if (viewHolder.adChoicesContainerView != null) {
                adChoicesLayout = (RelativeLayout) viewHolder.adChoicesContainerView.getParent();
            }
            if (adChoicesLayout == null) {
                MLog.d("AdRenderer", "layout adChoices parent is null");
                adChoicesLayout = (RelativeLayout) viewHolder.adView.getChildAt(0);
            }
            if (adChoicesLayout == null) {
                MLog.d("AdRenderer", "layout adView child is null");
                adChoicesLayout = (RelativeLayout) viewHolder.adView;
            }
            if (adChoicesLayout == null) {
                return;
            }
            // Both frames take the host's context so they inflate with the same theme and
            // resources as the ad layout.
            FrameLayout adxLayout = new FrameLayout(adChoicesLayout.getContext());
            FrameLayout adChoiceLayout = new FrameLayout(adChoicesLayout.getContext());
            // The fixed id lets adChoice's params refer to this frame with START_OF or END_OF when
            // both views share a corner.
            adxLayout.setId(10001);

            // An elevation of 10 makes both frames draw above siblings that have lower elevation,
            // such as the media card, whose elevation is set to 0.
            adxLayout.setElevation(10);
            adChoiceLayout.setElevation(10);

            // The frames are added with default params first. Real params are set below only after
            // the corner rules are built.
            adChoicesLayout.addView(adxLayout);
            adChoicesLayout.addView(adChoiceLayout);
            RelativeLayout.LayoutParams adxLayoutParam = createLocationParams(adxLocation);
            RelativeLayout.LayoutParams adChoiceLayoutParam = createLocationParams(adChoiceLocation);

            // With STYLE_DEFAULT the adx frame stays empty and unpositioned, and the dislike
            // container remains where the layout inflated it.
            if (adxLocation != AdRenderer.STYLE_DEFAULT) {
                // A bottom corner counts as an appstore location only when appstore info exists.
                // The frame then goes below adContainer instead of overlapping it, and
                // modifyAdFlag zeroes its vertical margins to match.
                if (isAppstoreLocation(adxLocation)) {
                    adxLayoutParam.addRule(RelativeLayout.BELOW, viewHolder.adContainer.getId());
                }
                adxLayout.setLayoutParams(adxLayoutParam);
                adxLayout.removeAllViews();
                // The dislike container is detached from its current parent before being re-added,
                // because a view can have only one parent and addView would otherwise throw.
                if (viewHolder.dislikeAdContainerId != null) {
                    ((ViewGroup) viewHolder.dislikeAdContainerId.getParent()).removeView(viewHolder.dislikeAdContainerId);
                    adxLayout.addView(viewHolder.dislikeAdContainerId);
                }
            }

            // The same appstore rule as for adx: in a bottom corner with appstore info, adChoice
            // sits below adContainer.
            if (isAppstoreLocation(adChoiceLocation)) {
                adChoiceLayoutParam.addRule(RelativeLayout.BELOW, viewHolder.adContainer.getId());
            }
            // When both views ask for the same corner, adChoice is moved next to the adx frame so
            // the two do not overlap. For example, with both at STYLE_TOP_RIGHT, adChoice drops
            // ALIGN_PARENT_END and sits at the start side of frame 10001 while keeping
            // ALIGN_PARENT_TOP.
            if (adxLocation == adChoiceLocation) {
                if (AdRenderer.STYLE_TOP_RIGHT == adxLocation || AdRenderer.STYLE_BOTTOM_RIGHT == adxLocation) {
                    adChoiceLayoutParam.removeRule(RelativeLayout.ALIGN_PARENT_END);
                    adChoiceLayoutParam.addRule(RelativeLayout.START_OF, adxLayout.getId());
                } else {
                    adChoiceLayoutParam.removeRule(RelativeLayout.ALIGN_PARENT_START);
                    adChoiceLayoutParam.addRule(RelativeLayout.END_OF, adxLayout.getId());
                }
            }
            adChoiceLayout.setLayoutParams(adChoiceLayoutParam);
            adChoiceLayout.removeAllViews();
            // As with the dislike container, the adChoices container is detached from its old
            // parent before being added to its new frame.
            if (viewHolder.adChoicesContainerView != null) {
                ((ViewGroup) viewHolder.adChoicesContainerView.getParent()).removeView(viewHolder.adChoicesContainerView);
                adChoiceLayout.addView(viewHolder.adChoicesContainerView);
            }
        } catch (Exception e) {
            MLog.e("AdRenderer", "modifyLocation exception", e);
        }
    }

    /**
     * Builds WRAP_CONTENT params pinned to the corner given by the location code. STYLE_DEFAULT or
     * an unknown code gets no rules, so the frame lands at the RelativeLayout's top-start.
     */
    private RelativeLayout.LayoutParams createLocationParams(int location) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        switch (location) {
            case AdRenderer.STYLE_TOP_LEFT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case AdRenderer.STYLE_TOP_RIGHT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case AdRenderer.STYLE_BOTTOM_LEFT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            case AdRenderer.STYLE_BOTTOM_RIGHT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            default:
                break;
        }
        return layoutParams;
    }

    /**
     * Scales vertical spacing for the open-ad layout. The ratio is the screen width in pixels
     * divided by 851 dp converted to pixels. For example, if the conversion gives 1702 px on a
     * 1080 px screen, the ratio is about 0.635, and a 40 px top margin becomes 25. The params are
     * changed in place without calling setLayoutParams.
     */
    protected void modifyOpenAdView(NativeViewHolder viewHolder, Context context) {
        try {
            // The media sizing runs before the null-context check, so mainView is made visible
            // even when context is null.
            modifyOpenMediaView(viewHolder.mediaView, viewHolder.mainView);
            if (context == null) {
                MLog.d("AdRenderer", "modifyOpenAdView context is null");
                return;
            }

            int figmaWidth = DeviceUtils.dipsToIntPixels(851, context);
            float ratio = (float) DeviceUtils.getScreenWidth(context) / figmaWidth;
            if (viewHolder.iconView != null) {
                RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) viewHolder.iconView.getLayoutParams();
                // Each of these casts needs RelativeLayout params. A view under another parent
                // type throws, and the whole method stops at that view through the catch block.
                iconParams.topMargin = (int) (iconParams.topMargin * ratio);
                iconParams.bottomMargin = (int) (iconParams.bottomMargin * ratio);
            }

            if (viewHolder.titleView != null) {
                RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) viewHolder.titleView.getLayoutParams();
                titleParams.topMargin = (int) (titleParams.topMargin * ratio);
                titleParams.bottomMargin = (int) (titleParams.bottomMargin * ratio);
            }

            if (viewHolder.summaryView != null) {
                RelativeLayout.LayoutParams descriptionParams = (RelativeLayout.LayoutParams) viewHolder.summaryView.getLayoutParams();
                descriptionParams.topMargin = (int) (descriptionParams.topMargin * ratio);
                descriptionParams.bottomMargin = (int) (descriptionParams.bottomMargin * ratio);
            }

            if (viewHolder.callToActionView != null) {
                RelativeLayout.LayoutParams ctaParams = (RelativeLayout.LayoutParams) viewHolder.callToActionView.getLayoutParams();
                ctaParams.topMargin = (int) (ctaParams.topMargin * ratio);
                ctaParams.bottomMargin = (int) (ctaParams.bottomMargin * ratio);
                // Of all these views, only the button's height is scaled along with its margins.
                ctaParams.height = (int) (ctaParams.height * ratio);
            }

            if (viewHolder.adx != null) {
                RelativeLayout.LayoutParams adxParams = (RelativeLayout.LayoutParams) viewHolder.adx.getLayoutParams();
                adxParams.topMargin = (int) (adxParams.topMargin * ratio);
                adxParams.bottomMargin = (int) (adxParams.bottomMargin * ratio);
            }
        } catch (Exception e) {
            MLog.e("AdRenderer", "modifyOpenAdView Exception", e);
        }
    }

    /**
     * Applies every style attribute to the holder and returns the "img" attribute's strategy. It
     * returns null when attributes or the holder are null, or when media styling is skipped or
     * fails.
     */
    protected String modifyViewAttributes(NativeViewHolder viewHolder) {
        if (this.mAttributes == null || viewHolder == null) {
            MLog.e("AdRenderer", "Attributes ViewHolder is null");
            return null;
        }
        // The carousel flag is updated only when the attribute exists.
        StyleConfigManager.StyleAttribute carouselAttribute = this.mAttributes.get("carousel");
        if (carouselAttribute != null) {
            this.mIsCarousel = carouselAttribute.carousel;
        }

        modifyText(this.mAttributes.get("title"), viewHolder.titleView);
        modifyText(this.mAttributes.get("summary"), viewHolder.summaryView);
        StyleConfigManager.StyleAttribute mediaAttribute = this.mAttributes.get("img");
        // The media attribute is looked up once. Its left margin is then reused as the fallback
        // right margin for the button and the ad flag, which keeps them aligned with the media
        // edge.
        String mediaStrategy = modifyMediaView(mediaAttribute, viewHolder.mediaView, viewHolder.mainView);
        // The button is styled only when both "cta" and "animation" attributes exist, because
        // modifyButton returns early if either is null.
        modifyButton(this.mAttributes.get("cta"), this.mAttributes.get("animation"), viewHolder.callToActionView,
                mediaAttribute == null ? 0 : mediaAttribute.marginLeft);
        // If no "img" attribute exists, the fallback margin passed in is 0.
        modifyAdFlag(this.mAttributes.get("adx"), viewHolder.adx, mediaAttribute != null ? mediaAttribute.marginLeft : 0);
        modifyAdView(this.mAttributes.get(AdRenderer.ADCARD), viewHolder.adView);
        modifyImageCardView(this.mAttributes.get("icon"), viewHolder.iconView);
        // modifyLocation runs after modifyAdFlag and before modifyAdChoice. The adChoice margins
        // are therefore applied to the container after it has been moved into its corner frame.
        modifyLocation(viewHolder);

        StyleConfigManager.StyleAttribute adChoiceAttribute = this.mAttributes.get("adChoice");
        modifyAdChoice(adChoiceAttribute, viewHolder.adChoicesContainerView);
        return mediaStrategy;
    }

    /**
     * Styles the card background as a GradientDrawable filled with the attribute colour at the
     * configured alpha. It adds a border when borderColor is set and uses the radius for both
     * corners and padding.
     */
    private void modifyAdView(StyleConfigManager.StyleAttribute adAttribute, View adView) {
        if (adAttribute == null || adView == null) {
            MLog.e("AdRenderer", "Attribute or View is null");
            return;
        }
        Context context = adView.getContext();
        try {
            // A background that is not a GradientDrawable throws here and is caught, so the card
            // keeps its background. A missing background gets a new drawable.
            GradientDrawable adBg = (GradientDrawable) adView.getBackground();
            if (adBg == null) {
                adBg = new GradientDrawable();
            }

            String adColor;
            float adTransparent = adAttribute.transparent;
            // In dark mode, a non-empty darkTransparent string is parsed as a float and replaces
            // the normal transparency. A value that does not parse ends the method through the
            // catch block.
            if (isDarkMode(adView.getContext()) && !TextUtils.isEmpty(adAttribute.darkTransparent)) {
                adTransparent = Float.parseFloat(adAttribute.darkTransparent);
            }
            // When the colour is empty, applyAlphaToColor returns null, and the fill colour is
            // left unchanged.
            adColor = applyAlphaToColor(adAttribute.color, adTransparent);

            if (!TextUtils.isEmpty(adColor)) {
                adBg.setColor(Color.parseColor(adColor));
            }
            if (!TextUtils.isEmpty(adAttribute.borderColor)) {
                adBg.setStroke(adAttribute.borderThickness, Color.parseColor(adAttribute.borderColor));
            }

            adBg.setCornerRadius(adAttribute.radius);
            // Padding on all four sides is 30% of the corner radius, truncated; a radius of 40
            // gives 12 px. This keeps content inside the rounded corners.
            int padding = (int) (adAttribute.radius * 0.3);
            adView.setPadding(padding, padding, padding, padding);
            adView.setBackground(adBg);
        } catch (Exception e) {
            MLog.e("AdRenderer", "modifyAdView exception", e);
        }
    }

    /**
     * Styles the call-to-action button, including margins, padding, text, size, background and
     * border, then starts optional colour animations once the button is laid out and visible.
     * leftMargin is the media margin passed in by modifyViewAttributes.
     */
    private void modifyButton(StyleConfigManager.StyleAttribute attribute, StyleConfigManager.StyleAttribute animationAttribute,
                              Button callToActionView, int leftMargin) {
        // A button that is GONE is left untouched, and no animation listener is registered for it.
        if (attribute == null || animationAttribute == null || callToActionView == null
                || callToActionView.getVisibility() == View.GONE) {
            MLog.e("AdRenderer", "Attribute or AnimationAttribute Cta is null");
            return;
        }
        try {
            RelativeLayout.LayoutParams buttonLayoutParam = (RelativeLayout.LayoutParams) callToActionView.getLayoutParams();

            buttonLayoutParam.topMargin = attribute.marginTop;
            buttonLayoutParam.bottomMargin = attribute.marginBottom;
            // The chained assignment sets leftMargin and keeps the same value for setMarginStart
            // below.
            int leftMarginAlign = buttonLayoutParam.leftMargin = attribute.marginLeft;
            // A right margin of zero or less falls back to the caller's leftMargin. For example,
            // with marginRight 0 and a media marginLeft of 16, the right margin becomes 16.
            if (attribute.marginRight <= 0) {
                buttonLayoutParam.rightMargin = leftMargin;
            } else {
                buttonLayoutParam.rightMargin = attribute.marginRight;
            }
            buttonLayoutParam.setMarginStart(leftMarginAlign);
            buttonLayoutParam.setMarginEnd(buttonLayoutParam.rightMargin);
            // If the button is pinned to neither parent edge, it is pinned to both, which
            // stretches it across the parent. The right margin is then forced equal to the left
            // margin so the button is symmetric.
            if (buttonLayoutParam.getRule(RelativeLayout.ALIGN_PARENT_LEFT) == 0
                    && buttonLayoutParam.getRule(RelativeLayout.ALIGN_PARENT_RIGHT) == 0) {
                buttonLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                buttonLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                buttonLayoutParam.rightMargin = buttonLayoutParam.leftMargin;
            }
            callToActionView.setPadding(attribute.paddingLeft, attribute.paddingTop, attribute.paddingRight,
                    attribute.paddingBottom);
            // Uses the default unit of TextView.setTextSize, scaled pixels. modifyText sets its
            // sizes in dip instead.
            callToActionView.setTextSize(attribute.size);
            if (attribute.bold) {
                callToActionView.setTypeface(Typeface.DEFAULT_BOLD);
            }
            if (!TextUtils.isEmpty(attribute.fontColor)) {
                callToActionView.setTextColor(Color.parseColor(attribute.fontColor));
            }
            // The dark font colour is applied after the normal one, so it wins in dark mode.
            if (isDarkMode(callToActionView.getContext()) && !TextUtils.isEmpty(attribute.darkFontColor)) {
                callToActionView.setTextColor(Color.parseColor(attribute.darkFontColor));
            }

            buttonLayoutParam.width = attribute.btnWidth;
            buttonLayoutParam.height = attribute.btnHeight;
            // 带标记的按钮保证高度不小于文字所需高度
            if (callToActionView.getTag() != null) {
                int test = ViewSizeUtils.getTextHeight(attribute.size);
                if (attribute.btnHeight < ViewSizeUtils.getTextHeight(attribute.size)) {
                    buttonLayoutParam.height = test;
                    buttonLayoutParam.topMargin = attribute.marginTop - (test - attribute.btnHeight) / 2;
                }
            }
            callToActionView.setLayoutParams(buttonLayoutParam);

            String buttonColor;

            // The background must already be a GradientDrawable. A null or other drawable throws,
            // and the catch block skips the colour, the border and the animations.
            GradientDrawable drawable = (GradientDrawable) callToActionView.getBackground();
            // In dark mode a non-empty darkBtnColor is used in place of btnColor. Both paths apply
            // btnTransparent, and they fall back to the raw colour string if applyAlphaToColor
            // returns null.
            if (isDarkMode(callToActionView.getContext()) && !TextUtils.isEmpty(attribute.darkBtnColor)) {
                buttonColor = applyAlphaToColor(attribute.darkBtnColor, attribute.btnTransparent);
                if (TextUtils.isEmpty(buttonColor)) {
                    buttonColor = attribute.darkBtnColor;
                }
            } else {
                buttonColor = applyAlphaToColor(attribute.btnColor, attribute.btnTransparent);
                if (TextUtils.isEmpty(buttonColor)) {
                    buttonColor = attribute.btnColor;
                }
            }

            drawable.setColor(Color.parseColor(buttonColor));
            drawable.setCornerRadius(attribute.borderRadius);
            if (!TextUtils.isEmpty(attribute.borderColor)) {
                drawable.setStroke(attribute.borderThickness, Color.parseColor(attribute.borderColor));
            }
            if (isDarkMode(callToActionView.getContext()) && !TextUtils.isEmpty(attribute.darkBorderColor)) {
                drawable.setStroke(attribute.borderThickness, Color.parseColor(attribute.darkBorderColor));
            }
            // startColor is a final copy of the resolved colour for the anonymous classes below,
            // so the background animation starts from the colour just applied.
            String startColor = buttonColor;
            // Layout passes can happen while the button is hidden. The listener therefore waits
            // for the first pass in which the button is VISIBLE before doing anything.
            callToActionView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (callToActionView.getVisibility() != View.VISIBLE) {
                        return;
                    }
                    // The listener removes itself on its first visible pass, so the animations run
                    // at most once for each call to modifyButton.
                    callToActionView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ThreadHelper.postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(animationAttribute.toColor) && !TextUtils.isEmpty(startColor)) {
                                // An animation is skipped only when both duration and start delay
                                // are zero or less. A zero duration with a positive delay still
                                // runs, jumping to the target colour after the delay.
                                if (animationAttribute.duration <= 0 && animationAttribute.start <= 0) {
                                    // do nothing
                                } else {
                                    // ofInt with the property "Color" drives the drawable's
                                    // setColor. ArgbEvaluator blends each ARGB channel separately
                                    // instead of interpolating the packed int as one number.
                                    ObjectAnimator objectAnimator = ObjectAnimator.ofInt(drawable, "Color",
                                            Color.parseColor(startColor), Color.parseColor(animationAttribute.toColor));
                                    objectAnimator.setEvaluator(new ArgbEvaluator());
                                    objectAnimator.setDuration(animationAttribute.duration);
                                    objectAnimator.setStartDelay(animationAttribute.start);
                                    objectAnimator.start();
                                }
                            }
                            // The text animation always starts from fontColor, even in dark mode,
                            // where darkFontColor was applied above.
                            if (!TextUtils.isEmpty(attribute.fontColor) && !TextUtils.isEmpty(animationAttribute.wordToColor)) {
                                if (animationAttribute.wordDuration <= 0 && animationAttribute.wordStart <= 0) {
                                    // do nothing
                                } else {
                                    ObjectAnimator objectAnimator = ObjectAnimator.ofInt(callToActionView, "textColor",
                                            Color.parseColor(attribute.fontColor), Color.parseColor(animationAttribute.wordToColor));
                                    objectAnimator.setEvaluator(new ArgbEvaluator());
                                    objectAnimator.setDuration(animationAttribute.wordDuration);
                                    objectAnimator.setStartDelay(animationAttribute.wordStart);
                                    objectAnimator.start();
                                }
                            }
                        }
                    });

                }
            });
        } catch (Exception e) {
            MLog.e("AdRenderer", "modifyButton exception", e);

        }
    }

    /**
     * Clamps alpha to [0, 1] and inserts its two-digit hex value right after the first character.
     * For example, "#336699" with alpha 0.5 gives (int) 127.5 = 127 = 7F, so the result is
     * "#7F336699". The result parses as #AARRGGBB only when the input is in #RRGGBB form. An empty
     * or null colour returns null.
     */
    private String applyAlphaToColor(String color, float alpha) {
        float alphaPersent = Math.max(Math.min(alpha, 1), 0);
        if (!TextUtils.isEmpty(color)) {
            StringBuilder sb = new StringBuilder(color);
            sb.insert(1, String.format("%02X", (int) (alphaPersent * 255f)).toUpperCase());
            return sb.toString();
        }
        return null;
    }

    /**
     * Styles the ad flag text view. The margins are applied to its parent's layout params, not to
     * the text view's own params.
     */
    private void modifyAdFlag(StyleConfigManager.StyleAttribute adxAttribute, TextView adFlagTextView, int leftMargin) {
        if (adxAttribute == null || adFlagTextView == null) {
            MLog.e("AdRenderer", "Attribute or ImageView is null");
            return;
        }
        try {
            ViewGroup viewGroup = (ViewGroup) adFlagTextView.getParent();
            ViewGroup.MarginLayoutParams adFlagParams = (ViewGroup.MarginLayoutParams) viewGroup.getLayoutParams();

            // At an appstore location the adx frame is already placed below adContainer, so
            // vertical margins are dropped to avoid extra gaps.
            if (isAppstoreLocation(getAdxLocation())) {
                adFlagParams.topMargin = 0;
                adFlagParams.bottomMargin = 0;
            } else {
                adFlagParams.topMargin = adxAttribute.marginTop;
                adFlagParams.bottomMargin = adxAttribute.marginBottom;
            }
            adFlagParams.leftMargin = adxAttribute.marginLeft;

            // 默认位置且未设置右边距时，使用传入的边距
            if (getAdxLocation() == STYLE_DEFAULT) {
                // At STYLE_DEFAULT, a marginRight of 0 falls back to the passed media margin.
                // Corner locations use marginRight as given.
                adFlagParams.rightMargin = adxAttribute.marginRight != 0 ? adxAttribute.marginRight : leftMargin;
            } else {
                adFlagParams.rightMargin = adxAttribute.marginRight;
            }

            adFlagParams.setMarginStart(adFlagParams.leftMargin);
            adFlagParams.setMarginEnd(adFlagParams.rightMargin);

            // The flag text is the localised string followed by a space and a multiplication sign.
            adFlagTextView.setText(adFlagTextView.getContext().getString(R.string.ad_flag_text) + " ×");
            // The horizontal padding is 12 raw pixels, while the bottom padding is 1 dp converted
            // to pixels for the current display.
            adFlagTextView.setPadding(12, 0, 12, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f,
                    adFlagTextView.getContext().getResources().getDisplayMetrics()));
            adFlagTextView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            adFlagTextView.setClickable(true);
        } catch (Exception e) {
            MLog.e("AdRenderer", "modifyImageView exception", e);
        }
    }

    /**
     * True only for the two bottom corners, and only when hasAppstoreInfo is true.
     */
    private boolean isAppstoreLocation(int adxLocation) {
        return hasAppstoreInfo() && (AdRenderer.STYLE_BOTTOM_RIGHT == adxLocation || AdRenderer.STYLE_BOTTOM_LEFT == adxLocation);
    }

    /**
     * Appstore info counts as present when its text is non-empty or its intlTags flag is true.
     */
    private boolean hasAppstoreInfo() {
        Pair<String, Boolean> appstoreInfo = getAppstoreInfo();
        return appstoreInfo != null && (!TextUtils.isEmpty(appstoreInfo.first) || appstoreInfo.second);
    }

    /**
     * Called with the "icon" attribute despite the parameter name. It makes the card a square of
     * size by size pixels, rounds it with the radius and sets clickability from the interaction
     * flag.
     */
    private void modifyImageCardView(StyleConfigManager.StyleAttribute adxAttribute, CardView adView) {
        if (adxAttribute == null || adView == null) {
            MLog.e("AdRenderer", "Attribute or ImageView is null");
            return;
        }
        try {
            ViewGroup.MarginLayoutParams adLayoutParams = (ViewGroup.MarginLayoutParams) adView.getLayoutParams();

            adLayoutParams.topMargin = adxAttribute.marginTop;
            adLayoutParams.bottomMargin = adxAttribute.marginBottom;
            adLayoutParams.leftMargin = adxAttribute.marginLeft;

            adLayoutParams.setMarginStart(adLayoutParams.leftMargin);

            adLayoutParams.width = adxAttribute.size;
            adLayoutParams.height = adxAttribute.size;

            adView.setRadius(adxAttribute.radius);
            adView.setClickable(adxAttribute.interaction);
        } catch (Exception e) {
            MLog.e("AdRenderer", "modifyImageCardView exception", e);
        }
    }

    /**
     * Applies margins, size in dip, colour, weight, line spacing and clickability to a text view.
     * It is used for both title and summary, and it skips views that are GONE.
     */
    private void modifyText(StyleConfigManager.StyleAttribute titleAttribute, TextView adTitle) {
        if (titleAttribute == null || adTitle == null || adTitle.getVisibility() == View.GONE) {
            MLog.e("AdRenderer", "Attribute or View is null");
            return;
        }
        try {
            ViewGroup.MarginLayoutParams titleLayoutParams = (ViewGroup.MarginLayoutParams) adTitle.getLayoutParams();
            titleLayoutParams.topMargin = titleAttribute.marginTop;
            int leftMarginAlign = titleLayoutParams.leftMargin = titleAttribute.marginLeft;
            titleLayoutParams.bottomMargin = titleAttribute.marginBottom;
            titleLayoutParams.setMarginStart(leftMarginAlign);
            adTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleAttribute.size);
            if (!TextUtils.isEmpty(titleAttribute.color)) {
                adTitle.setTextColor(Color.parseColor(titleAttribute.color));
            }
            if (isDarkMode(adTitle.getContext()) && !TextUtils.isEmpty(titleAttribute.darkFontColor)) {
                adTitle.setTextColor(Color.parseColor(titleAttribute.darkFontColor));
            }
            Typeface typeface = null;
            // fontWeight codes 0 to 3 map to weights 300, 400, 500 and 700. Any other code keeps
            // the current typeface.
            switch (titleAttribute.fontWeight) {
                case 1:
                    typeface = Typeface.create(Typeface.DEFAULT, 400, false);
                    break;
                case 2:
                    typeface = Typeface.create(Typeface.DEFAULT, 500, false);
                    break;
                case 3:
                    typeface = Typeface.create(Typeface.DEFAULT, 700, false);
                    break;
                case 0:
                    typeface = Typeface.create(Typeface.DEFAULT, 300, false);
                    break;
                default:
                    break;
            }

            if (typeface != null) {
                adTitle.setTypeface(typeface);
            }

            // Line spacing is added only when it is positive. It adds that many extra pixels per
            // line, with a multiplier of 1.
            if (titleAttribute.lineSpace > 0) {
                adTitle.setLineSpacing(titleAttribute.lineSpace, 1);
            }
            adTitle.setClickable(titleAttribute.interaction);
        } catch (Exception e) {
            MLog.e("AdRenderer", "modifyText exception", e);
        }
    }

    /**
     * Sets the adChoices container's margins. Vertical margins are zeroed at an appstore location,
     * for the same reason as in modifyAdFlag.
     */
    private void modifyAdChoice(StyleConfigManager.StyleAttribute adAttribute, ViewGroup adView) {
        if (adAttribute == null || adView == null) {
            MLog.e("AdRenderer", "Attribute or View is null");
            return;
        }
        try {
            ViewGroup.MarginLayoutParams adParams = (ViewGroup.MarginLayoutParams) adView.getLayoutParams();
            if (isAppstoreLocation(getAdChoiceLocation())) {
                adParams.topMargin = 0;
                adParams.bottomMargin = 0;
            } else {
                adParams.topMargin = adAttribute.marginTop;
                adParams.bottomMargin = adAttribute.marginBottom;
            }
            int leftMarginAlign = adParams.leftMargin = adAttribute.marginLeft;
            adParams.rightMargin = adAttribute.marginRight;
            adParams.setMarginStart(leftMarginAlign);
            adParams.setMarginEnd(adAttribute.marginRight);
        } catch (Exception e) {
            MLog.e("AdRenderer", "modifyAdChoice error", e);
        }
    }

    /**
     * Sizes the media card from the "img" attribute and makes mainView visible once sizing has
     * been applied. The strategy string is returned at once, before any of the deferred sizing
     * runs.
     */
    private String modifyMediaView(StyleConfigManager.StyleAttribute mediaAttribute, CardView mediaView, View mainView) {
        if (mediaAttribute == null || mediaView == null) {
            MLog.e("AdRenderer", "MediaAttribute or MediaView is null");
            // Without media styling, mainView is shown straight away, so the ad does not stay
            // hidden waiting for a layout pass that never resizes it.
            mainView.setVisibility(View.VISIBLE);
            return null;
        }
        try {
            // The first of two sizing paths: a global-layout listener that re-applies the params
            // until the width settles. A posted runnable below runs one pass too.
            mediaView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                private boolean widthFixed = false;
                // count caps the listener's work. It is removed on its eleventh call with a
                // positive measured width if the width has not settled before then.
                private int count = 10;
                private int lastMeasuredWidth;

                @Override
                public void onGlobalLayout() {
                    if (mediaView.getMeasuredWidth() <= 0) {
                        return;
                    }
                    // The listener was added to mediaView's observer but is removed through
                    // mainView's observer, which is usually the same object when both views are
                    // attached to one window.
                    if (count-- == 0) {
                        mainView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    ViewGroup.MarginLayoutParams adLayoutParams = (ViewGroup.MarginLayoutParams) mediaView.getLayoutParams();
                    adLayoutParams.topMargin = mediaAttribute.marginTop;
                    adLayoutParams.bottomMargin = mediaAttribute.marginBottom;
                    adLayoutParams.leftMargin = mediaAttribute.marginLeft;
                    adLayoutParams.rightMargin = adLayoutParams.leftMargin;
                    adLayoutParams.setMarginStart(adLayoutParams.leftMargin);
                    adLayoutParams.setMarginEnd(mediaAttribute.marginLeft);
                    int adWidth = mediaAttribute.width;
                    // A width of -1 is MATCH_PARENT, so the real width comes from measurement. The
                    // listener stops when two passes in a row measure the same width, because the
                    // height computed from it will then no longer change.
                    if (mediaAttribute.width == -1) {
                        adLayoutParams.width = -1;
                        adWidth = mediaView.getMeasuredWidth();
                        MLog.d("AdRenderer", "measureWidth = " + adWidth);
                        if (lastMeasuredWidth == adWidth) {
                            mainView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            widthFixed = true;
                        }
                        lastMeasuredWidth = adWidth;
                    } else if (mediaAttribute.width > 0) {
                        adWidth = adLayoutParams.width = mediaAttribute.width;
                        mainView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        widthFixed = true;
                    }
                    // The height is width divided by ratio, truncated. For example, width 1000 and
                    // ratio 2 give 500. A ratio of zero or less leaves the height as WRAP_CONTENT.
                    if (mediaAttribute.ratio > 0) {
                        adLayoutParams.height = (int) (adWidth / mediaAttribute.ratio);
                    } else {
                        adLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    MLog.d("AdRenderer", "params.height = " + adLayoutParams.height);
                    MLog.d("AdRenderer", "params.width ========================== "
                            + adLayoutParams.width);
                    mediaView.setRadius(mediaAttribute.radius);
                    mediaView.setCardElevation(0);
                    mediaView.setLayoutParams(adLayoutParams);
                    // mainView is shown from a post, after the new params have been applied, only
                    // once the width is final.
                    if (widthFixed) {
                        mediaView.post(new Runnable() {
                            @Override
                            public void run() {
                                mainView.setVisibility(View.VISIBLE);
                                mainView.requestLayout();
                            }
                        });
                    }
                }
            });
            // The second path: one pass after the current message, using whatever width is
            // measured then. It always reveals mainView, even if the listener has not yet settled
            // the width.
            mediaView.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.MarginLayoutParams adLayoutParams = (ViewGroup.MarginLayoutParams) mediaView.getLayoutParams();
                    adLayoutParams.topMargin = mediaAttribute.marginTop;
                    adLayoutParams.bottomMargin = mediaAttribute.marginBottom;
                    adLayoutParams.leftMargin = mediaAttribute.marginLeft;
                    adLayoutParams.rightMargin = adLayoutParams.leftMargin;
                    adLayoutParams.setMarginStart(adLayoutParams.leftMargin);
                    adLayoutParams.setMarginEnd(mediaAttribute.marginLeft);
                    int adWidth = mediaAttribute.width;
                    if (mediaAttribute.width == -1) {
                        adLayoutParams.width = -1;
                        adWidth = mediaView.getMeasuredWidth();
                        MLog.d("AdRenderer", "measureWidth = " + adWidth);
                    } else if (mediaAttribute.width > 0) {
                        adWidth = adLayoutParams.width = mediaAttribute.width;
                    }
                    if (mediaAttribute.ratio > 0) {
                        adLayoutParams.height = (int) (adWidth / mediaAttribute.ratio);
                    } else {
                        adLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    MLog.d("AdRenderer", "params.height = " + adLayoutParams.height);
                    MLog.d("AdRenderer", "params.width ========================== "
                            + adLayoutParams.width);
                    mediaView.setRadius(mediaAttribute.radius);
                    mediaView.setCardElevation(0);
                    mediaView.setLayoutParams(adLayoutParams);
                    // Posting to mainView reveals it only after the media params set just above.
                    mainView.post(new Runnable() {
                        @Override
                        public void run() {
                            mainView.setVisibility(View.VISIBLE);
                            mainView.requestLayout();
                        }
                    });
                }
            });
            // This value is returned before either deferred pass has run.
            return mediaAttribute.strategy;
        } catch (Exception e) {
            MLog.e("AdRenderer", "modifyMediaView exception", e);
        }
        return null;
    }

    /**
     * Open-ad media sizing. mainView is made visible immediately, then the media card is set to
     * MATCH_PARENT width, with its height derived from the measured width.
     */
    private void modifyOpenMediaView(CardView mediaView, View mainView) {
        try {
            if (mainView == null) {
                MLog.e("AdRenderer", "mainView is null");
                return;
            }
            mainView.setVisibility(View.VISIBLE);
            if (mediaView == null) {
                MLog.e("AdRenderer", "MediaView is null");
                return;
            }
            mediaView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                private int count = 10;
                private int lastWidth;
                private boolean widthFixed = false;

                @Override
                public void onGlobalLayout() {
                    if (mediaView.getMeasuredWidth() <= 0) {
                        return;
                    }

                    // The same cap as in modifyMediaView: the listener is removed on its eleventh
                    // call with a positive width if the width never settles.
                    if (count-- == 0) {
                        mainView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    ViewGroup.MarginLayoutParams adLayoutParams = (ViewGroup.MarginLayoutParams) mediaView.getLayoutParams();
                    int adWidth = 0;

                    // The width is always MATCH_PARENT here; no attribute can change it.
                    adLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    adWidth = mediaView.getMeasuredWidth();
                    MLog.d("AdRenderer", "measureWidth = " + adWidth);
                    // Two equal measurements in a row mean the width is stable, so the listener
                    // stops and widthFixed triggers a final relayout.
                    if (lastWidth == adWidth) {
                        mainView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        widthFixed = true;
                    }
                    lastWidth = adWidth;

                    // The height is the width divided by 1.91, truncated. For example, a measured
                    // width of 1080 gives 565.
                    adLayoutParams.height = (int) (adWidth / 1.91f);

                    MLog.d("AdRenderer", "params.height = " + adLayoutParams.height);
                    MLog.d("AdRenderer", "params.width ========================== "
                            + adLayoutParams.width);
                    mediaView.setCardElevation(0);
                    mediaView.setLayoutParams(adLayoutParams);

                    // mainView is already visible, so only a relayout is requested once the size
                    // is final.
                    if (widthFixed) {
                        mediaView.post(new Runnable() {
                            @Override
                            public void run() {
                                mainView.requestLayout();
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            MLog.e("AdRenderer", "OpenAd modifyMediaView exception", e);
        }
    }

    /**
     * Returns the interaction flag of the named attribute. It returns false for an empty name, a
     * null map, a missing entry or an exception.
     */
    private boolean isClickableAttribute(String attribute) {
        try {
            if (TextUtils.isEmpty(attribute) || this.mAttributes == null) {
                return false;
            }
            StyleConfigManager.StyleAttribute styleAttribute = this.mAttributes.get(attribute);
            if (styleAttribute != null) {
                return styleAttribute.interaction;
            }
        } catch (Exception e) {
            MLog.e("AdRenderer", "IsClickable Exception", e);
        }
        return false;
    }

    /**
     * Returns the first direct child of the container whose tag is the string "extraContentView",
     * or null when the container is null or no child matches. It does not search deeper
     * descendants.
     */
    protected View extraContentViewAdd(CardView mContainer) {
        if (mContainer == null) {
            return null;
        }
        try {
            for (int i = 0; i < mContainer.getChildCount(); i++) {
                View view = mContainer.getChildAt(i);
                // The instanceof check makes a non-String tag fail fast before the equals
                // comparison.
                if (view.getTag() instanceof String && "extraContentView".equals(view.getTag())) {
                    return view;
                }
            }
        } catch (Exception e) {
            MLog.d("AdRenderer", "extraContentViewAdd error", e);
        }
        return null;
    }
}
