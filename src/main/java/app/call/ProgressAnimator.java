/*
 * Advances one frame of a ProgressCircle's spinner. The arc grows by 3 degrees per frame to a full
 * circle, then shrinks back to 1 degree, while the rotation advances 6 degrees per frame when
 * growing and 9 when shrinking. Each frame reposts the circle's animationRunnable after 15 ms, and
 * the loop stops once the circle is not spinning or not VISIBLE.
 */
package app.call;

import android.view.View;

import com.rensator.android.library.components.ProgressCircle;

public final class ProgressAnimator implements Runnable {

    public final ProgressCircle circle;
    public boolean growing;

    public ProgressAnimator(ProgressCircle circle) {
        this.circle = circle;
        this.growing = true;
    }

    @Override
    public final void run() {
        ProgressCircle progressCircle = this.circle;
        if (progressCircle.spinning && progressCircle.getVisibility() == View.VISIBLE) {
            if (this.growing) {
                progressCircle.sweepAngle += 3.0f;
            } else {
                progressCircle.sweepAngle -= 3.0f;
            }
            
            float sweep = progressCircle.sweepAngle;
            // Starting from 1 degree, 120 growing frames reach 361, which clamps to 360; that
            // takes about 1.8 s at 15 ms per frame.
            if (sweep > 360.0f) {
                progressCircle.sweepAngle = 360.0f;
                this.growing = false;
            } else if (sweep <= 0.0f) {
                progressCircle.sweepAngle = 1.0f;
                this.growing = true;
            }

            if (this.growing) {
                progressCircle.rotation += 6.0f;
            } else {
                progressCircle.rotation += 9.0f;
            }
            
            if (progressCircle.rotation > 360.0f) {
                progressCircle.rotation = 0.0f;
            }
            
            progressCircle.invalidate();
            progressCircle.postDelayed(progressCircle.animationRunnable, 15L);
        }
    }
}
