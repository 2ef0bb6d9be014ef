/*
 * Runs one of two lookups for a message, chosen by the action code. Code 0 asks
 * libraryController.getSeenByJids for the message's chat. Any other code asks
 * libraryController.fetchUserInfo for data.getByJid() under the chat's account. Each result or
 * failure is passed to the activity's UI thread inside a RunnableTask or UiActionTask, which also
 * carries this task. If the chat or account cannot be read, the task ends without posting
 * anything.
 */
package app.ui;

import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.model.UserInfo;
import com.rensator.messenger.DetailsActivity;

import java.util.ArrayList;

import errors.AccountException;
import errors.ApiException;

public final class ChatLoadTask implements Runnable
{
	/**
	 * Only 0 is matched explicitly, so 1, 2 or -1 all take the user-info branch.
	 */
	public final int action;
	public final DetailsActivity activity;
	public final MessageData data;

	public ChatLoadTask(DetailsActivity activity, MessageData data, int action)
	{
		this.action = action;
		this.activity = activity;
		this.data = data;
	}

	@Override
	public void run()
	{
		switch(this.action)
		{
			case 0:
			{
				Chat chat;
				// An AccountException here ends the task without notifying the UI. This differs
				// from a failed lookup below, which does post a task.
				try
				{
					chat = this.data.getChat();
				}
				catch(AccountException e)
				{
					return;
				}

				MessageData messageData = this.data;

				try
				{
					ArrayList<UserInfo> userInfos = this.activity.libraryController.getSeenByJids(chat, messageData);
					// Results reach the screen only through runOnUiThread, so the activity's UI
					// thread handles them.
					this.activity.runOnUiThread(new RunnableTask(13, this, userInfos));
					return;
				}
				catch(ApiException e)
				{
					// An ApiException from getSeenByJids posts code 11 in place of a result. The
					// user list is not delivered in this case.
					this.activity.runOnUiThread(new UiActionTask(this, 11));
					return;
				}
			}
			default:
			{
				Account account;
				try
				{
					account = this.data.getChat().getAccount();
				}
				catch(AccountException e)
				{
					return;
				}

				MessageData messageData = this.data;

				try
				{
					UserInfo userInfo = this.activity.libraryController.fetchUserInfo(messageData.getByJid(), account, false);
					this.activity.runOnUiThread(new RunnableTask(14, this, userInfo));
				}
				catch(AccountException e)
				{
					// In this branch an AccountException from fetchUserInfo posts code 12, while
					// an AccountException from getChat or getAccount above posts nothing.
					this.activity.runOnUiThread(new UiActionTask(this, 12));
					return;
				}
			}
		}
	}
}
