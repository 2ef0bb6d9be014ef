package config;

import com.rensator.android.library.model.ThemeData;

import java.util.HashMap;

import app.config.AppConfig;

import theme.SettingKey;
import theme.ThemeColor;

/**
 * One set of theme values: colours under their ThemeColor, the top bar logo under
 * SettingKey.TOP_BAR_LOGO. A key that is missing reads as null, so the caller falls back to the
 * default settings.
 */
public final class LogSettings {

    public final HashMap<Object, Object> values = new HashMap<>();

    /**
     * With defaults true, the colours are the app's own ones from AppConfig and there is no logo;
     * with false the settings start empty.
     */
    public LogSettings(boolean defaults) {
        if (defaults) {
            AppConfig config = AppConfig.getInstance();
            values.put(ThemeColor.MAIN, config.colorPrimary);
            values.put(ThemeColor.MAIN_ACTIVE, config.colorPrimaryDark);
            values.put(ThemeColor.TOP, config.colorSecondary);
            values.put(ThemeColor.TOP_ACTIVE, config.colorTertiary);
            values.put(ThemeColor.BUTTON, config.colorSurface);
            values.put(ThemeColor.BUTTON_ACTIVE, config.colorError);
            values.put(ThemeColor.LINK, config.colorWarning);
            values.put(ThemeColor.AVATAR_BACKGROUND, config.colorSuccess);
            values.put(SettingKey.TOP_BAR_LOGO, "");
        }
    }

    /**
     * The custom theme of an account, as stored in the database.
     */
    public LogSettings(ThemeData themeData) {
        values.put(ThemeColor.MAIN, themeData.getMainColor());
        values.put(ThemeColor.MAIN_ACTIVE, themeData.getMainActiveColor());
        values.put(ThemeColor.TOP, themeData.getTopColor());
        values.put(ThemeColor.TOP_ACTIVE, themeData.getTopActiveColor());
        values.put(ThemeColor.BUTTON, themeData.getButtonColor());
        values.put(ThemeColor.BUTTON_ACTIVE, themeData.getButtonActiveColor());
        values.put(ThemeColor.LINK, themeData.getLinkColor());
        values.put(ThemeColor.AVATAR_BACKGROUND, themeData.getAvatarBackgroundColor());
        String logoUrl = themeData.getTopBarLogoUrl();
        values.put(SettingKey.TOP_BAR_LOGO, logoUrl != null ? logoUrl : "");
    }

    public Object get(Object key) {
        return values.get(key);
    }
}
