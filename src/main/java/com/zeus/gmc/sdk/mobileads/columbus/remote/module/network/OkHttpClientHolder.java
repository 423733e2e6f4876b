package com.zeus.gmc.sdk.mobileads.columbus.remote.module.network;

import android.content.Context;
import android.text.TextUtils;

import com.zeus.gmc.sdk.mobileads.columbus.remote.module.Servers;
import com.xiaomi.utils.StringDecoder;
import com.miui.zeus.logger.MLog;
import com.zeus.gmc.sdk.mobileads.columbus.remote.module.util.NetWorkUtils;
import app.clean.SystemPropertyReader;
import com.miui.zeus.logger.ExecutorHolder;
import com.xiaomi.utils.UserAgentProvider;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import w2.b_2;

import z9.b0_2;
import z9.c_2;
import z9.n_2;
import z9.u_2;
import z9.w_2;
import z9.z_2;

/**
 * Holds one lazily built client shared by every caller in the process.
 */
public class OkHttpClientHolder {
    private static final String TAG = "OkHttpClientHolder";
    private static final int DEFAULT_TIME_OUT = 30;
    public volatile static w_2 mOkHttpClient;
    private static Context mContext;

    private static HttpLoggingInterceptor mLogInterceptor = new HttpLoggingInterceptor(
            new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    try {
                        // URLDecoder.decode throws on malformed percent sequences; the raw message
                        // is logged instead.
                        MLog.i("OkHttp", URLDecoder.decode(message));
                    } catch (Exception e) {
                        MLog.i("OkHttp", message);
                    }
                }
            });

    private static String sUserAgent;

    private OkHttpClientHolder() {
    }

    private static void enableTls(w_2.b_2 builder) {}

    /**
     * Call before the first getOkHttpClient(). With a null context the client is built without a
     * disk cache, and that choice is not revisited later.
     */
    public static void initialize(Context context) {
        mContext = context;
    }

    public static w_2 getOkHttpClient() {
        // Double-checked locking; the volatile field makes the fully built client visible to
        // threads that skip the lock.
        if (mOkHttpClient == null) {
            synchronized (w_2.class) {
                if (mOkHttpClient == null) {
                    // Each newly built client starts with logging off; setLogEnabled raises the
                    // level afterwards.
                    mLogInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
                    w2.a_2 okParamsConfig = (new b_2.a_2()).i(new String[]{"r"}).e(false).f(Servers.getDomainList()).d();
                    // The 30-second DEFAULT_TIME_OUT is passed to three separate builder settings.
                    w_2.b_2 builder = new w_2.b_2()
                            .e(DEFAULT_TIME_OUT, TimeUnit.SECONDS)
                            .h(DEFAULT_TIME_OUT, TimeUnit.SECONDS)
                            .g(DEFAULT_TIME_OUT, TimeUnit.SECONDS)
                            .f(new n_2(ExecutorHolder.NETWORK_EXECUTOR))
                            .a(getHeaderIntercepter())
                            .a(mLogInterceptor)
                            .b(okParamsConfig);

                    String cacheDir = NetWorkUtils.getOkHttpCacheDir(mContext);
                    // An empty path means a null context or a failed lookup, so the client runs
                    // without a disk cache.
                    if (!TextUtils.isEmpty(cacheDir)) {
                        builder.d(new c_2(new File(cacheDir), NetWorkUtils.MAX_CACHE_SIZE));
                    }
                    enableTls(builder);
                    mOkHttpClient = builder.c();
                }
            }
        }
        return mOkHttpClient;
    }

    private static u_2 getHeaderIntercepter() {
        return new u_2() {
            @Override
            public b0_2 intercept(u_2.a_2 chain) throws IOException {
                z_2 updatedRequest = chain.A()
                        .h()
                        .i("User-Agent")
                        .a("User-Agent", getUserAgent())
                        .b();
                return chain.a(updatedRequest);
            }
        };
    }

    public static void setLogEnabled(boolean enable) {
        try {
            String key = StringDecoder.decode("ZGVidWcuYWQuc0xvZw==");
            String sLog = SystemPropertyReader.getString(key, "false");
            // Body logging needs both the enable flag and the system property to read "true" in
            // any case; anything else turns logging off.
            if (enable && Boolean.parseBoolean(sLog)) {
                // Builds the client first, so its initial NONE level cannot overwrite the BODY
                // level set below.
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

        // A null result is not cached, so the next call tries again.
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
