/*
 * An OkHttp interceptor that never alters traffic. It forwards the request down the chain first
 * and only then decides whether to log, so the log line can include the response code. The domains
 * list, debug flag and optional logParams decide what gets logged, and DomainHandlers.Builder sets
 * all three.
 */
package domains;

import com.miui.zeus.logger.MLog;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network interceptor of the ad SDK's client over its configured hosts: requests pass on
 * unchanged; in debug mode each request to one of the hosts is logged with its response code.
 */
public class DomainHandler implements Interceptor {
    private static final String TAG = "DomainHandler";
    private final boolean debug;
    private final List<String> domains;
    /**
     * Package-private and set by the builder after construction. When null, the whole URL is
     * logged, query included.
     */
    String[] logParams;

    DomainHandler(boolean debug, List<String> domains) {
        this.debug = debug;
        this.domains = domains;
    }

    private boolean isKnownHost(String host) {
        if (domains == null || host == null) {
            return false;
        }
        for (String domain : domains) {
            if (host.equalsIgnoreCase(domain)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // Proceeds before logging. If proceed throws, the exception propagates and nothing is
        // logged.
        Response response = chain.proceed(request);
        // The host comparison ignores case. A null domains list matches no host, so nothing is
        // logged then.
        if (debug && isKnownHost(request.url().host())) {
            MLog.d(TAG, request.method() + " " + logged(request) + " -> " + response.code());
        }
        return response;
    }

    private String logged(Request request) {
        if (logParams == null) {
            return request.url().toString();
        }
        StringBuilder sb = new StringBuilder(request.url().host()).append(request.url().encodedPath());
        // Each listed name is looked up in the query. A name absent from the URL prints as
        // name=null, and a repeated name shows only its first value.
        for (String name : logParams) {
            sb.append(' ').append(name).append('=').append(request.url().queryParameter(name));
        }
        return sb.toString();
    }
}
