package colors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.rensator.android.library.model.ThemeData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config.AppConfig;
import config.LogSettings;
import theme.ThemeColor;

/**
 * An account's custom theme colours the views until the theme is reset; then the app's default
 * colours from AppConfig apply again.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorUtilsTest {

    @Test
    public void customThemeOverridesDefaultsUntilReset() {
        AppConfig.getInstance().colorPrimary = 0xff0c172e;
        ColorUtils.defaultTheme = new LogSettings(true);
        ColorUtils.applyDefaults();
        assertTrue(ColorUtils.isDefaultTheme());
        assertEquals(0xff0c172e, ColorUtils.getColor(ThemeColor.MAIN));

        ThemeData themeData = new ThemeData();
        themeData.setMainColor(0xff112233);
        themeData.setTopBarLogoUrl("https://logo.example/a.png");
        ColorUtils.applyTheme(new LogSettings(themeData));
        assertFalse(ColorUtils.isDefaultTheme());
        assertEquals(0xff112233, ColorUtils.getColor(ThemeColor.MAIN));

        ColorUtils.resetTheme(true);
        assertEquals(0xff0c172e, ColorUtils.getColor(ThemeColor.MAIN));
    }
}
