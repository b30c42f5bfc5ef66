/*
 * Builds a TLS SSLContext that verifies server certificates against one bundled X.509 certificate
 * as its only anchor. It also keeps the resulting X509TrustManager in a static field.
 * getX509Manager returns null until getSSLConfig has run, and each later call replaces the stored
 * manager.
 */
package com.fenrorex.idphoto.utils;

import android.content.Context;

import com.fenrorex.idphoto.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SSLUtil {

    private static X509TrustManager x509tmf;
    private static TrustManagerFactory tmf;

    public static SSLContext getSSLConfig(Context context) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {

        // Loading CAs from an InputStream
        CertificateFactory cf = CertificateFactory.getInstance("X.509");

        InputStream caInput = context.getResources().openRawResource(R.raw._wildcard_fenrorex_com);
        Certificate ca;
        try {
            ca = cf.generateCertificate(caInput);
        } finally {
            caInput.close();
        }

        // Creating a KeyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // Loading with a null stream and password creates an empty store. setCertificateEntry
        // throws KeyStoreException on a store that was never loaded.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        // Creating a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

        // The cast assumes the factory's first manager is an X509TrustManager. That same instance
        // is stored for getX509Manager and passed to the context below.
        x509tmf = (X509TrustManager) tmf.getTrustManagers()[0];

        // Creating an SSLContext that uses our TrustManager
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers and a null SecureRandom leave the client keys and randomness to the
        // provider defaults.
        sslContext.init(null, new TrustManager[] { x509tmf }, null);

        return sslContext;

    }

    public static X509TrustManager getX509Manager() {
        return x509tmf;
    }
}
