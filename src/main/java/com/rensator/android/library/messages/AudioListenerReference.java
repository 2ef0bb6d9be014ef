package com.rensator.android.library.messages;

import org.greenrobot.eventbus.Subscribe;

/**
 * Hands each AudioMessage posted on its bus to the listener, while the listener lives.
 */
public final class AudioListenerReference extends BaseListenerReference {

    public AudioListenerReference(BaseMessage.MessageListener listener) {
        super(listener);
    }

    @Subscribe
    public void onEvent(AudioMessage message) {
        BaseMessage.MessageListener listener = get();
        if(listener instanceof AudioMessage.AudioListener) ((AudioMessage.AudioListener)listener).onEvent(message);
    }
}
