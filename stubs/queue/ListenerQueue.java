// Stands in for Play core's task listener queue: listeners wait here until their task completes;
// flush reports the task to each waiting listener once.
package queue;

import java.util.ArrayDeque;

import listeners.CompletionListener;
import tasks.RoomData;

public final class ListenerQueue {
    private final ArrayDeque<CompletionListener> waiting = new ArrayDeque<>();

    public final synchronized void add(CompletionListener listener) {
        waiting.add(listener);
    }

    public final void flush(RoomData task) {
        while (true) {
            CompletionListener listener;
            synchronized (this) {
                listener = waiting.poll();
            }
            if (listener == null) {
                return;
            }
            listener.onComplete(task);
        }
    }
}
