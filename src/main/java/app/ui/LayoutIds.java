/*
 * Maps layout resource names to integer identifiers through public static fields, one per layout.
 * Because the fields are not final, Java does not treat them as compile-time constants. Callers
 * read the current value at run time, and any code can reassign a field, which changes it for
 * every later reader.
 */
package app.ui;

public abstract class LayoutIds {
    /**
     * Field names run in alphabetical order and the values increase along with them through the
     * whole list, which makes an entry easy to find by name or by value.
     */
    public static int account_view = 2131361820;
    /**
     * Every activity_ entry sits in one unbroken run, each value one more than the last, from
     * activity_about to activity_whiteboard.
     */
    public static int activity_about = 2131361821;
    public static int activity_accounts = 2131361822;
    public static int activity_add_participants = 2131361823;
    public static int activity_bluetooth_scan = 2131361824;
    public static int activity_call = 2131361825;
    public static int activity_chat = 2131361826;
    public static int activity_chat_settings = 2131361827;
    public static int activity_chats = 2131361828;
    public static int activity_details = 2131361829;
    public static int activity_edit_photo = 2131361830;
    public static int activity_edit_profile = 2131361831;
    public static int activity_forward = 2131361832;
    public static int activity_idp = 2131361833;
    public static int activity_invite = 2131361834;
    public static int activity_invite_success = 2131361835;
    public static int activity_login = 2131361836;
    public static int activity_main = 2131361837;
    public static int activity_new = 2131361838;
    public static int activity_new_chat = 2131361839;
    public static int activity_notify = 2131361840;
    public static int activity_otp = 2131361841;
    public static int activity_pin = 2131361842;
    public static int activity_profile = 2131361843;
    public static int activity_qrcode = 2131361844;
    public static int activity_register = 2131361845;
    public static int activity_reporting_consent = 2131361846;
    public static int activity_root = 2131361847;
    public static int activity_settings = 2131361848;
    public static int activity_share = 2131361849;
    public static int activity_view_media = 2131361850;
    public static int activity_voice_playback = 2131361851;
    public static int activity_voice_record = 2131361852;
    public static int activity_web = 2131361853;
    public static int activity_whiteboard = 2131361854;
    public static int alphabet_indicator_layout = 2131361855;
    /**
     * The attachment layouts are separate per content kind and per overlay orientation, so code
     * picks the field matching both the item and the layout direction.
     */
    public static int attachment_audio_view = 2131361856;
    public static int attachment_grid_view = 2131361857;
    public static int attachment_image_view = 2131361858;
    public static int attachment_list_view = 2131361859;
    public static int attachment_message_view = 2131361860;
    public static int attachment_overlay_horizontal = 2131361861;
    public static int attachment_overlay_vertical = 2131361862;
    public static int attachment_video_view = 2131361863;
    public static int avatar = 2131361864;
    /**
     * Left and right variants of the message and avatar layouts each have their own identifier, so
     * each side must be read from its own field.
     */
    public static int chat_message_avatar_left = 2131361866;
    public static int chat_message_avatar_right = 2131361867;
    public static int chat_message_content = 2131361868;
    public static int chat_message_left = 2131361869;
    public static int chat_message_right = 2131361870;
    /**
     * The chat settings screen is split into four section layouts for attachments, disclaimers,
     * general options and members, each with its own id.
     */
    public static int chat_settings_attachments_layout = 2131361871;
    public static int chat_settings_disclaimers_layout = 2131361872;
    public static int chat_settings_general_layout = 2131361873;
    public static int chat_settings_members_layout = 2131361874;
    public static int chat_view = 2131361875;
    /**
     * The company, email and search drop-down styles each have a matching spinner style field
     * beside them; user has two drop-down fields and no spinner field.
     */
    public static int company_drop_down_style = 2131361876;
    public static int company_spinner_style = 2131361877;
    public static int custom_action_bar = 2131361878;
    public static int disclaimer_view = 2131361881;
    public static int edit_text_validator_layout = 2131361882;
    public static int email_drop_down_style = 2131361883;
    public static int email_spinner_style = 2131361884;
    public static int end_to_end_devices_layout = 2131361885;
    public static int fingerprint_panel = 2131361887;
    public static int guest_access_panel = 2131361888;
    /**
     * Identity providers have a big and a small view layout plus a separate panel layout that
     * holds them.
     */
    public static int identity_provider_big_view = 2131361889;
    public static int identity_provider_panel = 2131361890;
    public static int identity_provider_small_view = 2131361891;
    public static int left_pane_button = 2131361892;
    public static int list_placeholder = 2131361893;
    public static int location_thumbnail_view = 2131361894;
    public static int mail_warning_layout = 2131361895;
    public static int main_view = 2131361896;
    public static int option_radio = 2131361912;
    public static int option_text = 2131361913;
    public static int option_toggle = 2131361914;
    public static int outline_button = 2131361915;
    public static int password_change_layout = 2131361916;
    public static int progress_panel = 2131361933;
    public static int rounded_button = 2131361934;
    public static int rounded_input_field = 2131361935;
    public static int search_drop_down_style = 2131361936;
    public static int search_spinner_style = 2131361937;
    public static int small_rounded_button = 2131361941;
    public static int special_input_button = 2131361942;
    public static int special_input_layout = 2131361943;
    public static int status_message = 2131361944;
    public static int user_drop_down_style = 2131361946;
    public static int user_suggestion_drop_down_style = 2131361947;
    public static int user_thumbnail = 2131361948;
    public static int vcard_edit_layout = 2131361949;
    public static int verification_view = 2131361950;
    public static int whiteboard_view = 2131361951;
}
