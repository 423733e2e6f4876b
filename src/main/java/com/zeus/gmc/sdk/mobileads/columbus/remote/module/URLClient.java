package com.zeus.gmc.sdk.mobileads.columbus.remote.module;

import android.text.TextUtils;

import com.zeus.gmc.sdk.mobileads.columbus.remote.module.network.OkHttpClientHolder;
import com.zeus.gmc.sdk.mobileads.columbus.remote.module.util.AndroidUtils;
import com.miui.zeus.logger.MLog;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import z9.b0_2;
import z9.q_2;
import z9.t_2;
import z9.w_2;
import z9.z_2;

public class URLClient extends HttpClient {
    private static final String TAG = "URLClient";

    /**
     * Pairs that are null or have an empty name or value are skipped; formBody is attached even
     * when nothing was added to it.
     */
    private void postForOk(z_2.a_2 requestBuilder, final HttpRequest httpRequest) {
        q_2.a_2 formBody = new q_2.a_2();
        List<KeyValuePair> postData = httpRequest.getPostQuery();
        if (postData != null && !postData.isEmpty()) {
            int restPostCount = postData.size();
            for (int i = 0; i < restPostCount; i++) {
                KeyValuePair keyValuePair = postData.get(i);
                if (keyValuePair != null && !TextUtils.isEmpty(keyValuePair.getName()) && !TextUtils.isEmpty(keyValuePair.getValue())) {
                    formBody.a(keyValuePair.getName(), keyValuePair.getValue());
                }
            }
        }
        requestBuilder.h(formBody.b());
    }

    /**
     * Returns a response only for status 200. Any other status, a null response or any exception
     * yields null; only exceptions are logged.
     */
    public HttpResponse interceptOk(HttpRequest httpRequest) {
        String url = httpRequest.buildFullUrl();
        try {
            w_2 okHttpClient = OkHttpClientHolder.getOkHttpClient();
            t_2.a_2 httpBuilder = t_2.r(url).p();
            // Every request gets an "r" query parameter carrying the device region, on top of any
            // query already in the URL.
            httpBuilder.a("r", AndroidUtils.getRegion(OkHttpClientHolder.getApplicationContext()));
            z_2.a_2 requestBuilder = new z_2.a_2();
            requestBuilder.k(httpBuilder.b());
            requestBuilder.a("AD-Accept-Encoding", "gzip");
            List<KeyValuePair> headers = httpRequest.getHeaders();
            if (headers != null) {
                for (KeyValuePair pair : headers) {
                    requestBuilder.a(pair.getName(), pair.getValue());
                }
            }
            if (httpRequest.getMethod() == HttpRequest.Method.POST) {
                postForOk(requestBuilder, httpRequest);
            } else {
                requestBuilder.d();
            }
            b0_2 response = okHttpClient.q(requestBuilder.b()).Z();
            if (response != null && response.l() == 200) {
                InputStream inputStream = response.h().h();
                String contentEncoding = response.n("AD-Content-Encoding");
                // The body is unzipped only when AD-Content-Encoding contains "gzip" in any letter
                // case; otherwise the stream is passed on as is.
                if ((!TextUtils.isEmpty(contentEncoding) && contentEncoding.toLowerCase(Locale.getDefault()).indexOf("gzip") >= 0)) {
                    inputStream = new GZIPInputStream(response.h().h());
                }
                HttpResponse httpResponse = new HttpResponse(response.l(), response.h().l(), inputStream);
                return httpResponse;
            }
        } catch (Exception e) {
            MLog.e(TAG, "performRequest", e);
        }
        return null;
    }

    @Override
    public HttpResponse performRequest(HttpRequest httpRequest) {
        return interceptOk(httpRequest);
    }
}
