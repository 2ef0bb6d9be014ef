/*
 * Builds a notice from a localized string resource followed by the chat subject in double quotes,
 * and shows it as a message on the activity that owns the click listener.
 */
package app.ui;

import t1.BaseActivity;
import android.content.res.Resources;

import com.rensator.android.library.StringResourceIds;
import app.dialog.DialogUtils;

/**
 * holder.obj must be a ChatDialogClickListener. A nonzero action picks chat_action_alt_notice,
 * 0 picks chat_action_notice.
 */
public final class CertificateInfoRunnable implements Runnable {

    public final UiActionTask holder;
    public final int action;

    public CertificateInfoRunnable(final UiActionTask holder, final int action) {
        this.action = action;
        this.holder = holder;
    }

    @Override
    public final void run() {
        if (this.action != 0) {
            // Both casts read the same holder.obj, so owner and listener.owner are the same
            // activity; any other object type there fails with a ClassCastException.
            final BaseActivity owner = ((ChatDialogClickListener)this.holder.obj).owner;
            final StringBuilder sb = new StringBuilder();
            final ChatDialogClickListener listener = (ChatDialogClickListener)this.holder.obj;
            final Resources resources = listener.owner.getResources();
            final int resourceId = StringResourceIds.chat_action_alt_notice;
            org.bouncycastle.asn1.a_2.v(resources, resourceId, sb, ": \"");
            // The subject is appended after whatever the builder already holds and closed with a
            // quote, so a subject Team yields text ending in Team".
            DialogUtils.showMessage(owner, sb.append(listener.chat.getSubject()).append("\"").toString(), false, false);
            return;
        }
        // The zero-action path repeats the same steps as above, differing only in the string
        // resource it uses.
        final BaseActivity owner2 = ((ChatDialogClickListener)this.holder.obj).owner;
        final StringBuilder sb2 = new StringBuilder();
        final ChatDialogClickListener listener2 = (ChatDialogClickListener)this.holder.obj;
        final Resources resources2 = listener2.owner.getResources();
        final int resourceId2 = StringResourceIds.chat_action_notice;
        org.bouncycastle.asn1.a_2.v(resources2, resourceId2, sb2, ": \"");
        DialogUtils.showMessage(owner2, sb2.append(listener2.chat.getSubject()).append("\"").toString(), false, false);
    }

}
