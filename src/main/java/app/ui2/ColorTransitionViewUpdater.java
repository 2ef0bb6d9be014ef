/*
 * Runnable that drives the color of a ColorTransitionView in the same way as the button updater.
 * Mode 0 moves the view to its colorTheme color. Any other mode draws one blended frame and
 * reposts the view's transitionRunnable every 15 ms until transitionDuration has passed.
 */
package app.ui2;

import android.view.View;

import com.rensator.messenger.components.ColorTransitionView;

import app.text.TextUtil;
import colors.ColorUtils;

public final class ColorTransitionViewUpdater implements Runnable {

    public final int mode;
    public final ColorTransitionView target;

    public ColorTransitionViewUpdater(ColorTransitionView target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() {
        switch(this.mode) {
            case 0:
                // A visible view animates toward the theme color. A hidden view takes the color at
                // once and redraws, so no frames are posted for a view no one sees.
                if (target.getVisibility() == View.VISIBLE)
                    target.animateToColor(ColorUtils.getColor(target.colorTheme));
                else {
                    target.currentColor = ColorUtils.getColor(target.colorTheme);
                    target.invalidate();
                }
                break;
            default:
                long now = System.currentTimeMillis();
                long elapsed = now - target.transitionStart;
                // For example, 45 ms into a 300 ms transition gives a step of 0.15, so the color
                // is 15% of the way from fromColor toward targetColor.
                if (elapsed < target.transitionDuration) {
                    float step = (float) elapsed / (float) target.transitionDuration;
                    int color = TextUtil.blendColors(step, target.fromColor, target.targetColor);
                    target.setColor(color);

                    target.postDelayed(target.transitionRunnable, 15);
                } else {
                    // Once the duration has passed, the exact targetColor is stored and no further
                    // frame is posted.
                    target.currentColor = target.targetColor;
                    target.invalidate();
                }
                break;
        }
    }
}
