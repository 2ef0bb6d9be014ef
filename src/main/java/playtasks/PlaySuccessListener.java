package playtasks;

/**
 * Told the value of a Play core task that succeeded.
 */
public interface PlaySuccessListener {
    void onSuccess(Object result);
}
