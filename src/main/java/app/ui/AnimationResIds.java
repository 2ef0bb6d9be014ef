/*
 * Holds four mutable static int values named for left and right, in and out animations.
 */
package app.ui;

public abstract class AnimationResIds {
    public static int left_in = 2130771980;
    public static int left_out = 2130771981;
    public static int right_in = 2130771982;
    public static int right_out = 2130771983;
}
