/*
 * A single shared instance, kept unique by the private constructor, that forwards
 * applyConnectionSpec with its arguments unchanged to OkHttp's Internal.
 */
package internal;

import javax.net.ssl.SSLSocket;

import okhttp3.ConnectionSpec;
import okhttp3.internal.Internal;

/** OkHttp's internal helpers that its copied classes reach; hands on to okhttp3.internal.Internal. */
public final class InternalAccess {
    public static final InternalAccess instance = new InternalAccess();

    private InternalAccess() {
    }

    public void applyConnectionSpec(ConnectionSpec spec, SSLSocket socket, boolean isFallback) {
        Internal.applyConnectionSpec(spec, socket, isFallback);
    }
}
