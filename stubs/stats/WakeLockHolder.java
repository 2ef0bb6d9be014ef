// Stands in for gms stats' reference-counted WakeLock: count is the number of holders, and the
// platform wake lock is let go when the last one releases.
package stats;

import android.content.Context;
import android.os.PowerManager;

public final class WakeLockHolder {
    public final Object lock = new Object();
    public final String tag;
    public int count;
    private final PowerManager.WakeLock wakeLock;

    public WakeLockHolder(Context context, String tag) {
        this.tag = tag;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
        this.wakeLock.setReferenceCounted(false);
    }

    public final boolean isHeld() {
        synchronized (lock) {
            return count > 0;
        }
    }

    // Drops one reference without touching the platform lock.
    public final void decrement() {
        synchronized (lock) {
            if (count > 0) {
                count--;
            }
        }
    }

    // Drops one reference; the platform lock goes when none is left.
    public final void release() {
        synchronized (lock) {
            if (count > 0) {
                count--;
            }
            if (count == 0 && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }
}
