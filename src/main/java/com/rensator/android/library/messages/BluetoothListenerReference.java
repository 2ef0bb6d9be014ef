package com.rensator.android.library.messages;

import org.greenrobot.eventbus.Subscribe;

/**
 * Hands each BluetoothMessage posted on its bus to the listener, while the listener lives.
 */
public final class BluetoothListenerReference extends BaseListenerReference {

    public BluetoothListenerReference(BaseMessage.MessageListener listener) {
        super(listener);
    }

    @Subscribe
    public void onEvent(BluetoothMessage message) {
        BaseMessage.MessageListener listener = get();
        if(listener instanceof BluetoothMessage.BluetoothListener) ((BluetoothMessage.BluetoothListener)listener).onEvent(message);
    }
}
