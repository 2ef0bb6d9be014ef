// Stands in for WorkManager's GcmScheduler (work-gcm is not served): the app only checks whether one
// is among its schedulers. c is what the shrinker left of the class's logger tag; reading it loads
// the class.
package androidx.work.impl.background.gcm;

public class GcmScheduler {
    public static final int c = GcmScheduler.class.getName().hashCode();
}
