/*
 * Resolves the child views named in a NativeViewBinder inside an inflated ad view and holds them
 * in public fields for rendering. fromAdViewBinder looks up each id and casts the result to its
 * expected widget type. When any cast fails, it returns a shared holder with every field null
 * instead of a partly filled one.
 */
package com.xiaomi.miglobaladsdk.nativead.streamad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miui.zeus.logger.MLog;

public class NativeViewHolder {

    /**
     * Single shared fallback instance; callers that receive it must not store views into it, since
     * every failed lookup returns this same object.
     */
    static final NativeViewHolder emptyHolder = new NativeViewHolder();

    @Nullable
    public ViewGroup adView;
    @Nullable
    public TextView titleView;
    @Nullable
    public TextView summaryView;
    @Nullable
    public CardView mediaView;
    @Nullable
    public CardView iconView;
    @Nullable
    public Button callToActionView;
    @Nullable
    public ViewGroup adChoicesContainerView;
    @Nullable
    public TextView adx;
    @NonNull
    public TextView ady;
    @Nullable
    public View mainView;
    @NonNull
    public ViewGroup adContainer;
    @NonNull
    public ViewGroup dislikeAdContainerId;

    @NonNull
    public ViewGroup ydAdContainer;

    private NativeViewHolder() {
    }

    @NonNull
    public static NativeViewHolder fromAdViewBinder(@NonNull View adContainerView, @NonNull NativeViewBinder nativeViewBinder) {
        NativeViewHolder nativeViewHolder = new NativeViewHolder();
        // mainView is set before the lookups, but on a cast failure this holder is discarded, so
        // the caller does not get it.
        nativeViewHolder.mainView = adContainerView;
        try {
            // findViewById returns null for an id it cannot find, and casting null succeeds, so a
            // missing view leaves that field null. Only a view of the wrong type throws
            // ClassCastException.
            nativeViewHolder.adView = (ViewGroup) adContainerView.findViewById(nativeViewBinder.parentId);
            nativeViewHolder.titleView = (TextView) adContainerView.findViewById(nativeViewBinder.titleId);
            nativeViewHolder.summaryView = (TextView) adContainerView.findViewById(nativeViewBinder.summaryId);
            nativeViewHolder.mediaView = (CardView) adContainerView.findViewById(nativeViewBinder.mediaId);
            nativeViewHolder.iconView = (CardView) adContainerView.findViewById(nativeViewBinder.iconId);
            nativeViewHolder.callToActionView = (Button) adContainerView.findViewById(nativeViewBinder.callToActionId);
            nativeViewHolder.adChoicesContainerView = (ViewGroup) adContainerView.findViewById(nativeViewBinder.adChoicesContainerId);
            // The binder's dislikeId, yandexAdId and extraContainerID feed the adx, ady and
            // adContainer fields.
            nativeViewHolder.adx = (TextView) adContainerView.findViewById(nativeViewBinder.dislikeId);
            nativeViewHolder.ady = (TextView) adContainerView.findViewById(nativeViewBinder.yandexAdId);
            nativeViewHolder.adContainer = (ViewGroup) adContainerView.findViewById(nativeViewBinder.extraContainerID);
            nativeViewHolder.dislikeAdContainerId = (ViewGroup) adContainerView.findViewById(nativeViewBinder.dislikeAdContainerId);
            nativeViewHolder.ydAdContainer = (ViewGroup) adContainerView.findViewById(nativeViewBinder.ydAdContainer);
            return nativeViewHolder;
        } catch (ClassCastException e) {
            MLog.w("NativeViewHolder", "fromAdViewBinder: Could not cast from id in ViewBinder to expected View type");
            // No lookup is retried; a single mismatched view type discards every view already
            // found.
            return emptyHolder;
        }
    }
}
