package app.ui2;

import com.rensator.android.library.StringResourceIds;

/**
 * Shows a fingerprint result on the prompt (posted to FingerprintPopup.statusText, so it runs on
 * the UI thread). Task 0 asks to try again, 2 says the finger was not recognised; 1 (success)
 * closes the prompt, and as listening is set the PIN screen unlocks on dismiss.
 */
public final class FingerprintCallbackTask implements Runnable
{
	public final FingerprintAuthCallback callback;
	public final int taskId;

	public FingerprintCallbackTask(final FingerprintAuthCallback callback, final int taskId)
	{
		this.callback = callback;
		this.taskId = taskId;
	}

	@Override
	public final void run()
	{
		switch (taskId)
		{
			case 0:
				if (FingerprintPopup.statusText != null)
					FingerprintPopup.statusText.setText(StringResourceIds.fingerprint_help);
				return;
			case 1:
				callback.dialog.dismiss();
				return;
			default:
				if (FingerprintPopup.statusText != null)
					FingerprintPopup.statusText.setText(StringResourceIds.fingerprint_not_recognized);
				return;
		}
	}
}
