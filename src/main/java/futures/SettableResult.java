package futures;

/**
 * A future whose result whoever holds it sets: a value, an exception, or another future to follow.
 */
public final class SettableResult<V> extends FutureState<V> {
}
