/*
 * Builds an X509TrustManager that accepts a server chain only after the platform's default trust
 * managers accept it and, when a set of pinned keys is given, after the public key of the chain's
 * first certificate matches one of them. getEncodedKey turns that key into the hex string the pin
 * check compares, and getTrustManager wraps both steps in an anonymous trust manager. A pin
 * mismatch also stores its message in the shared static errorString, and the static failFlag
 * decides whether a manager is returned at all.
 */
package ie.nordavex.extremepush.network.security;

import android.net.http.X509TrustManagerExtensions;
import android.os.Build;

import ie.nordavex.extremepush.util.LogEventsUtils;

import java.io.IOException;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Set;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustManagerHandler {
    /**
     * When true, getTrustManager returns null instead of the manager it built.
     */
    public static boolean failFlag = false;
    /**
     * Static and shared by every manager built here; holds the message of the most recent pin
     * mismatch.
     */
    public static String errorString = "";

    public static String getEncodedKey(X509Certificate[] chain) {
        Key key = chain[0].getPublicKey();
        // Reads the encoded key bytes as an unsigned number and prints it in lowercase hex, so
        // leading zero bytes vanish: bytes 0x0A 0xFF give "aff".
        return new BigInteger(1, key.getEncoded()).toString(16);
    }

    public static X509TrustManager getTrustManager(KeyStore keyStore, final Set publicKeys) {
        X509TrustManager x509TrustManager = new X509TrustManager() {
            private Set PUB_KEYS = publicKeys;

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
                // Override empty
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType, String hostname) throws IOException, CertificateException {
                if (chain == null)
                    throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
                if (chain.length <= 0)
                    throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
                // Only these four auth types pass; any other, or null, is rejected before any
                // certificate work.
                if (authType == null || !(authType.equalsIgnoreCase("RSA") || authType.equalsIgnoreCase("ECDHE_RSA") || authType.equalsIgnoreCase("ECDHE_ECDSA") || authType.equalsIgnoreCase("GENERIC")))
                    throw new CertificateException("checkServerTrusted Failure: AuthType is not allowed");

                try {
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
                    // A null KeyStore makes the factory use the platform's default trusted roots.
                    tmf.init((KeyStore) null);

                    // Every default manager must accept the chain; the first rejection leaves the
                    // loop through the catch below.
                    for (TrustManager trustManager : tmf.getTrustManagers()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            new X509TrustManagerExtensions((X509TrustManager) trustManager).checkServerTrusted(chain, authType, "");
                        else
                            ((X509TrustManager) trustManager).checkServerTrusted(chain, authType);
                    }
                } catch(Exception e){
                    // Any failure from the default check, including a manager of an unexpected
                    // type, surfaces as a CertificateException wrapping the cause.
                    throw new CertificateException(e);
                }

                String pubKey = TrustManagerHandler.getEncodedKey(chain);
                if (this.PUB_KEYS != null && !this.PUB_KEYS.isEmpty()){
                    // The set must hold uppercase hex, because the key is uppercased before
                    // lookup: "aff" is looked up as "AFF".
                    if (!this.PUB_KEYS.contains(pubKey.toUpperCase())) {
                        errorString = "checkServerTrusted: Expected public key: " + this.PUB_KEYS.toString()
                                + ", got public key:" + pubKey;
                        throw new IOException(errorString);
                    }
                }
                else {
                    // With a null or empty key set, the chain passes on the default check alone
                    // and only this log line records it.
                    LogEventsUtils.sendLogErrorMessage(TrustManagerHandler.class.getSimpleName(), "Public key set as null, so public key checking is disabled!");
                }
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // The three-argument form reports a pin mismatch as IOException; it is rewrapped
                // here with the same message so the standard interface only throws
                // CertificateException.
                try { checkServerTrusted(chain, authType, ""); } catch (IOException e) { throw new CertificateException(e.getMessage(), e); }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };

        return !TrustManagerHandler.failFlag ? x509TrustManager : null;
    }
}
