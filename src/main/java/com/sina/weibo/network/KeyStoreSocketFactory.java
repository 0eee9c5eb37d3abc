/*
 * Builds an Apache HttpClient SSL socket factory from a trust store. An empty store is first
 * filled with every certificate the platform's default X509 trust managers accept, so an empty
 * store ends up trusting what the platform trusts rather than nothing.
 */
package com.sina.weibo.network;

import org.apache.http.conn.ssl.SSLSocketFactory;

import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * An https socket factory that trusts the certificates of the given key store and, when it holds
 * none, those the platform trusts.
 */
public class KeyStoreSocketFactory extends SSLSocketFactory {

    public KeyStoreSocketFactory(KeyStore trustStore) throws Exception {
        super(withPlatformTrust(trustStore));
    }

    private static KeyStore withPlatformTrust(KeyStore trustStore) throws Exception {
        // Only an empty store is filled; a store holding any entry is used as given. The passed
        // store object itself is changed.
        if (trustStore.size() == 0) {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    for (X509Certificate cert : ((X509TrustManager) manager).getAcceptedIssuers()) {
                        // The alias joins subject name and serial number, so issuers sharing a
                        // subject but differing in serial get separate entries.
                        trustStore.setCertificateEntry(cert.getSubjectX500Principal().getName() + cert.getSerialNumber(), cert);
                    }
                }
            }
        }
        return trustStore;
    }
}
