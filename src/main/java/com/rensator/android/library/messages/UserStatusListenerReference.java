package com.rensator.android.library.messages;

import org.greenrobot.eventbus.Subscribe;

/**
 * Hands each UserStatusMessage posted on its bus to the listener, while the listener lives.
 */
public final class UserStatusListenerReference extends BaseListenerReference {

    public UserStatusListenerReference(BaseMessage.MessageListener listener) {
        super(listener);
    }

    @Subscribe
    public void onEvent(UserStatusMessage message) {
        BaseMessage.MessageListener listener = get();
        if(listener instanceof UserStatusMessage.UserListener) ((UserStatusMessage.UserListener)listener).onEvent(message);
    }
}
