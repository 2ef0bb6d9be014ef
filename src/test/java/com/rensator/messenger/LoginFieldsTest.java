package com.rensator.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.services.ChatService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.config.AppConfig;
import app.ui.DrawableIds;
import app.ui2.IdentityProviderBaseView;
import backend.Backend;

/**
 * The login screen's fields: the validators refuse an empty login name or password, and in the
 * e-mail login anything but a whole address, before any login starts; the identity providers
 * the server lists get one row each in the SAML grid.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFieldsTest {
    static Backend backend;
    LoginActivity activity;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend().start(0);
        backend.addIdentityProvider("idp-a", "Alpha Corp", false, false);
        backend.addIdentityProvider("idp-b", "Beta Corp", false, true);
        System.setProperty(AppConfig.SERVER_URL_PROPERTY, backend.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        System.clearProperty(AppConfig.SERVER_URL_PROPERTY);
    }

    @Before
    public void openLogin() {
        Application app = RuntimeEnvironment.getApplication();
        ChatService service = Robolectric.setupService(ChatService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatService.class),
                service.onBind(new Intent(app, ChatService.class)));
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String clickLoginAndReadMessage() {
        activity.loginButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.dismiss();
        return message;
    }

    @Test
    public void emptyFieldsAreRefused() {
        assertEquals(activity.getString(StringResourceIds.hash_fb0b00fb661278d685fddf376b8d3e47), clickLoginAndReadMessage());
        assertTrue(activity.loginButton.isEnabled());

        activity.emailEdit.setText("alice");
        assertTrue(activity.emailValidator.isValid());
        assertEquals(activity.getString(StringResourceIds.hash_59df82380897c31565d91484867e5e87), clickLoginAndReadMessage());
        assertTrue(activity.loginButton.isEnabled());
    }

    /** Go on the soft keyboard comes without a key event and starts the login as the button does. */
    @Test
    public void goOnTheKeyboardStartsTheLogin() {
        activity.emailEdit.setText("alice");
        activity.passwordEdit.onEditorAction(EditorInfo.IME_ACTION_GO);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(StringResourceIds.hash_59df82380897c31565d91484867e5e87), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void emailLoginTakesOnlyAWholeAddress() {
        activity.forgotPasswordLabel.performClick();
        assertEquals(View.VISIBLE, activity.emailValidator.getVisibility());

        activity.emailEdit.setText("alice");
        assertEquals(View.VISIBLE, activity.emailValidator.validationIcon.getVisibility());
        assertEquals(DrawableIds.icon_cross_gray, shadowOf(activity.emailValidator.validationIcon.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(StringResourceIds.hash_fb0b00fb661278d685fddf376b8d3e47), clickLoginAndReadMessage());

        activity.emailEdit.setText("alice@example.test");
        assertTrue(activity.emailValidator.isValid());
        assertEquals(DrawableIds.icon_check_gray, shadowOf(activity.emailValidator.validationIcon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void everyListedProviderGetsOneRow() throws Exception {
        for (int i = 0; i < 200 && activity.identityProviderAdapter.getCount() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        activity.alternativeSignInLabel.performClick();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);

        assertEquals(View.VISIBLE, activity.samlGrid.getVisibility());
        assertEquals(2, activity.samlGrid.getChildCount());
        assertEquals("Alpha Corp", ((IdentityProviderBaseView) activity.samlGrid.getChildAt(0)).identityProvider.getTitle());
        assertEquals("Beta Corp", ((IdentityProviderBaseView) activity.samlGrid.getChildAt(1)).identityProvider.getTitle());
    }
}
