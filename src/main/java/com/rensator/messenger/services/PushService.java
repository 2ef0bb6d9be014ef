/*
 * Handles Firebase push messages by turning the message's extras bundle into a string data map,
 * cached on the message so it is built only once. When the map has a notification field, ApiClient
 * turns it into a MessageData. The message then goes through call-screen, call-cancel and
 * notification rules close to ChatService's RECEIVED handling, except that online status comes
 * from the push's status field. The helper instances sit in static fields and are fetched the
 * first time they are needed.
 */
package com.rensator.messenger.services;

import android.os.BaseBundle;
import android.os.Build;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.MessageData;
import com.rensator.messenger.CallNotifyActivity;
import com.google.firebase.messaging.FirebaseMessagingService;

import e5.t_2;

import android.util.ArrayMap;

import app.emoji.AppPreferences;

import errors.AccountException;

import app.device.NotificationHelper;

import types.MessageType;

public class PushService extends FirebaseMessagingService {

    /**
     * Static and filled lazily, so once fetched they stay available across service instances in
     * the same process.
     */
    public static AppPreferences preferences;
    public static ApiClient rensatorClient;
    public static NotificationHelper notificationHelper;

    @Override
    public final void c(final t_2 pushMessage) {
        if (notificationHelper == null)
            notificationHelper = NotificationHelper.getInstance(this);

        if (preferences == null)
            preferences = AppPreferences.getInstance(this);

        // Build data map from the message extras
        if (pushMessage.b == null) {
            final ArrayMap<String, String> dataMap = new ArrayMap<>();
            final BaseBundle extras = pushMessage.a;
            for (final String key : extras.keySet()) {
                final Object object = extras.get(key);

                // Non-String values are skipped before the key filter, so an int extra, for
                // example, never reaches the map.
                if (!(object instanceof String)) continue;

                final String string = (String) object;

                // Filter out default keys
                if (key.startsWith("google.") ||
                        key.startsWith("gcm.") ||
                        key.equals("from") ||
                        key.equals("message_type") ||
                        key.equals("collapse_key"))
                    continue;

                // Put data in map
                dataMap.put(key, string);
            }

            pushMessage.b = dataMap;
        }

        ArrayMap<String, String> data = pushMessage.b;

        if (data == null) return;

        final String notification = data.get("notification");

        // Keys that are missing come back as null.
        final String fromJid = data.get("fromJid");
        final String toJid = data.get("toJid");
        final String status = data.get("status");
        final String conversation = data.get("conversation");
        final String threadJid = data.get("threadJid");
        final String roomId = data.get("roomId");
        final String type = data.get("type");
        final String date = data.get("date");
        final String errorMessage = data.get("error");

        // An empty error string counts as no error.
        boolean hasErrorMessage = errorMessage != null && !errorMessage.isEmpty();

        if (notification != null) {
            if (rensatorClient == null)
                rensatorClient = ApiClient.getInstance(PushService.this);

            MessageData messageData = null;
            try {
                // Any parsing exception is swallowed and ends in the same early return as a null
                // result.
                messageData = rensatorClient.fetchPushedMessage(notification, toJid);
            } catch (Exception e) {
                // Notification parsing error
            }

            if (messageData == null) // Invalid message data
                return;

            Chat chat = null;
            try {
                chat = messageData.getChat();
            } catch (AccountException e) {
                // Invalid account exception
            }

            if (chat == null) // Invalid chat
                return;

            // Only show notification if account is online
            boolean isOnline = status == null ||
                    (!status.equals("dnd") &&
                            !status.equals("xa") &&
                            !status.equals("offline"));

            // A conference start from someone else, while online and not muted, opens the incoming
            // call screen and returns, which skips the cancel and notification steps below.
            if (messageData.getType() == MessageType.CONFERENCE_STARTED && isOnline && !messageData.isOwner() && !notificationHelper.isChatMuted(chat)) {
                // Do not show message notification and show incoming call screen instead
                CallNotifyActivity.showIncomingCall(this, messageData, chat);
                return;
            }

            // Cancel call notification if appropriate
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                    (
                            (messageData.getType() == MessageType.CONFERENCE_JOINED && messageData.isOwner()) ||
                            (messageData.getType() == MessageType.CONFERENCE_REJECTED && messageData.isOwner()) ||
                                    messageData.getType() == MessageType.CONFERENCE_ENDED
                    )
            ) {
                // Uses the same Android 10 (API 29, Q) gate and conference conditions as
                // ChatService.
                notificationHelper.cancelCallNotification(chat);
            }

            // Dismiss notifications when message is from self
            if (messageData.isOwner())
                notificationHelper.cancelChatNotifications(chat.getId());

            else if (isOnline)
                notificationHelper.showMessageNotification(messageData);
            return;
        }

        // Only pushes without a notification field get here, and those with a non-empty error stop
        // at this point.
        if (hasErrorMessage) return;

        String message = "Received incomplete or unknown data: ";

        // Adds one line per key with the key, the value and the value's class name, and writes
        // null for both value and class when the value is null.
        for (final String key : data.keySet()) {
            final Object object = data.get(key);
            if (object != null) {
                message += "\nKey: \"" + key + "\" Value: \"" + object + "\" Class: \"" + object.getClass().getSimpleName() + "\"";
            } else {
                message += "\nKey: \"" + key + "\" Value: \"null\" Class: \"null\"";
            }
        }

    }
}
