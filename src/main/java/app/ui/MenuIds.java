/*
 * Publishes menu resource identifiers as static, non-final integer fields that are read at run
 * time.
 */
package app.ui;

public abstract class MenuIds {
    public static int chat_menu = 2131427328;
    public static int emoji_menu = 2131427329;
    public static int main_menu = 2131427330;
    public static int profile_menu = 2131427331;
}
