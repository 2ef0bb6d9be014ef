// Stands in for appcompat's DrawableContainer (shrunk to app.tasks.DelayedTask): shows one child
// drawable and fades it in while the one it replaced fades out. update(..) is animate(..); while a
// fade runs it is called every frame (the step BackgroundTask kind 0 also takes; stubs do not reach
// the app's classes, so this stand-in keeps its own runnable).
package app.tasks;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class DelayedTask extends Drawable {
    public Drawable current;
    public Drawable last;
    public int enterFadeDuration;
    public int exitFadeDuration;
    private long enterAnimationEnd;
    private long exitAnimationEnd;
    private int alpha = 255;
    private final Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            update(true);
            invalidateSelf();
        }
    };

    public void selectDrawable(Drawable drawable) {
        if (drawable == current) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (exitFadeDuration > 0) {
            last = current;
            exitAnimationEnd = last != null ? now + exitFadeDuration : 0;
        } else {
            last = null;
            exitAnimationEnd = 0;
        }
        current = drawable;
        if (current != null) {
            current.setBounds(getBounds());
            current.setAlpha(alpha);
            enterAnimationEnd = enterFadeDuration > 0 ? now + enterFadeDuration : 0;
        }
        if (enterAnimationEnd != 0 || exitAnimationEnd != 0) {
            unscheduleSelf(animationRunnable);
            update(true);
        }
        invalidateSelf();
    }

    public void update(boolean schedule) {
        long now = SystemClock.uptimeMillis();
        boolean animating = false;
        if (current != null && enterAnimationEnd != 0) {
            if (enterAnimationEnd <= now) {
                current.setAlpha(alpha);
                enterAnimationEnd = 0;
            } else {
                int faded = (int) ((enterAnimationEnd - now) * 255 / enterFadeDuration);
                current.setAlpha((255 - faded) * alpha / 255);
                animating = true;
            }
        } else {
            enterAnimationEnd = 0;
        }
        if (last != null && exitAnimationEnd != 0) {
            if (exitAnimationEnd <= now) {
                last = null;
                exitAnimationEnd = 0;
            } else {
                int faded = (int) ((exitAnimationEnd - now) * 255 / exitFadeDuration);
                last.setAlpha(faded * alpha / 255);
                animating = true;
            }
        } else {
            exitAnimationEnd = 0;
        }
        if (schedule && animating) {
            scheduleSelf(animationRunnable, now + 1000 / 60);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (current != null) {
            current.draw(canvas);
        }
        if (last != null) {
            last.draw(canvas);
        }
    }

    @Override
    protected void onBoundsChange(android.graphics.Rect bounds) {
        if (current != null) {
            current.setBounds(bounds);
        }
        if (last != null) {
            last.setBounds(bounds);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        if (current != null && enterAnimationEnd == 0) {
            current.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (current != null) {
            current.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return current != null ? current.getOpacity() : PixelFormat.TRANSPARENT;
    }
}
