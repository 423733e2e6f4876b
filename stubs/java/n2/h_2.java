package n2;

/* Stand-in for the IAB Open Measurement SDK (not served by any registry), under the R8 name the
 * code uses: AdSessionConfiguration. */
public final class h_2 {
    public final b_2 creativeType;
    public final e_2 impressionType;
    public final g_2 impressionOwner;
    public final g_2 mediaEventsOwner;
    public final boolean isolateVerificationScripts;

    private h_2(b_2 creativeType, e_2 impressionType, g_2 impressionOwner, g_2 mediaEventsOwner,
            boolean isolateVerificationScripts) {
        this.creativeType = creativeType;
        this.impressionType = impressionType;
        this.impressionOwner = impressionOwner;
        this.mediaEventsOwner = mediaEventsOwner;
        this.isolateVerificationScripts = isolateVerificationScripts;
    }

    /** createAdSessionConfiguration; impressions need an owner. */
    public static h_2 c(b_2 creativeType, e_2 impressionType, g_2 impressionOwner,
            g_2 mediaEventsOwner, boolean isolateVerificationScripts) {
        // A null impression owner passes this check here, unlike in the SDK, which throws on it as
        // it does on NONE.
        if (creativeType == null || impressionType == null || impressionOwner == g_2.NONE) {
            throw new IllegalArgumentException("creative type, impression type and owner are required");
        }
        return new h_2(creativeType, impressionType, impressionOwner, mediaEventsOwner,
                isolateVerificationScripts);
    }
}
