/*
 * Handles clicks on chat settings controls, choosing the action by the id given at construction.
 * Ids 0, 1, 2, 3 and 5 each open a confirmation dialog whose button listener is a
 * DialogActionListener holding this object, with ids 0, 1, 2, 3 and 4 in that order; that listener
 * later reaches the panel through this object's panel field. Id 4 opens the photo editing screen
 * for the current chat. Any other id starts a ChatSettingsRunnable thread with id 2, but only for
 * a non-private account. Id 0 first requires at least two chat members.
 */
package app.chat.ui;

import android.content.Intent;
import android.view.View;

import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Chat;
import com.rensator.messenger.ChatSettingsActivity;

import app.config.AppConfig;
import app.dialog.DialogUtils;
import app.support.util.DateFormatter;
import app.ui.ResourceKeys;
import app.ui.ChatSettingsRunnable;

public final class ChatSettingsClickListener implements View.OnClickListener {

    /**
     * Supplies everything the actions need: context, chat, account, activity and settingsActivity.
     */
    public final ChatSettingsPagerAdapter panel;
    /**
     * Chooses the branch in onClick and never changes.
     */
    public final int actionId;

    public ChatSettingsClickListener(ChatSettingsPagerAdapter panel, int actionId) {
        this.actionId = actionId;
        this.panel = panel;
    }

    public void onClick(View box) {
        switch(actionId) {
            case 0: {
                // With fewer than two members only a message is shown, and no dialog or listener
                // is created.
                if(panel.chat.getMembers().size() < 2) {
                    DialogUtils.showMessage(panel.context, StringResourceIds.hash_d6525a176666e2f2bb983f14889344be);
                    return;
                }
                // Passing this lets the dialog listener reach panel after the dialog is dismissed.
                DialogActionListener buttonListener = new DialogActionListener(this, 0);
                // Every confirmation uses the same two button label ids and the trailing null;
                // only the message id differs.
                DateFormatter.showOptionDialog(
                        panel.context, AppConfig.getInstance().confirmMemberActionText,
                        StringResourceIds.hash_0809740c3dae22fd94fb5a4ce192d088,
                        buttonListener,
                        StringResourceIds.hash_0238864729430361a6877dd0edfb2df2,
                        null);
                break;
            }
            case 1: {
                DialogActionListener buttonListener = new DialogActionListener(this, 1);
                DateFormatter.showOptionDialog(
                        panel.context, AppConfig.getInstance().confirmAccountActionText,
                        StringResourceIds.hash_0809740c3dae22fd94fb5a4ce192d088,
                        buttonListener,
                        StringResourceIds.hash_0238864729430361a6877dd0edfb2df2,
                        null);
                break;
            }
            case 2: {
                DialogActionListener buttonListener = new DialogActionListener(this, 2);
                DateFormatter.showOptionDialog(
                        panel.context, AppConfig.getInstance().confirmChatActionText,
                        StringResourceIds.hash_0809740c3dae22fd94fb5a4ce192d088,
                        buttonListener,
                        StringResourceIds.hash_0238864729430361a6877dd0edfb2df2,
                        null);
                break;
            }
            case 3: {
                DialogActionListener buttonListener = new DialogActionListener(this, 3);
                DateFormatter.showOptionDialog(
                        panel.context, StringResourceIds.hash_23168a1f67fa98fce01fc34cc2303c17,
                        StringResourceIds.hash_0809740c3dae22fd94fb5a4ce192d088,
                        buttonListener,
                        StringResourceIds.hash_0238864729430361a6877dd0edfb2df2,
                        null);
                break;
            }
            case 5: {
                // Click id 5 maps to dialog id 4. DialogActionListener treats ids above 4 as a
                // Context target, so passing 5 here would make its cast fail.
                DialogActionListener buttonListener = new DialogActionListener(this, 4);
                DateFormatter.showOptionDialog(
                        panel.context, StringResourceIds.hash_cc3a02f954a47c4a1a4978e09220cd7f,
                        StringResourceIds.hash_0809740c3dae22fd94fb5a4ce192d088,
                        buttonListener,
                        StringResourceIds.hash_0238864729430361a6877dd0edfb2df2,
                        null);
                break;
            }
            case 4: {
                ChatSettingsActivity activity = panel.settingsActivity;
                // Both nulls end the click silently, with no activity started.
                if(activity == null) return;
                final Chat chat = activity.chat;
                if(chat == null) return;
                final android.content.res.Resources resources = activity.getResources();
                final Intent editIntent = new Intent(activity, com.rensator.messenger.EditPhotoActivity.class);
                // 8 is both the request type and the request code
                editIntent.putExtra(resources.getString(ResourceKeys.key_request_type), 8);
                // The chat id tells the photo editor which chat it is editing.
                editIntent.putExtra(resources.getString(ResourceKeys.key_chat_id), chat.getId());
                activity.startActivityForResult(editIntent, 8);
                break;
            }
            default: {
                // Runs only with a settings activity and a non-private account; otherwise the
                // click does nothing.
                if(panel.settingsActivity != null && !panel.account.isPrivateAccount()) {
                    new Thread(new ChatSettingsRunnable(panel.settingsActivity, 2)).start();
                }
                break;
            }
        }
    }
}
