package com.rensator.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.model.UserInfo;
import com.rensator.android.library.xmpp.XmppConnection;
import com.rensator.android.library.xmpp.extensions.LikedExtension;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.config.AppConfig;
import app.ui2.UserThumbnail;
import backend.Backend;
import t1.BaseActivity;

/**
 * Bob writes to the group chat he shares with Alice and Carol; Carol reads it and Bob likes it.
 * Alice, signed in on the app, opens the message's details: who saw it, who liked it; for a message
 * the server does not know, the details tell the failure.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailsActivityTest {
    static Backend backend;
    private XMPPTCPConnection bob;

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

    @After
    public void disconnect() {
        if (bob != null) bob.disconnect();
        StartTest.closeApp();
    }

    /** Opens the details screen of the message in a mode, as the message's actions do. */
    static DetailsActivity open(BaseActivity from, MessageData message, int mode) {
        from.openMessageDetails(message, mode);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(DetailsActivity.class, next).setup().get();
    }

    static List<String> names(DetailsActivity details) throws Exception {
        return ForwardActivityTest.await(() -> {
            List<String> names = new ArrayList<>();
            for (int i = 0; i < details.listView.getChildCount(); i++) {
                if (details.listView.getChildAt(i) instanceof UserThumbnail) {
                    UserInfo user = ((UserThumbnail) details.listView.getChildAt(i)).getUserInfo();
                    names.add(user.getFirstName());
                }
            }
            return names.isEmpty() ? null : names;
        });
    }

    @Test
    public void detailsShowWhoSawAndWhoLikedAMessage() throws Exception {
        backend.addUser("alice", "secret-a", "Alice", "Smith");
        backend.addUser("bob", "secret-b", "Bob", "Jones");
        backend.addUser("carol", "secret-c", "Carol", "Diaz");
        Application app = RuntimeEnvironment.getApplication();
        ApiClient client = ApiClient.getInstance(app);
        bob = ForwardActivityTest.connect(client, "bob", "secret-b");
        assertTrue(client.login("alice", "secret-a"));
        BaseActivity main = (BaseActivity) StartTest.launch("details-main");
        // the account is stored by the sync that the start runs in the background
        Account account = ForwardActivityTest.await(client::getCurrentAccount);
        HashMap<String, Object> params = new HashMap<>();
        params.put("userJid", account.getJid());
        params.put("subject", "team");
        params.put("extraMembers", Arrays.asList("bob@localhost", "carol@localhost"));
        String threadJid = (String) client.apiClient.call(params, "chat", "createThread");
        Chat team = client.findChatByJid(threadJid, account, false, true);
        assertNotNull(ForwardActivityTest.connected(client, account).joinRoom(threadJid));

        // Bob writes through his app (the backend stores it, prosody carries it), Carol reads it
        MultiUserChat room = MultiUserChatManager.getInstanceFor(bob).getMultiUserChat(JidCreate.entityBareFrom(threadJid));
        room.join(room.getEnterConfigurationBuilder(Resourcepart.from("bob@localhost")).requestNoHistory().build());
        Message hello = room.createMessage();
        hello.setStanzaId(XmppConnection.generateId());
        hello.setBody("hello team");
        HashMap<String, Object> message = new HashMap<>();
        message.put("userJid", "bob@localhost");
        message.put("threadJid", threadJid);
        message.put("referenceId", hello.getStanzaId());
        message.put("message", "hello team");
        backend.call("bob@localhost", "chat", "addMessage", message);
        room.sendMessage(hello);
        HashMap<String, Object> seen = new HashMap<>();
        seen.put("userJid", "carol@localhost");
        seen.put("threadJid", threadJid);
        backend.call("carol@localhost", "chat", "setLastSeen", seen);
        MessageData stored = ForwardActivityTest.await(() -> client.getMessageData(hello.getStanzaId(), team));

        DetailsActivity seenBy = open(main, stored, 1);
        assertEquals(Arrays.asList("Bob", "Carol"), names(seenBy));
        StartTest.save(seenBy, "details-seen");

        Message like = room.createMessage();
        like.setStanzaId(XmppConnection.generateStanzaId());
        like.addExtension(new LikedExtension(hello.getStanzaId()));
        room.sendMessage(like);
        MessageData liked = ForwardActivityTest.await(() -> client.getMessageData(hello.getStanzaId(), team).getNumLikes() == 1L ? client.getMessageData(hello.getStanzaId(), team) : null);
        DetailsActivity likes = open(main, liked, 3);
        assertEquals(Arrays.asList("Bob"), names(likes));
        assertEquals("Liked by 1 user", likes.labelView.getText().toString());

        // a message the server does not know: the list stays empty and the failure is told
        DetailsActivity unknown = open(main, client.createMessage("not on the server", team, null, null, null), 1);
        ForwardActivityTest.await(() -> unknown.adapter.loading ? null : true);
        assertEquals(app.getString(com.rensator.android.library.StringResourceIds.ERROR_OPERATION_FAILED), ShadowToast.getTextOfLatestToast());
    }
}
