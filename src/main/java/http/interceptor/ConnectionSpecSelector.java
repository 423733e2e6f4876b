package http.interceptor;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.UnknownServiceException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSocket;

import okhttp3.ConnectionSpec;
import internal.InternalAccess;

/**
 * Tries connection specs in list order, one per attempt. nextModeIndex only moves forward, so an
 * instance serves the retries of a single connection.
 */
public final class ConnectionSpecSelector {
    private final List<ConnectionSpec> connectionSpecs;
    private int nextModeIndex = 0;
    private boolean isFallbackPossible;
    private boolean isFallback;

    public ConnectionSpecSelector(List<ConnectionSpec> connectionSpecs) {
        this.connectionSpecs = connectionSpecs;
    }

    /**
     * Configures the supplied {@link SSLSocket} using an appropriate
     * {@link ConnectionSpec}. Returns the selected connection spec.
     *
     * @throws UnknownServiceException if the socket does not support any of the TLS modes available.
     */
    public ConnectionSpec configureSecureSocket(SSLSocket sslSocket) throws UnknownServiceException {
        ConnectionSpec tlsConfiguration = null;
        // Resumes after the spec used last time, so a retry never picks the same spec again.
        int i = nextModeIndex;
        for (int count = connectionSpecs.size(); i < count; i++) {
            ConnectionSpec connectionSpec = connectionSpecs.get(i);
            if (connectionSpec.isCompatible(sslSocket)) {
                tlsConfiguration = connectionSpec;
                nextModeIndex = i + 1;
                break;
            }
        }

        if (tlsConfiguration == null) {
            // This may be the first time a connection has been attempted and the socket does not support
            // any the required protocols, or it may be a retry (but this socket doesn't support
            // fallback).
            throw new UnknownServiceException(
                    "Unable to find acceptable protocols. isFallback=" + isFallback
                            + ", modes=" + connectionSpecs
                            + ", supported protocols=" + Arrays.toString(
                            sslSocket.getEnabledProtocols()));
        }

        // Checked after nextModeIndex advanced, so only later specs count. E.g. with [A, B, C] and
        // a socket supporting A and C: A is chosen, nextModeIndex becomes 1, and C keeps fallback
        // possible.
        isFallbackPossible = isCompatibleSpecFrom(sslSocket);

        // isFallback is true only once shouldRetry has run, marking this spec as applied on a
        // retry.
        InternalAccess.instance.applyConnectionSpec(tlsConfiguration, sslSocket, isFallback);

        return tlsConfiguration;
    }

    /**
     * Returns true if there's another TLS mode to try.
     */
    private boolean isCompatibleSpecFrom(SSLSocket socket) {
        for (int i = nextModeIndex; i < connectionSpecs.size(); i++) {
            if (connectionSpecs.get(i).isCompatible(socket)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if {@code e} is an exception from a flaky SSL handshake, and a
     * connection to a server that has a better connection spec may succeed.
     */
    public boolean shouldRetry(IOException e) {
        // Set before any check, so the next configureSecureSocket call applies its spec as a
        // fallback even when this returns false.
        isFallback = true;

        if (!isFallbackPossible) {
            return false;
        }

        // Protocol errors and interruptions are never retried with another spec.
        if (e instanceof ProtocolException) {
            return false;
        }

        if (e instanceof InterruptedIOException) {
            return false;
        }

        // Certificate and peer-verification failures are not retried, because a different spec
        // does not change the server's certificate.
        boolean tlsFailed = (e instanceof SSLHandshakeException && e.getCause() instanceof CertificateException)
                || e instanceof SSLPeerUnverifiedException;

        if (tlsFailed) {
            return false;
        }

        // Any remaining SSL exception allows a retry; other IOExceptions do not.
        return e instanceof SSLHandshakeException
                || e instanceof SSLProtocolException
                || e instanceof SSLException;

    }
}
