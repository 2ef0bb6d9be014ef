package com.rensator.android.library.messages;

import org.greenrobot.eventbus.Subscribe;

/**
 * Hands each PresenceMessage posted on its bus to the listener, while the listener lives.
 */
public final class PresenceListenerReference extends BaseListenerReference {

    public PresenceListenerReference(BaseMessage.MessageListener listener) {
        super(listener);
    }

    @Subscribe
    public void onEvent(PresenceMessage message) {
        BaseMessage.MessageListener listener = get();
        if(listener instanceof PresenceMessage.PresenceListener) ((PresenceMessage.PresenceListener)listener).onEvent(message);
    }
}
