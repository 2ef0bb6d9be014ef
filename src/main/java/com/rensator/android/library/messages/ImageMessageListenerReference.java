package com.rensator.android.library.messages;

import org.greenrobot.eventbus.Subscribe;

/**
 * Hands each ImageMessage posted on its bus to the listener, while the listener lives.
 */
public final class ImageMessageListenerReference extends BaseListenerReference {

    public ImageMessageListenerReference(BaseMessage.MessageListener listener) {
        super(listener);
    }

    @Subscribe
    public void onEvent(ImageMessage message) {
        BaseMessage.MessageListener listener = get();
        if(listener instanceof ImageMessage.ImageListener) ((ImageMessage.ImageListener)listener).onEvent(message);
    }
}
