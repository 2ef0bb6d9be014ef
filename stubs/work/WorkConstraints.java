// Stands in for WorkManager's Constraints: the device conditions a piece of work waits for.
package work;

public final class WorkConstraints {
    public final boolean requiresBatteryNotLow;
    public final boolean requiresStorageNotLow;

    public WorkConstraints(boolean requiresBatteryNotLow, boolean requiresStorageNotLow) {
        this.requiresBatteryNotLow = requiresBatteryNotLow;
        this.requiresStorageNotLow = requiresStorageNotLow;
    }
}
