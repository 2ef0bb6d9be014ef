/*
 * Holds integer resource ids in static fields that the static initializer assigns when the class
 * is first used. The key_ ids are turned into strings with getResources().getString, and those
 * strings name Intent and Bundle extras. ForwardClickListener does this with key_request_type and
 * key_search_text. Both the side that writes an extra and the side that reads it must resolve the
 * same field. The fields are not final, so their values are not compile-time constants and cannot
 * serve as switch case labels.
 */
package app.ui;

public abstract class ResourceKeys
{
    /**
     * The three app_ fields form the first block and receive 2131623976, 2131623977 and
     * 2131623978, in field order.
     */
    public static int app_name;
    public static int app_redirect_scheme;
    public static int app_redirect_url;
    /**
     * The key_ fields from here down to key_webtrc_room_id are 132 names in alphabetical order.
     * The initializer gives them ids one apart, from 2131624910 to 2131625041: 2131625041 minus
     * 2131624910 is 131, and adding one gives the field count.
     */
    public static int key_account_id;
    public static int key_addresses;
    public static int key_allow_contacts;
    public static int key_allow_private;
    public static int key_allowed_to_exit;
    /**
     * Singular and plural forms have separate ids, so an extra stored under the name from
     * key_attachment_id is not found by looking up key_attachment_ids. The same holds for the path
     * pair and the chat, email, message and user pairs further down.
     */
    public static int key_attachment_id;
    public static int key_attachment_ids;
    public static int key_attachment_path;
    public static int key_attachment_paths;
    public static int key_call_action_type;
    public static int key_call_type;
    public static int key_chat_auto_close;
    public static int key_chat_auto_close_after;
    public static int key_chat_auto_expire;
    public static int key_chat_auto_expire_after;
    public static int key_chat_conference_mixing;
    public static int key_chat_conference_speaker;
    public static int key_chat_conference_start_everybody;
    public static int key_chat_forward_all_contacts;
    public static int key_chat_forward_all_coworkers;
    public static int key_chat_forward_all_owner;
    /**
     * key_chat_id and key_chat_ids sit among the other key_chat_ fields only because of the
     * alphabetical order. Their ids, 2131624931 and 2131624932, follow key_chat_forward_all_owner
     * at 2131624930.
     */
    public static int key_chat_id;
    public static int key_chat_ids;
    public static int key_chat_is_modified;
    public static int key_chat_mail_conversation;
    public static int key_chat_subject;
    public static int key_client_consumer_blocked;
    public static int key_clip_message_text;
    public static int key_clip_secret_text;
    public static int key_company_verification_ids;
    /**
     * The confirm, new and old password names are three distinct fields with ids 2131624940,
     * 2131624985 and 2131624987. A value written under one of them cannot be read back through
     * another.
     */
    public static int key_confirm_password;
    public static int key_current_path;
    public static int key_current_version_supported;
    public static int key_done;
    public static int key_email_address;
    public static int key_email_addresses;
    public static int key_email_domains;
    public static int key_emo_input_active;
    public static int key_emo_input_index;
    /**
     * key_first_name, key_job_title and key_last_name each have a separate _editable field with
     * the next id, for example 2131624949 and 2131624950. A value and its _editable flag therefore
     * travel as two extras under two names.
     */
    public static int key_first_name;
    public static int key_first_name_editable;
    public static int key_fullscreen;
    public static int key_hide_chats;
    public static int key_hide_users;
    public static int key_high_screen_brightness;
    public static int key_invite_type;
    public static int key_invite_users;
    public static int key_is_group_invite;
    public static int key_is_playing;
    public static int key_job_title;
    public static int key_job_title_editable;
    public static int key_keep_screen_awake;
    public static int key_last_name;
    public static int key_last_name_editable;
    public static int key_left_pane_id;
    public static int key_lifespan;
    public static int key_list_loaded_all;
    public static int key_list_offset;
    public static int key_list_page;
    public static int key_list_position;
    public static int key_load_from_cache;
    public static int key_loaded;
    public static int key_location_latitude;
    public static int key_location_longitude;
    public static int key_login_code;
    public static int key_members_can_add_members;
    public static int key_message_id;
    public static int key_message_ids;
    public static int key_message_reply;
    public static int key_messages_count;
    public static int key_mfa_source;
    public static int key_mfa_type;
    public static int key_milliseconds;
    public static int key_mode;
    public static int key_navigate_to;
    public static int key_new_password;
    public static int key_notification_id;
    public static int key_old_password;
    public static int key_otp_login_id;
    public static int key_otp_secret;
    public static int key_otp_token;
    public static int key_otp_uri;
    public static int key_phone_number;
    public static int key_pin_choose_first;
    public static int key_pin_choose_second;
    public static int key_pin_code;
    public static int key_redirect_url_suffix;
    public static int key_remaining_identity_provider_ids;
    /**
     * ForwardClickListener stores an int, 10, under the string for this id, so a reader has to
     * fetch it with getInt under the same resolved name.
     */
    public static int key_request_type;
    /**
     * There are nine key_restriction_ fields, from disable_chat_options to username. Each has a
     * restriction_ title and description pair further down with the same suffix, listed in the
     * same alphabetical order.
     */
    public static int key_restriction_disable_chat_options;
    public static int key_restriction_disable_main_menu;
    public static int key_restriction_disable_new_menu;
    public static int key_restriction_disable_screenshots;
    public static int key_restriction_disable_status_menu;
    public static int key_restriction_login_domain;
    public static int key_restriction_simple_call_notify_screen;
    public static int key_restriction_sso_provider;
    public static int key_restriction_username;
    public static int key_retrieved_identity_providers;
    public static int key_retrieved_locked_vcard;
    public static int key_saml_artifact;
    public static int key_saml_contents;
    public static int key_saml_domain;
    public static int key_saml_identity_provider;
    public static int key_saml_location;
    public static int key_saml_login_id;
    public static int key_saml_response;
    public static int key_saml_secret;
    /**
     * ForwardClickListener writes this extra only when its search text is neither null nor empty.
     * A missing entry under this name therefore stands for an empty search.
     */
    public static int key_search_text;
    public static int key_selected_all;
    public static int key_selected_attachments;
    public static int key_selected_chats;
    public static int key_selected_filter;
    public static int key_selected_group;
    public static int key_selected_sort;
    public static int key_selected_users;
    public static int key_selected_view;
    public static int key_selection_count_limit;
    public static int key_show_message_history;
    public static int key_show_when_locked;
    public static int key_special_input_active;
    public static int key_special_input_index;
    public static int key_start_service_foreground;
    public static int key_turn_screen_on;
    public static int key_user_id;
    public static int key_user_identity_provider_ids;
    public static int key_user_ids;
    public static int key_user_source_type;
    public static int key_user_verification_ids;
    public static int key_version_support_checked;
    public static int key_web_url;
    public static int key_webtrc_room_id;
    /**
     * The six otp_app_ fields come as three name and url pairs: authy, free_otp and google. Their
     * ids run from 2131625045 to 2131625050, and in each pair the url id is one higher than the
     * name id.
     */
    public static int otp_app_authy_name;
    public static int otp_app_authy_url;
    public static int otp_app_free_otp_name;
    public static int otp_app_free_otp_url;
    public static int otp_app_google_name;
    public static int otp_app_google_url;
    /**
     * The eighteen restriction_ fields are nine description and title pairs with ids from
     * 2131625051 to 2131625068. In each pair the description id is one less than the title id, for
     * example 2131625051 and 2131625052 for disable_chat_options.
     */
    public static int restriction_disable_chat_options_description;
    public static int restriction_disable_chat_options_title;
    public static int restriction_disable_main_menu_description;
    public static int restriction_disable_main_menu_title;
    public static int restriction_disable_new_menu_description;
    public static int restriction_disable_new_menu_title;
    public static int restriction_disable_screenshots_description;
    public static int restriction_disable_screenshots_title;
    public static int restriction_disable_status_menu_description;
    public static int restriction_disable_status_menu_title;
    public static int restriction_login_domain_description;
    public static int restriction_login_domain_title;
    public static int restriction_simple_call_notify_screen_description;
    public static int restriction_simple_call_notify_screen_title;
    public static int restriction_sso_provider_description;
    public static int restriction_sso_provider_title;
    public static int restriction_username_description;
    public static int restriction_username_title;
    
    static {
        // The JVM runs this block once, before the first read of any field through the class, so
        // the fields hold these values rather than the default 0 when read. Since the fields are
        // not final, any later assignment elsewhere would change them for every caller.
        ResourceKeys.app_name = 2131623976;
        ResourceKeys.app_redirect_scheme = 2131623977;
        ResourceKeys.app_redirect_url = 2131623978;
        // The key_ block starts here at 2131624910 and rises by one per line in field order.
        // Together with the other blocks this means no two fields in the class share an id.
        ResourceKeys.key_account_id = 2131624910;
        ResourceKeys.key_addresses = 2131624911;
        ResourceKeys.key_allow_contacts = 2131624912;
        ResourceKeys.key_allow_private = 2131624913;
        ResourceKeys.key_allowed_to_exit = 2131624914;
        ResourceKeys.key_attachment_id = 2131624915;
        ResourceKeys.key_attachment_ids = 2131624916;
        ResourceKeys.key_attachment_path = 2131624917;
        ResourceKeys.key_attachment_paths = 2131624918;
        ResourceKeys.key_call_action_type = 2131624919;
        ResourceKeys.key_call_type = 2131624920;
        ResourceKeys.key_chat_auto_close = 2131624921;
        ResourceKeys.key_chat_auto_close_after = 2131624922;
        ResourceKeys.key_chat_auto_expire = 2131624923;
        ResourceKeys.key_chat_auto_expire_after = 2131624924;
        ResourceKeys.key_chat_conference_mixing = 2131624925;
        ResourceKeys.key_chat_conference_speaker = 2131624926;
        ResourceKeys.key_chat_conference_start_everybody = 2131624927;
        ResourceKeys.key_chat_forward_all_contacts = 2131624928;
        ResourceKeys.key_chat_forward_all_coworkers = 2131624929;
        ResourceKeys.key_chat_forward_all_owner = 2131624930;
        ResourceKeys.key_chat_id = 2131624931;
        ResourceKeys.key_chat_ids = 2131624932;
        ResourceKeys.key_chat_is_modified = 2131624933;
        ResourceKeys.key_chat_mail_conversation = 2131624934;
        ResourceKeys.key_chat_subject = 2131624935;
        ResourceKeys.key_client_consumer_blocked = 2131624936;
        ResourceKeys.key_clip_message_text = 2131624937;
        ResourceKeys.key_clip_secret_text = 2131624938;
        ResourceKeys.key_company_verification_ids = 2131624939;
        ResourceKeys.key_confirm_password = 2131624940;
        ResourceKeys.key_current_path = 2131624941;
        ResourceKeys.key_current_version_supported = 2131624942;
        ResourceKeys.key_done = 2131624943;
        ResourceKeys.key_email_address = 2131624944;
        ResourceKeys.key_email_addresses = 2131624945;
        ResourceKeys.key_email_domains = 2131624946;
        ResourceKeys.key_emo_input_active = 2131624947;
        ResourceKeys.key_emo_input_index = 2131624948;
        ResourceKeys.key_first_name = 2131624949;
        ResourceKeys.key_first_name_editable = 2131624950;
        ResourceKeys.key_fullscreen = 2131624951;
        ResourceKeys.key_hide_chats = 2131624952;
        ResourceKeys.key_hide_users = 2131624953;
        ResourceKeys.key_high_screen_brightness = 2131624954;
        ResourceKeys.key_invite_type = 2131624955;
        ResourceKeys.key_invite_users = 2131624956;
        ResourceKeys.key_is_group_invite = 2131624957;
        ResourceKeys.key_is_playing = 2131624958;
        ResourceKeys.key_job_title = 2131624959;
        ResourceKeys.key_job_title_editable = 2131624960;
        ResourceKeys.key_keep_screen_awake = 2131624961;
        ResourceKeys.key_last_name = 2131624962;
        ResourceKeys.key_last_name_editable = 2131624963;
        ResourceKeys.key_left_pane_id = 2131624964;
        ResourceKeys.key_lifespan = 2131624965;
        ResourceKeys.key_list_loaded_all = 2131624966;
        ResourceKeys.key_list_offset = 2131624967;
        ResourceKeys.key_list_page = 2131624968;
        ResourceKeys.key_list_position = 2131624969;
        ResourceKeys.key_load_from_cache = 2131624970;
        ResourceKeys.key_loaded = 2131624971;
        ResourceKeys.key_location_latitude = 2131624972;
        ResourceKeys.key_location_longitude = 2131624973;
        ResourceKeys.key_login_code = 2131624974;
        ResourceKeys.key_members_can_add_members = 2131624975;
        ResourceKeys.key_message_id = 2131624976;
        ResourceKeys.key_message_ids = 2131624977;
        ResourceKeys.key_message_reply = 2131624978;
        ResourceKeys.key_messages_count = 2131624979;
        ResourceKeys.key_mfa_source = 2131624980;
        ResourceKeys.key_mfa_type = 2131624981;
        ResourceKeys.key_milliseconds = 2131624982;
        ResourceKeys.key_mode = 2131624983;
        ResourceKeys.key_navigate_to = 2131624984;
        ResourceKeys.key_new_password = 2131624985;
        ResourceKeys.key_notification_id = 2131624986;
        ResourceKeys.key_old_password = 2131624987;
        ResourceKeys.key_otp_login_id = 2131624988;
        ResourceKeys.key_otp_secret = 2131624989;
        ResourceKeys.key_otp_token = 2131624990;
        ResourceKeys.key_otp_uri = 2131624991;
        ResourceKeys.key_phone_number = 2131624992;
        ResourceKeys.key_pin_choose_first = 2131624993;
        ResourceKeys.key_pin_choose_second = 2131624994;
        ResourceKeys.key_pin_code = 2131624995;
        ResourceKeys.key_redirect_url_suffix = 2131624996;
        ResourceKeys.key_remaining_identity_provider_ids = 2131624997;
        ResourceKeys.key_request_type = 2131624998;
        ResourceKeys.key_restriction_disable_chat_options = 2131624999;
        ResourceKeys.key_restriction_disable_main_menu = 2131625000;
        ResourceKeys.key_restriction_disable_new_menu = 2131625001;
        ResourceKeys.key_restriction_disable_screenshots = 2131625002;
        ResourceKeys.key_restriction_disable_status_menu = 2131625003;
        ResourceKeys.key_restriction_login_domain = 2131625004;
        ResourceKeys.key_restriction_simple_call_notify_screen = 2131625005;
        ResourceKeys.key_restriction_sso_provider = 2131625006;
        ResourceKeys.key_restriction_username = 2131625007;
        ResourceKeys.key_retrieved_identity_providers = 2131625008;
        ResourceKeys.key_retrieved_locked_vcard = 2131625009;
        ResourceKeys.key_saml_artifact = 2131625010;
        ResourceKeys.key_saml_contents = 2131625011;
        ResourceKeys.key_saml_domain = 2131625012;
        ResourceKeys.key_saml_identity_provider = 2131625013;
        ResourceKeys.key_saml_location = 2131625014;
        ResourceKeys.key_saml_login_id = 2131625015;
        ResourceKeys.key_saml_response = 2131625016;
        ResourceKeys.key_saml_secret = 2131625017;
        ResourceKeys.key_search_text = 2131625018;
        ResourceKeys.key_selected_all = 2131625019;
        ResourceKeys.key_selected_attachments = 2131625020;
        ResourceKeys.key_selected_chats = 2131625021;
        ResourceKeys.key_selected_filter = 2131625022;
        ResourceKeys.key_selected_group = 2131625023;
        ResourceKeys.key_selected_sort = 2131625024;
        ResourceKeys.key_selected_users = 2131625025;
        ResourceKeys.key_selected_view = 2131625026;
        ResourceKeys.key_selection_count_limit = 2131625027;
        ResourceKeys.key_show_message_history = 2131625028;
        ResourceKeys.key_show_when_locked = 2131625029;
        ResourceKeys.key_special_input_active = 2131625030;
        ResourceKeys.key_special_input_index = 2131625031;
        ResourceKeys.key_start_service_foreground = 2131625032;
        ResourceKeys.key_turn_screen_on = 2131625033;
        ResourceKeys.key_user_id = 2131625034;
        ResourceKeys.key_user_identity_provider_ids = 2131625035;
        ResourceKeys.key_user_ids = 2131625036;
        ResourceKeys.key_user_source_type = 2131625037;
        ResourceKeys.key_user_verification_ids = 2131625038;
        ResourceKeys.key_version_support_checked = 2131625039;
        ResourceKeys.key_web_url = 2131625040;
        // This is the last key_ id. The otp_app_ block below starts four higher, at 2131625045.
        ResourceKeys.key_webtrc_room_id = 2131625041;
        ResourceKeys.otp_app_authy_name = 2131625045;
        ResourceKeys.otp_app_authy_url = 2131625046;
        ResourceKeys.otp_app_free_otp_name = 2131625047;
        ResourceKeys.otp_app_free_otp_url = 2131625048;
        ResourceKeys.otp_app_google_name = 2131625049;
        ResourceKeys.otp_app_google_url = 2131625050;
        // The restriction_ values run on from the otp_app_ block without a break and end at
        // 2131625068 with restriction_username_title.
        ResourceKeys.restriction_disable_chat_options_description = 2131625051;
        ResourceKeys.restriction_disable_chat_options_title = 2131625052;
        ResourceKeys.restriction_disable_main_menu_description = 2131625053;
        ResourceKeys.restriction_disable_main_menu_title = 2131625054;
        ResourceKeys.restriction_disable_new_menu_description = 2131625055;
        ResourceKeys.restriction_disable_new_menu_title = 2131625056;
        ResourceKeys.restriction_disable_screenshots_description = 2131625057;
        ResourceKeys.restriction_disable_screenshots_title = 2131625058;
        ResourceKeys.restriction_disable_status_menu_description = 2131625059;
        ResourceKeys.restriction_disable_status_menu_title = 2131625060;
        ResourceKeys.restriction_login_domain_description = 2131625061;
        ResourceKeys.restriction_login_domain_title = 2131625062;
        ResourceKeys.restriction_simple_call_notify_screen_description = 2131625063;
        ResourceKeys.restriction_simple_call_notify_screen_title = 2131625064;
        ResourceKeys.restriction_sso_provider_description = 2131625065;
        ResourceKeys.restriction_sso_provider_title = 2131625066;
        ResourceKeys.restriction_username_description = 2131625067;
        ResourceKeys.restriction_username_title = 2131625068;
    }
}
