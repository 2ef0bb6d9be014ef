// Stands in for ZXing's com.google.zxing.datamatrix.encoder.HighLevelEncoder character tests (R8 merged MinimalEncoder into app.text.TextUtil): which characters a Data Matrix mode encodes natively.
package encoding;

public final class Preconditions {

    private Preconditions() {
    }

    public static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    /** Native in C40 mode: space, digits and capital letters. */
    public static boolean isTextCharacter(char c) {
        return c == ' ' || isDigit(c) || (c >= 'A' && c <= 'Z');
    }

    /** Native in Text mode: space, digits and small letters. */
    public static boolean isBasicCharacter(char c) {
        return c == ' ' || isDigit(c) || (c >= 'a' && c <= 'z');
    }

    /** Native in X12 mode: CR, '*', '>', space, digits and capital letters. */
    public static boolean isSpecialCharacter(char c) {
        return c == '\r' || c == '*' || c == '>' || isTextCharacter(c);
    }
}
