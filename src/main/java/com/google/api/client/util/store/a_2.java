// The app's own R8 API outline that the shrinker placed in google-http-client's package (not that
// library's code): the Android O service start and the push fallback notification channel, written
// from their callers (BootBroadcastReceiver, PayloadHandler).
package com.google.api.client.util.store;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public final class a_2 {
    public static ComponentName o(Context context, Intent intent) {
        return context.startForegroundService(intent);
    }

    public static NotificationChannel f(NotificationManager manager) {
        return manager.getNotificationChannel("fcm_fallback_notification_channel");
    }

    public static NotificationChannel g(String label) {
        return new NotificationChannel("fcm_fallback_notification_channel", label, NotificationManager.IMPORTANCE_DEFAULT);
    }
}
