package tasks;

/**
 * Told the value of a task that succeeded.
 */
public interface SuccessListener {
    void onSuccess(Object result);
}
