// Stands in for gms tasks' cancellation-listener record: holds the listener under its own lock so
// a notification and a removal never overlap. The app makes none of its own.
package tasks;

public final class ListenerHolder {
    public final Object lock = new Object();
    public Object listener;
}
