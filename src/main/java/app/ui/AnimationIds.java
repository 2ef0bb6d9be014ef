/*
 * Groups integer identifiers for animation resources as static fields; because they are not final,
 * Java does not inline them into callers.
 */
package app.ui;

public abstract class AnimationIds {
    public static int action_bar_alpha = 2131296258;
    public static int action_bar_status_view_border_alpha = 2131296259;
    public static int call_activity_button_alpha = 2131296260;
    public static int notification_led_off = 2131296264;
    public static int notification_led_on = 2131296265;
}
