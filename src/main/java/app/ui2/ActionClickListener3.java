/*
 * Maps a click on a chat list item to an action: id 0 shows an info toast, while 1, 2 and any
 * other id start a new thread running ChatFlagTask in mode 0, 1 or 2, which toggle the bookmark,
 * cycle the flag or toggle importance.
 */
package app.ui2;

import android.os.Handler;
import android.view.View;

import app.config.AppConfig;
import app.dialog.DialogUtils;

public final class ActionClickListener3 implements View.OnClickListener {
    public final int actionId;
    public final ChatListItem target;

    public ActionClickListener3(final ChatListItem target, final int actionId) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.actionId) {
            case 0: {
                final int messageId = AppConfig.getInstance().infoMessageId;
                DialogUtils.showToast(target.context, messageId);
                break;
            }
            case 1: {
                // The Handler is created here on the clicking thread, so the background task can
                // post its UI updates back to that thread.
                final Handler handler = new Handler();
                new Thread(new ChatFlagTask(target, handler, 0)).start();
                break;
            }
            case 2: {
                final Handler handler = new Handler();
                new Thread(new ChatFlagTask(target, handler, 1)).start();
                break;
            }
            default: {
                final Handler handler = new Handler();
                new Thread(new ChatFlagTask(target, handler, 2)).start();
                break;
            }
        }
    }
}
