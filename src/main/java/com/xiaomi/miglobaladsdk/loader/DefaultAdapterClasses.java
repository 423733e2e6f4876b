package com.xiaomi.miglobaladsdk.loader;

import com.miui.zeus.logger.MLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import util.CollectionUtils;

import model.AdConfigManager;

public class DefaultAdapterClasses {


    private final static HashMap<String, String> ADAPTER_MAP = new HashMap<String, String>(9) {
        {
            put("mi", "com.xiaomi.mobileads.columbus.ColumbusAdapterConfiguration");
            put("ab", "com.xiaomi.mobileads.admob.AdmobAdapterConfiguration");
            put("fb", "com.xiaomi.mobileads.facebook.FacebookAdapterConfiguration");
            put("mt", "com.xiaomi.mobileads.mytarget.MyTargetAdapterConfiguration");
            put("yd", "com.xiaomi.mobileads.yandex.YandexAdapterConfiguration");
            put("pg", "com.xiaomi.mobileads.pangle.PangleAdapterConfiguration");
            put("as","com.xiaomi.mobileads.adsense.AdsenseAdapterConfiguration");

        }

    };


    /**
     * Returns the class names of the adapters whose key is enabled by cloud config. If none are
     * enabled, it falls back to mi, ab and fb; as is never in that fallback.
     */
    public static Set<String> getDefaultAdapterClasses() {
        Set<String> adapterClasses = new HashSet<>(9);
        for (Map.Entry<String, String> entry : ADAPTER_MAP.entrySet()) {

        //根据云控开关，打开对应的adapterClasses
                if (AdConfigManager.isAdapterEnabled(entry.getKey())) {
                    String adapterClass = entry.getValue();
                    MLog.d("DefaultAdapterClasses",adapterClass);
                    adapterClasses.add(adapterClass);
                }
        }

        if (CollectionUtils.isEmpty(adapterClasses)){
            adapterClasses.add(ADAPTER_MAP.get("mi"));
            adapterClasses.add(ADAPTER_MAP.get("ab"));
            adapterClasses.add(ADAPTER_MAP.get("fb"));
        }
        return adapterClasses;
    }
}
