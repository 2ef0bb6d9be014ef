/*
 * Eleven public static int fields hold identifiers with consecutive values in field order; the
 * class is abstract with no instance members, and the fields are not final, so any assignment is
 * seen by every reader.
 */
package app.ui;

public abstract class ArrayResources {

    public static int attachment_filter_spinner_items = 2130837504;

    public static int attachment_group_spinner_items = 2130837505;

    public static int attachment_sort_spinner_items = 2130837506;

    public static int chat_cached_sort_spinner_items = 2130837507;

    public static int chat_filter_spinner_items = 2130837508;

    public static int chat_sort_spinner_items = 2130837509;

    public static int message_reply_presets = 2130837510;

    public static int months = 2130837511;

    public static int otp_app_suggestions = 2130837512;

    public static int time_scale_items = 2130837513;

    public static int user_sort_spinner_items = 2130837514;

}
