/*
 * Keeps copied lists of log keys and DSP names and answers exact-match membership for each, with
 * null or empty queries always false.
 */
package model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

class FilterConfig {

    private final List<String> logKeys = new ArrayList<>();
    private final List<String> dsps = new ArrayList<>();

    /**
     * Null or empty arguments leave the matching list empty, so every lookup against it returns
     * false.
     */
    FilterConfig(List<String> logKeys, List<String> dsps) {

        if (logKeys != null && !logKeys.isEmpty()) {
            this.logKeys.addAll(logKeys);
        }

        if (dsps != null && !dsps.isEmpty()) {
            this.dsps.addAll(dsps);
        }
    }

    boolean isDsp(String dsp) {
        if (TextUtils.isEmpty(dsp)) return false;
        return dsps.contains(dsp);
    }

    boolean isLogKey(String logKey) {
        if (TextUtils.isEmpty(logKey)) return false;
        return logKeys.contains(logKey);
    }
}
