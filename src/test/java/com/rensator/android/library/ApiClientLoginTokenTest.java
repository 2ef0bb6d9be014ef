package com.rensator.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.AppConfig;
import app.store.DatabaseManager;
import backend.Backend;
import errors.ApiException;
import gallalio.GallaLio;

/**
 * Logging in as the login button does (ApiClient.login, then the sync that follows it), and
 * re-authenticating an existing account (login request type 35): the password is checked without
 * logging in, and the answer is the login id that the account-removal step sends on.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientLoginTokenTest {

    private Backend backend;
    private ApiClient client;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        backend = new Backend().start(0);
        backend.addUser("alice", "secret-1", "Alice", "Smith");
        System.setProperty(AppConfig.SERVER_URL_PROPERTY, backend.baseUrl());
        AppConfig.instance = null;
        DatabaseManager.instance = null;
        ApiClient.instance = null;
        client = ApiClient.getInstance(app);
    }

    @After
    public void tearDown() {
        backend.stop();
        System.clearProperty(AppConfig.SERVER_URL_PROPERTY);
        AppConfig.instance = null;
        DatabaseManager.boxStore.close();
        ApiClient.instance = null;
        GallaLio.instance = null;
    }

    @Test
    public void loginStoresTheTokensAndSyncSavesTheAccount() throws Exception {
        assertTrue(client.login("alice", "secret-1"));
        assertTrue(client.preferences.hasToken());

        assertTrue(client.persist(false));
        assertEquals("Alice", DatabaseManager.getInstance().findAccountByJid("alice@localhost").getUser().getFirstName());
    }

    @Test
    public void rightPasswordGivesLoginIdWithoutLoggingIn() throws Exception {
        assertNotNull(client.requestLoginToken("alice", "secret-1"));
        assertEquals(false, client.apiClient.isLoggedIn());
    }

    @Test
    public void wrongPasswordIsRefused() {
        try {
            client.requestLoginToken("alice", "wrong");
            fail("a wrong password must not give a login id");
        } catch (ApiException e) {
            assertEquals(Backend.WRONG_CREDENTIALS, e.code);
        }
    }
}
