package app.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.rensator.android.library.messages.ConnectionMessage;
import com.rensator.android.library.messages.ThemeUpdateMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages reach listeners through the per-type listener references that MessageBus registers
 * with EventBus; without a @Subscribe method there, nothing would arrive.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageBusTest {

    static final class Listener implements ConnectionMessage.ConnectionListener, ThemeUpdateMessage.ThemeUpdateListener {
        final List<Object> received = new ArrayList<>();

        @Override
        public void onEvent(ConnectionMessage message) {
            received.add(message.getEventType());
        }

        @Override
        public void onEvent(ThemeUpdateMessage message) {
            received.add(message);
        }
    }

    @Test
    public void postedMessageReachesRegisteredListenerOnly() {
        MessageBus bus = new MessageBus();
        Listener registered = new Listener();
        Listener removed = new Listener();
        Listener otherType = new Listener();
        bus.addListener(registered, ConnectionMessage.getType());
        bus.addListener(removed, ConnectionMessage.getType());
        bus.addListener(otherType, ThemeUpdateMessage.getType());
        bus.removeListener(removed, ConnectionMessage.getType());

        bus.post(new ConnectionMessage(ConnectionMessage.EventType.CLEARED_CACHE));

        assertEquals(List.of(ConnectionMessage.EventType.CLEARED_CACHE), registered.received);
        assertTrue(removed.received.isEmpty());
        assertTrue(otherType.received.isEmpty());
    }

    @Test
    public void listenerAddedTwiceIsCalledOnce() {
        MessageBus bus = new MessageBus();
        Listener listener = new Listener();
        bus.addListener(listener, ThemeUpdateMessage.getType());
        bus.addListener(listener, ThemeUpdateMessage.getType());

        bus.post(new ThemeUpdateMessage());

        assertEquals(1, listener.received.size());
    }
}
