package com.rensator.android.library;

import android.app.Activity;

import com.rensator.android.library.model.Account;
import com.rensator.messenger.services.ChatService;

import app.media.TaskExecutor;
import app.popup.ProgressPanel;
import app.task.ErrorCallback;
import app.tasks.BackgroundTask;
import app.ui2.BackgroundTaskRunner;

import java.util.ArrayList;

/**
 * The fields are typed Object because the two constructors fill them with different types. The
 * mode decides the casts in run().
 */
public final class ServiceStartRunnable implements Runnable {
   public final int mode;
   // ApiClient in mode 0, ChatService in mode 1
   public final Object service;
   public final boolean forced;
   // Account in mode 0, Activity in mode 1
   public final Object activity;
   public final boolean notify;
   // account list in mode 0, ProgressPanel in mode 1
   public final Object callback;

   public ServiceStartRunnable(ChatService service, boolean forced, Activity activity, ProgressPanel panel, boolean notify) {
      this.mode = 1;
      this.service = service;
      this.forced = forced;
      this.activity = activity;
      this.callback = panel;
      this.notify = notify;
   }

   /**
    * Mode 0 always sets notify to true.
    */
   public ServiceStartRunnable(ApiClient client, boolean forced, Account account, ArrayList list) {
      this.mode = 0;
      this.service = client;
      this.forced = forced;
      this.activity = account;
      this.notify = true;
      this.callback = list;
   }

   @Override
   public final void run() {
      switch(this.mode) {
      case 0:
         // TaskExecutor is prepared before every execute in this mode; errors go to the
         // ErrorCallback.
         TaskExecutor.prepare();
         TaskExecutor.execute(new BackgroundTask(this, 9), new ErrorCallback(this, 2));
         return;
      default:
         // Logs out on the calling thread, then hands the follow-up (login screen) to the UI thread.
         // The casts only hold for objects built by the mode 1 constructor.
         ChatService.getRensatorClient((ChatService)this.service).logout();
         ((Activity)this.activity).runOnUiThread(new BackgroundTaskRunner(this, 7));
         return;
      }
   }
}
