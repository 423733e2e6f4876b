/*
 * Plain mutable holder with public fields; TrackUtils copies them into the parameters of one
 * tracked action.
 */
package com.zeus.gmc.sdk.mobileads.columbus.analytic;

/**
 * One ad-SDK analytics event: the event name, the config key it is filed under, and either the
 * user's selection or an error code with its text.
 */
public class AnalyticsInfo {
    public String adEvent;
    public String configKey;
    public int selections;
    public int error_code;
    public String error_info;
}
