package enums;

/**
 * The enums that the code holds as ints: a value is its ordinal plus one, so 0 stays free for
 * "none". Saved state and preferences keep the ordinal and map it back through values.
 */
public final class EnumUtils {

    private EnumUtils() {
    }

    /**
     * The ordinal of a value, for example 0 for the first constant.
     */
    public static int ordinal(int value) {
        return value - 1;
    }

    /**
     * All values of an enum of count constants, in order: 1 to count.
     */
    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }
}
