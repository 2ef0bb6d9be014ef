package com.rensator.messenger.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.xmpp.XmppConnection;
import com.rensator.messenger.RootActivity;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import app.config.AppConfig;
import app.emoji.AppPreferences;
import backend.Backend;
import gallalio.GallaLio;

/**
 * Two accounts for the background jobs' tests: Bob is the app, signed in at the backend
 * replacement and started from the launcher as StartTest starts it (RootActivity, ChatService
 * bound, MainActivity); Alice, signed in first, talks over a plain Smack connection through prosody
 * with the token secret the backend gave her, as XmppExchangeTest does.
 */
public final class AppRun {
    public static Backend backend;

    public final Application app = RuntimeEnvironment.getApplication();
    public final ApiClient client = ApiClient.getInstance(app);
    public final List<String> aliceReceived = new CopyOnWriteArrayList<>();
    public XMPPTCPConnection alice;
    public ChatService service;
    public ActivityController<? extends Activity> screen;

    /** Before the Application starts, so that its AppConfig names the backend replacement. */
    public static void startBackend() throws Exception {
        backend = new Backend().start(0);
        System.setProperty(AppConfig.SERVER_URL_PROPERTY, backend.baseUrl());
    }

    public static void stopBackend() {
        backend.stop();
        System.clearProperty(AppConfig.SERVER_URL_PROPERTY);
    }

    /** Alice comes online, then Bob signs in and starts the app; it ends connected on the main screen. */
    public static AppRun bobStarts() throws Exception {
        // the XMPP sessions of an earlier test's app end, as they do with its process
        if (XmppConnection.connections != null) {
            for (Object stale : new ArrayList<>(XmppConnection.connections.values())) ((XmppConnection) stale).close(true);
        }
        backend.addUser("alice", "secret-a", "Alice", "Smith");
        backend.addUser("bob", "secret-b", "Bob", "Jones");
        AppRun run = new AppRun();
        AppConfig config = AppConfig.getInstance();
        if (!run.client.login("alice", "secret-a")) throw new AssertionError("alice signs in");
        String secret = AppPreferences.getInstance(run.app).getStringSetting(".token_secret", "");
        // Alice's app opens her chat with Bob, which makes their conversation at the server
        HashMap<String, Object> params = new HashMap<>();
        params.put("conversation", "bob@localhost");
        run.client.apiClient.call(params, "chat", "getConversation");
        run.alice = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(config.xmppDomain).setHostAddress(InetAddress.getByName(config.host)).setPort(config.xmppPort)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setCustomX509TrustManager(GallaLio.getTrustManager(config.host)).build());
        run.alice.addAsyncStanzaListener(stanza -> run.aliceReceived.add(((Message) stanza).getBody()),
                stanza -> stanza instanceof Message && ((Message) stanza).getBody() != null);
        run.alice.connect().login("alice", secret, Resourcepart.from("test"));
        // her first choice for what is sent to her bare jid, over any session an earlier test left
        run.alice.sendStanza(new Presence(Presence.Type.available, null, 10, Presence.Mode.available));

        if (!run.client.login("bob", "secret-b")) throw new AssertionError("bob signs in");
        run.service = Robolectric.setupService(ChatService.class);
        shadowOf(run.app).setComponentNameAndServiceForBindService(new ComponentName(run.app, ChatService.class),
                run.service.onBind(new Intent(run.app, ChatService.class)));
        Intent launcher = run.app.getPackageManager().getLaunchIntentForPackage(run.app.getPackageName());
        ActivityController<RootActivity> root = Robolectric.buildActivity(RootActivity.class, launcher).setup();
        idle();
        root.pause().stop().destroy(); // it finished itself
        Intent next = shadowOf(run.app).getNextStartedActivity();
        run.screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        // signed in, and prosody has echoed Bob's presence to his app (before it, a message to him
        // is kept offline and comes later, delayed, which the app leaves to the sync)
        await(() -> run.xmppState() == 1 && Roster.getInstanceFor(run.client.getXmppConnection(run.client.getCurrentAccount(), false).connection)
                .getPresence(JidCreate.bareFrom("bob@localhost")).isAvailable() ? true : null);
        return run;
    }

    /** The state of Bob's XMPP connection (1: signed in), -1 without one. */
    public int xmppState() {
        XmppConnection connection = client.getCurrentAccount() == null ? null : client.getXmppConnection(client.getCurrentAccount(), false);
        return connection == null ? -1 : connection.state;
    }

    /** Bob leaves the app; five minutes later ChatService's alarm stops his connection. */
    public void idleStop() throws Exception {
        screen.pause().stop();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm stop = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().hasCategory("STOP_XMPP_CONNECTION")) stop = alarm;
        }
        assertNotNull(stop);
        assertEquals(System.currentTimeMillis() + 300000L, stop.triggerAtTime, 60000L);
        alarms.fireAlarm(stop);
        await(() -> xmppState() != 1 && !client.connected ? true : null);
    }

    /** Alice writes to Bob, as the app writes a 1:1 message. */
    public void aliceSays(String text) throws Exception {
        Message chat = new Message();
        chat.setStanzaId(XmppConnection.generateId());
        chat.setType(Message.Type.chat);
        chat.setBody(text);
        chat.setTo(JidCreate.from("bob@localhost"));
        alice.sendStanza(chat);
    }

    /** Bob's conversation with Alice as his app stores it. */
    public Chat chatWithAlice() throws Exception {
        return client.loadChat("alice@localhost", client.getCurrentAccount(), false);
    }

    public Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    public void close() {
        if (screen != null) screen.pause().stop().destroy();
        if (alice != null) alice.disconnect();
        // the app's process ends: no reconnect of this test's session after the next one started
        client.cancelReconnect();
        client.disconnect(false);
    }

    /** Runs the main looper with the clock moved on as far as real time goes, for the handlers' delays. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The first non-null answer within 30 s, the main looper and clock run between tries. */
    public static <T> T await(Callable<T> check) throws Exception {
        for (int i = 0; i < 300; i++) {
            idle();
            T value = check.call();
            if (value != null) return value;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }
}
