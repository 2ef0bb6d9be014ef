package com.rensator.messenger;

import static com.rensator.messenger.Screens.answer;
import static com.rensator.messenger.Screens.await;
import static com.rensator.messenger.Screens.click;
import static com.rensator.messenger.Screens.nextController;
import static com.rensator.messenger.Screens.returnResult;
import static com.rensator.messenger.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.ChatMember;
import com.rensator.android.library.model.UserInfo;
import com.rensator.messenger.components.CustomTextView;

import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.config.AppConfig;
import app.emoji.AppPreferences;
import app.store.DatabaseManager;
import app.types.ChatMemberType;
import app.ui.IdRes;
import app.ui2.DurationPickerPopup;
import app.ui2.UserThumbnail;
import backend.Backend;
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
     * the app and opens that chat as from the list. Returns the chat's screen.
     */
    ChatActivity openTeamChat() throws Exception {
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
        return Screens.chatScreen(main);
    }

    /** The chat's title opens its settings. */
    static ActivityController<ChatSettingsActivity> openSettings(ChatActivity main) {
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
        ChatActivity main = openTeamChat();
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
        // the chat's header shows the new subject
        await(() -> "Roadmap".equals(main.chatView.chatTitle.getText().toString()) ? true : null);
        StartTest.save(main, "chat-subject-changed");
        Chat saved = await(() -> {
            Chat c = ApiClient.getInstance(main).findChat(chat.getAccount(), chat.getJid());
            return c.isAutoClose() ? c : null;
        });
        assertEquals(7L, saved.getCloseAfter());
        assertTrue(!saved.isAllowMemberInvite() && saved.isMailConversation() && saved.isOwnerForwardAllMessages() && !saved.isConferenceStartEverybody());
        assertTrue(seen("msrv:muc:message:subjects"), seen("msrv:muc:message:subjects").contains("Roadmap"));
        seen("msrv:muc:message:settings");
    }

    @Test
    public void membersAreAddedMadeAdminAndRemovedAndBobSeesIt() throws Exception {
        ChatActivity main = openTeamChat();
        ChatSettingsActivity settings = openSettings(main).get();
        click(settings.tabButtons[1]);
        View members = settings.settingsAdapter.pageViews[1];
        click(members.findViewById(IdRes.chat_settings_add_members_button));
        AddParticipantsActivity add = started(AddParticipantsActivity.class);
        await(() -> NewChatTest.listed(add).size() == 2);
        assertEquals("[Carol Acme, Dave Acme]", NewChatTest.listed(add).toString());
        click(row(add, "Carol Acme"));
        click(add.findViewById(IdRes.add_participants_choose_button));
        returnResult(settings, add);
        assertTrue(seen("msrv:muc:message:members").contains("carol@localhost"));

        // Carol's row on the members page: her menu makes her an admin, then removes her
        chooseFromMenu(settings, "Carol Acme", StringResourceIds.hash_f5aa1133aa4c8cdfcc64aabb7dda5139);
        Chat chat = main.chatView.chat;
        await(() -> ChatMemberType.ADMIN == memberType(chat, "carol@localhost"));
        chooseFromMenu(settings, "Carol Acme", StringResourceIds.hash_1063e38cb53d94d386f21227fcd84717);
        answer(DialogInterface.BUTTON_POSITIVE);
        await(() -> memberType(chat, "carol@localhost") == null);
        await(() -> {
            for (String payload : bobSees) if (payload.contains("removedUserJids") && payload.matches("(?s).*removedUserJids[^\\]]*carol@localhost.*")) return true;
            return null;
        });

        // she leaves the members page, and the add-member picker offers her again
        await(() -> row(settings, "Carol Acme") == null);
        StartTest.save(settings, "chat-settings-member-removed");
        click(members.findViewById(IdRes.chat_settings_add_members_button));
        AddParticipantsActivity again = started(AddParticipantsActivity.class);
        await(() -> NewChatTest.listed(again).size() == 2);
        assertEquals("[Carol Acme, Dave Acme]", NewChatTest.listed(again).toString());
    }

    /** Bob, made an admin, renames the chat: Alice's chat tells in a sentence who changed the subject, from what to what. */
    @Test
    public void bobsSubjectChangeShowsItsSentenceInAlicesChat() throws Exception {
        ChatActivity main = openTeamChat();
        String threadJid = main.chatView.chat.getJid();
        backend.call("alice@localhost", "chat", "setThreadAdmins", new HashMap<String, Object>(Map.of("threadJid", threadJid, "jids", Map.of("bob@localhost", true))));
        // the app in the chat's room, as DetailsActivityTest has it (opening the chat does not join it)
        assertNotNull(ForwardActivityTest.connected(ApiClient.getInstance(main), main.chatView.chat.getAccount()).joinRoom(threadJid));
        backend.call("bob@localhost", "chat", "changeSubject", new HashMap<String, Object>(Map.of("threadJid", threadJid, "subject", "Roadmap")));
        String sentence = "Bob Acme " + main.getString(AppConfig.getInstance().changedSubjectLabel) + " " + main.getString(com.rensator.android.library.R.string.chat_from_thread)
                + " 'Team' " + main.getString(com.rensator.android.library.R.string.chat_to_thread) + " 'Roadmap'";
        await(() -> ChatsTest.texts(main.chatView.messagesListView).contains(sentence) ? true : null);
        StartTest.save(main, "chat-subject-changed-by-bob");
    }

    /**
     * An emptied subject is not sent, and the server's participant limit (lowered since the app
     * learnt it) refuses a new member with -32170, which the app reports with its known limit.
     */
    @Test
    public void anEmptySubjectAndMembersBeyondTheLimitAreRefused() throws Exception {
        ChatActivity main = openTeamChat();
        ActivityController<ChatSettingsActivity> controller = openSettings(main);
        ChatSettingsActivity settings = controller.get();
        settings.settingsAdapter.subjectInput.setText("");
        backend.memberLimit = 2;
        try {
            click(settings.tabButtons[1]);
            click(settings.settingsAdapter.pageViews[1].findViewById(IdRes.chat_settings_add_members_button));
            AddParticipantsActivity add = started(AddParticipantsActivity.class);
            await(() -> NewChatTest.listed(add).contains("Carol Acme"));
            click(row(add, "Carol Acme"));
            click(add.findViewById(IdRes.add_participants_choose_button));
            returnResult(settings, add);
            assertEquals(settings.getString(StringResourceIds.hash_cc1c413b9fc3ffb8162f53e15bb2f873) + " (50)",
                    await(ShadowToast::getTextOfLatestToast));
        } finally {
            backend.memberLimit = 50;
        }
        Chat chat = main.chatView.chat;
        assertNull(memberType(chat, "carol@localhost"));
        leave(controller);
        Thread.sleep(1000);
        assertEquals("Team", ApiClient.getInstance(main).findChat(chat.getAccount(), chat.getJid()).getSubject());
        assertTrue(bobSees.toString(), bobSees.isEmpty());
    }

    /** The chat's guest access shows its dial-in code; the owner resets it and the panel shows the new one. */
    @Test
    public void guestAccessIsReset() throws Exception {
        ChatActivity main = openTeamChat();
        Chat chat = main.chatView.chat;
        String code = chat.getGuestAccessCode();
        click(main.chatView.chatTitleGuestAccess);
        CustomTextView text = main.chatPopup.textView;
        String shown = code.substring(0, 3) + " " + code.substring(3, 6) + " " + code.substring(6);
        assertTrue(text.getText().toString(), text.getText().toString().contains(shown));
        click(main.chatPopup.contentView.findViewById(IdRes.guest_access_reset_button));
        answer(DialogInterface.BUTTON_POSITIVE);
        String renewed = await(() -> {
            String now = ApiClient.getInstance(main).findChat(chat.getAccount(), chat.getJid()).getGuestAccessCode();
            return code.equals(now) ? null : now;
        });
        await(() -> text.getText().toString().contains(renewed.substring(0, 3) + " " + renewed.substring(3, 6) + " " + renewed.substring(6)));
        String link = "/msrv/guest/" + ApiClient.getInstance(main).findChat(chat.getAccount(), chat.getJid()).getGuestAccessUrlCode();
        assertTrue(text.getText().toString(), text.getText().toString().contains(link));
    }

    /** The row of a user in a list of users on the screen. */
    static UserThumbnail row(android.app.Activity activity, String name) {
        return Screens.find(activity, UserThumbnail.class, row -> name.equals(String.valueOf(row.getUserInfo())));
    }

    /** Taps a member's row and picks an entry of the menu it opens. */
    static void chooseFromMenu(ChatSettingsActivity settings, String member, int entry) throws Exception {
        click(await(() -> row(settings, member)));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (String.valueOf(items.getItem(i)).equals(settings.getString(entry))) {
                shadowOf(menu).clickOnItem(i);
                Screens.idle();
                return;
            }
        }
        throw new AssertionError("no entry " + settings.getString(entry));
    }

    /** The member's role in the chat as the app stores it; null once not a member. */
    static ChatMemberType memberType(Chat chat, String jid) throws Exception {
        UserInfo user = ApiClient.getInstance(RuntimeEnvironment.getApplication()).getUserInfo(chat.getAccount(), jid);
        ChatMember member = DatabaseManager.getInstance().getChatMember(chat.getId(), user.getId());
        return member == null ? null : member.getChatMemberType();
    }
}
