// Stands in for WorkManager's WorkContinuationImpl (shrunk to v0.u_2) for unique work: s() enqueues.
package v0;

import java.util.ArrayList;
import java.util.List;

import app.text.v_2;

public final class u_2 {
    public final a0_2 workManager;
    public final String name;
    public final int policy;
    public final List<v_2> requests;
    private boolean enqueued;

    public u_2(a0_2 workManager, String name, int policy, List<v_2> requests) {
        this.workManager = workManager;
        this.name = name;
        this.policy = policy;
        this.requests = new ArrayList<>(requests);
    }

    // A continuation is enqueued once; the work manager's task thread does the enqueueing.
    public synchronized void s() {
        if (enqueued) {
            return;
        }
        enqueued = true;
        workManager.l.e(() -> workManager.enqueueUnique(name, policy, requests));
    }
}
