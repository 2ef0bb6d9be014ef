/*
 * Maps each button of the forward screen to one step of its flow, picked by the action code given
 * at construction. Clicks set the activity's mode, switch views through showView, and store the
 * selected attachment and receiver ids on the activity. They also fill the summary counts and
 * labels, and the flow ends in ForwardActivity.send. The attachment step reads the chatIds stored
 * by the receiver step to choose between view 2 and view 3, so its result depends on which step
 * ran first.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.dialog.DialogUtils;
import app.emoji.AccountFeatures;
import app.text.TextUtil;
import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.ForwardActivity;
import com.rensator.messenger.NewActivity;

public final class ForwardClickListener implements View.OnClickListener {
    public final int action;
    public final ForwardActivity activity;

    public ForwardClickListener(final ForwardActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        switch (action) {
            case 0:
                activity.showView(2);
                break;
            case 1:
                ForwardActivity.send(activity);
                break;
            case 2:
                // Back goes to the previous step. When handleBack reports there is none, the activity
                // closes instead.
                if (!activity.handleBack()) {
                    activity.finish();
                }
                break;
            case 3:
                activity.mode = 0;
                activity.showView(2);
                break;
            case 4:
                activity.mode = 1;
                // Mode 1 shows view 1 only when there is more than one attachment. With zero or
                // one attachment it goes straight to view 2.
                if (activity.attachments.size() > 1) {
                    activity.showView(1);
                } else {
                    activity.showView(2);
                }
                break;
            case 5:
                activity.mode = 2;
                activity.showView(2);
                break;
            case 6:
                final long[] selectedAttachments = TextUtil.getAttachmentIds(activity.attachmentList.getSelectedAttachments());
                // The array is stored before the empty check, so a null or empty result still
                // replaces any earlier selection on the activity.
                activity.selectedAttachments = selectedAttachments;
                if (selectedAttachments != null && selectedAttachments.length != 0) {
                    activity.summaryFilesCount.setText(Integer.toString(selectedAttachments.length));
                    // Example: three selected attachments set the count text to "3" and pick the
                    // plural label, while exactly one picks the singular label.
                    if (activity.selectedAttachments.length == 1) {
                        activity.summaryFilesLabel.setText(StringResourceIds.forward_summary_file_single);
                    } else {
                        activity.summaryFilesLabel.setText(StringResourceIds.forward_summary_file_plural);
                    }
                    final long[] chatIds = activity.chatIds;
                    // If receivers were already chosen through action 9, the flow jumps to view 3.
                    // With none yet, it continues at view 2.
                    if (chatIds != null && chatIds.length > 0) {
                        activity.showView(3);
                        break;
                    } else {
                        activity.showView(2);
                        break;
                    }
                } else {
                    DialogUtils.showMessage(activity, StringResourceIds.forward_no_files_selected);
                    break;
                }
            case 7:
                // Focus is requested first so the search field holds focus when the keyboard is
                // toggled.
                if (!activity.chatSearchEdit.isFocused()) {
                    activity.chatSearchEdit.requestFocus();
                }
                final InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    // SHOW_FORCED, HIDE_IMPLICIT_ONLY
                    inputMethodManager.toggleSoftInput(1, 1);
                    break;
                }
                break;
            case 8:
                // Without invite permission the click does nothing. The new screen gets request
                // type 10 as an extra and is started with request code 10. The current search text
                // goes along only when it is non-empty, so the receiving side must cope with its
                // absence.
                if (AccountFeatures.getInstance(activity).canInviteUsers()) {
                    final Intent intent = new Intent(activity, NewActivity.class);
                    final Bundle extras = new Bundle();
                    extras.putInt(activity.getResources().getString(app.ui.ResourceKeys.key_request_type), 10);
                    final String searchText = activity.searchText;
                    if (searchText != null && !searchText.isEmpty()) {
                        extras.putString(activity.getResources().getString(app.ui.ResourceKeys.key_search_text), activity.searchText);
                    }
                    intent.putExtras(extras);
                    activity.startActivityForResult(intent, 10);
                    break;
                }
                break;
            case 9:
                final long[] chatIds2 = TextUtil.toChatIds(activity.chatAdapter.checkedChats);
                // As in action 6, chatIds is overwritten before the empty check, so an empty pick
                // clears an earlier receiver selection.
                activity.chatIds = chatIds2;
                if (chatIds2 == null || chatIds2.length == 0) {
                    DialogUtils.showMessage(activity, StringResourceIds.forward_no_receivers_selected);
                    break;
                }
                activity.summaryReceiversCount.setText(Integer.toString(chatIds2.length));
                if (activity.chatIds.length == 1) {
                    activity.summaryReceiversLabel.setText(StringResourceIds.forward_summary_receiver_single);
                } else {
                    activity.summaryReceiversLabel.setText(StringResourceIds.forward_summary_receiver_plural);
                }
                // send directly when there is no confirmation step to show
                if (!activity.showView(3)) {
                    ForwardActivity.send(activity);
                    break;
                }
                break;
            // Any action code outside 0 to 9, negative values included, shows view 1.
            default:
                activity.showView(1);
                break;
        }
    }
}
