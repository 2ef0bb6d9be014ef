/*
 * Forwards progress values to the panel's progress circle by posting an update task onto the
 * circle's UI thread, doing nothing while no circle is set.
 */
package app.popup;

import com.rensator.android.library.components.ProgressCircle;

import app.call.VolumeUpdateTask;

public final class ProgressListener
implements progress.ProgressListener
{

	public final ProgressPanel panel;

	public ProgressListener(final ProgressPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onProgress(float val) {
		ProgressCircle circle = (ProgressCircle) this.panel.progressCircle;
		if (circle != null) {
			circle.post(new VolumeUpdateTask(this, val, 2));
		}
	}
}
