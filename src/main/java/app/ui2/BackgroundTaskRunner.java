/*
 * Runs one of many small posted jobs, picked by an integer id, against a single stored target that
 * each case casts to its own type. The jobs include UI refreshes (tab and button colours, a 500 ms
 * status colour fade) and account and chat actions over the API or XMPP (cancelling or resending
 * invites, deleting a sent message, rejecting an action, removing a verification or a member).
 * Those actions hand their boolean outcome to the activity's UI thread through small result tasks.
 * Other ids prune and sync pack directories, force-release a wake lock, and drive socket connect,
 * reconnect and ping timers. Callers must pair each id with a target of the type its case casts
 * to, or run throws ClassCastException.
 */
package app.ui2;

import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Process;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.ApiClient2;
import com.rensator.android.library.ServiceStartRunnable;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.messages.ChatStatusMessage;
import com.rensator.android.library.messages.MessageStatusMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.IdentityProvider;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.model.UserInfo;
import com.rensator.android.library.xmpp.XmppConnection;
import com.rensator.android.library.xmpp.extensions.DeletedExtension;
import com.rensator.messenger.LoginActivity;
import com.rensator.messenger.components.StatusView;
import com.rensator.messenger.components.TypeButtonImage;
import com.rensator.messenger.services.ChatService;

import io.objectbox.exception.DbException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;

import app.attachments.AlertDialogTask;
import app.attachments.ChatActionClickListener;
import app.attachments.ChatActionTask;
import app.attachments.InfoDialogTask;
import app.attachments.ProviderActionClickListener;
import app.attachments.ToastMessageTask;
import app.attachments.UserActionClickListener;
import app.device.LocationPushManager;
import app.emoji.AppPreferences;
import app.emoji.MessageBus;
import app.popup.GuestAccessPanel;
import app.popup.PopupPanel;
import app.popup.ProgressPanel;
import app.store.DatabaseManager;
import app.text.TextUtil;
import t1.BaseActivity;
import f1.b_2;
import callbacks.IgnoreResult;
import tasks.RoomData;
import theme.ThemeColor;
import app.dialog.DialogUtils;
import dispatch.CallbackRunnable;
import engine.EngineTask;
import engine.PingTask;
import engine.ReadyState;
import app.model.MessageStatus;
import errors.AccountException;
import errors.ApiException;
import org.jxmpp.jid.Jid;
import suppliers.LazyValue;
import listeners.ExecutorListener;
import logging.LogHelper;
import packs.PackLocation;
import packs.PackService;
import packs.PackStorage;
import packs.PackSync;
import socket.ConnectTimeoutTask;
import socket.EngineSocket;
import socket.ManagerTask;
import socket.ReconnectTimerTask;
import socket.SocketManager;
import stats.WakeLockHolder;
import util.StringUtils;
import tasks.ListenerHolder;
import queue.ListenerQueue;
import listeners.TaskSource;
import tasks.ResultListener;
import colors.ColorUtils;
import threading.EventLoop;
import timeouts.ConnectTimeoutError;
import v0.a0_2;

public final class BackgroundTaskRunner implements Runnable {
    /**
     * Holds the object the chosen case works on; its runtime type depends on taskId, and cases
     * read and write its fields directly. Case 12 expects another BackgroundTaskRunner here, built
     * by case 13.
     */
    public final Object target;
    /**
     * Selects the switch case in run. An id with no case of its own falls to the default branch,
     * which treats target as an EngineTask.
     */
    public final int taskId;

    public BackgroundTaskRunner(Object target, int i) {
        this.taskId = i;
        this.target = target;
    }

    /**
     * Reads and calls the holder's listener while holding holder.lock, so any other code that
     * locks on the same object cannot run in between. If no listener is set, nothing happens.
     */
    private final void releasePending() {
        ListenerHolder holder = (ListenerHolder) target;
        synchronized (holder.lock) {
            Object listener = holder.listener;
            if ((ResultListener) listener != null) {
                ((ResultListener) listener).onComplete();
            }
        }
    }

    @Override
    public final void run() {
        Object obj;
        // Each task id selects one posted job on the wrapped target.
        switch (this.taskId) {
            // The target is not used. Only the static tab strip is recoloured, with the current
            // MAIN theme colour.
            case 0:
                SpecialInputPopup.tabs.setTabOnColor(ColorUtils.getColor(ThemeColor.MAIN));
                return;
            case 1:
                StatusMessageView statusMessageView = (StatusMessageView) this.target;
                statusMessageView.updateButtons();
                return;
            case 2:
                long currentTimeMillis = System.currentTimeMillis();
                StatusView statusView = (StatusView) this.target;
                long elapsed = currentTimeMillis - statusView.transitionStartTime;
                if (elapsed < 500) {
                    // Fade step: the fraction elapsed/500 blends fromColor toward statusColor, and
                    // the runnable is reposted every 15 ms. For example, 250 ms after the start
                    // the fraction is 0.5, halfway between the two colours.
                    statusView.currentColor = TextUtil.blendColors(((float) elapsed) / 500.0f, statusView.fromColor, statusView.statusColor);
                    statusView.postDelayed(statusView.transitionRunnable, 15L);
                } else {
                    // Once 500 ms have passed, the colour snaps to the exact target and nothing is
                    // reposted, so the animation stops here.
                    statusView.currentColor = statusView.statusColor;
                }
                // Invalidating in both branches makes each intermediate step and the final colour
                // get drawn.
                statusView.invalidate();
                return;
            case 3:
                TypeButtonImage typeButtonImage = (TypeButtonImage) this.target;
                typeButtonImage.fillColor = ColorUtils.getColor(ThemeColor.BUTTON);
                typeButtonImage.invalidate();
                return;
            case 4:
                LocationPushManager locationPushManager = (LocationPushManager) this.target;
                // A result of 0 is PackageManager.PERMISSION_GRANTED. Without fine-location
                // permission the whole job is skipped, and pendingCallbacks keeps its entries.
                if (locationPushManager.context.checkPermission("android.permission.ACCESS_FINE_LOCATION", Process.myPid(), Process.myUid()) == 0) {
                    if (locationPushManager.locationManager == null) {
                        // The location manager is fetched lazily and cached on the manager object
                        // for later runs.
                        locationPushManager.locationManager = (LocationManager) locationPushManager.context.getSystemService(Context.LOCATION_SERVICE);
                    }
                    LocationManager locationManager = locationPushManager.locationManager;
                    if (locationManager != null) {
                        // The push manager is itself the registered listener, so this stops its
                        // own location updates before the pending requests are replayed.
                        locationManager.removeUpdates(locationPushManager);
                    }
                    if (!locationPushManager.pendingCallbacks.isEmpty()) {
                        // Iterating a copy means a callback added back to pendingCallbacks during
                        // requestLocation lands in the cleared list instead of changing the list
                        // being iterated.
                        ArrayList callbacks = new ArrayList(locationPushManager.pendingCallbacks);
                        locationPushManager.pendingCallbacks.clear();
                        Iterator it = callbacks.iterator();
                        while (it.hasNext()) {
                            ((LocationFinder) it.next()).requestLocation();
                        }
                    }
                }
                return;
            case 5:
                GuestAccessPanel guestAccessPanel = (GuestAccessPanel) this.target;
                // The chat is reloaded by id. If it no longer exists in the database (null), the
                // panel keeps its old chat and text unchanged.
                Chat chat = DatabaseManager.getInstance().getChat(guestAccessPanel.chat.getId());
                if (chat != null) {
                    guestAccessPanel.chat = chat;
                    guestAccessPanel.updateText();
                    return;
                }
                return;
            case 6:
                ChatService chatService = (ChatService) this.target;
                ChatService.getRensatorClient(chatService).connect(true);
                return;
            case 7:
                ServiceStartRunnable serviceStartRunnable = (ServiceStartRunnable) this.target;
                // The callback is shown as a progress panel and is only dismissed if it is still
                // showing.
                PopupPanel progressPanel = (ProgressPanel) serviceStartRunnable.callback;
                if (progressPanel != null && progressPanel.isShowing()) {
                    // Exceptions from dismiss are swallowed, so a panel whose window has already
                    // gone does not stop the rest of this job.
                    try {
                        ((ProgressPanel) ((ServiceStartRunnable) this.target).callback).dismiss();
                    } catch (IllegalStateException | IllegalArgumentException | NullPointerException ignored) {
                    }
                }
                ChatService chatService2 = (ChatService) serviceStartRunnable.service;
                // Preferences are created on first use if the service has none yet.
                if (chatService2.preferences == null) {
                    chatService2.preferences = AppPreferences.getInstance(chatService2);
                }
                // LoginActivity is started only when notify is set, and before the current
                // activity finishes. The unique SyncWorker work is cancelled last, on the work
                // manager's task executor.
                if (((ServiceStartRunnable) this.target).notify) {
                    ((Activity) ((ServiceStartRunnable) this.target).activity).startActivity(new Intent((ChatService) serviceStartRunnable.service, (Class<?>) LoginActivity.class));
                }
                ((Activity) ((ServiceStartRunnable) this.target).activity).finish();
                a0_2 component = a0_2.d0((ChatService) serviceStartRunnable.service);
                component.l.e(new b_2(component, "SyncWorker", 1));
                return;
            case 8:
                // Cancels a pending invitation through the API. On success the chat's local data
                // is deleted, then one of two dialogs is shown on the UI thread.
                ChatActionClickListener chatActionClickListener = (ChatActionClickListener) this.target;
                ApiClient apiClient = ApiClient.getInstance(chatActionClickListener.activity);
                Chat chat2 = chatActionClickListener.chat;
                boolean inviteCancelled = false;
                if (chat2 != null) {
                    Account account = null;
                    try {
                        // If the account cannot be resolved, it stays null. Nothing is sent and
                        // the outcome is reported as a failure.
                        account = chat2.getAccount();
                    } catch (AccountException ignored) {
                    }
                    if (account != null) {
                        String jid = chat2.getJid();
                        String jid2 = account.getJid();
                        ApiClient2 api = apiClient.api;
                        // The request names the chat's jid as targetJid and the account's own jid
                        // as userJid.
                        HashMap params = StringUtils.mapOf(api, "targetJid", jid, "userJid", jid2);
                        try {
                            obj = api.call(params, "chat", "cancelInvite");
                        } catch (ApiException ignored) {
                            obj = null;
                        }
                        // Success only when the reply is a Boolean true. A null reply (including
                        // one set after an ApiException) or a String reply counts as failure.
                        inviteCancelled = (obj == null || (obj instanceof String)) ? false : ((Boolean) obj).booleanValue();
                        if (inviteCancelled) {
                            List list = apiClient.getAttachmentsForChat(chat2);
                            DatabaseManager databaseManager = apiClient.database;
                            try {
                                // Each removal has its own try, so a DbException on one table is
                                // passed to onDatabaseError and the later removals still run.
                                databaseManager.getAttachmentBox().removeAll(list);
                            } catch (DbException e) {
                                databaseManager.onDatabaseError(e);
                            }
                            try {
                                databaseManager.getChatBox().remove(chat2);
                            } catch (DbException e) {
                                databaseManager.onDatabaseError(e);
                            }
                            UserInfo userInfo = apiClient.getUserInfo(account, chat2.getJid());
                            if (userInfo != null) {
                                try {
                                    databaseManager.getUserInfoBox().remove(userInfo);
                                } catch (DbException e) {
                                    databaseManager.onDatabaseError(e);
                                }
                            }
                            // The DELETED event is only posted on the message bus when the
                            // account's getCompanyActive() is true.
                            if (account.getCompanyActive()) {
                                MessageBus.getInstance().post(new ChatStatusMessage(chat2, ChatStatusMessage.EventType.DELETED));
                            }
                        }
                    }
                }
                // The result task gets this runner, with id 0 for success and 1 for failure, so it
                // can reach the listener through target.
                if (inviteCancelled) {
                    chatActionClickListener.activity.runOnUiThread(new AlertDialogTask(this, 0));
                    return;
                } else {
                    chatActionClickListener.activity.runOnUiThread(new AlertDialogTask(this, 1));
                    return;
                }
            case 9:
                Account account2 = null;
                try {
                    // The chat and account are resolved only to replace mentions in the title
                    // text. A failure at either step leaves account2 null.
                    obj = ((MessageData) ((ProviderActionClickListener) this.target).model).getChat();
                } catch (AccountException ignored) {
                    obj = null;
                }
                if (obj != null) {
                    try {
                        account2 = ((Chat) obj).getAccount();
                    } catch (AccountException ignored) {
                    }
                }
                ProviderActionClickListener providerActionClickListener = (ProviderActionClickListener) this.target;
                String actionTitle = TextUtil.replaceMentions(providerActionClickListener.activity, ((MessageData) providerActionClickListener.model).getMessage(), account2, null);
                ApiClient apiClient2 = ApiClient.getInstance(providerActionClickListener.activity);
                MessageData messageData = (MessageData) providerActionClickListener.model;
                // Starts true and is cleared on every path that cannot send the deletion. Only the
                // local queued path and a sent stanza keep it true.
                boolean deleted = true;
                if (messageData != null) {
                    Chat messageChat = null;
                    try {
                        messageChat = messageData.getChat();
                    } catch (AccountException ignored) {
                    }
                    if (messageChat != null) {
                        Account owner = null;
                        try {
                            owner = messageChat.getAccount();
                        } catch (AccountException ignored) {
                        }
                        if (owner != null && messageData.isOwner()) {
                            MessageStatus status = messageData.getStatus();
                            // A message still queued has not reached the server, so it is handled
                            // locally with no network call: stored, marked deleted, its text
                            // emptied and an EXPIRED event posted.
                            if (status == MessageStatus.QUEUEING || status == MessageStatus.QUEUED) {
                                apiClient2.database.updateMessageData(messageData);
                                messageData.setDeleted(true);
                                messageData.setMessage("");
                                MessageBus.getInstance().post(new MessageStatusMessage(messageData, MessageStatusMessage.EventType.EXPIRED));
                            } else {
                                // Any other status needs a live XMPP connection for the owner. If
                                // none is returned, the deletion fails.
                                XmppConnection connection = apiClient2.getXmppConnection(owner, true);
                                if (connection != null) {
                                    Object sent = null;
                                    // For a group chat, the room builds the stanza, with a new
                                    // stanza id, the user's own jid and a DeletedExtension
                                    // carrying the reference id of the message to retract. A
                                    // missing own jid or room leaves sent null, which counts as
                                    // failure.
                                    if (messageChat.isMultiUserChat()) {
                                        String jid3 = messageChat.getJid();
                                        String referenceId = messageData.getReferenceId();
                                        Jid from = connection.getJid();
                                        if (from != null) {
                                            MultiUserChat multiUserChat = connection.getMucChat(jid3);
                                            if (multiUserChat != null) {
                                                Message message = multiUserChat.createMessage();
                                                message.setStanzaId(XmppConnection.generateStanzaId());
                                                message.setFrom(from);
                                                message.addExtension(new DeletedExtension(referenceId));
                                                sent = connection.sendMucMessage(message, multiUserChat);
                                            }
                                        }
                                        if (sent == null) {
                                            deleted = false;
                                        }
                                    } else if (!apiClient2.getChatMembers(messageChat).isEmpty()) {
                                        // For a one-to-one chat, the deletion goes only if the
                                        // chat has members. It is sent as a chat-type message
                                        // addressed to the chat's jid.
                                        String jid4 = messageChat.getJid();
                                        String referenceId2 = messageData.getReferenceId();
                                        Jid from2 = connection.getJid();
                                        if (from2 != null) {
                                            Message message2 = new Message();
                                            message2.setStanzaId(XmppConnection.generateStanzaId());
                                            message2.setFrom(from2);
                                            message2.setType(Message.Type.chat);
                                            message2.addExtension(new DeletedExtension(referenceId2));
                                            sent = connection.sendMessage(message2, jid4);
                                        }
                                        if (sent == null) {
                                            deleted = false;
                                        }
                                    } else {
                                        deleted = false;
                                    }
                                } else {
                                    deleted = false;
                                }
                            }
                        } else {
                            deleted = false;
                        }
                    } else {
                        deleted = false;
                    }
                } else {
                    deleted = false;
                }
                // The outcome and the title text computed above go back to the activity's UI
                // thread with id 4.
                providerActionClickListener.activity.runOnUiThread(new androidx.lifecycle.c0_2(this, deleted, actionTitle, 4));
                return;
            case 10:
                Account account3 = null;
                try {
                    obj = ((MessageData) ((ProviderActionClickListener) this.target).model).getChat();
                } catch (AccountException ignored) {
                    obj = null;
                }
                if (obj != null) {
                    try {
                        account3 = ((Chat) obj).getAccount();
                    } catch (AccountException ignored) {
                    }
                }
                ProviderActionClickListener providerActionClickListener2 = (ProviderActionClickListener) this.target;
                String actionTitle2 = TextUtil.replaceMentions(providerActionClickListener2.activity, ((MessageData) providerActionClickListener2.model).getMessage(), account3, null);
                ApiClient apiClient3 = ApiClient.getInstance(providerActionClickListener2.activity);
                // Rejecting is an answer whose action list holds the single entry "reject".
                // sendAnswer's boolean result is posted back with id 5.
                ArrayList actions = new ArrayList();
                actions.add("reject");
                boolean actionSent = apiClient3.sendAnswer((MessageData) providerActionClickListener2.model, actions);
                providerActionClickListener2.activity.runOnUiThread(new androidx.lifecycle.c0_2(this, actionSent, actionTitle2, 5));
                return;
            case 11:
                ProviderActionClickListener providerActionClickListener3 = (ProviderActionClickListener) this.target;
                ApiClient apiClient4 = ApiClient.getInstance(providerActionClickListener3.activity);
                boolean removed = false;
                try {
                    // removed stays false when removeVerification throws.
                    removed = apiClient4.removeVerification((IdentityProvider) ((ProviderActionClickListener) this.target).model);
                } catch (ApiException apiException) {
                    // Only code -32191 gets its own toast (id 0) and returns early. Any other
                    // ApiException falls through to the failure toast (id 2).
                    if (apiException.code == -32191) {
                        providerActionClickListener3.activity.runOnUiThread(new ToastMessageTask(this, 0));
                        return;
                    }
                }
                if (removed) {
                    providerActionClickListener3.activity.runOnUiThread(new ToastMessageTask(this, 1));
                    return;
                } else {
                    providerActionClickListener3.activity.runOnUiThread(new ToastMessageTask(this, 2));
                    return;
                }
            case 12:
                // Posted by case 13, so the target is that runner, and its own target is the
                // UserActionClickListener whose activity shows the message.
                DialogUtils.showMessage(((UserActionClickListener) ((BackgroundTaskRunner) this.target).target).activity, StringResourceIds.hash_313446c5ee93d27d9d4ba5b4989fb883);
                return;
            case 13:
                UserActionClickListener userActionClickListener = (UserActionClickListener) this.target;
                ApiClient apiClient5 = ApiClient.getInstance(userActionClickListener.activity);
                Chat chat3 = userActionClickListener.chat;
                UserInfo user = userActionClickListener.user;
                Account account4 = null;
                try {
                    account4 = chat3.getAccount();
                } catch (AccountException ignored) {
                }
                boolean membersRemoved = false;
                // Removal is only attempted when the account is known, the user is owner or admin
                // of the chat, and the member to remove is not the account itself.
                if (account4 != null && (chat3.isOwner() || chat3.isAdmin()) && !user.getJid().equals(account4.getJid())) {
                    ArrayList members = new ArrayList();
                    members.add(user.getJid());
                    String jid5 = chat3.getJid();
                    String jid6 = account4.getJid();
                    try {
                        // The API takes a list of member jids, here built with just the one user.
                        membersRemoved = apiClient5.api.removeMembers(jid5, jid6, members);
                    } catch (ApiException ignored) {
                        // a refused request counts as not removed
                    }
                    // After a removal confirmed by the server, the local member list is updated
                    // and MEMBERS_UPDATED is posted so views can refresh.
                    if (membersRemoved) {
                        apiClient5.removeMember(chat3, user);
                        MessageBus.getInstance().post(new ChatStatusMessage(chat3, ChatStatusMessage.EventType.MEMBERS_UPDATED));
                    }
                }
                // Success shows nothing. Every failure, including a refused or skipped request,
                // shows the case 12 message through a runner wrapping this one.
                if (membersRemoved) {
                    return;
                }
                userActionClickListener.activity.runOnUiThread(new BackgroundTaskRunner(this, 12));
                return;
            case 14:
                ChatActionClickListener chatActionClickListener2 = (ChatActionClickListener) this.target;
                ApiClient apiClient6 = ApiClient.getInstance(chatActionClickListener2.activity);
                Chat chat4 = chatActionClickListener2.chat;
                Account account5 = null;
                boolean invitationResent = false;
                // Resends the invitation with the same targetJid and userJid request as case 8,
                // but changes no local data either way.
                if (chat4 != null) {
                    try {
                        account5 = chat4.getAccount();
                    } catch (AccountException ignored) {
                    }
                    if (account5 != null) {
                        String jid7 = chat4.getJid();
                        String jid8 = account5.getJid();
                        ApiClient2 api3 = apiClient6.api;
                        HashMap params2 = StringUtils.mapOf(api3, "targetJid", jid7, "userJid", jid8);
                        try {
                            obj = api3.call(params2, "chat", "resendInvite");
                        } catch (ApiException ignored) {
                            obj = null;
                        }
                        // Only a non-null, non-String reply is read as the Boolean result.
                        // Anything else leaves invitationResent false.
                        if (obj != null && !(obj instanceof String)) {
                            invitationResent = ((Boolean) obj).booleanValue();
                        }
                    }
                }
                if (invitationResent) {
                    // InfoDialogTask gets this runner, with id 0 for success and 1 for failure.
                    chatActionClickListener2.activity.runOnUiThread(new InfoDialogTask(this, 0));
                    return;
                } else {
                    chatActionClickListener2.activity.runOnUiThread(new InfoDialogTask(this, 1));
                    return;
                }
            case 15:
                // Cases 15 to 17 each show one fixed message on the activity of an app.attachments
                // ChatActionTask.
                DialogUtils.showMessage(((ChatActionTask) this.target).activity, StringResourceIds.hash_a16b69703d20403e80fcdf42ca09c932);
                return;
            case 16:
                DialogUtils.showMessage(((ChatActionTask) this.target).activity, StringResourceIds.hash_b66c88e7a5301856f4531248f5a3df6f);
                return;
            case 17:
                DialogUtils.showMessage(((ChatActionTask) this.target).activity, StringResourceIds.hash_4fbe950bf9101f80354ba8604a1da814);
                return;
            case 18:
                // This target is the app.emoji ChatActionTask, a different class from the one used
                // in cases 15 to 17. Its flag picks which of two messages appears on its activity.
                app.emoji.ChatActionTask chatActionTask = (app.emoji.ChatActionTask) this.target;
                if (chatActionTask.flag) {
                    DialogUtils.showMessage((BaseActivity) chatActionTask.value, StringResourceIds.hash_1d1870e18f933d4f13a3dd69a83e02ed);
                    return;
                } else {
                    DialogUtils.showMessage((BaseActivity) chatActionTask.value, StringResourceIds.hash_208b58494fafc523aa9495f65b7e7801);
                    return;
                }
            // Fails the task source with an IOException whose message is "TIMEOUT".
            case 19:
                ((TaskSource) this.target).fail(new IOException("TIMEOUT"));
                return;
            case 20:
                WakeLockHolder wakeLock = (WakeLockHolder) this.target;
                // The whole check-and-release runs under the holder's lock, so no other code
                // locking on it can acquire or release in between.
                synchronized (wakeLock.lock) {
                    if (wakeLock.isHeld()) {
                        String.valueOf(wakeLock.tag).concat(" ** IS FORCE-RELEASED ON TIMEOUT **");
                        // One decrement accounts for the hold that timed out. If the lock is still
                        // held after that, count is set to 1 so the single release call that
                        // follows acts on a count of 1, however many holds were left.
                        wakeLock.decrement();
                        if (wakeLock.isHeld()) {
                            wakeLock.count = 1;
                            wakeLock.release();
                        }
                    }
                }
                return;
            case 21:
                releasePending();
                return;
            case 22:
                // For each pack directory, prune it and mark the newest version stale if it
                // differs from the running version. Directories whose listFiles returns null are
                // skipped.
                PackStorage packStorage = (PackStorage) this.target;
                Iterator it2 = packStorage.getPackDirectories().iterator();
                while (it2.hasNext()) {
                    File file = (File) it2.next();
                    if (file.listFiles() != null) {
                        PackStorage.pruneDirectory(file);
                        // If the installed version code is 42 and the newest version here is 41,
                        // the marker file created is <dir>/41/stale.tmp.
                        long version = PackStorage.getLatestVersion(file, false);
                        if (packStorage.versionSource.getVersionCode() != version) {
                            File staleMarker = new File(new File(file, String.valueOf(version)), "stale.tmp");
                            try {
                                staleMarker.createNewFile();
                            } catch (IOException ignored) {
                                Object[] args = new Object[0];
                                // Failure to create the marker is only logged, and pruning of the
                                // children still continues.
                                PackStorage.LOG.error("Could not write staleness marker.", args);
                            }
                        }
                        // The listing is taken again after the first prune, so it reflects what is
                        // left in the directory at this point.
                        for (File child : file.listFiles()) {
                            PackStorage.pruneDirectory(child);
                        }
                    }
                }
                return;
            case 23:
                // Scans installed pack directories, asks the pack service to sync them, then
                // attaches two listeners to the sync result.
                PackSync packSync = (PackSync) this.target;
                PackService packService = (PackService) ((LazyValue) packSync.serviceProvider).get();
                PackStorage packStorage2 = packSync.storage;
                HashMap hashMap = new HashMap();
                LogHelper logHelper = PackStorage.LOG;
                HashMap hashMap2 = new HashMap();
                try {
                    Iterator it3 = packStorage2.getPackDirectories().iterator();
                    while (it3.hasNext()) {
                        File file4 = (File) it3.next();
                        // A directory counts as installed only if its pack path resolves and
                        // contains an assets directory. Otherwise it is logged (when assets is
                        // missing) and left out.
                        String packPath = packStorage2.getPackPath(file4.getName());
                        PackLocation packLocation = null;
                        if (packPath != null) {
                            File assetsDir = new File(packPath, "assets");
                            if (assetsDir.isDirectory()) {
                                packLocation = new PackLocation(packPath, assetsDir.getCanonicalPath());
                            } else {
                                logHelper.error("Failed to find assets directory: %s", assetsDir);
                            }
                        }
                        if (packLocation != null) {
                            hashMap2.put(file4.getName(), packLocation);
                        }
                    }
                } catch (IOException ioException) {
                    logHelper.error("Could not process directory while scanning installed packs: %s", ioException);
                }
                // Only the names from the scan are used. Each becomes a key mapped to its pack
                // info, and that map is the request sent to syncPacks.
                for (String str : (Set<String>) hashMap2.keySet()) {
                    hashMap.put(str, packStorage2.getPackInfo(str));
                }
                RoomData roomData = packService.syncPacks(hashMap);
                // Both listeners get executors from the same lazy provider. notifyListeners is
                // called after each add, in this order: the storage callback first, then the
                // result-ignoring one.
                LazyValue executorProvider = (LazyValue) packSync.executorProvider;
                Executor executor2 = (Executor) executorProvider.get();
                CallbackRunnable callbackRunnable = new CallbackRunnable(packStorage2, 11);
                ((ListenerQueue) roomData.listeners).add(new ExecutorListener(executor2, callbackRunnable));
                roomData.notifyListeners();
                Executor executor3 = (Executor) executorProvider.get();
                IgnoreResult ignoreResult = IgnoreResult.INSTANCE;
                ((ListenerQueue) roomData.listeners).add(new ExecutorListener(executor3, ignoreResult));
                roomData.notifyListeners();
                return;
            case 25:
                // Connect timeout: after logging, the handle is destroyed and an EngineTask with
                // id 1 is queued through EventLoop.post instead of run inline.
                ConnectTimeoutTask timeoutTask = (ConnectTimeoutTask) this.target;
                SocketManager.LOGGER.fine(String.format("connect attempt timed out after %d", timeoutTask.timeout));
                timeoutTask.handle.destroy();
                EngineSocket engineSocket = timeoutTask.socket;
                EventLoop.post(new EngineTask(engineSocket, 1));
                // The socket emits an "error" event with a ConnectTimeoutError. All sockets on the
                // manager then receive "connect_timeout" with the timeout value.
                timeoutTask.socket.emit("error", new ConnectTimeoutError());
                timeoutTask.manager.emitAll("connect_timeout", timeoutTask.timeout);
                return;
            case 26:
                ReconnectTimerTask reconnectTask = (ReconnectTimerTask) this.target;
                // If skipReconnect is already set, this timer does nothing.
                if (!reconnectTask.manager.skipReconnect) {
                    SocketManager.LOGGER.fine("attempting reconnect");
                    SocketManager socketManager = reconnectTask.manager;
                    // The backoff's current attempt count is passed to both the reconnect_attempt
                    // and reconnecting events.
                    int attempts = socketManager.backoff.attempts;
                    socketManager.emitAll("reconnect_attempt", attempts);
                    reconnectTask.manager.emitAll("reconnecting", attempts);
                    SocketManager socketManager2 = reconnectTask.manager;
                    // skipReconnect is checked again because handlers of the events just emitted
                    // may have set it. If so, this attempt stops before it is queued.
                    if (!socketManager2.skipReconnect) {
                        CallbackRunnable reconnectCallback = new CallbackRunnable(this, 18);
                        // The attempt runs as a ManagerTask on the event loop, with a
                        // CallbackRunnable (id 18) wrapping this runner as its callback.
                        EventLoop.post(new ManagerTask(0, socketManager2, reconnectCallback));
                        return;
                    }
                    return;
                }
                return;
            case 27:
                EngineSocket pingSocket = ((PingTask) this.target).socket;
                // Ping timeout: the socket is closed with reason "ping timeout" unless it is
                // already CLOSED, so a closed socket is not closed twice.
                if (pingSocket.readyState != ReadyState.CLOSED) {
                    pingSocket.onClose("ping timeout", null);
                    return;
                }
                return;
            case 28:
                Logger logger = EngineSocket.LOGGER;
                // The FINE check avoids building the formatted string when that level is off.
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine(String.format("writing ping packet - expecting pong within %sms", Long.valueOf(((PingTask) this.target).socket.pingTimeout)));
                }
                PingTask pingTask = (PingTask) this.target;
                EngineSocket pingingSocket = pingTask.socket;
                // The EngineTask with id 0 is queued on the event loop. The pong deadline is then
                // scheduled using the socket's pingTimeout.
                EventLoop.post(new EngineTask(pingingSocket, 0));
                EngineSocket.schedulePingTimeout(pingTask.socket, pingTask.socket.pingTimeout);
                return;
            // Any id without its own case, including ids outside 0 to 28, reaches here and treats
            // the target as an EngineTask whose socket emits "ping".
            default:
                ((EngineTask) this.target).socket.emit("ping");
                return;
        }
    }
}
