package models;

/**
 * A Typeface style (BOLD, ITALIC) to apply to the characters from start up to end.
 */
public final class StyledRange {

    public final int style;
    public final int start;
    public final int end;

    public StyledRange(int style, int start, int end) {
        this.style = style;
        this.start = start;
        this.end = end;
    }
}
