package com.rensator.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.messenger.components.CallAnswerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import app.config.AppConfig;
import app.emoji.CallManager;
import app.ui.IdRes;
import app.ui.ResourceKeys;
import backend.Backend;
import owt.base.LocalStream;
import owt.base.MediaConstraints;
import owt.conference.ConferenceClient;
import owt.conference.ConferenceClientConfiguration;

/**
 * Bob calls Alice: his phone joins the call of their conversation (a conference client and the
 * RPCs his app sends), the backend replacement tells her app over XMPP, and ChatService opens the
 * incoming-call screen on her phone, which rings until she answers, declines or the call expires.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallNotifyActivityTest {
    static Backend backend;
    static int run;
    String alice, bob, chatKey;
    Chat chat;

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

    /**
     * Alice's phone, signed in, online and on the main screen; Bob is her coworker, in their
     * conversation or in a thread of his with her.
     */
    void alicesPhone(boolean thread) throws Exception {
        run++;
        alice = backend.addUser("alice" + run, "secret-a", "Alice", "Smith");
        bob = backend.addUser("bob" + run, "secret-b", "Bob", "Jones");
        backend.setCompany(alice, "acme", "Acme");
        backend.setCompany(bob, "acme", "Acme");
        CallActivityTest.phone();
        ShadowSettings.setCanDrawOverlays(true);
        ApiClient client = ApiClient.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(client.login("alice" + run, "secret-a"));
        Account account = client.syncAccounts().get(0);
        if (thread) {
            chatKey = (String) backend.callAs(bob, "chat/createThread", Map.of("subject", "team", "extraMembers", List.of(alice)));
            chat = client.findChatByJid(chatKey, account, false, true);
        } else {
            chatKey = (String) ((Map<String, Object>) backend.callAs(bob, "chat/getConversation", Map.of("conversation", alice))).get("conversation");
            chat = client.loadChat(bob, account, false);
        }
        StartTest.launch("notify-main");
        CallActivityTest.online();
    }

    /** Bob's phone starts the call. */
    void bobCalls() throws Exception {
        Map<String, Object> connect = (Map<String, Object>) backend.callAs(bob, "chat/getWebRtcConnectInfo", Map.of("for", chatKey, "role", "presenter"));
        ConferenceClient client = new ConferenceClient(ConferenceClientConfiguration.builder().build());
        client.join((String) connect.get("token"), null);
        client.publish(new LocalStream(new app.media.CameraSettings("bob"), new MediaConstraints.AudioTrackConstraints()), null, null);
        backend.callAs(bob, "chat/webRtcRoomSessionAction", Map.of("room", connect.get("roomUuid"), "action", "joined"));
    }

    /** The incoming-call screen ChatService opened. */
    static CallNotifyActivity ringing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = CallActivityTest.await(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && CallNotifyActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
        });
        return Robolectric.buildActivity(CallNotifyActivity.class, intent).setup().get();
    }

    /** Drags the answer control's circle onto its accept (or decline) target and lets go. */
    static void drag(CallNotifyActivity screen, boolean accept) {
        CallAnswerView view = screen.findViewById(IdRes.notify_activity_call_answer_view);
        float x = view.centerX, to = accept ? view.acceptY : view.declineY;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, view.baseY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, to, 0));
    }

    /** The call events of the chat's history at the backend, as "type user". */
    List<String> events() throws Exception {
        List<String> events = new ArrayList<>();
        Object history = chat.isMultiUserChat() ? backend.callAs(bob, "chat/getMessages", Map.of("threadJid", chatKey))
                : backend.callAs(bob, "chat/getChatMessages", Map.of("conversation", chatKey));
        for (Object m : (List<Object>) history) {
            Map<String, Object> payload = (Map<String, Object>) ((Map<String, Object>) m).get("payload");
            if (payload != null) events.add(payload.get("messageType") + " " + payload.get("userJid"));
        }
        return events;
    }

    @Test
    public void incomingCallRingsAndAnswerJoinsIt() throws Exception {
        alicesPhone(false);
        bobCalls();
        CallNotifyActivity screen = ringing();
        assertEquals("Bob Jones", screen.nameView.getText().toString());
        Vibrator vibrator = (Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        StartTest.save(screen, "notify");

        drag(screen, true);
        assertTrue(screen.isFinishing());
        Intent answered = shadowOf(screen).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), answered.getComponent().getClassName());
        assertEquals(chat.getId(), answered.getLongExtra(screen.getString(ResourceKeys.key_chat_id), -1));
        Robolectric.buildActivity(CallActivity.class, answered).setup();
        CallActivityTest.await(() -> CallManager.getInstance(screen).publication);
        CallActivityTest.await(() -> events().contains("CONFERENCE_JOINED " + alice) ? true : null);
    }

    @Test
    public void declineInAThreadRejectsTheCall() throws Exception {
        alicesPhone(true);
        bobCalls();
        CallNotifyActivity screen = ringing();
        drag(screen, false);
        assertTrue(screen.isFinishing());
        CallActivityTest.await(() -> events().contains("CONFERENCE_REJECTED " + alice) ? true : null);
    }

    @Test
    public void unansweredCallExpiresAfterNinetySeconds() throws Exception {
        alicesPhone(false);
        bobCalls();
        CallNotifyActivity screen = ringing();
        // the call rings until 90 s after its message was made
        long left = 90000L - (System.currentTimeMillis() - screen.messageData.getCreated().getTime());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(left - 2000));
        assertFalse(screen.isFinishing());
        // the app took its wall-clock time a moment before this test did, which a loaded machine
        // makes seconds (the looper's clock does not move meanwhile)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(screen.isFinishing());
    }
}
