/*
 * Turns a configuration Item into a NativeAdLoader. The part of item.url before the first
 * underscore, lowercased, selects an adapter class name stored earlier through registerAdapter.
 * That class is built by reflection and wrapped together with the ids and priority read from the
 * item. Every failure path, including caught exceptions, ends in a null result.
 */
package com.xiaomi.miglobaladsdk.loader;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.xiaomi.utils.PrivacyStatusProvider;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import model.InitPreferences;
import model.Item;

public class NativeAdLoaderFactory {

    private static volatile NativeAdLoaderFactory instance;

    private NativeAdLoaderFactory() {
    }

    /**
     * Double-checked locking over the volatile field creates one instance even when first calls
     * run concurrently.
     */
    public static NativeAdLoaderFactory getInstance() {
        if (instance == null) {
            synchronized (NativeAdLoaderFactory.class) {
                if (instance == null) {
                    instance = new NativeAdLoaderFactory();
                }
            }
        }
        return instance;
    }

    private final Map<String, String> adapterNames = new HashMap<>();


    /**
     * Always returns true; a second registration for the same type replaces the earlier class
     * name.
     */
    public boolean registerAdapter(String adTypeName, String adapterName) {
        adapterNames.put(adTypeName, adapterName);
        return true;
    }


    public Object createNativeAd(Context context, Item item) {
        if (context == null || item == null || TextUtils.isEmpty(item.url)) {
            MLog.e("NativeAdLoaderFactory", "context or bean or bean.name is null");
            return null;
        }
        NativeAdLoader adLoader = null;
        Object adapter = null;
        try {
            // For example "ab_native" gives adapterType "ab"; a url made only of underscores
            // splits into an empty array and is rejected just below.
            String[] split = item.url.split("_");
            if (split.length == 0) {
                MLog.i("NativeAdLoaderFactory", "config type: " + item.url + " ,has error");
                return null;
            }
            String adapterType = split[0].toLowerCase();
            String adId = String.valueOf(item.subtitle);
            String strategyId = item.description;
            String type = item.url;
            int priority = item.width;

            //cloud server control
            if (item.enabled) {
                // Reached when item.enabled is true; such an item produces no loader.
                MLog.e("NativeAdLoaderFactory", "cloud server isClosed = true");
                return null;
            }
            //google AD  LimitMode , only columbus can use
            if (InitPreferences.isLimitAdTrackingEnabled() && PrivacyStatusProvider.getAdPrivacyStatus() == 1 && !item.url.contains("mi")) {
                // Reached under limit-ad tracking with privacy status 1 when the url lacks "mi";
                // because the test is a substring check, "mi" anywhere in the url lets the item
                // through.
                MLog.e("NativeAdLoaderFactory", "google LimitAd");
                return null;
            }

            if (adapterNames.containsKey(adapterType)) {
                MLog.i("NativeAdLoaderFactory", "create NativeAdapter: " + type + " [ adapterName: " + adapterType + "]");
                adapter = createInstance(adapterNames.get(adapterType));
            } else {
                MLog.w("NativeAdLoaderFactory", "unmatched native ad type: " + type);
            }
            // adapter stays null for an unregistered type or a failed reflective creation. An
            // object that does not implement NativeAdAdapter throws on the cast, is caught, and
            // null is returned.
            if (adapter != null) {
                adLoader = new NativeAdLoader(context, adId, type, strategyId, priority, (NativeAdAdapter) adapter);
            }
        } catch (Exception exception) {
            MLog.w("NativeAdLoaderFactory", exception.toString());
        }
        return adLoader;
    }


    /**
     * Needs a public no-argument constructor; any failure to look up or construct the class is
     * logged and yields null.
     */
    public static Object createInstance(String name) {
        Object obj = null;
        try {
            Class<?> clazz = Class.forName(name);
            Constructor<?> constructor = clazz.getConstructor();
            obj = constructor.newInstance();
        } catch (Exception e) {
            MLog.w("NativeAdLoaderFactory", e.toString());
        }
        return obj;
    }
}
