// Stands in for a shrunk byte array helper: p joins arrays end to end.
package app.text;

public final class y_2 {

    private y_2() {
    }

    public static byte[] p(byte[][] parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] joined = new byte[length];
        int offset = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, joined, offset, part.length);
            offset += part.length;
        }
        return joined;
    }
}
