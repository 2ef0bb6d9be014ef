/*
 * Acts on a confirmation dialog's button. Ids 0 to 4 each start a new thread running a
 * BackgroundTask with codes 20 to 24 and this listener as its target, so the task can follow
 * target back to the settings panel. Ids 0 and 1 first check that the panel still has a chat and
 * an activity, and id 1 also skips private accounts. Any other id opens the app's store page for
 * AppConfig's packageName and shows a message when no activity can handle it. The which argument
 * is never read, so every button given this listener acts the same.
 */
package app.chat.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.rensator.android.library.StringResourceIds;

import app.config.AppConfig;
import app.dialog.DialogUtils;
import app.tasks.BackgroundTask;

/**
 * For ids 0 and 1, target must be a ChatSettingsClickListener; for ids above 4, a Context.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {

    /**
     * Either a ChatSettingsClickListener or a Context, depending on actionId; it is cast without a
     * check.
     */
    public final Object target;
    public final int actionId;

    public DialogActionListener(Object target, int actionId) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch(actionId) {
            case 0: {
                if(((ChatSettingsClickListener) target).panel.chat == null) return;
                if(((ChatSettingsClickListener) target).panel.activity == null) return;
                // Code 20 is the action confirmed from the member-count click, and its task gets
                // this listener as its target.
                new Thread(new BackgroundTask(this, 20)).start();
                break;
            }
            case 1: {
                if(((ChatSettingsClickListener) target).panel.chat == null) return;
                if(((ChatSettingsClickListener) target).panel.activity == null) return;
                // Private accounts dismiss the dialog without starting the task.
                if(((ChatSettingsClickListener) target).panel.account.isPrivateAccount()) {
                    return;
                }
                new Thread(new BackgroundTask(this, 21)).start();
                break;
            }
            case 2: {
                // Ids 2 to 4 start their task without checking the panel.
                new Thread(new BackgroundTask(this, 22)).start();
                break;
            }
            case 3: {
                new Thread(new BackgroundTask(this, 23)).start();
                break;
            }
            case 4: {
                new Thread(new BackgroundTask(this, 24)).start();
                break;
            }
            default: {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The store address is built by appending the configured package name.
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + AppConfig.getInstance().packageName));
                try {
                    ((Context) target).startActivity(intent);
                }
                catch(ActivityNotFoundException e) {
                    // Without an app that can open the link, the user gets a message instead of a
                    // crash.
                    DialogUtils.showMessage(((Context) target), StringResourceIds.hash_55b83a76eb9029dadfe640096e840c96);
                }
                break;
            }
        }
    }
}
