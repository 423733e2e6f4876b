/*
 * Describes an ad layout: a layout resource id plus the child view ids that
 * NativeViewHolder.fromAdViewBinder looks up. A Builder is created with the layout id, setters are
 * chained for whichever child ids the layout has, and build() copies every value into the binder.
 * Ids that are never set stay 0, the int default. Apart from layoutId and errorInfo, the fields
 * are final after build.
 */
package com.xiaomi.miglobaladsdk.nativead.streamad;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class NativeViewBinder {
    
    /**
     * Unlike the id fields below, this one is not final and can be changed after build().
     */
    public int layoutId;

    /**
     * 异常日志
     */
    private String errorInfo;
    /**
     * Returns whatever setErrorInfo last stored; it is null until then, because the builder never
     * sets it.
     */
    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public final int parentId;
    public final int titleId;
    public final int summaryId;
    public final int mediaId;
    public final int iconId;
    public final int callToActionId;
    public final int adChoicesContainerId;
    /**
     * NativeViewHolder reads this id into its adx field.
     */
    public final int dislikeId;
    /**
     * NativeViewHolder reads this id into its ady field.
     */
    public final int yandexAdId;
    /**
     * NativeViewHolder reads this id into its adContainer field.
     */
    public final int extraContainerID;
    /**
     * This is the same map object the builder holds, not a copy. The builder has no setter for it,
     * so it is the empty HashMap made in the Builder constructor unless a caller fills it through
     * this field.
     */
    public final Map<String, Integer> extras;
    public final int dislikeAdContainerId;
    public final int ydAdContainer;
    
    /**
     * Private, so instances come only from Builder.build(), which passes the builder whose current
     * values are copied here.
     */
    private NativeViewBinder(@NonNull NativeViewBinder.Builder builder) {
        this.parentId = builder.parentIdValue;
        this.layoutId = builder.layoutIdValue;
        this.titleId = builder.titleIdValue;
        this.summaryId = builder.summaryIdValue;
        this.mediaId = builder.mediaIdValue;
        this.iconId = builder.iconIdValue;
        this.callToActionId = builder.callToActionIdValue;
        this.adChoicesContainerId = builder.adChoicesContainerIdValue;
        this.dislikeId = builder.dislikeIdValue;
        this.yandexAdId = builder.yandexAdIdValue;
        this.extraContainerID = builder.extraContainerIdValue;
        this.extras = builder.extrasMap;
        this.dislikeAdContainerId = builder.dislikeAdContainerIdValue;
        this.ydAdContainer = builder.ydAdContainerValue;
    }
    
    /**
     * Only the layout id is required, through the constructor. Every other id is optional, and the
     * setters may be called in any order and more than once, with the last value winning.
     */
    public static final class Builder {
        private final int layoutIdValue;
        private int parentIdValue;
        private int titleIdValue;
        private int summaryIdValue;
        private int mediaIdValue;
        private int iconIdValue;
        private int callToActionIdValue;
        private int adChoicesContainerIdValue;
        private int dislikeIdValue;
        private int yandexAdIdValue;
        private int extraContainerIdValue;
        private int dislikeAdContainerIdValue;
        private int ydAdContainerValue;
        @NonNull
        private Map<String, Integer> extrasMap;
        
        public Builder(int layoutId) {
            this.layoutIdValue = layoutId;
            this.extrasMap = new HashMap();
        }
        
        @NonNull
        public final NativeViewBinder.Builder adChoicesContainerId(int id) {
            this.adChoicesContainerIdValue = id;
            return this;
        }
        
        /**
         * Each call makes a new binder from the current values, but binders built from the same
         * builder share one extras map.
         */
        public final NativeViewBinder build() {
            return new NativeViewBinder(this);
        }
        
        @NonNull
        public final NativeViewBinder.Builder callToActionId(int id) {
            this.callToActionIdValue = id;
            return this;
        }
        
        @NonNull
        public final NativeViewBinder.Builder dislikeAdContainerId(int id) {
            this.dislikeAdContainerIdValue = id;
            return this;
        }
        
        public final NativeViewBinder.Builder dislikeId(int id) {
            this.dislikeIdValue = id;
            return this;
        }
        
        @NonNull
        public final NativeViewBinder.Builder extraContainerID(int id) {
            this.extraContainerIdValue = id;
            return this;
        }
        
        @NonNull
        public final NativeViewBinder.Builder iconId(int iconId) {
            this.iconIdValue = iconId;
            return this;
        }
        
        @NonNull
        public final NativeViewBinder.Builder mediaId(int mediaId) {
            this.mediaIdValue = mediaId;
            return this;
        }
        
        @NonNull
        public final NativeViewBinder.Builder parentId(int parentId) {
            this.parentIdValue = parentId;
            return this;
        }
        
        @NonNull
        public final NativeViewBinder.Builder summaryId(int id) {
            this.summaryIdValue = id;
            return this;
        }
        
        @NonNull
        public final NativeViewBinder.Builder titleId(int titleId) {
            this.titleIdValue = titleId;
            return this;
        }
        
        @NonNull
        public final NativeViewBinder.Builder yandexAdId(int id) {
            this.yandexAdIdValue = id;
            return this;
        }
        
        @NonNull
        public final NativeViewBinder.Builder ydAdContainer(int id) {
            this.ydAdContainerValue = id;
            return this;
        }
    }
}
