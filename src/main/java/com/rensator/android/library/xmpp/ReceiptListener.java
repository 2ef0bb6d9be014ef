/*
 * Handles delivery receipts for sent messages. The chat is found by the bare jid of the receipt's
 * sender, and the receipt id is looked up as a message reference in that chat. A matching message
 * not yet confirmed is marked received and SENT_CONFIRMED, reprocessed and announced.
 */
package com.rensator.android.library.xmpp;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.messages.MessageStatusMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.MessageData;


import org.jxmpp.jid.Jid;

import app.emoji.MessageBus;

import app.model.MessageStatus;

import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;

class ReceiptListener implements ReceiptReceivedListener {
	
	public final XmppConnection manager;

	public ReceiptListener(final XmppConnection p_manager) {
		manager = p_manager;
	}

	@Override
	public final void onReceiptReceived(final Jid from, final Jid to, final String receiptId, final Stanza Stanza) {

		final ApiClient apiClient = manager.apiClient;
		final Account account = manager.account;
		
		final String userJid = XmppConnection.getBareJid(manager, from);
		
		final ApiClient client = (ApiClient) apiClient;
		final Chat chat = client.findChatByJid(userJid, account, false, false);
		
		// An unknown chat or reference id makes the receipt a no-op.
		if (chat != null) {
			
			final MessageData messageData = client.database.getMessageDataByReference(chat.getId(), receiptId);
			if (messageData != null) {
				// Because of this status check, repeated receipts for the same message change
				// nothing, so processMessage and the STATUS_UPDATED event run once per message.
				if (messageData.getStatus() != MessageStatus.SENT_CONFIRMED) {
					messageData.setReceived(true);
					messageData.setStatus(MessageStatus.SENT_CONFIRMED);
					client.processMessage(chat, messageData);
					if (account.getCompanyActive() == true) {
						MessageBus.getInstance().post(new MessageStatusMessage(messageData, MessageStatusMessage.EventType.STATUS_UPDATED));
					}
				}
			}
		}
	}
}
