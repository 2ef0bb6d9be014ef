/*
 * Click handler for the one-time-password screen, where the type picks the action. 0 submits the
 * token, 1 reveals the manual-entry text and the secret, and 2 copies the secret to the clipboard
 * with extras on the clip description. Any other type opens otpUri in an external app. If no app
 * takes the URI, a dialog lists suggested apps, and a pick there is handled by a
 * DialogClickListener built around this listener.
 */
package app.ui;

import android.content.Context;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PersistableBundle;
import android.view.View;

import app.dialog.DialogUtils;
import app.support.util.DateFormatter;
import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.OtpActivity;

public final class OtpClickListener implements View.OnClickListener {
	public final OtpActivity activity;
	public final int type;

	public OtpClickListener(OtpActivity activity, int type) {
		this.type = type;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		switch (this.type) {
			case 0:
				OtpActivity.submitToken(this.activity);
				break;
			case 1:
				this.activity.enterManuallyText.setVisibility(View.VISIBLE);
				this.activity.secretText.setVisibility(View.VISIBLE);
				break;
			case 2:
				// A null or empty secret makes the click do nothing, with no message.
				if ((this.activity.secret != null) && !this.activity.secret.isEmpty()) {
					ClipboardManager clipboard = (ClipboardManager)this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
					if (clipboard != null) {
						ClipData clip = ClipData.newPlainText(this.activity.getResources().getString(ResourceKeys.key_clip_secret_text), this.activity.secret);
						// The extras are attached to the clip description before setPrimaryClip,
						// so they travel with the clip.
						PersistableBundle extras = new PersistableBundle();
						if (Build.VERSION.SDK_INT >= 33) {
							PersistableBundleUtil.setSensitive(extras);
						} else {
							PersistableBundleUtil.setSensitive(extras);
						}

						clip.getDescription().setExtras(extras);
						clipboard.setPrimaryClip(clip);
						DialogUtils.showMessage(this.activity, StringResourceIds.secretCopied);
					}
				}

				// Nothing follows the switch, so return acts the same as break.
				return;
			default:
				// A null or empty otpUri makes the click do nothing.
				if ((this.activity.otpUri != null) && !this.activity.otpUri.isEmpty()) {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.setData(Uri.parse(this.activity.otpUri));

					try {
						this.activity.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// No app can handle the link: offer suggestions instead
						DialogClickListener suggestionListener = new DialogClickListener(this, 2);
						int messageId = StringResourceIds.otpAppMissing;
						int suggestionsId = ArrayResources.otp_app_suggestions;
						String message;
						// A resource id of -1 yields null, and each null part of the dialog is
						// left out below.
						if (messageId != -1) {
							message = this.activity.getResources().getString(messageId);
						} else {
							message = null;
						}
						String[] suggestions;
						if (suggestionsId != -1) {
							suggestions = this.activity.getResources().getStringArray(suggestionsId);
						} else {
							suggestions = null;
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
						if (message != null) {
							builder.setMessage(message);
						}
						// With no suggestion array there is no item list, only a dismiss button.
						if (suggestions != null) {
							builder.setItems(suggestions, suggestionListener);
						} else {
							builder.setNeutralButton(StringResourceIds.buttonDismiss, null);
						}
						builder.setCancelable(true);
						// The dialog is built here and passed to showAndTrackDialog rather than
						// shown directly by the builder.
						DateFormatter.showAndTrackDialog(builder.create());
					}
				}
		}
	}
}
