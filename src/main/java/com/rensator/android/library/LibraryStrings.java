package com.rensator.android.library;

/**
 * String ids of the library's new-chat screen texts (res/values/strings_library.xml). Not pinned in
 * public.xml, so each takes the number aapt gives it.
 */
public final class LibraryStrings {
    public static final int mail_conversation_title = io.zaurus.messenger.R.string.mail_conversation_title;
    public static final int new_chat_after_inactivity = io.zaurus.messenger.R.string.new_chat_after_inactivity;
    public static final int new_chat_allow_members = io.zaurus.messenger.R.string.new_chat_allow_members;
    public static final int new_chat_choose = io.zaurus.messenger.R.string.new_chat_choose;
    public static final int new_chat_expire_after = io.zaurus.messenger.R.string.new_chat_expire_after;
    public static final int new_chat_expire_time_choose = io.zaurus.messenger.R.string.new_chat_expire_time_choose;
    public static final int new_chat_forward_all_contacts = io.zaurus.messenger.R.string.new_chat_forward_all_contacts;
    public static final int new_chat_forward_all_coworkers = io.zaurus.messenger.R.string.new_chat_forward_all_coworkers;
    public static final int new_chat_forward_all_owner = io.zaurus.messenger.R.string.new_chat_forward_all_owner;
    public static final int new_chat_members_label = io.zaurus.messenger.R.string.new_chat_members_label;
    public static final int new_chat_members_left = io.zaurus.messenger.R.string.new_chat_members_left;
    public static final int new_chat_members_limit = io.zaurus.messenger.R.string.new_chat_members_limit;
    public static final int new_chat_members_limit_reached = io.zaurus.messenger.R.string.new_chat_members_limit_reached;
    public static final int new_chat_members_max = io.zaurus.messenger.R.string.new_chat_members_max;

    private LibraryStrings() {
    }
}
