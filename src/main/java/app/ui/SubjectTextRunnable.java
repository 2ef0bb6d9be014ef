/*
 * Shows a message dialog quoting the subject of the chat held by the owning task's listener, after
 * a notice label from string resources. The dialog is opened on that listener's owner activity.
 */
package app.ui;

import t1.BaseActivity;
import app.dialog.DialogUtils;
import com.rensator.android.library.StringResourceIds;

/**
 * owner.obj must be a ChatDialogClickListener, or the casts throw. Action 0 uses the
 * chat_subject_notice label and any other action uses the alternative.
 */
public final class SubjectTextRunnable implements Runnable {
    public final int action;
    public final UiActionTask owner;

    public SubjectTextRunnable(final UiActionTask owner, final int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (action) {
            // Both branches pass the same colon, space and quote as the separator and add the same
            // closing quote, so the label resource is the only difference between them.
            default:
                final BaseActivity activity = ((ChatDialogClickListener)owner.obj).owner;
                final StringBuilder sb = new StringBuilder();
                final ChatDialogClickListener listener = (ChatDialogClickListener)owner.obj;
                org.bouncycastle.asn1.a_2.v(listener.owner.getResources(), StringResourceIds.chat_subject_notice_alternative, sb, ": \"");
                DialogUtils.showMessage(activity, sb.append(listener.chat.getSubject()).append("\"").toString(), false, false);
                break;
            case 0:
                final BaseActivity activity2 = ((ChatDialogClickListener)owner.obj).owner;
                final StringBuilder sb2 = new StringBuilder();
                final ChatDialogClickListener listener2 = (ChatDialogClickListener)owner.obj;
                org.bouncycastle.asn1.a_2.v(listener2.owner.getResources(), StringResourceIds.chat_subject_notice, sb2, ": \"");
                // The subject is appended after the helper has filled the builder. A subject Q3
                // therefore ends the message with Q3 inside quotes.
                DialogUtils.showMessage(activity2, sb2.append(listener2.chat.getSubject()).append("\"").toString(), false, false);
                break;
        }
    }
}
