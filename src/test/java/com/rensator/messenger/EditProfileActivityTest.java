package com.rensator.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.chat.ui.IdentityProviderAdapter;
import app.chat.ui.ProfilePagerAdapter;
import app.emoji.AppPreferences;
import app.ui.ChatBaseActivity;
import app.ui.IdRes;
import app.ui.ResourceKeys;
import app.ui2.IdentityProviderBaseView;
import app.ui2.PanelPopup;
import backend.Backend;
import errors.ApiException;

/**
 * The own profile, reached from the settings screen: names and job title are saved at the server,
 * the password-reset mail is asked for, the newsletter switched and the account deleted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditProfileActivityTest extends SignedInTest {

    /** Alice, of a company, signed in. */
    EditProfileActivity open() throws Exception {
        backend.setCompany(backend.addUser("alice", "secret-1", "Alice", "Smith"), "acme", "Acme");
        login();
        SettingsActivity settings = (SettingsActivity) openFromMainMenu(StringResourceIds.hash_2dbd104f493c2aa21050d0ad21dba1a4, null);
        settings.findViewById(IdRes.settings_profile_settings).performClick();
        return (EditProfileActivity) next(settings, "edit-profile");
    }

    @Test
    public void namesAndJobTitleAreSavedAtTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EditProfileActivity edit = open();
        ProfilePagerAdapter page = edit.profilePagerAdapter;
        assertEquals("Alice", page.firstNameField.getStringText());

        page.firstNameField.setText("Alicia");
        page.lastNameField.setText("Jones");
        page.jobTitleField.setText("Engineer");
        edit.findViewById(IdRes.edit_profile_save_vcard_button).performClick();

        ApiClient client = ApiClient.getInstance(app);
        Account account = client.getCurrentAccount();
        UserInfo saved = await(() -> {
            UserInfo user = client.apiClient.getUser(account, "alice@localhost");
            return "Engineer".equals(user.getJobTitle()) ? user : null;
        });
        assertEquals("Alicia", saved.getFirstName());
        assertEquals("Jones", saved.getLastName());
        assertEquals(app.getString(StringResourceIds.hash_248336101b461380a4b2391a7625493d), await(ShadowToast::getTextOfLatestToast));
        StartTest.save(edit, "edit-profile-saved");
    }

    @Test
    public void resetMailNewsletterAndDeletionReachTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EditProfileActivity edit = open();
        ProfilePagerAdapter page = edit.profilePagerAdapter;
        ApiClient client = ApiClient.getInstance(app);

        // the password-reset mail goes to the account's address, once
        page.forgotButton.performClick();
        await(() -> page.forgotButton.isEnabled() ? null : true);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("alice@localhost"));

        // the newsletter, switched on
        assertEquals(app.getString(StringResourceIds.hash_f734eb01c9b9d0d81e39b6d9cb4981a6), page.newsletterButton.getChosen());
        page.newsletterButton.performClick();
        await(() -> app.getString(StringResourceIds.hash_d518047b65465e371339a86c891e632b).equals(page.newsletterButton.getChosen()) ? true : null);
        assertTrue(client.apiClient.getAccounts().get(0).isNewsletter());

        // the account deleted after confirming: signed out, and its password no longer signs in
        edit.findViewById(IdRes.edit_profile_account_delete_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> AppPreferences.getInstance(app).getStringSetting(".checksum_code", "").isEmpty() ? true : null);
        try {
            client.login("alice", "secret-1");
            fail("a deleted account signed in");
        } catch (ApiException e) {
            assertEquals(Backend.WRONG_CREDENTIALS, e.code);
        }
    }

    @Test
    public void verificationsAreListedRemovedAndAddedThroughTheIdentityProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        backend.addIdentityProvider("bank", "Bank ID", false, false);
        // a verification made earlier
        backend.setCompany(backend.addUser("alice", "secret-1", "Alice", "Smith"), "acme", "Acme");
        login();
        HashMap<String, Object> params = new HashMap<>();
        params.put("userJid", "alice@localhost");
        params.put("uriParam", "bank");
        params.put("secret", "s");
        ApiClient.getInstance(app).apiClient.call(params, "user", "verifyWithIdp");
        SettingsActivity settings = (SettingsActivity) openFromMainMenu(StringResourceIds.hash_2dbd104f493c2aa21050d0ad21dba1a4, null);
        settings.findViewById(IdRes.settings_profile_settings).performClick();
        EditProfileActivity edit = (EditProfileActivity) next(settings, null);
        ProfilePagerAdapter page = edit.profilePagerAdapter;

        IdentityProviderAdapter verifications = page.verificationsAdapter;
        await(() -> verifications.getCount() == 1 ? true : null);
        assertEquals("Bank ID", verifications.providers.get(0).getTitle());
        StartTest.save(edit, "edit-profile-verified");
        IdentityProviderBaseView row = (IdentityProviderBaseView) verifications.getView(0, null, null);
        row.emblem.performClick();
        await(() -> verifications.getCount() == 0 ? true : null);
        assertEquals(View.VISIBLE, page.noVerificationsText.getVisibility());

        // a new one: the providers the server offers, one picked, the identity provider's screen
        edit.findViewById(IdRes.edit_profile_add_user_verification).performClick();
        await(() -> page.busyDialog != null && page.busyDialog.isShowing() ? true : null);
        IdentityProviderAdapter offered = (IdentityProviderAdapter) page.busyDialog.content;
        assertEquals("Bank ID", offered.providers.get(0).getTitle());
        offered.getView(0, null, null).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent idp = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(IdpActivity.class.getName(), idp.getComponent().getClassName());
        assertEquals("bank", idp.getStringExtra(app.getString(ResourceKeys.key_saml_identity_provider)));
    }

    /** The status the own profile shows to others is chosen on the main screen's bar. */
    @Test
    public void statusChosenOnTheMainScreenReachesTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        backend.setCompany(backend.addUser("alice", "secret-1", "Alice", "Smith"), "acme", "Acme");
        login();
        ChatBaseActivity main = (ChatBaseActivity) StartTest.launch("start-account");
        ApiClient client = ApiClient.getInstance(app);
        await(() -> client.getXmppConnection(client.getCurrentAccount(), false) != null
                && client.getXmppConnection(client.getCurrentAccount(), false).state == 1 ? true : null);

        main.provideActionBar().statusButton.performClick();
        View busy = find(PanelPopup.statusPanelLayout, app.getString(StringResourceIds.status_busy));
        ((View) busy.getParent()).performClick();
        await(() -> {
            Map<String, Object> account = (Map<String, Object>) ((List<Object>) client.apiClient.call(null, "user", "getAccounts")).get(0);
            return "dnd".equals(account.get("status")) ? true : null;
        });
    }
}
