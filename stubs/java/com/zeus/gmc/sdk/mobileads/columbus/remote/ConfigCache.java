package com.zeus.gmc.sdk.mobileads.columbus.remote;

/*
 * Stand-in for the ad SDK's remote config cache (the ad SDK isn't served by any registry): holds
 * the OM SDK script (Base64 of gzip) that the SDK's config delivers; none until one is set.
 */
public final class ConfigCache {
    private static final ConfigCache INSTANCE = new ConfigCache();

    private volatile String omJs;

    private ConfigCache() {
    }

    public static ConfigCache getInstance() {
        return INSTANCE;
    }

    public String getOMJS() {
        return omJs;
    }

    public void setOMJS(String omJs) {
        this.omJs = omJs;
    }
}
