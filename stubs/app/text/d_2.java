// Stands in for WorkManager's Constraints (shrunk to app.text.d_2). networkType is the unboxed
// NetworkType (ordinal + 1: 1 not required, 2 connected, 3 unmetered, ...).
package app.text;

import java.util.Set;

public final class d_2 {
    public final int networkType;
    public final boolean requiresBatteryNotLow, requiresStorageNotLow, requiresCharging, requiresDeviceIdle;
    public final long contentTriggerUpdateDelayMillis, contentTriggerMaxDelayMillis;
    public final Set contentUriTriggers;

    public d_2(int networkType, boolean requiresBatteryNotLow, boolean requiresStorageNotLow, boolean requiresCharging, boolean requiresDeviceIdle, long contentTriggerUpdateDelayMillis, long contentTriggerMaxDelayMillis, Set contentUriTriggers) {
        this.networkType = networkType;
        this.requiresBatteryNotLow = requiresBatteryNotLow;
        this.requiresStorageNotLow = requiresStorageNotLow;
        this.requiresCharging = requiresCharging;
        this.requiresDeviceIdle = requiresDeviceIdle;
        this.contentTriggerUpdateDelayMillis = contentTriggerUpdateDelayMillis;
        this.contentTriggerMaxDelayMillis = contentTriggerMaxDelayMillis;
        this.contentUriTriggers = contentUriTriggers;
    }
}
