/*
 * Turns the system Bluetooth state-change broadcast into a BluetoothMessage posted on the shared
 * MessageBus, so subscribers learn whether Bluetooth is on or off.
 */
package com.rensator.messenger.receivers;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import android.app.Activity;

import com.rensator.android.library.messages.BluetoothMessage;

import app.emoji.MessageBus;

public class BluetoothReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // A missing extra gives -1, and every state other than STATE_ON, including
            // STATE_TURNING_ON, is reported as BLUETOOTH_DISABLED.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            final boolean enabled = state == BluetoothAdapter.STATE_ON;

            if(enabled) {
                MessageBus.getInstance().post(new BluetoothMessage(BluetoothMessage.EventType.BLUETOOTH_ENABLED));
            } else {
                MessageBus.getInstance().post(new BluetoothMessage(BluetoothMessage.EventType.BLUETOOTH_DISABLED));
            }
        }

        // Only an ordered broadcast passes a result code on to later receivers.
        if (isOrderedBroadcast()) {
            setResultCode(Activity.RESULT_OK);
        }
    }
}
