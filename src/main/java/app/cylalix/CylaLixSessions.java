/*
 * Builds page HTML and session objects around a script that OmJsLoader decodes from cached config.
 * buildVerificationScript merges that script into the HTML through d_2.a, then fills the resource
 * URL placeholder from the first OMEntity. The two create methods first run m2.e_2.b on the
 * application context, then combine an l_2 and an h_2 into an m_2. createHtmlSession binds the
 * result to the given WebView, while createNativeSession passes the script text plus one j_2 per
 * OMEntity. Both return null for a null context, and the native path also returns null when no
 * script is available.
 */
package app.cylalix;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.zeus.gmc.sdk.mobileads.columbus.ad.enity.OMEntity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import m2.d_2;

import n2.e_2;
import n2.g_2;
import n2.h_2;
import n2.i_2;
import n2.j_2;
import n2.l_2;
import n2.m_2;

public final class CylaLixSessions {

    /**
     * A null or empty URL leaves the HTML untouched; otherwise String.replace swaps every
     * occurrence of the placeholder, not just the first.
     */
    private static String injectResourceUrl(String html, String resourceUrl) {
        if (TextUtils.isEmpty(resourceUrl)) {
            return html;
        }
        return html.replace("[INSERT RESOURCE URL]", resourceUrl);
    }

    /**
     * Without a script the input HTML comes back unchanged. Only the first entity's cicic() is
     * used, so a null or empty list leaves the placeholder in the merged output.
     */
    public static String buildVerificationScript(String html, List<OMEntity> omEntityList) {
        String scriptContent = OmJsLoader.loadOmJs();
        if (TextUtils.isEmpty(scriptContent)) {
            return html;
        }

        String resourceUrl = null;
        if (omEntityList != null && !omEntityList.isEmpty()) {
            resourceUrl = omEntityList.get(0).cicic();
        }

        String verifyHtml = d_2.a(scriptContent, html);
        return injectResourceUrl(verifyHtml, resourceUrl);
    }

    @NonNull
    private static URL toUrl(String url) throws MalformedURLException {
        return new URL(url);
    }

    /**
     * 将客户端解析的检测代码封装成list
     */
    @NonNull
    private static List<j_2> toVerificationList(List<OMEntity> omEntityList) throws MalformedURLException {
        // The list must be non-null, or the loop throws NullPointerException. An entity with empty
        // coiic() goes through j_2.f with its URL alone; otherwise j_2.e also gets ciii2coi2() and
        // coiic(). One malformed cicic() URL throws and discards the whole list.
        List<j_2> verificationList = new ArrayList<>();
        for (OMEntity omEntity : omEntityList) {
            if (TextUtils.isEmpty(omEntity.coiic())) {
                verificationList.add(j_2.f(toUrl(omEntity.cicic())));
            } else {
                verificationList.add(j_2.e(omEntity.ciii2coi2(), toUrl(omEntity.cicic()), omEntity.coiic()));
            }
        }
        return verificationList;
    }

    /**
     * 根据creativeType决定媒体事件的owner
     */
    public static m_2 createHtmlSession(Context context, WebView webView, String customRefereceTag, n2.b_2 creativeType) {
        if (context == null) return null;
        initSdk(context);
        l_2 adSession = l_2.i(
                i_2.c("Acme", "3.2.7.0"),
                webView,
                null,
                customRefereceTag);
        // The fourth argument is g_2.NONE for HTML_DISPLAY or DEFINED_BY_JAVASCRIPT and g_2.NATIVE
        // for any other creative type.
        h_2 adSessionConfig = h_2.c(
                creativeType,
                e_2.BEGIN_TO_RENDER,
                g_2.JAVASCRIPT,
                (creativeType == n2.b_2.HTML_DISPLAY || creativeType == n2.b_2.DEFINED_BY_JAVASCRIPT)
                        ? g_2.NONE
                        : g_2.NATIVE,
                false);
        m_2 adSessionImpl = m_2.b(adSessionConfig, adSession);
        adSessionImpl.d(webView);
        return adSessionImpl;
    }

    public static m_2 createNativeSession(Context context, String customRefereceTag, n2.b_2 creativeType, List<OMEntity> omEntityList) throws MalformedURLException {
        if (context == null) return null;
        initSdk(context);
        // AUDIO selects e_2.AUDIBLE and every other type e_2.VIEWABLE. The fourth argument is NONE
        // only for HTML_DISPLAY and NATIVE_DISPLAY.
        h_2 adSessionConfig = h_2.c(
                creativeType,
                creativeType == n2.b_2.AUDIO ? e_2.AUDIBLE : e_2.VIEWABLE,
                g_2.NATIVE,
                (creativeType == n2.b_2.HTML_DISPLAY || creativeType == n2.b_2.NATIVE_DISPLAY)
                        ? g_2.NONE
                        : g_2.NATIVE,
                false);
        i_2 partner = i_2.c("Acme", "3.2.7.0");
        String js = OmJsLoader.loadOmJs();
        // Runs after initSdk, so the SDK init call has already happened even when this returns
        // null.
        if (TextUtils.isEmpty(js)) return null;

        List<j_2> verifications = toVerificationList(omEntityList);
        l_2 adSession = l_2.j(partner, js, verifications, null, customRefereceTag);
        return m_2.b(adSessionConfig, adSession);
    }

    private static void initSdk(Context context) {
        m2.e_2.b(context.getApplicationContext());
    }

}
