package com.rensator.android.library;

import com.rensator.android.library.messages.MessageStatusMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.model.MessageData_;

import app.emoji.MessageBus;
import errors.AccountException;
import app.store.DatabaseManager;
import util.StringUtils;

import io.objectbox.exception.DbException;
import io.objectbox.query.QueryBuilder;

import java.util.List;

/**
 * Expires every stored message that shares one reference ID.
 */
public final class ExpireMessagesRunnable implements Runnable {
   public final ApiClient client;
   public final String referenceId;

   public ExpireMessagesRunnable(ApiClient client, String referenceId) {
      this.client = client;
      this.referenceId = referenceId;
   }

   @Override
   public final void run() {
      String referenceId = this.referenceId;
      ApiClient client = this.client;
      DatabaseManager database = client.database;
      List<MessageData> messages;
      try {
         QueryBuilder builder = database.getMessageDataBox().j();
         builder.e(MessageData_.referenceId, referenceId);
         messages = builder.b().y();
      } catch (DbException e) {
         // On a database error, whatever handleDbException returns is used as the message list.
         messages = StringUtils.emptyListOnError(database, e);
      }

      for(MessageData data : messages) {
         Account account = null;
         Chat chat = null;
         try {
            chat = data.getChat();
         } catch (AccountException e) {
            // chat stays null
         }

         DatabaseManager messageDatabase = client.database;
         // Without a chat or an account the message is only updated, with no EXPIRED event. The
         // loop then moves on to the next message in the list.
         if(chat == null) {
            messageDatabase.updateMessageData(data);
            continue;
         }

         try {
            account = chat.getAccount();
         } catch (AccountException e) {
            // account stays null
         }

         if(account == null) {
            messageDatabase.updateMessageData(data);
            continue;
         }

         // EXPIRED is posted before the attachments are deleted and before the message is updated.
         MessageBus.getInstance().post(new MessageStatusMessage(data, MessageStatusMessage.EventType.EXPIRED));
         client.deleteMessageAttachments(account, referenceId);
         messageDatabase.updateMessageData(data);
      }
   }
}
