/*
 * Runs the profile page buttons, chosen by action. Each path shows a ProgressPanel anchored on
 * view, then starts a background task on a new Thread that receives this listener and the panel.
 * Action 0 needs an Activity context. Action 1 first copies the name fields into the owner's
 * userInfo. Any other value needs a non-empty account email and otherwise shows a message instead.
 */
package app.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.rensator.android.library.StringResourceIds;

import app.dialog.DialogUtils;
import app.dispatch.TaskRunnable;
import app.popup.ProgressPanel;
import app.tasks2.DispatchTask;
import app.text.TextUtil;
import util.StringUtils;

public final class ProfileButtonListener implements View.OnClickListener
{
	public final View view;
	public final ProfilePagerAdapter owner;
	public final int action;

	public ProfileButtonListener(final ProfilePagerAdapter owner, final View view, final int action)
	{
		this.action = action;
		this.owner = owner;
		this.view = view;
	}

	@Override
	public void onClick(final View v)
	{
		switch (action)
		{
			// 0: verification, 1: save the profile fields, other: password reset mail
			case 0: {
				final Context context = owner.context;
				// The verification task is given an Activity, so any other kind of context does
				// nothing.
				if (!(context instanceof Activity))
				{
					return;
				}
				final Activity activity = (Activity) context;
				final ProgressPanel busyDialog = new ProgressPanel(activity, view, StringResourceIds.hash_59e460c8ed8cec8d34adc51b264cb8e6, 1);
				busyDialog.show();
				new Thread(new DispatchTask(14, this, busyDialog, activity)).start();
				break;
			}
			case 1: {
				if (owner.userInfo == null) {
					return;
				}
				// Reads the owner's input fields, which are set only while its first page exists;
				// e.g. first "Ann" and last "Lee" are joined with a space into the name "Ann Lee".
				final String first1Name = TextUtil.stripUnsupportedChars(owner.context, owner.firstNameField.getStringText());
				final String first2Name = TextUtil.stripUnsupportedChars(owner.context, owner.lastNameField.getStringText());
				final String fullName = StringUtils.concat(first1Name, " ", first2Name);
				String first2Name2;
				// Private accounts hide the job title field, so an empty title is stored instead.
				if (!owner.account.isPrivateAccount()) {
					first2Name2 = TextUtil.stripUnsupportedChars(owner.context, owner.jobTitleField.getStringText());
				}
				else {
					first2Name2 = "";
				}
				// userInfo is updated here so the new values are in place before the save task
				// starts.
				owner.userInfo.setName(fullName);
				owner.userInfo.setFirstName(first1Name);
				owner.userInfo.setLastName(first2Name);
				owner.userInfo.setJobTitle(first2Name2);

				final ProgressPanel busyDialog = new ProgressPanel(owner.context, view, StringResourceIds.hash_575f5f86d2c7ea113c6710c1037c4465, 1);
				busyDialog.show();
				new Thread(new TaskRunnable(18, this, busyDialog)).start();
				break;
			}
			default: {
				if (owner.account == null)
				{
					return;
				}
				final String email = owner.account.getEmail();
				final Context context2 = owner.context;
				if (email != null && !email.isEmpty())
				{
					final ProgressPanel busyDialog = new ProgressPanel(context2, view, StringResourceIds.hash_265a098fc9e1c311a098168a3186e913, 1);
					busyDialog.show();
					new Thread(new DispatchTask(15, this, email, busyDialog)).start();
				}
				else
				{
					DialogUtils.showMessage(context2, StringResourceIds.hash_8472e053a81edfdf5711882075406057, true, true);
				}
				break;
			}
		}
	}
}
