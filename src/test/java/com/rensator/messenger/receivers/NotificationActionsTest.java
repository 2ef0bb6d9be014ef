package com.rensator.messenger.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Intent;
import android.os.Bundle;

import com.rensator.android.library.model.Chat;
import com.rensator.messenger.services.AppRun;
import com.rensator.messenger.services.PushServiceTest;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What Bob does on a message notification from Alice, without opening the app: reply in place,
 * mark it read (the car conversation's read intent), or swipe it away.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationActionsTest {
    private AppRun run;
    private Chat chat;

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
    }

    /** Bob's notification of Alice's message. */
    private Notification notified(String text) throws Exception {
        run.aliceSays(text);
        chat = AppRun.await(run::chatWithAlice);
        AppRun.await(() -> run.notification(0)); // the summary comes after the chat's own
        return AppRun.await(() -> run.notification((int) chat.getId()));
    }

    @Test
    public void replyMarkReadAndDismiss() throws Exception {
        run = AppRun.bobStarts();

        // reply in place: the text goes to Alice and the notification goes away
        Notification.Action reply = notified("lunch?").actions[0];
        RemoteInput input = reply.getRemoteInputs()[0];
        Bundle typed = new Bundle();
        typed.putCharSequence(input.getResultKey(), "on my way");
        Intent filled = new Intent();
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), filled, typed);
        reply.actionIntent.send(run.app, 0, filled);
        AppRun.await(() -> run.aliceReceived.contains("on my way") ? true : null);
        AppRun.await(() -> run.notification((int) chat.getId()) == null ? true : null);

        // mark read (the car conversation's read intent) clears the chat's notifications
        Bundle conversation = notified("where are you?").extras.getBundle("android.car.EXTENSIONS").getBundle("car_conversation");
        assertEquals("where are you?", ((Bundle) conversation.getParcelableArray("messages")[0]).getString("text"));
        ((PendingIntent) conversation.getParcelable("on_read")).send();
        AppRun.await(() -> run.notification((int) chat.getId()) == null && run.notification(0) == null ? true : null);

        // with a second chat notified, its read intent marks that chat read, not the first
        notified("lunch?");
        AppRun.backend.addUser("carol", "secret-c", "Carol", "White");
        PushServiceTest.deliver("carol@localhost", "coffee?", null);
        Chat carol = AppRun.await(() -> run.client.loadChat("carol@localhost", run.client.getCurrentAccount(), false));
        conversation = AppRun.await(() -> run.notification((int) carol.getId())).extras.getBundle("android.car.EXTENSIONS").getBundle("car_conversation");
        ((PendingIntent) conversation.getParcelable("on_read")).send();
        AppRun.await(() -> run.notification((int) carol.getId()) == null ? true : null);
        assertNotNull(run.notification((int) chat.getId()));

        // swiping the summary away clears them all
        notified("hello?");
        run.notification(0).deleteIntent.send();
        AppRun.await(() -> run.notification((int) chat.getId()) == null && run.notification(0) == null ? true : null);
    }
}
