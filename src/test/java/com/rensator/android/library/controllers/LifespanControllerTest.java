package com.rensator.android.library.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.rensator.android.library.model.Chat;
import com.rensator.android.library.xmpp.XmppConnection;
import com.rensator.android.library.xmpp.extensions.RuleExtension;
import com.rensator.messenger.services.AppRun;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** A self-destructing message: its alarm goes off when its lifespan ends and its notification goes. */
@RunWith(RobolectricTestRunner.class)
public class LifespanControllerTest {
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
    public void expiredMessageLosesItsNotification() throws Exception {
        run = AppRun.bobStarts();
        Date lifespan = new Date(System.currentTimeMillis() + 60000L);
        Message message = new Message();
        message.setStanzaId(XmppConnection.generateId());
        message.setType(Message.Type.chat);
        message.setBody("gone in a minute");
        message.addExtension(new RuleExtension(lifespan));
        message.setTo(JidCreate.from("bob@localhost"));
        run.alice.sendStanza(message);
        Chat chat = AppRun.await(run::chatWithAlice);
        AppRun.await(() -> run.notification((int) chat.getId()));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) run.app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = AppRun.await(() -> {
            for (ShadowAlarmManager.ScheduledAlarm scheduled : alarms.getScheduledAlarms()) {
                Intent intent = shadowOf(scheduled.operation).getSavedIntent();
                if (intent.hasCategory("LifespanController")) return scheduled;
            }
            return null;
        });
        assertEquals(message.getStanzaId(), shadowOf(alarm.operation).getSavedIntent().getStringExtra("messageId"));
        // the lifespan is in the server's time, the alarm in the device's
        assertEquals(lifespan.getTime() + run.client.apiClient.getServerTimeOffset(), alarm.triggerAtTime, 5000L);

        ShadowLooper.idleMainLooper(alarm.triggerAtTime - System.currentTimeMillis() + 1000L, TimeUnit.MILLISECONDS);
        alarms.fireAlarm(alarm);
        AppRun.await(() -> run.notification((int) chat.getId()) == null ? true : null);
        assertNull(run.notification(0));
    }
}
