// Stands in for Play core's OnSuccessListener: told the result of a task that succeeded.
package e4;

public interface b_2 {
    void x(Object result);
}
