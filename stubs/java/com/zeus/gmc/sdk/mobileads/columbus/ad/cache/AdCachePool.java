// Stand-in for an ad service: the Columbus ad SDK (plain stand-in, see standin.ads.StandInAds).
package com.zeus.gmc.sdk.mobileads.columbus.ad.cache;

import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The SDK's store of loaded ads that no listener took (their caller had gone), kept per dcid and
 * bucket for the next request.
 */
public class AdCachePool {
    private static final Map<String, LinkedList<NativeAd>> POOL = new HashMap<>();

    public static synchronized void put(String dcid, String bucketId, NativeAd nativeAd) {
        String key = dcid + "/" + bucketId;
        LinkedList<NativeAd> ads = POOL.get(key);
        if (ads == null) {
            ads = new LinkedList<>();
            POOL.put(key, ads);
        }
        ads.add(nativeAd);
    }

    /** Takes up to count cached ads out of the pool. */
    public static synchronized List<NativeAd> getNativeAds(String dcid, String bucketId, int count) {
        List<NativeAd> result = new ArrayList<>();
        LinkedList<NativeAd> ads = POOL.get(dcid + "/" + bucketId);
        while (ads != null && !ads.isEmpty() && result.size() < count) {
            result.add(ads.removeFirst());
        }
        return result;
    }
}
