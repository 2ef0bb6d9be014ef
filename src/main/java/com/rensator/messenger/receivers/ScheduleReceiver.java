/*
 * For a broadcast whose request type extra is 23, starts a DispatchTask with the ApiClient on a
 * new thread. It does nothing when the MediaUtils device check passes or when CallManager reports
 * an active chat.
 */
package com.rensator.messenger.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import android.app.Activity;

import com.rensator.android.library.ApiClient;

import app.emoji.CallManager;

import app.media.MediaUtils;

import app.ui.ResourceKeys;

import app.ui2.DispatchTask;

public class ScheduleReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {

        // A missing extra gives -1, which matches no request type, so only the result code is set.
        final int requestType = intent.getIntExtra(context.getResources().
                getString(ResourceKeys.key_request_type), -1);

        if(requestType == 23) {

            // This return and the one below also skip setting the result code.
            if(MediaUtils.isAscomDevice()) {
                return;
            }

            // CallManager.instance is static and may be null, and in that case the task still
            // runs.
            final CallManager callManager = CallManager.instance;
            if(callManager != null && callManager.hasChat()) {
                return;
            }

            final ApiClient medusa = ApiClient.getInstance(context);

            // The task runs on its own thread so onReceive returns quickly on the main thread.
            Thread headersTask = new Thread(
                    new DispatchTask(8, this, medusa));
            headersTask.start();
        }

        if (isOrderedBroadcast()) {
            setResultCode(Activity.RESULT_OK);
        }
    }
}
