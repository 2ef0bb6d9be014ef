/*
 * When run, posts an EXPIRED MessageStatusMessage on MessageBus if the held message data has
 * expired, and does nothing otherwise. Expiry is checked at run time, not at construction, so the
 * time the task is scheduled for decides the outcome.
 */
package app.ui2;

import com.rensator.android.library.messages.MessageStatusMessage;

import app.emoji.MessageBus;

public final class ExpiredMessageTask
		implements Runnable
{

	public final ChatMessageView messageHolder;

	public ExpiredMessageTask(final ChatMessageView messageHolder)
	{
		this.messageHolder = messageHolder;
	}

	@Override
	public void run()
	{
		if(messageHolder.messageData.isExpired())
		{
			MessageBus.getInstance().post(new MessageStatusMessage(messageHolder.messageData, MessageStatusMessage.EventType.EXPIRED));
		}
	}
}
