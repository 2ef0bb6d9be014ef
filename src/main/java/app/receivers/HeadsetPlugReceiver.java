package app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rensator.android.library.messages.AudioMessage;

import app.emoji.MessageBus;

/**
 * Follows the wired headset. HEADSET_PLUG is sticky, so registering delivers the current state at
 * once; every change is kept in pluggedIn and posted as an AudioMessage.
 */
public final class HeadsetPlugReceiver extends BroadcastReceiver {

    public static boolean pluggedIn;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) return;

        // "state" 1 means plugged in, "microphone" 1 that the headset has a microphone.
        pluggedIn = intent.getIntExtra("state", 0) == 1;
        boolean hasMicrophone = intent.getIntExtra("microphone", 0) == 1;

        MessageBus.getInstance().post(new AudioMessage(pluggedIn, hasMicrophone));
    }
}
