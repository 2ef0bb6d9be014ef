/*
 * Runs one of two updates to the invite screen. It reaches the InviteActivity through the holder's
 * obj, which must be a RunnableTask whose target is that activity. Kind 0 shows a message. Any
 * other kind loads the activity's email domains into the email field and then enables the field.
 */
package app.ui;

import app.dialog.DialogUtils;
import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.InviteActivity;
import com.rensator.messenger.components.EmailInputField;

public final class InviteDomainsRunnable implements Runnable
{
    public final int kind;
    public final UiActionTask inviteHolder;

    public InviteDomainsRunnable(final UiActionTask inviteHolder, final int kind) {
        this.kind = kind;
        this.inviteHolder = inviteHolder;
    }

    @Override
    public void run() {
        final int kind = this.kind;
        final UiActionTask inviteHolder = this.inviteHolder;
        switch (kind) {
            case 0: {
                DialogUtils.showMessage((InviteActivity)((RunnableTask)inviteHolder.obj).target, StringResourceIds.hash_64e0b9bc128b489b66fa6489848ed474);
                break;
            }
            default: {
                final InviteActivity inviteActivity = (InviteActivity)((RunnableTask)inviteHolder.obj).target;
                final EmailInputField emailInputField = inviteActivity.emailInputField;
                // If the email field does not exist yet, the domains are not applied and the field
                // is left as it was.
                if (emailInputField != null) {
                    emailInputField.setDomains(inviteActivity.emailDomains);
                    ((InviteActivity)((RunnableTask)inviteHolder.obj).target).emailInputField.setEnabled(true);
                    break;
                }
                break;
            }
        }
    }
}
