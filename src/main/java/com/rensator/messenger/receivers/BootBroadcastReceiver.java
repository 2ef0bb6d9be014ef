/*
 * Possibly starts ChatService and schedules a background sync on whatever broadcast it receives,
 * since the action is never checked. The service start only happens when the MediaUtils device
 * check passes and ChatService is not already flagged as running. The sync is scheduled only when
 * AppPreferences holds a token.
 */
package com.rensator.messenger.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import android.app.Activity;

import com.rensator.messenger.services.ChatService;
import com.rensator.messenger.workers.SyncWorker;
import com.google.api.client.util.store.a_2;

import app.emoji.AppPreferences;

import app.media.MediaUtils;

import app.ui.ResourceKeys;

public class BootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        AppPreferences appPreferences = AppPreferences.getInstance(context);

        // ChatService.serviceRunning is a static flag, so a service that is already up is not
        // started a second time.
        if(MediaUtils.isAscomDevice() && !ChatService.serviceRunning) {
            final int sdkVersion = Build.VERSION.SDK_INT;
            Intent startServiceIntent = new Intent(context, ChatService.class);
            // The extra is stored under a key read from resources, so the service reads it under
            // that same key.
            startServiceIntent.putExtra(context.getResources().
                    getString(ResourceKeys.key_start_service_foreground), true);
            try {
                // From API 26 (O) the start goes through a_2.o; older versions call startService
                // directly.
                if (sdkVersion >= Build.VERSION_CODES.O) {
                    a_2.o(context, startServiceIntent);
                } else {
                    context.startService(startServiceIntent);
                }
            } catch (IllegalStateException exception) {
                // Starting the service is not allowed in the current state
            }
        }

        if(appPreferences.hasToken()) {
            SyncWorker.scheduleSync(context);
        }

        if (isOrderedBroadcast()) {
            setResultCode(Activity.RESULT_OK);
        }
    }
}
