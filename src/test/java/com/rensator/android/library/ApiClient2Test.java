package com.rensator.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import com.rensator.android.library.json.JsonRpcError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import app.config.AppConfig;
import backend.Backend;
import errors.ApiException;
import io.zaurus.messenger.R;

/**
 * The backend client against the backend replacement, over HTTPS that trusts only the test CA the
 * app ships as res/raw/test_ca.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClient2Test {

    private Backend backend;
    private ApiClient2 client;

    @Before
    public void setUp() throws Exception {
        backend = new Backend().start(0);
        backend.addUser("alice", "secret-1", "Alice", "Smith");
        System.setProperty(AppConfig.SERVER_URL_PROPERTY, backend.baseUrl());
        AppConfig.instance = null;

        Context context = RuntimeEnvironment.getApplication();
        client = new ApiClient2(context);
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        try (InputStream ca = context.getResources().openRawResource(R.raw.test_ca)) {
            trusted.setCertificateEntry("test_ca", CertificateFactory.getInstance("X.509").generateCertificate(ca));
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, trust.getTrustManagers(), null);
        client.sslSocketFactory = ssl.getSocketFactory();
    }

    @After
    public void tearDown() {
        backend.stop();
        System.clearProperty(AppConfig.SERVER_URL_PROPERTY);
        AppConfig.instance = null;
    }

    /** As ApiClient.login sends it: the password as SHA-512 hex. */
    private boolean login(String username, String password) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("consumerKey", AppConfig.getInstance().consumerKey);
        params.put("username", username);
        params.put("password", String.format("%0128x", new BigInteger(1, MessageDigest.getInstance("SHA-512").digest(password.getBytes()))));
        Object result = client.request(params, "auth", "login");
        return result != null && client.handleLoginResponse(ApiClient2.toMap(result));
    }

    @Test
    public void wrongPasswordIsALoginOutcome() throws Exception {
        try {
            login("alice", "secret-2");
            fail("no error");
        } catch (ApiException e) {
            assertEquals(-32116, e.code);
        }
        assertFalse(client.isLoggedIn());
    }

    @Test
    public void signedCallIsAcceptedAndRefusedWithoutToken() throws Exception {
        assertTrue(login("alice", "secret-1"));
        HashMap<String, Object> params = new HashMap<>();
        params.put("userJid", "alice@localhost");

        Map settings = ApiClient2.toMap(client.call(params, "chat", "getDefaultThreadSettings"));
        assertEquals(0.0, (Double) settings.get("closeAfter"), 0.0);

        client.reset();
        try {
            client.call(params, "chat", "getDefaultThreadSettings");
            fail("unsigned call accepted");
        } catch (ApiException e) {
            assertEquals(-32101, e.code);
        }
    }

    @Test
    public void unsupportedVersionIsReportedWithItsCode() throws Exception {
        backend.setMinimumVersion("android", 400);
        HashMap<String, Object> params = new HashMap<>();
        params.put("consumerKey", client.consumerKey);
        params.put("version", 333);
        try {
            client.call(params, "auth", "checkVersionSupport");
            fail("old version accepted");
        } catch (ApiException e) {
            assertEquals(-32180, e.code);
            assertTrue(e.getCause() instanceof JsonRpcError);
        }
        params.put("version", 400);
        assertEquals(Boolean.TRUE, client.call(params, "auth", "checkVersionSupport"));
    }
}
