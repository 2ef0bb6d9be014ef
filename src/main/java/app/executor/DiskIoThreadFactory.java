/*
 * Builds threads in one of two modes, fixed by which constructor is used. Mode 0 names each new
 * thread from a counter starting at zero. Mode 1 hands the task, wrapped in PriorityRunnable, to
 * the platform's default factory and gives every thread the same fixed name.
 */
package app.executor;

import java.io.Serializable;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import threading.PriorityRunnable;

public final class DiskIoThreadFactory implements ThreadFactory {

    /**
     * 0 when built from an executor, 1 when built from a name; any value other than 0 takes the
     * default branch of newThread.
     */
    public final int mode;
    public final Object defaultFactory;
    /**
     * Either {@link String} or {@link AtomicInteger} namer.
     */
    public final Serializable nameOrCounter;

    public DiskIoThreadFactory(String name) {
        this.mode = 1;
        this.defaultFactory = Executors.defaultThreadFactory();
        this.nameOrCounter = name;
    }

    @Override
    public Thread newThread(final Runnable r) {
        switch (this.mode) {
            case 0: {
                final Thread thread = new Thread(r);
                final String nameTemplate = "arch_disk_io_%d";
                final AtomicInteger counter = (AtomicInteger) this.nameOrCounter;
                // getAndIncrement keeps names unique when several threads start at once: the first
                // gets arch_disk_io_0 and the next gets arch_disk_io_1.
                thread.setName(String.format(nameTemplate, counter.getAndIncrement()));
                return thread;
            }
            default: {
                final Thread thread = ((ThreadFactory) this.defaultFactory).newThread(new PriorityRunnable(r));
                // Replaces the name the default factory assigned.
                thread.setName((String) this.nameOrCounter);
                return thread;
            }
        }
    }

    public DiskIoThreadFactory(DefaultTaskExecutor defaultTaskExecutor) {
        this.mode = 0;
        this.defaultFactory = defaultTaskExecutor;
        this.nameOrCounter = new AtomicInteger(0);
    }

}
