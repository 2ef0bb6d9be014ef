// Stands in for ZXing's com.google.zxing.common.MinimalECIInput as the Data Matrix minimal encoder reads it (R8 merged that encoder into app.text.TextUtil).
package encoder;

public final class EncoderInput {

    /** The characters 0..255; a value above 255 is an ECI marker. */
    public final int[] codes;
    /** The FNC1 character, or -1 when there is none. */
    public final int sentinel;

    public EncoderInput(int[] codes, int sentinel) {
        this.codes = codes;
        this.sentinel = sentinel;
    }

    public boolean isSpecialAt(int index) {
        return codes[index] > 255;
    }

    public char charAt(int index) {
        if (isSpecialAt(index)) {
            throw new IllegalArgumentException("an ECI marker, not a character, stands at " + index);
        }
        return (char) codes[index];
    }

    /** Whether count characters, none of them an ECI, start at index. */
    public boolean hasRemaining(int index, int count) {
        if (index + count > codes.length) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            if (isSpecialAt(index + i)) {
                return false;
            }
        }
        return true;
    }
}
