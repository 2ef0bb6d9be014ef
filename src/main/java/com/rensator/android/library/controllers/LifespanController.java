/*
 * Keeps a single pending alarm for the next message whose lifespan runs out, and tells the
 * registered LifespanListeners each time a message expires. scheduleMessage and onReceive both end
 * in scheduleNext. scheduleNext walks the database list, reporting messages that have already
 * expired and arming an alarm for the first one that has not. When the alarm fires, onReceive
 * reports that message's reference id and calls scheduleNext again, so the alarms form a chain.
 * ensureStore adds the ApiClient as a listener before any notification is sent.
 */
package com.rensator.android.library.controllers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.model.MessageData;

import alarms.Preferences;

import listeners.LifespanListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.store.DatabaseManager;

public class LifespanController extends BroadcastReceiver {

    /**
     * Guarded by its own monitor both when adding and when iterating in notifyExpired, so a
     * registration waits until a notification pass has finished.
     */
    public static final ArrayList<LifespanListener> listeners = new ArrayList<>();
    public static PowerManager.WakeLock wakeLock = null;
    /**
     * The id of the message the current alarm was set for; -1 means none. It stops the same
     * message from being scheduled twice.
     */
    public static long lastMessageId = -1;
    public static ApiClient messageStore = null;

    public LifespanController() {
        super();
    }

    public static void ensureStore(Context context) {
        // The ApiClient is fetched and registered only once per process, and the contains check
        // prevents duplicate entries.
        if (messageStore == null) {
            messageStore = ApiClient.getInstance(context);
            synchronized (listeners) {
                if (!listeners.contains(messageStore))
                    listeners.add(messageStore);
            }
        }
    }

    public static void scheduleMessage(Context context, MessageData messageData) {
        ensureStore(context);

        // Check if message has a lifespan
        if (!messageData.hasLifespan()) return;

        if (messageData.isExpired()) {
            // Expired, do not schedule
            notifyExpired(messageData.getReferenceId());
        } else {
            // A new message does not get an alarm of its own here. scheduleNext picks from the
            // database list, so this message gets the alarm only if it is the first one there that
            // has not expired.
            if (lastMessageId == messageData.getId())
                // Already set
                return;

            // Schedule new
            scheduleNext(context);
        }
    }

    public static void notifyExpired(String messageReferenceId) {
        if(messageReferenceId == null || messageReferenceId.isEmpty())
            return;

        synchronized (listeners) {
            for(LifespanListener lifespanListener : listeners) {
                lifespanListener.onExpired(messageReferenceId);
            }
        }
    }

    public static void scheduleAlarm(Context context, MessageData messageData) {
        // Check if message has a lifespan
        if (!messageData.hasLifespan()) return;

        if (lastMessageId == messageData.getId()) return;
        lastMessageId = messageData.getId();

        Date expiration = messageData.getLifespan();

        Intent intent = new Intent(context, LifespanController.class);
        intent.addCategory("LifespanController");
        intent.putExtra("messageId", messageData.getReferenceId());
        // Request code 0 and a fixed category give one PendingIntent for the whole class. With
        // FLAG_UPDATE_CURRENT each new alarm replaces the previous one instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // If lifespan will expire within 60 minutes, use an exact alarm
        boolean exactAlarm = (expiration.getTime() - System.currentTimeMillis()) < 3600_000L;
        // For example, an expiry 30 minutes away gives 1,800,000 ms, which is below 3,600,000, so
        // the exact path is taken. An expiry 2 hours away (7,200,000 ms) gets an inexact set. A
        // time already past gives a negative difference and takes the exact path.
        if (exactAlarm) {
            // Use an exact alarm
            messageData.getId();
            messageData.getMessage();
            expiration.toString();
            Preferences.scheduleAlarm(context, expiration.getTime(), pendingIntent, false);
        } else {
            // Use a normal alarm
            messageData.getId();
            messageData.getMessage();
            expiration.toString();
            long time = expiration.getTime();
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                try {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                } catch (Exception e) {
                    // Alarm could not be scheduled
                }
            }
        }
    }

    /**
     * Synchronized on the class, so concurrent calls from scheduleMessage and onReceive walk the
     * list one at a time. An empty list, or one in which every message has already expired, leaves
     * no alarm set.
     */
    public static synchronized void scheduleNext(Context context) {
        ensureStore(context);

        // Select the next expiring message from the database
        List<MessageData> messages = DatabaseManager.getInstance().getExpiredMessages();

        if (messages.isEmpty())
            return;

        for (MessageData curMessage : messages) {
            if (curMessage.isExpired())
                notifyExpired(curMessage.getReferenceId());
            else {
                scheduleAlarm(context, curMessage);
                return;
            }
        }
    }

    public final synchronized void releaseWakeLock() {
        if(wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Wake the CPU before doing any actual work
        synchronized (this) {
            // The wake lock is static, but this block locks only the receiver instance; it is
            // created once and then reused.
            if (wakeLock == null && context != null) {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (powerManager != null) {
                    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LifespanController");
                }
            }

            if (wakeLock != null && !wakeLock.isHeld()) {
                wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
            }
        }

        ensureStore(context);

        // The extra holds the reference id set in scheduleAlarm. A missing extra is null, which
        // notifyExpired ignores.
        notifyExpired(intent.getStringExtra("messageId"));

        // Rescheduling after the notification continues the chain to the next expiring message.
        scheduleNext(context);

        // Release the lock
        releaseWakeLock();
    }
}
