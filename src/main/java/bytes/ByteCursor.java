package bytes;

/**
 * Points at the start of one zero-terminated key inside a ByteSource's buffer; SortComparator
 * kind 3 orders cursors by the keys they point at. The app makes none of its own.
 */
public final class ByteCursor {
    public int offset;
}
