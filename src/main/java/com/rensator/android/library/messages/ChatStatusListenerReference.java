package com.rensator.android.library.messages;

import org.greenrobot.eventbus.Subscribe;

/**
 * Hands each ChatStatusMessage posted on its bus to the listener, while the listener lives.
 */
public final class ChatStatusListenerReference extends BaseListenerReference {

    public ChatStatusListenerReference(BaseMessage.MessageListener listener) {
        super(listener);
    }

    @Subscribe
    public void onEvent(ChatStatusMessage message) {
        BaseMessage.MessageListener listener = get();
        if(listener instanceof ChatStatusMessage.ChatStatusListener) ((ChatStatusMessage.ChatStatusListener)listener).onEvent(message);
    }
}
