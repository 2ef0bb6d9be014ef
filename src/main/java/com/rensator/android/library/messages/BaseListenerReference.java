package com.rensator.android.library.messages;

import java.lang.ref.WeakReference;

/**
 * The object MessageBus registers with an EventBus in place of a listener. It holds the listener
 * weakly, so a listener that is never removed can still be collected; MessageBus then drops the
 * reference. Each subclass has the @Subscribe method for its own message type.
 */
public abstract class BaseListenerReference extends WeakReference<BaseMessage.MessageListener> {

    public BaseListenerReference(BaseMessage.MessageListener listener) {
        super(listener);
    }
}
