// Stands in for androidx lifecycle's LifecycleRegistry (shrunk to androidx.lifecycle.r_2): h(..) is
// handleLifecycleEvent; the registry moves its state as the events say and tells its observers.
package androidx.lifecycle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class r_2 {
    public enum State {
        DESTROYED,
        INITIALIZED,
        CREATED,
        STARTED,
        RESUMED
    }

    public interface Observer {
        void onStateChanged(o_2 owner, h_2 event);
    }

    private final WeakReference<o_2> owner;
    private final List<Observer> observers = new ArrayList<>();
    private State state = State.INITIALIZED;

    public r_2(o_2 owner) {
        this.owner = new WeakReference<>(owner);
    }

    public synchronized State getCurrentState() {
        return state;
    }

    public synchronized void addObserver(Observer observer) {
        observers.add(observer);
    }

    public void h(h_2 event) {
        List<Observer> toCall;
        synchronized (this) {
            switch (event) {
                case ON_CREATE:
                case ON_STOP:
                    state = State.CREATED;
                    break;
                case ON_START:
                case ON_PAUSE:
                    state = State.STARTED;
                    break;
                case ON_RESUME:
                    state = State.RESUMED;
                    break;
                case ON_DESTROY:
                    state = State.DESTROYED;
                    break;
                default:
                    throw new IllegalArgumentException("ON_ANY must not been send by anybody");
            }
            toCall = new ArrayList<>(observers);
        }
        for (Observer observer : toCall) {
            observer.onStateChanged(owner.get(), event);
        }
    }
}
