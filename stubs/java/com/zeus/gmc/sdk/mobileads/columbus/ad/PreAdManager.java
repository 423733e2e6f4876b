// Stand-in for an ad service: the Columbus ad SDK (plain stand-in, see standin.ads.StandInAds).
package com.zeus.gmc.sdk.mobileads.columbus.ad;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Columbus SDK's store of ad infos that a bid response carried for it, which the mediation
 * layer hands over by reflection before the Columbus loader loads. Kept in memory.
 */
public class PreAdManager {
    /** The version of this interface. */
    public static int a = 1;

    private static final List<String> PRELOADED = Collections.synchronizedList(new ArrayList<>());

    private PreAdManager() {
    }

    private void preLoadAdInfos(String adInfos) {
        if (adInfos != null && !adInfos.isEmpty()) {
            PRELOADED.add(adInfos);
        }
    }

    /** The ad infos handed over so far. */
    public static List<String> getPreloadedAdInfos() {
        synchronized (PRELOADED) {
            return new ArrayList<>(PRELOADED);
        }
    }
}
