// Stands in for a Google Play services component whose flags are read to set it up before use.
package w8;

public final class EmojiGridAdapter {
    // Read once by callers so the class is set up first.
    public static int flags;
}
