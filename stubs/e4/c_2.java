// Stands in for Play core's OnFailureListener: told the exception a task failed with.
package e4;

public interface c_2 {
    void a(Exception exception);
}
