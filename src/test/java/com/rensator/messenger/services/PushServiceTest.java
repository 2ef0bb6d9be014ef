package com.rensator.messenger.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.rensator.android.library.model.Chat;
import com.rensator.messenger.CallNotifyActivity;

import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import app.media.MediaUtils;

/**
 * What the server pushes to the token Bob's app registered: Alice's message becomes a notification,
 * her call the incoming-call screen (or, where the app may not draw over others, a call
 * notification). The server stores what it pushes, and the app fetches it with
 * chat/getPushNotification.
 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private AppRun run;

    @BeforeClass
    public static void startBackend() throws Exception {
        AppRun.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppRun.stopBackend();
    }

    @After
    public void tearDown() {
        if (run != null) run.close();
        MediaUtils.x86_64Arch = null;
        MediaUtils.unsupportedDevice = null;
    }

    /** The server's push for a message from Alice, handed to PushService as Firebase hands it on. */
    private void push(String text, String messageType) throws Exception {
        run = AppRun.bobStarts();
        deliver("alice@localhost", text, messageType);
    }

    public static void deliver(String fromJid, String text, String messageType) throws Exception {
        AppRun.await(() -> AppRun.backend.devices("bob@localhost").isEmpty() ? null : true);
        Map<String, String> data = AppRun.backend.push(fromJid, "bob@localhost", text, messageType);
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGE);
        intent.putExtra("google.message_id", "0:1");
        intent.putExtra("from", "sender-id");
        for (Map.Entry<String, String> entry : data.entrySet()) intent.putExtra(entry.getKey(), entry.getValue());
        Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
    }

    /** The message is notified, and the launcher badge shows the unread count the server keeps. */
    @Test
    public void pushedMessageIsNotified() throws Exception {
        push("are you there?", null);
        Chat chat = AppRun.await(run::chatWithAlice);
        Notification notification = AppRun.await(() -> run.notification((int) chat.getId()));
        assertEquals("are you there?", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        AppRun.await(() -> {
            for (Intent sent : shadowOf(run.app).getBroadcastIntents()) {
                if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction()) && sent.getIntExtra("badge_count", 0) == 1) return true;
            }
            return null;
        });
    }

    /** Once the idle alarm has stopped the connection, a push is how the app hears of a message. */
    @Test
    public void pushAfterTheIdleStopIsNotified() throws Exception {
        run = AppRun.bobStarts();
        run.idleStop();
        deliver("alice@localhost", "still there?", null);
        Chat chat = AppRun.await(run::chatWithAlice);
        Notification notification = AppRun.await(() -> run.notification((int) chat.getId()));
        assertEquals("still there?", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    /** Calls ring on a phone (an Arm device, unlike an x86_64 emulator or Chromebook). */
    @Test
    public void pushedCallOpensTheIncomingCallScreen() throws Exception {
        MediaUtils.x86_64Arch = false;
        ShadowSettings.setCanDrawOverlays(true);
        push("", "CONFERENCE_STARTED");
        Intent call = AppRun.await(() -> {
            Intent started = shadowOf(run.app).getNextStartedActivity();
            return started == null || !CallNotifyActivity.class.getName().equals(started.getComponent().getClassName()) ? null : started;
        });
        assertEquals(AppRun.await(run::chatWithAlice).getId(), call.getLongExtra(run.app.getString(app.ui.ResourceKeys.key_chat_id), -1));
    }

    @Test
    public void pushedCallWithoutOverlayIsACallNotification() throws Exception {
        MediaUtils.x86_64Arch = false;
        ShadowSettings.setCanDrawOverlays(false);
        push("", "CONFERENCE_STARTED");
        Chat chat = AppRun.await(run::chatWithAlice);
        Notification call = AppRun.await(() -> run.notification((int) chat.getId() + 1073741823));
        assertEquals(2, call.actions.length);
        assertNotNull(call.deleteIntent);

        // Reject: the action starts ChatService, which declines and takes the notification away
        call.actions[1].actionIntent.send();
        Intent reject; // the activities started the service before, without an action
        do {
            reject = shadowOf(run.app).getNextStartedService();
        } while (!reject.hasCategory(chat.getJid() + 5));
        run.service.onStartCommand(reject, 0, 2);
        assertNull(run.notification((int) chat.getId() + 1073741823));
    }
}
