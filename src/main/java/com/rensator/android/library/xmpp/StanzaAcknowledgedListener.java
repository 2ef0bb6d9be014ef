/*
 * Processes message stanzas sent by this account, using the bare to-address as the chat or room
 * jid. For a message with a body, the stored MessageData with the same stanza id has its status
 * advanced: group messages go straight to SENT_CONFIRMED, and one-to-one messages move from QUEUED
 * to SENT, with SENT_CONFIRMED set by ReceiptListener. For a bodyless message, like, delete,
 * accept, reject and answer extensions are recorded as the account's own actions on the referenced
 * message.
 */
package com.rensator.android.library.xmpp;

import com.rensator.android.library.messages.MessageStatusMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.xmpp.extensions.AcceptedExtension;
import com.rensator.android.library.xmpp.extensions.AnswerExtension;
import com.rensator.android.library.xmpp.extensions.DeletedExtension;
import com.rensator.android.library.xmpp.extensions.LikedExtension;
import com.rensator.android.library.xmpp.extensions.RejectedExtension;

import com.rensator.android.library.ApiClient;

import java.util.ArrayList;
import java.util.List;

import org.jxmpp.jid.Jid;

import app.emoji.MessageBus;

import app.model.MessageStatus;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

class StanzaAcknowledgedListener implements StanzaListener {
	
	public final XmppConnection manager;

	public StanzaAcknowledgedListener(final XmppConnection p_manager) {
		manager = p_manager;
	}

	@Override
	public final void processStanza(final Stanza stanza) {

		if (!(stanza instanceof Message)) {
			return;
		}
		final Message message = (Message) stanza;

		// The stanza id is matched against stored reference ids, and the recipient names the chat.
		// Without either there is nothing to update.
		if (message.getStanzaId() == null) {
			return;
		}

		if (message.getTo() == null) {
			return;
		}

		String body = null;

		if ((body = message.getBody()) == null &&
				message.getExtensions().isEmpty()) {
			// Message contains neither a body nor any extensions
			return;
		}
		
		final String referenceId = message.getStanzaId();
		// senderJid holds the recipient here, and its bare form names the chat or room.
		final Jid senderJid = message.getTo();
		final String jid = XmppConnection.getBareJid(manager, senderJid);
		
		final ApiClient apiClient = manager.apiClient;
		final Account account = manager.account;
		
		if (body != null) {

			final com.rensator.android.library.ApiClient client = (com.rensator.android.library.ApiClient) apiClient;
			
			final Chat chat = client.findChatByJid(jid, account, false, false);
			if (chat != null) {
				final MessageData messageData = client.getMessageData(referenceId, chat);
				if (messageData != null) {
					// A message already SENT_CONFIRMED is left alone, so this path does not
					// downgrade a receipt-confirmed message.
					if (messageData.getStatus() != MessageStatus.SENT_CONFIRMED) {
						if (chat.isMultiUserChat()) {
							messageData.setStatus(MessageStatus.SENT_CONFIRMED);
							client.processMessage(chat, messageData);
							if (account.getCompanyActive() == true) {
								MessageBus.getInstance().post(new MessageStatusMessage(messageData, MessageStatusMessage.EventType.STATUS_UPDATED));
							}
						} else {
							// One-to-one messages only move from QUEUED to SENT; any other status
							// is left unchanged.
							if (messageData.getStatus() == MessageStatus.QUEUED) {
								messageData.setStatus(MessageStatus.SENT);
								client.processMessage(chat, messageData);
								if (account.getCompanyActive() == true) {
									MessageBus.getInstance().post(new MessageStatusMessage(messageData, MessageStatusMessage.EventType.STATUS_UPDATED));
								}
							}
						}
					}
				}
			}
			
		} else {
			// Each matching extension is applied on its own, so a stanza carrying both a like and
			// a deletion records both.
			for (final ExtensionElement ext : message.getExtensions()) {
				
				if (ext instanceof LikedExtension || 
						ext instanceof DeletedExtension || 
						ext instanceof AcceptedExtension || 
						ext instanceof RejectedExtension || 
						ext instanceof AnswerExtension) {

					// The groupchat type is passed on as the multi-user flag for each ApiClient
					// call below.
					final boolean multiUserChat = message.getType() == Message.Type.groupchat;
					
					final com.rensator.android.library.ApiClient client = (com.rensator.android.library.ApiClient) apiClient;
					
					if (ext instanceof LikedExtension) {
						final LikedExtension likedExt = (LikedExtension) ext;
						// The acting user is the account itself, unlike the pubsub path in
						// CustomMessageListener, which uses the event's byJid.
						client.addMessageLike(account, account.getJid(), jid, likedExt.referenceId, multiUserChat);

					} else if (ext instanceof DeletedExtension) {
						final DeletedExtension deletedExt = (DeletedExtension) ext;
						client.markMessageDeleted(account, jid, deletedExt.referenceId, multiUserChat);

					} else if (ext instanceof AcceptedExtension) {
						final AcceptedExtension acceptedExt = (AcceptedExtension) ext;
						
						final List<String> attributes = new ArrayList<String>();
						attributes.add("accepted");
						
						client.addRequestAnswers(account.getJid(), jid, acceptedExt.referenceId, account, multiUserChat, attributes);

					} else if (ext instanceof RejectedExtension) {
						final RejectedExtension rejectedExt = (RejectedExtension) ext;
						
						final List<String> attributes = new ArrayList<String>();
						attributes.add("rejected");
						
						client.addRequestAnswers(account.getJid(), jid, rejectedExt.referenceId, account, multiUserChat, attributes);

					} else if (ext instanceof AnswerExtension) {
						final AnswerExtension answerExt = (AnswerExtension) ext;
						
						client.addRequestAnswers(account.getJid(), jid, answerExt.referenceId, account, multiUserChat, answerExt.answers);
					}
				}
			}

		}
	}
}
