/*
 * Cancels one chat's notifications when the broadcast carries a chat id under the resource-defined
 * key.
 */
package com.rensator.messenger.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import android.app.Activity;

import app.ui.ResourceKeys;

import app.device.NotificationHelper;

public class MessageReadBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // getExtras returns null when the intent has no extras at all, which is why it is checked.
        final Bundle bundle = intent.getExtras();
        if(bundle != null) {
            // -1 is the default for a missing id, so a chat whose id is -1 can't be cleared here.
            final long chatId = bundle.getLong(context.getResources().
                    getString(ResourceKeys.key_chat_id), -1);

            if (chatId != -1) {
                final NotificationHelper notificationHelper =
                        NotificationHelper.getInstance(context);
                notificationHelper.cancelChatNotifications(chatId);
            }
        }

        if (isOrderedBroadcast()) {
            setResultCode(Activity.RESULT_OK);
        }
    }
}
