/*
 * Sets up HTTPS loopback testing for the SDK tests. start loads a PKCS12 test keystore and uses it
 * as both the key material the server presents and the trust material clients check. It installs
 * the resulting socket factory as the default for every later HttpsURLConnection, then starts a
 * MockWebServer. idleUntil polls a condition while draining Robolectric's main looper.
 */
package io.privonor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.InputStream;
import java.security.KeyStore;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.mockwebserver.MockWebServer;

/** An HTTPS MockWebServer on loopback whose certificate (test resource) HttpsURLConnection trusts. */
public final class TestServer {
    private TestServer() {
    }

    public static MockWebServer start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = TestServer.class.getResourceAsStream("/privonor/localhost.p12")) {
            keyStore.load(in, "password".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "password".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Trust comes from the same keystore, so the server's own certificate is accepted as a
        // trust anchor.
        trust.init(keyStore);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        // This default is static, so it covers every HttpsURLConnection opened afterwards in the
        // process, not only connections to this server.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        MockWebServer server = new MockWebServer();
        server.useHttps(tls.getSocketFactory(), false);
        // Port 0 takes any free port; callers read it back through server.url.
        server.start(java.net.InetAddress.getByName("localhost"), 0);
        return server;
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round, so one that already holds returns at once.
        // Timing out after 1000 rounds of 10 ms returns silently, leaving the caller's assertions
        // to fail.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            // Idling runs tasks posted to the main thread so listener callbacks can fire, and the
            // sleep gives background network threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
