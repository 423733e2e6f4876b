/*
 * Holds one loaded ad and the renderer that shows it. Building a session with a non-null ad makes
 * it the tracker's current session. release() unbinds the ad's views and drops both references,
 * but leaves the tracker pointing at this session.
 */
package com.xiaomi.miglobaladsdk.appopenad;

import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

public class AppOpenAdSession {
    private AdShowListener renderer;
    private INativeAd ad;

    public AppOpenAdSession(INativeAd adObj) {
        this.ad = adObj;
        if (ad != null) {
            // A null ad is never registered, so the tracker keeps any earlier session.
            AppOpenAdTracker.getInstance().setCurrentSession(this);
        }
    }

    public AdShowListener getRenderer() {
        return renderer;
    }

    public INativeAd getAd() {
        return ad;
    }

    public void release() {
        if (ad != null) {
            ad.unregisterView();
        }
        ad = null;
        renderer = null;
    }

    public void setRenderer(AdShowListener renderer) {
        this.renderer = renderer;
    }
}
