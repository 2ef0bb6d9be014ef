package com.rensator.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.xmpp.extensions.AnswerExtension;
import com.rensator.android.library.xmpp.extensions.DeletedExtension;
import com.rensator.android.library.xmpp.extensions.LikedExtension;
import com.rensator.android.library.xmpp.extensions.RequestExtension;
import com.rensator.android.library.xmpp.extensions.RuleExtension;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.xmpp.XmppConnection;
import com.rensator.messenger.components.ActionButton;
import com.rensator.messenger.components.ChatView;
import com.rensator.messenger.components.MainView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;

import app.config.AppConfig;
import app.emoji.AppPreferences;
import app.media.MediaUtils;
import app.model.MessageStatus;
import app.model.StatusType;
import app.ui.IdRes;
import app.ui2.ChatListItem;
import app.ui2.ChatMessageView;
import app.ui2.DateRangePopup;
import app.ui2.OptionSpan;
import app.ui2.PanelPopup;
import app.ui2.SearchResultView;
import app.ui2.StatusMessageView;
import backend.Backend;
import gallalio.GallaLio;

/**
 * The chat list and a conversation as Alice drives them in the app, signed in from the launcher;
 * Bob is the other side: direct calls on the backend replacement and a plain Smack connection
 * through prosody (stubs/prosody/start.sh).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatsTest {
    static Backend backend;
    String alice, bob, thread;
    XMPPTCPConnection bobXmpp;
    /** Bob's messages with a body, and all of them. */
    final LinkedBlockingQueue<Message> toBob = new LinkedBlockingQueue<>(), toBobAll = new LinkedBlockingQueue<>();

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

    /** Alice and Bob of one company; Bob wrote to Alice and to their thread "team". */
    @Before
    public void seed() throws Exception {
        // a backend with nothing from the tests before, where the app looks for it
        int port = backend.port();
        backend.stop();
        backend = new Backend().start(port);
        alice = backend.addUser("alice", "secret-a", "Alice", "Smith");
        bob = backend.addUser("bob", "secret-b", "Bob", "Jones");
        backend.setCompany(alice, "c1", "Acme");
        backend.setCompany(bob, "c1", "Acme");
        bobSays(alice, "r-1", "hello alice");
        thread = (String) bobCalls("createThread", "subject", "team", "extraMembers", List.of(alice));
        bobCalls("addMessage", "threadJid", thread, "referenceId", "r-2", "message", "hello team");
        assertTrue(ApiClient.getInstance(RuntimeEnvironment.getApplication()).login("alice", "secret-a"));
        // the consent screen is not this test's job
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).putBoolean(".report_asked_consent", true);
    }

    @After
    public void tearDown() {
        if (bobXmpp != null) bobXmpp.disconnect();
        Account account = ApiClient.getInstance(RuntimeEnvironment.getApplication()).getCurrentAccount();
        XmppConnection connection = XmppConnection.getConnection(account);
        if (connection != null) connection.close(true);
    }

    @Test
    public void listShowsBothChats() throws Exception {
        MainActivity main = openMain();
        List<String> titles = new ArrayList<>();
        for (ChatListItem row : rows(main)) titles.add(row.titleView.getText().toString());
        assertTrue(titles.toString(), titles.contains("Bob Jones") && titles.contains("team"));
        StartTest.save(main, "chats-list");
    }

    @Test
    public void sentTextReachesBobAndIsConfirmed() throws Exception {
        connectBob();
        ChatView chat = openChat(openMain(), "Bob Jones");
        chat.messageInput.setText("hi bob");
        chat.sendButton.performClick();
        Message got = await(toBob::poll);
        assertEquals("hi bob", got.getBody());
        assertTrue(texts(chat.messagesListView).contains("hi bob"));
        // Bob's client receipts it: the message is confirmed
        ApiClient client = ApiClient.getInstance(RuntimeEnvironment.getApplication());
        await(() -> client.getMessageData(got.getStanzaId(), chat.chat).getStatus() == MessageStatus.SENT_CONFIRMED ? true : null);
    }

    @Test
    public void receivedMessageAppearsAtOnce() throws Exception {
        connectBob();
        ChatView chat = openChat(openMain(), "Bob Jones");
        Message message = new Message(JidCreate.from(alice), Message.Type.chat);
        message.setStanzaId(XmppConnection.generateId());
        message.setBody("are you there?");
        bobXmpp.sendStanza(message);
        await(() -> texts(chat.messagesListView).contains("are you there?") ? true : null);
    }

    @Test
    public void tapLikesAMessageInTheThread() throws Exception {
        MultiUserChat room = bobJoins();
        LinkedBlockingQueue<Message> inRoom = new LinkedBlockingQueue<>();
        room.addMessageListener(inRoom::add);
        ChatView chat = openChat(openMain(), "team");
        ChatMessageView bubble = bubble(chat, "hello team");
        bubble.messageTextView.performClick();
        Message like = await(() -> {
            Message m = inRoom.poll();
            return m == null || m.getExtension("liked", "urn:xmpp:rensator") == null ? null : m;
        });
        assertEquals("r-2", ((LikedExtension) like.getExtension("liked", "urn:xmpp:rensator")).referenceId);
        // the room hands the like back: Alice sees it counted
        await(() -> bubble(chat, "hello team").likeTextView.getText().toString().startsWith("1 ") ? true : null);
        // and the server keeps it with the message
        await(() -> String.valueOf(kept("getMessageByReference", "threadJid", thread, "r-2").get("liked")).contains(alice) ? true : null);
    }

    @Test
    public void deletingOwnMessageRetractsIt() throws Exception {
        connectBob();
        ChatView chat = openChat(openMain(), "Bob Jones");
        chat.messageInput.setText("oops");
        chat.sendButton.performClick();
        Message sent = await(toBob::poll);
        // the bubble shows it sent (a message still queued is only deleted here)
        ChatMessageView bubble = await(() -> {
            ChatMessageView b = bubble(chat, "oops");
            return b != null && b.getMessageData().getStatus() != MessageStatus.QUEUED ? b : null;
        });
        chooseFromContextMenu(bubble, StringResourceIds.hash_f0a56e00294cd939b5428eaa856da231);
        confirm(StringResourceIds.hash_b437db8f93e6566f957086e47ce03cd8);
        Message delete = await(() -> {
            Message m = toBobAll.poll();
            return m == null || m.getExtension("deleted", "urn:xmpp:rensator") == null ? null : m;
        });
        assertEquals(sent.getStanzaId(), ((DeletedExtension) delete.getExtension("deleted", "urn:xmpp:rensator")).referenceId);
        await(() -> texts(chat.messagesListView).contains("oops") ? null : true);
        // the server keeps the message deleted
        await(() -> Boolean.TRUE.equals(kept("getChatMessageByReference", "conversation", bob, sent.getStanzaId()).get("deleted")) ? true : null);
    }

    @Test
    public void searchFindsMessagesAndOpensOneWhereItIs() throws Exception {
        for (int i = 0; i < 25; i++) bobSays(alice, "old-" + i, "older " + i);
        // later by more than the app's clock offset, which it reads from the whole-second Date header
        Thread.sleep(1100);
        bobSays(alice, "r-3", "hello again");
        MainActivity main = openMain();
        MainView mainView = main.findViewById(IdRes.main_view);
        mainView.zoomImage.performClick();
        mainView.searchField.setText("again");
        SearchResultView result = await(() -> {
            for (int i = 0; i < mainView.chatListView.getChildCount(); i++) {
                View row = mainView.chatListView.getChildAt(i);
                if (row instanceof SearchResultView && texts(row).toString().contains("hello again")) return (SearchResultView) row;
            }
            return null;
        });
        StartTest.save(main, "chats-search");
        // the message opens in its chat, with the history before it (a page of 20)
        result.performClick();
        ChatView chat = chatActivity().findViewById(IdRes.chat_view);
        await(() -> chat.messagesAdapter.messages.size() == 21 ? true : null);
        List<String> shown = texts(chat.messagesListView);
        assertTrue(shown.toString(), shown.contains("hello again") && shown.contains("older 24"));
    }

    /** Bob's live message in the thread reaches the server by XMPP alone: Alice's search finds a word of it. */
    @Test
    public void searchFindsAWordOfALiveMessage() throws Exception {
        MultiUserChat room = bobJoins();
        MainActivity main = openMain();
        Message live = room.createMessage();
        live.setStanzaId(XmppConnection.generateId());
        live.setBody("meet at the lighthouse");
        room.sendMessage(live);
        await(() -> kept("getMessageByReference", "threadJid", thread, live.getStanzaId()).isEmpty() ? null : true);
        MainView mainView = main.findViewById(IdRes.main_view);
        mainView.zoomImage.performClick();
        mainView.searchField.setText("lighthouse");
        await(() -> {
            for (int i = 0; i < mainView.chatListView.getChildCount(); i++) {
                View row = mainView.chatListView.getChildAt(i);
                if (row instanceof SearchResultView && texts(row).toString().contains("meet at the lighthouse")) return row;
            }
            return null;
        });
        StartTest.save(main, "chats-search-live");
    }

    /** Alice's text reaches Bob's client, which receipts it: the message's details list Bob among those who received it. */
    @Test
    public void detailsOfASentTextListBobWhoReceivedIt() throws Exception {
        connectBob();
        ChatView chat = openChat(openMain(), "Bob Jones");
        chat.messageInput.setText("did you get this?");
        chat.sendButton.performClick();
        Message got = await(toBob::poll);
        ApiClient client = ApiClient.getInstance(RuntimeEnvironment.getApplication());
        MessageData sent = await(() -> client.getMessageData(got.getStanzaId(), chat.chat).getStatus() == MessageStatus.SENT_CONFIRMED
                ? client.getMessageData(got.getStanzaId(), chat.chat) : null);
        DetailsActivity details = DetailsActivityTest.open(shownChat.get(), sent, 1);
        assertEquals(List.of("Alice", "Bob"), DetailsActivityTest.names(details));
        StartTest.save(details, "details-received");
    }

    @Test
    public void historyPagesBackAtTheTop() throws Exception {
        // 30 of Alice's own messages, all seen: the chat opens with the newest page of 20
        Map<String, Object> p = new HashMap<>();
        for (int i = 0; i < 30; i++) {
            p.put("conversation", bob);
            p.put("referenceId", "own-" + i);
            p.put("message", "note " + i);
            backend.call(alice, "chat", "addChatMessage", p);
        }
        ChatView chat = openChat(openMain(), "Bob Jones");
        await(() -> chat.messagesAdapter.messages.size() == 20 ? true : null);
        assertTrue(texts(chat.messagesListView).contains("note 29"));
        chat.messagesListView.setSelection(0);
        await(() -> chat.messagesAdapter.messages.size() == 31 && chat.messagesAdapter.hasBeginning ? true : null);
    }

    @Test
    public void messageQueuedOfflineGoesOutOnReconnect() throws Exception {
        connectBob();
        ChatView chat = openChat(openMain(), "Bob Jones");
        // the start's reconnect check (1.5 s after its connect) is over: here a socket opens with the
        // network reported down, and a check after the drop would sign in again
        ApiClient client = ApiClient.getInstance(RuntimeEnvironment.getApplication());
        await(() -> client.handler.hasCallbacks(client.reconnectTask) ? null : true);
        setNetwork(false);
        chat.messageInput.setText("while away");
        chat.sendButton.performClick();
        ChatMessageView bubble = await(() -> bubble(chat, "while away"));
        for (int i = 0; i < 10; i++) {
            idle();
            Thread.sleep(100);
        }
        assertEquals(MessageStatus.QUEUED, bubble.getMessageData().getStatus());
        assertTrue(toBob.isEmpty());
        setNetwork(true);
        assertEquals("while away", await(toBob::poll).getBody());
    }

    @Test
    public void expiredMessageDisappears() throws Exception {
        connectBob();
        ChatView chat = openChat(openMain(), "Bob Jones");
        Message message = new Message(JidCreate.from(alice), Message.Type.chat);
        message.setStanzaId(XmppConnection.generateId());
        message.setBody("self-destructing");
        Date lifespan = new Date(System.currentTimeMillis() + 3000);
        message.addExtension(new RuleExtension(lifespan));
        bobXmpp.sendStanza(message);
        await(() -> texts(chat.messagesListView).contains("self-destructing") ? true : null);
        // the server keeps it with its lifespan
        assertEquals(lifespan.getTime(), Instant.parse((String) await(() -> kept("getChatMessageByReference", "conversation", bob, message.getStanzaId()).get("lifespan"))).toEpochMilli());
        // Android rings the lifespan alarm when the time is up: the message leaves the screen and the store
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ApiClient client = ApiClient.getInstance(RuntimeEnvironment.getApplication());
        await(() -> {
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                if (alarm.getTriggerAtMs() <= System.currentTimeMillis()) shadowOf(alarms).fireAlarm(alarm);
            }
            return texts(chat.messagesListView).contains("self-destructing") || client.getMessageData(message.getStanzaId(), chat.chat) != null ? null : true;
        });
    }

    /** Carol, new to Alice, writes while Alice is away from the main screen: her chat is listed on return. */
    @Test
    public void chatArrivingWhileAwayIsListedOnReturn() throws Exception {
        String carol = backend.addUser("carol", "secret-c", "Carol", "White");
        backend.setCompany(carol, "c1", "Acme");
        MainActivity main = openMain();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        // Carol's app opens her chat with Alice, which makes their conversation at the server
        backend.call(carol, "chat", "getConversation", new HashMap<>(Map.of("conversation", alice)));
        XMPPTCPConnection carolXmpp = xmpp();
        carolXmpp.connect().login("carol", secret("carol", "secret-c"), Resourcepart.from("test"));
        Message message = new Message(JidCreate.from(alice), Message.Type.chat);
        message.setStanzaId(XmppConnection.generateId());
        message.setBody("hi, I am Carol");
        carolXmpp.sendStanza(message);
        ApiClient client = ApiClient.getInstance(RuntimeEnvironment.getApplication());
        await(() -> client.findChat(client.getCurrentAccount(), carol));
        carolXmpp.disconnect();
        instrumentation.callActivityOnRestart(main);
        instrumentation.callActivityOnStart(main);
        instrumentation.callActivityOnResume(main);
        await(() -> titles(main).contains("Carol White") ? true : null);
        StartTest.save(main, "chats-on-return");
    }

    @Test
    public void rowMenuAndIconsMarkChatsAndFiltersNarrowTheList() throws Exception {
        bobCalls("closeThread", "threadJid", thread);
        MainActivity main = openMain();
        MainView mainView = main.findViewById(IdRes.main_view);
        // important from the row's menu, bookmarked by the row's star
        row(main, "Bob Jones").performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem important = menu.getMenu().findItem(IdRes.chat_menu_item_priority);
        assertEquals(main.getString(StringResourceIds.priority_activate), important.getTitle().toString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(important);
        row(main, "Bob Jones").starIcon.performClick();
        await(() -> Boolean.TRUE.equals(aliceSees(bob).get("important")) && Boolean.TRUE.equals(aliceSees(bob).get("bookmark")) ? true : null);
        selectFilter(mainView, StringResourceIds.chat_list_filter_5);
        await(() -> titles(main).equals(List.of("Bob Jones")) ? true : null);
        selectFilter(mainView, StringResourceIds.chat_list_filter_3);
        await(() -> titles(main).equals(List.of("team")) ? true : null);
        // the closed thread is left from its menu: hidden at the server, gone from the list
        row(main, "team").performLongClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(IdRes.chat_menu_item_leave));
        confirm(StringResourceIds.are_you_sure_question);
        await(() -> Boolean.TRUE.equals(aliceSees(thread).get("hidden")) ? true : null);
        await(() -> titles(main).contains("team") ? null : true);
        // with every chat shown again, the next start lists Bob's conversation only
        selectFilter(mainView, StringResourceIds.messenger_view_attachments_type_all);
        MainActivity again = (MainActivity) StartTest.launch("chats-after-hide");
        await(() -> titles(again).equals(List.of("Bob Jones")) ? true : null);
    }

    @Test
    public void accountStatusIsReadAndSetFromTheActionBar() throws Exception {
        MainActivity main = openMain();
        ApiClient client = ApiClient.getInstance(RuntimeEnvironment.getApplication());
        // the status the backend keeps for the account, not offline
        assertEquals(StatusType.ONLINE, client.getCurrentAccount().getStatus());
        main.actionBar.statusButton.performClick();
        idle();
        // the status panel's rows: online, busy, away, offline
        LinearLayout panel = (LinearLayout) PanelPopup.statusPanelLayout.getChildAt(0);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < panel.getChildCount(); i++) if (panel.getChildAt(i).hasOnClickListeners()) rows.add(panel.getChildAt(i));
        rows.get(2).performClick();
        await(() -> "away".equals(((Map<?, ?>) ((List<?>) backend.call(alice, "user", "getAccounts", new HashMap<>())).get(0)).get("status")) ? true : null);
        await(() -> main.actionBar.statusView.statusType == StatusType.AWAY ? true : null);
        assertEquals(StatusType.AWAY, client.getCurrentAccount().getStatus());
    }

    @Test
    public void typingShowsComposingDraftsStayAndOpeningMarksRead() throws Exception {
        connectBob();
        MainActivity main = openMain();
        assertEquals(View.VISIBLE, row(main, "Bob Jones").balloonIcon.getVisibility());
        ChatView chat = openChat(main, "Bob Jones");
        // the conversation was opened: read up to now at the backend, and its row in the list no
        // longer shows it unread
        await(() -> aliceSees(bob).get("lastSeen") != null ? true : null);
        await(() -> titles(main).contains("Bob Jones") && row(main, "Bob Jones").balloonIcon.getVisibility() == View.GONE ? true : null);
        chat.messageInput.setText("half a thought");
        Message state = await(() -> {
            Message m = toBobAll.poll();
            return m == null || m.getExtension(ChatStateExtension.NAMESPACE) == null ? null : m;
        });
        assertEquals(ChatState.composing, ((ChatStateExtension) state.getExtension(ChatStateExtension.NAMESPACE)).getChatState());
        // leaving (back) keeps the draft: another chat starts empty, this one comes back with it
        shownChat.get().onBackPressed();
        shownChat.pause().stop();
        shownChat.destroy();
        idle();
        ChatView team = openChat(main, "team");
        assertEquals("", team.messageInput.getText().toString());
        ChatView again = openChat(main, "Bob Jones");
        assertEquals("half a thought", again.messageInput.getText().toString());
    }

    @Test
    public void mentionPickedFromTheSuggestionsTagsBob() throws Exception {
        MultiUserChat room = bobJoins();
        LinkedBlockingQueue<Message> inRoom = new LinkedBlockingQueue<>();
        room.addMessageListener(inRoom::add);
        ChatView chat = openChat(openMain(), "team");
        chat.messageInput.setText("ask @Bo");
        chat.messageInput.setSelection(chat.messageInput.length());
        idle();
        // the suggestion under the input offers Bob; picking it puts his tag in the text
        int bob = -1;
        for (int i = 0; i < chat.mentionAdapter.getCount(); i++) if (chat.mentionAdapter.getItem(i).toString().startsWith("@Bob")) bob = i;
        assertTrue(bob >= 0);
        chat.messageInput.showDropDown();
        idle();
        chat.messageInput.onCommitCompletion(new CompletionInfo(0, bob, null));
        idle();
        assertEquals("ask [tag=" + this.bob + "] ", chat.messageInput.getText().toString());
        chat.sendButton.performClick();
        Message sent = await(() -> {
            Message m = inRoom.poll();
            return m == null || m.getBody() == null || !m.getBody().startsWith("ask") ? null : m;
        });
        assertEquals("ask [tag=" + this.bob + "]", sent.getBody().trim());
    }

    @Test
    public void answeringBobsQuestionSendsTheChosenOption() throws Exception {
        MultiUserChat room = bobJoins();
        LinkedBlockingQueue<Message> inRoom = new LinkedBlockingQueue<>();
        room.addMessageListener(inRoom::add);
        ChatView chat = openChat(openMain(), "team");
        // Bob's client asks the room, Alice to answer
        Message question = room.createMessage();
        question.setStanzaId("q-1");
        question.setBody("Lunch at noon?");
        question.addExtension(new RequestExtension("msrv:muc:message:request", new JSONObject()
                .put("userJid", bob).put("messageType", "REQUEST_QUESTION").put("payloadUserJids", new JSONArray().put(alice))
                .put("options", new JSONArray().put(new JSONObject().put("name", "yes").put("label", "Yes").put("style", "green"))
                        .put(new JSONObject().put("name", "no").put("label", "No").put("style", "red")))));
        // once the opened chat has joined its room
        await(() -> room.getOccupants().size() == 2 ? true : null);
        room.sendMessage(question);
        StatusMessageView asked = await(() -> {
            for (int i = 0; i < chat.messagesListView.getChildCount(); i++) {
                View child = chat.messagesListView.getChildAt(i);
                if (child instanceof StatusMessageView && ((StatusMessageView) child).buttonsTextView.getText().toString().contains("No")) {
                    return (StatusMessageView) child;
                }
            }
            return null;
        });
        // a tap on "No"
        for (OptionSpan option : ((Spanned) asked.buttonsTextView.getText()).getSpans(0, asked.buttonsTextView.length(), OptionSpan.class)) {
            if (option.key.equals("no")) option.onClick(asked.buttonsTextView);
        }
        Message answer = await(() -> {
            Message m = inRoom.poll();
            return m == null || m.getExtension("answer", "msrv:muc:message:request") == null ? null : m;
        });
        AnswerExtension chosen = (AnswerExtension) answer.getExtension("answer", "msrv:muc:message:request");
        assertEquals("q-1", chosen.referenceId);
        assertEquals(List.of("no"), chosen.answers);
    }

    @Test
    public void exportAsPdfDownloadsTheConversationAndOpensIt() throws Exception {
        MainActivity main = openMain();
        ChatView chat = openChat(main, "Bob Jones");
        assertTrue(chat.chatTitleLayout.performClick());
        idle();
        ChatSettingsActivity settings = Screens.nextController(ChatSettingsActivity.class).get();
        View download = settings.findViewById(IdRes.chat_settings_download_layout);
        assertTrue(download.performClick());
        idle();
        // the date range (the chat's whole life) is accepted as offered
        for (int i = 0; i < DateRangePopup.container.getChildCount(); i++) {
            if (DateRangePopup.container.getChildAt(i) instanceof ActionButton) DateRangePopup.container.getChildAt(i).performClick();
        }
        Intent view = await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
        });
        assertEquals("application/pdf", view.getType());
        File pdf = null;
        for (File f : new File(MediaUtils.baseDir).listFiles()) if (f.getName().startsWith("Bob") && f.getName().endsWith(".pdf")) pdf = f;
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "UTF-8").contains("hello alice"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void onALargeScreenTheChatOpensBesideTheList() throws Exception {
        MainActivity main = openMain();
        ChatView chat = main.findViewById(IdRes.chat_view);
        assertNotNull(chat);
        ListView list = ((MainView) main.findViewById(IdRes.main_view)).chatListView;
        ChatListItem team = row(main, "team");
        list.performItemClick(team, list.getPositionForView(team), 0);
        await(() -> chat.chat != null && chat.chat.getSubject().equals("team") && texts(chat.messagesListView).contains("Bob Jones: hello team") ? true : null);
        for (Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); started != null;
                started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
            assertTrue(started.getComponent() == null || !started.getComponent().getClassName().equals(ChatActivity.class.getName()));
        }
        // the list and the chat side by side
        View lists = main.findViewById(IdRes.right_pane_layout);
        int[] listAt = new int[2], chatAt = new int[2];
        lists.getLocationOnScreen(listAt);
        chat.getLocationOnScreen(chatAt);
        assertTrue(listAt[0] + lists.getWidth() <= chatAt[0] && chat.getWidth() > 0);
        View screen = main.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/chats-large.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // === Driving the screens ===

    MainActivity openMain() throws Exception {
        Activity screen = StartTest.launch("chats-start");
        assertEquals(MainActivity.class, screen.getClass());
        MainActivity main = (MainActivity) screen;
        await(() -> rows(main).size() >= 2 ? true : null);
        // and the start's sync is over (its messages stored), as a user's first tap comes after it
        await(() -> ApiClient.getInstance(main).isSyncing() ? null : true);
        return main;
    }

    ChatView openChat(MainActivity main, String title) throws Exception {
        ListView list = ((MainView) main.findViewById(IdRes.main_view)).chatListView;
        ChatListItem row = null;
        for (ChatListItem item : rows(main)) if (item.titleView.getText().toString().equals(title)) row = item;
        assertNotNull(title, row);
        list.performItemClick(row, list.getPositionForView(row), 0);
        ChatView view = chatActivity().findViewById(IdRes.chat_view);
        await(() -> view.messagesAdapter.getCount() > 1 ? true : null);
        return view;
    }

    /** The ChatActivity that the screen started, kept to leave it. */
    static ActivityController<ChatActivity> shownChat;

    static ChatActivity chatActivity() {
        idle();
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("no ChatActivity started", next);
        } while (!next.getComponent().getClassName().equals(ChatActivity.class.getName()));
        shownChat = Robolectric.buildActivity(ChatActivity.class, next).setup();
        return shownChat.get();
    }

    static ChatMessageView bubble(ChatView chat, String text) {
        for (int i = 0; i < chat.messagesListView.getChildCount(); i++) {
            View child = chat.messagesListView.getChildAt(i);
            if (child instanceof ChatMessageView && ((ChatMessageView) child).getMessageData().getMessage().equals(text)) {
                return (ChatMessageView) child;
            }
        }
        return null;
    }

    /** Long-presses the view and picks the context menu item with this title. */
    static void chooseFromContextMenu(View view, int title) {
        assertTrue(view.performLongClick());
        idle();
        String wanted = view.getResources().getString(title);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            ListView items = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : null;
            for (int i = 0; items != null && i < items.getAdapter().getCount(); i++) {
                if (String.valueOf(items.getAdapter().getItem(i)).equals(wanted)) {
                    shadowOf(items).performItemClick(i);
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no menu item " + wanted);
    }

    /** Presses the first button of the dialog that shows this message. */
    static void confirm(int message) {
        String wanted = RuntimeEnvironment.getApplication().getString(message);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && wanted.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no dialog " + wanted);
    }

    /** The device's network goes down or comes back, as Android tells the app. */
    static void setNetwork(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    static ChatListItem row(MainActivity main, String title) {
        for (ChatListItem row : rows(main)) if (row.titleView.getText().toString().equals(title)) return row;
        throw new AssertionError("no row " + title);
    }

    static List<String> titles(MainActivity main) {
        List<String> titles = new ArrayList<>();
        for (ChatListItem row : rows(main)) titles.add(row.titleView.getText().toString());
        return titles;
    }

    static void selectFilter(MainView mainView, int filter) {
        String wanted = mainView.getResources().getString(filter);
        for (int i = 0; i < mainView.chatFilterSpinner.getCount(); i++) {
            if (wanted.equals(mainView.chatFilterSpinner.getItemAtPosition(i).toString())) mainView.chatFilterSpinner.setSelection(i);
        }
        idle();
    }

    /** The chat (thread jid or partner's jid) as the backend keeps it for Alice. */
    Map<?, ?> aliceSees(String jid) throws Exception {
        Map<String, Object> p = new HashMap<>();
        p.put("itemsPerPage", 100.0);
        for (String method : new String[] {"getChats", "getHiddenChats"}) {
            for (Object chat : (List<?>) backend.call(alice, "chat", method, p)) {
                if (jid.equals(((Map<?, ?>) chat).get("jid"))) return (Map<?, ?>) chat;
            }
        }
        return Map.of();
    }

    /** The message as the server keeps it for Alice; empty while it keeps none under this reference id. */
    Map<?, ?> kept(String method, String chatKey, String chat, String referenceId) {
        Map<String, Object> p = new HashMap<>();
        p.put(chatKey, chat);
        p.put("referenceId", referenceId);
        try {
            return (Map<?, ?>) backend.call(alice, "chat", method, p);
        } catch (Exception e) {
            return Map.of();
        }
    }

    static List<ChatListItem> rows(MainActivity main) {
        ListView list = ((MainView) main.findViewById(IdRes.main_view)).chatListView;
        List<ChatListItem> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof ChatListItem) rows.add((ChatListItem) list.getChildAt(i));
        }
        return rows;
    }

    /** The texts shown under a view. */
    static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView) found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The first non-null answer within 10 s, running the main looper meanwhile. */
    static <T> T await(Callable<T> check) throws Exception {
        for (int i = 0; i < 100; i++) {
            idle();
            T value = check.call();
            if (value != null) return value;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    // === Bob ===

    Object bobCalls(String method, Object... params) throws Exception {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) map.put((String) params[i], params[i + 1]);
        return backend.call(bob, "chat", method, map);
    }

    void bobSays(String to, String referenceId, String text) throws Exception {
        bobCalls("addChatMessage", "conversation", to, "referenceId", referenceId, "message", text);
    }

    /** Bob signs in at the backend and connects to prosody with the secret it issues. */
    void connectBob() throws Exception {
        bobXmpp = xmpp();
        DeliveryReceiptManager.getInstanceFor(bobXmpp).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
        bobXmpp.addAsyncStanzaListener(stanza -> {
            if (((Message) stanza).getBody() != null) toBob.add((Message) stanza);
            toBobAll.add((Message) stanza);
        }, StanzaTypeFilter.MESSAGE);
        bobXmpp.connect().login("bob", secret("bob", "secret-b"), Resourcepart.from("test"));
    }

    /** The token secret the backend issues at a sign-in, the XMPP password. */
    static String secret(String user, String password) throws Exception {
        Map<String, Object> login = new HashMap<>();
        login.put("username", user);
        login.put("password", String.format("%0128x", new BigInteger(1, MessageDigest.getInstance("SHA-512").digest(password.getBytes("UTF-8")))));
        login.put("consumerKey", "android");
        return (String) ((Map<?, ?>) backend.call(null, "auth", "login", login)).get("token_secret");
    }

    /** A plain Smack connection through prosody, not yet connected. */
    static XMPPTCPConnection xmpp() throws Exception {
        AppConfig config = AppConfig.getInstance();
        return new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(config.xmppDomain).setHostAddress(InetAddress.getByName(config.host)).setPort(config.xmppPort)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setCustomX509TrustManager(GallaLio.getTrustManager(config.host)).build());
    }

    /** Bob, connected, in the thread's room. */
    MultiUserChat bobJoins() throws Exception {
        connectBob();
        MultiUserChat room = MultiUserChatManager.getInstanceFor(bobXmpp).getMultiUserChat(JidCreate.entityBareFrom(thread));
        room.join(room.getEnterConfigurationBuilder(Resourcepart.from(bob)).requestNoHistory().build());
        return room;
    }
}
