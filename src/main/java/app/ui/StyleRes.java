/*
 * Holds the integer resource ids of the app's themes and widget styles as static fields, for code
 * that needs a style id.
 */
package app.ui;

public abstract class StyleRes
{
    public static int AppBaseTheme = 2131689477;
    public static int AppTheme = 2131689478;
    public static int button_style = 2131689857;
    public static int drop_down_menu_style = 2131689858;
    public static int list_view_style = 2131689859;
    public static int popup_menu_style = 2131689860;
    public static int spinner_style = 2131689861;
}
