package com.rensator.messenger;

import static com.rensator.messenger.Screens.await;
import static com.rensator.messenger.Screens.click;
import static com.rensator.messenger.Screens.next;
import static com.rensator.messenger.Screens.nextController;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.KeyEvent;
import android.view.View;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.model.Chat;

import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import app.config.AppConfig;
import app.emoji.AppPreferences;
import app.ui.IdRes;
import app.ui2.DurationPickerPopup;
import backend.Backend;
import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.components.OptionText;
import com.rensator.messenger.components.OptionToggle;
import gallalio.GallaLio;

/**
 * A group chat's settings, changed by its owner Alice in the app, against the backend replacement
 * and prosody. Bob, the other member, is in the chat's room on a plain Smack connection (the app
 * keeps one login per process) and sees what the server tells the room.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatSettingsTest {
    static Backend backend;
    XMPPTCPConnection bob;
    /** The payloads (namespace: JSON) of the messages Bob's room gets. */
    final List<String> bobSees = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend().start(0);
        System.setProperty(AppConfig.SERVER_URL_PROPERTY, backend.baseUrl());
        for (String name : new String[] {"alice", "bob", "carol", "dave"}) {
            backend.setCompany(backend.addUser(name, "secret-" + name, name.substring(0, 1).toUpperCase() + name.substring(1), "Acme"), "acme", "Acme");
        }
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        System.clearProperty(AppConfig.SERVER_URL_PROPERTY);
    }

    @After
    public void disconnectBob() {
        if (bob != null) bob.disconnect();
    }

    /**
     * Bob logs in and waits in the room of the chat "Team" that Alice made with him; Alice starts
     * the app and opens that chat as from the list. Returns the main screen.
     */
    MainActivity openTeamChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApiClient client = ApiClient.getInstance(app);
        AppConfig config = AppConfig.getInstance();
        assertTrue(client.login("bob", "secret-bob"));
        bob = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(config.xmppDomain).setHostAddress(InetAddress.getByName(config.host)).setPort(config.xmppPort)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setCustomX509TrustManager(GallaLio.getTrustManager(config.host)).build());
        bob.connect().login("bob", AppPreferences.getInstance(app).getStringSetting(".token_secret", ""), Resourcepart.from("test"));

        MainActivity main = Screens.start("alice", "secret-alice").get();
        HashMap<String, Object> params = new HashMap<>();
        params.put("userJid", "alice@localhost");
        params.put("subject", "Team");
        params.put("extraMembers", Collections.singletonList("bob@localhost"));
        String threadJid = (String) client.apiClient.call(params, "chat", "createThread");
        MultiUserChat room = MultiUserChatManager.getInstanceFor(bob).getMultiUserChat(JidCreate.entityBareFrom(threadJid));
        room.addMessageListener(message -> {
            for (ExtensionElement e : message.getExtensions()) {
                if (e.getNamespace().startsWith("msrv:")) bobSees.add(e.getNamespace() + " " + e.toXML());
            }
        });
        room.join(room.getEnterConfigurationBuilder(Resourcepart.from("bob@localhost")).requestNoHistory().build());

        Chat chat = client.findChatByJid(threadJid, client.getCurrentAccount(), false, false);
        main.openChat(chat.getId(), false, true, null, -1);
        Screens.idle();
        return main;
    }

    /** The chat's title opens its settings. */
    static ActivityController<ChatSettingsActivity> openSettings(MainActivity main) {
        click(main.chatView.chatTitleLayout);
        return nextController(ChatSettingsActivity.class);
    }

    /** Back leaves the settings, which sends what was changed. */
    static void leave(ActivityController<ChatSettingsActivity> settings) {
        settings.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settings.pause().stop().destroy();
        Screens.idle();
    }

    String seen(String namespace) throws Exception {
        return await(() -> {
            for (String payload : bobSees) if (payload.startsWith(namespace + " ")) return payload;
            return null;
        });
    }

    @Test
    public void subjectAndOptionsChangeAndBobSeesIt() throws Exception {
        MainActivity main = openTeamChat();
        ActivityController<ChatSettingsActivity> controller = openSettings(main);
        ChatSettingsActivity settings = controller.get();
        View general = settings.settingsAdapter.pageViews[0];
        StartTest.save(settings, "chat-settings");

        settings.settingsAdapter.subjectInput.setText("Roadmap");
        // auto-close after 7 days
        click(settings.settingsAdapter.autoCloseOption);
        View picker = DurationPickerPopup.container;
        picker.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 480, 800);
        DurationPickerPopup.startPicker.setValue(7);
        DurationPickerPopup.endPicker.setCurrentText(settings.getString(StringResourceIds.hash_fd33f987f3ba99001d3ed1fa98a3e729));
        Screens.idle();

        click(DurationPickerPopup.container.getChildAt(1));
        assertEquals(7L, settings.settingsAdapter.chatSettings.closeAfter);
        // members may no longer add others; every message goes to the owner by mail; a call no
        // longer starts for everybody
        click(general.findViewById(IdRes.chat_settings_allow_member_invite_option));
        click(general.findViewById(IdRes.chat_settings_mail_conversation_toggle));
        click(general.findViewById(IdRes.chat_settings_forward_all_owner));
        click(general.findViewById(IdRes.chat_settings_video_start_everybody));
        StartTest.save(settings, "chat-settings-changed");
        leave(controller);

        Chat chat = main.chatView.chat;
        await(() -> "Roadmap".equals(ApiClient.getInstance(main).findChat(chat.getAccount(), chat.getJid()).getSubject()));
        Chat saved = await(() -> {
            Chat c = ApiClient.getInstance(main).findChat(chat.getAccount(), chat.getJid());
            return c.isAutoClose() ? c : null;
        });
        assertEquals(7L, saved.getCloseAfter());
        assertTrue(!saved.isAllowMemberInvite() && saved.isMailConversation() && saved.isOwnerForwardAllMessages() && !saved.isConferenceStartEverybody());
        assertTrue(seen("msrv:muc:message:subjects"), seen("msrv:muc:message:subjects").contains("Roadmap"));
        seen("msrv:muc:message:settings");
    }
}
