/*
 * Handles the new-chat screen's buttons by kind. Kind 1 creates the chat. The other kinds open the
 * participant picker, close the screen, refresh the member lists or update the mail conversation
 * option. Kinds 3 and 4 do the same thing.
 */
package app.ui;

import android.view.View;

import app.dialog.DialogUtils;
import app.config.AppConfig;
import app.popup.ProgressPanel;
import app.text.TextUtil;
import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.NewChatActivity;

public final class NewChatClickHandler implements View.OnClickListener
{
    public final int kind;
    public final NewChatActivity activity;

    public NewChatClickHandler(final NewChatActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    public void onClick(final View view) {
        final int kind = this.kind;
        final NewChatActivity activity = this.activity;
        switch (kind) {
            case 0: {
                NewChatActivity.openAddParticipants(activity, null);
                break;
            }
            case 1: {
                final String stripUnsupportedChars = TextUtil.stripUnsupportedChars(activity, activity.subjectField.getStringText());
                // The subject is checked after cleaning, so a subject made only of stripped
                // characters counts as empty and is flagged as a required field.
                if (stripUnsupportedChars.isEmpty()) {
                    DialogUtils.showMessage(activity, AppConfig.getInstance().requiredFieldMessage);
                    activity.subjectField.setShowInvalid(true);
                    break;
                }
                // The create button is disabled before the background thread starts, so a second
                // tap cannot start another one.
                activity.createButton.setEnabled(false);
                // DispatchTask kind 1 runs on a new thread with the cleaned subject while the
                // progress panel below is shown.
                new Thread(new DispatchTask(1, activity, stripUnsupportedChars)).start();
                final int message = StringResourceIds.hash_9e4ab3d6017887661eb472808eb17e19;
                if (activity.subscription == null) {
                    (activity.subscription = new ProgressPanel(activity, activity.rootLayout, message, 1)).setOnDismissListener(new DismissHandler(activity, 6));
                }
                activity.subscription.show();
                break;
            }
            case 2: {
                activity.finish();
                break;
            }
            case 3: {
                NewChatActivity.refreshMemberLists(activity);
                break;
            }
            case 4: {
                NewChatActivity.refreshMemberLists(activity);
                break;
            }
            default: {
                final int leases = NewChatActivity.DEFAULT_VALUE;
                activity.updateMailConversationVisibility();
                break;
            }
        }
    }
}
