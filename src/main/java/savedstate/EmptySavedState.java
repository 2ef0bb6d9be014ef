package savedstate;

/**
 * The state with no content that AbsSavedState.EMPTY_STATE stands for.
 */
public final class EmptySavedState extends AbsSavedState {
}
