// Stands in for Google datatransport's SynchronizationGuard.CriticalSection: work run while the
// event store is held.
package app.synchronization;

public interface GuardedSection {
    Object execute();
}
