/*
 * Holds named int identifiers as static fields of an abstract class used only as a holder, which
 * callers read by name. The fields are public static and not final. Each read therefore fetches
 * the current value at run time, any code may reassign a field, and no field can serve as a switch
 * case label. The values rise strictly from top to bottom, so each is distinct, and they are
 * initialized once when the JVM first initializes the class.
 */
package app.ui;

public abstract class DrawableIds
{
	public static int background_blur_blurred = 2131165269;
	public static int background_normal = 2131165270;
	public static int call_button = 2131165271;
	public static int call_decline_red = 2131165272;
	public static int call_decline_white = 2131165273;
	public static int checkmark = 2131165274;
	/**
	 * The rise continues across a larger step between neighbours here, so ordering holds but
	 * values are not consecutive.
	 */
	public static int hand_down_icon = 2131168123;
	public static int hand_up_icon = 2131168124;
	public static int ic_launcher_background = 2131168126;
	public static int icon_address_book_dark = 2131168127;
	public static int icon_arrow_down_darkgray = 2131168128;
	public static int icon_arrow_left_white = 2131168129;
	public static int icon_arrow_right_blue = 2131168130;
	public static int icon_arrow_right_darkgray = 2131168131;
	public static int icon_arrow_top_darkgray = 2131168132;
	public static int icon_balloon_mask = 2131168133;
	public static int icon_balloon_white = 2131168134;
	public static int icon_block_white = 2131168135;
	public static int icon_call_decline_small = 2131168136;
	public static int icon_camera_mask = 2131168137;
	public static int icon_camera_turn_grey = 2131168138;
	public static int icon_camera_turn_white = 2131168139;
	public static int icon_char_erase = 2131168142;
	public static int icon_check_enabled = 2131168143;
	public static int icon_check_gray = 2131168144;
	public static int icon_check_green = 2131168145;
	public static int icon_check_white = 2131168146;
	public static int icon_checks_green = 2131168147;
	public static int icon_cross_gray = 2131168151;
	public static int icon_cross_small_white = 2131168152;
	public static int icon_cross_white = 2131168153;
	public static int icon_document_darkgray = 2131168154;
	public static int icon_document_mask = 2131168155;
	public static int icon_document_white = 2131168156;
	public static int icon_download_white = 2131168157;
	public static int icon_fingerprint_mask = 2131168186;
	public static int icon_flag_disabled = 2131168187;
	public static int icon_flag_enabled = 2131168188;
	public static int icon_folder_mask = 2131168189;
	public static int icon_fullscreen = 2131168190;
	public static int icon_fullscreen_exit = 2131168191;
	public static int icon_gallery_mask = 2131168192;
	public static int icon_glasses_gray = 2131168193;
	public static int icon_guest_access_gray = 2131168196;
	public static int icon_hourglass_mask = 2131168199;
	public static int icon_lock_enabled = 2131168200;
	public static int icon_menu_more_overflow = 2131168201;
	public static int icon_microphone_mask = 2131168202;
	public static int icon_microphone_mute_white = 2131168204;
	public static int icon_microphone_white = 2131168205;
	public static int icon_mute_gray = 2131168206;
	public static int icon_not_verified_alert = 2131168207;
	public static int icon_paperclip = 2131168208;
	public static int icon_pin_mask = 2131168209;
	public static int icon_pin_white = 2131168210;
	public static int icon_pip_white = 2131168211;
	public static int icon_play_white = 2131168212;
	public static int icon_plus_grey_small = 2131168213;
	public static int icon_plus_round_white = 2131168214;
	public static int icon_plus_white = 2131168215;
	public static int icon_prio_disabled = 2131168216;
	public static int icon_prio_enabled = 2131168217;
	public static int icon_smiley = 2131168222;
	public static int icon_star_disabled = 2131168223;
	public static int icon_star_enabled = 2131168224;
	public static int icon_user_dark = 2131168225;
	public static int icon_verified_company = 2131168228;
	public static int icon_verified_profile = 2131168229;
	public static int icon_video_call_grey = 2131168230;
	public static int icon_video_call_size_full = 2131168231;
	public static int icon_video_call_size_medium = 2131168232;
	public static int icon_video_call_size_small = 2131168233;
	public static int icon_video_call_small = 2131168234;
	public static int icon_video_call_white = 2131168235;
	public static int icon_video_mute_grey = 2131168236;
	public static int icon_video_mute_white = 2131168237;
	public static int icon_video_record_mask = 2131168238;
	public static int icon_view_grid = 2131168239;
	public static int icon_view_list = 2131168240;
	public static int icon_voice_call_white = 2131168241;
	public static int icon_whiteboard_grey = 2131168242;
	public static int icon_whiteboard_white = 2131168243;
	public static int icon_zoom_gray = 2131168244;
	public static int icon_zoom_white = 2131168245;
	public static int input_field_button = 2131168246;
	public static int input_field_invalid_button = 2131168247;
	public static int light_gray_button = 2131168248;
	public static int logo = 2131168249;
	public static int logo_big = 2131168250;
	public static int placeholder_conversation = 2131168265;
	public static int placeholder_document = 2131168267;
	public static int placeholder_search = 2131168271;
	public static int play_button = 2131168272;
	public static int scroll_thumb_horizontal = 2131168274;
	public static int scroll_thumb_vertical = 2131168275;
	public static int spinner_ab_default_holo_light_am = 2131168276;
	public static int spinner_arrow_gray_small = 2131168277;
	public static int spinner_arrow_white_small = 2131168278;
	public static int transparent = 2131168282;
	public static int wear_background = 2131168283;
	public static int white_button = 2131168284;
	/**
	 * This is the last and highest value in the class. A new field placed after it keeps the order
	 * only with a larger number.
	 */
	public static int white_tab = 2131168285;
}
