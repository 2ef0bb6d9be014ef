package com.rensator.android.library.messages;

import org.greenrobot.eventbus.Subscribe;

/**
 * Hands each ConnectionMessage posted on its bus to the listener, while the listener lives.
 */
public final class ConnectionListenerReference extends BaseListenerReference {

    public ConnectionListenerReference(BaseMessage.MessageListener listener) {
        super(listener);
    }

    @Subscribe
    public void onEvent(ConnectionMessage message) {
        BaseMessage.MessageListener listener = get();
        if(listener instanceof ConnectionMessage.ConnectionListener) ((ConnectionMessage.ConnectionListener)listener).onEvent(message);
    }
}
