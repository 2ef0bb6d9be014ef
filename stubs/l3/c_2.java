// Stands in for Firebase's shared lock (shrunk): a guards the instance id store.
package l3;

public final class c_2 {
    public static final Object a = new Object();
}
