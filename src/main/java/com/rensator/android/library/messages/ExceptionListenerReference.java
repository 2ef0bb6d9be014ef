package com.rensator.android.library.messages;

import org.greenrobot.eventbus.Subscribe;

/**
 * Hands each ExceptionMessage posted on its bus to the listener, while the listener lives.
 */
public final class ExceptionListenerReference extends BaseListenerReference {

    public ExceptionListenerReference(BaseMessage.MessageListener listener) {
        super(listener);
    }

    @Subscribe
    public void onEvent(ExceptionMessage message) {
        BaseMessage.MessageListener listener = get();
        if(listener instanceof ExceptionMessage.ExceptionListener) ((ExceptionMessage.ExceptionListener)listener).onEvent(message);
    }
}
