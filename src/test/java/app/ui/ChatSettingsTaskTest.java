package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.messenger.ChatSettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

import app.config.AppConfig;
import app.media.CipherHelper;
import app.model.ChatType;
import app.settings.ChatPreferences;
import app.store.DatabaseManager;
import backend.Backend;
import gallalio.GallaLio;

/**
 * Changing a group chat's settings from its settings screen (TaskRunnable kind 4): the settings go
 * to the backend and only then into the stored chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingsTaskTest {

    private Backend backend;
    private ApiClient client;
    private ChatSettingsActivity activity;
    private Chat chat;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CipherHelper.cipherMethod = app.getResources().getString(StringResourceIds.c_method);
        CipherHelper.hashMethod = app.getResources().getString(StringResourceIds.h_method);
        CipherHelper.cipher = null;
        CipherHelper.defaultIv = null;
        CipherHelper.deviceId = "4f1c2d9e-device";
        String encoded = Base64.encodeToString(CipherHelper.toKeyBytes(CipherHelper.deviceId + "-signature-platform"), Base64.NO_WRAP);
        CipherHelper.secretKey = new SecretKeySpec(CipherHelper.toKeyBytes(encoded), CipherHelper.cipherMethod);

        backend = new Backend().start(0);
        String jid = backend.addUser("alice", "secret-1", "Alice", "Smith");
        System.setProperty(AppConfig.SERVER_URL_PROPERTY, backend.baseUrl());
        AppConfig.instance = null;
        DatabaseManager.instance = null;
        ApiClient.instance = null;
        // As RensatorApplication does: the app trusts the backend through its network security
        // configuration.
        client = ApiClient.getInstance(app);
        assertTrue(client.login("alice", "secret-1"));

        HashMap<String, Object> params = new HashMap<>();
        params.put("userJid", jid);
        params.put("subject", "Planning");
        String threadJid = (String) client.apiClient.request(params, "chat", "createThread");

        Account account = new Account();
        account.setJid(jid);
        DatabaseManager.getInstance().saveAccount(account);
        chat = new Chat();
        chat.setJid(threadJid);
        chat.setType(ChatType.GROUP);
        chat.setOwner(true);
        chat.setAccount(account);
        client.saveChat(chat);

        activity = Robolectric.buildActivity(ChatSettingsActivity.class).get();
        activity.libraryController = client;
        activity.chat = chat;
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

    private Map<String, Object> serverSettings() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userJid", chat.getAccount().getJid());
        params.put("threadJid", chat.getJid());
        Map<String, Object> thread = (Map<String, Object>) client.apiClient.request(params, "chat", "getThread");
        return (Map<String, Object>) thread.get("settings");
    }

    @Test
    public void ownerChangeReachesServerThenChat() throws Exception {
        ChatPreferences preferences = new ChatPreferences(chat);
        preferences.allowContacts = false;
        preferences.allowPrivate = false;
        preferences.mailConversation = true;
        preferences.closeAfter = 7;

        new TaskRunnable(activity, preferences, activity, 4).run();

        Map<String, Object> settings = serverSettings();
        // Both allow flags off make the chat private.
        assertEquals(Boolean.TRUE, settings.get("private"));
        assertEquals(Boolean.TRUE, settings.get("mailConversation"));
        assertTrue(chat.isMailConversation());
        assertEquals(7, chat.getCloseAfter());
    }

    @Test
    public void memberWithoutRightsSendsNothing() throws Exception {
        chat.setOwner(false);
        chat.setAdmin(false);
        ChatPreferences preferences = new ChatPreferences(chat);
        preferences.mailConversation = true;

        new TaskRunnable(activity, preferences, activity, 4).run();

        assertFalse(Boolean.TRUE.equals(serverSettings().get("mailConversation")));
        assertFalse(chat.isMailConversation());
    }
}
