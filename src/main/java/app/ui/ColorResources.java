/*
 * Public static int fields, one per colour name, hold identifiers that rise with field order. The
 * fields are not final, so an assignment anywhere changes the value every reader sees. The class
 * is abstract and has no instance members; it is only a holder of these static values.
 */
package app.ui;

public abstract class ColorResources {

    public static int action_bar_hint_text = 2131034138;

    public static int action_bar_status_view_border = 2131034139;

    public static int activity_background = 2131034140;

    public static int alphabet_chooser_background = 2131034141;

    public static int alphabet_chooser_text = 2131034142;

    public static int alphabet_indicator_background = 2131034143;

    public static int alphabet_indicator_text = 2131034144;

    /**
     * The value jumps from 2131034144 to 2131034147 here; the two values between have no field in
     * this class, and similar gaps occur further down, such as before black.
     */
    public static int attachment_icon_background = 2131034147;

    public static int attachment_overlay_bubble = 2131034148;

    public static int avatar_composing_background = 2131034149;

    public static int avatar_composing_dot = 2131034150;

    public static int avatar_default_background = 2131034151;

    public static int avatar_status_away = 2131034152;

    public static int avatar_status_busy = 2131034153;

    public static int avatar_status_offline = 2131034154;

    public static int avatar_status_online = 2131034155;

    public static int black = 2131034160;

    public static int bluetooth_button_name_unsupported = 2131034161;

    public static int call_answer_view_accept = 2131034170;

    public static int call_answer_view_decline = 2131034171;

    public static int call_button_pressed = 2131034172;

    public static int call_button_text = 2131034173;

    public static int chat_background = 2131034178;

    public static int chat_button_background = 2131034179;

    public static int chat_button_background_locked = 2131034180;

    public static int chat_button_background_selected = 2131034181;

    public static int chat_info_bar_background = 2131034182;

    public static int chat_message_mail_warning = 2131034183;

    public static int chat_message_mail_warning_edge = 2131034184;

    public static int chat_message_text = 2131034185;

    public static int chat_status_message_background = 2131034186;

    public static int color_accent = 2131034187;

    public static int color_control_activated = 2131034188;

    public static int color_control_highlighted = 2131034189;

    public static int color_control_normal = 2131034190;

    public static int color_primary = 2131034191;

    public static int color_primary_dark = 2131034192;

    public static int custom_check_box_edge = 2131034204;

    public static int custom_check_box_off = 2131034205;

    public static int custom_indicator_circle = 2131034206;

    public static int custom_indicator_rings = 2131034207;

    public static int custom_number_picker_min_text = 2131034208;

    public static int custom_number_picker_text = 2131034209;

    public static int custom_progress_bar_off = 2131034210;

    public static int custom_radio_button_off = 2131034211;

    public static int custom_radio_button_ring = 2131034212;

    public static int direct_share_background = 2131034218;

    public static int divider = 2131034219;

    public static int go_to_chat_text = 2131034224;

    public static int gray_button_background = 2131034225;

    public static int input_field_background = 2131034228;

    public static int input_field_background_invalid = 2131034229;

    public static int input_field_background_invalid_pressed = 2131034230;

    public static int input_field_background_pressed = 2131034231;

    public static int input_field_border_invalid = 2131034232;

    public static int input_field_label = 2131034233;

    public static int intro_activity_subtitle_color = 2131034234;

    public static int intro_activity_tab_off = 2131034235;

    public static int intro_activity_title_color = 2131034236;

    public static int intro_overlay_focus = 2131034237;

    public static int intro_overlay_shade = 2131034238;

    public static int label_description = 2131034239;

    public static int label_title = 2131034240;

    public static int label_white = 2131034241;

    public static int light_gray_button_background = 2131034242;

    public static int light_gray_button_background_pressed = 2131034243;

    public static int list_background = 2131034244;

    public static int list_placeholder_label_text_color = 2131034245;

    public static int location_thumbnail_background = 2131034246;

    public static int location_thumbnail_shade = 2131034247;

    public static int media_timeline_indicator = 2131034260;

    public static int navigation_bar_color = 2131034261;

    public static int outline_button_foreground_black = 2131034265;

    public static int outline_button_foreground_blue = 2131034266;

    public static int outline_button_foreground_gray = 2131034267;

    public static int outline_button_foreground_green = 2131034268;

    public static int outline_button_foreground_orange = 2131034269;

    public static int outline_button_foreground_purple = 2131034270;

    public static int outline_button_foreground_red = 2131034271;

    public static int outline_button_foreground_yellow = 2131034272;

    public static int panel_background = 2131034274;

    public static int panel_shade = 2131034275;

    public static int profile_waring_background = 2131034285;

    public static int profile_waring_border = 2131034286;

    public static int result_button_background = 2131034289;

    public static int result_button_description_message = 2131034290;

    public static int result_button_highlighted_background = 2131034291;

    public static int rounded_input_field_background = 2131034294;

    public static int rounded_input_field_border = 2131034295;

    public static int search_layout_spinner_text = 2131034296;

    public static int special_input_button_text = 2131034301;

    public static int special_input_panel_tab_off = 2131034302;

    public static int toggle_button_disabled_background = 2131034314;

    public static int toggle_button_off_background = 2131034315;

    public static int toggle_button_switch = 2131034316;

    public static int toggle_check_on = 2131034317;

    public static int toggle_check_ring = 2131034318;

    public static int transparent = 2131034321;

    public static int unread_span_background = 2131034322;

    public static int user_thumbnail_owner_span = 2131034325;

    public static int verification_view_company_background = 2131034326;

    public static int verification_view_company_border = 2131034327;

    public static int verification_view_text = 2131034328;

    public static int verification_view_user_background = 2131034329;

    public static int verification_view_user_border = 2131034330;

    public static int video_thumbnail_shade = 2131034331;

    public static int voice_record_button_ring_off = 2131034332;

    public static int voice_record_button_ring_on = 2131034333;

    public static int white_button_background = 2131034334;

    public static int white_button_background_pressed = 2131034335;

    public static int white_button_text = 2131034336;

}
