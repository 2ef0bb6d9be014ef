/*
 * Marks the end of a sync. It clears the client's syncing, syncPending and accountsSyncStarted
 * flags before posting SYNC_END, so listeners see the cleared flags.
 */
package com.rensator.android.library;

import com.rensator.android.library.messages.ConnectionMessage;

import app.emoji.MessageBus;
import app.media.SyncCallback;

public final class SyncEndCallback implements SyncCallback {
   public final ApiClient client;

   public SyncEndCallback(ApiClient client) {
      this.client = client;
   }

   @Override
   public final void onSynced() {
      ApiClient client = this.client;
      client.syncing = false;
      client.syncPending = false;
      client.accountsSyncStarted = false;
      MessageBus.getInstance().post(new ConnectionMessage(ConnectionMessage.EventType.SYNC_END));
   }
}
