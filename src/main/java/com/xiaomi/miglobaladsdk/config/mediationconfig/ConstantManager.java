/*
 * Process-wide holder for the staging switch and the retry policy. Retry count and intervals are
 * kept in MediationConfigCache, and the interval list handed back depends on whether staging is
 * on.
 */
package com.xiaomi.miglobaladsdk.config.mediationconfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.xiaomi.teg.config.AppContextProvider;

public class ConstantManager {
    //默认重试间隔
    private final List<Integer> defaultRetryIntervalTimes = new ArrayList<>(Arrays.asList(30, 60, 180));
    private final List<Integer> stagingRetryIntervalTimes = new ArrayList<>(Arrays.asList(10, 10));

    private boolean useStaging = false;


    public static ConstantManager getInstace() {
        return ConstantManagerHolder.instance;
    }

    /**
     * Class initialization runs once, so getInstace always returns the same instance, created on
     * its first call.
     */
    private static class ConstantManagerHolder {
        private static ConstantManager instance = new ConstantManager();
    }

    private ConstantManager() {
    }

    public boolean issUseStaging() {
        return useStaging;
    }

    public void setsUseStaging(boolean sUseStaging) {
        useStaging = sUseStaging;
    }

    public int getMaxRetryCount() {
        return MediationConfigCache.getInstance(AppContextProvider.getContext()).getMaxRetryCount();
    }

    /**
     * Staging always yields [10, 10], replacing any stored values. Otherwise the stored intervals
     * are returned, and an empty store falls back to [30, 60, 180]. The cache builds a fresh list
     * on each call, so these edits never change what is stored.
     */
    public List<Integer> getRetryIntervalTimes() {
        List<Integer> intervals = MediationConfigCache.getInstance(AppContextProvider.getContext()).getRetryIntervalTime();

        if (issUseStaging()) {
            intervals.clear();
            intervals.addAll(stagingRetryIntervalTimes);
        } else {
            if (intervals != null && intervals.isEmpty()) {
                intervals.addAll(defaultRetryIntervalTimes);
            }
        }
        return intervals;
    }

    public void setMaxRetryCount(int count) {
        MediationConfigCache.getInstance(AppContextProvider.getContext()).setMaxRetryCount(count);
    }

    public void setRetryIntervalTime(List<Integer> intervals) {
        MediationConfigCache.getInstance(AppContextProvider.getContext()).saveRetryIntervalTime(intervals);
    }
}
