/*
 * Handles a click on a chat view in one of two ways, chosen by type. Type 0 shows the stored text
 * as a plain message. Any other type opens a dialog whose positive and negative buttons pass the
 * view's chat to ChatActionClickListener with codes 1 and 2. Nothing happens if the view has no
 * activity, or, for the dialog, no chat.
 */
package app.ui2;

import android.app.AlertDialog;
import android.view.View;

import app.attachments.ChatActionClickListener;
import app.ui.ChatBaseActivity;

import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Chat;
import com.rensator.messenger.components.ChatView;

import app.dialog.DialogUtils;
import strings.TextBuilder;
import app.support.util.DateFormatter;

public final class ChatActionListener implements View.OnClickListener
{
	public final int type;
	public final ChatView view;
	public final String text;public ChatActionListener(ChatView chatView, String chatName, int i) { this.type = i; this.view = chatView;   this.text = chatName;  }

	@Override public final void onClick(View view)
	{
		switch ( type )
		{
			 case 0:
		ChatBaseActivity activity = this.view.activity;
		if (activity != null) { DialogUtils.showMessage(activity, this.text, true, true); }
		 break;
			 default:
		ChatBaseActivity activity2 = this.view.activity;
		if ((activity2 != null))
		{
			Chat chat = this.view.chat;
			if ((chat != null))
			{
				// The label, the text and a blank line are put in front only when the text is
				// non-empty; null or empty text leaves just the action message. The neutral button
				// has no listener, so it only closes the dialog.
				DateFormatter.showAndTrackDialog(new AlertDialog.Builder(activity2).setMessage(TextBuilder.concatBuilder(this.text != null && !this.text.isEmpty() ? activity2.getResources().getString(StringResourceIds.chat_name_label) + " " + this.text : "", this.text != null && !this.text.isEmpty() ? "\n\n" : "").append(activity2.getResources().getString(StringResourceIds.chat_action_message)).toString()).setPositiveButton(StringResourceIds.chat_action_positive, new ChatActionClickListener(activity2, chat, 1)).setNegativeButton(StringResourceIds.chat_action_negative, new ChatActionClickListener(activity2, chat, 2)).setNeutralButton(StringResourceIds.chat_action_neutral, null).setCancelable(true).create());
			}
		}
		 break;
		}
	}
}
