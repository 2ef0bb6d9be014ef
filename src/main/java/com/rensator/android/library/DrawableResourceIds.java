package com.rensator.android.library;

/**
 * Drawables named by the library's views that public.xml does not pin, so each takes the number
 * aapt gives it. Like the other id classes, the fields are not final.
 */
public abstract class DrawableResourceIds {
    public static int avatar_anonymous = R.drawable.avatar_anonymous;
    public static int emoji_1f534 = R.drawable.emoji_1f534;
    public static int emoji_26aa = R.drawable.emoji_26aa;
    public static int icon_file_csv = R.drawable.icon_file_csv;
    public static int icon_file_doc = R.drawable.icon_file_doc;
    public static int icon_file_docx = R.drawable.icon_file_docx;
    public static int icon_file_log = R.drawable.icon_file_log;
    public static int icon_file_m4a = R.drawable.icon_file_m4a;
    public static int icon_file_mov = R.drawable.icon_file_mov;
    public static int icon_file_mp3 = R.drawable.icon_file_mp3;
    public static int icon_file_mp4 = R.drawable.icon_file_mp4;
    public static int icon_file_pdf = R.drawable.icon_file_pdf;
    public static int icon_file_ppt = R.drawable.icon_file_ppt;
    public static int icon_file_pptx = R.drawable.icon_file_pptx;
    public static int icon_file_psd = R.drawable.icon_file_psd;
    public static int icon_file_rejected = R.drawable.icon_file_rejected;
    public static int icon_file_txt = R.drawable.icon_file_txt;
    public static int icon_file_unknown = R.drawable.icon_file_unknown;
    public static int icon_file_wav = R.drawable.icon_file_wav;
    public static int icon_file_xls = R.drawable.icon_file_xls;
    public static int icon_file_xlsx = R.drawable.icon_file_xlsx;
    public static int icon_file_xml = R.drawable.icon_file_xml;
    public static int icon_file_zip = R.drawable.icon_file_zip;
    public static int icon_microphone_mute_grey = R.drawable.icon_microphone_mute_grey;
    public static int toast_background = R.drawable.toast_background;
}
