/*
 * Runs many unrelated small jobs behind one Runnable: the constructor records an integer kind and
 * two untyped slots, and run() switches on the kind and casts target and payload to the types that
 * branch expects. Some branches pass themselves as the target of a follow-up instance. Kind 14
 * downloads a chat PDF and hands the path to a kind 13 instance on the UI thread, and kind 21
 * loads an attachment page and posts a kind 20 instance to the list. Kinds 9 and 10 call the
 * private helpers that resend own unreceived messages and synchronize chats with the server. Kinds
 * 2 to 8 complete futures, scheduling or queueing for background work, and most other kinds update
 * views or call the API.
 */
package app.dispatch;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.ApiClient2;
import com.rensator.android.library.ServiceStartRunnable;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.SyncCompletionCheck;
import com.rensator.android.library.components.WebImageView;
import com.rensator.android.library.controllers.AttachmentController;
import com.rensator.android.library.messages.ChatStatusMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Attachment;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.model.MessageData_;
import com.rensator.android.library.model.ThemeData;
import com.rensator.android.library.model.UserInfo;
import com.rensator.messenger.components.AttachmentList;
import com.rensator.messenger.components.AudioAttachment;
import com.rensator.messenger.components.Avatar;
import com.rensator.messenger.components.ChatView;
import com.rensator.messenger.components.CustomListView;
import com.rensator.messenger.components.InputFieldView;

import io.objectbox.exception.DbException;
import io.objectbox.query.QueryBuilder;

import com.rensator.messenger.ChatActivity;
import app.ui.ChatActionRunnable2;
import app.ui.UiActionTask2;
import util.StringUtils;
import app.store.DatabaseManager;
import delay.DelayedScheduler;
import app.popup.ProgressListener;
import app.popup.ProgressPanel;
import errors.AccountException;
import errors.ApiException;
import execution.WorkerRunner;
import executors.ExecutorForegroundNotifier;
import executors.ForegroundStarter;
import executors.SelectorRunnable;
import executors.SerialExecutor;
import files.FileUris;
import foreground.ForegroundDispatcher;
import app.chat.ui.ChatSettingsPagerAdapter;
import app.chat.ui.PopupDismissListener;
import app.chat.ui.MessageAdapter;
import app.chat.ui.ProfileButtonListener;
import app.chat.ui.ProfilePagerAdapter;
import app.chat.ui.StatusUpdateRunnable;
import futures.CancelledMarker;
import futures.SettableResult;
import app.emoji.ImageCache;
import app.emoji.MessageBus;
import app.emoji.AppPreferences;
import app.tasks2.DispatchTask;
import menu.MenuItemListener;
import app.task.MenuHelper;
import presenter.MenuModeCallback;
import app.tasks.BackgroundTask;
import app.messaging.BackgroundWorkHelper;
import app.messaging.WorkSpec2;
import support.WorkIds;
import app.model.ChatType;
import app.model.SortOrder;
import app.model.StatusType;
import app.dialog.DialogUtils;
import app.media.MediaUtils;
import app.media.TaskExecutor;
import app.ui2.AccountView;
import app.ui2.AttachmentBubble;
import app.ui2.AttachmentDecryptTask;
import app.ui2.AttachmentUpdateTask;
import app.ui2.ChatListItem;
import app.ui2.ChatViewTaskRunnable;
import app.ui2.DateRangePopup;
import app.ui2.MessageDataLoader;
import work.ForegroundDetails;
import work.ForegroundNotifier;
import logging.WorkLogger;
import androidx.work.ListenableWorker;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * Runs one of several small tasks, selected by {@link #kind}.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch of run(). 9 and 10 call the private helpers, and 7 is set by the
     * SerialExecutor constructor. Any value without its own case, negatives included, falls to the
     * default branch.
     */
    public final int kind;
    /**
     * Object the branch acts on, cast in run() to the type its kind expects; a mismatched type
     * fails with ClassCastException only when run() executes.
     */
    public final Object target;
    /**
     * Second argument of the branch, such as an account, a result list, a file path or a future;
     * several branches accept null here and take a different path for it.
     */
    public final Object payload;

    /**
     * Called for kind 9 with an ApiClient target and an Account payload. It queries the message
     * box for own messages whose received flag is still false and starts one new thread per
     * message. Each thread runs a DispatchTask of kind 6 with the client, the message and the
     * account, and no thread is started when the list is empty.
     */
    private void sendPendingMessages() {
        ApiClient clientConnector = (ApiClient) this.target;
        Account account = (Account) this.payload;
        // The query and the thread starts hold the client's monitor, so two concurrent runs on the
        // same client do not interleave here; the started threads run outside this lock.
        synchronized (clientConnector) {
            DatabaseManager database = clientConnector.database;
            List<MessageData> unreceivedMessages;
            try {
                QueryBuilder builder = database.getMessageDataBox().j();
                builder.f(MessageData_.received, false);
                builder.a();
                builder.f(MessageData_.isOwner, true);
                unreceivedMessages = builder.b().y();
            } catch (DbException exception) {
                // A database error is reported to the DatabaseManager and turned into an empty
                // list, so nothing is sent and the method returns normally instead of throwing.
                database.onDatabaseError(exception);
                unreceivedMessages = new ArrayList<>();
            }
            if (!unreceivedMessages.isEmpty()) {
                for (MessageData messageData : unreceivedMessages) {
                    // Example: three matching messages start three independent threads, and
                    // nothing here orders their sends.
                    new Thread(new DispatchTask(6, clientConnector, messageData, account)).start();
                }
            }
        }
    }

    /**
     * Runs only on a TaskExecutor thread that has not been stopped and only with a non-null account; any
     * other call returns without doing anything. Syncs of one account are serialized on
     * account.syncLockObject. A positive last-sync time together with an existing account chat
     * selects the quick path; otherwise the full path below runs. Every API error or stop request
     * returns early without saving a sync time, so the next run starts again from the same point.
     */
    private void synchronizeChats() {
        // Kind 10 expects a BackgroundTask whose target is a ServiceStartRunnable; the ApiClient
        // is taken from that runnable's service field.
        ApiClient clientConnector = (ApiClient) ((ServiceStartRunnable) ((BackgroundTask) this.target).target).service;
        Account account = (Account) this.payload;
        if (!TaskExecutor.isStopped() && Thread.currentThread() instanceof TaskExecutor && account != null) {
            synchronized (account.syncLockObject) {
                // Captured before any request, so changes on the server while this run is paging
                // fall after the date that is stored here or handed to each SyncCompletionCheck.
                Date date = new Date(System.currentTimeMillis());
                // Server time offset in milliseconds, used only by the quick path to move its
                // start further back.
                long messagingServerTimeMillisDiff = clientConnector.api.getServerTimeOffset();
                Chat ownChat = clientConnector.database.getChatByAccountId(account.getId());
                boolean ownChatExists = ownChat != null;
                long lastSynchronizationTimeStamp = account.getLastSynchronization().getTime();
                if (lastSynchronizationTimeStamp > 0L && ownChatExists) {
                    // Quick sync, starting thirty seconds before the last synchronization
                    long subStartTimeStamp = lastSynchronizationTimeStamp - 30000L;
                    // Only a positive offset moves the start; zero or negative leaves it thirty
                    // seconds back. Example: last sync 1,000,000 and offset 5,000 give 1,000,000 -
                    // 30,000 - 5,000 = 965,000.
                    if (messagingServerTimeMillisDiff > 0L) {
                        subStartTimeStamp -= messagingServerTimeMillisDiff;
                    }
                    Date subStartDateQuick = new Date(subStartTimeStamp);
                    // Chats that saveChat accepted in this run; its size becomes the count each
                    // SyncCompletionCheck is given.
                    List<Chat> addChatList = new ArrayList<>();
                    // Offsets count pages, not items, and rise by one per request; the chat and
                    // user sequences are paged independently of each other.
                    int chatOffset = 0;
                    int userOffset = 0;
                    // Each pass fetches one page of updated chats and a full page loops to the
                    // next offset. A stop request ends the method without storing a sync time.
                    while (!TaskExecutor.isStopped()) {
                        List<Chat> chatList;
                        try {
                            chatList = clientConnector.api.getUpdatedChats(account, subStartDateQuick, chatOffset);
                        } catch (ApiException exception) {
                            return;
                        }
                        for (Chat chat : chatList) {
                            if (TaskExecutor.isStopped()) {
                                return;
                            }
                            // Chats from the server are flagged as existing there before saving;
                            // only those that saveChat reports true for are queued for the
                            // follow-up work.
                            chat.setExistsOnServer(true);
                            if (clientConnector.saveChat(chat)) {
                                addChatList.add(chat);
                            }
                        }
                        // Example: 45 updated chats arrive as pages of 20, 20 and 5 at offsets 0,
                        // 1 and 2. Exactly 40 arrive as 20, 20 and an empty third page, which also
                        // ends the loop.
                        int chatCount = chatList.size();
                        chatOffset++;
                        // The server answers in pages of 20; a shorter page is the last one
                        if (chatCount != 20) {
                            int userCount;
                            // Updated users are paged the same way from the same start time and
                            // saved one by one; an empty or short page ends this loop.
                            do {
                                if (TaskExecutor.isStopped()) {
                                    return;
                                }
                                List<UserInfo> userInfoList;
                                try {
                                    userInfoList = clientConnector.api.getUpdatedUsers(account, subStartDateQuick, userOffset);
                                } catch (ApiException exception) {
                                    return;
                                }
                                for (UserInfo userInfo : userInfoList) {
                                    clientConnector.database.saveUserInfo(userInfo);
                                }
                                userCount = userInfoList.size();
                                userOffset++;
                            } while (userCount == 20);
                            List<String> removedJids;
                            try {
                                // Chats removed on the server since the start time are deleted
                                // locally only if the account still has them; unknown jids are
                                // skipped.
                                removedJids = clientConnector.api.getRemovedChatJids(account.getJid(), subStartDateQuick);
                            } catch (ApiException exception) {
                                return;
                            }
                            for (String jid : removedJids) {
                                Chat chatToRemove = clientConnector.findChat(account, jid);
                                if (chatToRemove == null) {
                                    continue;
                                }
                                clientConnector.deleteChat(account, jid);
                                // A KICKED status message is posted on the bus for each deleted
                                // chat, but only while the account's company flag is active.
                                if (account.getCompanyActive()) {
                                    MessageBus.getInstance().post(new ChatStatusMessage(chatToRemove, ChatStatusMessage.EventType.KICKED));
                                }
                            }
                            if (TaskExecutor.isStopped()) {
                                return;
                            }
                            // With no saved chats the sync time is stored here. Otherwise this
                            // method does not store it; date and account go to each SyncCompletionCheck
                            // instead.
                            if (addChatList.isEmpty()) {
                                account.setLastSynchronization(date);
                                clientConnector.database.saveAccount(account);
                                return;
                            }
                            List<Chat> chatListFinal = new ArrayList<>();
                            List<String> vCardRequestList = new ArrayList<>();
                            // Read once before dispatching, so every SyncCompletionCheck gets the
                            // same expected total to compare with the shared lists.
                            int addChatCount = addChatList.size();
                            for (Chat chat : addChatList) {
                                if (TaskExecutor.isStopped()) {
                                    return;
                                }
                                // Each added chat is handed to a SelectorRunnable on the
                                // TaskExecutor, and all of them share chatListFinal and
                                // vCardRequestList. The paired SyncCompletionCheck gets those
                                // lists, the expected count, the sync date and the account.
                                TaskExecutor.execute(new SelectorRunnable(clientConnector, chat, account, chatListFinal, vCardRequestList, 1),
                                        new SyncCompletionCheck(clientConnector, chatListFinal, vCardRequestList, addChatCount, date, account));
                            }
                            // Returns right after dispatching, without waiting for the queued
                            // tasks.
                            return;
                        }
                    }
                    // Reached only when the page loop ends because of a stop request.
                    return;
                }
                // Full sync
                List<Chat> chatList = new ArrayList<>();
                List<String> vCardRequestList = new ArrayList<>();
                // Page index for getChats, advanced by one per request until a page holds fewer
                // than 20 chats.
                int updatesAddedOffset = 0;
                int pageSize;
                do {
                    if (TaskExecutor.isStopped()) {
                        return;
                    }
                    List<Chat> list;
                    try {
                        list = clientConnector.api.getChats(account, updatesAddedOffset);
                    } catch (ApiException exception) {
                        return;
                    }
                    // Every chat is kept for saving, and the jids needing user info are gathered:
                    // the members of a multi-user chat, or the jid of any other chat. Empty jids,
                    // the account's own jid and duplicates are skipped.
                    for (Chat chat : list) {
                        chatList.add(chat);
                        if (chat.isMultiUserChat()) {
                            List<String> memberJids = chat.getMemberJids();
                            // A multi-user chat with no member list adds nothing and moves on to
                            // the next chat.
                            if (memberJids == null) {
                                continue;
                            }
                            for (String memberJid : memberJids) {
                                if (!memberJid.isEmpty() && !account.getJid().equals(memberJid) && !vCardRequestList.contains(memberJid)) {
                                    vCardRequestList.add(memberJid);
                                }
                            }
                            continue;
                        }
                        String jid = chat.getJid();
                        if (!jid.isEmpty() && !account.getJid().equals(jid) && !vCardRequestList.contains(jid)) {
                            vCardRequestList.add(jid);
                        }
                    }
                    pageSize = list.size();
                    updatesAddedOffset++;
                } while (pageSize == 20);
                if (vCardRequestList.contains(account.getJid())) {
                    vCardRequestList.remove(account.getJid());
                }
                // User infos for all gathered jids are requested in one call, before any chat is
                // saved.
                clientConnector.getUserInfos(vCardRequestList, account, false);
                List<Chat> newChatList = new ArrayList<>();
                // Chats are saved only after paging finishes, so a stop during paging saves none
                // of them; newChatList collects those that saveChat accepts.
                for (Chat chat : chatList) {
                    if (TaskExecutor.isStopped()) {
                        return;
                    }
                    chat.setExistsOnServer(true);
                    if (!clientConnector.saveChat(chat)) {
                        continue;
                    }
                    newChatList.add(chat);
                }
                // Hidden chats are paged separately, flagged as hidden and as existing on the
                // server, and saved; a hidden chat already in newChatList is not added again.
                int hiddenOffset = 0;
                int hiddenPageSize;
                do {
                    if (TaskExecutor.isStopped()) {
                        return;
                    }
                    List<Chat> list;
                    try {
                        list = clientConnector.api.getHiddenChats(account, hiddenOffset);
                    } catch (ApiException exception) {
                        return;
                    }
                    for (Chat chat : list) {
                        chat.setExistsOnServer(true);
                        chat.setHidden(true);
                        if (!clientConnector.saveChat(chat) || newChatList.contains(chat)) {
                            continue;
                        }
                        newChatList.add(chat);
                    }
                    hiddenPageSize = list.size();
                    hiddenOffset++;
                } while (hiddenPageSize == 20);
                if (TaskExecutor.isStopped()) {
                    return;
                }
                // Reached only when every request succeeded and no stop was seen. Unlike the quick
                // path with added chats, the full path stores its own sync time.
                account.setLastSynchronization(date);
                clientConnector.database.saveAccount(account);
            }
        }
    }

    @Override
    public final void run() {
        // Each case casts target and payload to its own types. Several cases are created by other
        // cases of this class, which pass themselves as target so the follow-up can reach the
        // original objects.
        switch (this.kind) {
            // Opens the overflow menu. The menu callback is told of the mode change first, then
            // the popup in the payload is handled only while the menu view has a window token,
            // that is, while it is attached to a window.
            case 0: {
                OverflowMenuPresenter presenter = (OverflowMenuPresenter) target;
                MenuHelper menuModel = presenter.menu;
                if (menuModel != null) {
                    MenuModeCallback menuModeCallback = menuModel.callback;
                    if (menuModeCallback != null) {
                        menuModeCallback.onMenuModeChange();
                    }
                }
                View view = presenter.menuView;
                if (view != null && view.getWindowToken() != null) {
                    OverflowPopup popup = (OverflowPopup) payload;
                    boolean shown = false;
                    // A popup already showing counts as shown, and a hidden one is shown only if
                    // it has an anchor view. Only a shown popup is stored on the presenter.
                    if (!popup.isShowing()) {
                        if (popup.anchorView != null) {
                            popup.showPopup(0, 0, false, false);
                            shown = true;
                        }
                    } else {
                        shown = true;
                    }
                    if (shown) {
                        presenter.overflowPopup = popup;
                    }
                }
                // Cleared in every outcome, detached view included, so the presenter no longer
                // holds this posted runnable.
                presenter.postedOpenRunnable = null;
                break;
            }
            // Applies an asynchronously loaded typeface. The helper pairs the TextView, held by a
            // weak reference, with its TextHelper, and nothing happens unless the TextHelper still
            // has a pending async font.
            case 1: {
                BackgroundWorkHelper autofitHelper = (BackgroundWorkHelper) target;
                Typeface typeface = (Typeface) payload;
                TextHelper textHelper = (TextHelper) autofitHelper.second;
                Reference<TextView> textViewWeakReference = (WeakReference<TextView>) autofitHelper.first;
                if (textHelper.asyncFontPending) {
                    // Recorded on the TextHelper even when the TextView has been collected;
                    // applied with the helper's style only while the view is still reachable.
                    textHelper.fontTypeface = typeface;
                    TextView textView = textViewWeakReference.get();
                    if (textView != null) {
                        textView.setTypeface(typeface, textHelper.style);
                        break;
                    }
                }
                break;
            }
            // Fails the payload future: the IllegalStateException is thrown and caught at once, so
            // it reaches the future through setException and run() itself completes normally.
            case 2:
                try {
                    throw new IllegalStateException(
                            "Expedited WorkRequests require a Worker to provide an implementation for \n `getForegroundInfo()`");
                } catch (Throwable throwable) {
                    ((SettableResult) payload).setException(throwable);
                    break;
                }
            // Starts the worker unless its result future already holds the cancellation marker.
            case 3:
                if (!(((WorkerRunner) this.target).resultFuture.value instanceof CancelledMarker)) {
                    // Blocks until the payload future completes. Its value is discarded, but a
                    // failure there is recorded on the result future instead of starting the
                    // worker.
                    try {
                        ((SettableResult) this.payload).get();
                        // startWork() is called and its future waited on in this thread; its
                        // result becomes the value of resultFuture, and any throwable from either
                        // wait is stored there instead.
                        WorkLogger.get();
                        ((WorkerRunner) this.target).resultFuture.set(((WorkerRunner) this.target).worker.startWork().get());
                    } catch (Throwable throwable1) {
                        ((WorkerRunner) this.target).resultFuture.setException(throwable1);
                    }
                }
                break;
            // Collects the finished worker's outcome. A non-null result is stored in
            // workerRunner.result; null, cancellation, interruption and execution failures leave
            // that field as it was.
            case 4: {
                WorkerRunner workerRunner = (WorkerRunner) target;
                try {
                    ListenableWorker.Result workResult = (ListenableWorker.Result) workerRunner.resultFuture.get();
                    if (workResult == null) {
                        WorkLogger.get();
                    } else {
                        WorkLogger.get();
                        workResult.toString();
                        workerRunner.result = workResult;
                    }
                } catch (CancellationException exception) {
                    WorkLogger.get();
                } catch (InterruptedException | ExecutionException exception) {
                    WorkLogger.get();
                } finally {
                    // onWorkFinished runs in every outcome, including exceptions not caught here.
                    workerRunner.onWorkFinished();
                }
                break;
            }
            // Hands the work definition in the payload to the scheduler of the DelayedScheduler
            // target.
            case 5: {
                WorkLogger.get();
                WorkSpec2 workDefinition = (WorkSpec2) payload;
                ((DelayedScheduler) target).scheduler.schedule(workDefinition);
                break;
            }
            // Starts constraint tracking for the running work item whose id is in the payload. An
            // id with no running spec, or a spec without constraints, is ignored.
            case 6: {
                ForegroundDispatcher dispatcher = (ForegroundDispatcher) target;
                WorkSpec2 workDefinition = dispatcher.workManager.processor.getRunningWorkSpec((String) payload);
                if (workDefinition != null && workDefinition.hasConstraints()) {
                    // All three updates happen under dispatcher.lock, so the map, the tracked
                    // collection and the tracker change together. The tracker is given the whole
                    // tracked collection each time, not only the new spec.
                    synchronized (dispatcher.lock) {
                        // Keyed by the generational id, so a repeated id replaces its earlier
                        // entry in the map.
                        dispatcher.specsById.put(WorkIds.generationalId(workDefinition), workDefinition);
                        dispatcher.trackedSpecs.add(workDefinition);
                        dispatcher.constraintsTracker.replace(dispatcher.trackedSpecs);
                    }
                }
                break;
            }
            // Built by the SerialExecutor constructor: runs the queued task, then asks the
            // executor for its next one.
            case 7:
                try {
                    ((Runnable) this.target).run();
                } finally {
                    // The finally block schedules the next task even when the current one throws,
                    // so one failing task does not stall the queue; scheduleNext is called while
                    // holding the executor's lock.
                    synchronized (((SerialExecutor) this.payload).lock) {
                        ((SerialExecutor) this.payload).scheduleNext();
                    }
                }
                break;
            // Moves an important worker to the foreground, unless its future already holds the
            // cancellation marker.
            case 8:
                if (!(((ForegroundStarter) this.target).future.value instanceof CancelledMarker)) {
                    try {
                        // Blocks for the ForegroundDetails. Null becomes an IllegalStateException
                        // naming the worker class, and any throwable, including a failed wait or
                        // cast, completes the starter's future with that exception.
                        ForegroundDetails foregroundDetails = (ForegroundDetails) ((SettableResult) this.payload).get();
                        if (foregroundDetails == null) {
                            throw new IllegalStateException("Worker was marked important (" + ((ForegroundStarter) this.target).workSpec.workerClassName + ") but did not provide ForegroundInfo");
                        }
                        WorkLogger.get();
                        ForegroundStarter starter = (ForegroundStarter) this.target;
                        SettableResult future = starter.future;
                        ForegroundNotifier notifier = starter.notifier;
                        Context context = starter.context;
                        UUID workId = starter.worker.getWorkerParameters().id;
                        ExecutorForegroundNotifier executorNotifier = (ExecutorForegroundNotifier) notifier;
                        SettableResult updateFuture = new SettableResult();
                        // The update is a SelectorRunnable of kind 0 run on the notifier's task
                        // executor. The starter's future is then given updateFuture through
                        // setFuture instead of a plain value.
                        SelectorRunnable updateTask = new SelectorRunnable(executorNotifier, updateFuture, workId, foregroundDetails, context, 0);
                        executorNotifier.taskExecutor.execute(updateTask);
                        future.setFuture(updateFuture);
                    } catch (Throwable throwable4) {
                        ((ForegroundStarter) this.target).future.setException(throwable4);
                    }
                }
                break;
            case 9:
                sendPendingMessages();
                break;
            case 10:
                synchronizeChats();
                break;
            // Points the image view at the attachment's cached image: url is set to the
            // attachment's md5 sum, and that value is the key for the cache lookup.
            case 11: {
                WebImageView webImageView = (WebImageView) this.target;
                ImageCache imageCache = ImageCache.getInstance(webImageView.context);
                webImageView.url = ((Attachment) this.payload).getMd5sum();
                // Looks up the path of an image already cached. The result goes to a DispatchTask
                // of kind 10 posted to the view, but only while the view is not detached.
                String absoluteFilePath = ImageCache.getInstance(webImageView.context).getExistingImagePath(webImageView.url);
                if (!webImageView.detached) {
                    webImageView.post(new DispatchTask(10, this, absoluteFilePath, imageCache));
                    break;
                }
                break;
            }
            // Shows the image for the md5 key in the payload, then marks the view initialized.
            case 12: {
                WebImageView webImageView = (WebImageView) this.target;
                String md5sum = (String) this.payload;
                WebImageView.showLoadedImage(webImageView, md5sum);
                webImageView.initialized = true;
                break;
            }
            // When created by kind 14, that runnable is the target here, and its own target is the
            // PopupDismissListener that leads to the export screen.
            case 13: {
                TaskRunnable exportTask = (TaskRunnable) this.target;
                ChatSettingsPagerAdapter exportScreen = (ChatSettingsPagerAdapter) ((PopupDismissListener) exportTask.target).target;
                // The dialog is released before anything else, so it is gone on success and on
                // both failure paths.
                exportScreen.settingsActivity.releaseDialog();
                Context context = exportScreen.settingsActivity;
                String filePath = (String) this.payload;
                Uri uri = null;
                // A null or empty path leaves uri null, which leads to the file_open_failed
                // message.
                if (!(filePath == null || filePath.isEmpty())) {
                    File file = new File(filePath);
                    uri = FileUris.getUriForFile(context, file);
                }
                String mime = MediaUtils.getMimeType(filePath);
                if (uri != null && mime != null) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setDataAndType(uri, mime);
                    // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, letting the receiving app
                    // read the content URI.
                    intent.addFlags(1);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException exception) {
                        // When no installed app can view this type, the user sees no_app_for_file
                        // instead of the exception escaping.
                        DialogUtils.showMessage(context, StringResourceIds.no_app_for_file);
                    }
                } else {
                    DialogUtils.showMessage(context, StringResourceIds.file_open_failed);
                }
                break;
            }
            // Exports a chat as PDF. The calls below block until the server answers and the
            // download ends, and the outcome is always handed back through the activity's
            // runOnUiThread.
            case 14: {
                PopupDismissListener pdfTask = (PopupDismissListener) this.target;
                ChatSettingsPagerAdapter exportScreen = (ChatSettingsPagerAdapter) pdfTask.target;
                ApiClient clientConnector2 = exportScreen.apiClient;
                Chat chat = exportScreen.chat;
                DateRangePopup dateRange = (DateRangePopup) pdfTask.popup;
                Date startDate = dateRange.fromDate;
                Date endDate = dateRange.toDate;
                ProgressPanel progressDialog = (ProgressPanel) this.payload;
                // The progress callback is kept in a static field and rebuilt for each export with
                // that export's dialog.
                ProgressListener pdfCallback = new ProgressListener(progressDialog);
                ProgressPanel.progressListener = pdfCallback;
                // Stays empty unless the download succeeds, and its emptiness alone selects the
                // failure branch at the end.
                String generatedPdfFilePath = "";
                // Any early exit from this labeled block, by break or by a failed check, reaches
                // the result dispatch with the path still empty.
                createPdf:
                {
                    if (chat != null) {
                        Account selfAccount = null;
                        try {
                            // An AccountException is swallowed and leaves selfAccount null, which
                            // ends in the failure path.
                            selfAccount = chat.getAccount();
                        } catch (AccountException exception) {
                        }
                        if (selfAccount != null) {
                            ApiClient2 apiClient = clientConnector2.api;
                            String downloadUrl;
                            // Group chats are addressed by thread jid and use getThreadPdfLink,
                            // while every other type needs a conversation id and uses
                            // getConversationPdfLink. Both send the user's jid and, when set, each
                            // date range bound.
                            if (chat.getType() == ChatType.GROUP) {
                                HashMap parameters = StringUtils.mapOf(apiClient, "threadJid", chat.getJid(), "userJid", selfAccount.getJid());
                                if (startDate != null) {
                                    parameters.put("startDate", MediaUtils.formatUtcTimestamp(startDate));
                                }
                                if (endDate != null) {
                                    parameters.put("endDate", MediaUtils.formatUtcTimestamp(endDate));
                                }
                                try {
                                    downloadUrl = ApiClient2.asString(apiClient.call(parameters, "chat", "getThreadPdfLink"));
                                } catch (ApiException exception) {
                                    downloadUrl = null;
                                }
                            } else {
                                String conversationUUID = clientConnector2.getConversation(chat);
                                // Without a conversation id no link can be requested, so the block
                                // ends with no file.
                                if (conversationUUID.isEmpty()) {
                                    break createPdf;
                                }
                                HashMap parameters = StringUtils.mapOf(apiClient, "conversation", conversationUUID, "userJid", selfAccount.getJid());
                                if (startDate != null) {
                                    parameters.put("startDate", MediaUtils.formatUtcTimestamp(startDate));
                                }
                                if (endDate != null) {
                                    parameters.put("endDate", MediaUtils.formatUtcTimestamp(endDate));
                                }
                                try {
                                    downloadUrl = ApiClient2.asString(apiClient.call(parameters, "chat",
                                            "getConversationPdfLink"));
                                } catch (ApiException exception) {
                                    downloadUrl = null;
                                }
                            }
                            // A null link from an ApiException and an empty link both skip the
                            // download.
                            if (downloadUrl != null && !downloadUrl.isEmpty()) {
                                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                                dateFormat.setTimeZone(TimeZone.getDefault());
                                // The name is the chat subject, an underscore and the current
                                // local time as yyyy-MM-dd_HH-mm-ss, later sanitized and given a
                                // .pdf suffix, so exports a second apart get different names.
                                String generatedPdfFileName = chat.getSubject() + "_" + dateFormat.format(new Date());
                                String downloadFolderPath = MediaUtils.baseDir;
                                // An empty base directory, or one that is neither present nor
                                // creatable, ends the export without a file.
                                if (!downloadFolderPath.isEmpty()) {
                                    File folderFile = new File(downloadFolderPath);
                                    if (folderFile.isDirectory() || folderFile.mkdirs()) {
                                        MediaUtils.ensureNoMediaFile();
                                        String pdfFilePath = downloadFolderPath + "/" + MediaUtils.sanitizeFileName(generatedPdfFileName, true) + ".pdf";
                                        // Progress is reported through the callback that wraps
                                        // this export's dialog; a null file means the download
                                        // failed.
                                        File generatedPdfFile = apiClient.download(downloadUrl, pdfFilePath, apiClient.downloadSession, pdfCallback);
                                        if (generatedPdfFile != null) {
                                            Context context = clientConnector2.context;
                                            AttachmentController.initStatics(context);
                                            String filePath = generatedPdfFile.getAbsolutePath();
                                            String fileType = MediaUtils.getMimeType(filePath);
                                            if (fileType == null) {
                                                fileType = "";
                                            }
                                            // Registers the downloaded file with
                                            // AttachmentController, passing -1L as its second
                                            // argument and the MIME type, or an empty string when
                                            // none is known; the path is recorded only after this
                                            // step.
                                            AttachmentController.addFile(context, -1L, fileType, filePath);
                                            generatedPdfFilePath = pdfFilePath;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // An empty path posts a BackgroundTask of kind 19; a path posts a kind 13 instance
                // that opens the file.
                if (generatedPdfFilePath.isEmpty()) {
                    ((ChatSettingsPagerAdapter) pdfTask.target).activity.runOnUiThread(new BackgroundTask(this, 19));
                } else {
                    ((ChatSettingsPagerAdapter) pdfTask.target).activity.runOnUiThread(new TaskRunnable(13, this, generatedPdfFilePath));
                }
                break;
            }
            // Adds the verification list in the payload to the profile screen.
            case 15: {
                ProfilePagerAdapter profileAdapter = ((StatusUpdateRunnable) target).profile;
                profileAdapter.addVerifications((List) payload);
                break;
            }
            // Each name and job title field is enabled only when the user's value is empty, so
            // values already set cannot be edited; fields that are null are skipped.
            case 16: {
                StatusUpdateRunnable profileAdapter2 = (StatusUpdateRunnable) this.target;
                UserInfo user = (UserInfo) this.payload;
                InputFieldView inputField = profileAdapter2.profile.firstNameField;
                if (inputField != null) {
                    inputField.setEnabled(user.getFirstName().isEmpty());
                }
                InputFieldView inputField2 = profileAdapter2.profile.lastNameField;
                if (inputField2 != null) {
                    inputField2.setEnabled(user.getLastName().isEmpty());
                }
                InputFieldView inputField3 = profileAdapter2.profile.jobTitleField;
                if (inputField3 != null) {
                    inputField3.setEnabled(user.getJobTitle().isEmpty());
                }
                break;
            }
            // Handles a loaded list; the progress panel held by the DispatchTask's target is
            // dismissed first in every case.
            case 17: {
                DispatchTask runnableLoadAvatar2 = (DispatchTask) target;
                ((ProgressPanel) runnableLoadAvatar2.target).dismiss();
                List fileList = (List) payload;
                ProfileButtonListener profileAction = (ProfileButtonListener) runnableLoadAvatar2.holder;
                // Null means loading failed and an empty list means there is nothing to choose,
                // each with its own message; otherwise the list is shown in a dialog.
                if (fileList == null) {
                    DialogUtils.showMessage(profileAction.owner.context, StringResourceIds.list_load_failed);
                } else if (fileList.isEmpty()) {
                    DialogUtils.showMessage(profileAction.owner.context, StringResourceIds.list_empty);
                } else {
                    ProfilePagerAdapter profileScreen = profileAction.owner;
                    // Created once with the activity from the DispatchTask's payload and the
                    // button's view, then reused: later runs only replace its providers, set a
                    // fresh dismiss listener and show it again.
                    if (profileScreen.busyDialog == null) {
                        profileScreen.busyDialog = new ProgressPanel((Activity) runnableLoadAvatar2.payload, profileAction.view, 1, 0);
                    }
                    profileAction.owner.busyDialog.updateProviders(fileList);
                    profileAction.owner.busyDialog.setOnDismissListener(new MenuItemListener(this, 1));
                    profileAction.owner.busyDialog.show();
                }
                break;
            }
            // Saves profile edits with blocking API calls and posts the outcome to the owner's
            // handler. The enabled state of each field, the state kind 16 sets, marks which values
            // are editable.
            case 18: {
                boolean result = false;
                ProfileButtonListener profileButton = (ProfileButtonListener) target;
                ProfilePagerAdapter profileAdapter = profileButton.owner;
                ApiClient clientConnector2 = profileAdapter.accountManager;
                UserInfo profileUserInfo = profileAdapter.userInfo;
                boolean enableInputFirstName = profileAdapter.firstNameField.isEnabled();
                boolean enableInputLastName = profileButton.owner.lastNameField.isEnabled();
                boolean enableInputJobTitle = profileButton.owner.jobTitleField.isEnabled();
                if (profileUserInfo != null) {
                    // With nothing editable there is nothing to send, and the result is true
                    // without any request.
                    if (enableInputFirstName || enableInputLastName || enableInputJobTitle) {
                        ApiClient2 clientWrapper = clientConnector2.api;
                        // The vCard carries all six values from the stored user info, whichever
                        // fields were editable.
                        HashMap<String, String> vCard = new HashMap<>();
                        vCard.put("FIRSTNAME", profileUserInfo.getFirstName());
                        vCard.put("LASTNAME", profileUserInfo.getLastName());
                        vCard.put("BIRTHNAME", profileUserInfo.getBirthName());
                        vCard.put("NICKNAME", profileUserInfo.getNickname());
                        vCard.put("FN", profileUserInfo.getFullName());
                        vCard.put("JOBTITLE", profileUserInfo.getJobTitle());
                        HashMap<String, Object> parameters = new HashMap<>();
                        parameters.put("userJid", profileUserInfo.getJid());
                        parameters.put("vcard", vCard);
                        Object resultObject = null;
                        try {
                            resultObject = clientWrapper.call(parameters, "user", "setVCard");
                        } catch (ApiException exception) {
                        }
                        // A call counts as saved only when it returned a non-String value that is
                        // Boolean true; an ApiException leaves the value null, which counts as
                        // failure.
                        boolean vCardSaved = resultObject != null && !(resultObject instanceof String)
                                ? ((Boolean) resultObject).booleanValue() : false;
                        boolean nameSaved;
                        // setName is sent only when a name field is editable; when neither is, the
                        // name step counts as succeeded.
                        if (enableInputFirstName || enableInputLastName) {
                            HashMap nameParameters = StringUtils.mapOf("userJid", profileUserInfo.getJid(), "name", profileUserInfo.getName());
                            Object nameResultObject = null;
                            try {
                                nameResultObject = clientWrapper.call(nameParameters, "user", "setName");
                            } catch (ApiException exception) {
                            }
                            nameSaved = nameResultObject != null && !(nameResultObject instanceof String)
                                    && ((Boolean) nameResultObject).booleanValue();
                        } else {
                            nameSaved = true;
                        }
                        // The user info is saved locally only when both server steps succeeded; a
                        // null user info leaves the result false.
                        if (nameSaved && vCardSaved) {
                            clientConnector2.database.saveUserInfo(profileUserInfo);
                            result = true;
                        }
                    } else {
                        result = true;
                    }
                }
                // Without a handler the result is dropped and no follow-up runs.
                Handler runnableHandler = profileButton.owner.handler;
                if (runnableHandler != null) {
                    runnableHandler.post(new UiActionTask2(6, this, result));
                    break;
                }
                break;
            }
            // Applies the theme in the payload to the AccountView held by the DispatchTask.
            case 19:
                ((AccountView) ((DispatchTask) target).holder).setTheme((ThemeData) payload);
                break;
            // When posted by kind 21, that runnable is the target here and holds the
            // AttachmentList as its own target.
            case 20: {
                TaskRunnable loadTask = (TaskRunnable) target;
                // When the adapter returns false for the new page and more pages remain, only the
                // placeholder is refreshed. Otherwise the layout is reset before the placeholder
                // is refreshed.
                if (!((AttachmentList) loadTask.target).adapter.addAttachments((List) payload)) {
                    AttachmentList attachmentListAndroid = (AttachmentList) loadTask.target;
                    if (!attachmentListAndroid.allLoaded) {
                        attachmentListAndroid.updatePlaceholder();
                        break;
                    }
                }
                AttachmentList.resetLayout((AttachmentList) loadTask.target);
                ((AttachmentList) loadTask.target).updatePlaceholder();
                break;
            }
            // Loads the next page of attachments. Name sorts use order 1 and date sorts order 2,
            // with descending set for the two descending types. Any sort type other than the three
            // named ones is treated as date descending.
            case 21: {
                AttachmentList attachmentListAndroid = (AttachmentList) target;
                List<Attachment> attachments = new ArrayList<>();
                int sortOrder;
                boolean descending = false;
                SortOrder sortBy = attachmentListAndroid.sortType;
                if (sortBy == SortOrder.NAME_ASCENDING) {
                    sortOrder = 1;
                } else if (sortBy == SortOrder.NAME_DESCENDING) {
                    sortOrder = 1;
                    descending = true;
                } else if (sortBy == SortOrder.DATE_ASCENDING) {
                    sortOrder = 2;
                } else {
                    sortOrder = 2;
                    descending = true;
                }
                try {
                    // Source type 2 loads the chat's attachments and is skipped when no chat is
                    // set; type 3 loads those of the account in the payload; any other type loads
                    // nothing.
                    if (attachmentListAndroid.sourceType == 2) {
                        if (attachmentListAndroid.chat != null) {
                            // page++ is evaluated before the request is made, so the page index
                            // advances even when the request throws.
                            attachments.addAll(attachmentListAndroid.client
                                    .getChatAttachments(attachmentListAndroid.chat,
                                            attachmentListAndroid.page++, sortOrder, descending));
                        }
                    } else if (attachmentListAndroid.sourceType == 3) {
                        attachments.addAll(attachmentListAndroid.client
                                .getAttachments((Account) payload,
                                        attachmentListAndroid.page++, sortOrder, descending));
                    }
                } catch (ApiException exception) {
                    // On an API error a BackgroundTask of kind 26 is posted to the list and the
                    // loading marker is cleared, with allLoaded left as it was.
                    attachmentListAndroid.post(new BackgroundTask(this, 26));
                    attachmentListAndroid.loadingThread = null;
                    return;
                }
                // A sort change while this page loaded makes it stale: it is dropped and the list
                // loads again from page 0 in the new order.
                if (sortBy != attachmentListAndroid.sortType) {
                    attachmentListAndroid.loadingThread = null;
                    attachmentListAndroid.post(attachmentListAndroid::reloadAttachments);
                    return;
                }
                // A short page marks the end: 13 attachments set allLoaded, 20 leave it false for
                // one more request, and a source that loaded nothing also sets it.
                if (attachments.size() < 20) {
                    attachmentListAndroid.allLoaded = true;
                }
                // The page goes to the list's thread as kind 20 with this runnable as target, and
                // loadingThread is cleared after the post.
                attachmentListAndroid.post(new TaskRunnable(20, this, attachments));
                attachmentListAndroid.loadingThread = null;
                break;
            }
            // Shows the decrypted attachment by hiding the overlay and loading the preview from
            // the payload. When keepFile is set and the bubble belongs to a ChatActivity, the
            // attachment is also opened there.
            case 22: {
                AttachmentDecryptTask bodyLoader = (AttachmentDecryptTask) target;
                String decryptedBody = (String) payload;
                bodyLoader.holder.hideOverlay();
                bodyLoader.holder.loadPreview(decryptedBody);
                if (bodyLoader.keepFile) {
                    AttachmentBubble messageView = bodyLoader.holder;
                    Context context = messageView.context;
                    if (context instanceof ChatActivity) {
                        ((ChatActivity) context).openAttachment(messageView.attachment);
                    }
                }
                break;
            }
            // A non-empty body loads the preview and sets pathRequested; an empty body only hides
            // the overlay and leaves the flag as it was.
            case 23: {
                String decryptedBody = (String) payload;
                AttachmentUpdateTask bodyDecryption = (AttachmentUpdateTask) target;
                if (!decryptedBody.isEmpty()) {
                    bodyDecryption.attachmentItem.loadPreview(decryptedBody);
                    bodyDecryption.attachmentItem.pathRequested = true;
                } else {
                    bodyDecryption.attachmentItem.hideOverlay();
                }
                break;
            }
            // Reads the audio duration in milliseconds. A source that cannot be opened, a missing
            // key or an unparsable value leaves it at 0.
            case 24: {
                String audioFilePath = (String) payload;
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                long duration = 0L;
                try {
                    mediaMetadataRetriever.setDataSource(audioFilePath);
                    String durationStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    if (durationStr != null) {
                        duration = Long.parseLong(durationStr);
                    }
                } catch (RuntimeException ignored) {
                    duration = 0L;
                } finally {
                    // Released in every outcome, before the duration is used.
                    releaseRetriever(mediaMetadataRetriever);
                }
                // Only a positive duration is posted to the bubble, as a ChatActionRunnable2 of
                // kind 3; zero posts nothing.
                if (duration > 0L) {
                    ((AttachmentBubble) target).post(new ChatActionRunnable2(3, duration, this));
                    break;
                }
                break;
            }
            // Reads the duration as kind 24 does, but the value, zero included, is stored on the
            // AudioAttachment before anything is posted.
            case 25: {
                AudioAttachment audioAttachment = (AudioAttachment) target;
                String audioFilePath = (String) payload;
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                long duration = 0L;
                try {
                    mediaMetadataRetriever.setDataSource(audioFilePath);
                    String durationStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    if (durationStr != null) {
                        duration = Long.parseLong(durationStr);
                    }
                } catch (RuntimeException ignored) {
                    duration = 0L;
                } finally {
                    releaseRetriever(mediaMetadataRetriever);
                }
                audioAttachment.duration = duration;
                if (duration > 0L) {
                    // For a positive duration the view gets "0:00" and the formatted total
                    // prefixed with a minus sign, through a DispatchTask of kind 17.
                    String timeString = StringUtils.concat("-", MediaUtils.formatDuration(duration));
                    audioAttachment.post(new DispatchTask(17, this, "0:00", timeString));
                    break;
                }
                break;
            }
            // Applies the status type in the payload to the avatar image.
            case 26:
                ((Avatar) target).avatarImage.setStatusType((StatusType) payload);
                break;
            // Reloads the chat by the payload's id. A chat no longer stored leaves the list item
            // untouched; otherwise the item takes the fresh copy and refreshes.
            case 27: {
                Chat chat = DatabaseManager.getInstance().getChat(((Chat) payload).getId());
                if (chat != null) {
                    ChatListItem threadChat = (ChatListItem) target;
                    threadChat.chat = chat;
                    threadChat.refresh();
                    break;
                }
                break;
            }
            // Result of a send, where a null payload means failure. The send button is enabled
            // again in both cases, so a failed send can be retried.
            case 28: {
                MessageDataLoader sendAction = (MessageDataLoader) target;
                sendAction.owner.sendButton.setEnabled(true);
                if ((MessageData) this.payload == null) {
                    DialogUtils.showMessage(sendAction.owner.activity, StringResourceIds.message_send_failed, true, true);
                } else {
                    ChatView chatView = sendAction.owner;
                    // On success the counter rises, the input and pending items are cleared and
                    // the UI updated; then the five saved draft entries for this chat are removed.
                    chatView.messagesSent++;
                    chatView.messageInput.setText("");
                    sendAction.owner.clearPendingItems();
                    sendAction.owner.updateChatUi();
                    Chat chat = sendAction.chat;
                    String chatKey = AppPreferences.getChatKey(chat);
                    // Draft keys are built from the chat key, so an empty key removes nothing.
                    if (!chatKey.isEmpty()) {
                        sendAction.owner.draftPreferences.remove(".draft_message_for_chat_" + chatKey);
                        sendAction.owner.draftPreferences.remove(".draft_attachments_for_chat_" + chatKey);
                        sendAction.owner.draftPreferences.remove(".draft_latitude_for_chat_" + chatKey);
                        sendAction.owner.draftPreferences.remove(".draft_longitude_for_chat_" + chatKey);
                        sendAction.owner.draftPreferences.remove(".draft_lifespan_for_chat_" + chatKey);
                    }
                }
                break;
            }
            // Any kind without its own case, for example 29 or -1, lands here and replaces the
            // adapter's disclaimers with the payload list.
            default: {
                ChatViewTaskRunnable chatsTask = (ChatViewTaskRunnable) this.target;
                MessageAdapter messagesAdapter = chatsTask.chatView.messagesAdapter;
                List wrapperList = (List) this.payload;
                ArrayList chatMessageWrapperList = messagesAdapter.disclaimers;
                // The copy is skipped only when both lists are empty; for example, an old size of
                // 2 and a new size of 0 differ, so the list is cleared. The adapter is rebuilt and
                // notified only while the chat view is visible.
                if (chatMessageWrapperList.size() != wrapperList.size() || wrapperList.size() > 0) {
                    chatMessageWrapperList.clear();
                    chatMessageWrapperList.addAll(wrapperList);
                    if (chatsTask.chatView.visible) {
                        messagesAdapter.rebuildItems();
                        messagesAdapter.notifyDataSetChanged();
                    }
                }
                ChatView chatView = chatsTask.chatView;
                CustomListView listView = chatView.messagesListView;
                if (listView != null) {
                    MessageAdapter currentAdapter = chatView.messagesAdapter;
                    // A visible list that sat at the bottom is moved to the last item so new
                    // entries stay in view; with an empty adapter the position passed is -1.
                    if (chatView.visible && listView.atBottom) {
                        listView.scrollToPositionFromTop(currentAdapter.getCount() - 1, 0);
                    }
                }
            }
        }
    }

    /**
     * Closes the retriever and discards any exception from release, so cleanup in the finally
     * blocks never replaces the duration result.
     */
    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ignored) {
        }
    }

    /**
     * Generic constructor; the caller must pair kind with the target and payload types its case
     * casts to.
     */
    public TaskRunnable(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Builds a kind 7 task; the argument order differs from the stored fields, as the queue goes
     * to payload and the runnable to target.
     */
    public TaskRunnable(SerialExecutor serialQueue, Runnable runnable) {
        this.kind = 7;
        this.payload = serialQueue;
        this.target = runnable;
    }
}
