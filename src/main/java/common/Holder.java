package common;

/**
 * Carries one value to a task that runs later.
 */
public final class Holder {

    public final Object value;

    public Holder(Object value) {
        this.value = value;
    }
}
