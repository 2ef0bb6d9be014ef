/*
 * Runnable that drives the color of a ColorTransitionButton. Mode 0 reapplies the theme colors and
 * starts an animation toward the normal theme color. Any other mode draws one frame of a timed
 * blend from fromColor to targetColor and reposts the button's transitionRunnable until the
 * duration has passed. The frame math reads transitionStart, transitionDuration, fromColor and
 * targetColor from the button, so these must be set before the first frame runs.
 */
package app.ui2;

import com.rensator.messenger.components.ColorTransitionButton;

import app.text.TextUtil;
import theme.ThemeColor;
import colors.ColorUtils;

public final class ColorTransitionButtonUpdater implements Runnable {

    public final int mode;
    public final ColorTransitionButton target;

    /**
     * The mode picks the branch in run: 0 refreshes the theme colors, and every other value runs
     * an animation frame.
     */
    public ColorTransitionButtonUpdater(ColorTransitionButton target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() {
        switch(this.mode) {
            case 0:
                target.setHighlightColor(ColorUtils.getColor(ThemeColor.MAIN_ACTIVE));
                target.setLinkTextColor(ColorUtils.getColor(ThemeColor.LINK));

                // Each theme is optional; a null pressedTheme leaves pressedColor unchanged, and a
                // null normalTheme starts no animation.
                if (target.pressedTheme != null)
                    target.pressedColor = ColorUtils.getColor(target.pressedTheme);
                if (target.normalTheme != null)
                    target.animateToColor(ColorUtils.getColor(target.normalTheme));
                break;
            default:
                long now = System.currentTimeMillis();
                long elapsed = now - target.transitionStart;
                // step is elapsed / duration: 150 ms into a 300 ms transition gives 0.5. Frames
                // repost every 15 ms. Past the duration the color snaps to targetColor, so the last
                // frame is exact.
                if (elapsed < target.transitionDuration) {
                    float step = (float) elapsed / (float) target.transitionDuration;
                    int color = TextUtil.blendColors(step, target.fromColor, target.targetColor);
                    target.setColor(color);

                    target.postDelayed(target.transitionRunnable, 15);
                } else {
                    // The final frame writes currentColor directly and does not repost, which ends
                    // the loop.
                    target.currentColor = target.targetColor;
                    target.invalidate();
                }
                break;
        }
    }
}
