package strings;

/**
 * Starts of string building: a builder holding two values, or three values joined as text.
 */
public final class TextBuilder {

    private TextBuilder() {
    }

    /**
     * A builder that holds first and then second, for the caller to append to.
     */
    public static StringBuilder concatBuilder(Object first, Object second) {
        return new StringBuilder(String.valueOf(first)).append(second);
    }

    public static String concat(Object first, Object second, Object third) {
        return concatBuilder(first, second).append(third).toString();
    }
}
