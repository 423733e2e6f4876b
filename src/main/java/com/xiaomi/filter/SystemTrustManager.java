/*
 * An X509TrustManager that hands client and server certificate checks to the platform's default
 * trust manager, looked up afresh on every check.
 */
package com.xiaomi.filter;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class SystemTrustManager implements X509TrustManager {
    SystemTrustManager() {
    }

    // Certificates are validated against the platform's default trust store
    private static X509TrustManager platformManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing null makes the factory load its default KeyStore; a new factory is built on
            // each call, so nothing is cached between checks.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            // Any lookup failure surfaces as CertificateException, the only checked exception the
            // check methods may throw.
            throw new CertificateException(e);
        }
        // Reached only when none of the factory's managers is an X509TrustManager.
        throw new CertificateException("No default X509TrustManager available");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] cert, String authType) throws CertificateException {
        platformManager().checkClientTrusted(cert, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] cert, String authType) throws CertificateException {
        platformManager().checkServerTrusted(cert, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Returns an empty array rather than the platform manager's issuers.
        return new X509Certificate[0];
    }
}
