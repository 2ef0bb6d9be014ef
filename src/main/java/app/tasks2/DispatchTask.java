/*
 * Runs one of many unrelated small jobs, picked by kind, on whatever thread executes it. The jobs
 * include applying a loaded typeface, delivering callback results, rescheduling work, updating
 * message and chat state, loading images, fetching call stream statistics, refreshing audio and
 * chat list views, and routing socket events and packets. Each case casts target, payload and
 * holder to the types it expects. Several cases pass follow-up work to another thread by posting a
 * new task: kind 2 posts a kind 1 task carrying the Callable's result to a Handler, and kinds 14,
 * 15 and 16 post UI tasks with the values they fetched.
 */
package app.tasks2;

import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.work.impl.WorkDatabase;

import app.push.DisclaimerComparator;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.ApiClient2;
import com.rensator.android.library.components.WebImageView;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Attachment;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.model.ThemeData;
import com.rensator.android.library.model.UserInfo;
import com.rensator.android.library.xmpp.XmppConnection;
import com.rensator.messenger.components.AudioAttachment;
import com.google.android.play.core.assetpacks.zzbn;

import app.messaging.BackgroundWorkHelper;
import app.messaging.WorkSpec;

import app.dispatch.TaskRunnable;
import app.dispatch.TextHelper;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import futures.ResultFuture;

import app.emoji.ImageCache;
import app.emoji.ImageDownloadTask;
import app.emoji.CrashReporter;
import app.emoji.CallManager;
import app.emoji.PublishCallback;
import app.emoji.StatusUpdateRunnable;

import owt.base.ActionCallback;
import owt.base.OwtError;
import owt.base.Publication;
import owt.conference.Subscription;

import app.ui.UiActionTask2;

import app.chat.ui.ChatListAdapter2;
import app.chat.ui.ProfileButtonListener;

import work.AppComponent;
import work.ExecutionListener;
import work.SchedulerUtils;
import work.StartStopToken;

import app.work.GcmDispatcher;

import app.ui2.AccountView;
import app.ui2.DeferredTask;
import app.ui2.MainViewTask;

import assets.DialogHolder;
import assets.PackDatabase;
import assets.PackStateManager;

import suppliers.LazyValue;

import app.storage.StorageProvider;

import app.tasks.BackgroundTask;

import callbacks.ResultCallback;

import app.media.CallStream;

import errors.AccountException;
import errors.ApiException;

import util.StringUtils;

import socket.AckCallback;
import socket.SocketClient;
import socket.EngineSocket;

import app.task.TaskRunner;

import app.worker.BackgroundDispatcher;

import packets.Packet;

import transports.Transport;

/**
 * The types of target, payload and holder are tied to kind only through the casts in run. Passing
 * objects of other types fails with ClassCastException when the task runs, not when it is built.
 */
public final class DispatchTask implements Runnable
{
    public final int kind;
    public final Object target;
    public final Object payload;
    public final Object holder;

    /**
     * Takes kind first, then holder before target and payload. The constructor at the end takes
     * the same values in a different order, so a caller must follow the order of the constructor
     * it uses.
     */
    public DispatchTask(int kind, Object holder, Object target, Object payload)
    {
        this.kind = kind;
        this.holder = holder;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void run()
    {
        switch (kind)
        {
            // Applies a typeface to a TextView reached through the StorageProvider's owner. The
            // owner's first slot holds the view weakly and its second slot holds the text state.
            case 0:
            {
                StorageProvider self = (StorageProvider) target;
                Typeface typeface = (Typeface) payload;
                BackgroundWorkHelper helper = (BackgroundWorkHelper) self.owner;

                // With no owner there is no view to update, so the typeface is dropped.
                if (helper == null)
                {
                    return;
                }

                TextHelper state = (TextHelper) helper.second;
                Reference ref = (WeakReference) helper.first;

                // The typeface is stored and applied only while the state still has an async font
                // pending. If the weak reference has been cleared, the typeface is still kept in
                // the state but no view is touched.
                if (state.asyncFontPending)
                {
                    state.fontTypeface = typeface;
                    TextView textView = (TextView) ref.get();
                    if (textView != null)
                    {
                        textView.setTypeface(typeface, state.style);
                    }
                }
                return;
            }

            // Delivers payload to the ResultCallback in target. Kind 2 posts tasks of this kind so
            // that the delivery runs on its Handler's thread.
            case 1:
            {
                ResultCallback consumer = (ResultCallback) target;
                Object result = payload;
                consumer.accept(result);
                return;
            }

            case 2:
            {
                Object result = null;
                try
                {
                    // Any exception from the Callable is swallowed and leaves result null, so the
                    // consumer then receives null instead of an error.
                    result = ((Callable) target).call();
                }
                catch (Exception ignored)
                {
                }

                ResultCallback consumer = (ResultCallback) payload;
                Handler handler = (Handler) holder;
                // Puts this task in holder, consumer in target and result in payload, which are
                // the slots case 1 reads. The delivery then runs on the Handler's thread.
                handler.post(new DispatchTask(1, this, consumer, result));
                return;
            }

            case 3:
            {
                // Starts as true, so the listener is still told true if waiting on the future is
                // interrupted or the future failed.
                boolean verified = true;
                try
                {
                    verified = (Boolean) ((ResultFuture) holder).get();
                }
                catch (InterruptedException | ExecutionException ignore)
                {
                }

                ExecutionListener listener = (ExecutionListener) target;
                listener.onExecuted((WorkSpec) payload, verified);
                return;
            }

            case 4:
            {
                WorkDatabase db = (WorkDatabase) target;
                String jobId = (String) payload;

                // The call on the database with -1L and jobId runs first. Rescheduling then uses
                // the configuration, database and schedulers of the dispatcher's work manager.
                db.w().k(-1L, jobId);

                GcmDispatcher dispatcher = (GcmDispatcher) holder;
                AppComponent component = dispatcher.workManager;
                SchedulerUtils.schedule(component.configuration, component.database, component.schedulers);
                return;
            }

            case 5:
            {
                Object dispatchWrapper = holder;
                AppComponent component = (AppComponent) target;
                // Starts the work named by the token in the component's processor, passing holder
                // along as the second argument.
                component.processor.startWork((StartStopToken) payload, dispatchWrapper);
                return;
            }

            case 6:
            {
                // Marks an incoming message as received in two cases: when it needs no further
                // check, or when the account's live connection already holds it. Any lookup
                // failure or null result ends the task without saving.
                MessageData messageData = (MessageData) target;
                Chat chat = null;
                try
                {
                    chat = messageData.getChat();
                }
                catch (AccountException ignore)
                {
                }

                if (chat == null)
                {
                    return;
                }

                boolean isMulti = chat.isMultiUserChat();
                UserInfo user = null;

                try
                {
                    user = messageData.getUser();
                }
                catch (AccountException ignore)
                {
                }

                if (user == null)
                {
                    return;
                }

                // Messages from blocked users, and every message in a multi-user chat, are marked
                // received and saved at once, skipping the account and connection checks below.
                if (user.isBlocked() || isMulti)
                {
                    messageData.setReceived(true);
                    ApiClient client = (ApiClient) holder;
                    client.database.saveMessageData(messageData);
                    return;
                }

                Account account = null;
                try
                {
                    account = chat.getAccount();
                }
                catch (AccountException ignore)
                {
                }

                // Only the account given in payload is handled. A chat whose account is missing or
                // has a different id is left unchanged.
                if (account == null || account.getId() != ((Account) payload).getId())
                {
                    return;
                }

                ApiClient client = (ApiClient) holder;
                // When the account is not connected, nothing is saved. The message is marked only
                // when the connection finds it by the chat's JID and the message's reference id.
                if (ApiClient.isAccountConnected(account))
                {
                    XmppConnection connection = client.getXmppConnection(account, true);
                    if (connection == null)
                    {
                        return;
                    }

                    if (connection.findMessage(chat.getJid(), messageData.getReferenceId()) != null)
                    {
                        messageData.setReceived(true);
                        client.database.saveMessageData(messageData);
                    }
                }
                return;
            }

            case 7:
            {
                Chat chat = (Chat) target;
                Account account = (Account) payload;
                ApiClient client = (ApiClient) holder;
                // Looks up the chat by its JID for the given account with the flags true and
                // false; the returned value is not used.
                client.findChatByJid(chat.getJid(), account, true, false);
                return;
            }

            case 8:
            {
                // Reports the chat as seen by userJid to the server. It uses the thread JID for
                // multi-user chats and the conversation id otherwise, and on success sets the seen
                // flag on the stored chat.
                boolean isMulti = ((Chat) target).isMultiUserChat();
                ApiClient client = (ApiClient) holder;
                ApiClient2 apiClient2 = client.api;
                Chat dismissChat = (Chat) target;
                String userJid = (String) payload;
                boolean success = false;

                if (isMulti)
                {
                    HashMap params = StringUtils.mapOf(apiClient2, "threadJid", dismissChat.getJid(), "userJid", userJid);
                    try
                    {
                        Object result = apiClient2.call(params, "chat", "setLastSeen");
                        // Only a non-null, non-String Boolean true counts as success. A String
                        // reply, Boolean.FALSE or an ApiException all leave success false.
                        success = result != null && !(result instanceof String) && (Boolean) result;
                    }
                    catch (ApiException ignore)
                    {
                    }
                }
                else
                {
                    ApiClient client2 = (ApiClient) holder;
                    String conversationId = client2.getConversation(dismissChat);

                    // With an empty conversation id no request is made and success stays false.
                    if (!conversationId.isEmpty())
                    {
                        HashMap params = StringUtils.mapOf(apiClient2, "conversation", conversationId, "userJid", userJid);
                        try
                        {
                            Object result = apiClient2.call(params, "chat", "setConversationLastSeen");
                            success = result != null && !(result instanceof String) && (Boolean) result;
                        }
                        catch (ApiException ignore)
                        {
                        }
                    }
                }

                if (success)
                {
                    // The chat is re-read by id from the database and the flag is set on that
                    // copy. If the chat is no longer stored, nothing is saved.
                    Chat updateChat = client.database.getChat(dismissChat.getId());
                    if (updateChat != null)
                    {
                        updateChat.setHasSeen(true);
                        client.saveChat(updateChat);
                    }
                }
                return;
            }

            case 9:
            {
                // A non-empty file path means the image is already on disk, so it is shown in the
                // task's WebImageView and the view is marked initialized. An empty path starts a
                // download of the view's URL instead.
                String filePath = (String) target;

                if (!filePath.isEmpty())
                {
                    BackgroundTask task = (BackgroundTask) holder;
                    WebImageView webImageView = (WebImageView) task.target;
                    WebImageView.showLoadedImage(webImageView, filePath);
                    webImageView.initialized = true;
                }
                else
                {
                    ImageCache imageCache = (ImageCache) payload;
                    BackgroundTask task = (BackgroundTask) holder;
                    WebImageView webImageView = (WebImageView) task.target;
                    String url = webImageView.url;

                    // Calling getClass on a null cache throws NullPointerException here, before
                    // the cache is used in any other way.
                    imageCache.getClass();

                    if (url == null || url.isEmpty())
                    {
                        return;
                    }

                    // The URL is checked and added under the set's own lock, so two concurrent
                    // requests cannot both add the same URL. A request for a URL already in the
                    // set returns here without starting a thread.
                    synchronized (imageCache.pendingDownloads)
                    {
                        if (imageCache.pendingDownloads.contains(url))
                        {
                            return;
                        }
                        imageCache.pendingDownloads.add(url);
                    }

                    // Each download runs on its own new thread, so this task returns without
                    // waiting for it.
                    Thread downloader = new Thread(new ImageDownloadTask(imageCache, url));
                    downloader.start();
                }
                return;
            }

            case 10:
            {
                // Works like kind 9 for an attachment preview held by a TaskRunnable. With an
                // empty path, a fetch starts only if the attachment has a preview, and no
                // duplicate check is made.
                String filePath = (String) target;

                if (!filePath.isEmpty())
                {
                    TaskRunnable task = (TaskRunnable) holder;
                    WebImageView webImageView = (WebImageView) task.target;
                    WebImageView.showLoadedImage(webImageView, filePath);
                    webImageView.initialized = true;
                }
                else
                {
                    ImageCache imageCache = (ImageCache) payload;
                    TaskRunnable task = (TaskRunnable) holder;
                    Attachment attachment = (Attachment) task.payload;

                    imageCache.getClass();

                    if (attachment.getHasPreview())
                    {
                        Thread downloader = new Thread(new StatusUpdateRunnable(imageCache, attachment));
                        downloader.start();
                    }
                }
                return;
            }

            case 11:
            {
                PublishCallback callback = (PublishCallback) holder;
                Account account = (Account) target;
                String sessionId = (String) payload;

                // Sends the account, the session id and the value 3 through the call's API client.
                // A failed send is logged and ends the call; a successful one is only logged.
                boolean sent = callback.owner.call.apiClient.updateWebRtcRoomSession(account, sessionId, 3);

                if (sent)
                {
                    CrashReporter.instance.log("w".concat(".openOwnStream() Sent joined session action"));
                }
                else
                {
                    CrashReporter.instance.log("w".concat(".openOwnStream() Unable to send joined session action"));
                    callback.owner.call.endCall();
                }
                return;
            }

            case 12:
            {
                // Requests statistics for a call stream. It uses the participant's subscription
                // stored under the stream id if there is one. Otherwise it uses the own
                // publication when its id equals the stream id, and failing both it calls the
                // callback's onFailure. A null stream returns without calling the callback at all.
                CallStream stream = (CallStream) target;

                if (stream != null)
                {
                    CallManager manager = (CallManager) holder;
                    Subscription subscription = (Subscription) manager.streamsByParticipant.get(stream.getId());
                    ActionCallback callback = (ActionCallback) payload;

                    if (subscription != null)
                    {
                        subscription.getStats(callback);
                    }
                    else
                    {
                        Publication publication = manager.publication;
                        if (publication != null && publication.id().equals(stream.getId()))
                        {
                            manager.publication.getStats(callback);
                        }
                        else
                        {
                            callback.onFailure(new OwtError("Unable to determine subscription or publication for CallStream: " + stream.getId()));
                        }
                    }
                }
                return;
            }

            case 13:
            {
                String targetId = (String) target;
                String callId = (String) payload;
                CallManager manager = (CallManager) holder;
                // Sends a recording update for the target and call ids with both flags false, on
                // behalf of the manager's account.
                manager.apiClient.setWebRtcRecording(manager.account, targetId, callId, false, false);
                return;
            }

            case 14:
            {
                ProfileButtonListener listener = (ProfileButtonListener) holder;
                // The lookup runs on this thread and its result is posted to the owner's handler
                // as a kind 17 TaskRunnable, so the list is handled on the handler's thread.
                ArrayList members = listener.owner.accountManager.getVerificationServicesByType("user");

                listener.owner.handler.post(new TaskRunnable(17, this, members));
                return;
            }

            case 15:
            {
                ProfileButtonListener listener = (ProfileButtonListener) holder;
                String threadJid = (String) target;

                // The boolean result is posted to the owner's handler as a kind 7 UiActionTask2.
                boolean blockSuccess = listener.owner.accountManager.requestPasswordReset(threadJid);
                listener.owner.handler.post(new UiActionTask2(7, this, blockSuccess));
                return;
            }

            case 16:
            {
                ApiClient apiClient = (ApiClient) target;
                String token = (String) payload;

                // Fetches the theme with the flag true, then posts it to the AccountView as a kind
                // 19 TaskRunnable, so the view receives it on its own thread.
                ThemeData theme = apiClient.fetchTheme(token, true);
                AccountView accountView = (AccountView) holder;
                accountView.post(new TaskRunnable(19, this, theme));
                return;
            }

            case 17:
            {
                TaskRunnable task = (TaskRunnable) holder;
                // Writes the current and remaining time text into the audio attachment's labels,
                // skipping any label that is null. It then calls play again if the player stored
                // for the task's URL reports that it is playing.
                AudioAttachment attachment = (AudioAttachment) task.target;
                if (attachment.currentTimeView != null)
                {
                    attachment.currentTimeView.setText((String) target);
                }
                attachment = (AudioAttachment) task.target;
                if (attachment.remainingTimeView != null)
                {
                    attachment.remainingTimeView.setText((String) payload);
                }

                attachment = (AudioAttachment) task.target;
                String url = (String) task.payload;

                boolean playing = false;
                // Each of these counts as not playing, so play is not called: a null map, a null
                // or empty URL, a missing player, or a player that throws IllegalStateException.
                if (AudioAttachment.playersByUrl != null && url != null && !url.isEmpty())
                {
                    MediaPlayer player = (MediaPlayer) AudioAttachment.playersByUrl.get(url);

                    if (player != null)
                    {
                        try
                        {
                            playing = player.isPlaying();
                        }
                        catch (IllegalStateException ignored)
                        {

                        }
                    }
                }

                if (playing)
                {
                    AudioAttachment.play((AudioAttachment) task.target);
                }
                return;
            }

            case 18:
            {
                // Handles one page of chat search results; target carries the search text the page
                // was loaded for.
                String threadJid = (String) target;

                MainViewTask viewTask = (MainViewTask) holder;

                // Results for a search other than the current search text are stale and ignored
                // entirely.
                if (threadJid.equals(viewTask.mainView.searchText))
                {
                    List threads = (List) payload;

                    // An empty page marks all chats as loaded; any other page advances loadedPage
                    // by one.
                    if (threads.isEmpty())
                    {
                        viewTask.mainView.allChatsLoaded = true;
                    }
                    else
                    {
                        viewTask.mainView.loadedPage++;
                    }

                    ChatListAdapter2 list = viewTask.mainView.chatLoader;
                    if (list != null)
                    {
                        // Clears the adapter's loading state and rebuilds and redraws its items
                        // the first time a page arrives while it is loading.
                        if (list.loading)
                        {
                            list.loading = false;
                            list.rebuildItems();
                            list.notifyDataSetChanged();
                        }

                        // The placeholder shows only when this page is empty and the adapter has
                        // no items.
                        if (threads.isEmpty() && viewTask.mainView.chatLoader.getCount() == 0)
                        {
                            viewTask.mainView.showPlaceholder(true);
                        }
                        else
                        {
                            list = viewTask.mainView.chatLoader;
                            boolean sorted = false;

                            // Adds only threads not already in the entries, and sorts once if any
                            // were added. For example, a page [a, b] with a already listed adds b
                            // and then sorts.
                            if (!threads.isEmpty())
                            {
                                for (Object thread : threads)
                                {
                                    if (!list.entries.contains(thread))
                                    {
                                        list.entries.add(thread);
                                        sorted = true;
                                    }
                                }

                                if (sorted)
                                {
                                    list.sortItems();
                                }
                            }

                            viewTask.mainView.updateListVisibility(false);
                        }
                    }
                }
                return;
            }

            case 19:
            {
                DisclaimerComparator comparator = (DisclaimerComparator) holder;
                comparator.getClass();
                return;
            }

            case 21:
            {
                PackStateManager wrapper = (PackStateManager) target;
                Bundle params = (Bundle) payload;
                zzbn result = (zzbn) holder;

                // Runs a BackgroundWorkHelper over params inside a database transaction. Only if
                // it returns true is a kind 24 DeferredTask posted to the manager's handler and
                // the lazily obtained dialog refreshed.
                PackDatabase group = wrapper.database;
                group.getClass();

                BackgroundWorkHelper helper = new BackgroundWorkHelper(group, params, 9);
                Object swapSuccess = group.runInTransaction(helper);

                if ((Boolean) swapSuccess)
                {
                    DeferredTask restoreTask = new DeferredTask(wrapper, result, 24);
                    wrapper.handler.post(restoreTask);

                    LazyValue mediaManager = (LazyValue) wrapper.dialogProvider;
                    DialogHolder mediaDialog = (DialogHolder) mediaManager.get();
                    mediaDialog.refresh();
                }
                return;
            }

            case 22:
            {
                // Routes an outgoing socket event. Topics found in the static localEvents map are
                // emitted locally; any other topic is sent on a background thread through a
                // TaskRunner.
                String topic = (String) target;
                Object[] args = (Object[]) payload;

                HashMap eventMap = SocketClient.localEvents;
                boolean found = eventMap.containsKey(topic);

                SocketClient client = (SocketClient) holder;
                if (found)
                {
                    SocketClient.emitLocal(client, topic, args);
                }
                else
                {
                    // With empty args, last is -1; the length check below then keeps args[last]
                    // from being read.
                    int last = args.length - 1;
                    AckCallback ack = null;
                    Object[] filtered = args;

                    // A trailing acknowledgement callback is split off from the event arguments
                    if (args.length > 0 && args[last] instanceof AckCallback)
                    {
                        // For args ["hi", ack] the runner gets ["hi"] and ack. Without a trailing
                        // AckCallback all args pass through and ack stays null.
                        Object[] newArgs = new Object[last];
                        for (int i = 0; i < last; i++)
                        {
                            newArgs[i] = args[i];
                        }
                        filtered = newArgs;
                        ack = (AckCallback) args[last];
                    }

                    SocketClient self = (SocketClient) holder;
                    self.getClass();
                    BackgroundDispatcher.execute(new TaskRunner(self, topic, filtered, ack, 9));
                }
                return;
            }

            case 23:
            {
                String content = (String) target;
                Runnable retry = (Runnable) payload;

                EngineSocket transport = (EngineSocket) holder;
                transport.getClass();

                // Wraps the text in a packet of type message and sends it, handing the retry
                // Runnable to sendPacket.
                transport.sendPacket(new Packet(content, "message"), retry);
                return;
            }

            case 24:
            {
                byte[] bytes = (byte[]) target;
                Runnable retry = (Runnable) payload;

                EngineSocket transport = (EngineSocket) holder;
                transport.getClass();

                // Works like kind 23, but for binary content.
                transport.sendPacket(new Packet(bytes, "message"), retry);
                return;
            }

            default:
            {
                // Every kind without its own case lands here, including 20 and any kind above 24.
                // For those, target must be an EngineSocket and payload a Transport array, and
                // only the array's first element is emitted with the upgrade event.
                EngineSocket transport = (EngineSocket) target;
                Transport version = ((Transport[]) payload)[0];

                transport.emit("upgrade", version);
                return;
            }
        }
    }

    /**
     * Sets the same fields as the first constructor, but takes target, payload and holder first
     * and kind last.
     */
    public DispatchTask(Object target, Object payload, Object holder, int kind)
    {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.holder = holder;
    }
}
