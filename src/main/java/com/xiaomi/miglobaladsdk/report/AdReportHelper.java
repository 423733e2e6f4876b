/*
 * Turns ad events into report beans and sends each one through a new AdReportTask bound to the
 * application context. Dislike reports and map-based custom page views build their beans directly.
 * Page views go through PvRequestCache: the cached request timestamp for the position gives the
 * page-view cost, and afterwards the cached entry is reset. EventNames holds the fixed list of
 * event name strings.
 */
package com.xiaomi.miglobaladsdk.report;

import android.text.TextUtils;

import com.miui.zeus.logger.MLog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.xiaomi.teg.config.AppContextProvider;

public class AdReportHelper {
    /**
     * The bean must be non-null, because its event is read for the log line before the task is
     * created. Each call creates and runs its own task.
     */
    public static void report(AdReportBean adBean) {
        MLog.d("AdReportHelper", "reportEvent: " + adBean.event);
        AdReportTask adReportTask = new AdReportTask(AppContextProvider.getContext(), adBean);
        adReportTask.report();
    }

    /**
     * A null or empty position id reports nothing. The key and value are passed on as given.
     */
    public static void reportDislike(String adEx, String customKey, String customValue){
        if (!TextUtils.isEmpty(adEx)) {
            AdReportBean adReportBean = new AdReportBean.AdReportBeanBuilder()
                    .setEvent("DISLIKE")
                    .setPositionId(adEx)
                    .setCustomKey(customKey)
                    .setCustomValue(customValue)
                    .build();
            report(adReportBean);
        }
    }

    public static void reportCustomPV(String adEx, Map<String, String> map) {
        reportCustomPVInternal(adEx, map);
    }

    /**
     * Reports a custom page view with no position id, so mPositionId is left out.
     */
    public static void reportCustomPV(Map<String, String> map) {
        reportCustomPVInternal(null, map);
    }

    public static final class EventNames {
        /**
         * Arrays.asList gives a fixed-size list: reads work, but add or remove throws.
         */
        public static final List<String> eventNames = Arrays.asList(
                "LOAD_AD",
                "LOAD_SUCCESS",
                "NO_FILL_REASON",
                "WIN_BIDDER",
                "GET_AD",
                "PAGE_VIEW",
                "CLOSE",
                "1/4",
                "1/2",
                "3/4",
                "VIDEO_FINISH",
                "REWARDED_CALL",
                "DISLIKE",
                "RENDER_FINISH",
                "DSP_LOAD",
                "LOAD_BLOCKED",
                "SHOW",
                "IS_READY_TRUE",
                "IS_READY_FALSE",
                "GET_CONFIG",
                "GET_CONFIG_SUCCESS",
                "GET_CONFIG_FAILED",
                "INIT_FINISH",
                "CPAGE_VIEW",
                "SMART_DROP",
                "LOAD_AD_SUCCESS"
        );
    }

    private static void reportPVBasic(String adEx) {
        reportPVInternal(adEx, null, null);
    }

    public static void reportPV(String adEx) {
        reportPVBasic(adEx);
    }

    public static void reportCustomPV(String adEx, String key, String value) {
        reportPVInternal(adEx, key, value);
    }

    /**
     * Computes the page-view cost as the current time minus the cached request timestamp. For
     * example, a request at 1000 ms and a page view at 1350 ms give a cost of 350. With no request
     * entry, or a null one, it reports a cost of 0 and returns early.
     */
    private static void reportPVInternal(String adEx, String customKey, String customValue) {
        PvRequestCache cache = PvRequestCache.getInstance();
        long ts = System.currentTimeMillis();
        cache.putRequestTime(adEx, ts);
        if (!cache.containsRequest(adEx)) {
            MLog.i("AdReportHelper", "reportPVInternal: reqMap don't contain key " + adEx + ", report invalid pv");
            reportPVCost(adEx, 0, customKey, customValue);
            return;
        }
        PvRequestCache.RequestInfoBean req = cache.getRequest(adEx);
        if (req == null) {
            MLog.i("AdReportHelper", "reportPVInternal: requestInfoBean is null " + adEx + ", report invalid pv");
            reportPVCost(adEx, 0, customKey, customValue);
            return;
        }
        long reqTs = req.getTimestamp();
        long cost = ts - reqTs;
        MLog.i("AdReportHelper", "reportPVInternal: cost=" + cost + ", pvTime=" + ts + ", reqTime=" + reqTs);
        reportPVCost(adEx, cost, customKey, customValue);
        // Clears the entry by storing null rather than removing the key. A second page view for
        // the same position then finds the key, gets null and reports a cost of 0.
        cache.putRequest(adEx, null);
        cache.putRequestTime(adEx, 0);
    }

    private static void reportPVCost(String adEx, long cost, String customKey, String customValue) {
        MLog.i("AdReportHelper", "reportPVCost: positionId=" + adEx + ", cost=" + cost + ", key=" + customKey + ", value=" + customValue);
        // The cost is boxed, so it is always emitted, even when it is 0.
        AdReportBean.AdReportBeanBuilder base = new AdReportBean.AdReportBeanBuilder()
                .setEvent("PAGE_VIEW")
                .setPositionId(adEx)
                .setCost(Long.valueOf(cost));
        // The custom pair is added only when the key is non-null. A null value with a key is then
        // dropped by putOpt in toString.
        if (customKey != null) {
            base = base.setCustomKey(customKey).setCustomValue(customValue);
        }
        report(base.build());
    }

    /**
     * Unlike page views, this path skips PvRequestCache and reports no cost.
     */
    private static void reportCustomPVInternal(String adEx, Map<String, String> customMap) {
        AdReportBean.AdReportBeanBuilder builder = new AdReportBean.AdReportBeanBuilder()
                .setEvent("CPAGE_VIEW");
        if (!TextUtils.isEmpty(adEx)) {
            builder.setPositionId(adEx);
        }
        if (customMap != null) {
            builder = builder.putAllCustom(customMap);
        }
        report(builder.build());
    }
}
