// Stands in for Firebase Cloud Messaging's FirebaseMessagingService, hooks as the app overrides them:
// c(..) onMessageReceived, d(..) onNewToken. A push arrives as a started intent with action
// com.google.firebase.MESSAGING_EVENT (its extras are the message); a new token as
// com.google.firebase.messaging.NEW_TOKEN with extra "token".
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import e5.t_2;

public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGE = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                d(intent.getStringExtra("token"));
            } else if (ACTION_MESSAGE.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                c(new t_2(extras != null ? extras : new Bundle()));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void c(t_2 message) {
        // Hook: a service that does not override it ignores pushes.
    }

    public void d(String token) {
        // Hook: a service that does not override it ignores new tokens.
    }
}
