/*
 * Handles a dialog click, and kind decides what target is taken to be: an OTP app picker, a
 * LoginActivity or a LoginActionTask. The constructor only stores the two values. So if target
 * does not match kind, the cast fails only at click time.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.LoginActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickListener(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        switch (this.kind) {
            default: {
                // Opens the store page of the chosen OTP app suggestion
                final Context context = ((OtpClickListener)this.target).activity;
                final String[] stringArray = context.getResources().getStringArray(ArrayResources.otp_app_suggestions);
                // n is the chosen list position. Negative button codes such as
                // DialogInterface.BUTTON_POSITIVE, and positions past the end of the array, are
                // passed over, so those clicks do nothing.
                if (n > -1 && n < stringArray.length) {
                    final String text = stringArray[n];
                    final Context activity = ((OtpClickListener)this.target).activity;
                    String url = null;
                    // The chosen label is compared with three app names. A label that matches none
                    // leaves url null, and no activity is started.
                    if (text.equals(activity.getResources().getString(ResourceKeys.otp_app_google_name))) {
                        url = context.getResources().getString(ResourceKeys.otp_app_google_url);
                    }
                    else if (text.equals(context.getResources().getString(ResourceKeys.otp_app_free_otp_name))) {
                        url = context.getResources().getString(ResourceKeys.otp_app_free_otp_url);
                    }
                    else if (text.equals(context.getResources().getString(ResourceKeys.otp_app_authy_name))) {
                        url = context.getResources().getString(ResourceKeys.otp_app_authy_url);
                    }
                    if (url != null) {
                        final Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse(url));
                        context.startActivity(intent);
                    }
                    break;
                }
                break;
            }
            case 1: {
                final LoginActivity loginActivity = (LoginActivity)this.target;
                // This branch only records acceptance under this key in the activity's
                // preferences.
                loginActivity.prefs.putBoolean(".accepted_video_unsupported", true);
                break;
            }
            case 0: {
                final LoginActionTask loginActionTask = (LoginActionTask)this.target;
                // The loading indicator is shown first. The work then runs on a new background
                // thread, through a UiActionTask of kind 18 that gets this listener as its target.
                loginActionTask.activity.showLoading(StringResourceIds.hash_01d1c884d5225b5d622abe30a85f2965);
                new Thread(new UiActionTask(this, 18)).start();
            }
        }
    }
}
