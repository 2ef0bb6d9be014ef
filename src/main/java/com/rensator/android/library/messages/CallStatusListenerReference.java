package com.rensator.android.library.messages;

import org.greenrobot.eventbus.Subscribe;

/**
 * Hands each CallStatusMessage posted on its bus to the listener, while the listener lives.
 */
public final class CallStatusListenerReference extends BaseListenerReference {

    public CallStatusListenerReference(BaseMessage.MessageListener listener) {
        super(listener);
    }

    @Subscribe
    public void onEvent(CallStatusMessage message) {
        BaseMessage.MessageListener listener = get();
        if(listener instanceof CallStatusMessage.CallStatusListener) ((CallStatusMessage.CallStatusListener)listener).onEvent(message);
    }
}
