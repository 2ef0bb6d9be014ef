package com.rensator.android.library.messages;

import org.greenrobot.eventbus.Subscribe;

/**
 * Hands each DisclaimerUpdateMessage posted on its bus to the listener, while the listener lives.
 */
public final class DisclaimerUpdateListenerReference extends BaseListenerReference {

    public DisclaimerUpdateListenerReference(BaseMessage.MessageListener listener) {
        super(listener);
    }

    @Subscribe
    public void onEvent(DisclaimerUpdateMessage message) {
        BaseMessage.MessageListener listener = get();
        if(listener instanceof DisclaimerUpdateMessage.DisclaimerUpdateListener) ((DisclaimerUpdateMessage.DisclaimerUpdateListener)listener).onEvent(message);
    }
}
