// Stands in for ZXing's com.google.zxing.datamatrix.encoder.MinimalEncoder.Edge (R8 merged that encoder into app.text.TextUtil): length characters from position encoded in one mode after previous, and the codewords the path costs up to here.
package encoder;

import encoding.Preconditions;

public final class EncoderEdge {

    // Modes as TextUtil numbers them
    private static final int ASCII = 1;
    private static final int C40 = 2;
    private static final int TEXT = 3;
    private static final int X12 = 4;
    private static final int EDF = 5;
    private static final int B256 = 6;

    public final EncoderInput input;
    public final int position;
    public final int length;
    public final EncoderEdge previous;
    /** Codewords of the whole path ending with this edge. */
    public final int cost;
    private final int mode;

    public EncoderEdge(EncoderInput input, int mode, int position, int length, EncoderEdge previous) {
        this.input = input;
        this.mode = mode;
        this.position = position;
        this.length = length;
        this.previous = previous;
        int size = previous != null ? previous.cost : 0;
        int previousMode = previous != null ? previous.mode : ASCII;
        boolean fromThirds = previousMode == C40 || previousMode == TEXT || previousMode == X12;
        switch (mode) {
            case ASCII:
                size++;
                if (input.isSpecialAt(position) || isExtended(input.charAt(position))) {
                    size++;
                }
                if (fromThirds) {
                    size++; // unlatch to ASCII
                }
                break;
            case B256:
                size++;
                if (previousMode != B256) {
                    size++; // length byte
                }
                if (previousMode == ASCII) {
                    size++;
                } else if (fromThirds) {
                    size += 2;
                }
                break;
            case C40:
            case TEXT:
            case X12:
                size += mode == X12 ? 2 : thirdsWords(mode == C40) * 2;
                if (previousMode == ASCII || previousMode == B256) {
                    size++;
                } else if (previousMode != mode && fromThirds) {
                    size += 2;
                }
                break;
            case EDF:
                size += 3;
                if (previousMode == ASCII || previousMode == B256) {
                    size++;
                } else if (fromThirds) {
                    size += 2;
                }
                break;
            default:
                throw new IllegalArgumentException("mode " + mode);
        }
        this.cost = size;
    }

    public int mode() {
        return mode;
    }

    private boolean isExtended(char c) {
        return c != input.sentinel && c >= 128 && c <= 255;
    }

    // Each native character takes one third of a C40/Text word pair, a shifted one two, an
    // extended one three or four.
    private int thirdsWords(boolean c40) {
        int thirds = 0;
        for (int i = position; i < position + length; i++) {
            char c = input.charAt(i);
            if (c40 ? Preconditions.isTextCharacter(c) : Preconditions.isBasicCharacter(c)) {
                thirds += 1;
            } else if (!isExtended(c)) {
                thirds += 2;
            } else {
                char low = (char) ((c & 0xFF) - 128);
                thirds += (c40 ? Preconditions.isTextCharacter(low) : Preconditions.isBasicCharacter(low)) ? 3 : 4;
            }
        }
        return (thirds + 2) / 3;
    }
}
