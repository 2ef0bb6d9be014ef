/*
 * Cancels notifications when its intent arrives, using a notification id read from the extras
 * under a resource-defined key. An id of 0 clears every notification, and any other id below
 * 1073741823 except -1 clears that one chat's notifications. The NotificationHelper is fetched
 * once and kept in a static field.
 */
package com.rensator.messenger.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import android.app.Activity;

import app.ui.ResourceKeys;

import app.device.NotificationHelper;

public class DeleteNotificationReceiver extends BroadcastReceiver {

    /**
     * A new receiver instance handles each broadcast, so only a static field keeps the helper
     * between broadcasts.
     */
    public static NotificationHelper notificationHelper;

    @Override
    public final void onReceive(Context context, Intent intent) {

        // -1 is the default for a missing extra, and then nothing is cancelled.
        final int notificationId = intent.getIntExtra(context.getResources().
                getString(ResourceKeys.key_notification_id), -1);

        if(notificationId != -1) {
            if(DeleteNotificationReceiver.notificationHelper == null) {
                DeleteNotificationReceiver.notificationHelper = NotificationHelper.getInstance(context);
            }

            final NotificationHelper notificationHelper = DeleteNotificationReceiver.notificationHelper;
            if(notificationId == 0) {
                notificationHelper.cancelAllNotifications();
            } else if(notificationId < 2147483547 && notificationId < 1073741823) {
                notificationHelper.cancelChatNotifications(notificationId);
            }
        }

        if (isOrderedBroadcast()) {
            setResultCode(Activity.RESULT_OK);
        }
    }
}
