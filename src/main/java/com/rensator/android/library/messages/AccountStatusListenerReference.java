package com.rensator.android.library.messages;

import org.greenrobot.eventbus.Subscribe;

/**
 * Hands each AccountStatusMessage posted on its bus to the listener, while the listener lives.
 */
public final class AccountStatusListenerReference extends BaseListenerReference {

    public AccountStatusListenerReference(BaseMessage.MessageListener listener) {
        super(listener);
    }

    @Subscribe
    public void onEvent(AccountStatusMessage message) {
        BaseMessage.MessageListener listener = get();
        if(listener instanceof AccountStatusMessage.AccountListener) ((AccountStatusMessage.AccountListener)listener).onEvent(message);
    }
}
