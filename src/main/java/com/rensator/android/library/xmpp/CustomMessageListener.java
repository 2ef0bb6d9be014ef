/*
 * Turns incoming XMPP message stanzas into app data through ApiClient. Room invitations, kick
 * notices and pubsub events update chats and stored messages directly. Ordinary one-to-one and
 * group messages have their custom payload extensions gathered and their sender resolved, and are
 * then either stored as a new MessageData when they have a body or passed to
 * ApiClient.handleExtensions when they do not. processStanza takes the wake lock, and handleStanza
 * releases it on each of its return paths. Group senders are resolved through the connection's
 * occupantJids map, read while synchronized on that map.
 */
package com.rensator.android.library.xmpp;

import com.rensator.android.library.RensatorService;
import com.rensator.android.library.ApiClient;
import com.rensator.android.library.messages.ChatStatusMessage;
import com.rensator.android.library.messages.MessageStatusMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Attachment;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.model.MessagePayloadAnswer;
import com.rensator.android.library.model.MessagePayloadOption;
import com.rensator.android.library.model.UserInfo;
import com.rensator.android.library.xmpp.extensions.AbortExtension;
import com.rensator.android.library.xmpp.extensions.AcceptExtension;
import com.rensator.android.library.xmpp.extensions.AcceptedExtension;
import com.rensator.android.library.xmpp.extensions.AnswerExtension;
import com.rensator.android.library.xmpp.extensions.AttachmentsExtension;
import com.rensator.android.library.xmpp.extensions.ByJidExtension;
import com.rensator.android.library.xmpp.extensions.CallExtension;
import com.rensator.android.library.xmpp.extensions.ChecksumExtension;
import com.rensator.android.library.xmpp.extensions.ClientExtension;
import com.rensator.android.library.xmpp.extensions.ClosedExtension;
import com.rensator.android.library.xmpp.extensions.ConferencePayloadExtension;
import com.rensator.android.library.xmpp.extensions.DeclineExtension;
import com.rensator.android.library.xmpp.extensions.DeletedExtension;
import com.rensator.android.library.xmpp.extensions.GeolocExtension;
import com.rensator.android.library.xmpp.extensions.KickedExtension;
import com.rensator.android.library.xmpp.extensions.LikedExtension;
import com.rensator.android.library.xmpp.extensions.MembersExtension;
import com.rensator.android.library.xmpp.extensions.PubSubExtension;
import com.rensator.android.library.xmpp.extensions.RejectedExtension;
import com.rensator.android.library.xmpp.extensions.RequestExtension;
import com.rensator.android.library.xmpp.extensions.RuleExtension;
import com.rensator.android.library.xmpp.extensions.SettingsExtension;
import com.rensator.android.library.xmpp.extensions.SipCodeExtension;
import com.rensator.android.library.xmpp.extensions.SubjectExtension;


import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.Jid;

import app.emoji.MessageBus;

import app.model.ChatType;
import types.MessageType;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.carbons.packet.CarbonExtension;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.jivesoftware.smackx.forward.packet.Forwarded;
import org.jivesoftware.smackx.muc.packet.GroupChatInvitation;

import errors.AccountException;
import errors.ApiException;

class CustomMessageListener implements StanzaListener {
	
	/**
	 * The owning connection, which supplies apiClient, account, occupantJids and the static jid
	 * helpers used on every path below.
	 */
	public final XmppConnection manager;
	
	public CustomMessageListener(final XmppConnection p_manager) {
		manager = p_manager;
		
		final HashMap connections = XmppConnection.connections;
		
		final Class<?> c = XmppConnection.class;
    	String LOG_TAG = c.getSimpleName().substring(0, 1).toLowerCase(Locale.getDefault()) + c.getSimpleName().substring(1);
    	LOG_TAG.concat(" :: CustomMessageListener");
	}

	/**
	 * handleStanza owns the normal release of the wake lock. Only a RuntimeException escaping it
	 * is released here before being rethrown, so the lock is not left held.
	 */
	@Override
	public final void processStanza(final Stanza stanza) {
		RensatorService.acquireWakeLock();
		try {
			handleStanza(stanza);
		} catch (RuntimeException e) {
			RensatorService.releaseWakeLock();
			throw e;
		}
	}

	/**
	 * Runs a fixed chain of checks, and each one that matches consumes the stanza and returns:
	 * non-message, delayed, invitation, kick, pubsub event, headline, error, carbon and missing
	 * stanza id. Only messages that pass all of them reach payload parsing. Reordering the checks
	 * changes which branch claims a message that carries several of these extensions.
	 */
	private void handleStanza(final Stanza stanza) {


		if (!(stanza instanceof Message)) {
			RensatorService.releaseWakeLock();
			return;
		}
		
		final Message message = (Message) stanza;
		
		// Check if message is a delayed message 
		if (message.getExtension("delay", "urn:xmpp:delay") != null) {
			RensatorService.releaseWakeLock();
			return;
		}

		// Check if message is an invitation
		final GroupChatInvitation invitationExt = (GroupChatInvitation) message.getExtension("x", "jabber:x:conference");
		// For an invitation the room is only looked up by its address; the returned chat is not
		// used here, and no message is stored.
		if (invitationExt != null) {

			final ApiClient apiClient = manager.apiClient;
			final Account account = manager.account;
			
			final String jid = invitationExt.getRoomAddress();
			((ApiClient) apiClient).findChatByJid(jid, account, false, false);
			RensatorService.releaseWakeLock();
			return;
		}

		// Check if message is a kick message
		final KickedExtension kickedExt = (KickedExtension) message.getExtension("kicked", "http://jabber.org/protocol/muc#user");
		// A kick notice comes from the room, so the bare from-address is the chat jid. The chat
		// object is fetched before deleteChat so it can still be sent with the KICKED event, which
		// is posted only when the account's company is active.
		if (kickedExt != null) {

			final ApiClient apiClient = manager.apiClient;
			final Account account = manager.account;
			
			final String jid = XmppConnection.getBareJid(manager, message.getFrom());
			ApiClient client = (ApiClient) apiClient;
			final Chat chat = client.findChat(account, jid);
			if (chat != null) {
				client.deleteChat(account, jid);
				if (account.getCompanyActive() == true) {
					MessageBus.getInstance().post(new ChatStatusMessage(chat, ChatStatusMessage.EventType.KICKED));
				}
			}
			RensatorService.releaseWakeLock();
			return;
		}

		// Check if message is a pubsub event
		final PubSubExtension pubSubExt = (PubSubExtension) message.getExtension("event","http://jabber.org/protocol/pubsub#event");
		if (pubSubExt != null) {

			// A pubsub event refers to an existing message by reference id inside a chat. When
			// either id is missing the event is ignored, but the wake lock is still released
			// below.
			if (pubSubExt.messageReferenceId != null && pubSubExt.chatJid != null) {

				final ApiClient apiClient = manager.apiClient;
				final Account account = manager.account;

				ApiClient client = (ApiClient) apiClient;

				final Chat chat = client.findChatByJid(pubSubExt.chatJid, account, false, false);
				if (chat != null) {

					final MessageData messageData = client.getMessageData(pubSubExt.messageReferenceId, chat);
					if (messageData != null) {
						// eventType selects the update on the stored message. Type 2 adds a like
						// by byJid, 3 marks the message deleted, 4 and 5 record an accepted or
						// rejected answer, and 6 records the event's own answer list. Any other
						// type carrying a positive date rewrites the creation time instead.
						if (pubSubExt.eventType == 2) {
							client.addMessageLike(account, pubSubExt.byJid, chat.getJid(), messageData.getReferenceId(), true);
						} else if (pubSubExt.eventType == 3) {
							client.markMessageDeleted(account, chat.getJid(), messageData.getReferenceId(), true);
						} else if (pubSubExt.eventType == 4) {
							final List<String> attributes = new ArrayList<String>();
							attributes.add("accepted");
							client.addRequestAnswers(pubSubExt.byJid, chat.getJid(), messageData.getReferenceId(), account, true, attributes);
						} else if (pubSubExt.eventType == 5) {
							final List<String> attributes = new ArrayList<String>();
							attributes.add("rejected");
							client.addRequestAnswers(pubSubExt.byJid, chat.getJid(), messageData.getReferenceId(), account, true, attributes);
						} else if (pubSubExt.eventType == 6) {
							client.addRequestAnswers(pubSubExt.byJid, chat.getJid(), messageData.getReferenceId(), account, true, pubSubExt.answers);
						} else if (pubSubExt.date != null && pubSubExt.date.getTime() > 0) {
							// The server time offset is added to the event date, so a date of 1000
							// ms with an offset of -200 gives a created time of 800 ms.
							final long time = pubSubExt.date.getTime() + client.apiClient.getServerTimeOffset();
							messageData.setCreated(new Date(time));
							client.database.saveMessageData(messageData);
							if (account.getCompanyActive() == true) {
								MessageBus.getInstance().post(new MessageStatusMessage(messageData, MessageStatusMessage.EventType.UPDATED));
							}
						}
					} else {
						// With no local copy of the message, only types 0, 1 and 7 fetch it from
						// the server by reference; other types are dropped because there is
						// nothing to update.
						if (pubSubExt.eventType == 0 || pubSubExt.eventType == 1 || pubSubExt.eventType == 7) { // 0 is handled as 1

							try {
								final MessageData messageData1 = client.fetchMessageByReference(pubSubExt.messageReferenceId, chat, account, false);
								if (messageData1 != null) {
									// A fetched message not yet flagged in order is flagged and
									// run through processMessage. One already in order is not
									// reprocessed, only announced.
									if (messageData1.isInOrder() == false) {
										messageData1.setInOrder(true);
										client.processMessage(chat, messageData1);
									}
									if (account.getCompanyActive() == true) {
										MessageBus.getInstance().post(new MessageStatusMessage(messageData1, MessageStatusMessage.EventType.RECEIVED));
									}
								}
							} catch (ApiException e) {
							}
						}
					}
				}
			}

			RensatorService.releaseWakeLock();
			return;
		}		

		// Check if message is a headline message
		if (message.getType() == Message.Type.headline) {
			RensatorService.releaseWakeLock();
			return;
		}
		
		// Check if message is an error message
		if (message.getType() == Message.Type.error) {
			RensatorService.releaseWakeLock();
			return;
		}
		
		// Check if message is a carbon message
		final CarbonExtension carbonExt = (CarbonExtension) message.getExtension("urn:xmpp:carbons:2");
		if (carbonExt != null) {
			
			// Do not process received carbon copy messages
			if (carbonExt.getDirection() == CarbonExtension.Direction.received) {
				RensatorService.releaseWakeLock();
				return;
			}
			
			// Process sent carbon copy messages as normal messages
			final Forwarded forwarded = carbonExt.getForwarded();
			if (forwarded != null) {
				final Stanza forwardedStanza = forwarded.getForwardedStanza();
				if (forwardedStanza != null) {
					// The forwarded stanza re-enters processStanza, which takes its own wake lock
					// that the nested handleStanza releases. The release below therefore balances
					// only this call's acquire.
					this.processStanza(forwardedStanza);
				}
			}
			RensatorService.releaseWakeLock();
			return;
		}
		
		// The stanza id becomes the stored message's reference id further down, so a message
		// without one cannot be matched or stored.
		if (message.getStanzaId() == null) {
			RensatorService.releaseWakeLock();
			return;
		}
		
		// The groupchat type decides both which payload namespaces are read and how the sender is
		// resolved below.
		final boolean multiUserChat = (message.getType() == Message.Type.groupchat);

		// Several payload extensions may each set this in turn, and the last one found wins. For
		// example, a by element overrides a userJid from an attachments payload.
		Jid senderJid = null;

		// Add extensions to array
		final List<ExtensionElement> jsonExtensions = new ArrayList<ExtensionElement>();
		
		if (!message.getExtensions().isEmpty()) {
			
			SubjectExtension subjectExt = null;
			SettingsExtension settingsExt = null;
			SipCodeExtension sipCodeExt = null;
			ClosedExtension closedExt = null;
			AttachmentsExtension attachmentsExt = null;
			MembersExtension membersExt = null;
			ConferencePayloadExtension conferencePayloadExt = null;
			RequestExtension requestExt = null;
			AnswerExtension answerExt = null;
			
			GeolocExtension geolocExt = null;
			RuleExtension ruleExt = null;
			LikedExtension likedExt = null;
			DeletedExtension deletedExt = null;

			// Conference
			CallExtension callExt = null;
			AcceptExtension acceptExt = null;
			DeclineExtension declineExt = null;
			AbortExtension abortExt = null;
			
			ClientExtension clientExt = null;
			ChecksumExtension checksumExt = null;
			AcceptedExtension acceptedExt = null;
			RejectedExtension rejectedExt = null;
			ByJidExtension byJidExt = null;
			
			// Group payloads are read from the msrv:muc:message namespaces. Subject, settings,
			// sipcode, members and closed payloads are looked for only in group chats.
			if (multiUserChat) {
				attachmentsExt = (AttachmentsExtension) message.getExtension("payload", "msrv:muc:message:attachments");
				conferencePayloadExt = (ConferencePayloadExtension) message.getExtension("payload", "msrv:muc:message:conference");
				requestExt = (RequestExtension) message.getExtension("payload", "msrv:muc:message:request");
				answerExt = (AnswerExtension) message.getExtension("answer", "msrv:muc:message:request");

				subjectExt = (SubjectExtension) message.getExtension("payload", "msrv:muc:message:subjects");
				if (subjectExt != null) {
					jsonExtensions.add(subjectExt);
					senderJid = XmppConnection.toJid(subjectExt.userJid);
				}
				settingsExt = (SettingsExtension) message.getExtension("payload", "msrv:muc:message:settings");
				if (settingsExt != null) {
					jsonExtensions.add(settingsExt);
					senderJid = XmppConnection.toJid(settingsExt.userJid);
				}
				sipCodeExt = (SipCodeExtension) message.getExtension("payload", "msrv:muc:message:sipcode");
				if (sipCodeExt != null) {
					jsonExtensions.add(sipCodeExt);
					senderJid = XmppConnection.toJid(sipCodeExt.userJid);
				}
				membersExt = (MembersExtension) message.getExtension("payload", "msrv:muc:message:members");
				if (membersExt != null) {
					jsonExtensions.add(membersExt);
					senderJid = XmppConnection.toJid(membersExt.userJid);
				}
				closedExt = (ClosedExtension) message.getExtension("payload", "msrv:muc:message:closed");
				if (closedExt != null) {
					jsonExtensions.add(closedExt);
					senderJid = XmppConnection.toJid(closedExt.userJid);
				}
			} else {
				attachmentsExt = (AttachmentsExtension) message.getExtension("payload", "msrv:message:attachments");
				conferencePayloadExt = (ConferencePayloadExtension) message.getExtension("payload", "msrv:message:conference");
				requestExt = (RequestExtension) message.getExtension("payload", "msrv:message:request");
				answerExt = (AnswerExtension) message.getExtension("answer", "msrv:message:request");
			}

			// These payload types are read for both chat kinds. Each except the answer also names
			// the sending user.
			if (attachmentsExt != null) {
				jsonExtensions.add(attachmentsExt);
				senderJid = XmppConnection.toJid(attachmentsExt.userJid);
			}
			if (conferencePayloadExt != null) {
				jsonExtensions.add(conferencePayloadExt);
				senderJid = XmppConnection.toJid(conferencePayloadExt.userJid);
			}
			if (requestExt != null) {
				jsonExtensions.add(requestExt);
				senderJid = XmppConnection.toJid(requestExt.userJid);
			}
			if (answerExt != null) {
				jsonExtensions.add(answerExt);
			}

			geolocExt = (GeolocExtension) message.getExtension("geoloc", "http://jabber.org/protocol/geoloc");
			if (geolocExt != null) {
				jsonExtensions.add(geolocExt);
			}

			// An attachment or location without text gets an empty body, so it takes the body path
			// below and is stored as a message instead of going to handleExtensions.
			if (message.getBody() == null) {
				if (attachmentsExt != null || geolocExt != null) {
					message.setBody("");
				}
			}
			
			// ruleExt? 
			ruleExt = (RuleExtension) message.getExtension("rule", "urn:xmpp:rensator");
			if (ruleExt != null) {
				jsonExtensions.add(ruleExt);
			}
			
			// likedExt? 
			likedExt = (LikedExtension) message.getExtension("liked", "urn:xmpp:rensator");
			if (likedExt != null) {
				jsonExtensions.add(likedExt);
			}

			// deletedExt? 
			deletedExt = (DeletedExtension) message.getExtension("deleted", "urn:xmpp:rensator");
			if (deletedExt != null) {
				jsonExtensions.add(deletedExt);
			}

			// callExt? 
			callExt = (CallExtension) message.getExtension("call", "urn:xmpp:rensator:conference");
			if (callExt != null) {
				jsonExtensions.add(callExt);
			}

			// acceptExt? 
			acceptExt = (AcceptExtension) message.getExtension("accept", "urn:xmpp:rensator:conference");
			if (acceptExt != null) {
				jsonExtensions.add(acceptExt);
			}

			// declineExt? 
			declineExt = (DeclineExtension) message.getExtension("decline", "urn:xmpp:rensator:conference");
			if (declineExt != null) {
				jsonExtensions.add(declineExt);
			}

			// abortExt? 
			abortExt = (AbortExtension) message.getExtension("abort", "urn:xmpp:rensator:conference");
			if (abortExt != null) {
				jsonExtensions.add(abortExt);
			}
			
			// clientExt? 
			clientExt = (ClientExtension) message.getExtension("client", "urn:xmpp:rensator:client");
			if (clientExt != null) {
				jsonExtensions.add(clientExt);
			}

			// checksumExt? 
			checksumExt = (ChecksumExtension) message.getExtension("checksum", "urn:xmpp:rensator");
			if (checksumExt != null) {
				jsonExtensions.add(checksumExt);
			}
			
			// acceptedExt? 
			acceptedExt = (AcceptedExtension) message.getExtension("accepted", "urn:xmpp:rensator");
			if (acceptedExt != null) {
				jsonExtensions.add(acceptedExt);
			}

			// rejectedExt? 
			rejectedExt = (RejectedExtension) message.getExtension("rejected", "urn:xmpp:rensator");
			if (rejectedExt != null) {
				jsonExtensions.add(rejectedExt);
			}
			
			// byJidExt? 
			byJidExt = (ByJidExtension) message.getExtension("by", "urn:xmpp:rensator:client");
			if (byJidExt != null) {
				jsonExtensions.add(byJidExt);
				senderJid = XmppConnection.toJid(byJidExt.byJid);
			}
		}
		
		// The list is copied into an array in list order. The array stays null when no extension
		// matched, and that null decides whether handleExtensions is called at the end.
		ExtensionElement[] jsonExtensionsArray = null;
		if (jsonExtensions.isEmpty() == false) {
			jsonExtensionsArray = new ExtensionElement[jsonExtensions.size()];
			int count = 0;
			for (ExtensionElement ext : jsonExtensions) {
				jsonExtensionsArray[count] = ext;
				count = count + 1;
			}
		}
		
		final Jid from;
		// In a group chat the from-address is the room, with the occupant as resource. That
		// resource is either already a user jid (it contains @) or a key looked up in
		// occupantJids. If the lookup finds nothing, any sender set by a payload is kept.
		if (multiUserChat) {
			from = message.getFrom();
			if (from == null) {
				RensatorService.releaseWakeLock();
				return;
			}
			final String resource = XmppConnection.getResource(manager, from);
			if (resource != null) {
				String jid = resource;
				if (!jid.contains("@")) {
					// Look up the user jid of the group chat occupant
					synchronized (manager.occupantJids) {
						jid = (String) manager.occupantJids.get(jid);
					}
				}
				if (jid != null) {
					senderJid = XmppConnection.toJid(jid);
				}
			}
		} else {
			// In a one-to-one chat a sender named by a payload takes precedence over the stanza's
			// from-address.
			if (senderJid == null) {
				senderJid = message.getFrom();
			}
			
			if (senderJid == null) {
				RensatorService.releaseWakeLock();
				return;
			}

			// Check if sender is other than the user
			
			final BareJid bareJid = senderJid.asBareJid();
			
			// When the sender is the account itself, as with a forwarded sent carbon, the chat
			// partner is the recipient, so from becomes the to-address.
			if (!bareJid.toString().equals(manager.account.getJid())) {
				from = senderJid;
				XmppConnection.getResource(manager, from);
			} else {
				from = message.getTo();
				XmppConnection.getResource(manager, from);
			} 
		}
		
		// A group message arrives here with no sender when neither a payload nor the occupant
		// lookup named a user; such messages are dropped.
		if (senderJid == null) {
			RensatorService.releaseWakeLock();
			return;
		}

		if (from == null) {
			RensatorService.releaseWakeLock();
			return;
		}

		// userJid is the bare jid of the author, and senderResource holds the bare jid of the chat
		// partner or room.
		final String userJid = XmppConnection.getBareJid(manager, senderJid);
		final String senderResource = XmppConnection.getBareJid(manager, from);

		final Account account = manager.account;
		
		// Process possible chat state messages
		final ChatStateExtension chatState = (ChatStateExtension) message.getExtension("http://jabber.org/protocol/chatstates");
		// Chat states update the composing flag: active clears it and composing sets it, while
		// other states change nothing. Processing continues, because the same message may also
		// carry a body or payloads.
		if (chatState != null) {

			final ChatState state = ChatState.valueOf(chatState.getElementName());

			if (state == ChatState.active) {
				final ApiClient apiClient = manager.apiClient;
				((ApiClient) apiClient).updateComposing(account, userJid, senderResource, false);
				
			} else if (state == ChatState.composing) {
				final ApiClient apiClient = manager.apiClient;
				((ApiClient) apiClient).updateComposing(account, userJid, senderResource, true);
			}
		}

		final ApiClient apiClient = manager.apiClient;
		
		String msg = null;
		if ((msg = message.getBody()) != null) {

			final ApiClient client = (ApiClient) apiClient;

			final String referenceId = message.getStanzaId();
			
			Chat chat = null; 
			// Group messages find their chat by room jid. One-to-one messages go through the
			// partner's user info, whose conversation value names the chat to load; an empty or
			// missing conversation leaves chat null.
			if (multiUserChat) {
				chat = client.findChatByJid(senderResource, account, false, false);
			} else {
				try {
					final UserInfo userInfo = client.fetchUserInfo(senderResource, account, false);
					if (userInfo != null) {
						final String conversation = userInfo.getConversation();
						if (conversation != null && conversation.isEmpty() == false) {
							try {
								chat = client.loadChat(userInfo.getConversation(), account, false);
							} catch (AccountException e) {
							}
						}
					}
				} catch (AccountException e) {
					// An AccountException while fetching user info deletes the local user record
					// and leaves chat null, so the message is not stored.
					client.deleteUser(account, senderResource);
				}			
			}
			
			// With no chat the message body is not stored, and the extensions are not passed to
			// handleExtensions either.
			if (chat != null) {
				
				final MessageData messageData = new MessageData();
				messageData.setUserJid(userJid);
				messageData.setReferenceId(referenceId);
				messageData.setInOrder(true);
				messageData.setReceived(false);
				messageData.setMessage(msg);
				messageData.setChat(chat);
				
				// A message written by the account itself is marked as owned and already seen.
				final boolean owner = account.getJid().equals(userJid);					
				messageData.setOwner(owner);
				messageData.setHasSeen(owner);
				
				// The local clock is used when no creation time has been set yet. A
				// server-supplied date in the loop below can still replace it.
				if (messageData.getCreated().getTime() == 0) {
					long time = System.currentTimeMillis();
					messageData.setCreated(new Date(time));
				}
				
				if (jsonExtensionsArray != null) {
					// Extensions are applied in collection order, so when several of them set the
					// type, the last one wins. For example, a request payload with its own
					// messageType overrides the ATTACHMENT type set by an attachments payload,
					// which comes earlier in the list.
					for (ExtensionElement ext : jsonExtensionsArray) {

						if (ext instanceof PubSubExtension) {
							
							final Date date = ((PubSubExtension) ext).date;
							if (date != null && date.getTime() > 0) {
								final long time = date.getTime() + client.apiClient.getServerTimeOffset();
								messageData.setCreated(new Date(time));
							}

						} else if (ext instanceof SubjectExtension) {
							messageData.setType(MessageType.CHANGED_SUBJECT);
							final SubjectExtension subjectExt = (SubjectExtension) ext;
							messageData.setOldSubject(subjectExt.oldSubject);
							messageData.setNewSubject(subjectExt.newSubject);

						} else if (ext instanceof SettingsExtension) {
							messageData.setType(MessageType.CHANGED_SETTINGS);

						} else if (ext instanceof SipCodeExtension) {
							messageData.setType(MessageType.CHANGED_GROUP_CHAT_CODE);
							final SipCodeExtension sipCodeExt = (SipCodeExtension) ext;
							messageData.setSipId(sipCodeExt.sipId);

						} else if (ext instanceof ClosedExtension) {
							messageData.setType(MessageType.CLOSED_CHAT);

						} else if (ext instanceof AttachmentsExtension) {
							messageData.setType(MessageType.ATTACHMENT);
							final AttachmentsExtension attachmentsExt = (AttachmentsExtension) ext;
							
							for (Attachment attachment : attachmentsExt.attachments) {
								attachment.setMessageReferenceId(messageData.getReferenceId());
								attachment.setMessageData(messageData);
								attachment.setAccount(account);
								// Group attachments are tied to the room jid. Other attachments
								// are tied to the conversation jid, and that step is skipped when
								// the conversation jid is empty.
								if (chat.getType() == ChatType.GROUP) {
									attachment.setThreadJid(chat.getJid());
								} else {
									final String conversationJid = client.getConversation(chat);
									if (conversationJid.isEmpty() == false) {
										attachment.setConversation(conversationJid);
									}
								}
								messageData.addParsedAttachment(attachment);
							}

						} else if (ext instanceof MembersExtension) {
							messageData.setType(MessageType.CHANGED_MEMBERS);

							MembersExtension membersExt = (MembersExtension) ext;
							for (String addedUserJid : membersExt.addedUserJids) {
								messageData.addAddedUserJid(addedUserJid);
							}

							for (String removedUserJid : membersExt.removedUserJids) {
								messageData.addRemovedUserJid(removedUserJid);
							}

						} else if (ext instanceof ConferencePayloadExtension) {
							ConferencePayloadExtension conferencePayloadExt = (ConferencePayloadExtension) ext;
							if (conferencePayloadExt.messageType != null) {
								messageData.setType(conferencePayloadExt.messageType);
							}
							if (conferencePayloadExt.roomId != null) {
								messageData.setRoomId(conferencePayloadExt.roomId);
							}
						} else if (ext instanceof GeolocExtension) {
							GeolocExtension geolocExt = (GeolocExtension) ext; 
							try {
								// A malformed latitude sets neither coordinate. A malformed
								// longitude leaves the latitude already set.
								messageData.setLatitude(Double.valueOf(geolocExt.latitude));
								messageData.setLongitude(Double.valueOf(geolocExt.longitude));
							} catch (NumberFormatException e) {
							}

						} else if (ext instanceof RuleExtension) {
							final Date date = ((RuleExtension) ext).lifespan;
							if (date != null && date.getTime() > 0) {
								// The lifespan is shifted by the same server time offset used for
								// creation dates.
								final long time = date.getTime() + client.apiClient.getServerTimeOffset();
								messageData.setLifespan(new Date(time));
							}

						} else if (ext instanceof ClientExtension) {
							final String msgClient = ((ClientExtension) ext).client;
							if (msgClient != null) {
								messageData.setClient(msgClient);
							}
							
						} else if (ext instanceof ChecksumExtension) {
							final String checksum = ((ChecksumExtension) ext).checksum;
							if (checksum != null) {
								messageData.setChecksum(checksum);
							}

						} else if (ext instanceof ByJidExtension) {
							final String byJid = ((ByJidExtension) ext).byJid;
							if (byJid != null) {
								messageData.setByJid(byJid);
							}
							
						} else if (ext instanceof RequestExtension) {
							final RequestExtension messageRequest = (RequestExtension) ext;
							if (messageRequest.payloadUserJids != null) {
								for (String payloadUserJid : messageRequest.payloadUserJids) {
									messageData.addPayloadUserJid(payloadUserJid);
								}
							}
							if (messageRequest.idpId != null) {
								messageData.setIdpId(messageRequest.idpId);
							}
							if (messageRequest.idpTitle != null) {
								messageData.setIdpTitle(messageRequest.idpTitle);
							}
							if (messageRequest.questionStyle != null) {
								messageData.setQuestionStyle(messageRequest.questionStyle);
							}
							messageData.setMultiAnswer(messageRequest.multiAnswer);
							if (messageRequest.options != null) {
								for (MessagePayloadOption messagePayloadOption : messageRequest.options) {
									messageData.addPayloadOption(messagePayloadOption);
								}
							}
							if (messageRequest.answers != null) {
								// Each entry in the answers map becomes one MessagePayloadAnswer,
								// keyed by the user jid that answered.
								for (String key : messageRequest.answers.keySet()) {
									final MessagePayloadAnswer messagePayloadAnswer = new MessagePayloadAnswer();
									messagePayloadAnswer.setUserJid(key);
									messagePayloadAnswer.setAnswer(messageRequest.answers.get(key));
									messageData.addPayloadAnswer(messagePayloadAnswer);
								}
							}
							if (messageRequest.messageType != null) {
								messageData.setType(messageRequest.messageType);
							}
						}
					}
				}
				
				// A true result from processMessage is announced as UPDATED and false as RECEIVED.
				// Events are posted only when the account's company is active.
				if (client.processMessage(chat, messageData) == true) {
					if (account.getCompanyActive() == true) {
						MessageBus.getInstance().post(new MessageStatusMessage(messageData, MessageStatusMessage.EventType.UPDATED));
					}
				} else if (account.getCompanyActive() == true) {
					MessageBus.getInstance().post(new MessageStatusMessage(messageData, MessageStatusMessage.EventType.RECEIVED));
				}
			}
		} else if (jsonExtensionsArray != null) {
			((ApiClient) apiClient).handleExtensions(account, userJid, senderResource, multiUserChat, jsonExtensionsArray);
		}
		RensatorService.releaseWakeLock();
	}
}
