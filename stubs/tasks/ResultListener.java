// Stands in for gms tasks' OnCanceledListener: told once that its task was cancelled.
package tasks;

public interface ResultListener {
    void onComplete();
}
