// Stands in for ZXing's ByteMatrix: the QR code's cells, array[y][x], -1 while unset.
package qrcode;

public final class QrMatrix {
    public final int width;
    public final int height;
    public final byte[][] array;

    public QrMatrix(int width, int height) {
        this.width = width;
        this.height = height;
        this.array = new byte[height][width];
        for (byte[] row : array) {
            java.util.Arrays.fill(row, (byte) -1);
        }
    }

    public byte get(int x, int y) {
        return array[y][x];
    }

    public void set(int x, int y, int value) {
        array[y][x] = (byte) value;
    }
}
