package com.zeus.gmc.sdk.mobileads.columbus.cmpLib;

import android.app.Activity;
import android.content.Context;

import com.miui.zeus.logger.MLog;

import java.util.HashMap;
import java.util.Map;

import k2.DislikeHelper;

/**
 * Process-wide registry that maps each Activity to its CMPConsent and tracks the activity that was
 * resumed last.
 */
public class CMPLib {
    private static final String TAG = "CMPLib";
    /**
     * Only getCMPConsent locks this map. onResume, onDestroy, reviewPrivacy and isUIReady read or
     * remove entries without the lock.
     */
    public final Map<Activity, CMPConsent> consentMap = new HashMap<>();
    public Activity currentActivity;
    public static volatile CMPLib instance;
    public static volatile CMPConfig config;

    /**
     * Double-checked locking; the volatile field stops a half-built instance from being seen by
     * another thread.
     */
    public static CMPLib getInstance() {
        if (instance == null) {
            synchronized (CMPLib.class) {
                if (instance == null) {
                    instance = new CMPLib();
                }
            }
        }
        return instance;
    }

    private CMPConsent getCMPConsent(Activity activity) {
        if (null == activity) {
            MLog.e(TAG, "Activity Null");
            return null;
        }
        CMPConsent temp;

        synchronized (consentMap) {
            // Repeated onCreate calls for the same activity reuse its existing CMPConsent.
            if (consentMap.containsKey(activity)) {
                temp = consentMap.get(activity);
            } else {
                temp = new CMPConsent();
                consentMap.put(activity, temp);
            }
        }
        return temp;
    }

    /**
     * Uses whatever config an earlier deprecated overload stored, which may be null.
     */
    public static void onCreate(Activity activity) {
        onCreate(activity, config, null);
    }

    @Deprecated
    public static void onCreate(Activity activity, CMPConfig config) {
        CMPLib.config = config;
        onCreate(activity, config, null);
    }

    @Deprecated
    public static void onCreate(Activity activity, CMPConfig config, ConsentListener listener) {
        CMPLib.config = config;
        CMPLib instance = getInstance();
        CMPConsent temp = instance.getCMPConsent(activity);
        if (temp != null) {
            temp.init(activity, listener);
        }
    }

    public static void onResume(Activity activity) {
        CMPLib instance = getInstance();

        // Resuming an activity that was never passed to onCreate still makes it current, but loads
        // no message.
        if (instance.consentMap.size() > 0 && activity != null) {
            instance.currentActivity = activity;
            // Iterates and matches with equals instead of calling get, so lookup follows
            // Activity.equals. HashMap hashing still uses hashCode for put and remove.
            for (Activity a : instance.consentMap.keySet()) {
                if (activity.equals(a)) {
                    CMPConsent temp = instance.consentMap.get(a);
                    if (temp != null) {
                        temp.loadMessage();
                        break;
                    }
                }
            }
        }
    }

    public static void onDestroy(Activity activity) {
        CMPLib instance = getInstance();
        // Removing the entry lets the destroyed Activity be released from the map; currentActivity
        // is cleared below so it is not held either.
        instance.consentMap.remove(activity);
        // The current activity is also cleared when the map becomes empty, even if a different
        // activity was destroyed.
        if (instance.consentMap.size() == 0 || activity == instance.currentActivity) {
            instance.currentActivity = null;
        }
    }

    /**
     * show the privacy update Dialog
     */
    public static void reviewPrivacy() {
        CMPLib instance = getInstance();

        // Acts only on the last resumed activity. If there is none, or it was destroyed, nothing
        // happens.
        if (instance.consentMap.size() > 0) {
            for (Activity activity : instance.consentMap.keySet()) {
                if (activity.equals(instance.currentActivity)) {
                    CMPConsent temp = instance.consentMap.get(activity);
                    if (temp != null) {
                        temp.reviewPrivacy();
                        break;
                    }
                }
            }
        }
    }

    /**
     * No-op.
     *
     * @param activity currentActivity
     */
    @Deprecated
    public static void onBack(Activity activity) {
    }

    /**
     * warning !!!
     * <p>
     * call this will reset all stored consent information
     *
     * @param context context
     */
    public static void clearAllData(Context context) {
        MLog.d(TAG, "clearAllData");
        // Resets stored consent on the device; per-activity CMPConsent objects keep their cached
        // consentInfo.
        DislikeHelper.getConsentInformation(context).reset();
    }

    public static boolean isUIReady(Activity activity) {
        CMPLib instance = getInstance();

        // Returns false for unregistered or null activities without querying the SDK.
        if (instance.consentMap.size() > 0 && activity != null) {
            for (Activity a : instance.consentMap.keySet()) {
                if (activity.equals(a)) {
                    CMPConsent temp = instance.consentMap.get(a);
                    if (temp != null) {
                        return temp.isUiReady();
                    }
                }
            }
        }
        return false;
    }
}
