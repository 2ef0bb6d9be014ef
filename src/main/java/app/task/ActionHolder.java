package app.task;

/**
 * Holds the object an action is carried out for, so a task posted later can reach it.
 */
public final class ActionHolder {
    public final Object owner;

    public ActionHolder(final Object owner) {
        this.owner = owner;
    }
}
