package app.ui;

import app.dialog.DialogUtils;
import strings.TextBuilder;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Chat;
import com.rensator.messenger.MainActivity;

/**
 * Action 0 passes the chat to the main view, which switches to its account and highlights it. Any
 * other action shows the subject notice text, a space, and then the chat subject.
 */
public final class ChatRunnable implements Runnable
{
    public final int action;
    public final MainActivity activity;
    public final Chat chat;
    
    public ChatRunnable(final MainActivity activity, final Chat chat, final int action) {
        this.action = action;
        this.activity = activity;
        this.chat = chat;
    }
    
    @Override
    public final void run() {
        switch (action) {
            case 0:
                activity.mainView.updateChat(chat);
                break;
            default:
                DialogUtils.showMessage(activity, TextBuilder.concatBuilder(activity.getResources().getString(StringResourceIds.main_chat_subject_notice), " ").append(chat.getSubject()).toString(), false, false);
                break;
        }
    }
}
