package n2;

import java.net.URL;

/* Stand-in for the IAB Open Measurement SDK (not served by any registry), under the R8 name the
 * code uses: VerificationScriptResource. */
public final class j_2 {
    public final String vendorKey;
    public final URL resourceUrl;
    public final String parameters;

    private j_2(String vendorKey, URL resourceUrl, String parameters) {
        this.vendorKey = vendorKey;
        this.resourceUrl = resourceUrl;
        this.parameters = parameters;
    }

    /** createVerificationScriptResourceWithParameters */
    public static j_2 e(String vendorKey, URL resourceUrl, String parameters) {
        // No argument is checked here, while the SDK throws on an empty vendor key, a null URL or
        // empty parameters.
        return new j_2(vendorKey, resourceUrl, parameters);
    }

    /** createVerificationScriptResourceWithoutParameters */
    public static j_2 f(URL resourceUrl) {
        return new j_2(null, resourceUrl, null);
    }
}
