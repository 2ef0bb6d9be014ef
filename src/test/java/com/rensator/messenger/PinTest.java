package com.rensator.messenger;

import static com.rensator.messenger.SignInGatesTest.await;
import static com.rensator.messenger.SignInGatesTest.startedFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.StringResourceIds;

import java.time.Duration;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import app.config.AppConfig;
import app.emoji.AppPreferences;
import app.media.CipherHelper;
import app.media.MediaUtils;
import app.ui.IdRes;
import backend.Backend;

/**
 * The PIN, from the main screen of a signed-in account: set, changed and removed on the settings
 * screen, asked for when the app comes back after the idle minute, and after three wrong PINs the
 * account is signed out to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PinTest {
    static Backend backend;
    MainActivity main;
    AppPreferences prefs;

    private static final int[] RINGS = {IdRes.number_zero_pin_ring, IdRes.number_one_pin_ring, IdRes.number_two_pin_ring,
            IdRes.number_three_pin_ring, IdRes.number_four_pin_ring, IdRes.number_five_pin_ring, IdRes.number_six_pin_ring,
            IdRes.number_seven_pin_ring, IdRes.number_eight_pin_ring, IdRes.number_nine_pin_ring};

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend().start(0);
        backend.addUser("gina@example.test", "secret-6", "Gina", "Black");
        System.setProperty(AppConfig.SERVER_URL_PROPERTY, backend.baseUrl());
    }

    @After
    public void end() {
        StartTest.closeApp();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        System.clearProperty(AppConfig.SERVER_URL_PROPERTY);
    }

    @Before
    public void openMain() throws Exception {
        ApiClient client = ApiClient.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(client.login("gina@example.test", "secret-6"));
        main = (MainActivity) StartTest.launch("pin-main");
        prefs = AppPreferences.getInstance(main);
        // USE_BIOMETRIC is granted at install; the device has no fingerprint sensor.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_BIOMETRIC);
    }

    private static void type(PinActivity pin, String digits) {
        for (char digit : digits.toCharArray()) {
            pin.findViewById(RINGS[digit - '0']).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String storedPin() {
        synchronized (CipherHelper.pinIvLock) {
            return CipherHelper.decryptWithKey(prefs.getString(".pin_code", ""), CipherHelper.getPinIv());
        }
    }

    private SettingsActivity openSettings() throws Exception {
        main.actionBar.menuButton.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        String title = main.getString(StringResourceIds.hash_2dbd104f493c2aa21050d0ad21dba1a4);
        MenuItem settingsItem = null;
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (menu.getMenu().getItem(i).isVisible() && title.contentEquals(menu.getMenu().getItem(i).getTitle())) settingsItem = menu.getMenu().getItem(i);
        }
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(settingsItem);
        return Robolectric.buildActivity(SettingsActivity.class, nextStarted(SettingsActivity.class)).setup().get();
    }

    /** The next screen of the given type that was started, passing over the others. */
    static Intent nextStarted(Class<? extends Activity> type) {
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (started != null && (started.getComponent() == null || !started.getComponent().getClassName().equals(type.getName())));
        assertTrue(type.getSimpleName() + " was not started", started != null);
        return started;
    }

    /** Opens the PIN screen that settings started for a result, lets it run, and hands its result back. */
    private PinActivity pinScreenOf(Activity from) throws Exception {
        ShadowActivity.IntentForResult started = startedFor(from, PinActivity.class);
        PinActivity pin = Robolectric.buildActivity(PinActivity.class, started.intent).setup().get();
        pinRequestCode = started.requestCode;
        return pin;
    }

    int pinRequestCode;

    @Test
    public void setChangeAndRemoveThePinInSettings() throws Exception {
        SettingsActivity settings = openSettings();
        assertEquals(View.GONE, settings.changePinLayout.getVisibility());

        // Set: a too simple PIN is refused, then the new PIN is typed twice.
        settings.usePinToggle.performClick();
        PinActivity pin = pinScreenOf(settings);
        assertEquals(19, pin.requestType);
        type(pin, "1234");
        assertEquals("", pin.firstPin);
        type(pin, "1357");
        type(pin, "1357");
        assertTrue(pin.isFinishing());
        shadowOf(settings).callOnActivityResult(pinRequestCode, shadowOf(pin).getResultCode(), null);
        assertEquals(View.VISIBLE, settings.changePinLayout.getVisibility());
        assertTrue(prefs.getBoolean(".use_pin", false));
        assertEquals("1357", storedPin());
        assertEquals(MediaUtils.computePinHash(settings), prefs.getString(".checksum_code", ""));

        // Change: the current PIN first, then the new one twice.
        settings.findViewById(IdRes.setting_change_pin).performClick();
        pin = pinScreenOf(settings);
        type(pin, "1357");
        assertTrue(pin.isFinishing());
        shadowOf(settings).callOnActivityResult(pinRequestCode, shadowOf(pin).getResultCode(), null);
        Intent choose = nextStarted(PinActivity.class);
        PinActivity newPin = Robolectric.buildActivity(PinActivity.class, choose).setup().get();
        type(newPin, "2468");
        type(newPin, "2468");
        assertTrue(newPin.isFinishing());
        assertEquals("2468", storedPin());

        // Remove: the current PIN confirms it.
        settings.usePinToggle.performClick();
        pin = pinScreenOf(settings);
        type(pin, "2468");
        shadowOf(settings).callOnActivityResult(pinRequestCode, shadowOf(pin).getResultCode(), null);
        assertFalse(prefs.getBoolean(".use_pin", false));
        assertEquals(View.GONE, settings.changePinLayout.getVisibility());
        assertEquals(MediaUtils.computePinHash(settings), prefs.getString(".checksum_code", ""));
    }

    /** Sets the PIN as the settings screen does, and leaves the main screen resumed. */
    private ActivityController<MainActivity> mainWithPin(String code) throws Exception {
        SettingsActivity settings = openSettings();
        settings.usePinToggle.performClick();
        PinActivity pin = pinScreenOf(settings);
        type(pin, code);
        type(pin, code);
        assertTrue(prefs.getBoolean(".use_pin", false));
        shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
    }

    /** The app goes to the background and comes back after more than the idle minute. */
    private PinActivity comeBackAfterIdle(ActivityController<MainActivity> controller) {
        controller.pause().stop();
        PinActivity.lastAuthTime = System.currentTimeMillis() - 61 * 1000;
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        return Robolectric.buildActivity(PinActivity.class, nextStarted(PinActivity.class)).setup().get();
    }

    @Test
    public void comingBackAfterTheIdleMinuteAsksForThePin() throws Exception {
        ActivityController<MainActivity> controller = mainWithPin("3579");
        PinActivity lock = comeBackAfterIdle(controller);
        assertEquals(18, lock.requestType);

        type(lock, "3579");
        assertTrue(lock.isFinishing());
        nextStarted(MainActivity.class);
        assertTrue(PinActivity.isRecentlyAuthenticated());
    }

    @Test
    public void threeWrongPinsSignTheAccountOut() throws Exception {
        PinActivity lock = comeBackAfterIdle(mainWithPin("3579"));

        type(lock, "1111");
        assertEquals(lock.getString(StringResourceIds.wrong_pin), String.valueOf(lock.messageText.getText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("2 " + lock.getString(StringResourceIds.hash_de0346af2d173beaa67f94466ec7a6c7), String.valueOf(lock.messageText.getText()));
        type(lock, "2222");
        assertEquals(2, prefs.getInt(0, ".pin_attempts"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        type(lock, "4444");

        await(() -> lock.isFinishing());
        nextStarted(LoginActivity.class);
        assertFalse(ApiClient.getInstance(lock).preferences.hasToken());
        assertFalse(prefs.getBoolean(".use_pin", false));
        assertEquals("", prefs.getString(".pin_code", ""));
    }
}
