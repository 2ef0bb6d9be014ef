package theme;

/**
 * The colour slots of a theme; each one is a key of LogSettings and is read through
 * ColorUtils.getColor.
 */
public enum ThemeColor {
    MAIN,
    MAIN_ACTIVE,
    TOP,
    TOP_ACTIVE,
    BUTTON,
    BUTTON_ACTIVE,
    LINK,
    AVATAR_BACKGROUND
}
