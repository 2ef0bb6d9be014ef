package com.rensator.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.xmpp.XmppConnection;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.config.AppConfig;
import app.ui.IdRes;
import app.ui.ResourceKeys;
import app.ui2.ChatListItem;
import backend.Backend;
import gallalio.GallaLio;
import t1.BaseActivity;

/**
 * Alice, signed in on the app, forwards one of her messages from her chat with Bob to their group
 * chat; Bob, a plain Smack connection in the group's room, receives it there (Send without a chosen
 * chat is refused). A message with a file goes through the server's forwardMessage.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForwardActivityTest {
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

    /** The other side: signs in at the backend without the app's store and connects to prosody. */
    static XMPPTCPConnection connect(ApiClient client, String username, String password) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("consumerKey", AppConfig.getInstance().consumerKey);
        params.put("username", username);
        params.put("password", ApiClient.hashSha512(password));
        String secret = (String) ((Map<?, ?>) client.apiClient.call(params, "auth", "login")).get("token_secret");
        AppConfig config = AppConfig.getInstance();
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(config.xmppDomain).setHostAddress(InetAddress.getByName(config.host)).setPort(config.xmppPort)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setCustomX509TrustManager(GallaLio.getTrustManager(config.host)).build());
        connection.connect().login(username, secret, Resourcepart.from("test"));
        return connection;
    }

    /** The app's own XMPP connection of the account, once it is up. */
    static XmppConnection connected(ApiClient client, Account account) throws Exception {
        return await(() -> client.getXmppConnection(account, false) != null && client.getXmppConnection(account, false).state == 1
                ? client.getXmppConnection(account, false) : null);
    }

    /** The first non-null answer within 10 s, running the main looper (and its clock) meanwhile. */
    static <T> T await(Callable<T> check) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T value = check.call();
            if (value != null) return value;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /** The row of a chat in a list of chats (the server keeps the chats of the class's earlier tests). */
    static View rowOf(android.widget.ListView list, Chat chat) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (chat.equals(((ChatListItem) list.getChildAt(i)).getChat())) return list.getChildAt(i);
        }
        throw new AssertionError("no row for " + chat.getJid());
    }

    @Test
    public void forwardedMessageAppearsInTheChosenChat() throws Exception {
        backend.addUser("alice", "secret-a", "Alice", "Smith");
        backend.addUser("bob", "secret-b", "Bob", "Jones");
        Application app = RuntimeEnvironment.getApplication();
        ApiClient client = ApiClient.getInstance(app);
        bob = connect(client, "bob", "secret-b");
        assertTrue(client.login("alice", "secret-a"));
        Activity main = StartTest.launch("forward-main");
        Account account = client.getCurrentAccount();
        Chat conversation = client.loadChat("bob@localhost", account, false);
        HashMap<String, Object> params = new HashMap<>();
        params.put("userJid", account.getJid());
        params.put("subject", "team");
        params.put("extraMembers", Collections.singletonList("bob@localhost"));
        String threadJid = (String) client.apiClient.call(params, "chat", "createThread");
        Chat team = client.findChatByJid(threadJid, account, false, true);
        MultiUserChat room = MultiUserChatManager.getInstanceFor(bob).getMultiUserChat(JidCreate.entityBareFrom(threadJid));
        BlockingQueue<String> received = new ArrayBlockingQueue<>(10);
        room.addMessageListener(message -> received.add(message.getBody()));
        room.join(room.getEnterConfigurationBuilder(Resourcepart.from("bob@localhost")).requestNoHistory().build());
        connected(client, account);
        MessageData message = client.createMessage("see you at noon", conversation, null, null, null);

        // the message's Forward action, then the team row and Send
        ((BaseActivity) main).forwardMessage(message);
        Intent next = shadowOf(app).getNextStartedActivity();
        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        StartTest.save(forward, "forward");
        View row = forward.chatList.getChildAt(0);
        assertEquals(team, ((ChatListItem) row).getChat());
        assertEquals(1, forward.chatAdapter.getCount());
        forward.findViewById(IdRes.forward_chats_next_button).performClick();
        assertEquals(forward.getString(StringResourceIds.forward_no_receivers_selected),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        row.performClick();
        forward.findViewById(IdRes.forward_chats_next_button).performClick();
        await(() -> forward.isFinishing() ? true : null);

        assertEquals("Forwarded to team", ShadowToast.getTextOfLatestToast());
        assertEquals(team.getId(), shadowOf(forward).getResultIntent().getLongExtra(app.getString(ResourceKeys.key_chat_id), -1));
        assertEquals("see you at noon", received.poll(10, TimeUnit.SECONDS));
        assertEquals("see you at noon", client.getMessagePage(team, 0).get(0).getMessage());
    }

    @Test
    public void aMessageWithItsFileIsForwardedThroughTheServer() throws Exception {
        backend.addUser("alice", "secret-a", "Alice", "Smith");
        backend.addUser("bob", "secret-b", "Bob", "Jones");
        Application app = RuntimeEnvironment.getApplication();
        ApiClient client = ApiClient.getInstance(app);
        assertTrue(client.login("alice", "secret-a"));
        BaseActivity main = (BaseActivity) StartTest.launch("forward-main");
        Account account = client.getCurrentAccount();
        Chat conversation = client.loadChat("bob@localhost", account, false);
        HashMap<String, Object> params = new HashMap<>();
        params.put("userJid", account.getJid());
        params.put("subject", "team");
        params.put("extraMembers", Collections.singletonList("bob@localhost"));
        String threadJid = (String) client.apiClient.call(params, "chat", "createThread");
        Chat team = client.findChatByJid(threadJid, account, false, true);

        // Bob sends Alice the minutes with a file; her app fetches their conversation
        HashMap<String, Object> sent = new HashMap<>();
        sent.put("userJid", "bob@localhost");
        sent.put("conversation", "alice@localhost");
        sent.put("referenceId", "minutes-1");
        sent.put("message", "the minutes");
        sent.put("attachments", Collections.singletonList(backend.addAttachment("bob@localhost", "minutes.txt", "text/plain", "agreed".getBytes())));
        backend.call("bob@localhost", "chat", "addChatMessageWithAttachments", sent);
        for (MessageData m : client.apiClient.getMessages(client.getConversation(conversation), 0, account.getJid())) {
            client.processMessage(conversation, m);
        }
        MessageData minutes = client.getMessageData("minutes-1", conversation);

        // Forward, "the message and the files", the team row, Send
        main.forwardMessage(minutes);
        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, forward.modeLayout.getVisibility());
        StartTest.save(forward, "forward-mode");
        forward.findViewById(IdRes.forward_both_layout).performClick();
        StartTest.save(forward, "forward-file");
        rowOf(forward.chatList, team).performClick();
        forward.findViewById(IdRes.forward_chats_next_button).performClick();
        await(() -> forward.isFinishing() ? true : null);
        assertEquals("Forwarded to team", ShadowToast.getTextOfLatestToast());

        MessageData copy = client.getMessagePage(team, 0).get(0);
        assertEquals("the minutes", copy.getMessage());
        assertEquals("minutes.txt", copy.getAttachments().get(0).getName());
        HashMap<String, Object> read = new HashMap<>();
        read.put("userJid", "bob@localhost");
        read.put("threadJid", threadJid);
        Map<?, ?> atBob = (Map<?, ?>) ((java.util.List<?>) backend.call("bob@localhost", "chat", "getMessages", read)).get(0);
        assertEquals("the minutes", atBob.get("message"));
        assertEquals("minutes.txt", ((Map<?, ?>) ((java.util.List<?>) atBob.get("attachments")).get(0)).get("name"));

        // the file alone, as its own Forward action hands it on, goes straight to the chat list
        Intent alone = new Intent(app, ForwardActivity.class).putExtra(app.getString(ResourceKeys.key_attachment_id), minutes.getAttachments().get(0).getId());
        ForwardActivity file = Robolectric.buildActivity(ForwardActivity.class, alone).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        rowOf(file.chatList, team).performClick();
        file.findViewById(IdRes.forward_chats_next_button).performClick();
        StartTest.save(file, "forward-file-alone");
        file.findViewById(IdRes.forward_summary_send_button).performClick();
        await(() -> file.isFinishing() ? true : null);
        assertEquals(team.getId(), shadowOf(file).getResultIntent().getLongExtra(app.getString(ResourceKeys.key_chat_id), -1));
        connected(client, account);
        await(() -> ((java.util.List<?>) backend.call("bob@localhost", "chat", "getMessages", read)).size() == 2 ? true : null);
    }
}
