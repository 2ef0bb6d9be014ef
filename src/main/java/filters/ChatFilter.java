package filters;

import enums.EnumUtils;

/**
 * The chat list filters, held as ints (EnumUtils): 1 shows every chat, 2 to 8 are the filters
 * chat_list_filter_1 to chat_list_filter_7 of the filter spinner. Preferences and saved state keep
 * the ordinal, which indexes _values.
 */
public final class ChatFilter {

    private ChatFilter() {
    }

    public static int[] _values() {
        return EnumUtils.values(8);
    }
}
