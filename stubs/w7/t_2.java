// Stands in for the Kotlin standard library's map helpers (shrunk to w7.t_2): D is the initial
// capacity a hash map or set needs to hold that many entries without growing (load factor 0.75).
package w7;

public final class t_2 {

    // The shrinker merged Play core's bundle key helper here: T is the key of a value for one
    // asset pack ("status" for pack "p" gives "status:p").
    public static String T(String key, String packName) {
        return key + ":" + packName;
    }
    public static int D(int expectedSize) {
        return expectedSize < 0 ? expectedSize : (int) Math.min(Integer.MAX_VALUE, expectedSize * 4L / 3 + 1);
    }
}
