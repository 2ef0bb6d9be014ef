/*
 * Shows a notice on the activity of the ProviderActionClickListener held as the runner's target.
 * Action 0 shows the message action notice. Action 1 and any other value build a text from the
 * primary or secondary provider notice, followed by the identity provider's title in quotes.
 */
package app.attachments;

import android.app.Activity;
import android.content.Context;

import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.IdentityProvider;

import app.ui2.BackgroundTaskRunner;
import app.dialog.DialogUtils;

public final class ToastMessageTask
implements Runnable {
    public final int action;
    public final BackgroundTaskRunner holder;

    public ToastMessageTask(BackgroundTaskRunner backgroundTaskRunner, int n) {
        this.action = n;
        this.holder = backgroundTaskRunner;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                Context context = ((ProviderActionClickListener)this.holder.target).activity;
                // Here the resource string is resolved before it is shown, with the flags true and
                // false, and the model is not read, so a listener from either constructor works.
                DialogUtils.showMessage(context, context.getResources().getString(StringResourceIds.messageActionNotice), true, false);
                return;
            }
            case 1: {
                Activity activity = ((ProviderActionClickListener)this.holder.target).activity;
                StringBuilder stringBuilder = new StringBuilder();
                // The model must be an IdentityProvider, as the two-argument listener constructor
                // sets it, or the cast below fails.
                ProviderActionClickListener providerActionClickListener = (ProviderActionClickListener)this.holder.target;
                // The builder goes to this call with the notice id and an opening quote; the title
                // and a closing quote are then appended to it.
                org.bouncycastle.asn1.a_2.v(providerActionClickListener.activity.getResources(), StringResourceIds.providerNoticePrimary, stringBuilder, " \"");
                DialogUtils.showMessage(activity, stringBuilder.append(((IdentityProvider)providerActionClickListener.model).getTitle()).append("\"").toString(), false, false);
                return;
            }
            default: {
                Activity activity = ((ProviderActionClickListener)this.holder.target).activity;
                StringBuilder stringBuilder = new StringBuilder();
                ProviderActionClickListener providerActionClickListener = (ProviderActionClickListener)this.holder.target;
                // Same as action 1, but with the secondary notice id.
                org.bouncycastle.asn1.a_2.v(providerActionClickListener.activity.getResources(), StringResourceIds.providerNoticeSecondary, stringBuilder, " \"");
                DialogUtils.showMessage(activity, stringBuilder.append(((IdentityProvider)providerActionClickListener.model).getTitle()).append("\"").toString(), false, false);
                return;
            }
        }
    }
}
