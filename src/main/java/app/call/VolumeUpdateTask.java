/*
 * Runs one of three small UI updates chosen by mode: recording a stats audio level for a call
 * window, stepping an indicator's ring animation, or setting a progress circle from a listener's
 * panel. The indicator constructor fixes mode 1 with a step of 0.02.
 */
package app.call;

import android.view.View;

import com.rensator.android.library.components.ProgressCircle;
import com.rensator.messenger.components.CustomIndicator;

import app.popup.ProgressListener;
import app.tasks2.RingBuffer;

public final class VolumeUpdateTask implements Runnable {

    public final int mode;
    public final float value;
    public final Object target;

    public VolumeUpdateTask(Object target, float value, int mode) {
         this.mode = mode;
         this.target = target;
         this.value = value;
    }

    public VolumeUpdateTask(CustomIndicator indicator) {
        this.mode = 1;
        this.target = indicator;
        this.value = 0.02F;
    }

    @Override
    public final void run() {
        Object target = this.target;
        switch (mode) {
            case 0: {
                // The level goes both into the window's sample ring, whose average
                // getAverageVolume reports, and straight to the volume meter.
                CallWindowView view = (CallWindowView)((StatsCallback)target).target;
                RingBuffer buffer = view.audioVolumeSamples;
                float[] data = (float[])buffer.buffer;
                int position = buffer.position;
                buffer.position = position + 1;
                data[position] = value;
                if (position + 1 >= data.length) {
                    buffer.position = 0;
                }
                view.volumeView.setVolume(value);
                return;
            }
            case 1: {
                CustomIndicator indicator = (CustomIndicator)target;
                // The animation posts itself again every 15 ms only while the indicator is active
                // and visible; otherwise it stops.
                if (indicator.active && indicator.getVisibility() == View.VISIBLE) {
                    for (int i = 0; i < 2; ++i) {
                        float[] scales = indicator.ringScales;
                        float increment= scales[i] + value;
                        // Each of the two rings grows by the step and wraps to 0 once past 3.
                        // Alpha falls linearly from 192 at scale 0 to 0 at scale 1, so scale 0.5
                        // gives 96, and the ring stays invisible between 1 and 3.
                        if (increment> 3f || increment< 0f) {
                            increment = 0f;
                        }
                        if (increment<= 1f) {
                            int alpha = (int)(192f - increment* 192f);
                            if (alpha < 0) {
                                alpha = 0;
                            } else if (alpha > 255) {
                                alpha = 255;
                            }
                            indicator.ringAlphas[i] = alpha;
                        } else {
                            indicator.ringAlphas[i] = 0;
                        }
                        scales[i] = increment;
                    }
                    indicator.invalidate();
                    indicator.postDelayed(indicator.animationRunnable, 15L);
                    return;
                }
                return;
            }
            default: {
                ProgressCircle panel = (ProgressCircle)((ProgressListener)target).panel.progressCircle;
                panel.setProgress(value);
            }
        }
    }
}
