package colors;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.TextView;

import com.rensator.android.library.messages.ThemeUpdateMessage;

import app.emoji.MessageBus;

import config.LogSettings;

import theme.ThemeColor;

/**
 * The theme in use: the app's default settings, and the custom theme of the current account on
 * top of them. Views read their colours here and redraw on ThemeUpdateMessage.
 */
public final class ColorUtils {

    /**
     * Goes up with every change of theme.
     */
    public static int version;

    public static LogSettings defaultTheme;

    /**
     * The current account's theme; null while the default theme is in use.
     */
    public static LogSettings customTheme;

    private ColorUtils() {
    }

    /**
     * Drops any custom theme, so the default settings are in use. Posts nothing: the caller posts
     * ThemeUpdateMessage.
     */
    public static void applyDefaults() {
        if (defaultTheme == null) {
            defaultTheme = new LogSettings(true);
        }
        customTheme = null;
        version++;
    }

    /**
     * Puts a custom theme in use and tells the views.
     */
    public static void applyTheme(LogSettings settings) {
        customTheme = settings;
        version++;
        MessageBus.getInstance().post(new ThemeUpdateMessage());
    }

    /**
     * Back to the default theme; with notify, the views are told.
     */
    public static void resetTheme(boolean notify) {
        applyDefaults();
        if (notify) {
            MessageBus.getInstance().post(new ThemeUpdateMessage());
        }
    }

    public static boolean isDefaultTheme() {
        return customTheme == null;
    }

    /**
     * The colour from the custom theme, else from the default settings.
     */
    public static int getColor(ThemeColor themeColor) {
        Object value = customTheme != null ? customTheme.get(themeColor) : null;
        if (!(value instanceof Integer)) {
            if (defaultTheme == null) {
                defaultTheme = new LogSettings(true);
            }
            value = defaultTheme.get(themeColor);
        }
        return value instanceof Integer ? (Integer) value : Color.BLACK;
    }

    public static int getThemeColor(ThemeColor themeColor) {
        return getColor(themeColor);
    }

    /**
     * Background in the normal colour, in the pressed colour while pressed.
     */
    public static void applyThemeColor(View view, ThemeColor normal, ThemeColor pressed) {
        view.setBackground(stateDrawable(getColor(pressed), getColor(normal), false));
    }

    /**
     * Transparent background that shows the colour while pressed; with focused also while the
     * view has focus.
     */
    public static void applyThemeColor(View view, ThemeColor pressed, boolean focused) {
        view.setBackground(stateDrawable(getColor(pressed), Color.TRANSPARENT, focused));
    }

    /**
     * Text in the normal colour, in the pressed colour while pressed.
     */
    public static void setTextColors(TextView view, ThemeColor normal, ThemeColor pressed) {
        view.setTextColor(new ColorStateList(
                new int[][] {new int[] {android.R.attr.state_pressed}, new int[0]},
                new int[] {getColor(pressed), getColor(normal)}));
    }

    /**
     * A progress fraction from 0 to 1 as the sweep of a circle in degrees.
     */
    public static float toAngle(float progress) {
        return progress * 360.0f;
    }

    private static StateListDrawable stateDrawable(int pressedColor, int normalColor, boolean focused) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        if (focused) {
            drawable.addState(new int[] {android.R.attr.state_focused}, new ColorDrawable(pressedColor));
        }
        drawable.addState(new int[0], new ColorDrawable(normalColor));
        return drawable;
    }
}
