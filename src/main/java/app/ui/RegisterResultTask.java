/*
 * Handles a registration result for the RegisterActivity held in a DispatchTask. Action 0 is
 * success: it saves the email encrypted, shows it in a message, returns it to the caller and
 * finishes. Any other action hides the keyboard popup and shows the failure message. Both branches
 * cast holder.target to RegisterActivity, so the holder must target one.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;

import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.RegisterActivity;

import app.dialog.DialogUtils;
import app.media.CipherHelper;

public final class RegisterResultTask implements Runnable {

	public final int action;
	public final DispatchTask holder;

	public RegisterResultTask(DispatchTask holder, int i) {
		this.action = i;
		this.holder = holder;
	}

	@Override
	public final void run() {
		switch (this.action) {
			default: {
				RegisterActivity registerActivity = (RegisterActivity) this.holder.target;
				registerActivity.dismissKeyboardPopup();
				DialogUtils.showMessage((RegisterActivity) this.holder.target, StringResourceIds.register_failed, false, true);
				return;
			}
			case 0: {
				RegisterActivity registerActivity = (RegisterActivity) this.holder.target;
				// The payload must be a String; any other type throws ClassCastException here.
				final String emailAddress = (String) this.holder.payload;
				// Only the encrypted form of the address is stored under ".email_last_used".
				registerActivity.prefs.putStringSetting(".email_last_used", CipherHelper.encryptDefault(emailAddress));
				DialogUtils.showMessage(registerActivity, registerActivity.getResources().getString(StringResourceIds.register_success_prefix) + " " + emailAddress, false, true);
				registerActivity.dismissKeyboardPopup();
				Intent resultIntent = new Intent();
				// The extra's key comes from a string resource, so the caller must read it with
				// the same resource string.
				resultIntent.putExtra(registerActivity.getResources().getString(ResourceKeys.key_email_address), emailAddress);
				registerActivity.setResult(Activity.RESULT_OK, resultIntent);
				// setResult is called before finish so the launching activity receives RESULT_OK
				// with the email.
				registerActivity.finish();
				return;
			}
		}
	}
}
