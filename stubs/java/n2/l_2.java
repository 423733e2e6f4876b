package n2;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the IAB Open Measurement SDK (not served by any registry), under the R8 name the
 * code uses: AdSessionContext (HTML or native). */
public final class l_2 {
    public final i_2 partner;
    public final WebView webView;
    public final String omidJsScript;
    public final List<j_2> verificationScriptResources;
    public final String contentUrl;
    public final String customReferenceData;

    private l_2(i_2 partner, WebView webView, String omidJsScript, List<j_2> resources,
            String contentUrl, String customReferenceData) {
        this.partner = partner;
        this.webView = webView;
        this.omidJsScript = omidJsScript;
        this.verificationScriptResources = resources;
        this.contentUrl = contentUrl;
        this.customReferenceData = customReferenceData;
    }

    /** createHtmlAdSessionContext */
    public static l_2 i(i_2 partner, WebView webView, String contentUrl, String customReferenceData) {
        // Neither factory checks its arguments here, while the SDK throws on a null partner, web
        // view or script.
        return new l_2(partner, webView, null, new ArrayList<>(), contentUrl, customReferenceData);
    }

    /** createNativeAdSessionContext */
    public static l_2 j(i_2 partner, String omidJsScript, List<j_2> resources, String contentUrl,
            String customReferenceData) {
        return new l_2(partner, null, omidJsScript, new ArrayList<>(resources), contentUrl,
                customReferenceData);
    }
}
