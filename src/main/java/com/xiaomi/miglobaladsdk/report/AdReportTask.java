/*
 * Turns one AdReportBean into an analytics event and sends it from a background executor instead
 * of the caller's thread. report() queues a task that checks the context and the limit-ad-tracking
 * flag, then fills device and app fields into the bean with fillReportData. It then picks an
 * AdReportAction subclass by event name in createAction and hands that action's parameter map to
 * AnalyticsUtilHelper.trackAction under the current config key. Each subclass constructor adds its
 * own set of parameters, skipping empty ones, plus a JSON "context" string built by
 * buildContextJson. The bean is changed in place on the executor thread.
 */
package com.xiaomi.miglobaladsdk.report;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.miui.zeus.logger.ExecutorHolder;
import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.Const;
import com.xiaomi.miglobaladsdk.MiAdManager;
import com.xiaomi.miglobaladsdk.advalue.AdImpressValue;
import com.xiaomi.utils.Commons;
import com.xiaomi.utils.internal.gaid.AdvertisingIdHelper;
import com.zeus.gmc.sdk.mobileads.msa.analytics.AnalyticsUtilHelper;
import com.zeus.gmc.sdk.mobileads.msa.analytics.actions.base.AdAction;
import com.zeus.gmc.sdk.mobileads.msa.analytics.experience.DataManager;

import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

import model.AdConfigManager;

/**
 * Each instance wraps one bean and is meant to be reported once; the action and configKey fields
 * are written from the executor thread inside report(), not from the constructor.
 */
class AdReportTask {

    private Context context;
    private AdReportBean reportData;
    private AdReportAction action;
    private String configKey;
    /**
     * Shared by every AdReportTask, so report() returns at once and all filling, gating and
     * tracking happen on this executor's threads.
     */
    private static final ExecutorService executor = ExecutorHolder.executorService;

    AdReportTask(Context context, AdReportBean reportData) {
        this.context = context;
        this.reportData = reportData;
    }

    /**
     * Overwrites the bean's device, app and time fields in place. positionId must already be set
     * by the caller, because the stop-bid flag at the end is looked up by it.
     */
    private void fillReportData(Context context, AdReportBean data) {

        data.appId = MiAdManager.getAppId();

        data.channelId = Commons.getChannel();
        data.gaid = AdvertisingIdHelper.getInstance().getGAId();
        data.sdkVersion = String.valueOf(Const.VERSION);
        data.buildSdkVersion = String.valueOf(Build.VERSION.SDK_INT);

        String appVersionCode = MiAdManager.getAppVersionCode();
        // Prefers the version code registered with MiAdManager; only when that is null or empty is
        // the installed package's version code read from the context.
        data.clientVersion = TextUtils.isEmpty(appVersionCode) ? String.valueOf(Commons.getAppVersionCode(context)) : appVersionCode;

        Commons.getAppPackageName(context);
        data.miuiVersion = Commons.getMiuiVersion();
        data.buildType = Commons.getBuildType();
        data.model = Commons.getModel();

        data.region = Commons.getRegion();

        data.operator = Commons.getMCC_MNC(context);
        // Joins language and country with an underscore, so "en" and "US" give "en_US".
        data.language = Commons.getLanguage(context) + "_" + Commons.getCountry(context);

        // Stamped when the background task runs, not when report() was called, so queueing delay
        // shifts this time.
        data.adTime = String.valueOf(System.currentTimeMillis());

        // Stored as the string "true" or "false".
        data.doNotTrack = String.valueOf(AdvertisingIdHelper.getInstance().isLimitAdTrackingEnabled());

        // 1 when bidding is not enabled for this tag id
        data.isStopBid = !AdConfigManager.getInstance().isStopBid(data.positionId) ? 0 : 1;
    }

    /**
     * Schedules the whole report asynchronously; nothing is checked or filled on the calling
     * thread, and failures only show up as log lines.
     */
    void report() {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A null context ends the task before any field is filled, so the bean is left as
                // the caller built it.
                if (context == null) {
                    MLog.w("AdReportTask", "Context is null when reporting " + reportData.event);
                    return;
                }

                // When ad tracking is limited, the report is dropped entirely: no fields are
                // filled and no action is built or sent.
                if (AdvertisingIdHelper.getInstance().isLimitAdTrackingEnabled()) {
                    MLog.e("AdReportTask", "Google adTracking limit");
                    return;
                }

                // Must run before createAction, because every action constructor reads the filled
                // fields such as clientVersion, gaid and isStopBid at construction time; reversing
                // the order would send them empty or stale.
                fillReportData(context, reportData);

                action = createAction(reportData);

                // Read fresh on every report; a null or empty key means the event is silently not
                // sent.
                configKey = MiAdManager.getConfigKey();

                // An event name that createAction does not recognise yields a null action, which
                // also skips sending.
                if (!TextUtils.isEmpty(configKey) && action != null) {
                    String event = reportData.event;
                    List<String> eventNames = AdReportHelper.EventNames.eventNames;
                    // Only events listed in AdReportHelper.EventNames.eventNames pass through this
                    // gate and the next; any other recognised event goes straight to tracking. For
                    // a listed event, the server-side LogEvents configuration must allow it.
                    if (eventNames.contains(event) && !AdConfigManager.isLogEventAllowed(event)) {
                        MLog.i("AdReportTask", "Reporting is not allowed because LogEvents do not contains " + event);
                        return;
                    }

                    // Listed events additionally need the user-experience flag stored for this
                    // context to be true.
                    if (eventNames.contains(event) && !DataManager.getUserExperienceFlag(context)) {
                        MLog.d("AdReportTask", "user_experienceFlag == false");
                        return;
                    }

                    // The host app's package name and the config key scope the event; the
                    // parameters come from the map the action constructor filled.
                    AnalyticsUtilHelper.getInstance(context).trackAction(context.getPackageName(), configKey, action.getMap());
                }
            }
        });
    }

    /**
     * Maps an event name to the action class that knows its parameter set. A null bean, an empty
     * event or an unlisted name returns null. Matching is exact and case-sensitive, so "1/2" gives
     * a VideoProgressReportAction while "view" gives null.
     */
    private AdReportAction createAction(AdReportBean reportData) {
        AdReportAction action = null;

        if (reportData == null) {
            return action;
        }

        String event = reportData.event;
        if (TextUtils.isEmpty(event)) {
            return action;
        }


        // Load-lifecycle events, including SHOW and INIT_FINISH, share one parameter set that
        // carries bidding, cost and error fields but no ad resource data.
        if (event.equals("PAGE_VIEW")
            || event.equals("CPAGE_VIEW")
            || event.equals("GET_AD")
            || event.equals("LOAD_AD")
            || event.equals("LOAD_SUCCESS")
            || event.equals("LOAD_AD_SUCCESS")
            || event.equals("NO_FILL_REASON")
            || event.equals("LOAD_BLOCKED")
            || event.equals("SHOW")
            || event.equals("INIT_FINISH")
            || event.equals("WIN_BIDDER")
        ) {
            action = new LoadReportAction(reportData);
        } else if (event.equals("DSP_LOAD")
            || event.equals("SMART_DROP")
        ) {
            action = new DspLoadReportAction(reportData);
        } else if (event.equals("VIEW")
            || event.equals("CLICK")
            || event.equals("RENDER_FINISH")
            || event.equals("REWARDED_CALL")
            || event.equals("IS_READY_FALSE")
            || event.equals("IS_READY_TRUE")
            ) {
            action = new ViewReportAction(reportData);
        } else if (event.equals("CLOSE")
            || event.equals("VIDEO_FINISH")
            ) {
            action = new CloseReportAction(reportData);
        } else if (event.equals("DISLIKE")) {
            action = new DislikeReportAction(reportData);
        } else if (event.equals("GET_CONFIG")
            || event.equals("GET_CONFIG_FAILED")
            || event.equals("GET_CONFIG_SUCCESS")
            ) {
            action = new ConfigReportAction(reportData);
        } else if (event.equals("1/4")
            || event.equals("1/2")
            || event.equals("3/4")
            ) {
            action = new VideoProgressReportAction(reportData);
        }

        return action;
    }

    /**
     * Base for all event actions. The bean's event becomes the action name, and subclasses add
     * their parameters in their constructors through the addOptionalParam overloads.
     */
    private static class AdReportAction extends AdAction {

        AdReportBean data;

        AdReportAction(AdReportBean bean) {
            super(bean.event);
            this.data = bean;
        }

        /**
         * Only the name is checked, so every int value is sent, including 0 and -1.
         */
        void addOptionalParam(String name, int value) {
            if (TextUtils.isEmpty(name)) return;
            addParam(name, value);
        }

        /**
         * A null Long is skipped, but 0 is still sent.
         */
        void addOptionalParam(String name, Long value) {
            if (TextUtils.isEmpty(name) || value == null) return;
            addParam(name, value.longValue());
        }

        /**
         * Null or empty strings are skipped, so a buildContextJson result of "" adds no context
         * parameter.
         */
        void addOptionalParam(String name, String value) {
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) return;
            addParam(name, value);
        }

        /**
         * Packs secondary fields into one JSON string. It returns "" for a null bean or a
         * JSONException. A bean with none of these fields set still yields "{}", which is sent
         * because it is not empty.
         */
        String buildContextJson(AdReportBean data) {
            if (data == null) {
                return "";
            }

            JSONObject object;
            try {
                object = new JSONObject();
                if (!TextUtils.isEmpty(data.appId)) object.put("mid", data.appId);
                if (!TextUtils.isEmpty(data.isPreload)) object.put("preload", data.isPreload);
                // The bean's own customKey becomes the JSON key, so a customKey that matches a
                // fixed key such as "mid" would be overwritten by a later put of that key.
                if (!TextUtils.isEmpty(data.customKey)) object.put(data.customKey, data.customValue);
                if (!TextUtils.isEmpty(data.extraId)) object.put("loadWhen", data.extraId);
                if (!TextUtils.isEmpty(data.customTag)) object.put("preloadWhen", data.customTag);
                if (!TextUtils.isEmpty(data.adSource)) object.put("userAction", data.adSource);
                if (!TextUtils.isEmpty(data.adSlot)) object.put("viewWhen", data.adSlot);

                // Null or non-positive preload times are omitted; for example, 0 is not written.
                if (data.preloadTime != null && data.preloadTime > 0) {
                    object.put("latency1", data.preloadTime);
                }
                if (data.adImpressValue != null) {
                    object.put("price", data.adImpressValue.getPrice());
                    object.put("pt", data.adImpressValue.getPriceType());
                    object.put("cur", data.adImpressValue.getCurrencyCode());
                    object.put("requestId", data.adImpressValue.getRequestId());
                    // The raw price goes out as "ratio" only when it is positive. The other price
                    // fields are written whenever an impression value exists.
                    if (data.adImpressValue.getRawPrice() > 0) {
                        object.put("ratio", data.adImpressValue.getRawPrice());
                    }
                }

                //report's event is "VIEW" or "CLICK" or "PAGE_VIEW", append "sessionFrom" to content
                if (("VIEW".equals(data.event)
                    || "CLICK".equals(data.event)
                    || "PAGE_VIEW".equals(data.event)
                ) && !TextUtils.isEmpty(MiAdManager.getSessionFrom())) {
                    object.put("sessionFrom", MiAdManager.getSessionFrom());
                }

                // Uses the global AppContextProvider context rather than the task's own context to
                // read the user-experience flag, writing 1 or 0.
                if (("VIEW".equals(data.event)
                    || "CLICK".equals(data.event)
                    ) && com.xiaomi.teg.config.AppContextProvider.getContext() != null) {
                    object.put("userExpSwitch", DataManager.getUserExperienceFlag(com.xiaomi.teg.config.AppContextProvider.getContext()) ? 1 : 0);
                }

                // -1 is the "unset" value for priority, retryCount and rank; any other value,
                // including 0, is written.
                if (data.priority != -1) {
                    object.put("isLocalAd", data.priority);
                }

                // getWhen is written only for GET_AD, even when retryCount is set on other events.
                if (data.retryCount != -1 && "GET_AD".equals(data.event)) {
                    object.put("getWhen", data.retryCount);
                }

                if (data.rank != -1) {
                    object.put("showCount", data.rank);
                }

                if (!TextUtils.isEmpty(data.adKey)) {
                    object.put("realTagId", data.adKey);
                }

                // appendCustomMap returns the object to use from here on, so its result replaces
                // the local reference.
                if (data.customMap != null) {
                    object = data.appendCustomMap(object);
                }

            } catch (JSONException e) {
                // Any put failure discards the whole context string rather than sending part of
                // it.
                e.printStackTrace();
                return "";
            }

            return object.toString();
        }
    }

    /**
     * Parameters for load-lifecycle events; empty strings and null Longs are skipped by the
     * overloads, while int fields are always sent.
     */
    private static class LoadReportAction extends AdReportAction {

        LoadReportAction(AdReportBean data) {
            super(data);

            addOptionalParam("tagId", this.data.positionId);
            addOptionalParam("context", buildContextJson(data));

            addOptionalParam("apv", this.data.clientVersion);
            addOptionalParam("ch", this.data.channelId);
            addOptionalParam("opr", this.data.operator);
            addOptionalParam("asv", data.sdkVersion);
            addOptionalParam("gaid", data.gaid);
            addOptionalParam("errorInfo", data.errorInfo);
            addOptionalParam("isStopBid", data.isStopBid);
            addOptionalParam("adsCnt", data.adsCount);
            addOptionalParam("reason", data.reason);
            addOptionalParam("cost", data.cost);
            addOptionalParam("winBidder", data.winBidder);
            addOptionalParam("auctionId", data.auctionId);
            addOptionalParam("styleID", data.extraInfo);
            addOptionalParam("errorCode", data.error);
            addOptionalParam("latency", data.loadLatency);
            addOptionalParam("dcid", data.dcId);

        }
    }

    /**
     * Parameters for per-source load events (DSP_LOAD, SMART_DROP). It adds the ad resource data,
     * source type, placement and the status, dspStatus and istimeout fields to the load set.
     */
    private static class DspLoadReportAction extends AdReportAction {

        DspLoadReportAction(AdReportBean data) {
            super(data);

            addOptionalParam("tagId", this.data.positionId);
            addOptionalParam("context", buildContextJson(data));
            addOptionalParam("ex", this.data.adResourceData);

            addOptionalParam("apv", this.data.clientVersion);
            addOptionalParam("ch", this.data.channelId);
            addOptionalParam("opr", this.data.operator);
            addOptionalParam("asv", data.sdkVersion);
            addOptionalParam("gaid", data.gaid);
            addOptionalParam("dsp", data.adType);
            addOptionalParam("errorCode", data.error);
            addOptionalParam("errorInfo", data.errorInfo);
            addOptionalParam("latency", data.loadLatency);
            addOptionalParam("status", data.status);
            addOptionalParam("dspStatus", data.dspStatus);
            addOptionalParam("adsCnt", data.adsCount);
            addOptionalParam("placementid", data.placementId);
            addOptionalParam("dcid", data.dcId);
            addOptionalParam("acctype", data.accType);
            addOptionalParam("isStopBid", data.isStopBid);
            addOptionalParam("istimeout", data.isTimeOut);
            addOptionalParam("styleID", data.extraInfo);

        }
    }

    /**
     * Parameters for view, click, render, rewarded and readiness events, including render time,
     * status and, in limited cases, raw ad data.
     */
    private static class ViewReportAction extends AdReportAction {

        ViewReportAction(AdReportBean data) {
            super(data);

            addOptionalParam("tagId", this.data.positionId);
            addOptionalParam("context", buildContextJson(data));
            addOptionalParam("ex", this.data.adResourceData);

            addOptionalParam("apv", this.data.clientVersion);
            addOptionalParam("ch", this.data.channelId);
            addOptionalParam("opr", this.data.operator);
            addOptionalParam("asv", data.sdkVersion);
            addOptionalParam("gaid", data.gaid);
            addOptionalParam("dsp", data.adType);
            addOptionalParam("placementid", data.placementId);
            addOptionalParam("dcid", data.dcId);
            addOptionalParam("acctype", data.accType);
            addOptionalParam("isStopBid", data.isStopBid);

            // Raw ad data is attached only for VIEW or CLICK when config filtering for "ads" and
            // reporting for this ad type are both enabled, and Const.isFaceBook is false for the
            // ad type.
            if (("VIEW".equals(data.event)
                || "CLICK".equals(data.event))
                && AdConfigManager.isReportFiltered("ads")
                && AdConfigManager.isReportPermitted(data.adType)
                && !Const.isFaceBook(data.adType)) {
                addOptionalParam("ads", data.adsData);
            }

            addOptionalParam("styleID", data.extraInfo);
            addOptionalParam("renderTime", Long.valueOf(data.timeMs));
            addOptionalParam("status", data.status);
            addOptionalParam("errorInfo", data.errorInfo);
            addOptionalParam("latency", data.loadLatency);
            addOptionalParam("errorCode", data.error);
        }
    }

    /**
     * Parameters for CLOSE and VIDEO_FINISH, carrying the elapsed value and load latency alongside
     * the common ad identifiers.
     */
    private static class CloseReportAction extends AdReportAction {

        CloseReportAction(AdReportBean data) {
            super(data);

            addOptionalParam("tagId", this.data.positionId);
            addOptionalParam("context", buildContextJson(data));
            addOptionalParam("ex", this.data.adResourceData);

            addOptionalParam("apv", this.data.clientVersion);
            addOptionalParam("ch", this.data.channelId);
            addOptionalParam("opr", this.data.operator);
            addOptionalParam("asv", data.sdkVersion);
            addOptionalParam("gaid", data.gaid);
            addOptionalParam("dsp", data.adType);
            addOptionalParam("placementid", data.placementId);
            addOptionalParam("dcid", data.dcId);
            addOptionalParam("acctype", data.accType);
            addOptionalParam("elapsed", data.elapsed);
            addOptionalParam("isStopBid", data.isStopBid);
            addOptionalParam("latency", data.loadLatency);
        }
    }

    /**
     * Parameters for DISLIKE, carrying the reason. adinfo is added only when Const.isFaceBook is
     * false for the ad type.
     */
    private static class DislikeReportAction extends AdReportAction {

        DislikeReportAction(AdReportBean data) {
            super(data);

            addOptionalParam("tagId", this.data.positionId);
            addOptionalParam("context", buildContextJson(data));
            addOptionalParam("ex", this.data.adResourceData);

            addOptionalParam("apv", this.data.clientVersion);
            addOptionalParam("ch", this.data.channelId);
            addOptionalParam("opr", this.data.operator);
            addOptionalParam("asv", data.sdkVersion);
            addOptionalParam("gaid", data.gaid);
            addOptionalParam("dsp", data.adType);
            addOptionalParam("placementid", data.placementId);
            addOptionalParam("dcid", data.dcId);
            addOptionalParam("acctype", data.accType);
            addOptionalParam("reason", data.reason);

            if (!Const.isFaceBook(data.adType)) {
                addOptionalParam("adinfo", data.adInfo);
            }
        }
    }

    /**
     * Parameters for config fetch events. These are not tied to an ad, so no tagId, ad resource
     * data or source fields are added, only context, app, device and error fields.
     */
    private static class ConfigReportAction extends AdReportAction {

        ConfigReportAction(AdReportBean data) {
            super(data);

            addOptionalParam("context", buildContextJson(data));

            addOptionalParam("apv", this.data.clientVersion);
            addOptionalParam("ch", this.data.channelId);
            addOptionalParam("opr", this.data.operator);
            addOptionalParam("asv", data.sdkVersion);
            addOptionalParam("gaid", data.gaid);
            addOptionalParam("dcid", data.dcId);
            addOptionalParam("acctype", data.accType);
            addOptionalParam("errorCode", data.error);
            addOptionalParam("errorInfo", data.errorInfo);

        }
    }

    /**
     * Parameters for the 1/4, 1/2 and 3/4 video progress events, matching the close set apart from
     * load latency.
     */
    private static class VideoProgressReportAction extends AdReportAction {

        VideoProgressReportAction(AdReportBean data) {
            super(data);

            addOptionalParam("tagId", this.data.positionId);
            addOptionalParam("context", buildContextJson(data));
            addOptionalParam("ex", this.data.adResourceData);

            addOptionalParam("apv", this.data.clientVersion);
            addOptionalParam("ch", this.data.channelId);
            addOptionalParam("opr", this.data.operator);
            addOptionalParam("asv", data.sdkVersion);
            addOptionalParam("gaid", data.gaid);
            addOptionalParam("dsp", data.adType);
            addOptionalParam("placementid", data.placementId);
            addOptionalParam("dcid", data.dcId);
            addOptionalParam("acctype", data.accType);
            addOptionalParam("elapsed", data.elapsed);
            addOptionalParam("isStopBid", data.isStopBid);
        }
    }

}
