/*
 * Lists renderer classes as fully qualified class names, one per constant, and gathers them into a
 * set on request.
 */
package com.xiaomi.miglobaladsdk.loader;

import java.util.HashSet;
import java.util.Set;

public enum AdRendererType {
    ADMOB_RENDERER("com.xiaomi.mobileads.admob.AdmobAdRenderer"),
    FACEBOOK_RENDERER("com.xiaomi.mobileads.facebook.FacebookAdRenderer"),
    COLUMBUS_RENDERER("com.xiaomi.mobileads.columbus.ColumbusAdRenderer"),
    MYTARGET_RENDERER("com.xiaomi.mobileads.mytarget.MytargetAdRenderer"),
    YANDEX_RENDERER("com.xiaomi.mobileads.yandex.YandexAdRenderer"),
    PANGLE_RENDERER("com.xiaomi.mobileads.pangle.PangleAdRenderer");


    private final String className;

    AdRendererType(String className){
        this.className = className;
    }

    /**
     * Builds a new HashSet on each call from the names of all six constants, so a caller can
     * change the result without touching the enum.
     */
    public static Set<String> getClassNames(){

        Set<String> set = new HashSet<>();
        for (AdRendererType type: values()){
            set.add(type.className);
        }

        return set;
    }
}
