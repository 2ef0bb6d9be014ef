package com.rensator.messenger.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.device.LocationPushManager;

/**
 * Bob's push token at the server: the app registers it when it starts, sends a new one at once,
 * does not send the same one again within 12 hours, and takes it back when he logs out.
 */
@RunWith(RobolectricTestRunner.class)
public class InstanceListenerServiceTest {
    private AppRun run;
    private Map<String, String> devices;

    @BeforeClass
    public static void startBackend() throws Exception {
        AppRun.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppRun.stopBackend();
    }

    @After
    public void tearDown() {
        if (run != null) run.close();
    }

    /** Bob's app started, with the token Firebase issued registered at the server. */
    private String registered() throws Exception {
        run = AppRun.bobStarts();
        devices = AppRun.backend.devices("bob@localhost");
        String token = FirebaseMessaging.getInstance().a();
        AppRun.await(() -> devices.containsValue(token) && LocationPushManager.instance.lastRegisterTime > 0 ? true : null);
        return token;
    }

    /** Firebase hands InstanceListenerService a token, as it does when it issues a new one. */
    private static void newToken(String token) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", token);
        Robolectric.buildService(InstanceListenerService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void newTokenGoesToTheServer() throws Exception {
        registered();
        // Firebase rotates the token: its stand-in hands out the new one from now on
        run.app.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE).edit().putString("token", "token-2").commit();
        newToken("token-2");
        AppRun.await(() -> devices.containsValue("token-2") ? true : null);
        assertEquals(1, devices.size());
    }

    @Test
    public void sameTokenIsNotResentWithinItsInterval() throws Exception {
        String token = registered();
        devices.clear();
        newToken(token);
        Thread.sleep(2000);
        AppRun.idle();
        assertEquals(Collections.emptyMap(), devices);
    }

    @Test
    public void logoutTakesTheTokenBack() throws Exception {
        registered();
        run.client.logout();
        assertTrue(devices.isEmpty());
    }
}
