// Stands in for WorkManager's CancelWorkRunnable (shrunk to f1.b_2); kind 1 is forName: it cancels the
// unique work of that name.
package f1;

import v0.a0_2;

public final class b_2 implements Runnable {
    public final a0_2 workManager;
    public final String name;
    public final int kind;

    public b_2(a0_2 workManager, String name, int kind) {
        this.workManager = workManager;
        this.name = name;
        this.kind = kind;
    }

    @Override
    public void run() {
        workManager.cancelUniqueWorkByName(name);
    }
}
