/*
 * OkHttp interceptor that forwards every request to the chain as the same Request object, so it
 * never changes what is sent. The staging switch, read from ConstantManager on each request,
 * decides whether POST form fields are walked before proceeding; any other method or body type
 * goes straight through.
 */
package com.xiaomi.miglobaladsdk.config.mediationconfig;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;

public class LogInterceptor implements Interceptor {

    public LogInterceptor() {
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // only staging requests are inspected
        if (!ConstantManager.getInstace().issUseStaging()) {
            return chain.proceed(request);
        }

        String method = request.method();
        if ("POST".equals(method)) {
            StringBuilder builder = new StringBuilder();
            if (request.body() instanceof FormBody) {
                FormBody body = (FormBody) request.body();

                for (int i = 0; i < body.size(); i++) {
                    builder.append(body.name(i) + "=" + body.value(i) + "&");
                }
                if (builder.length() > 0) {
                    builder.delete(builder.length() - 1, builder.length());
                }
            }
        }

        return chain.proceed(request);
    }
}
