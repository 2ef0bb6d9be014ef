// Stands in for Play core's ReviewException: the review flow failed with errorCode (-1: no Play Store).
package e4;

public final class ReviewError extends Exception {
    public final int errorCode;

    public ReviewError(int errorCode, int kind) {
        super("no review flow, code " + errorCode);
        this.errorCode = errorCode;
    }
}
