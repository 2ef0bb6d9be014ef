// Stands in for WorkManager's ListenableWorker.Result as the shrinker renamed it (u0.l_2); the named
// results are androidx.work.ListenableWorker.Result and its subclasses.
package u0;

public abstract class l_2 {
}
