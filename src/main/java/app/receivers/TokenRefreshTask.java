/*
 * Runnable with two unrelated jobs, chosen by mode, which is fixed by the constructor used. Mode 0
 * sends a message string to a chat through ApiClient on behalf of a MessageReplyBroadcastReceiver;
 * mode 1 drives a FirebaseMessaging sync while holding a non-reference-counted wake lock. The
 * fields owner, wakeLock, target and chatId hold different objects in each mode, so every method
 * casts them for one mode and works only in that mode.
 */
package app.receivers;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.util.Log;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.messenger.receivers.MessageReplyBroadcastReceiver;
import com.google.firebase.messaging.FirebaseMessaging;

import constraints.RetryScheduler;
import errors.AccountException;
import executor.NamedThreadFactory;
import playservices.PlayServicesHelper;
import app.store.DatabaseManager;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TokenRefreshTask implements Runnable {
    public final int mode;
    /**
     * In mode 1 these hold the FirebaseMessaging, the wake lock and the executor; in mode 0 they
     * hold the message text, the ApiClient and the receiver.
     */
    public final Object owner,wakeLock,target;
    /**
     * Chat id in mode 0; in mode 1 it holds the delay value, which is later passed to the owner's
     * i method.
     */
    public final long chatId;

    public TokenRefreshTask(FirebaseMessaging messaging, long delay){
        this.mode = 1;
        // Executor with no core threads and at most one thread, so its thread exits after 30 idle
        // seconds.
        this.target = new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue(), new NamedThreadFactory("firebase-iid-executor"));
        this.owner = messaging;
        this.chatId = delay;
        this.wakeLock = ((PowerManager) getContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(1, "fiid-sync");
        ((PowerManager.WakeLock)this.wakeLock).setReferenceCounted(false);
    }
    public TokenRefreshTask(MessageReplyBroadcastReceiver messageReplyBroadcastReceiver, long chatId, ApiClient apiClient, String message) {
        this.mode = 0;
        this.target = messageReplyBroadcastReceiver;
        this.chatId = chatId;
        this.wakeLock = apiClient;
        this.owner = message;
    }

    public final Context getContext() {
        // Valid only in mode 1, where owner is FirebaseMessaging; in mode 0 the cast fails.
        return ((FirebaseMessaging)this.owner).b;
    }

    public final boolean isNetworkConnected() {
        NetworkInfo networkInfo;
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        } else {
            networkInfo = null;
        }
        // A missing ConnectivityManager or no active network counts as disconnected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public final boolean isServiceAvailable() throws IOException {
        try {
            // Returns true when a() returns non-null.
            if (((FirebaseMessaging)this.owner).a() != null) {
                Log.isLoggable("FirebaseMessaging", 3);
                return true;
            }
        } catch (IOException e) {
            boolean isTransient = false;
            // These three messages count as transient and give false, as does a null message; any
            // other IOException is rethrown to run, where it leads to g(false).
            if ("SERVICE_NOT_AVAILABLE".equals(e.getMessage()) || "INTERNAL_SERVER_ERROR".equals(e.getMessage())) {
                isTransient = true;
            } else if ("InternalServerError".equals(e.getMessage())) {
                isTransient = true;
            }
            if (isTransient) {
                e.getMessage();
                return false;
            }
            if (e.getMessage() == null) {
                return false;
            }
            throw e;
        } catch (SecurityException unused) {
        }
        // A SecurityException also ends here and gives false.
        return false;
    }

    @Override
    public final void run() {
        switch (mode){
            case 0:
                Chat newChat = DatabaseManager.getInstance().getChat(chatId);

                // With no chat for the id, an ordered broadcast is still answered with RESULT_OK
                // and nothing is sent.
                if(newChat == null){
                    if(((MessageReplyBroadcastReceiver)target).isOrderedBroadcast())
                        ((MessageReplyBroadcastReceiver)target).setResultCode(Activity.RESULT_OK);
                    return;
                }

                Account account = null;
                try {
                    account = newChat.getAccount();
                } catch (AccountException e) {}

                // An AccountException leaves account null, so no message is sent. Otherwise the
                // ApiClient first switches to the chat's account if it differs.
                if (account != null) {
                    if(!account.equals(((ApiClient)wakeLock).getCurrentAccount())) ((ApiClient)wakeLock).selectAccount(account);
                    ((ApiClient)wakeLock).createMessage((String)owner, newChat,null, null, null);
                }
                return;
            default:
                // The wake lock is acquired only with the wake lock permission, and each release
                // below checks the same permission.
                if (PlayServicesHelper.getInstance().hasWakeLockPermission(getContext())) {
                   ((PowerManager.WakeLock) wakeLock).acquire();
                }
                try {
                    try {
                        synchronized ((FirebaseMessaging)owner) {
                            ((FirebaseMessaging)owner).i = true;
                        }
                        // The network is checked only when h.d() is true. Without the
                        // network-state permission the check is skipped; with it, a disconnected
                        // device hands this task to a RetryScheduler instead.
                        if (((FirebaseMessaging)owner).h.d()) {
                            if (!PlayServicesHelper.getInstance()
                                    .hasNetworkStatePermission(getContext()) || isNetworkConnected()) {
                                // When the service is available the sync ends with g(false);
                                // otherwise i is called with the stored delay.
                                if (isServiceAvailable()) {
                                    ((FirebaseMessaging)owner).g(false);
                                } else {
                                    ((FirebaseMessaging)owner).i(chatId);
                                }
                            } else {
                                new RetryScheduler(this, 2).schedule();
                            }
                        } else {
                            ((FirebaseMessaging)owner).g(false);
                        }
                    } catch (IOException e) {
                        e.getMessage();
                        ((FirebaseMessaging)owner).g(false);
                    }
                } catch (Throwable th) {
                    // Any throwable releases the wake lock before it propagates, matching the
                    // release on the normal path below.
                    if (PlayServicesHelper.getInstance().hasWakeLockPermission(getContext())) {
                        ((PowerManager.WakeLock) wakeLock).release();
                    }
                    throw th;
                }
                if (PlayServicesHelper.getInstance().hasWakeLockPermission(getContext())) {
                    ((PowerManager.WakeLock) wakeLock).release();
                }
                return;
        }
    }
}
