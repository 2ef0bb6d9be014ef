// Stands in for Google datatransport's SchedulerConfig.Flag: a condition an upload waits for.
package r2;

public enum e_2 {
    DEVICE_IDLE
}
