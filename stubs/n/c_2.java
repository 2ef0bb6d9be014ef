// Stands in for AbstractFuture.Failure (shrunk): the exception a future failed with.
package n;

public final class c_2 {
    public final Throwable a;

    public c_2(Throwable exception) {
        this.a = exception;
    }
}
