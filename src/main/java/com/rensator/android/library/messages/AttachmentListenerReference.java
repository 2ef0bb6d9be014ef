package com.rensator.android.library.messages;

import org.greenrobot.eventbus.Subscribe;

/**
 * Hands each AttachmentMessage posted on its bus to the listener, while the listener lives.
 */
public final class AttachmentListenerReference extends BaseListenerReference {

    public AttachmentListenerReference(BaseMessage.MessageListener listener) {
        super(listener);
    }

    @Subscribe
    public void onEvent(AttachmentMessage message) {
        BaseMessage.MessageListener listener = get();
        if(listener instanceof AttachmentMessage.AttachmentListener) ((AttachmentMessage.AttachmentListener)listener).onEvent(message);
    }
}
