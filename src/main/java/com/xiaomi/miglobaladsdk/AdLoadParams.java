/*
 * Holds the options for one ad load in a string-keyed map and reads them back through typed
 * getters that fall back to a default when a key is absent. The defaults are null for object
 * values, 0 for the size and ratio values, and false for flags, except the web-view banner flag,
 * which defaults to true. Only four keys have dedicated setters; every other key must be written
 * through setExposeExtra using its raw string. After onDestory the map is gone, so every getter
 * returns its default and every setter does nothing.
 */
package com.xiaomi.miglobaladsdk;

import android.text.TextUtils;

import com.xiaomi.miglobaladsdk.bannerad.BannerAdSize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdLoadParams {
    /**
     * Becomes null after onDestory, which is why every accessor checks it before touching the map.
     */
    private Map<String, Object> params = null;

    public AdLoadParams() {
        params = new HashMap<>();
    }

    /**
     * Clears the map before dropping it, so any other reference to the same map also sees it
     * emptied; there is no way to reuse the object afterwards.
     */
    public void onDestory() {
        params.clear();
        params = null;
    }

    public Object getAdLoadingView() {
        if (params != null && params.containsKey("ad_loading_view")) {
            return params.get("ad_loading_view");
        }
        return null;
    }

    public List<BannerAdSize> getAdSizes() {
        if (params != null && params.containsKey("banner_ad_sizes")) {
            // The cast is unchecked, so a value of another list type set through setExposeExtra
            // only fails later, when an element is read as a BannerAdSize.
            return (List<BannerAdSize>) params.get("banner_ad_sizes");
        }
        return null;
    }

    public Object getAudioType() {
        if (params != null && params.containsKey("audio_type")) {
            return params.get("audio_type");
        }
        return null;
    }

    public String getConfigBeanExtra() {
        if (params != null && params.containsKey("key_config_bean_extra")) {
            // String.valueOf turns a stored null into text, so setConfigBeanExtra(null) makes this
            // return the string "null", not null.
            return String.valueOf(params.get("key_config_bean_extra"));
        }
        return null;
    }

    public Object getContainerHeight() {
        if (params != null && params.containsKey("container_height")) {
            return params.get("container_height");
        }
        // The fallback is an Integer 0 boxed as Object, so callers get a number rather than null
        // when no height was given.
        return 0;
    }

    public Object getContainerView() {
        if (params != null && params.containsKey("ad_container_view")) {
            return params.get("ad_container_view");
        }
        return null;
    }

    public Object getContainerWidth() {
        if (params != null && params.containsKey("container_width")) {
            return params.get("container_width");
        }
        return 0;
    }

    public Object getExceptPackages() {
        if (params != null && params.containsKey("except_packages")) {
            return params.get("except_packages");
        }
        return null;
    }

    public Object getExposeExtra(String key) {
        // A null or empty key returns null without looking in the map, matching setExposeExtra,
        // which never stores under such a key.
        if (params == null || TextUtils.isEmpty(key)) {
            return null;
        }
        if (params.containsKey(key)) {
            return params.get(key);
        }
        return null;
    }

    public Object getExtraObject() {
        if (params != null && params.containsKey("key_extra_object")) {
            return params.get("key_extra_object");
        }
        return null;
    }

    public Integer getImgWidth() {
        if (params != null && params.containsKey("imgWidthFromMedia")) {
            // The cast throws ClassCastException if the stored value is not an Integer, for
            // example a Long passed to setExposeExtra under this key.
            return (Integer) params.get("imgWidthFromMedia");
        }
        return 0;
    }

    public boolean getIsAdaptiveBanner() {
        if (params != null && params.containsKey("is_adaptivebanner")) {
            return (Boolean) params.get("is_adaptivebanner");
        }
        return false;
    }

    public Object getLauncherActivity() {
        if (params != null && params.containsKey("launcher_activity")) {
            return params.get("launcher_activity");
        }
        return null;
    }

    public Integer getMediaAspectRatio() {
        if (params != null && params.containsKey("native_media_aspect_ratio")) {
            return (Integer) params.get("native_media_aspect_ratio");
        }
        return 0;
    }

    public boolean getReportShowIgnoreView() {
        if (params != null) {
            // Reads with get instead of containsKey and parses toString, so both a Boolean true
            // and the string "TRUE" give true, since the parse ignores case; any other value gives
            // false.
            Object reportRetIgnoreView = params.get("report_show_ignore_view");
            if (reportRetIgnoreView != null) {
                return Boolean.valueOf(reportRetIgnoreView.toString()).booleanValue();
            }
        }
        return false;
    }

    public boolean getWebViewBannerSupported() {
        if (params != null && params.containsKey("support_webview")) {
            return (Boolean) params.get("support_webview");
        }
        // Absence means supported here, the reverse of the other flag getters.
        return true;
    }


    public boolean isAudioAd() {
        if (params != null && params.containsKey("is_audio")) {
            return (Boolean) params.get("is_audio");
        }
        return false;
    }

    public boolean isBannerAd() {
        if (params != null && params.containsKey("is_banner")) {
            return (Boolean) params.get("is_banner");
        }
        return false;
    }

    public boolean isInstreamVideo() {
        if (params != null && params.containsKey("is_instream")) {
            return (Boolean) params.get("is_instream");
        }
        return false;
    }

    public void setConfigBeanExtra(String pExtra) {
        if (params != null) {
            params.put("key_config_bean_extra", pExtra);
        }
    }

    public void setExposeExtra(String key, Object value) {
        // A null value or an empty key is silently ignored, so this method can add or replace an
        // entry but never remove one.
        if (params != null && !TextUtils.isEmpty(key) && value != null) {
            params.put(key, value);
        }
    }

    public void setExtraObject(Object extra) {
        if (params != null) {
            params.put("key_extra_object", extra);
        }
    }

    public void setReportShowIgnoreView(boolean bReport) {
        if (params != null) {
            params.put("report_show_ignore_view", bReport);
        }
    }
}
