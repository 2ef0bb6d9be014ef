package bytes;

/**
 * Points at the start of one zero-terminated key inside a ByteSource's buffer; SortComparator
 * kind 3 orders cursors by the keys they point at.
 */
public final class ByteCursor {
    public final int offset;

    public ByteCursor(int offset) {
        this.offset = offset;
    }
}
