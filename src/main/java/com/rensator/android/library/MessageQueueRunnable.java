/*
 * Sends the queued messages in one pass while holding the ApiClient's lock, so mode 0 passes on
 * one client run one after another. Each message needs a chat and an active account. Once a
 * message has had its first attempt, it is looked up on the server before it is sent again. It
 * goes over XMPP when the connection qualifies and it is not an attachment message, and through
 * the API otherwise. The client's queueRunning and queueRetry flags span passes. A pass with a
 * failed send leaves them set and calls retryMessageQueue(true), and the next pass then announces
 * itself as a retry. The invalid-checksum report runs after every mode 0 run.
 */
package com.rensator.android.library;

import android.location.Location;

import com.rensator.android.library.messages.ConnectionMessage;
import com.rensator.android.library.messages.MessageStatusMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Attachment;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.model.MessageData_;
import com.rensator.android.library.xmpp.XmppConnection;
import com.rensator.android.library.xmpp.extensions.ByJidExtension;
import com.rensator.android.library.xmpp.extensions.ChecksumExtension;
import com.rensator.android.library.xmpp.extensions.ClientExtension;
import com.rensator.android.library.xmpp.extensions.GeolocExtension;
import com.rensator.android.library.xmpp.extensions.RuleExtension;

import app.emoji.MessageBus;
import errors.AccountException;
import errors.ApiException;
import app.media.MediaUtils;
import app.model.ChatType;
import app.model.MessageStatus;
import types.MessageType;
import app.store.DatabaseManager;

import io.objectbox.exception.DbException;
import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.packet.ExtensionElement;

/**
 * Runs in one of two modes: mode 0 makes one pass over the queued messages, and any other mode
 * reconnects through ApiClient.scheduleReconnect, only while its reconnect loop is on (busy).
 */
public final class MessageQueueRunnable implements Runnable {
   /**
    * 0 selects the queue pass; any other value takes the reconnect branch.
    */
   public final int mode;
   public final ApiClient client;

   public MessageQueueRunnable(ApiClient client, int mode) {
      this.mode = mode;
      this.client = client;
   }

   @Override
   public final void run() {
      switch(this.mode) {
      case 0: {
         ApiClient client = this.client;
         // In this class, queueRunning and queueRetry are only read and written while holding this
         // lock.
         synchronized(client) {
            if(MediaUtils.isNetworkAvailable(client.context)) {
               DatabaseManager database = client.database;
               List<MessageData> queue;
               try {
                  QueryBuilder builder = database.getMessageDataBox().j();
                  builder.e(MessageData_.status, "queued");
                  queue = builder.b().y();
               } catch (DbException e) {
                  // On a DbException the error goes to the database and the pass sees an empty
                  // list, so nothing is sent and no queue event is posted.
                  database.onDatabaseError(e);
                  queue = new ArrayList<>();
               }

               // An empty queue posts no START, RETRY or END and leaves the flags as they were.
               if(!queue.isEmpty()) {
                  // queueRunning is still true here only when an earlier pass ended with a failure
                  // and did not clear it, so this pass posts RETRY instead of START.
                  if(client.queueRunning) {
                     client.queueRetry = true;
                     MessageBus.getInstance().post(new ConnectionMessage(ConnectionMessage.EventType.MESSAGE_QUEUE_RETRY));
                  } else {
                     client.queueRunning = true;
                     MessageBus.getInstance().post(new ConnectionMessage(ConnectionMessage.EventType.MESSAGE_QUEUE_START));
                  }

                  Iterator<MessageData> iterator = queue.iterator();
                  // Set only when a send falls through without success. Messages skipped by
                  // continue never set it.
                  boolean failed = false;

                  while(true) {
                     if(!iterator.hasNext()) {
                        // After the last message, a pass with any failure keeps both flags set and
                        // asks the client to retry. A pass without failures clears both flags and
                        // posts END.
                        if(failed) {
                           client.retryMessageQueue(true);
                        } else {
                           client.queueRunning = false;
                           client.queueRetry = false;
                           MessageBus.getInstance().post(new ConnectionMessage(ConnectionMessage.EventType.MESSAGE_QUEUE_END));
                        }
                        break;
                     }

                     MessageData data = iterator.next();
                     // Losing the network mid-pass clears the flags and posts END even if failures
                     // happened, so no retry is requested and the remaining messages are not
                     // touched.
                     if(!MediaUtils.isNetworkAvailable(client.context)) {
                        client.queueRunning = false;
                        client.queueRetry = false;
                        MessageBus.getInstance().post(new ConnectionMessage(ConnectionMessage.EventType.MESSAGE_QUEUE_END));
                        break;
                     }

                     Chat chat;
                     try {
                        chat = data.getChat();
                     } catch (AccountException e) {
                        chat = null;
                     }
                     // A missing chat, or a missing or inactive account, skips the message without
                     // marking the pass as failed.
                     if(chat == null) {
                        continue;
                     }

                     Account account;
                     try {
                        account = chat.getAccount();
                     } catch (AccountException e) {
                        account = null;
                     }
                     if(account == null || !account.isActive()) {
                        continue;
                     }

                     // The flag is cleared and saved before sending. If this attempt goes wrong,
                     // the next pass takes the lookup branch: a new message is sent now, and next
                     // time fetchMessageByReference is asked first, and a non-null result skips
                     // it.
                     if(data.isFirstSendAttempt()) {
                        data.setFirstSendAttempt(false);
                        client.database.saveMessageData(data);
                     } else {
                        // A message that can be looked up on the server is not sent again
                        try {
                           if(client.fetchMessageByReference(data.getReferenceId(), chat, account, true) != null) {
                              continue;
                           }
                        } catch (ApiException e) {
                           // A failed lookup also skips the message without marking a failure.
                           continue;
                        }
                     }

                     List<Attachment> attachments = data.getAttachments();
                     if(attachments != null) {
                        attachments.size();
                     }

                     XmppConnection xmpp = client.getXmppConnection(account, true);
                     // The XMPP path needs an XmppConnection whose state is 1, and it never takes
                     // ATTACHMENT messages. Everything else goes through the API.
                     if(xmpp != null && xmpp.state == 1 && data.getType() != MessageType.ATTACHMENT) {
                        // Send over XMPP
                        ArrayList<ExtensionElement> extensions = new ArrayList<>();
                        String byJid = data.getByJid();
                        if(byJid != null && !byJid.isEmpty()) {
                           extensions.add(new ByJidExtension(byJid));
                        }

                        String messageClient = data.getClient();
                        if(messageClient != null && !messageClient.isEmpty()) {
                           extensions.add(new ClientExtension(messageClient));
                        }

                        String checksum = data.getChecksum();
                        if(checksum != null && !checksum.isEmpty()) {
                           extensions.add(new ChecksumExtension(checksum));
                        }

                        Date lifespan = data.getLifespan();
                        // The expiry is shifted by the server time offset. For example, a lifespan
                        // of 10000 ms with an offset of 2000 ms gives a rule date of 8000 ms. The
                        // API path below uses the same shift.
                        if(lifespan != null && lifespan.getTime() > 0L) {
                           extensions.add(new RuleExtension(new Date(lifespan.getTime() - client.api.getServerTimeOffset())));
                        }

                        double latitude = data.getLatitude();
                        double longitude = data.getLongitude();
                        // If either coordinate is NEGATIVE_INFINITY, the message carries no
                        // location, on both paths.
                        if(latitude != Double.NEGATIVE_INFINITY && longitude != Double.NEGATIVE_INFINITY) {
                           GeolocExtension extension = new GeolocExtension();
                           extension.latitude = Double.toString(latitude);
                           extension.longitude = Double.toString(longitude);
                           extensions.add(extension);
                        }

                        String message = data.getMessage();
                        ExtensionElement[] elements;
                        // No extensions leaves elements null, which picks the send overloads
                        // without an extension argument.
                        if(!extensions.isEmpty()) {
                           elements = new ExtensionElement[extensions.size()];
                           int index = 0;
                           for(ExtensionElement element : extensions) {
                              elements[index] = element;
                              index++;
                           }
                        } else {
                           elements = null;
                        }

                        // Group chats use the group send and all other chats the chat send. A
                        // non-null result counts as sent; null falls through to mark the pass
                        // failed.
                        if((chat.getType() == ChatType.GROUP
                              ? elements == null
                                 ? xmpp.sendGroupMessage(chat.getJid(), message, data.getReferenceId())
                                 : xmpp.sendGroupMessage(chat.getJid(), message, data.getReferenceId(), elements)
                              : elements == null
                                 ? xmpp.sendChatMessage(chat.getJid(), message, data.getReferenceId())
                                 : xmpp.sendChatMessage(chat.getJid(), message, data.getReferenceId(), elements)) != null) {
                           continue;
                        }
                     } else {
                        // Send through the API
                        Date lifespan = data.getLifespan();
                        Date date;
                        if(lifespan != null && lifespan.getTime() > 0L) {
                           date = new Date(lifespan.getTime() - client.api.getServerTimeOffset());
                        } else {
                           date = null;
                        }

                        double latitude = data.getLatitude();
                        double longitude = data.getLongitude();
                        Location location;
                        if(latitude != Double.NEGATIVE_INFINITY && longitude != Double.NEGATIVE_INFINITY) {
                           location = new Location("LatLong");
                           location.setLatitude(latitude);
                           location.setLongitude(longitude);
                        } else {
                           location = null;
                        }

                        // Only attachments with a non-empty ID are collected.
                        ArrayList<String> attachmentIds = new ArrayList<>();
                        if(attachments != null) {
                           for(Attachment attachment : attachments) {
                              String attachmentId = attachment.getAttachmentId();
                              if(attachmentId != null && !attachmentId.isEmpty()) {
                                 attachmentIds.add(attachmentId);
                              }
                           }
                        }

                        MessageData sentMessage;
                        try {
                           // With attachment IDs, the ID-based endpoints are used. Otherwise
                           // sendAttachmentMessage gets an endpoint name and the attachments list
                           // as is, possibly null, with the chat JID in the group or the chat slot
                           // and "" in the other.
                           if(!attachmentIds.isEmpty()) {
                              if(chat.getType() == ChatType.GROUP) {
                                 sentMessage = client.api.sendGroupAttachmentMessage(chat.getJid(), account.getJid(), data.getMessage(), data.getChecksum(), attachmentIds, data.getReferenceId(), data.getClient(), date, location);
                              } else {
                                 sentMessage = client.api.sendChatAttachmentMessage(chat.getJid(), account.getJid(), data.getMessage(), data.getChecksum(), attachmentIds, data.getReferenceId(), data.getClient(), date, location);
                              }
                           } else if(chat.getType() == ChatType.GROUP) {
                              sentMessage = client.api.sendAttachmentMessage("addMessageWithAttachments", chat.getJid(), "", account.getJid(), data.getMessage(), data.getChecksum(), attachments, data.getReferenceId(), data.getClient(), date, location);
                           } else {
                              sentMessage = client.api.sendAttachmentMessage("addChatMessageWithAttachments", "", chat.getJid(), account.getJid(), data.getMessage(), data.getChecksum(), attachments, data.getReferenceId(), data.getClient(), date, location);
                           }
                        } catch (ApiException e) {
                           // An API rejection saves the message and posts REJECTED but does not
                           // mark the pass failed, so it causes no retry.
                           client.database.updateMessageData(data);
                           MessageBus.getInstance().post(new MessageStatusMessage(data, MessageStatusMessage.EventType.REJECTED));
                           continue;
                        }

                        // Multi-user chats get SENT_CONFIRMED and received=true; other chats get
                        // SENT and received=false. The returned message is processed before
                        // UPDATED is posted.
                        if(sentMessage != null) {
                           if(chat.isMultiUserChat()) {
                              sentMessage.setStatus(MessageStatus.SENT_CONFIRMED);
                           } else {
                              sentMessage.setStatus(MessageStatus.SENT);
                           }
                           sentMessage.setReceived(chat.isMultiUserChat());
                           client.processMessage(chat, sentMessage);
                           MessageBus.getInstance().post(new MessageStatusMessage(sentMessage, MessageStatusMessage.EventType.UPDATED));
                           continue;
                        }
                     }

                     // Reached only when the XMPP send or the API call returned null.
                     failed = true;
                  }
               }
            }
         }

         // Runs outside the lock after every mode 0 run, including runs with no network or an
         // empty queue.
         ApiClient.reportInvalidChecksums(this.client);
         return;
      }
      default: {
         ApiClient client = this.client;
         if(client.busy) {
            client.scheduleReconnect();
         }
         return;
      }
      }
   }
}
