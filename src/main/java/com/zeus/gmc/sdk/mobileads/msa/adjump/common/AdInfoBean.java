/*
 * Holds one landing page URL, set once in the constructor and only read afterwards.
 */
package com.zeus.gmc.sdk.mobileads.msa.adjump.common;

/**
 * The ad whose click is resolved: its landing page URL.
 */
public class AdInfoBean {
    private String landingPageUrl;

    public AdInfoBean(String landingPageUrl) {
        this.landingPageUrl = landingPageUrl;
    }

    public String getLandingPageUrl() {
        return landingPageUrl;
    }
}
