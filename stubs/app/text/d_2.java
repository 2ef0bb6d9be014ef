// Stands in for WorkManager's Constraints (shrunk to app.text.d_2). networkType is the unboxed
// NetworkType (ordinal + 1: 1 not required, 2 connected, 3 unmetered, ...); the work manager stand-in
// waits for nothing else, so the battery, storage, charging, idle and content-trigger conditions it
// is given are not kept.
package app.text;

import java.util.Set;

public final class d_2 {
    public final int networkType;

    public d_2(int networkType, boolean requiresBatteryNotLow, boolean requiresStorageNotLow, boolean requiresCharging, boolean requiresDeviceIdle, long contentTriggerUpdateDelayMillis, long contentTriggerMaxDelayMillis, Set contentUriTriggers) {
        this.networkType = networkType;
    }
}
