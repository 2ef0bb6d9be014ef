package com.rensator.android.library.messages;

import org.greenrobot.eventbus.Subscribe;

/**
 * Hands each ComposingMessage posted on its bus to the listener, while the listener lives.
 */
public final class ComposingListenerReference extends BaseListenerReference {

    public ComposingListenerReference(BaseMessage.MessageListener listener) {
        super(listener);
    }

    @Subscribe
    public void onEvent(ComposingMessage message) {
        BaseMessage.MessageListener listener = get();
        if(listener instanceof ComposingMessage.ComposingListener) ((ComposingMessage.ComposingListener)listener).onEvent(message);
    }
}
