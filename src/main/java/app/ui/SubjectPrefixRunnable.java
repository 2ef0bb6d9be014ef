/*
 * Shows a message dialog quoting the subject of the chat held by the owning task's listener, after
 * a notice text. The dialog is opened on that listener's owner activity.
 */
package app.ui;

import t1.BaseActivity;
import app.config.AppConfig;
import app.dialog.DialogUtils;

/**
 * owner.obj must be a ChatDialogClickListener, or the casts throw. Both labels come from the
 * AppConfig instance rather than from string resources.
 */
public final class SubjectPrefixRunnable implements Runnable {
    public final int action;
    public final UiActionTask owner;

    public SubjectPrefixRunnable(final UiActionTask owner, final int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                final BaseActivity activity = ((ChatDialogClickListener)owner.obj).owner;
                final StringBuilder sb = new StringBuilder();
                final ChatDialogClickListener listener = (ChatDialogClickListener)owner.obj;
                // Action 0 passes subjectNoticeLabel with a colon, space and quote as the
                // separator. The default branch passes subjectNoticePrefix with only a space and
                // quote.
                org.bouncycastle.asn1.a_2.v(listener.owner.getResources(), AppConfig.getInstance().subjectNoticeLabel, sb, ": \"");
                // The subject is appended last and closed with a quote. A subject Budget therefore
                // ends the message with Budget inside quotes.
                DialogUtils.showMessage(activity, sb.append(listener.chat.getSubject()).append("\"").toString(), false, false);
                break;
            default:
                final BaseActivity activity2 = ((ChatDialogClickListener)owner.obj).owner;
                final StringBuilder sb2 = new StringBuilder();
                final ChatDialogClickListener listener2 = (ChatDialogClickListener)owner.obj;
                org.bouncycastle.asn1.a_2.v(listener2.owner.getResources(), AppConfig.getInstance().subjectNoticePrefix, sb2, " \"");
                DialogUtils.showMessage(activity2, sb2.append(listener2.chat.getSubject()).append("\"").toString(), false, false);
                break;
        }
    }
}
