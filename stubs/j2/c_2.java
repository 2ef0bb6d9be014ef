// Stands in for Google datatransport's Priority.
package j2;

public enum c_2 {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
