package com.xiaomi.utils.network;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.logger.ExecutorHolder;
import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.Const;
import com.xiaomi.utils.StringDecoder;
import com.xiaomi.utils.UserAgentProvider;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import domains.DomainHandler;
import domains.DomainHandlers;

import app.clean.SystemPropertyReader;

import z9.b0_2;
import z9.n_2;
import z9.u_2;
import z9.w_2;

/**
 * Holds one process-wide HTTP client, built lazily, with a shared logging interceptor and a
 * User-Agent header interceptor.
 */
public class OkHttpClientHolder {
    private static final int DEFAULT_TIME_OUT = 30;
    private static final String TAG = "OkHttp";
    private static Context mContext;
    public static volatile w_2 mOkHttpClient;
    /**
     * A message that is not valid URL encoding makes the decoder throw IllegalArgumentException,
     * and is then logged as it came in.
     */
    private static HttpLoggingInterceptor mLogInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
            if (!TextUtils.isEmpty(message)) {
                try {
                    message = URLDecoder.decode(message);
                    MLog.i(OkHttpClientHolder.TAG, message);
                } catch (IllegalArgumentException e) {
                    MLog.i(OkHttpClientHolder.TAG, message);
                } catch (Exception e2) {
                    MLog.e(OkHttpClientHolder.TAG, "error:" + e2);
                }
            }
        }
    });
    private static String sUserAgent;

    private OkHttpClientHolder() {
    }

    private static u_2 getHeaderIntercepter() {
        return new u_2() {
            @Override
            public b0_2 intercept(u_2.a_2 chain) throws IOException {
                // Removes any existing User-Agent header before adding ours, so each request
                // carries exactly one.
                return chain.a(chain.A().h().i("User-Agent").a("User-Agent", OkHttpClientHolder.getUserAgent()).b());
            }
        };
    }

    public static w_2 getOkHttpClient() {
        // Double-checked locking; the volatile field makes the built client visible to other
        // threads once assigned.
        if (mOkHttpClient == null) {
            synchronized (w_2.class) {
                if (mOkHttpClient == null) {
                    // Logging starts off; only setLogEnabled raises the level afterwards.
                    mLogInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
                    DomainHandler domainInterceptor = new DomainHandlers.Builder().setDebug(false).setDomains(Const.getDomainList()).build();
                    // Connect, read and write timeouts are all 30 seconds; calls are dispatched on
                    // the shared logger executor.
                    w_2.b_2 build = new w_2.b_2().e(30, TimeUnit.SECONDS).h(30, TimeUnit.SECONDS).g(30, TimeUnit.SECONDS).f(new n_2(ExecutorHolder.executor)).a(mLogInterceptor).a(getHeaderIntercepter()).b(domainInterceptor);
                    enableTls(build);
                    mOkHttpClient = build.c();
                }
            }
        }
        return mOkHttpClient;
    }

    private static void enableTls(w_2.b_2 builder) {
    }

    private static String getUserAgent() {
        // The escaped value is cached after the first build; an empty result is rebuilt on every
        // call.
        if (!TextUtils.isEmpty(sUserAgent)) {
            return sUserAgent;
        }
        String userAgent = "";
        try {
            userAgent = UserAgentProvider.getUserAgent(mContext);
        } catch (Exception e) {
            // Falls back to the JVM agent property, which may be null, so length() below would
            // then throw.
            userAgent = System.getProperty("http.agent");
        }
        // Escape characters outside printable ASCII so the header value stays valid.
        StringBuilder escaped = new StringBuilder();
        int length = userAgent.length();
        for (int i = 0; i < length; i++) {
            char c = userAgent.charAt(i);
            if (c <= 31 || c >= 127) {
                escaped.append(String.format("\\u%04x", Integer.valueOf(c)));
            } else {
                escaped.append(c);
            }
        }
        sUserAgent = escaped.toString();
        return sUserAgent;
    }

    public static void initialize(Context context) {
        // Must run before the first request; until then getUserAgent receives a null context.
        mContext = context;
    }

    public static void setLogEnabled(boolean enabled) {
        try {
            String value = SystemPropertyReader.getString(StringDecoder.decode("ZGVidWcuYWQuc0xvZw=="), "false");
            // Body logging needs both the caller's flag and the system property to be true;
            // otherwise logging is switched off.
            if (!enabled || !Boolean.parseBoolean(value)) {
                mLogInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
                return;
            }
            // Builds the client first, because building it resets the log level to NONE.
            getOkHttpClient();
            mLogInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        } catch (Exception e) {
            MLog.i(TAG, e.getMessage());
        }
    }
}
