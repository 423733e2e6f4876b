/*
 * Ads map to renderers by scanning the list in order, and getAdRendererForViewType turns those
 * view types back into renderers; both rely on the list only growing at its end.
 */
package com.xiaomi.miglobaladsdk.nativead.streamad;

import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * The renderers registered for one placement, in registration order. A view type is the
 * renderer's position plus one; 0 means no renderer.
 */
public class AdRendererRegistry {
    private final List<AdRenderer> renderers = new ArrayList<>();

    public void registerAdRenderer(AdRenderer renderer) {
        if (renderer != null) {
            renderers.add(renderer);
        }
    }

    public int getAdRendererCount() {
        return renderers.size();
    }

    public boolean isAdRenderer() {
        return !renderers.isEmpty();
    }

    /** The first registered renderer that supports the ad, or null. */
    public AdRenderer getRendererForAd(INativeAd ad) {
        int viewType = getViewTypeForAd(ad);
        // Example: with renderers A and B where only B supports the ad, the view type is 2 and
        // index 1 returns B.
        return viewType > 0 ? renderers.get(viewType - 1) : null;
    }

    public int getViewTypeForAd(INativeAd ad) {
        if (ad == null) {
            return 0;
        }
        for (int i = 0; i < renderers.size(); i++) {
            if (renderers.get(i).supports(ad)) {
                return i + 1;
            }
        }
        return 0;
    }

    public AdRenderer getAdRendererForViewType(int viewType) {
        // With two renderers, only 1 and 2 are valid; 0, negatives and 3 give null.
        return viewType > 0 && viewType <= renderers.size() ? renderers.get(viewType - 1) : null;
    }
}
