/*
 * Applies the result of an InviteCheckTask to its chat view's invite action bar. Mode 0 shows the
 * bar and attaches a ChatActionListener that carries the task's path with code 1; any other mode
 * hides it. The null checks leave views without the bar untouched.
 */
package app.ui2;

import android.view.View;

public final class VisibilityTask implements Runnable
{
    public final int mode;
    public final InviteCheckTask owner;

    public VisibilityTask(InviteCheckTask inviteCheckTask, int mode)
    {
        this.mode = mode;
        this.owner = inviteCheckTask;
    }

    @Override
    public final void run()
    {
        switch (mode)
        {
            case 0:
                if(owner.chatView.chatInfoBarInviteActions != null)
                {
                    owner.chatView.chatInfoBarInviteActions.setVisibility(View.VISIBLE);
                    owner.chatView.chatInfoBarInviteActions.setOnClickListener(new ChatActionListener(owner.chatView, owner.path, 1));
                }
                break;
            default:
                if(owner.chatView.chatInfoBarInviteActions != null)
                {
                    owner.chatView.chatInfoBarInviteActions.setVisibility(View.GONE);
                }
                break;
        }
    }
}
