/*
 * Holds three launcher icon resource ids, which the static initializer assigns on first use of the
 * class.
 */
package app.ui;

public abstract class LauncherIcons
{
    public static int ic_launcher;
    public static int ic_launcher_foreground;
    public static int ic_launcher_round;
    
    static {
        LauncherIcons.ic_launcher = 2131492864;
        LauncherIcons.ic_launcher_foreground = 2131492865;
        LauncherIcons.ic_launcher_round = 2131492866;
    }
}
