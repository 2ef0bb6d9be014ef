/*
 * Handles an inline reply typed into a notification. It reads the chat id from the extras and the
 * reply text from the RemoteInput results. It then runs a TokenRefreshTask on a background thread
 * with the ApiClient and clears the chat's notifications. A missing bundle, chat id, input bundle
 * or text ends the call early.
 */
package com.rensator.messenger.receivers;

import android.app.RemoteInput;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import android.app.Activity;

import app.receivers.TokenRefreshTask;

import com.rensator.android.library.ApiClient;

import app.ui.ResourceKeys;

import app.device.NotificationHelper;

public class MessageReplyBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {

        final Bundle bundle = intent.getExtras();
        // Each early exit sets the result code itself, because the return skips the shared step
        // further down.
        if(bundle == null) {
            if (isOrderedBroadcast()) {
                setResultCode(Activity.RESULT_OK);
            }
            return;
        }

        final long chatId = bundle.getLong(context.getResources().
                getString(ResourceKeys.key_chat_id), -1);

        if(chatId == -1) {
            if (isOrderedBroadcast()) {
                setResultCode(Activity.RESULT_OK);
            }
            return;
        }

        // getResultsFromIntent returns null when the intent holds no remote input results.
        final Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput == null) {
            if (isOrderedBroadcast()) {
                setResultCode(Activity.RESULT_OK);
            }
            return;
        }

        final CharSequence text = remoteInput.getCharSequence(context.getResources().
                getString(ResourceKeys.key_message_reply));
        if(text == null) {
            if (isOrderedBroadcast()) {
                setResultCode(Activity.RESULT_OK);
            }
            return;
        }

        final String message = text.toString();

        // The send runs on its own thread because onReceive runs on the main thread. The receiver
        // passes itself to the task, and goAsync keeps the broadcast, and so the process, alive
        // until the send is done.
        final ApiClient medusa = ApiClient.getInstance(context);
        // This must come before goAsync, because afterwards the result is held by the
        // PendingResult and calling setResultCode on the receiver throws IllegalStateException.
        if (isOrderedBroadcast()) {
            setResultCode(Activity.RESULT_OK);
        }
        final PendingResult pendingResult = goAsync();

        Thread tokenRefreshTask = new Thread(() -> {
            new TokenRefreshTask(this, chatId, medusa, message).run();
            // finish runs only after the task has run, so the broadcast stays open for the whole
            // send.
            pendingResult.finish();
        });
        tokenRefreshTask.start();

        // The notifications are cleared at once on the main thread and don't wait for the send to
        // finish.
        NotificationHelper notificationHelper = NotificationHelper.getInstance(context);
        notificationHelper.cancelChatNotifications(chatId);
    }
}
