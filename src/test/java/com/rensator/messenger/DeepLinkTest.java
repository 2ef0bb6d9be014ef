package com.rensator.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.model.Chat;
import com.rensator.messenger.services.ChatService;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.config.AppConfig;
import app.ui.ResourceKeys;
import backend.Backend;

/**
 * Links into the app, opened as a browser opens them: the manifest hands a link of the redirect
 * host to RootActivity, which keeps its path; a redirect/… link opens the chat it names, also on a
 * fresh start after the login, and a saml/login/&lt;id&gt; link starts single sign-on.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend().start(0);
        System.setProperty(AppConfig.SERVER_URL_PROPERTY, backend.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        System.clearProperty(AppConfig.SERVER_URL_PROPERTY);
    }

    /** Alice and Bob; Bob has opened a conversation with Alice. */
    private static void seedConversation() throws Exception {
        backend.addUser("alice", "secret-a", "Alice", "Smith");
        backend.addUser("bob", "secret-b", "Bob", "Jones");
        backend.call("bob@localhost", "chat", "getConversation", Collections.singletonMap("conversation", "alice@localhost"));
    }

    /** A link's last two parts: the JSON string of a jid, Base64 encoded. */
    private static String redirect(String scheme, String accountJid, String chatJid) {
        return scheme + "://app.rensator.localhost/redirect/chat/" + b64("\"" + accountJid + "\"") + "/" + b64("\"" + chatJid + "\"");
    }

    private static String b64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The account and the chat as the sync stores them. */
    private static Chat syncedChat() throws Exception {
        ApiClient client = ApiClient.getInstance(RuntimeEnvironment.getApplication());
        return client.loadChat("bob@localhost", client.syncAccounts().get(0), false);
    }

    /** Opens the link: the package manager picks the activity from the manifest; returns the screen reached. */
    private static ActivityController<? extends Activity> open(String link) {
        Application app = RuntimeEnvironment.getApplication();
        ChatService service = Robolectric.setupService(ChatService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatService.class),
                service.onBind(new Intent(app, ChatService.class)));
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(RootActivity.class.getName(), target.activityInfo.name);
        view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        return next(Robolectric.buildActivity(RootActivity.class, view).setup().get());
    }

    /** The activity that the given one starts within 10 s, created and resumed. */
    private static ActivityController<? extends Activity> next(Activity from) {
        Intent next = started(from);
        assertNotNull(next);
        try {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            shadowOf(Looper.getMainLooper()).idle();
            return screen;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Intent started(Activity from) {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) return next;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return null;
    }

    private static void assertOpen(Chat chat, MainActivity main) {
        assertEquals(chat.getId(), main.mainView.selectedChatId);
        assertEquals(chat.getId(), main.chatView.chat.getId());
    }

    @Test
    public void redirectLinkOpensItsChatOnceSignedIn() throws Exception {
        seedConversation();
        assertTrue(ApiClient.getInstance(RuntimeEnvironment.getApplication()).login("alice", "secret-a"));
        Chat chat = syncedChat();

        assertOpen(chat, (MainActivity) open(redirect("https", "alice@localhost", "bob@localhost")).get());
    }

    /** The chat is not stored yet when the main screen first shows: it opens on the next resume. */
    @Test
    public void redirectLinkOnAFreshStartOpensItsChatAfterTheLogin() throws Exception {
        seedConversation();
        LoginActivity login = (LoginActivity) open(redirect("rensator", "alice@localhost", "bob@localhost")).get();
        login.emailEdit.setText("alice");
        login.passwordEdit.setText("secret-a");
        login.loginButton.performClick();

        ActivityController<? extends Activity> main = next(login);
        assertNull(((MainActivity) main.get()).chatView.chat);
        Chat chat = syncedChat();
        main.pause().resume();
        assertOpen(chat, (MainActivity) main.get());
    }

    @Test
    public void samlLinkStartsSingleSignOn() throws Exception {
        backend.addIdentityProvider("idp-a", "Alpha Corp", false, false);
        LoginActivity login = (LoginActivity) open("https://app.rensator.localhost/saml/login/idp-a").get();
        assertEquals("idp-a", login.samlEdit.getStringText());

        Intent sso = started(login);
        assertEquals(IdpActivity.class.getName(), sso.getComponent().getClassName());
        assertEquals("idp-a", sso.getStringExtra(login.getString(ResourceKeys.key_saml_identity_provider)));
    }
}
