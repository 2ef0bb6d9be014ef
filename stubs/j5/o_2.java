// Stands in for Gson's ObjectConstructor: makes a new, empty instance of a type.
package j5;

public interface o_2 {
    Object m();
}
