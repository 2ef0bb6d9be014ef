/*
 * Runnable that does background work for a ChatView, chosen by mode. In mode 0 it asks the server
 * whether the chat's account may cancel the invite. It then posts exactly one VisibilityTask to
 * the chat view, mode 0 to show the invite action bar or mode 1 to hide it. Any other mode deletes
 * the file at path.
 */
package app.ui2;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.UserInfo;
import com.rensator.messenger.components.ChatView;

import errors.AccountException;

import java.io.File;

public final class InviteCheckTask implements Runnable
{
    public final int mode;
    public final ChatView chatView;
    public final String path;

    public InviteCheckTask(final ChatView chatView, final String path, final int mode)
    {
        this.mode = mode;
        this.chatView = chatView;
        this.path = path;
    }

    @Override
    public final void run()
    {
        switch (mode)
        {
            case 0:
                final ApiClient connection = chatView.connection;
                final Chat chat = chatView.chat;
                if(connection != null && chat != null)
                {
                    Account account = null;
                    // If the account lookup fails, account stays null, so the code falls through
                    // to the hide branch.
                    try
                    {
                        account = chat.getAccount();
                    }
                    catch(AccountException e)
                    {
                        // ignore
                    }

                    boolean visible = false;
                    if(account != null)
                    {
                        // Whether this account may cancel the invite is not stored, so the server
                        // is asked; when it can't be reached, the bar stays hidden for now.
                        UserInfo info = connection.api.getUser(account, chat.getJid());
                        if(info != null)
                        {
                            visible = info.canCancelInvite();
                        }
                    }
                    if(visible)
                    {
                        // The return skips the hide post below, so only the show task is sent.
                        chatView.post(new VisibilityTask(this, 0));
                        return;
                    }
                }
                chatView.post(new VisibilityTask(this, 1));
                break;
            default:
                // The result of the delete is ignored, so a missing file or a failed delete passes
                // silently.
                final File file = new File(path);
                file.delete();
                break;
        }
    }
}
