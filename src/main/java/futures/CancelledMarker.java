package futures;

/**
 * Stands in FutureState.value once the future has been cancelled.
 */
public final class CancelledMarker {

    public final boolean interrupted;

    public CancelledMarker(boolean interrupted) {
        this.interrupted = interrupted;
    }
}
