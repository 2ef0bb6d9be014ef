/*
 * Runs one of two call actions chosen by the int action. Action 0 resets the activity's call
 * window layout and restarts the call through the activity. Any other value starts the call
 * through the activity's callSession. If that start fails, it picks an error message from what was
 * caught and posts an AuthErrorRunnable to the UI thread.
 */
package app.ui;

import android.hardware.camera2.CameraAccessException;
import android.view.View;

import errors.ApiException;
import types.CallListener;
import app.emoji.CrashReporter;
import app.tasks.AuthErrorRunnable;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.components.CallWindowLayout;
import com.rensator.android.library.model.Chat;
import com.rensator.messenger.CallActivity;

public final class CallActivityTask implements Runnable {

	public final int action;
	public final CallActivity activity;
	public final Chat chat;
	public final CallListener callback;

	public CallActivityTask(CallActivity activity, Chat chat, CallListener callback, int i) {
		this.action = i;
		this.activity = activity;
		this.chat = chat;
		this.callback = callback;
	}

	@Override
	public final void run() {
		switch (this.action) {
			default: {
				// -1 means no specific message has been chosen yet; if it is still -1 on failure,
				// the generic message replaces it.
				int errorMessageId = -1;
				// Stays false whenever startCall throws, so every caught exception leads to the
				// error path below.
				boolean success = false;
				try {
					success = this.activity.callSession.startCall(this.activity, this.chat, this.callback);
				} catch (ApiException e) {
					// Only these two ApiException codes get specific messages; any other code
					// keeps -1 and ends with call_error_generic.
					if (e.code == -32162) {
						errorMessageId = StringResourceIds.call_error_blocked;
					} else if (e.code == -32195) {
						errorMessageId = StringResourceIds.call_error_invalid_account_type;
					}
				} catch (CameraAccessException | AssertionError e) {
					// Camera failures are sent to the crash reporter, while ApiExceptions are not.
					CrashReporter.instance.reportException(e);
					errorMessageId = StringResourceIds.call_error_camera_access;
				}
				if (!success) {
					// Fall back to a generic message when no specific error was recognised
					if (errorMessageId == -1) {
						errorMessageId = StringResourceIds.call_error_generic;
					}
					// The error is shown from a runnable posted to the UI thread, not from here.
					this.activity.runOnUiThread(new AuthErrorRunnable(errorMessageId, 3, this));
				}
				return;
			}
			case 0: {
				// The placeholder is cleared first, then the layout is released and emptied of
				// stream views before the placeholder is shown and the call restarts on the bare
				// layout.
				this.activity.callWindowLayout.setPlaceholder(-1);
				CallWindowLayout layout = this.activity.callWindowLayout;
				layout.release();
				layout.streamViews.clear();
				layout.streamContainer.removeAllViews();
				layout.placeholderView.setVisibility(View.VISIBLE);
				this.activity.startCall(this.chat, this.callback);
				return;
			}
		}
	}
}
