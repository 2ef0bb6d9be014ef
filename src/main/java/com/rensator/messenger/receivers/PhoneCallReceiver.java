/*
 * Follows phone call state from the outgoing-call broadcast and from phone-state broadcasts. The
 * last state seen is kept in a static field to drop repeats, and CallStatusMessage
 * STARTED_PHONE_CALL is posted on MessageBus when a call is placed or goes off-hook. Ringing is
 * only recorded.
 */
package com.rensator.messenger.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import android.app.Activity;

import com.rensator.android.library.messages.CallStatusMessage;

import app.emoji.MessageBus;

public class PhoneCallReceiver extends BroadcastReceiver {

    /**
     * Static because each broadcast gets a new receiver instance; -1 matches no call state, so the
     * first phone-state broadcast always counts.
     */
    public static int lastCallState = -1;

    @Override
    public final void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if(action != null) {
            // Any other non-null action is treated as a phone-state broadcast.
            if(action.equals("android.intent.action.NEW_OUTGOING_CALL")) {

                String phoneNumber = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
                // Recording OFFHOOK here makes the phone-state OFFHOOK broadcast that follows an
                // outgoing call a repeat, so STARTED_PHONE_CALL is posted once for that call.
                lastCallState = TelephonyManager.CALL_STATE_OFFHOOK;

                MessageBus.getInstance().post(new CallStatusMessage(CallStatusMessage.EventType.STARTED_PHONE_CALL));

            } else {

                // A missing state returns at once, and that return also skips setting the result
                // code.
                String stateString = intent.getStringExtra("state");
                if(stateString == null) {
                    return;
                }

                int callState;

                if(stateString.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    callState = TelephonyManager.CALL_STATE_IDLE;
                } else
                if(stateString.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    callState = TelephonyManager.CALL_STATE_OFFHOOK;
                } else
                if(stateString.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    callState = TelephonyManager.CALL_STATE_RINGING;
                } else {
                    // An unrecognised state string is dropped without changing lastCallState.
                    return;
                }

                // For example, a second RINGING broadcast for the same call stops here.
                if(callState == lastCallState) {
                    // Ignore a state that was already received
                    return;
                }

                if(callState == TelephonyManager.CALL_STATE_RINGING) {

                    String phoneNumber = intent.getStringExtra("incoming_number");

                } else
                if(callState == TelephonyManager.CALL_STATE_OFFHOOK) {

                    MessageBus.getInstance().post(new CallStatusMessage(CallStatusMessage.EventType.STARTED_PHONE_CALL));
                }

                // Updated only after the repeat check, so IDLE resets tracking. After IDLE,
                // RINGING, OFFHOOK, IDLE, the next OFFHOOK posts again.
                lastCallState = callState;
            }
        }

        if (isOrderedBroadcast()) {
            setResultCode(Activity.RESULT_OK);
        }
    }
}
