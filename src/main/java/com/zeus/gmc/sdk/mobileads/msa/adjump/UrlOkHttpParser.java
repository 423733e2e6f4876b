package com.zeus.gmc.sdk.mobileads.msa.adjump;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zeus.gmc.sdk.mobileads.msa.adjump.common.AdInfoBean;
import com.zeus.gmc.sdk.mobileads.msa.adjump.common.JumpControlInfo;
import com.miui.zeus.logger.MLog;
import com.xiaomi.utils.UserAgentProvider;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Redirection URL analyzer
 */
public class UrlOkHttpParser {
    private static final String TAG = "UrlOkHttpParser";
    private static final int MAX_REDIRECTS_CNT = 8;

    /**
     * Follows the redirects of the ad's landing page URL.
     *
     * @return the final URL, the landing page URL itself if it is not an HTTP link,
     * or null if the redirect limit is exceeded or the request fails
     */
    public static String getRedirectUrl(Context context, AdInfoBean adInfoBean, JumpControlInfo jumpControlInfo) {
        // Parse the jump link; redirects are followed here, hop by hop, not by the client
        OkHttpClient okHttpClient = new OkHttpClient.Builder().followRedirects(false).followSslRedirects(false).build();
        String currUrl = adInfoBean.getLandingPageUrl();
        JSONObject jsonObject = new JSONObject();
        try {
            // Key "0" holds the starting URL; later hops are stored under the pass number, so the
            // keys record the redirect chain in order.
            jsonObject.put(String.valueOf(0), currUrl);
        } catch (JSONException e) {
            MLog.e(TAG, "Put jumpDetail exception", e);
        }
        int count = 0;
        // Post-increment means the body runs at most MAX_REDIRECTS_CNT times, with count equal to
        // 1 on the first pass; running out of passes falls through to return null.
        while (count++ < MAX_REDIRECTS_CNT) {
            try {
                // An empty or null URL is not returned here and goes on to the request builder,
                // whose exception ends the loop with null.
                if (!TextUtils.isEmpty(currUrl) && !currUrl.startsWith("http")) {
                    // Non-HTTP schemes need no redirect resolution.
                    return currUrl;
                }
                Request.Builder builder = new Request.Builder()
                        .url(currUrl);
                builder = replaceUA(context, builder);
                Request request = builder.build();
                Call call = okHttpClient.newCall(request);
                Response response = call.execute();
                if (response.isRedirect()) {
                    // A redirect without a Location header leaves currUrl null, which fails on the
                    // next pass.
                    String location = response.header("Location");
                    HttpUrl resolved = location == null ? null : response.request().url().resolve(location);
                    currUrl = resolved != null ? resolved.toString() : location;
                    response.close();
                    jsonObject.put(count + "", currUrl);
                    call.cancel();
                } else {
                    // A non-redirect response returns the URL of the request that produced it.
                    response.close();
                    return response.request().url().toString();
                }
            } catch (Exception e) {
                Log.e(TAG, "getRedirect e : ", e);
                break;
            }
        }
        return null;

    }

    private static Request.Builder replaceUA(Context context, Request.Builder builder) {
        String preUa = UserAgentProvider.getUserAgent(context);
        // Removing first keeps a single User-Agent header on the request.
        return builder.removeHeader("User-Agent")
                .addHeader("User-Agent", preUa);
    }
}
