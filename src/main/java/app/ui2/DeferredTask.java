package app.ui2;

import java.util.ArrayList;
import java.util.List;

import assets.PackStateManager;
import callbacks.ResultCallback;

/**
 * Hands a Play core asset pack state to the state manager's listeners (kind 24), on the thread
 * that runs it.
 */
public final class DeferredTask implements Runnable {
    public final Object target;
    public final Object payload;
    public final int kind;

    public DeferredTask(Object target, Object payload, int kind) {
        this.target = target;
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            default: {
                PackStateManager manager = (PackStateManager) target;
                List<ResultCallback> listeners;
                synchronized (manager.listeners) {
                    listeners = new ArrayList<>(manager.listeners);
                }
                for (ResultCallback listener : listeners) {
                    listener.accept(payload);
                }
            }
        }
    }
}
