package domains;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Moves a request to the next server domain when its host, one of the domains, can't be reached.
 * Built by {@link DomainHandlers.Builder}.
 */
public class DomainHandler implements Interceptor {
    private final List<String> domains;
    private final String[] logParams;
    private final boolean debug;

    DomainHandler(List<String> domains, String[] logParams, boolean debug) {
        this.domains = domains != null ? new ArrayList<>(domains) : new ArrayList<String>();
        this.logParams = logParams != null ? logParams : new String[0];
        this.debug = debug;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        int index = domains.indexOf(request.url().host());
        try {
            return chain.proceed(request);
        } catch (IOException e) {
            if (index < 0) {
                throw e;
            }
            IOException last = e;
            for (int i = index + 1; i < domains.size(); i++) {
                HttpUrl url = request.url().newBuilder().host(domains.get(i)).build();
                if (debug) {
                    StringBuilder params = new StringBuilder();
                    for (String name : logParams) {
                        params.append(' ').append(name).append('=').append(url.queryParameter(name));
                    }
                    android.util.Log.d("DomainHandler", "failover to " + url.host() + params);
                }
                try {
                    return chain.proceed(request.newBuilder().url(url).build());
                } catch (IOException next) {
                    last = next;
                }
            }
            throw last;
        }
    }
}
