package com.xiaomi.miglobaladsdk.appopenad;

import java.util.HashSet;
import java.util.Set;

/**
 * all supported renderer types declared here.
 */
public enum OpenAdRendererType {
    ADMOB_OPEN_RENDERER("com.xiaomi.mobileads.admob.AdmobOpenAdRenderer"),
    FACEBOOK__OPEN_RENDERER("com.xiaomi.mobileads.facebook.FacebookOpenAdRenderer"),
    COLUMBUS_OPEN_RENDERER("com.xiaomi.mobileads.columbus.ColumbusOpenAdRenderer"),
    MYTARGET_OPEN_RENDERER("com.xiaomi.mobileads.mytarget.MytargetOpenAdRenderer"),
    YANDEX_OPEN_RENDERER("com.xiaomi.mobileads.yandex.YandexOpenAdRenderer"),
    PANGLE_OPEN_RENDERER("com.xiaomi.mobileads.pangle.PangleOpenAdRenderer"),;


    /**
     * The name of the renderer class.
     */
    private final String rendererClassName;

    /**
     * Each constant holds only a class name string, so the renderer class does not need to be on
     * the classpath for the enum to load.
     */
    OpenAdRendererType(String rendererClassName) {
        this.rendererClassName = rendererClassName;
    }

    /**
     * List of names of all the class names for all the supported renderer types.
     */
    public static Set<String> getRendererClassNames() {
        // A HashSet means the result is unordered, and names shared by two constants would appear
        // once.
        Set<String> clazzNames = new HashSet<>();
        for (OpenAdRendererType value : OpenAdRendererType.values()) {
            clazzNames.add(value.rendererClassName);
        }
        return clazzNames;
    }
}
