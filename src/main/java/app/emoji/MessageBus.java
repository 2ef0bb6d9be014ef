/*
 * Routes app messages through one greenrobot EventBus per message type, created on first use by
 * getBus. Listeners are wrapped in a reference object of the class that matches the type, and
 * listenersByType keeps those references per type so a listener is never registered twice for one
 * type. Before each post, references whose get() returns null are removed from the list and
 * unregistered from the bus. eventBuses and listenersByType have separate locks, and the bus post
 * itself runs outside both. Callers pair addListener and removeListener with the same type.
 */
package app.emoji;

import com.rensator.android.library.messages.AccountStatusListenerReference;
import com.rensator.android.library.messages.AccountStatusMessage;
import com.rensator.android.library.messages.AttachmentListenerReference;
import com.rensator.android.library.messages.AttachmentMessage;
import com.rensator.android.library.messages.AudioListenerReference;
import com.rensator.android.library.messages.AudioMessage;
import com.rensator.android.library.messages.BaseListenerReference;
import com.rensator.android.library.messages.BaseMessage;
import com.rensator.android.library.messages.BluetoothListenerReference;
import com.rensator.android.library.messages.BluetoothMessage;
import com.rensator.android.library.messages.CallStatusListenerReference;
import com.rensator.android.library.messages.CallStatusMessage;
import com.rensator.android.library.messages.ChatStatusListenerReference;
import com.rensator.android.library.messages.ChatStatusMessage;
import com.rensator.android.library.messages.ComposingListenerReference;
import com.rensator.android.library.messages.ComposingMessage;
import com.rensator.android.library.messages.ConnectionListenerReference;
import com.rensator.android.library.messages.ConnectionMessage;
import com.rensator.android.library.messages.DisclaimerUpdateListenerReference;
import com.rensator.android.library.messages.DisclaimerUpdateMessage;
import com.rensator.android.library.messages.EventMessageType;
import com.rensator.android.library.messages.ExceptionListenerReference;
import com.rensator.android.library.messages.ExceptionMessage;
import com.rensator.android.library.messages.ImageMessage;
import com.rensator.android.library.messages.ImageMessageListenerReference;
import com.rensator.android.library.messages.MessageStatusListenerReference;
import com.rensator.android.library.messages.MessageStatusMessage;
import com.rensator.android.library.messages.PermissionListenerReference;
import com.rensator.android.library.messages.PermissionMessage;
import com.rensator.android.library.messages.PresenceListenerReference;
import com.rensator.android.library.messages.PresenceMessage;
import com.rensator.android.library.messages.ThemeUpdateListenerReference;
import com.rensator.android.library.messages.ThemeUpdateMessage;
import com.rensator.android.library.messages.UserStatusListenerReference;
import com.rensator.android.library.messages.UserStatusMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

public final class MessageBus {

    public static MessageBus instance;

    /**
     * EventMessageType to its EventBus; entries are only ever added, so each type keeps one bus
     * for the life of the process.
     */
    public final HashMap eventBuses;
    /**
     * EventMessageType to a List of BaseListenerReference, holding the wrappers registered on that
     * type's bus.
     */
    public final HashMap listenersByType;

    public MessageBus() {
        eventBuses = new HashMap();
        listenersByType = new HashMap();
    }

    public static synchronized MessageBus getInstance() {
        if(MessageBus.instance == null) MessageBus.instance = new MessageBus();
        return MessageBus.instance;
    }

    /**
     * The keys are copied under the eventBuses lock so the loop can run without it, since
     * removeStaleListeners takes listenersByType and then getBus takes eventBuses again. Only
     * types that already have a bus are cleaned.
     */
    public void removeAllStaleListeners() {
        ArrayList eventMessageTypes;
        synchronized(this.eventBuses) {
            eventMessageTypes = new ArrayList(this.eventBuses.keySet());
        }
        Iterator iterator = eventMessageTypes.iterator();
        while(iterator.hasNext()) {
            EventMessageType eventMessageType = (EventMessageType)iterator.next();
            this.removeStaleListeners(eventMessageType);
        }
    }

    // Drops references whose listener has been garbage collected
    public void removeStaleListeners(EventMessageType eventMessageType) {
        synchronized(this.listenersByType) {
            List listeners = (List)this.listenersByType.get(eventMessageType);
            if(listeners != null) {
                // Dead references are gathered first and removed afterwards, so the list is not
                // changed while it is being iterated.
                ArrayList basicListenerRemoveList = new ArrayList();
                Iterator iterator = listeners.iterator();
                while(iterator.hasNext()) {
                    BaseListenerReference basicListenerReference = (BaseListenerReference)iterator.next();
                    BaseMessage.MessageListener listener = (BaseMessage.MessageListener)basicListenerReference.get();
                    if(listener == null) basicListenerRemoveList.add(basicListenerReference);
                }
                if(!basicListenerRemoveList.isEmpty()) {
                    listeners.removeAll(basicListenerRemoveList);
                    // The same wrappers are also unregistered from the type's bus, so the bus
                    // stops delivering to them.
                    EventBus eventBus = this.getBus(eventMessageType);
                    iterator = basicListenerRemoveList.iterator();
                    while(iterator.hasNext()) {
                        BaseListenerReference basicListenerReference = (BaseListenerReference)iterator.next();
                        eventBus.unregister(basicListenerReference);
                    }
                }
            }
        }
    }

    /**
     * Creates and stores the bus under the lock, so two threads asking for a new type get the same
     * instance.
     */
    public EventBus getBus(EventMessageType eventMessageType) {
        EventBus eventBus;
        synchronized(this.eventBuses) {
            eventBus = (EventBus)this.eventBuses.get(eventMessageType);
            if(eventBus == null) {
                eventBus = new EventBus();
                this.eventBuses.put(eventMessageType, eventBus);
            }
        }
        return eventBus;
    }

    public void post(BaseMessage baseMessage) {
        // Stale references are dropped before the bus post, so the bus does not try to deliver to
        // a wrapper whose listener is gone.
        this.removeStaleListeners(baseMessage.getEventMessageType());
        this.getBus(baseMessage.getEventMessageType()).post(baseMessage);
    }

    /**
     * A null listener or type is ignored. A listener equal to one already live in the type's list
     * is not added again.
     */
    public void addListener(BaseMessage.MessageListener listener, EventMessageType eventMessageType) {
        if(listener == null) return;
        if(eventMessageType == null) return;
        BaseListenerReference listenerReference = null;
        synchronized(this.listenersByType) {
            List<BaseListenerReference> listeners = (List<BaseListenerReference>) this.listenersByType.get(eventMessageType);
            if(listeners == null) {
                listeners = new ArrayList();
                this.listenersByType.put(eventMessageType, listeners);
            }
            for(BaseListenerReference existingListenerRef : listeners) {
                BaseMessage.MessageListener existingListener = (BaseMessage.MessageListener) existingListenerRef.get();
                if(listener.equals(existingListener)) return;
            }
            // Each known type gets its own wrapper class; a type not in this chain gets no wrapper
            // and nothing is registered, though an empty list may have been created for it.
            if(eventMessageType == ThemeUpdateMessage.getType()) listenerReference = new ThemeUpdateListenerReference(listener);
            else if(eventMessageType == MessageStatusMessage.getType()) listenerReference = new MessageStatusListenerReference(listener);
            else if(eventMessageType == ChatStatusMessage.getType()) listenerReference = new ChatStatusListenerReference(listener);
            else if(eventMessageType == PresenceMessage.getType()) listenerReference = new PresenceListenerReference(listener);
            else if(eventMessageType == ComposingMessage.getType()) listenerReference = new ComposingListenerReference(listener);
            else if(eventMessageType == ExceptionMessage.getType()) listenerReference = new ExceptionListenerReference(listener);
            else if(eventMessageType == ConnectionMessage.getType()) listenerReference = new ConnectionListenerReference(listener);
            else if(eventMessageType == AttachmentMessage.getType()) listenerReference = new AttachmentListenerReference(listener);
            else if(eventMessageType == PermissionMessage.getType()) listenerReference = new PermissionListenerReference(listener);
            else if(eventMessageType == BluetoothMessage.getType()) listenerReference = new BluetoothListenerReference(listener);
            else if(eventMessageType == DisclaimerUpdateMessage.getType()) listenerReference = new DisclaimerUpdateListenerReference(listener);
            else if(eventMessageType == UserStatusMessage.getType()) listenerReference = new UserStatusListenerReference(listener);
            else if(eventMessageType == AccountStatusMessage.getType()) listenerReference = new AccountStatusListenerReference(listener);
            else if(eventMessageType == CallStatusMessage.getType()) listenerReference = new CallStatusListenerReference(listener);
            else if(eventMessageType == ImageMessage.getType()) listenerReference = new ImageMessageListenerReference(listener);
            else if(eventMessageType == AudioMessage.getType()) listenerReference = new AudioListenerReference(listener);
            if(listenerReference != null) listeners.add(listenerReference);
        }
        if(listenerReference == null) return;
        // Registration happens after the lock is released; greenrobot throws EventBusException
        // when the subscriber is already registered or has no subscriber methods, and that is
        // ignored here.
        try {
            this.getBus(eventMessageType).register(listenerReference);
        }
        catch(EventBusException e) {}
    }

    /**
     * Finds the first reference whose live listener equals the given one; when none matches it
     * returns without touching the bus. A missing list is created empty, as in addListener.
     */
    public void removeListener(BaseMessage.MessageListener listener, EventMessageType eventMessageType) {
        if(listener == null) return;
        if(eventMessageType == null) return;
        BaseListenerReference listenerReference = null;
        synchronized(this.listenersByType) {
            List<BaseListenerReference> listeners = (List<BaseListenerReference>) this.listenersByType.get(eventMessageType);
            if(listeners == null) {
                listeners = new ArrayList();
                this.listenersByType.put(eventMessageType, listeners);
            }
            for(BaseListenerReference existingListenerRef : listeners) {
                BaseMessage.MessageListener existingListener = (BaseMessage.MessageListener) existingListenerRef.get();
                if(listener.equals(existingListener)) {
                    listenerReference = existingListenerRef;
                    break;
                }
            }
            if(listenerReference == null) return;
            listeners.remove(listenerReference);
        }
        if(listenerReference == null) return;
        try {
            // Unregistering happens outside the listenersByType lock; an EventBusException from
            // the bus is ignored, as in addListener.
            this.getBus(eventMessageType).unregister(listenerReference);
        }
        catch(EventBusException e) {}
    }
}
