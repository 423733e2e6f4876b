/*
 * Holds one ad-reporting event as a flat set of fields and turns it into a JSON string for
 * reporting. Callers fill the nested builder through chained setters, each returning the same
 * builder, and then call build(), whose private constructor copies the builder's values across.
 * toString writes the fields under keys prefixed with "m" and skips null values. It includes the
 * resource data only when the config check allows it. It merges the custom map last, so custom
 * entries can overwrite any earlier key.
 */
package com.xiaomi.miglobaladsdk.report;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.advalue.AdImpressValue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import model.AdConfigManager;

public class AdReportBean {
    String event;
    String positionId;
    String adType;
    String adSlot;

    /**
     * Like appId through region below, ex is not assigned by the constructor, so it stays null
     * unless code in this package sets it, and toString then leaves its key out.
     */
    String ex;

    String appId;
    String channelId;
    String operator;
    String clientVersion;
    String sdkVersion;
    String adTime;
    String model;
    String gaid;
    String language;
    String buildSdkVersion;
    String doNotTrack;
    String buildType;
    String miuiVersion;
    String region;

    String error;
    String errorInfo;
    String status;
    String auctionId;

    String customKey;
    String customValue;

    /**
     * The boxed Long fields stay null until set, so putOpt leaves them out of the JSON. The int
     * fields default to 0, so whichever of them toString writes always appears.
     */
    Long adsCount;
    Long dspStatus;
    String accType;
    String isPreload;
    Long loadLatency;
    Long preloadTime;
    String adsData;

    String placementId;
    String dcId;
    String adResourceData;

    String adSource;
    String adKey;
    String adInfo;

    String reason;

    String winBidder;
    /**
     * Written by toString as an int, so it appears as 0 when the builder never set it.
     */
    int isStopBid;

    int elapsed;
    int retryCount;
    int priority;
    int rank;

    Long cost;
    String isTimeOut;
    String isSuccess;

    /**
     * This is the builder's own map instance, not a copy. putCustom calls made on the builder
     * after build() still change this bean's map.
     */
    Map<String, String> customMap;
    /**
     * Fields from here down, and adSource, adKey, adSlot, adsData and preloadTime, are carried by
     * the bean but not written by toString.
     */
    long timeMs;
    String extraId;
    String extraInfo;

    String customTag;
    AdImpressValue adImpressValue;

    /**
     * Copies every custom entry into the given JSON object and returns that same object. A null
     * argument returns null, and a null map returns the object unchanged. putOpt skips any entry
     * whose key or value is null. For example, {"a":"1","b":null} adds only "a", and a custom key
     * such as "mEvent" replaces the event value already written.
     */
    public JSONObject appendCustomMap(JSONObject object) {
        if (object == null) {
            return null;
        }
        if (customMap == null) {
            return object;
        }
        try {
            // Iterates over a snapshot copy, so changes to customMap made while the loop runs do
            // not affect this iterator.
            Map<String, String> map = new HashMap<>(customMap);
            Set<Map.Entry<String, String>> entrySet = map.entrySet();
            Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                object.putOpt(key, entry.getValue());
            }
        } catch (Exception e) {
            // A failure partway through is only logged; keys added before it stay in the object,
            // and the object is still returned.
            MLog.e("AdReportBean", "getAddedCustomMap had exception", e);
        }
        return object;
    }

    @Override
    public String toString() {
        // A fresh object is built on each call, so repeated calls reflect the current field
        // values.
        JSONObject object = new JSONObject();
        try {
            object.putOpt("mEvent", event);
            object.putOpt("mPositionId", positionId);
            object.putOpt("mAdType", adType);
            object.putOpt("mAppId", appId);
            object.putOpt("mChannelId", channelId);
            object.putOpt("mOperator", operator);
            object.putOpt("mClientVersion", clientVersion);
            object.putOpt("mSdkVersion", sdkVersion);
            object.putOpt("mAdTime", adTime);
            object.putOpt("mModel", model);
            object.putOpt("mGaid", gaid);
            object.putOpt("mLanguage", language);
            object.putOpt("mBuildSdkVersion", buildSdkVersion);
            object.putOpt("mDoNotTrack", doNotTrack);
            object.putOpt("mBuildType", buildType);
            object.putOpt("mMiuiVersion", miuiVersion);
            object.putOpt("mRegion", region);
            // Resource data is added only when the config reports the "ads" filter as active.
            // Otherwise the key is absent even if a value was set.
            if (AdConfigManager.isReportFiltered("ads")) {
                object.putOpt("mAdResourceData", adResourceData);
            }
            object.putOpt("mIsPreload", isPreload);
            object.putOpt("mLoadLatency", loadLatency);
            object.putOpt("mStatus", status);
            object.putOpt("mDspStatus", dspStatus);
            object.putOpt("mAdsCount", adsCount);
            object.putOpt("mPlacementId", placementId);
            object.putOpt("mDCId", dcId);
            object.putOpt("mAccType", accType);
            object.putOpt("mEx", ex);
            object.putOpt("mError", error);
            object.putOpt("mErrorInfo", errorInfo);
            object.putOpt("mCustomKey", customKey);
            object.putOpt("mCustomValue", customValue);
            object.putOpt("mIsSuccess", isSuccess);
            // elapsed is an int, so it is always written, as 0 when never set.
            object.putOpt("mElapsed", elapsed);
            object.putOpt("mAdInfo", adInfo);
            object.putOpt("mReason", reason);
            object.putOpt("mIsStopBid", isStopBid);
            object.putOpt("mCost", cost);
            object.putOpt("mIsTimeOut", isTimeOut);
            object.putOpt("mWinBidder", winBidder);
            object.putOpt("mAuctionId", auctionId);
            // Custom entries are merged after all fixed keys, so a matching custom key overrides
            // the fixed value.
            object = appendCustomMap(object);
        } catch (Exception e) {
            // no-op
        }
        // Any exception from the puts above is swallowed, and the JSON built up to that point is
        // still returned as text.
        return object.toString();
    }

    /**
     * Copies the builder's values one by one. The bean keeps a reference to the builder's custom
     * map rather than copying it.
     */
    private AdReportBean(AdReportBeanBuilder builder) {
        event = builder.event;
        positionId = builder.positionId;
        adType = builder.adType;
        error = builder.appId;
        errorInfo = builder.channelId;
        adResourceData = builder.adResourceData;
        isPreload = builder.isPreload;
        loadLatency = builder.loadLatency;
        preloadTime = builder.preloadTime;
        status = builder.status;
        dspStatus = builder.dspStatus;
        adsCount = builder.adsCount;
        placementId = builder.placementId;
        dcId = builder.dcId;
        accType = builder.accType;
        customKey = builder.customKey;
        customValue = builder.customValue;
        isSuccess = builder.isSuccess;
        String isRetry = builder.pendingValue;
        elapsed = builder.elapsed;
        adInfo = builder.adInfo;
        reason = builder.reason;
        isStopBid = builder.isStopBid;
        cost = builder.cost;
        customMap = builder.customMap;
        isTimeOut = builder.isTimeOut;
        winBidder = builder.winBidder;
        auctionId = builder.auctionId;
        extraInfo = builder.extraInfo;
        timeMs = builder.timeMs;
        extraId = builder.extraId;
        customTag = builder.customTag;
        adSource = builder.adSource;
        adSlot = builder.adSlot;
        adImpressValue = builder.adImpressValue;
        adsData = builder.adsData;

        // These three keep the builder's -1 starting value when no setter was called.
        priority = builder.priority;
        retryCount = builder.retryCount;
        adKey = builder.adKey;
        rank = builder.rank;
    }

    /**
     * A mutable, chainable builder. Every setter overwrites the previous value and returns this,
     * so the last call for a field wins.
     */
    public static class AdReportBeanBuilder {
        private String event;
        private String positionId;
        private String adType;
        private String appId;
        private String channelId;
        private String adResourceData;
        private String isPreload;
        private Long loadLatency;
        private Long preloadTime;
        private String status;
        private Long dspStatus;
        private Long adsCount;
        private String placementId;
        private String dcId;
        private String accType;
        private String customKey;
        private String customValue;
        private String isSuccess;
        private String pendingValue;
        private String adsData;
        private int elapsed;
        private String adInfo;
        private String reason;
        private int isStopBid;
        private Long cost;
        /**
         * The map starts non-null, so a built bean always has a map, and it is empty when nothing
         * was added.
         */
        private Map<String, String> customMap = new HashMap<>();
        private String isTimeOut;
        private String winBidder;
        private String auctionId;
        private String extraId;
        private String extraInfo;
        private long timeMs;
        private String customTag;
        private String adKey;
        private String adSource;
        private String adSlot;
        private AdImpressValue adImpressValue;

        /**
         * These start at -1 rather than the 0 default of the other ints, so an unset value differs
         * from an explicit 0.
         */
        private int priority = -1;
        private int retryCount = -1;
        private int rank = -1;


        /**
         * Stores the flag as the text "true" or "false", and toString emits that text under
         * mIsPreload.
         */
        public AdReportBeanBuilder setPreload(boolean preload){
            isPreload = String.valueOf(preload);
            return this;
        }
        public AdReportBeanBuilder setPendingValue(String pendingValue) {
            this.pendingValue = pendingValue;
            return this;
        }

        public AdReportBeanBuilder setAdsData(String adsData) {
            this.adsData = adsData;
            return this;
        }

        public AdReportBeanBuilder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }
        public AdReportBeanBuilder setPriority(int priority) {
            this.priority = priority;
            return this;
        }
        public AdReportBeanBuilder setRank(int rank) {
            this.rank = rank;
            return this;
        }

        public AdReportBeanBuilder setCustomValue(String customValue) {
            this.customValue = customValue;
            return this;
        }

        public AdReportBeanBuilder setDcId(String dcId) {
            this.dcId = dcId;
            return this;
        }

        public AdReportBeanBuilder setAdResourceData(String adResourceData) {
            this.appId = adResourceData;
            return this;
        }

        public AdReportBeanBuilder setChannelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        public AdReportBeanBuilder setEvent(String event) {
            this.event = event;
            return this;
        }

        public AdReportBeanBuilder setExtraId(String extraId) {
            this.extraId = extraId;
            return this;
        }

        public AdReportBeanBuilder setAuctionId(String auctionId) {
            this.auctionId = auctionId;
            return this;
        }

        public AdReportBeanBuilder setWinBidder(String winBidder) {
            this.winBidder = winBidder;
            return this;
        }

        public AdReportBeanBuilder setPlacementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        public AdReportBeanBuilder setPositionId(String adEx) {
            this.positionId = adEx;
            return this;
        }

        public AdReportBeanBuilder setCustomTag(String customTag) {
            this.customTag = customTag;
            return this;
        }

        public AdReportBeanBuilder setAdKey(String adKey) {
            this.adKey = adKey;
            return this;
        }

        public AdReportBeanBuilder setReason(String reason) {
            this.reason = reason;
            return this;
        }

        /**
         * Fills the field that toString emits as mAdResourceData, but only when the "ads" filter
         * check passes.
         */
        public AdReportBeanBuilder setAdResourceDataAlt(String adResourceData) {
            this.adResourceData = adResourceData;
            return this;
        }

        public AdReportBeanBuilder setStatus(String status) {
            this.status = status;
            return this;
        }

        public AdReportBeanBuilder setExtraInfo(String extraInfo) {
            this.extraInfo = extraInfo;
            return this;
        }

        public AdReportBeanBuilder setAdSource(String adSource) {
            this.adSource = adSource;
            return this;
        }

        public AdReportBeanBuilder setAdSlot(String adSlot) {
            this.adSlot = adSlot;
            return this;
        }

        /**
         * The long is boxed into a non-null Long, so once set, the latency is emitted even when it
         * is 0.
         */
        public AdReportBeanBuilder setLoadLatency(long loadLatency) {
            this.loadLatency = loadLatency;
            return this;
        }

        public AdReportBeanBuilder setPreloadTime(long preloadTime) {
            this.preloadTime = preloadTime;
            return this;
        }

        public AdReportBeanBuilder setAdType(String adType) {
            this.adType = adType;
            return this;
        }

        public AdReportBeanBuilder setCustomKey(String customKey) {
            this.customKey = customKey;
            return this;
        }

        /**
         * Passing null clears a count set earlier, and toString then omits it.
         */
        public AdReportBeanBuilder setAdsCount(Long adsCount) {
            this.adsCount = adsCount;
            return this;
        }

        public AdReportBeanBuilder setAdInfo(String adInfo) {
            this.adInfo = adInfo;
            return this;
        }

        public AdReportBeanBuilder setTimeMs(long timeMs) {
            this.timeMs = timeMs;
            return this;
        }

        public AdReportBeanBuilder setAccType(String accType) {
            this.accType = accType;
            return this;
        }

        /**
         * Same as the count: null removes cost from the output, while any number, including 0, is
         * written.
         */
        public AdReportBeanBuilder setCost(Long cost) {
            this.cost = cost;
            return this;
        }

        /**
         * Adds or replaces one custom entry. A repeated key keeps only the latest value, and a
         * null value is later skipped by putOpt.
         */
        public AdReportBeanBuilder putCustom(String key, String value) {
            if (customMap == null) {
                customMap = new HashMap<>();
            }
            this.customMap.put(key, value);
            return this;
        }

        /**
         * Stored as the text "true" or "false", in the same way as the preload flag.
         */
        public AdReportBeanBuilder setTimeOut(boolean isTimeOut) {
            this.isTimeOut = String.valueOf(isTimeOut);
            return this;
        }

        /**
         * Merges every entry of map, overwriting keys already present with the same name. A null
         * map adds nothing.
         */
        public AdReportBeanBuilder putAllCustom(Map<String, String> map) {
            if (customMap == null) {
                customMap = new HashMap<>();
            }
            if (map != null) {
                customMap.putAll(map);
            }
            return this;
        }

        public AdReportBeanBuilder setElapsed(int elapsed) {
            this.elapsed = elapsed;
            return this;
        }

        public AdReportBeanBuilder setAdImpressValue(AdImpressValue adImpressValue) {
            this.adImpressValue = adImpressValue;
            return this;
        }

        /**
         * Each call creates a new bean, but all beans built from one builder share its custom map.
         */
        public AdReportBean build() {
            return new AdReportBean(this);
        }
    }
}
