package com.rensator.android.library.messages;

import org.greenrobot.eventbus.Subscribe;

/**
 * Hands each PermissionMessage posted on its bus to the listener, while the listener lives.
 */
public final class PermissionListenerReference extends BaseListenerReference {

    public PermissionListenerReference(BaseMessage.MessageListener listener) {
        super(listener);
    }

    @Subscribe
    public void onEvent(PermissionMessage message) {
        BaseMessage.MessageListener listener = get();
        if(listener instanceof PermissionMessage.PermissionListener) ((PermissionMessage.PermissionListener)listener).onEvent(message);
    }
}
