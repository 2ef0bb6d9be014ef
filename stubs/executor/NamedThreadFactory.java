// Stands in for Google Play services' NamedThreadFactory (shrunk to executor.NamedThreadFactory), as
// the Firebase token sync calls it: a thread factory whose threads carry the given name.
package executor;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {
    private final String name;
    private final ThreadFactory base = Executors.defaultThreadFactory();

    public NamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = base.newThread(runnable);
        thread.setName(name);
        return thread;
    }
}
