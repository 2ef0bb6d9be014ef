package theme;

/**
 * Keys of the theme settings that are not colours; a colour is looked up by its ThemeColor.
 */
public enum SettingKey {
    TOP_BAR_LOGO
}
