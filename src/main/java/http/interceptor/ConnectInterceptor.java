/*
 * Opens a stream for the current request and passes it down the chain together with the request,
 * stream allocation and connection.
 */
package http.interceptor;

import java.io.IOException;

import chain.RealChain;
import http.HttpClient;
import http.Interceptor;
import http.Request;
import http.Response;

public final class ConnectInterceptor implements Interceptor {
    public final HttpClient client;

    public ConnectInterceptor(HttpClient client) {
        this.client = client;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Throws ClassCastException if the chain is not a RealChain.
        RealChain realChain = (RealChain) chain;
        Request request = realChain.request();
        LogEventsFilter streamAllocation = realChain.streamAllocation();

        // Extensive health checks are requested for every method except GET; for example, POST
        // gives true.
        boolean doExtensiveHealthChecks = !request.method().equals("GET");

        // Java evaluates arguments left to right, so connection() is read after newStream has run.
        return realChain.proceed(request, streamAllocation,
                streamAllocation.newStream(client, chain, doExtensiveHealthChecks), streamAllocation.connection());
    }
}
