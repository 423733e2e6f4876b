package com.zeus.gmc.sdk.mobileads.columbus.ad.enity;

/*
 * Stand-in for the ad SDK's OM verification entry (the ad SDK isn't served by any registry), with
 * the getters the code calls under their R8 names.
 */
public class OMEntity {
    private final String vendorKey;
    private final String resourceUrl;
    private final String parameters;

    public OMEntity(String vendorKey, String resourceUrl, String parameters) {
        this.vendorKey = vendorKey;
        this.resourceUrl = resourceUrl;
        this.parameters = parameters;
    }

    /** The verification script URL. */
    public String cicic() {
        return resourceUrl;
    }

    /** The verification parameters. */
    public String coiic() {
        return parameters;
    }

    /** The vendor key. */
    public String ciii2coi2() {
        return vendorKey;
    }
}
