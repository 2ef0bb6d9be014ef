package concurrency;

import java.util.concurrent.ThreadFactory;

import app.worker.BackgroundDispatcher;

/**
 * Makes the event thread of BackgroundDispatcher: each new thread is recorded as
 * BackgroundDispatcher.mainThread, so tasks sent from it run at once, and it is a daemon exactly
 * when the thread that asked for it is.
 */
public final class NamedThreadFactory implements ThreadFactory {

    public final int kind;

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        BackgroundDispatcher thread = new BackgroundDispatcher(runnable);
        BackgroundDispatcher.mainThread = thread;
        thread.setName("background-dispatch");
        thread.setDaemon(Thread.currentThread().isDaemon());
        return thread;
    }
}
