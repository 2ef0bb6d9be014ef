package com.rensator.android.library.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.xmpp.extensions.DeletedExtension;
import com.rensator.android.library.xmpp.extensions.LikedExtension;
import com.rensator.messenger.services.ChatService;

import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.AppConfig;
import app.emoji.AppPreferences;
import backend.Backend;
import gallalio.GallaLio;

/**
 * Two accounts exchange messages through prosody (stubs/prosody/start.sh; .ci/run starts it). Bob is
 * the app: logged in through ApiClient, connected by his XmppConnection, whose listeners store what
 * comes in. The app keeps one token secret (its XMPP password) per process, so Alice, logged in
 * through ApiClient first, then talks over a plain Smack connection of the test with that secret,
 * sending the stanzas the app sends (ApiClient's send paths, XmppConnection.sendChatMessage).
 */
@RunWith(RobolectricTestRunner.class)
public class XmppExchangeTest {
    private static Backend backend;
    private XMPPTCPConnection alice;
    private XmppConnection bob;

    /** Before the Application starts, so that its AppConfig names the backend replacement. */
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
    public void tearDown() {
        if (bob != null) bob.close(true);
        if (alice != null) alice.disconnect();
    }

    @Test
    public void messagesAreStoredAndLikesAndDeletesChangeThem() throws Exception {
        backend.addUser("alice", "secret-a", "Alice", "Smith");
        backend.addUser("bob", "secret-b", "Bob", "Jones");
        Application app = RuntimeEnvironment.getApplication();
        ApiClient client = ApiClient.getInstance(app);
        AppConfig config = AppConfig.getInstance();

        assertTrue(client.login("alice", "secret-a"));
        String aliceSecret = AppPreferences.getInstance(app).getStringSetting(".token_secret", "");
        alice = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(config.xmppDomain).setHostAddress(InetAddress.getByName(config.host)).setPort(config.xmppPort)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setCustomX509TrustManager(GallaLio.getTrustManager(config.host)).build());
        alice.connect().login("alice", aliceSecret, Resourcepart.from("test"));

        assertTrue(client.login("bob", "secret-b"));
        Account account = client.syncAccounts().get(0);
        Robolectric.setupService(ChatService.class);
        bob = client.getXmppConnection(account, true);
        bob.connect();
        assertEquals(1, bob.state);

        // 1:1: Bob opens the conversation with Alice, she writes, his app stores it there
        Chat conversation = client.loadChat("alice@localhost", account, false);
        Message chat = new Message();
        chat.setStanzaId(XmppConnection.generateId());
        chat.setType(Message.Type.chat);
        chat.setBody("hello bob");
        chat.setTo(JidCreate.from("bob@localhost"));
        alice.sendStanza(chat);
        MessageData stored = await(() -> client.getMessageData(chat.getStanzaId(), conversation));
        assertEquals("hello bob", stored.getMessage());
        assertEquals("alice@localhost", stored.getUserJid());

        // group: Bob's thread with Alice, both in its room
        HashMap<String, Object> params = new HashMap<>();
        params.put("subject", "team");
        params.put("extraMembers", Collections.singletonList("alice@localhost"));
        String threadJid = (String) client.apiClient.call(params, "chat", "createThread");
        assertNotNull(bob.joinRoom(threadJid));
        MultiUserChat room = MultiUserChatManager.getInstanceFor(alice).getMultiUserChat(JidCreate.entityBareFrom(threadJid));
        room.join(room.getEnterConfigurationBuilder(Resourcepart.from("alice@localhost")).requestNoHistory().build());
        Message group = room.createMessage();
        group.setStanzaId(XmppConnection.generateId());
        group.setBody("hello team");
        room.sendMessage(group);
        Chat thread = client.findChatByJid(threadJid, account, false, false);
        MessageData groupStored = await(() -> client.getMessageData(group.getStanzaId(), thread));
        assertEquals("hello team", groupStored.getMessage());

        // Alice likes the group message and deletes the 1:1 one, as ApiClient sends them
        Message like = room.createMessage();
        like.setStanzaId(XmppConnection.generateStanzaId());
        like.addExtension(new LikedExtension(group.getStanzaId()));
        room.sendMessage(like);
        Message delete = new Message();
        delete.setStanzaId(XmppConnection.generateStanzaId());
        delete.setType(Message.Type.chat);
        delete.addExtension(new DeletedExtension(chat.getStanzaId()));
        delete.setTo(JidCreate.from("bob@localhost"));
        alice.sendStanza(delete);
        await(() -> client.getMessageData(group.getStanzaId(), thread).getNumLikes() == 1L ? true : null);
        await(() -> client.getMessageData(chat.getStanzaId(), conversation).isDeleted() ? true : null);
        assertEquals("", client.getMessageData(chat.getStanzaId(), conversation).getMessage());
    }

    /** The first non-null answer within 10 s. */
    private static <T> T await(Callable<T> check) throws Exception {
        for (int i = 0; i < 100; i++) {
            T value = check.call();
            if (value != null) return value;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }
}
