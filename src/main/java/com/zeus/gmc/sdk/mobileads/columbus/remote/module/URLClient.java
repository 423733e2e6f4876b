/*
 * Sends one HttpRequest through the shared OkHttp client and wraps a 200 reply as an HttpResponse.
 * performRequest delegates to interceptOk, which adds an "r" region query parameter to the full
 * URL and copies the caller's headers. For POST it attaches a form body through postForOk. It then
 * executes the call synchronously and wraps the body in a GZIPInputStream when the server marks it
 * as gzip. Non-200 replies are closed, and any exception is logged; both cases return null.
 */
package com.zeus.gmc.sdk.mobileads.columbus.remote.module;

import android.text.TextUtils;

import com.zeus.gmc.sdk.mobileads.columbus.remote.module.network.OkHttpClientHolder;
import com.zeus.gmc.sdk.mobileads.columbus.remote.module.util.AndroidUtils;
import com.miui.zeus.logger.MLog;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class URLClient extends HttpClient {
    private static final String TAG = "URLClient";

    /**
     * Builds a form-encoded body from the request's post pairs, skipping null pairs and pairs
     * whose name or value is null or empty; with no usable pairs the POST still sends an empty
     * form.
     */
    private void postForOk(Request.Builder requestBuilder, final HttpRequest httpRequest) {
        FormBody.Builder formBody = new FormBody.Builder();
        List<KeyValuePair> postData = httpRequest.getPostQuery();
        if (postData != null && !postData.isEmpty()) {
            int restPostCount = postData.size();
            for (int i = 0; i < restPostCount; i++) {
                KeyValuePair keyValuePair = postData.get(i);
                if (keyValuePair != null && !TextUtils.isEmpty(keyValuePair.getName()) && !TextUtils.isEmpty(keyValuePair.getValue())) {
                    formBody.add(keyValuePair.getName(), keyValuePair.getValue());
                }
            }
        }
        requestBuilder.post(formBody.build());
    }

    public HttpResponse interceptOk(HttpRequest httpRequest) {
        String url = httpRequest.buildFullUrl();
        try {
            OkHttpClient okHttpClient = OkHttpClientHolder.getOkHttpClient();
            HttpUrl.Builder httpBuilder = HttpUrl.get(url).newBuilder();
            // The region is computed from the context stored earlier by
            // OkHttpClientHolder.initialize.
            httpBuilder.addQueryParameter("r", AndroidUtils.getRegion(OkHttpClientHolder.getApplicationContext()));
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(httpBuilder.build());
            // A custom header rather than the standard Accept-Encoding, so compression is
            // signalled and detected only through the AD-prefixed header pair.
            requestBuilder.addHeader("AD-Accept-Encoding", "gzip");
            List<KeyValuePair> headers = httpRequest.getHeaders();
            if (headers != null) {
                for (KeyValuePair pair : headers) {
                    requestBuilder.addHeader(pair.getName(), pair.getValue());
                }
            }
            if (httpRequest.getMethod() == HttpRequest.Method.POST) {
                postForOk(requestBuilder, httpRequest);
            } else {
                requestBuilder.get();
            }
            Response response = okHttpClient.newCall(requestBuilder.build()).execute();
            // Any status other than 200, including other 2xx codes, falls through to close the
            // response and return null.
            if (response != null && response.code() == 200) {
                // On success the response stays open; the returned stream belongs to the caller,
                // who must read and close it.
                InputStream inputStream = response.body().byteStream();
                String contentEncoding = response.header("AD-Content-Encoding");
                // The match is case-insensitive and by substring, so a value such as "x-gzip" also
                // switches on decompression.
                if ((!TextUtils.isEmpty(contentEncoding) && contentEncoding.toLowerCase(Locale.getDefault()).indexOf("gzip") >= 0)) {
                    inputStream = new GZIPInputStream(response.body().byteStream());
                }
                // contentLength is the body's reported length and may be -1 when the server did
                // not send one.
                return new HttpResponse(response.code(), response.body().contentLength(), inputStream);
            }
            if (response != null) {
                response.close();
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
