package com.rensator.android.library.messages;

import org.greenrobot.eventbus.Subscribe;

/**
 * Hands each MessageStatusMessage posted on its bus to the listener, while the listener lives.
 */
public final class MessageStatusListenerReference extends BaseListenerReference {

    public MessageStatusListenerReference(BaseMessage.MessageListener listener) {
        super(listener);
    }

    @Subscribe
    public void onEvent(MessageStatusMessage message) {
        BaseMessage.MessageListener listener = get();
        if(listener instanceof MessageStatusMessage.MessageStatusListener) ((MessageStatusMessage.MessageStatusListener)listener).onEvent(message);
    }
}
