// Stands in for Play core's OnSuccessListener; the app only passes one along.
package e4;

public interface b_2 {
}
