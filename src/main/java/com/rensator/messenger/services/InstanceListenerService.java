/*
 * Hands the token string that FirebaseMessagingService passes to d on to
 * LocationPushManager.updatePushToken.
 */
package com.rensator.messenger.services;

import com.google.firebase.messaging.FirebaseMessagingService;

import app.device.LocationPushManager;

public class InstanceListenerService extends FirebaseMessagingService {

    @Override
    public final void d(String token) {
        LocationPushManager.getInstance(this).updatePushToken(token);
    }
}
