/*
 * Handles the invite screen's buttons by kind: 0 closes the screen, 1 opens a participant picker,
 * and any other kind validates the email and name fields. After validation it either sends the
 * invite or reports what is wrong. A group invite is added to the activity's list and returned as
 * a result at once. A single invite shows a progress panel, disables the send button and runs the
 * request on a new thread. The progress panel is created on first use and kept on the activity for
 * later clicks.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import app.dialog.DialogUtils;
import config.InviteUser;
import app.popup.ProgressPanel;
import app.task.TaskRunner;
import app.text.TextUtil;
import app.ui2.ValidationState;
import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.AddParticipantsActivity;
import com.rensator.messenger.InviteActivity;
import com.rensator.messenger.components.EmailInputField;

import java.util.Iterator;
import java.util.List;

public final class InviteClickHandler implements View.OnClickListener
{
    public final int kind;
    public final InviteActivity activity;

    public InviteClickHandler(final InviteActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    // a null text does not count as empty
    private static boolean isEmptyText(final CharSequence text) {
        return text != null && text.length() == 0;
    }

    public void onClick(final View v) {
        final int kind = this.kind;
        final InviteActivity activity = this.activity;
        switch (kind) {
            case 0: {
                activity.finish();
                break;
            }
            case 1: {
                final int noResult = InviteActivity.NO_INVITE_TYPE;
                activity.getClass();
                final Intent intent = new Intent(activity, AddParticipantsActivity.class);
                // Source type 1 and a selection limit of 1 let the picker return at most one
                // person.
                intent.putExtra(activity.getResources().getString(ResourceKeys.key_user_source_type), 1);
                intent.putExtra(activity.getResources().getString(ResourceKeys.key_selection_count_limit), 1);
                final List emailDomains = activity.emailDomains;
                // Domains are passed only when some are known. An empty or null list sends no
                // extra.
                if (emailDomains != null && !emailDomains.isEmpty()) {
                    // Copies the list into a String array so it can go into the Intent. The index
                    // follows the iterator, so the array is in list order.
                    final String[] array = new String[activity.emailDomains.size()];
                    final Iterator iterator = activity.emailDomains.iterator();
                    for (int i = 0; iterator.hasNext(); i++) {
                        array[i] = (String)iterator.next();
                    }
                    intent.putExtra(activity.getResources().getString(ResourceKeys.key_email_domains), array);
                }
                // The picked participant comes back through onActivityResult with request code 9.
                activity.startActivityForResult(intent, 9);
                break;
            }
            default: {
                final EmailInputField emailInputField = activity.emailInputField;
                // Without all three input fields there is nothing to validate, so the click does
                // nothing.
                if (emailInputField == null || activity.firstNameInput == null || activity.lastNameInput == null) {
                    break;
                }
                // True when the email is invalid or empty. isEmptyText treats null as non-empty,
                // so a null text by itself does not block sending.
                final boolean b = emailInputField.validator.getValidation() == ValidationState.INVALID || isEmptyText(activity.emailInputField.emailInput.getText());
                // 0 means both names pass their validators and are non-empty. 1 means at least one
                // does not: for example, a valid first name with an empty last name gives 1.
                final int n = (activity.firstNameValidator.isValid() && activity.lastNameValidator.isValid() && !isEmptyText(activity.firstNameInput.editText.getText()) && !isEmptyText(activity.lastNameInput.editText.getText())) ? 0 : 1;
                if ((!b) && n == 0) {
                    // Each value is cleaned the same way before use, whether it goes into a group
                    // invite or a sent request.
                    final String stripUnsupportedChars = TextUtil.stripUnsupportedChars(activity, activity.emailInputField.getEmail());
                    final String stripUnsupportedChars2 = TextUtil.stripUnsupportedChars(activity, activity.firstNameInput.getStringText());
                    final String stripUnsupportedChars3 = TextUtil.stripUnsupportedChars(activity, activity.lastNameInput.getStringText());
                    if (activity.isGroupInvite) {
                        final InviteUser inviteUser = new InviteUser(activity.inviteType, stripUnsupportedChars, stripUnsupportedChars2, stripUnsupportedChars3);
                        // An invitee equal to one already listed is not added again, so sending
                        // twice for the same person keeps one entry.
                        if (!activity.inviteUsers.contains(inviteUser)) {
                            activity.inviteUsers.add(inviteUser);
                        }
                        activity.finishWithResult(true);
                        break;
                    }
                    final int message = StringResourceIds.hash_42aca1acf566baffbc7a657561ee5152;
                    if (activity.progressPanel == null) {
                        (activity.progressPanel = new ProgressPanel(activity, activity.rootLayout, message, 1)).setOnDismissListener(new DismissHandler(activity, 4));
                    }
                    activity.progressPanel.show();
                    // The button is disabled while the background request runs, so a tap cannot
                    // start a second one.
                    activity.sendButton.setEnabled(false);
                    new Thread(new TaskRunner(activity, stripUnsupportedChars, stripUnsupportedChars2, stripUnsupportedChars3, 5)).start();
                    break;
                }
                else {
                    // Both messages can appear on one click when the email and the names are both
                    // at fault.
                    if (b) {
                        DialogUtils.showMessage(activity, StringResourceIds.hash_9eef2c090fe4adb9226d2576d9fb2dd8);
                    }
                    if (n != 0) {
                        DialogUtils.showMessage(activity, StringResourceIds.hash_b419072c198f99f6708d6c0d75f02d2a);
                    }
                    activity.emailInputField.setShowInvalid(b);
                    // The name markers follow the validators alone, so an empty name that passes
                    // its validator gets the message but no invalid marker.
                    activity.firstNameInput.setShowInvalid(activity.firstNameValidator.isValid() ^ true);
                    activity.lastNameInput.setShowInvalid(activity.lastNameValidator.isValid() ^ true);
                    break;
                }
            }
        }
    }
}
