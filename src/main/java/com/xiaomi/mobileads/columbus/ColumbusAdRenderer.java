/*
 * Renders Columbus SDK native ads into views inflated from a binder layout. createAdView stores
 * the binder and context and starts a fresh weak view-to-holder map; it must run before
 * renderAdViewAndGetStatus, which otherwise returns a failed status because the map is null.
 * Rendering finds or builds the holder for the view and applies the style attributes. update then
 * fills title, body, media, icon, call-to-action and AdChoices, and collects the clickable views.
 * Outside carousel mode it also builds a row of app-info chips. Registering the clickable views
 * for interaction decides the returned status.
 */
package com.xiaomi.mobileads.columbus;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.miui.cleaner.go.R;
import com.miui.zeus.logger.MLog;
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
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAd;
import com.zeus.gmc.sdk.mobileads.columbus.common.GetappsAppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import model.StyleConfigManager;

public class ColumbusAdRenderer extends AdRenderer {
    private static final String TAG = "ColumbusAdRenderer";

    /**
     * Set in createAdView and used to build each new view holder.
     */
    @NonNull
    private NativeViewBinder mNativeViewBinder;

    /**
     * Weak keys let holders for discarded ad views be collected, while a recycled view reuses its
     * holder. The map is replaced on every createAdView call.
     */
    @NonNull
    WeakHashMap<View, NativeViewHolder> mViewHolderMap;

    /**
     * Set in createAdView and used to build all views, drawables and display metrics here.
     */
    private Context mContext;

    /**
     * Total number of chips shared between store-style text chips and tag chips.
     */
    private static final int MAX_SIZE = 3;

    /**
     * Builds plain tag chips from the app's intl tags, filling only the slots that the text chips
     * left free. Returns an empty list when tags are disabled, null or empty.
     */
    private List<TextView> getAppsTagInfo(GetappsAppInfo getappsAppInfo, int appsTextSize, boolean showAppsInfo) {

        List<TextView> textViewList = new ArrayList<>();
        if (!showAppsInfo) {
            return textViewList;
        }

        List<String> tagName = getappsAppInfo.getIntltags();
        if (tagName == null || tagName.isEmpty()) {
            return textViewList;
        }

        // Both branches give 3 minus the text chip count, and that count is at most 3, so this is
        // never negative. For example, 2 text chips leave one slot, so only the first tag is used.
        int maxSize = (appsTextSize != 0) ? (MAX_SIZE - appsTextSize) : MAX_SIZE;
        int size = Math.min(maxSize, tagName.size());
        for (int i = 0; i < size; i++) {
            TextView textView = new TextView(mContext);
            textView.setText(tagName.get(i));
            textView.setPadding(32,0,32,0);
            textViewList.add(textView);
        }
        return textViewList;
    }

    /**
     * Turns the comma-separated style codes "1" to "6" into icon-plus-text chips for category,
     * rating, download count, rank, publisher and update time.
     */
    private List<TextView> getAppsTextInfo(GetappsAppInfo getappsAppInfo, String appstylInfo) {
        List<TextView> textViewList = new ArrayList<>();
        if (TextUtils.isEmpty(appstylInfo)) {
            return textViewList;
        }
        // Only the first three entries are examined, and entries that are skipped are not
        // replaced. For "1,9,2,3", "9" falls to the default case and is dropped, and "3" is never
        // read, so the result has two chips. Entries are not trimmed, so " 2" also falls to the
        // default case.
        String[] textInfoArray = appstylInfo.split(",");
        int size = textInfoArray.length;
        size = Math.min(size, 3);
        for (int i = 0; i < size; i++) {
            try {
                TextView textView = new TextView(mContext);
                String textInfo = textInfoArray[i];
                int index;
                switch (textInfo) {
                    case "1":
                        index = 0;
                        break;
                    case "2":
                        index = 1;
                        break;
                    case "3":
                        index = 2;
                        break;
                    case "4":
                        index = 3;
                        break;
                    case "5":
                        index = 4;
                        break;
                    case "6":
                        index = 5;
                        break;
                    default:
                        index = -1;

                }
                String info = null;
                Drawable drawable = null;
                switch (index) {
                    case 0:
                        String categoryName = getappsAppInfo.getCategoryname();
                        info = GetAppsInfoUtils.getCategoryName(categoryName);
                        drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_category, null);
                        break;
                    case 1:
                        String score = getappsAppInfo.getRatingscore();
                        info = score;
                        drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_star, null);
                        break;
                    case 2:
                        String  downloadCount = getappsAppInfo.getDownloadcount();
                        info = GetAppsInfoUtils.getDownloadCount(downloadCount);
                        drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_download, null);
                        break;
                    case 3:
                        String topKey = getappsAppInfo.getTopkey();
                        // The rank chip is built only for a non-empty key and shows it with a
                        // "NO." prefix.
                        if (!TextUtils.isEmpty(topKey)) {
                            info = "NO." + topKey;
                            drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_rank, null);
                        }
                        break;
                    case 4:
                        info = getappsAppInfo.getPublishername();
                        drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_publisher, null);
                        break;
                    case 5:
                        String updateTime = getappsAppInfo.getApkupdatetime();
                        info = GetAppsInfoUtils.formatDate(updateTime);
                        drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_updatetime, null);
                        break;
                    default:
                        break;
                }
                // A chip whose value or icon is missing is dropped instead of being shown blank.
                if (TextUtils.isEmpty(info) || drawable == null) {
                    continue;
                }
                // setCompoundDrawables draws using the drawable's own bounds, so without setting
                // them here the icon would have zero size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawablePadding(8);
                textView.setCompoundDrawables(drawable, null, null, null);
                textView.setPadding(11, 0, 24, 0);
                textView.setText(info);
                textViewList.add(textView);
            } catch (Exception e) {
                MLog.e(TAG, "list text error", e);
                break;
            }
        }
        return textViewList;
    }

    /**
     * Rebuilds the row from scratch. Every chip except the last gets an end margin, so there is no
     * trailing gap.
     */
    private void modify(List<TextView> textViewList, LinearLayout linearLayout, int containerMargin) {
        linearLayout.removeAllViews();
        for (int i = 0; i < textViewList.size(); i++) {
            TextView textView = textViewList.get(i);
            modifyTextViewAttr(textView, containerMargin,  i < textViewList.size() - 1);
            linearLayout.addView(textViewList.get(i));
        }
    }

    /**
     * Combines the text chips and the tag chips into one row inside adContainer. It returns the
     * chips so that update can make them clickable. It returns an empty list when there is no app
     * info, no store style pair, or neither kind of chip. On an exception it returns whatever the
     * text list held at that point.
     */
    private List<TextView> modifyAppsInfo(@NonNull final NativeViewHolder nativeViewHolder,
                                               @NonNull final INativeAd nativeAd) {
        List<TextView> textViewList = new ArrayList<>();
        try {
            NativeAd localColumbusNative = (NativeAd) nativeAd.getAdObject();
            GetappsAppInfo getappsAppInfo = localColumbusNative.getGetappsAppInfo();
            if (getappsAppInfo == null) {
                MLog.e(TAG, "getappsAppInfo is null");
                return Collections.emptyList();
            }
            Pair<String, Boolean> appstoreStyleInfo = getAppstoreInfo();
            if (appstoreStyleInfo == null) {
                MLog.e(TAG, "appstoreStyleInfo is null");
                return Collections.emptyList();
            }
            textViewList = getAppsTextInfo(getappsAppInfo, appstoreStyleInfo.first);
            // The text chip count is passed in so that the tag chips only use the remaining slots.
            List<TextView> tagTextList = getAppsTagInfo(getappsAppInfo, textViewList.size(), appstoreStyleInfo.second);
            if (textViewList.isEmpty() && tagTextList.isEmpty()) {
                MLog.e(TAG, "textInfo and TagInfo is null");
                return Collections.emptyList();
            }
            // When adContainer is null, nothing is shown and the tag chips are not merged, so only
            // the text chips are returned.
            if (nativeViewHolder.adContainer != null) {
                final int containerMargin = modifyContainerAttr(nativeViewHolder);

                LinearLayout linearLayout = new LinearLayout(mContext);
                // Text chips come first, so they appear before the tags in the row.
                textViewList.addAll(tagTextList);
                modify(textViewList, linearLayout, containerMargin);
                nativeViewHolder.adContainer.removeAllViews();
                nativeViewHolder.adContainer.addView(linearLayout);
                nativeViewHolder.adContainer.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            MLog.e(TAG, "error:", e);
        }
        return textViewList;
    }

    /**
     * Applies the media left margin to both sides of adContainer, in both the left/right and
     * start/end forms. It reads leftMargin back as the result. It returns 0 if the layout params
     * are not RelativeLayout params, are null, or any step throws.
     */
    private int modifyContainerAttr(@NonNull final NativeViewHolder nativeViewHolder) {
        int margin;
        try {
            RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) nativeViewHolder.adContainer.getLayoutParams();
            margin = getMediaMarginLeft();
            relativeLayoutParams.leftMargin = margin;
            relativeLayoutParams.rightMargin = margin;
            relativeLayoutParams.setMarginStart(margin);
            relativeLayoutParams.setMarginEnd(margin);
            // The value read back is what the chip width calculation uses.
            margin = relativeLayoutParams.leftMargin;
        } catch (Exception e) {
            margin = 0;
            MLog.e(TAG,"modifyContainerAttr error", e);
        }
        return margin;
    }

    private void modifyTextViewAttr(@NonNull TextView textView, int containerMargin, boolean endMargin) {
        final DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        final int min = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        // Three chips plus 40px fit across the shorter screen side inside the container margins.
        // For example, a shorter side of 1080 with a margin of 24 gives (1080 - 40 - 48) / 3 =
        // 330px.
        textView.setMaxWidth((min - 40 - containerMargin * 2) / 3);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        int roundId = isDarkMode(mContext) ? R.drawable.text_round_night : R.drawable.text_round_light;
        Drawable drawable = ResourcesCompat.getDrawable(mContext.getResources(), roundId, null);
        textView.setBackground(drawable);
        // setHeight takes pixels, so the chip height does not scale with density.
        textView.setHeight(60);
        int color =Color.parseColor("#0496FF");
        textView.setTextColor(color);
        if (endMargin) {
            modifyViewMarginEnd(textView, 20);
        }
    }

    /**
     * Replaces the view's layout params with new wrap-content LinearLayout params. This is done
     * before addView, so the row keeps these params.
     */
    private void modifyViewMarginEnd(@NonNull View view, int endMargin) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = endMargin;
        layoutParams.setMarginEnd(endMargin);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Binds the ad content into the holder's views and builds the list of clickable views.
     * Failures inside the try are logged only. Registration with mainView still runs afterwards
     * using whatever views were collected before the failure, and its result is returned.
     */
    private boolean update(@NonNull final NativeViewHolder nativeViewHolder,
                           @NonNull final INativeAd nativeAd) {
        List<View> clickableViews = new ArrayList<>();
        try {
            AdRendererHelper.addTextView(nativeViewHolder.titleView, nativeAd.getAdTitle());
            AdRendererHelper.addTextView(nativeViewHolder.summaryView, nativeAd.getAdBody());
            final MediaView mediaView = new MediaView(mContext);
            if (nativeViewHolder.mediaView != null) {
                // Extra content is taken before the container is cleared and then re-added on top
                // of the new MediaView.
                View contentView = extraContentViewAdd(nativeViewHolder.mediaView);

                nativeViewHolder.mediaView.removeAllViews();
                nativeViewHolder.mediaView.addView(mediaView);
                if (contentView != null) {
                    nativeViewHolder.mediaView.addView(contentView);
                }
                Object object = nativeAd.getAdObject();
                if (object instanceof NativeAd) {
                    mediaView.setNativeAd((NativeAd) object);
                }
            }
            final ImageView iconImageView = new ImageView(mContext);
            iconImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (nativeViewHolder.iconView != null) {
                nativeViewHolder.iconView.removeAllViews();
                nativeViewHolder.iconView.addView(iconImageView);
            }
            // A Columbus ad sets its own icon. Any other ad object has its icon URL loaded on the
            // UI thread.
            Object object = nativeAd.getAdObject();
            if (object instanceof NativeAd) {
                ((NativeAd) object).setIcon(iconImageView);
            } else {
                ThreadHelper.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AdRendererHelper.loadImageView(iconImageView, nativeAd.getAdIconUrl());
                    }
                });
            }

            AdRendererHelper.addCtaButton(nativeViewHolder.callToActionView, nativeAd.getAdCallToAction());
            // The ad object is cast to NativeAd with no type check. If the cast fails, the
            // exception skips all later steps, including chip building.
            if (nativeViewHolder.adChoicesContainerView != null) {
                AdChoicesView adChoicesView = new AdChoicesView(nativeViewHolder.adChoicesContainerView.getContext(), (NativeAd) nativeAd.getAdObject());
                nativeViewHolder.adChoicesContainerView.removeAllViews();
                nativeViewHolder.adChoicesContainerView.addView(adChoicesView);
            }
            if (isTitleClickable(nativeViewHolder.titleView)) {
                clickableViews.add(nativeViewHolder.titleView);
            }
            if (isSummaryClickable(nativeViewHolder.summaryView)) {
                clickableViews.add(nativeViewHolder.summaryView);
            }
            if (isMediaClickable(mediaView)) {
                clickableViews.add(mediaView);
            }
            if (isIconClickable(iconImageView)) {
                clickableViews.add(iconImageView);
            }

            clickableViews.add(nativeViewHolder.callToActionView);

            if (nativeViewHolder.callToActionView != null) {
                nativeViewHolder.callToActionView.setTag(101);
            }
            // App-info chips are built only outside carousel mode, and they join the clickable
            // views.
            if (!mIsCarousel) {
                MLog.d(TAG, "mIsCarousel: false");
                List<TextView> needViews = modifyAppsInfo(nativeViewHolder, nativeAd);
                if (needViews != null && !needViews.isEmpty()) {
                    clickableViews.addAll(needViews);
                }
            } else {
                MLog.d(TAG, "mIsCarousel: ture");
            }
            setAdxClickListener(mContext, nativeAd, nativeViewHolder);
        } catch (Exception e) {
            MLog.e(TAG, "modifyAppsInfo error", e);
        }
        return nativeAd.registerViewForInteraction(nativeViewHolder.mainView,clickableViews);
    }

    /**
     * Stores the binder and context and resets the holder map, so holders from earlier views are
     * dropped. It inflates the binder layout with no parent.
     */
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
    public void renderAdView(@NonNull View view, @NonNull INativeAd nativeAd, Map<String, StyleConfigManager.StyleAttribute> attributeMap) {
        renderAdViewAndGetStatus(view, nativeAd, attributeMap);
    }

    /**
     * Caches a holder per view so that a re-rendered view is not looked up again. It fails when
     * the map is missing or the holder cannot be built. Success depends only on whether
     * interaction registration succeeds.
     */
    @Override
    public RendererStatus renderAdViewAndGetStatus(@NonNull View view, @NonNull INativeAd nativeAd, Map<String, StyleConfigManager.StyleAttribute> attributeMap) {
        MLog.i(TAG, "renderAdView");
        // The raw Map cast lets the parameter be stored in the inherited mAttributes field
        // unchecked.
        mAttributes = (Map<String, StyleConfigManager.StyleAttribute>) ((Map) attributeMap);
        if (mViewHolderMap == null) {
            MLog.e(TAG, "ViewHolderMap is null");
            return RendererStatus.createInstance().setStatus(false).addErrorInfo("ViewHolderMap is null");
        }
        NativeViewHolder nativeViewHolder = mViewHolderMap.get(view);
        if (nativeViewHolder == null) {
            nativeViewHolder = NativeViewHolder.fromAdViewBinder(view, mNativeViewBinder);
            mViewHolderMap.put(view, nativeViewHolder);
        }

        if (nativeViewHolder == null) {
            MLog.e(TAG, "NativeViewHolder is null");
            return RendererStatus.createInstance().setStatus(false).addErrorInfo("NativeViewHolder is null");
        }

        //拼接后修改view
        modifyViewAttributes(nativeViewHolder);

        // Attributes are applied to the holder before update fills in the content.
        if (update(nativeViewHolder, nativeAd)) {
            return RendererStatus.createInstance().setStatus(true);
        } else {
            return RendererStatus.createInstance().setStatus(false).addErrorInfo("registerViewForInteraction is fail");
        }

    }

    /**
     * Throws on a null ad. Accepts the ad only when its underlying object is a Columbus NativeAd.
     */
    @Override
    public boolean supports(@NonNull INativeAd nativeAd) {
        if (nativeAd == null) {
            throw new NullPointerException("ColumbusAdRenderer supports: nativeAd is null!");
        }
        Object object = nativeAd.getAdObject();
        return object instanceof NativeAd;
    }

}
