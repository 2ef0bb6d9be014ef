/*
 * Handles a dialog button press by showing a progress panel and starting a guest access reset task
 * on a new thread. The task receives the guest access panel, context, chat, anchor view and the
 * progress panel.
 */
package app.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.rensator.android.library.model.Chat;
import com.rensator.android.library.StringResourceIds;

import tasks.GuestAccessResetTask;

public final class ConfirmActionListener
implements DialogInterface.OnClickListener
{

	public final GuestAccessPanel panel;
	public final Context context;
	public final View view;
	public final Chat chat;

	public ConfirmActionListener(final GuestAccessPanel panel, final Context context, final View view,
			final Chat chat)
	{
		this.panel = panel;
		this.context = context;
		this.view = view;
		this.chat = chat;
	}

	@Override
	public final void onClick(DialogInterface d, int sw)
	{
		View view = this.view;
		Chat chat = this.chat;
		GuestAccessPanel panel = this.panel;
		// Subtype 1 selects the message layout, so the id is resolved as a string resource and
		// shown beside an indeterminate circle.
		ProgressPanel progressPanel =
				new ProgressPanel(this.context, view, StringResourceIds.hash_25b2d80d35e046167bcf9b390d2cda8d, 1);
		// Shown before the thread starts, so the panel is already up when the task runs; the
		// pressed button value is not checked.
		progressPanel.show();
		new Thread(new GuestAccessResetTask(
				panel, this.context, chat, view, progressPanel)
		).start();
	}
}
