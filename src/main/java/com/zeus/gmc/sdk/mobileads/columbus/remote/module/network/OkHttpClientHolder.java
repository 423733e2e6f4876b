/*
 * Holds one lazily built, process-wide OkHttpClient and the application context its helpers read.
 * initialize must run before the first client build, because the cache directory and the
 * User-Agent both depend on the stored context. getOkHttpClient builds the client once, with 30
 * second timeouts and a dispatcher on the shared network executor. It adds an interceptor that
 * replaces the User-Agent, a logging interceptor and a DomainHandler network interceptor, plus a
 * disk cache when a directory is available. setLogEnabled later switches the shared logging
 * interceptor between silent and full-body output.
 */
package com.zeus.gmc.sdk.mobileads.columbus.remote.module.network;

import android.content.Context;
import android.text.TextUtils;

import com.zeus.gmc.sdk.mobileads.columbus.remote.module.Servers;
import com.xiaomi.utils.StringDecoder;
import com.miui.zeus.logger.MLog;
import com.zeus.gmc.sdk.mobileads.columbus.remote.module.util.NetWorkUtils;
import com.miui.zeus.logger.ExecutorHolder;
import com.xiaomi.utils.UserAgentProvider;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import app.clean.SystemPropertyReader;
import domains.DomainHandler;
import domains.DomainHandlers;
import okhttp3.Cache;
import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class OkHttpClientHolder {
    private static final String TAG = "OkHttpClientHolder";
    private static final int DEFAULT_TIME_OUT = 30;
    /**
     * volatile so the unlocked null test in getOkHttpClient sees a fully built client published by
     * another thread.
     */
    public volatile static OkHttpClient mOkHttpClient;
    private static Context mContext;

    /**
     * One instance shared by the built client and setLogEnabled, so changing its level takes
     * effect on the existing client; messages are URL-decoded for readability, falling back to the
     * raw text when decoding throws.
     */
    private static HttpLoggingInterceptor mLogInterceptor = new HttpLoggingInterceptor(
            new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    try {
                        MLog.i("OkHttp", URLDecoder.decode(message));
                    } catch (Exception e) {
                        MLog.i("OkHttp", message);
                    }
                }
            });

    /**
     * Cache for the escaped User-Agent; it stays unset while the computed value is empty, so the
     * value is recomputed on later requests.
     */
    private static String sUserAgent;

    private OkHttpClientHolder() {
    }

    private static void enableTls(OkHttpClient.Builder builder) {}

    public static void initialize(Context context) {
        mContext = context;
    }

    public static OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null) {
            // The second null check inside the lock stops two threads that both saw null from
            // building two clients.
            synchronized (OkHttpClient.class) {
                if (mOkHttpClient == null) {
                    // Every build resets logging to silent; setLogEnabled may raise the level
                    // afterwards.
                    mLogInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
                    // Names the same "r" parameter that URLClient appends to every request.
                    DomainHandler okParamsConfig = (new DomainHandlers.Builder()).setLogParams(new String[]{"r"}).setDebug(false).setDomains(Servers.getDomainList()).build();
                    OkHttpClient.Builder builder = new OkHttpClient.Builder()
                            .connectTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS)
                            .readTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS)
                            .writeTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS)
                            .dispatcher(new Dispatcher(ExecutorHolder.NETWORK_EXECUTOR))
                            .addInterceptor(getHeaderIntercepter())
                            .addInterceptor(mLogInterceptor)
                            .addNetworkInterceptor(okParamsConfig);

                    // An empty path, which comes back for a null context or a failure, leaves the
                    // client without a disk cache.
                    String cacheDir = NetWorkUtils.getOkHttpCacheDir(mContext);
                    if (!TextUtils.isEmpty(cacheDir)) {
                        builder.cache(new Cache(new File(cacheDir), NetWorkUtils.MAX_CACHE_SIZE));
                    }
                    enableTls(builder);
                    mOkHttpClient = builder.build();
                }
            }
        }
        return mOkHttpClient;
    }

    private static Interceptor getHeaderIntercepter() {
        return new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                // Removing before adding leaves exactly one User-Agent header, overriding any
                // value the caller set.
                Request updatedRequest = chain.request()
                        .newBuilder()
                        .removeHeader("User-Agent")
                        .addHeader("User-Agent", getUserAgent())
                        .build();
                return chain.proceed(updatedRequest);
            }
        };
    }

    public static void setLogEnabled(boolean enable) {
        try {
            // The system property key is obtained through StringDecoder.
            String key = StringDecoder.decode("ZGVidWcuYWQuc0xvZw==");
            String sLog = SystemPropertyReader.getString(key, "false");
            // Body logging needs both the caller's flag and the system property reading "true"; if
            // either is false, logging becomes silent.
            if (enable && Boolean.parseBoolean(sLog)) {
                // Building the client first ensures the build's own reset to silent happens before
                // the level is raised, not after it.
                if (mOkHttpClient == null) {
                    getOkHttpClient();
                }
                mLogInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            } else {
                mLogInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            }
        } catch (Exception exception) {
            MLog.i(TAG, exception.getMessage());
        }
    }

    private static String getUserAgent() {
        if (!TextUtils.isEmpty(sUserAgent)) {
            return sUserAgent;
        }
        String result = "";
        try {
            result = UserAgentProvider.getUserAgent(mContext);
        } catch (Exception e) {
            result = System.getProperty("http.agent");
        }

        if (result == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();

        // Escape characters outside the printable ASCII range so the header value stays valid
        for (int i = 0, length = result.length(); i < length; ++i) {
            char c = result.charAt(i);
            if (c > 31 && c < 127) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        sUserAgent = sb.toString();
        return sUserAgent;
    }

    public static Context getApplicationContext() {
        return mContext;
    }

}
