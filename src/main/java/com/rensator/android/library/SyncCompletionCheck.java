/*
 * Decides, after a sync step, whether an account's sync counts as finished. It reads the sizes of
 * the chat list and the account list, each while holding that list's own lock. When their sum
 * reaches the threshold and the account list is empty, it stores syncDate as the account's last
 * synchronization and saves the account.
 */
package com.rensator.android.library;

import com.rensator.android.library.model.Account;

import app.media.SyncCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class SyncCompletionCheck implements SyncCallback {
   public final ApiClient client;
   public final List chatList;
   public final List accountList;
   public final int threshold;
   public final Date syncDate;
   public final Account account;

   public SyncCompletionCheck(ApiClient client, List chatList, List accountList, int threshold, Date syncDate, Account account) {
      this.client = client;
      this.chatList = chatList;
      this.accountList = accountList;
      this.threshold = threshold;
      this.syncDate = syncDate;
      this.account = account;
   }

   @Override
   public final void onSynced() {
      int chatCount;
      synchronized(this.chatList) {
         chatCount = this.chatList.size();
      }

      int accountCount;
      synchronized(this.accountList) {
         accountCount = this.accountList.size();
      }

      // For example, with a threshold of 3, two chats and one account pass this check but are
      // stopped below, while three chats and no accounts save the date.
      if(chatCount + accountCount < this.threshold) {
         return;
      }
      if(accountCount <= 0) {
         this.account.setLastSynchronization(this.syncDate);
         this.client.database.saveAccount(this.account);
      }
   }
}
