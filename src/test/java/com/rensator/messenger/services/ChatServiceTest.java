package com.rensator.messenger.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.rensator.android.library.model.Chat;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ChatService keeps Bob's app connected and tells him of what arrives while he reads no chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatServiceTest {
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
    }

    @Test
    public void messageWhileNoChatIsOpenIsNotified() throws Exception {
        run = AppRun.bobStarts();
        run.aliceSays("hello bob");
        Chat chat = AppRun.await(run::chatWithAlice);
        AppRun.await(() -> run.notification(0)); // the summary comes after the chat's own
        Notification notification = run.notification((int) chat.getId());
        assertEquals("hello bob", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(chat.getSubject(), String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
    }

    /** Five minutes after Bob left the app the connection stops; the next network change connects again. */
    @Test
    public void idleAlarmStopsTheConnection() throws Exception {
        run = AppRun.bobStarts();
        run.idleStop();

        run.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.await(() -> run.xmppState() == 1 ? true : null);
    }
}
