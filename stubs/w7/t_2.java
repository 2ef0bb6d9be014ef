// Stands in for the Kotlin standard library's MapsKt (shrunk to w7.t_2): D is mapCapacity, the
// initial capacity a hash map or set needs to hold that many entries without growing.
package w7;

public final class t_2 {

    // The shrinker merged Play core's bundle key helper here: T is the key of a value for one
    // asset pack ("status" for pack "p" gives "status:p").
    public static String T(String key, String packName) {
        return key + ":" + packName;
    }
    public static int D(int expectedSize) {
        if (expectedSize < 0) {
            return expectedSize;
        }
        if (expectedSize < 3) {
            return expectedSize + 1;
        }
        if (expectedSize < (1 << 30)) {
            return (int) ((expectedSize / 0.75f) + 1.0f);
        }
        return Integer.MAX_VALUE;
    }
}
