package com.rensator.android.library.messages;

import org.greenrobot.eventbus.Subscribe;

/**
 * Hands each ThemeUpdateMessage posted on its bus to the listener, while the listener lives.
 */
public final class ThemeUpdateListenerReference extends BaseListenerReference {

    public ThemeUpdateListenerReference(BaseMessage.MessageListener listener) {
        super(listener);
    }

    @Subscribe
    public void onEvent(ThemeUpdateMessage message) {
        BaseMessage.MessageListener listener = get();
        if(listener instanceof ThemeUpdateMessage.ThemeUpdateListener) ((ThemeUpdateMessage.ThemeUpdateListener)listener).onEvent(message);
    }
}
