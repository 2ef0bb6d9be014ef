package com.rensator.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;

import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;

import app.chat.ui.IdentityProviderAdapter;
import app.config.AppConfig;
import app.emoji.AppPreferences;
import app.ui.ChatBaseActivity;
import app.ui.IdRes;
import app.ui.ResourceKeys;
import gallalio.GallaLio;

/**
 * Bob's profile as Alice sees it from their conversation: who he is, when he was last seen, how he
 * is verified; its menu starts a chat with him.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileActivityTest extends SignedInTest {
    private XMPPTCPConnection bob;

    @After
    public void bobSignsOff() {
        if (bob != null) bob.disconnect();
    }

    @Test
    public void coworkersProfileShowsHisStateAndLeadsToChatsWithHim() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApiClient client = ApiClient.getInstance(app);
        backend.addIdentityProvider("bank", "Bank ID", false, false);
        backend.addIdentityProvider("post", "Post ID", false, false);
        // Bob, Alice's coworker, signed in once, verified himself and wrote to her
        backend.setCompany(backend.addUser("alice", "secret-1", "Alice", "Smith"), "acme", "Acme");
        backend.setCompany(backend.addUser("bob", "secret-b", "Bob", "Jones"), "acme", "Acme");
        // Alice answered the newsletter question on an earlier start: its dialog is not this test's
        backend.call("alice@localhost", "user", "setNewsletter", new HashMap<String, Object>(Map.of("newsletter", false)));
        assertTrue(client.login("bob", "secret-b"));
        String bobSecret = AppPreferences.getInstance(app).getStringSetting(".token_secret", "");
        HashMap<String, Object> params = new HashMap<>();
        params.put("userJid", "bob@localhost");
        params.put("uriParam", "bank");
        params.put("secret", "s");
        client.apiClient.call(params, "user", "verifyWithIdp");
        HashMap<String, Object> hello = new HashMap<>();
        hello.put("userJid", "bob@localhost");
        hello.put("conversation", "alice@localhost");
        hello.put("message", "hello Alice");
        hello.put("referenceId", "hello-1");
        client.apiClient.call(hello, "chat", "addChatMessage");
        login();
        // a thread both are in
        HashMap<String, Object> thread = new HashMap<>();
        thread.put("subject", "Planning");
        thread.put("extraMembers", Collections.singletonList("bob@localhost"));
        client.apiClient.call(thread, "chat", "createThread");

        ChatBaseActivity main = (ChatBaseActivity) StartTest.launch("start-account");
        Account account = await(client::getCurrentAccount);
        // their conversation, as the sync lists it
        Chat conversation = await(() -> client.findChat(account, "bob@localhost"));
        main.openChat(conversation.getId(), false, true, null, -1L);
        shadowOf(Looper.getMainLooper()).idle();
        ProfileActivity profile = (ProfileActivity) openFromMenu(Screens.chatScreen(main), StringResourceIds.hash_9f2413f7651674d635fa06766594d2e7, null);

        assertEquals("Bob Jones", profile.nameText.getText().toString());
        assertEquals("Acme", profile.functionText.getText().toString());
        assertEquals(app.getString(AppConfig.getInstance().coworkerLabel), profile.typeText.getText().toString());
        String lastSeen = app.getString(StringResourceIds.status_date_prefix);
        await(() -> profile.statusText.getText().toString().startsWith(lastSeen) ? true : null);
        await(() -> profile.userVerificationAdapter.getCount() == 1 ? true : null);
        StartTest.save(profile, "profile");

        // Bob comes online on his device: his presence reaches Alice's app through prosody
        AppConfig config = AppConfig.getInstance();
        bob = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(config.xmppDomain).setHostAddress(InetAddress.getByName(config.host)).setPort(config.xmppPort)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setCustomX509TrustManager(GallaLio.getTrustManager(config.host)).build());
        bob.connect().login("bob", bobSecret, Resourcepart.from("phone"));
        Presence online = new Presence(Presence.Type.available);
        online.setTo(JidCreate.from("alice@localhost"));
        bob.sendStanza(online);
        String onlineText = app.getString(StringResourceIds.status_online);
        await(() -> onlineText.equals(profile.statusText.getText().toString()) ? true : null);

        // asked to verify himself with a provider he has not used yet: a request in their conversation
        profile.findViewById(IdRes.profile_menu_button).performClick();
        assertTrue(profile.profileMenu.verificationItem.isVisible());
        shadowOf(profile.profileMenu).getOnMenuItemClickListener().onMenuItemClick(profile.profileMenu.verificationItem);
        await(() -> profile.popupWindow != null && profile.popupWindow.isShowing() ? true : null);
        IdentityProviderAdapter offered = (IdentityProviderAdapter) profile.popupWindow.content;
        assertEquals(1, offered.getCount());
        offered.getView(0, null, null).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(app.getString(StringResourceIds.hash_a563efefb8239e9cff38ec4c647823d2), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        HashMap<String, Object> query = new HashMap<>();
        query.put("userJid", "alice@localhost");
        query.put("conversation", "bob@localhost");
        Map<String, Object> request = null;
        for (Object message : (List<Object>) client.apiClient.call(query, "chat", "getChatMessages")) {
            if ("request".equals(((Map<String, Object>) message).get("type"))) request = (Map<String, Object>) message;
        }
        assertEquals("post", ((Map<String, Object>) request.get("customData")).get("idpId"));

        // the threads they share
        profile.findViewById(IdRes.profile_menu_button).performClick();
        shadowOf(profile.profileMenu).getOnMenuItemClickListener().onMenuItemClick(profile.profileMenu.threadItem);
        ChatsActivity shared = Robolectric.buildActivity(ChatsActivity.class, started(profile, ChatsActivity.class)).setup().get();
        await(() -> shared.chatsAdapter.filteredChats.size() == 1 ? true : null);
        assertEquals("Planning", ((Chat) shared.chatsAdapter.filteredChats.get(0)).getSubject());

        // a chat with him, on the main screen
        profile.findViewById(IdRes.profile_menu_button).performClick();
        MenuItem chatItem = profile.profileMenu.menuItem;
        assertTrue(chatItem.isVisible());
        shadowOf(profile.profileMenu).getOnMenuItemClickListener().onMenuItemClick(chatItem);
        Intent chat = await(() -> started(profile, MainActivity.class));
        assertEquals(conversation.getId(), chat.getLongExtra(app.getString(ResourceKeys.key_chat_id), -1));
    }
}

