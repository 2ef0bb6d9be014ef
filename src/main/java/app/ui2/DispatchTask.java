/*
 * Runs one of many small jobs chosen by an integer action code, with each case casting the untyped
 * target and argument fields to the types it needs. Instances are handed to executors, view queues
 * and UI threads, so each job runs on whatever thread received it. The jobs cover view updates,
 * device-token and chat-like requests, service binding and sign-in steps, a task-result pipeline
 * with continuations and listener callbacks, and an extraction task loop. Some cases post a
 * MainThreadTask, WhiteboardTask or NameToastTask that receives this instance, so that follow-up
 * work runs through a view or activity queue. If the action code does not match the types its case
 * casts to, run throws ClassCastException.
 */
package app.ui2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.ApiClient2;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Attachment;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.DisclaimerData;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.model.UserInfo;
import com.rensator.android.library.xmpp.XmppConnection;
import com.rensator.android.library.xmpp.extensions.LikedExtension;
import com.rensator.messenger.components.AttachmentList;
import com.rensator.messenger.components.CustomActionBar;
import com.rensator.messenger.components.MainView;
import com.rensator.messenger.components.WhiteboardView;
import com.rensator.messenger.services.ChatService;

import accounts.AccountAccessor;
import accounts.AccountAccessorProxy;
import accounts.AccountAccessorStub;
import accounts.ResolveAccountResponse;
import errors.AccountException;
import errors.ApiException;
import binder.BundleCall;
import binder.MessengerProxy;
import builders.ClientFactory;
import app.config.AppConfig;
import connection.ApiKey;
import connection.ApiManager;
import connection.ClientConnection;
import connection.ServiceConnectionState;
import connection.SignInHandler;
import events.ListenerRegistry;
import executors.DirectExecutor;
import extraction.ChunkTask;
import extraction.Checks;
import extraction.ExtractionController;
import extraction.ExtractionService;
import extraction.ExtractionTask;
import extraction.ExtractorLoop;
import extraction.FinishTask;
import extraction.FinishTaskRunner;
import extraction.IntentDispatcher;
import extraction.MergeTask;
import extraction.MergeTaskRunner;
import extraction.PackTask;
import extraction.SessionException;
import extraction.SessionStore;
import extraction.SliceTask;
import extraction.VerifyTask;
import util.StringUtils;
import views.ProfilePhotoView;
import ipc.ConnectionTask;
import ipc.MessengerConnection;
import ipc.PendingRequest;
import ipc.RequestException;
import org.jxmpp.jid.Jid;
import lazy.LazyServiceProvider;
import lazy.ServiceProvider;
import app.attachments.NameToastTask;
import logging.Logger;
import t1.BaseActivity;
import app.media.MediaUtils;
import app.model.ChatType;
import app.model.StatusType;
import app.chat.ui.ChatListAdapter2;
import listeners.CompletionListener;
import playtasks.PlayListenerEntry;
import playtasks.PlaySuccessListener;
import popup.DismissListener;
import app.device.LocationPushManager;
import remote.RemoteClient;
import results.ConnectionStatus;
import signin.SignInResponse;
import tasks.RoomData;
import tasks.CompleteListener;
import tasks.ContinuationTask;
import tasks.ExecutionFailure;
import tasks.ExecutorHolder;
import tasks.FailureListener;
import tasks.ListenerEntry;
import tasks.ResultContinuation;
import tasks.SuccessListener;
import tasks.TaskCallback;
import tasks.TaskResult;
import app.text.TextUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;

public final class DispatchTask implements Runnable {

    /**
     * Picks the case in run. Codes 0 to 28 each have their own case, and any other value falls to
     * the default, which notifies a play success listener.
     */
    public final int action;
    /**
     * The object the job acts on. Its type depends on the action: for example a view for 0, an
     * IBinder for 11, a Bundle for 23.
     */
    public final Object target;
    /**
     * The data the job uses or the object that owns the work. Its type also varies by action, and
     * for 11, 12 and 23 to 27 it is the owner while target is the data.
     */
    public final Object argument;

    /**
     * Stores the three values unchanged; no check is made that the action matches their types.
     */
    public DispatchTask(int action, Object target, Object argument) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Fails a request that got no answer in time. The lookup, removal and failure happen under the
     * connection's lock. If the id is no longer pending, nothing is done. Otherwise the request is
     * removed before it is failed, so it is no longer in pendingRequests when fail runs, and
     * unbindIfIdle is then called on the connection.
     */
    private final void timeOutRequest() {
        MessengerConnection connection = (MessengerConnection) argument;
        int requestId = ((PendingRequest) target).requestId;
        synchronized (connection) {
            PendingRequest request = (PendingRequest) connection.pendingRequests.get(requestId);
            if (request != null) {
                connection.pendingRequests.remove(requestId);
                request.fail(new RequestException("Timed out waiting for response", null));
                connection.unbindIfIdle();
            }
        }
    }

    /**
     * Hands the whole TaskResult to a complete listener. The null check and the call both happen
     * under the entry payload's lock, so the listener that is checked is the one that is called. A
     * null listener means nothing is called.
     */
    private final void notifyComplete() {
        synchronized (((ListenerEntry) target).payload) {
            CompleteListener listener = (CompleteListener) ((ListenerEntry) target).listener;
            if (listener != null) {
                listener.onComplete((TaskResult) argument);
            }
        }
    }

    /**
     * Passes the result's exception to a failure listener under the same lock. checkNotNull makes
     * a missing exception fail here, before the listener is called.
     */
    private final void notifyFailure() {
        synchronized (((ListenerEntry) target).payload) {
            FailureListener listener = (FailureListener) ((ListenerEntry) target).listener;
            if (listener != null) {
                Exception exception = ((TaskResult) argument).getException();
                Checks.checkNotNull(exception);
                listener.onFailure(exception);
            }
        }
    }

    /**
     * Passes the unwrapped result value, not the TaskResult, to a success listener under the entry
     * payload's lock.
     */
    private final void notifySuccess() {
        synchronized (((ListenerEntry) target).payload) {
            SuccessListener listener = (SuccessListener) ((ListenerEntry) target).listener;
            if (listener != null) {
                listener.onSuccess(((TaskResult) argument).getResult());
            }
        }
    }

    /**
     * Takes a copy of the registry's listener set while holding the registry's lock and iterates
     * over the copy.
     */
    private final void notifyListeners() {
        ListenerRegistry registry = (ExtractionController) argument;
        synchronized (registry) {
            Iterator iterator = new HashSet<>(registry.listeners).iterator();
            if (iterator.hasNext()) {
                StringUtils.requireInstance(iterator.next());
                throw null;
            }
        }
    }

    /**
     * Same pattern as notifyComplete, but guarded by the PlayListenerEntry's lock and given a
     * RoomData.
     */
    private final void notifyPlayComplete() {
        synchronized (((PlayListenerEntry) target).lock) {
            CompletionListener listener = (CompletionListener) ((PlayListenerEntry) target).listener;
            if (listener != null) {
                listener.onComplete((RoomData) argument);
            }
        }
    }

    /**
     * Passes RoomData.getResult() to a play success listener while holding the entry's lock.
     */
    private final void notifyPlaySuccess() {
        synchronized (((PlayListenerEntry) target).lock) {
            PlaySuccessListener listener = (PlaySuccessListener) ((PlayListenerEntry) target).listener;
            if (listener != null) {
                listener.onSuccess(((RoomData) argument).getResult());
            }
        }
    }

    /**
     * Each case returns right after its own work, so no case falls through into the next one.
     */
    @Override
    public final void run() {
        switch (action) {
            case 0:
                ((CustomActionBar) target).statusView.setStatusType((StatusType) argument);
                return;
            case 1:
                ((DisclaimerView) target).setDisclaimerData((DisclaimerData) argument);
                return;
            // Sends the chosen presence for the current account. When sendPresence returns false,
            // it posts a MainThreadTask with code 23 to the main view, carrying this task.
            case 2: {
                DismissListener callback = (DismissListener) target;
                MainView mainView = ((MainViewClickListener) callback.owner).mainView;
                if (!mainView.sessionManager.sendPresence(mainView.currentAccount, (StatusType) argument, true)) {
                    ((MainViewClickListener) callback.owner).mainView.post(new MainThreadTask(this, 23));
                }
                return;
            }
            // Removes one message everywhere it is shown: its attachments are dropped from the
            // attachment list by reference id, and the message is removed from the loader's
            // entries. Either step is skipped when its holder is null.
            case 3: {
                MainView mainView = (MainView) target;
                AttachmentList list = mainView.attachmentList;
                if (list != null) {
                    list.removeAttachmentsByReference(((MessageData) argument).getReferenceId());
                }
                ChatListAdapter2 pendingMessages = mainView.chatLoader;
                if (pendingMessages != null) {
                    MessageData data = (MessageData) argument;
                    pendingMessages.entries.remove(data);
                    // The selection is cleared if it pointed at the removed message, so it never
                    // refers to an entry that is gone.
                    if (pendingMessages.selectedItem == data) {
                        pendingMessages.selectedItem = null;
                    }
                    pendingMessages.sortItems();
                }
                return;
            }
            // Decodes the image at the given path, using half the screen size as the target. For
            // example, a 1080x1920 display asks for 540x960. It then posts a MainThreadTask with
            // code 26 to the view, which receives this task.
            case 4: {
                ProfilePhotoView view = (ProfilePhotoView) target;
                String path = (String) argument;
                view.bitmap = MediaUtils.decodeSampledBitmap(view.context.getResources().getDisplayMetrics().widthPixels / 2,
                        view.context.getResources().getDisplayMetrics().heightPixels / 2, path);
                view.post(new MainThreadTask(this, 26));
                return;
            }
            case 5:
                ((UserThumbnail) target).setUserInfo((UserInfo) argument);
                return;
            // Fetches the chat's whiteboard URL into the view. On success it posts WhiteboardTask
            // 0 to the view, and on an ApiException it posts WhiteboardTask 1, so the view is
            // notified either way.
            case 6: {
                WhiteboardView view = (WhiteboardView) target;
                try {
                    view.pageUrl = view.apiClient.fetchWhiteboardUrl((Chat) argument);
                    view.post(new WhiteboardTask(this, 0));
                } catch (ApiException e) {
                    view.post(new WhiteboardTask(this, 1));
                }
                return;
            }
            // Registers a device token with the server. The token counts as registered only if it
            // is non-empty and the call returns a response that is neither null nor a String. A
            // null or empty token, an ApiException (which leaves response null), or a String
            // response all leave registered false.
            case 7: {
                LocationPushManager manager = (LocationPushManager) target;
                ApiClient client = manager.client;
                String token = (String) argument;
                boolean registered = true;
                if (token != null && !token.isEmpty()) {
                    String deviceId = app.media.CipherHelper.deviceId;
                    ApiClient2 restClient = client.restClient;
                    HashMap map = StringUtils.mapOf(restClient, "device", deviceId, "token", token);
                    Object response = null;
                    try {
                        response = restClient.call(map, "user", "addDeviceToken");
                    } catch (ApiException e) {
                        // a failed request leaves the token unregistered
                    }
                    if (response == null || response instanceof String) {
                        registered = false;
                    }
                } else {
                    registered = false;
                }
                // lastRegisterTime moves forward only on a registration that counts as successful,
                // so a failed attempt leaves the previous time in place.
                if (registered) {
                    manager.lastRegisterTime = System.currentTimeMillis();
                }
                // The wake lock taken for the token request is released on every path.
                manager.setWakeLockHeld(false);
                return;
            }
            case 8:
                ((ApiClient) argument).disconnect(false);
                return;
            case 9:
                // Starts the attachment download through the service client that the ChatService
                // hands back.
                ChatService.getServiceClient((ChatService) target).downloadAttachment((Attachment) argument);
                return;
            // Sends a "liked" marker for a message over XMPP and then shows a toast on the UI
            // thread. The account found first is used only to resolve mentions in the toast text,
            // and a missing chat or account leaves it null.
            case 10: {
                MessageData data = (MessageData) argument;
                Chat chat = null;
                try {
                    chat = data.getChat();
                } catch (AccountException e) {
                    // no chat available
                }
                Account account;
                if (chat != null) {
                    try {
                        account = chat.getAccount();
                    } catch (AccountException e) {
                        account = null;
                    }
                } else {
                    account = null;
                }
                Activity activity = (BaseActivity) target;
                ApiClient client = ApiClient.getInstance(activity);
                boolean liked = false;
                if (data != null) {
                    Chat likedChat = null;
                    try {
                        likedChat = data.getChat();
                    } catch (AccountException e) {
                        // no chat available
                    }
                    if (likedChat != null) {
                        Account likedAccount = null;
                        try {
                            likedAccount = likedChat.getAccount();
                        } catch (AccountException e) {
                            // no account available
                        }
                        // A like is attempted only when the account both allows likes and has the
                        // like feature enabled, and a connection can be obtained for it.
                        if (likedAccount != null && (likedAccount.getCanLike() && likedAccount.getFeatureLike())) {
                            XmppConnection connection = client.getXmppConnection(likedAccount, true);
                            if (connection != null) {
                                // For a group chat, a stanza carrying a LikedExtension with the
                                // message's reference id is built from the joined multi-user chat.
                                // It is sent only when both our own JID and that room are known.
                                if (likedChat.getType() == ChatType.GROUP) {
                                    String jid = likedChat.getJid();
                                    String referenceId = data.getReferenceId();
                                    Jid sender = connection.getJid();
                                    MultiUserChat groupChat;
                                    String sentId;
                                    if (sender != null && (groupChat = connection.getMucChat(jid)) != null) {
                                        Message message = groupChat.createMessage();
                                        message.setStanzaId(XmppConnection.generateStanzaId());
                                        message.setFrom(sender);
                                        message.addExtension(new LikedExtension(referenceId));
                                        sentId = connection.sendMucMessage(message, groupChat);
                                    } else {
                                        sentId = null;
                                    }
                                    // The like counts only if sending returned a stanza id.
                                    liked = sentId != null;
                                } else if (!client.getConversation(likedChat).isEmpty()) {
                                    String jid = likedChat.getJid();
                                    String referenceId = data.getReferenceId();
                                    Jid sender = connection.getJid();
                                    String sentId;
                                    if (sender == null) {
                                        sentId = null;
                                    } else {
                                        Message message = new Message();
                                        message.setStanzaId(XmppConnection.generateStanzaId());
                                        message.setFrom(sender);
                                        message.setType(Message.Type.chat);
                                        message.addExtension(new LikedExtension(referenceId));
                                        sentId = connection.sendMessage(message, jid);
                                    }
                                    liked = sentId != null;
                                }
                            }
                        }
                    }
                }
                // The toast text is the message with mentions replaced in both branches. Only the
                // NameToastTask code differs: 0 after a sent like, 1 otherwise.
                if (liked) {
                    String text = TextUtil.replaceMentions(activity, data.getMessage(), account, null);
                    activity.runOnUiThread(new NameToastTask(this, text, 0));
                } else {
                    String text = TextUtil.replaceMentions(activity, data.getMessage(), account, null);
                    activity.runOnUiThread(new NameToastTask(this, text, 1));
                }
                return;
            }
            // Receives the bound service binder for a MessengerConnection while holding the
            // connection's lock. A null binder, or a RemoteException while building the
            // MessengerProxy, fails the connection with code 0 and leaves state unchanged.
            // Otherwise state becomes 2 and a ConnectionTask with code 1 is queued on the client's
            // executor.
            case 11: {
                MessengerConnection connection = (MessengerConnection) argument;
                IBinder binder = (IBinder) target;
                synchronized (connection) {
                    if (binder == null) {
                        connection.fail(0, "Null service connection");
                    } else {
                        try {
                            connection.messenger = new MessengerProxy(binder);
                        } catch (RemoteException e) {
                            connection.fail(0, e.getMessage());
                            return;
                        }
                        connection.state = 2;
                        ((ScheduledExecutorService) connection.client.executor).execute(new ConnectionTask(connection, 1));
                    }
                }
                return;
            }
            case 12:
                timeOutRequest();
                return;
            // Handles the result of connecting a client that is registered in the manager under
            // the state's api key. If no client is registered for that key, nothing is done.
            case 13: {
                ServiceConnectionState state = (ServiceConnectionState) target;
                ClientConnection connection = (ClientConnection) ((ApiManager) state.manager).clients.get((ApiKey) state.apiKey);
                if (connection != null) {
                    ConnectionStatus result = (ConnectionStatus) argument;
                    if (result.statusCode == 0) {
                        state.connected = true;
                        // For clients that need an account, the remote service is requested here
                        // only if case 14 has already stored an accessor. Otherwise case 14 makes
                        // the request once the accessor arrives, because it checks connected.
                        // Whichever of the two runs second makes the call.
                        if (((RemoteClient) state.client).requiresAccount()) {
                            if (state.connected) {
                                AccountAccessor accessor = (AccountAccessor) state.accountAccessor;
                                if (accessor != null) {
                                    ((RemoteClient) state.client).getRemoteService(accessor, (Set) state.scopes);
                                }
                            }
                        } else {
                            // Clients without an account request the service with a null accessor
                            // and their own scopes. A SecurityException disconnects the client and
                            // reports status 10 as a connection failure.
                            try {
                                Object client = state.client;
                                ((RemoteClient) client).getRemoteService(null, ((RemoteClient) client).getScopes());
                            } catch (SecurityException e) {
                                ((RemoteClient) state.client).disconnect("Failed to get service from broker.");
                                connection.onConnectionFailed(new ConnectionStatus(10), null);
                            }
                        }
                    } else {
                        // Any nonzero status code is forwarded unchanged as a connection failure.
                        connection.onConnectionFailed(result, null);
                    }
                }
                return;
            }
            // Handles a sign-in response. A successful sign-in still fails if the nested
            // resolve-account result is nonzero; in that case the problem is logged, the failure
            // is reported and the sign-in client is disconnected. The sign-in client is
            // disconnected on every path through this case.
            case 14: {
                SignInHandler handler = (SignInHandler) target;
                SignInResponse response = (SignInResponse) argument;
                ClientFactory factory = SignInHandler.clientFactory;
                ConnectionStatus status = response.status;
                if (status.statusCode == 0) {
                    ResolveAccountResponse resolveResponse = response.resolveResponse;
                    Checks.checkNotNull(resolveResponse);
                    ConnectionStatus resolveResult = resolveResponse.result;
                    if (resolveResult.statusCode != 0) {
                        String text = String.valueOf(resolveResult);
                        Exception e = new Exception();
                        Log.wtf("SignInCoordinator", "Sign-in succeeded with resolve account failure: ".concat(text),
                                e);
                        handler.connectionState.onFailure(resolveResult);
                        handler.signInClient.disconnect();
                        return;
                    }
                    ServiceConnectionState state = handler.connectionState;
                    IBinder binder = resolveResponse.accessorBinder;
                    AccountAccessor accessor = null;
                    // The accessor is the binder's local interface when it already implements
                    // AccountAccessor, and otherwise a proxy around the binder. A null binder
                    // leaves it null.
                    if (binder != null) {
                        int stubCode = AccountAccessorStub.code;
                        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
                        if (localInterface instanceof AccountAccessor) {
                            accessor = (AccountAccessor) localInterface;
                        } else {
                            accessor = new AccountAccessorProxy(binder);
                        }
                    }
                    Set scopes;
                    // The accessor and scopes are stored only when both are present, so that case
                    // 13 can use them later. The remote service is requested now only if the
                    // connection has already succeeded. If either is missing, the failure is
                    // reported as status 4.
                    if (accessor != null && (scopes = handler.scopes) != null) {
                        state.accountAccessor = accessor;
                        state.scopes = scopes;
                        if (state.connected) {
                            ((RemoteClient) state.client).getRemoteService(accessor, (Set) scopes);
                        }
                    } else {
                        Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
                        state.onFailure(new ConnectionStatus(4));
                    }
                } else {
                    handler.connectionState.onFailure(status);
                }
                handler.signInClient.disconnect();
                return;
            }
            case 15:
                return;
            // Runs a value-producing continuation. A canceled input cancels the dependent result
            // without calling the continuation. An ExecutionFailure passes on its cause when that
            // cause is an Exception, and otherwise passes itself. Any other Exception is stored as
            // the failure, and a normal return becomes the result value.
            case 16:
                if (((TaskResult) argument).canceled) {
                    ((ContinuationTask) target).result.cancel();
                } else {
                    Object value;
                    try {
                        value = ((ContinuationTask) target).continuation.then((TaskResult) argument);
                    } catch (ExecutionFailure e) {
                        if (e.getCause() instanceof Exception) {
                            ((ContinuationTask) target).result.setException((Exception) e.getCause());
                            return;
                        }
                        ((ContinuationTask) target).result.setException(e);
                        return;
                    } catch (Exception e) {
                        ((ContinuationTask) target).result.setException(e);
                        return;
                    }
                    ((ContinuationTask) target).result.setResult(value);
                }
                return;
            // Runs a continuation that returns another TaskResult and links the two. Exceptions
            // are unwrapped as in case 16. A null return fails with a NullPointerException.
            case 17: {
                ContinuationTask continuationTask = (ContinuationTask) target;
                TaskResult next;
                try {
                    next = (TaskResult) continuationTask.continuation.then((TaskResult) argument);
                } catch (ExecutionFailure e) {
                    if (e.getCause() instanceof Exception) {
                        continuationTask.result.setException((Exception) e.getCause());
                        return;
                    }
                    continuationTask.result.setException(e);
                    return;
                } catch (Exception e) {
                    continuationTask.result.setException(e);
                    return;
                }
                if (next == null) {
                    continuationTask.onFailure(new NullPointerException("Continuation returned null"));
                } else {
                    // The continuation task is added as success and failure listener on the
                    // returned task using the direct executor. It is also queued as a
                    // ListenerEntry, and the queue is flushed, so its outcome reaches the
                    // continuation task.
                    DirectExecutor executor = ExecutorHolder.direct;
                    next.addSuccessListener(executor, continuationTask);
                    next.addFailureListener(executor, continuationTask);
                    ListenerEntry entry = new ListenerEntry(executor, (TaskCallback) continuationTask);
                    next.listenerQueue.add(entry);
                    next.flushListeners();
                }
                return;
            }
            case 18:
                notifyComplete();
                return;
            case 19:
                notifyFailure();
                return;
            case 20:
                notifySuccess();
                return;
            // Like case 17, but the continuation receives the unwrapped result value. A
            // CancellationException thrown by the continuation is reported as a cancellation
            // rather than a failure.
            case 21: {
                ListenerEntry entry = (ListenerEntry) target;
                TaskResult next;
                try {
                    next = ((ResultContinuation) entry.payload).then(((TaskResult) argument).getResult());
                } catch (ExecutionFailure e) {
                    if (e.getCause() instanceof Exception) {
                        entry.onFailure((Exception) e.getCause());
                        return;
                    }
                    entry.onFailure(e);
                    return;
                } catch (CancellationException e) {
                    entry.onCanceled();
                    return;
                } catch (Exception e) {
                    entry.onFailure(e);
                    return;
                }
                if (next == null) {
                    entry.onFailure(new NullPointerException("Continuation returned null"));
                } else {
                    DirectExecutor executor = ExecutorHolder.direct;
                    next.addSuccessListener(executor, entry);
                    next.addFailureListener(executor, entry);
                    ListenerEntry nextEntry = new ListenerEntry(executor, (TaskCallback) entry);
                    next.listenerQueue.add(nextEntry);
                    next.flushListeners();
                }
                return;
            }
            // Runs the Callable and stores its return value in the result. Throwables that are not
            // Exceptions are wrapped in a RuntimeException, so the result always receives an
            // Exception.
            case 22: {
                TaskResult result = (TaskResult) argument;
                try {
                    result.setResult(((Callable) target).call());
                } catch (Exception e) {
                    result.setException(e);
                } catch (Throwable t) {
                    result.setException(new RuntimeException(t));
                }
                return;
            }
            // Runs the extraction loop only when the locked BundleCall with code 9 returns true.
            // The looping flag's compare-and-set lets only one caller loop at a time, and a
            // concurrent caller just logs a warning and returns.
            case 23: {
                ExtractionController controller = (ExtractionController) argument;
                Bundle bundle = (Bundle) target;
                SessionStore store = controller.sessionStore;
                if ((Boolean) store.runLocked(new BundleCall(store, bundle, 9))) {
                    ExtractorLoop loop = controller.extractorLoop;
                    ServiceProvider serviceProvider = loop.serviceProvider;
                    Object[] noArgs = new Object[0];
                    Logger logger = ExtractorLoop.LOG;
                    logger.info("Run extractor loop", noArgs);
                    AtomicBoolean looping = loop.looping;
                    if (looping.compareAndSet(false, true)) {
                        // Takes tasks until the source returns null. A SessionException also ends
                        // the loop. Before it does, when the exception carries a session id of 0
                        // or more, that session is reported to the extraction service and failed.
                        while (true) {
                            ExtractionTask task;
                            try {
                                task = loop.taskSource.next();
                            } catch (SessionException e) {
                                logger.error("Error while getting next extraction task: %s", e.getMessage());
                                int sessionId = e.sessionId;
                                if (sessionId >= 0) {
                                    ((ExtractionService) ((LazyServiceProvider) serviceProvider).get()).reportFailure(sessionId);
                                    loop.failSession(sessionId, e);
                                }
                                task = null;
                            }
                            if (task == null) {
                                break;
                            }
                            try {
                                // Each task goes to the handler that matches its type. A task of
                                // an unknown type is logged and skipped.
                                if (task instanceof ChunkTask) {
                                    loop.chunkHandler.handle((ChunkTask) task);
                                    continue;
                                }
                                if (task instanceof SliceTask) {
                                    loop.sliceHandler.handle((SliceTask) task);
                                    continue;
                                }
                                if (task instanceof PackTask) {
                                    loop.packHandler.handle((PackTask) task);
                                    continue;
                                }
                                if (task instanceof MergeTask) {
                                    loop.mergeHandler.handle((MergeTask) task);
                                    continue;
                                }
                                if (task instanceof VerifyTask) {
                                    loop.verifyHandler.handle((VerifyTask) task);
                                    continue;
                                }
                                if (task instanceof FinishTask) {
                                    loop.finishHandler.handle((FinishTask) task);
                                    continue;
                                }
                                logger.error("Unknown task type: %s", task.getClass().getName());
                            } catch (Exception e) {
                                logger.error("Error during extraction task: %s", e.getMessage());
                                ((ExtractionService) ((LazyServiceProvider) serviceProvider).get()).reportFailure(task.sessionId);
                                loop.failSession(task.sessionId, e);
                            }
                        }
                        // The flag is cleared once the loop ends, so a later call can start the
                        // loop again.
                        looping.set(false);
                        return;
                    }
                    logger.warn("runLoop already looping; return");
                }
                return;
            }
            case 24:
                notifyListeners();
                return;
            // Passes the Intent to the dispatcher's handler on whatever thread runs this task.
            case 25: {
                IntentDispatcher dispatcher = (IntentDispatcher) argument;
                Intent intent = (Intent) target;
                dispatcher.handler.handle(intent);
                return;
            }
            // Writes a merge task's content to the runner's store under the task's name. Length
            // comes first in the update call.
            case 26: {
                MergeTaskRunner runner = (MergeTaskRunner) argument;
                MergeTask task = (MergeTask) target;
                String name = task.name;
                long length = task.length;
                runner.store.update(length, task.content, name);
                return;
            }
            // Same store update as case 26, for a finish task.
            case 27: {
                FinishTaskRunner runner = (FinishTaskRunner) argument;
                FinishTask task = (FinishTask) target;
                String name = task.name;
                long length = task.length;
                runner.store.update(length, task.content, name);
                return;
            }
            case 28:
                notifyPlayComplete();
                return;
            // Any code that has no case of its own, including 29 and above, ends up here.
            default:
                notifyPlaySuccess();
                return;
        }
    }

    /**
     * Stores the same three values as the other constructor, but takes them in reverse order.
     * Callers passing (Object, Object, int) get this overload, with the argument value first and
     * the target second.
     */
    public DispatchTask(Object argument, Object target, int action) {
        this.action = action;
        this.argument = argument;
        this.target = target;
    }
}
