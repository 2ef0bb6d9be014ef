/*
 * Fades a view from fully opaque to fully transparent.
 */
package app.attachments;

import android.view.animation.AlphaAnimation;
import android.view.animation.Transformation;

public final class FadeOutAnimation extends AlphaAnimation {
    public final float fromAlpha;
    public final float toAlpha;

    public FadeOutAnimation() {
        super(1.0f, 0.0f);
        this.fromAlpha = 1.0f;
        this.toAlpha = 0.0f;
    }

    @Override
    public final boolean willChangeBounds() {
        // Returning false here and below tells the framework that only alpha changes, so no bounds
        // or matrix work is needed.
        return false;
    }

    @Override
    public final boolean willChangeTransformationMatrix() {
        return false;
    }

    @Override
    public final void applyTransformation(final float interpolatedTime, final Transformation t) {
        // Alpha is interpolated linearly between the stored ends, so interpolatedTime 0.25 gives 1
        // + (0 - 1) * 0.25 = 0.75.
        t.setAlpha(this.fromAlpha + (this.toAlpha - this.fromAlpha) * interpolatedTime);
    }
}
