// Stands in for Play core's connection to the Play Store's review service. A plain stand-in: there is
// no such service here, so b4.ReviewClient makes one only when a test made it available; execute runs
// a request on its own thread.
package z3;

import listeners.TaskSource;

public final class ServiceBinder {

    public final void execute(Runnable request, TaskSource source) {
        new Thread(request, "PlayCore-review").start();
    }
}
