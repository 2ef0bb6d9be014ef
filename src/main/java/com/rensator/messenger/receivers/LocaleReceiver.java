/*
 * On API 26 and above, recreates every notification channel through NotificationHelper each time a
 * broadcast arrives; older versions have no channels, so nothing is done.
 */
package com.rensator.messenger.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.device.NotificationHelper;

public class LocaleReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationHelper notificationHelper =
                    NotificationHelper.getInstance(context);
            notificationHelper.createAllChannels(true);
        }
    }
}
