/*
 * Connects the app's local store to the chat server. Server answers parsed by ApiClient2 flow into
 * a few merge methods: saveChat for chats, updateUser for users, processMessage for messages and
 * saveAttachment for attachments. These reuse stored row ids and post MessageBus events, most of
 * them only while the account's company is active. Every login path stores a device pin hash as
 * .checksum_code and then calls persist, which checks that hash, syncs accounts and starts
 * ServiceStartRunnable; connect wraps persist and then schedules XMPP reconnects with a growing
 * delay on a private handler thread. disconnect stops the TaskExecutor first, so syncs and retry
 * loops that poll it return early. Attachment files are stored encrypted under MediaUtils.baseDir
 * with filler bytes whose count sits in the last byte, and exportAttachment strips that filler
 * again.
 */
package com.rensator.android.library;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;

import app.config.AppConfig;
import app.emoji.AccountFeatures;
import app.emoji.AppPreferences;
import app.emoji.CrashReporter;
import app.emoji.ImageCache;
import app.emoji.MessageBus;
import app.errors.InvalidAttachmentException;
import app.media.CipherHelper;
import app.media.MediaUtils;
import app.media.ProgressFileOutputStream;
import app.media.TaskExecutor;
import app.media.TlsSocketFactory;
import app.model.StatusType;
import app.model.UserType;
import app.store.DatabaseManager;
import config.LogSettings;
import app.tasks.ChatSyncRunnable;
import app.tasks2.DispatchTask;
import app.text.TextUtil;
import app.types.ChecksumStatus;
import app.model.ItemKind;
import com.rensator.android.library.controllers.AttachmentController;
import com.rensator.android.library.controllers.LifespanController;
import com.rensator.android.library.messages.AccountStatusMessage;
import com.rensator.android.library.messages.AttachmentMessage;
import com.rensator.android.library.messages.CallStatusMessage;
import com.rensator.android.library.messages.ChatStatusMessage;
import com.rensator.android.library.messages.ComposingMessage;
import com.rensator.android.library.messages.ConnectionMessage;
import com.rensator.android.library.messages.DisclaimerUpdateMessage;
import com.rensator.android.library.messages.ExceptionMessage;
import com.rensator.android.library.messages.ImageMessage;
import com.rensator.android.library.messages.MessageStatusMessage;
import com.rensator.android.library.messages.PresenceMessage;
import com.rensator.android.library.messages.UserStatusMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Attachment;
import com.rensator.android.library.model.Attachment_;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.ChatDisclaimer;
import com.rensator.android.library.model.ChatDisclaimer_;
import com.rensator.android.library.model.ChatMember;
import com.rensator.android.library.model.Chat_;
import com.rensator.android.library.model.Company;
import com.rensator.android.library.model.Company_;
import com.rensator.android.library.model.DisclaimerData;
import com.rensator.android.library.model.DisclaimerData_;
import com.rensator.android.library.model.IdentityProvider;
import com.rensator.android.library.model.IdentityProvider_;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.model.MessageData_;
import com.rensator.android.library.model.MessagePayload;
import com.rensator.android.library.model.MessagePayloadAnswer;
import com.rensator.android.library.model.MessagePayloadOption;
import com.rensator.android.library.model.MessagePayloadOption_;
import com.rensator.android.library.model.MessagePayloadUser;
import com.rensator.android.library.model.MessagePayloadUser_;
import com.rensator.android.library.model.ThemeData;
import com.rensator.android.library.model.ThemeData_;
import com.rensator.android.library.model.UserInfo;
import com.rensator.android.library.model.UserInfo_;
import com.rensator.android.library.model.Verification;
import com.rensator.android.library.model.Verification_;
import com.rensator.android.library.xmpp.XmppConnection;
import com.rensator.android.library.xmpp.extensions.AcceptedExtension;
import com.rensator.android.library.xmpp.extensions.AnswerExtension;
import com.rensator.android.library.xmpp.extensions.DeletedExtension;
import com.rensator.android.library.xmpp.extensions.LikedExtension;
import com.rensator.android.library.xmpp.extensions.RejectedExtension;
import model.CallConfig;
import config.InviteUser;
import model.ParticipantInfo;
import model.RoomData;
import app.types.ChatMemberType;
import errors.AccountException;
import errors.ApiException;
import errors.ErrorInfo;
import io.objectbox.Box;
import io.objectbox.Cursor;
import io.objectbox.exception.DbException;
import io.objectbox.query.QueryBuilder;
import j3.SamlLoginResult;
import listeners.LifespanListener;
import listeners.ChatListener2;
import listeners.ConnectionListener;
import app.model.ChatFlag;
import app.model.VerificationType;
import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import app.model.ChatType;
import app.model.MessageStatus;
import types.MessageType;
import types.PayloadType;
import colors.ColorUtils;
import com.rensator.messenger.services.ChatService;
import util.StringUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.net.ssl.HttpsURLConnection;

/**
 * Server requests for chats, users, accounts, verifications and WebRTC rooms. Each method writes
 * what the server returns into the local database. Most methods catch ApiException and report
 * failure as null, false or an empty list.
 *
 * This class is passed as the chat listener to every XmppConnection it creates.
 *
 * Bridges server calls made through apiClient with the local database. Most chat and payload
 * updates are synchronized on this instance, so message handlers running on different threads do
 * not interleave their reads and writes.
 *
 * The synchronized methods share the instance lock, so saving chats and handling payload messages
 * never run at the same time on one instance.
 *
 * Many methods here synchronize on this instance, while composingMap and presenceMap are also
 * locked on themselves where they are iterated or cleared, so a method holding the instance lock
 * can still contend for the map locks.
 */
public final class ApiClient implements listeners.ChatListener2, listeners.LifespanListener, listeners.ConnectionListener {

    /**
     * Set only by getInstance. The constructor leaves it alone, so an ApiClient built with new
     * elsewhere is not the one getInstance returns, although its constructor still replaces
     * TaskExecutor.callback.
     */
    public static ApiClient instance;

    /**
     * Synchronized on the class, so two threads calling this before the first instance exists
     * still get one object. The context is used only on that first call; later calls ignore the
     * argument.
     */
    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) instance = new ApiClient(context);
        return instance;
    }

    /**
     * Produces lowercase hex of the SHA-512 digest of input.getBytes(), which uses the platform
     * default charset, so the 64 digest bytes give 128 characters. login, requestLoginToken and
     * getLoginId send this value in place of the plain password. An empty string comes back when
     * the runtime offers no SHA-512 provider.
     */
    public static String hashSha512(String input) {

        final MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("SHA-512");
        } catch (NoSuchAlgorithmException error) {
            return "";
        }
        final byte[] resultByte = messageDigest.digest(input.getBytes());
        if (resultByte == null) return "";
        String sha = "";
        for (byte aResultByte : resultByte) {
            // Integer.toHexString sign-extends negative bytes, so the byte -85 becomes "ffffffab"
            // and keeping the last two characters leaves "ab". A small positive byte such as 10
            // becomes "a" and is padded to "0a", so each byte yields exactly two hex digits.
            String hex = Integer.toHexString(aResultByte);
            while(hex.length() < 2) {
                hex = "0" + hex;
            }
            sha = StringUtils.concat(sha, hex.substring(hex.length() - 2));
        }
        return sha;
    }

    // === Is account connected ===

    public static boolean isAccountConnected(Account account) {
        // The count is read under the "b" string literal. Java interns string literals, so this is
        // the same monitor getXmppConnection holds while it adds to XmppConnection.connections.
        // With no connections registered the account is reported as not connected without a
        // lookup.
        int connections = 0;

        synchronized ("b") {
            if (XmppConnection.connections != null) connections = XmppConnection.connections.size();
        }

        if (connections == 0) return false;
        XmppConnection connection = XmppConnection.getConnection(account);
        // Only a connection whose state field equals 1 counts. sendPresence sends stanzas under
        // the same test, and scheduleReconnect leaves a connection in that state alone.
        return connection != null && connection.state == 1;
    }


    // === Report invalid checksum ===

    public static void reportInvalidChecksums(ApiClient client) {

        // Locking the client itself means this pass shares the instance lock with saveChat,
        // processMessage and the other synchronized methods, so no message merge runs on this
        // client while checksums are reported.
        synchronized (client) {

            List<MessageData> messages;
            try {
                // Matches the stored checksum status string "unreported_invalid". A database error
                // goes to onDatabaseError and is treated as nothing to report.
                final QueryBuilder<MessageData> builder = client.database.getMessageDataBox().query();
                builder.equal(MessageData_.checksumStatus, "unreported_invalid");
                messages = builder.build().find();
            } catch (DbException e) {
                client.database.onDatabaseError(e);
                messages = new ArrayList<>();
            }
            if (messages.isEmpty()) return;

            for (final MessageData message : messages) {
                // Losing the network ends the whole pass, not just this message. The remaining
                // rows keep their status and are found again by the next call.
                if (!MediaUtils.isNetworkAvailable(client.context)) return;
                final String conversation;
                Chat chat = null;
                try {
                    chat = message.getChat();
                } catch (AccountException ignored) {}
                // Messages without a chat, or whose account is missing or inactive, are skipped
                // and stay unreported, so they are queried again on every later pass.
                if (chat == null) {
                    continue;
                }
                Account account = null;
                try {
                    account = chat.getAccount();
                } catch (AccountException ignored) {}
                if (account == null || !account.isActive()) {
                    continue;
                }

                // Group chats are reported under their own jid, one-to-one chats under the
                // conversation id held by the partner's UserInfo; an empty conversation id skips
                // the message.
                if (chat.isMultiUserChat()) {
                    conversation = chat.getJid();
                } else {
                    conversation = client.getConversation(chat);
                }
                if (conversation == null || conversation.isEmpty()) {
                    continue;
                }
                final String userJid = account.getJid();
                final String referenceId = message.getReferenceId();
                final String generatedChecksum = message.getGeneratedChecksum();
                try {
                    // The status becomes REPORTED_INVALID and is saved only after the server
                    // accepted the report. On ApiException the row keeps its old status and is
                    // tried again next time.
                    client.apiClient.reportInvalidChecksum(conversation, userJid, referenceId, generatedChecksum);
                    message.setChecksumStatus(ChecksumStatus.REPORTED_INVALID);
                    client.database.saveMessageData(message);
                } catch (ApiException ignored) {}
            }
        }
    }

    /**
     * Pulls the messages the server holds for the chat since its last synchronization and merges
     * them through processMessage. Returns true when the sync mark moved forward. Returns false
     * when the executor is stopped, the caller is not a TaskExecutor thread, the conversation id
     * is missing or a page request fails; then the old mark stays and the next run repeats the
     * same window.
     */
    public static boolean synchronizeChat(ApiClient client, Chat chat, Account account) {

        // Only synchronize on a running task executor thread
        if (TaskExecutor.isStopped() || !(Thread.currentThread() instanceof TaskExecutor)) return false;

        boolean result = false;

        // The per-chat lock keeps two syncs of one chat from overlapping, while syncs of other
        // chats still run in parallel. The instance lock is taken only inside processMessage and
        // saveChat.
        synchronized (chat.syncLockObject) {
            final long serverTimeOffset = client.apiClient.getServerTimeOffset();
            // The next mark is taken before any page is requested. Messages that arrive while
            // paging therefore fall after it and are fetched by the following sync instead of
            // being skipped.
            final Date dateTimeForNextSync = new Date(System.currentTimeMillis());

            // Check if messages already available
            final Object message = client.database.getLatestMessageOfChat(chat.getId());
            boolean hasMessages = message != null;

            final Date lastSync = chat.getLastSynchronization();
            long time = lastSync.getTime();

            // If time is zero there is no reference for date to synchronize, no need to do it
            if (time <= 0 || !hasMessages) {
                // A chat that was never synced, or has no stored messages, only gets its mark set
                // to now. No older history is fetched here, so later syncs cover only what comes
                // after this moment.
                chat.setLastSynchronization(dateTimeForNextSync);
                client.saveChat(chat);
                result = true;
            } else {
                // Thirty seconds of overlap are fetched before the mark: a last sync at 12:00:00
                // asks for messages from 11:59:30. Messages fetched twice do no harm, because
                // processMessage finds them by reference id and updates the stored row.
                time = time - 30000;

                // Correct for the offset between local and server time
                if (serverTimeOffset > 0) {
                    // Only a positive offset widens the window: with an offset of 2000 ms the
                    // start above moves to 11:59:28. A zero or negative offset leaves the start
                    // unchanged.
                    time = time - serverTimeOffset;
                }

                final Date dateTime = new Date(time);
                List<MessageData> allMessages = new ArrayList<>();

                // Start at page 0 for the first API call
                int total;
                int page = 0;
                do {
                    // Stopping in the middle of paging returns without saving the mark, so pages
                    // already merged are fetched again next time.
                    if (TaskExecutor.isStopped()) return false;

                    // Get messages from API
                    final List<MessageData> messages;
                    if (chat.getType() == ChatType.GROUP) {
                        try {
                            messages = client.apiClient.getGroupMessages(chat.getJid(), account.getJid(), dateTime, page);
                        } catch (ApiException e) {
                            return false;
                        }

                    } else {
                        final String conversation = client.getConversation(chat);
                        if (conversation.isEmpty()) return false;
                        try {
                            messages = client.apiClient.getConversationMessages(conversation, account.getJid(), dateTime, page);
                        } catch (ApiException e) {
                            return false;
                        }
                    }

                    // Paging relies on the server's page size of 20. Example: 45 messages arrive
                    // as pages 0, 1 and 2 holding 20, 20 and 5, and the short page ends the loop.
                    // With exactly 40 messages a third request returns nothing and ends it.
                    total = messages.size();
                    // Increase page for next API call
                    ++page;
                    // Add all messages to total list
                    for (MessageData messageData : messages) {
                        // processMessage returns true when the message was stored already; below,
                        // that picks an UPDATED event instead of a RECEIVED one.
                        final boolean exists = client.processMessage(chat, messageData);
                        allMessages.add(messageData);
                        // Check for status updates
                        if (account.getCompanyActive()) {

                            boolean oldMessage = false;

                            final Date created = messageData.getCreated();
                            // A seen message created an hour (3600000 ms) or more ago counts as
                            // old, so syncing old history does not post it as newly received.
                            if (messageData.isHasSeen() && created != null) {
                                final long diff = System.currentTimeMillis() - created.getTime();
                                oldMessage = diff >= 3600000L;
                            }

                            // RECEIVED is posted only for a message that is new here, in order and
                            // not old-and-seen, and only while connected is false. Every other
                            // case is posted as UPDATED.
                            if (client.connected || exists || oldMessage || !messageData.isInOrder()) {
                                MessageBus.getInstance().post(new MessageStatusMessage(messageData, MessageStatusMessage.EventType.UPDATED));

                            } else {
                                MessageBus.getInstance().post(new MessageStatusMessage(messageData, MessageStatusMessage.EventType.RECEIVED));
                            }
                        }
                    }
                // API returns maximum of 20 messages, continue until there are no more messages to get
                } while (total == 20);

                // The saved mark is the time captured before paging, not the time paging ended.
                chat.setLastSynchronization(dateTimeForNextSync);
                client.saveChat(chat);
                result = true;
            }
        }
        return result;
    }

    /**
     * Builds the member list from the chat's ChatMember rows. Members whose user is missing or
     * throws AccountException are left out, so the result can be shorter than chat.getMembers().
     */
    public static ArrayList<UserInfo> getChatMembers(Chat chat) {
        ArrayList<UserInfo> result = new ArrayList<>();
        for (ChatMember chatMember : chat.getMembers()) {
            UserInfo userInfo = null;
            try {
                userInfo = chatMember.getUser();
            } catch (AccountException ignored) {}
            if (userInfo != null) {
                result.add(userInfo);
            }
        }
        return result;
    }

    // ApiClient instance variables
    public final Context context;
    /**
     * The AppPreferences singleton; prefs holds the same object.
     */
    public final AppPreferences preferences;
    public final DatabaseManager database;

    /**
     * Runs on the HandlerThread started in the constructor, so reconnect, message-queue and
     * chat-refresh tasks posted here run one after another on that single background thread, not
     * on the main thread.
     */
    public final Handler handler;

    /**
     * Guarded by synchronizing on the map itself. Keyed by user jid; offline users have no entry.
     */
    //Map uses JID key with status value
    public final HashMap<String, StatusType> presenceMap;
    /**
     * Maps a chat JID to the list of user JIDs currently composing in it. Every access goes
     * through synchronized (composingMap).
     */
    //Map uses JID key with list of composing users
    public final HashMap<String, List<UserInfo>> composingMap;

    /**
     * Created lazily by scheduleReconnect and kept, so connect and cancelReconnect can drop the
     * pending post with removeCallbacks.
     */
    public MessageQueueRunnable reconnectTask;
    /**
     * Created on the first retryMessageQueue call and reused, which lets each later call cancel
     * the run posted before it.
     */
    public MessageQueueRunnable messageQueueTask;
    /**
     * Serves as the reconnect attempt counter: scheduleReconnect derives its delay from it and
     * then increments it, while connect and disconnect reset it to 0.
     */
    public int unreadCount;

    public final ApiClient2 apiClient;
    // Callers reach the same RPC client under these names too.
    public final ApiClient2 api, connection, client, requestHandler, rpcClient, apiService, archive, restClient, history, backend, libraryClient, service;

    /**
     * persist sets this at the start of every sync; onSyncEnded and logout clear it, and isSyncing
     * reports it.
     */
    public boolean syncing = false;
    /**
     * syncPending makes the next sync reload the company even when it is not forced.
     * accountsSyncStarted lets only the first company step of a sync queue the per-account passes.
     * SyncEndCallback clears both when the sync ends. updating is set while the company is loaded.
     */
    public boolean syncPending = false;
    public boolean accountsSyncStarted = false;
    public boolean updating = false;
    // The company loadCompany found for the current account; applyCompany reads it.
    public Company currentCompany;
    /**
     * Set by MessageQueueRunnable while a pass over the queued messages runs, and queueRetry when
     * a pass starts while one is still marked running; ChatService reads both for its foreground
     * state.
     */
    public boolean queueRunning = false;
    public boolean queueRetry = false;

    public boolean running = false;
    public boolean paused = false;
    public boolean stopped = false;
    /**
     * persist sets this to whether the account store was empty when the sync began, and disconnect
     * clears it. While it is set, synchronizeChat posts merged messages as UPDATED rather than
     * RECEIVED, persist skips its pin requirement check, and isReady can report true.
     */
    public boolean connected = false;
    /**
     * Set by scheduleReconnect once it has looked up a connection; cleared by cancelReconnect and
     * by disconnect on logout.
     */
    public boolean busy = false;
    /**
     * Set by persist when it finds a current account; onSyncEnded, logout and failed persist runs
     * clear it.
     */
    public boolean active = false;
    /**
     * RunnableTask connects when no XMPP connection is up only while this is set; otherwise it
     * refreshes.
     */
    public boolean autoConnect = true;
    /**
     * The forced flag that RensatorService passes to connect when the network comes back; false
     * keeps that sync incremental.
     */
    public boolean connectOptions = false;

    /**
     * Builds the collaborators of the shared client; getInstance is the normal caller.
     */
    public ApiClient(Context context) {

        this.context = context;

        preferences = AppPreferences.getInstance(context);
        prefs = preferences;
        database = DatabaseManager.getInstance();

        // A dedicated looper thread named "g" serves the handler. It is started before the Handler
        // is built because getLooper returns null for a thread that has not started.
        final HandlerThread handlerThread = new HandlerThread("g");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        presenceMap = new HashMap<>();
        composingMap = new HashMap<>();

        // Set up client components
        apiClient = new ApiClient2(context);
        // All twelve alias fields point to the single ApiClient2 built just above, so its session,
        // cookie and socket factory are the same whichever name a caller uses.
        api = connection = client = requestHandler = rpcClient = apiService = archive = restClient = history = backend = libraryClient = service = apiClient;
        // Trust as the network security configuration says, through GallaLio
        apiClient.sslSocketFactory = new TlsSocketFactory("TLSv1.2");
        // TaskExecutor.callback is static, so every ApiClient constructed replaces it with a
        // SyncEndCallback bound to that instance.
        TaskExecutor.callback = new SyncEndCallback(this);
    }

    /**
     * Copies a downloaded attachment, decrypted, into the public Downloads folder under its own
     * name, or name(1).ext and so on when that is taken. With scan, the media scanner is told of
     * the new file so gallery and file apps list it. False when the attachment has no stored file
     * or the copy fails; a partial copy is removed.
     */
    public final boolean exportAttachment(Attachment attachment, boolean scan) {
        if (attachment == null) {
            return false;
        }
        String path = attachment.getPath();
        // Without an existing source file there is nothing to copy, and the export reports false.
        if (path == null || path.isEmpty() || !new File(path).exists()) {
            return false;
        }
        File directory = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS);
        // The public Downloads folder is created when missing; if it cannot be created the export
        // ends before any file is opened.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            return false;
        }
        String name = MediaUtils.sanitizeFileName(attachment.getName(), true);
        // The sanitized name is made unique inside the folder, so an existing file with that name
        // is not overwritten.
        File target = new File(MediaUtils.uniqueFileName(new File(directory, name).getPath()));
        AttachmentController.initStatics(context);
        // Only files carrying the encryption suffix are decrypted while copied; any other file is
        // copied byte for byte.
        boolean encrypted = path.endsWith(AttachmentController.encryptionSuffix);
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new FileInputStream(path);
            if (encrypted) {
                input = new javax.crypto.CipherInputStream(input, CipherHelper.getAttachmentCipher(attachment, Cipher.DECRYPT_MODE));
            }
            output = new FileOutputStream(target);
            MediaUtils.copyStream(input, output);
            // The output is closed, and set to null so the finally block does not close it again,
            // before the file is reopened below for trimming; every decrypted byte is on disk by
            // then.
            output.close();
            output = null;
            if (encrypted) {
                // The last decrypted byte holds the count of filler bytes written after the content.
                java.io.RandomAccessFile file = new java.io.RandomAccessFile(target, "rws");
                // Example: downloadAttachment stored 1030 bytes of content with a 16-byte block by
                // adding 6 bytes of value 6. After decryption the target is 1036 bytes, the last
                // byte reads 6, and the length is cut back to 1030. A 1024-byte file had 16 bytes
                // of value 16 added and is cut in the same way.
                file.seek(file.length() - 1);
                file.setLength(file.length() - file.readByte());
                file.close();
            }
        } catch (IOException e) {
            // The partial target is deleted, so a failed export leaves no truncated file in
            // Downloads.
            target.delete();
            return false;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException ignored) {}
        }
        // The scan runs asynchronously with no completion callback, so the method returns before
        // the media scanner has listed the file.
        if (scan) {
            android.media.MediaScannerConnection.scanFile(context, new String[] {target.getPath()}, null, null);
        }
        return true;
    }

    /**
     * Fetches the attachment's file into MediaUtils.baseDir under its encrypted name, encrypting
     * as it writes, then stores the path and posts COMPLETED_ATTACHMENT_DOWNLOAD. When the
     * encrypted file already exists no request is made and the same success steps run. Returns
     * false when the executor is stopped, the account or storage folder is missing, no link comes
     * back, or the transfer fails.
     */
    public final boolean downloadAttachment(Attachment attachment) {

        if (TaskExecutor.isStopped()) return false;

        Account account = null;
        try {
            account = attachment.getAccount();
        } catch (AccountException ignored) {}

        String path = null;
        if (account != null) {
            // An attachment with no conversation is treated as part of a group thread and then
            // needs a thread jid; one with a conversation is fetched through that conversation.
            final boolean fromThread = attachment.getConversation().isEmpty();
            final String directory = MediaUtils.baseDir;
            if ((!fromThread || !attachment.getThreadJid().isEmpty()) && !directory.isEmpty()) {
                final File directoryFile = new File(directory);
                if (directoryFile.isDirectory() || directoryFile.mkdirs()) {
                    MediaUtils.ensureNoMediaFile();
                    final Context apiContext = apiClient.context;
                    // The name comes from AttachmentController.getEncryptedFileName, the same name
                    // saveAttachment looks for when an attachment arrives without a path, so a
                    // file downloaded here is found again there.
                    path = directory + "/" + AttachmentController.getEncryptedFileName(apiContext, attachment);
                    final File file = new File(path);
                    if (!file.exists()) {

                        // Request a download link for the attachment
                        final HashMap<String, Object> request;
                        final String method;
                        if (fromThread) {
                            final String threadJid = attachment.getThreadJid();
                            final String userJid = account.getJid();
                            final String attachmentId = attachment.getAttachmentId();
                            request = StringUtils.mapOf("threadJid", threadJid, "userJid", userJid);
                            request.put("id", attachmentId);
                            method = "getAttachmentFromThread";
                        } else {
                            final String conversation = attachment.getConversation();
                            final String userJid = account.getJid();
                            final String attachmentId = attachment.getAttachmentId();
                            request = StringUtils.mapOf("conversation", conversation, "userJid", userJid);
                            request.put("id", attachmentId);
                            method = "getAttachmentFromConversation";
                        }
                        // asLink asks the server for a download link rather than the file data.
                        // The answer is read from "download" first and from "link" second.
                        request.put("asLink", Boolean.TRUE);

                        Map response = null;
                        try {
                            response = ApiClient2.toMap(apiClient.request(request, "chat", method));
                        } catch (ApiException ignored) {}

                        String link = null;
                        if (response != null) {
                            if (response.get("download") != null) {
                                link = response.get("download").toString();
                            } else if (response.get("link") != null) {
                                link = response.get("link").toString();
                            }
                        }

                        if (link != null) {
                            if (!link.startsWith("http")) {
                                link = "https://".concat(link);
                            }
                            final String baseUrl = AppConfig.getInstance().serverUrl;
                            // The Authorization header is sent only to the configured server, and
                            // never to its auth or public paths. The session cookie goes only to
                            // that server too.
                            final boolean authorize = link.startsWith(baseUrl)
                                    && !link.startsWith(baseUrl + "auth")
                                    && !link.startsWith(baseUrl + "public");

                            boolean downloaded = false;
                            HttpURLConnection connection = null;
                            InputStream input = null;
                            ProgressFileOutputStream fileOutput = null;
                            OutputStream bufferedOutput = null;
                            CipherOutputStream cipherOutput = null;
                            try {
                                final URL url = new URL(link);
                                connection = (HttpURLConnection) url.openConnection();
                                if (connection instanceof HttpsURLConnection) {
                                    ((HttpsURLConnection) connection).setSSLSocketFactory(apiClient.sslSocketFactory);
                                }
                                if (authorize) {
                                    connection.addRequestProperty("Authorization", apiClient.createAuthorization(url, "GET"));
                                }
                                final String cookie = apiClient.cookie;
                                // The session cookie goes only to links on the configured server.
                                // The Authorization header additionally requires the link to avoid
                                // the server's auth and public paths.
                                if (cookie != null && link.startsWith(baseUrl)) {
                                    connection.setRequestProperty("Cookie", cookie);
                                }
                                connection.setDoInput(true);
                                connection.connect();
                                // Any status other than 200 creates no file and posts no failure
                                // event; downloaded stays false, so the method returns false.
                                if (connection.getResponseCode() == 200) {
                                    input = connection.getInputStream();

                                    // Mode 1 is Cipher.ENCRYPT_MODE, so the file is encrypted as
                                    // it is written and no plain copy is stored.
                                    final Cipher cipher = CipherHelper.getAttachmentCipher(attachment, 1);
                                    final long contentLength = connection.getContentLength();
                                    // Number of padding bytes appended after the content
                                    long padding = cipher.getBlockSize();
                                    // The filler count is the content length modulo the block
                                    // size, or a whole block when the remainder is 0. Example:
                                    // 1030 bytes with a 16-byte block give 6 filler bytes each
                                    // holding 6, and 1024 bytes give 16 bytes each holding 16.
                                    // exportAttachment reads the last decrypted byte to strip
                                    // them.
                                    final long remainder = contentLength % padding;
                                    if (remainder != 0L) {
                                        padding = remainder;
                                    }
                                    fileOutput = new ProgressFileOutputStream(file);

                                    // The progress total includes the filler bytes, so progress
                                    // ends at content length plus filler.
                                    fileOutput.total = connection.getContentLength() + padding;
                                    // The progress stream is registered for this attachment only
                                    // while data is copied and is cleared right after the copy.
                                    AttachmentController.setImageTask(apiContext, attachment, fileOutput);
                                    MessageBus.getInstance().post(new AttachmentMessage(AttachmentMessage.EventType.STARTED_ATTACHMENT_DOWNLOAD,
                                            attachment));
                                    bufferedOutput = new BufferedOutputStream(fileOutput);

                                    cipherOutput = new CipherOutputStream(bufferedOutput, cipher);
                                    MediaUtils.copyStream(input, cipherOutput);
                                    // The filler is written through the cipher stream, so it is
                                    // encrypted together with the content.
                                    for (int i = 0; i < padding; i++) {
                                        cipherOutput.write((int) padding);
                                    }
                                    AttachmentController.setImageTask(apiContext, attachment, null);
                                    MessageBus.getInstance().post(new AttachmentMessage(AttachmentMessage.EventType.COMPLETED_ATTACHMENT_DOWNLOAD,
                                            attachment));
                                    downloaded = true;
                                }
                            } catch (Exception e) {
                                // Any failure, a cipher error included, posts
                                // FAILED_ATTACHMENT_DOWNLOAD and removes the partial file.
                                // Otherwise the exists check above would take that partial file
                                // for a finished download on the next call.
                                MessageBus.getInstance().post(new AttachmentMessage(AttachmentMessage.EventType.FAILED_ATTACHMENT_DOWNLOAD,
                                        attachment));
                                if (file.exists()) {
                                    file.delete();
                                }
                            } finally {
                                try {
                                    if (input != null) {
                                        input.close();
                                    }
                                    // The cipher stream is closed before the buffered and file
                                    // streams, so its final block is flushed into them before they
                                    // close.
                                    if (cipherOutput != null) {
                                        cipherOutput.close();
                                    }
                                    if (bufferedOutput != null) {
                                        bufferedOutput.close();
                                    }
                                    if (fileOutput != null) {
                                        fileOutput.close();
                                    }
                                } catch (IOException ignored) {}
                                if (connection != null) {
                                    connection.disconnect();
                                }
                            }
                            // A failed transfer nulls the path, which skips the save below.
                            if (!downloaded) {
                                path = null;
                            }
                        } else {
                            path = null;
                        }
                    }
                }
            }
        }

        // A fresh download arrives here after already posting COMPLETED_ATTACHMENT_DOWNLOAD during
        // the transfer, so listeners get that event twice. A file that was already present gets it
        // once.
        if (path != null && !path.isEmpty()) {
            attachment.setPath(path);
            database.saveAttachment(attachment);
            MessageBus.getInstance().post(new AttachmentMessage(AttachmentMessage.EventType.COMPLETED_ATTACHMENT_DOWNLOAD, attachment));
            return true;
        }
        return false;
    }

    /**
     * Returns the stored theme unless forced or missing. Otherwise the public getTheme call is
     * tried up to 8 times, 50 ms apart, and the loop gives up early when the executor is stopped
     * or the device is offline. A fetched theme takes over the stored row's id, so it replaces
     * that row. Null for a null or empty id, or when every attempt failed.
     */
    public final synchronized ThemeData fetchTheme(String themeId, boolean forced) {

        if (themeId == null) return null;
        if (themeId.isEmpty()) return null;

        final ThemeData themeData = getThemeData(themeId);
        if (!forced && themeData != null) {
            return themeData;
        }

        ThemeData themeDataRequested = null;
        int tries = 0;
        while (themeDataRequested == null) {
            // tries is compared before it is incremented, so attempts run with tries 0 to 7 and
            // the ninth check breaks: 8 requests at most.
            if (tries++ >= 8) break;
            if (TaskExecutor.isStopped()) return null;

            final HashMap<String, Object> request = new HashMap<>();
            request.put("themeId", themeId);
            request.put("imageLink", Boolean.TRUE);
            themeDataRequested = null;
            try {
                themeDataRequested = ApiClient2.parseTheme(apiClient.request(request, "public", "getTheme"));
            } catch (ApiException ignored) {
            }
            if (themeDataRequested == null) {
                if (!MediaUtils.isNetworkAvailable(context)) return null;
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ignored) {
                }
            }
        }

        if (themeDataRequested != null) {
            // Copying the stored id makes the put update the existing row instead of adding a
            // second theme with the same themeId.
            if (themeData != null) themeDataRequested.setId(themeData.getId());
            try {
                database.getThemeDataBox().put(themeDataRequested);
            } catch (DbException e) {
                database.onDatabaseError(e);
            }
        }
        return themeDataRequested;
    }

    /**
     * Asks the server for a group's current and archived members and applies both lists: current
     * members become ChatMember rows, archived ones are removed. Each jid is resolved through
     * fetchUserInfo with the store first, so the server's vCard data is used only for users not
     * stored yet. A failed request leaves both lists empty and changes nothing.
     */
    public final void syncChatMembers(Account account, Chat chat) {

        if (TaskExecutor.isStopped()) return;
        final String threadJid = chat.getJid();

        final HashMap<String, List<UserInfo>> map = new HashMap<>();
        final List<UserInfo> members = new ArrayList<>();
        final List<UserInfo> archive = new ArrayList<>();

        final HashMap<String, Object> request = new HashMap<>();
        request.put("threadJid", threadJid);
        request.put("userJid", account.getJid());
        request.put("includeVCard", Boolean.TRUE);
        Map response = null;
        try {
            response = ApiClient2.toMap(apiClient.request(request, "chat", "getMembers"));
        } catch (ApiException ignored) {}
        if (response != null) {
            if (response.get("members") != null) {
                for (Object member : (List) response.get("members")) {
                    final UserInfo userInfo = ApiClient2.parseUserInfo(member, account);
                    if (userInfo != null) {
                        members.add(userInfo);
                    }
                }
            }
            if (response.get("membersArchive") != null) {
                for (Object member : (List) response.get("membersArchive")) {
                    final UserInfo userInfo = ApiClient2.parseUserInfo(member, account);
                    if (userInfo != null) {
                        archive.add(userInfo);
                    }
                }
            }
        }

        map.put("members", members);
        map.put("archive", archive);

        // Every user checks TaskExecutor.isStopped, so a shutdown midway leaves membership partly
        // applied.
        for (Map.Entry<String, List<UserInfo>> entry : map.entrySet()) {
            if (TaskExecutor.isStopped()) return;

            final String method = entry.getKey();
            final List<UserInfo> userInfos = entry.getValue();

            if (method.equals("members")) {
                for (UserInfo chatMember : userInfos) {
                    if (TaskExecutor.isStopped()) return;
                    UserInfo userInfo = null;
                    try {
                        userInfo = fetchUserInfo(chatMember.getJid(), account, false);
                    } catch (AccountException ignored) {}
                    if (userInfo != null) {
                        addMember(chat, userInfo);
                    }
                }

            } else if (method.equals("archive")) {
                for (UserInfo chatMember : userInfos) {
                    if (TaskExecutor.isStopped()) return;
                    UserInfo userInfo = null;
                    try {
                        userInfo = fetchUserInfo(chatMember.getJid(), account, false);
                    } catch (AccountException ignored) {}
                    if (userInfo != null) {
                        removeMember(chat, userInfo);
                    }
                }
            }
        }
    }

    /**
     * Sends the flag to the server, through flagThread for groups or flagConversation with the
     * partner jid otherwise, and stores it on the chat through saveChat only after a Boolean true
     * answer. A String answer, a missing account or an empty conversation id count as failure.
     */
    public final boolean flagChat(Chat chat, ChatFlag chatFlag) {
        if(chat == null) return false;
        Account account = null;
        try { account = chat.getAccount(); } catch(AccountException ignored){}
        if(account == null) return false;
        Object response = null;
        boolean result;
        String flag = chatFlag.value;
        if(chat.getType() == ChatType.GROUP) {
            Map<String, Object> params = StringUtils.mapOf(apiClient,
                    "threadJid", chat.getJid(),
                    "userJid", account.getJid());
            params.put("flag", flag);
            try {
                response = apiClient.call(params, "chat", "flagThread");
            } catch (ApiException ignored) {
            }
            // The Boolean cast runs only after null and String answers are ruled out.
            result = response != null && !(response instanceof String) && (Boolean) response;

            if(result) {
                chat.setFlag(chatFlag);
                saveChat(chat);

                return true;
            }
        }
        else {
            String conversationId = getConversation(chat);
            if (conversationId.isEmpty()) return false;

            String accountJid = account.getJid();
            String chatJid = chat.getJid();

            Map<String, Object> params = StringUtils.mapOf(apiClient,
                    "conversation", conversationId,
                    "userJid", accountJid
            );
            params.put("withJid", chatJid);
            params.put("flag", flag);

            try {
                response = apiClient.call(params, "chat", "flagConversation");
            } catch (ApiException ignored) {
            }
            result = response != null && !(response instanceof String) && (Boolean) response;
            if(result) {
                chat.setFlag(chatFlag);
                saveChat(chat);

                return true;
            }
        }

        return false;
    }

    /**
     * Resolves a user: the stored row comes first unless useApiFirst is set, then up to 8 getUser
     * requests 50 ms apart, stopping when the executor is stopped or the device is offline. A
     * fetched user is merged by updateUser, which saves it and can create its one-to-one chat.
     * processMessage, saveChat and getUserInfos respond to an AccountException from here by
     * deleting the user together with its chat.
     */
    public final synchronized UserInfo fetchUserInfo(String userJid, Account currentAccount, boolean useApiFirst) throws AccountException {
        if(userJid == null) return null;
        if(userJid.isEmpty()) return null;

        if(currentAccount == null) return null;

        UserInfo userInfo = null;
        if(!useApiFirst) {
            userInfo = getUserInfo(currentAccount, userJid);
            if (userInfo != null) {
                return userInfo;
            }
        }

        int count = 0;
        // Example: with the network up and the server failing each time, this makes 8 requests
        // with about 400 ms of sleep in between and then returns null.
        while (count < 8 && userInfo == null) {
            if(TaskExecutor.isStopped()) return null;
            userInfo = apiClient.getUser(currentAccount, userJid);
            if(userInfo != null) break;
            if(!MediaUtils.isNetworkAvailable(context)) return null;
            try {
                Thread.sleep(50);
            } catch (InterruptedException ignored){}
            count++;
        }
        if(userInfo != null) {
            // The object returned by updateUser is passed back; it carries the stored row's id
            // when the user existed already.
            userInfo = updateUser(userInfo);
        }

        return userInfo;
    }

    /**
     * Validates a login token with the auth service. On success the device's pin hash is stored as
     * .checksum_code and persist(true) runs, and its result becomes the return value. A null
     * answer gives false, and API errors propagate.
     */
    public final boolean loginWithToken(String loginId, String token) throws ApiException {
        Map<String, Object> params = StringUtils.mapOf(apiClient,
                "loginId", loginId,
                "token",token);
        Object response = apiClient.call(params, "auth", "validateLoginWithToken");

        if(response == null) {
            return false;
        }

        Map<String, Object> map = ApiClient2.toMap(response);
        boolean success = apiClient.isSuccess(map);
        if(success) {
            // persist compares .checksum_code with a freshly computed pin hash and logs out on a
            // mismatch, so the hash has to be stored before persist runs.
            String hash = MediaUtils.computePinHash(context);
            preferences.putStringSetting(".checksum_code", hash);

            success = persist(true);
        }

        return success;
    }

    /**
     * Any non-null answer, a String included, counts as the reset being requested. An ApiException
     * with code -32143 also returns true; every other error gives false.
     */
    public final boolean requestPasswordReset(String username) {
        Object response;

        Map<String, Object> params = new HashMap<>();
        params.put("username", username);
        try {
            response = apiClient.call(params, "auth", "forgotPassword");
        } catch (ApiException e){
            if(e.code == -32143){
                return true;
            }
            response = null;
        }

        return response != null;
    }

    /**
     * Resolves many users at once. Without useApiFirst, stored users are used as they are and only
     * unknown jids go to the server; with it, every jid except the account's own is fetched.
     * Fetched users are merged through updateUser. Null for null or empty input, a null account,
     * or an executor found stopped at the start of a batch.
     */
    public final synchronized ArrayList<UserInfo> getUserInfos(List<String> userJids, Account currentAccount, boolean useApiFirst) {
        if(userJids == null) return null;
        if(userJids.isEmpty()) return null;

        if(currentAccount == null) return null;

        ArrayList<UserInfo> userInfoList = new ArrayList<>();
        List<String> localLookups = new ArrayList<>();

        if(!useApiFirst) {
            for (String userJid : userJids) {
                UserInfo userInfo = getUserInfo(currentAccount, userJid);
                if (userInfo != null) {
                    userInfoList.add(userInfo);
                    continue;
                }
                localLookups.add(userJid);
            }
        }
        else{
            //Full list
            localLookups.addAll(userJids);
            //Remove self
            localLookups.remove(currentAccount.getJid());
        }

        if(!localLookups.isEmpty()) {
            int splitIndex = 0;
            List<UserInfo> remoteUserInfoList;
            do{
                remoteUserInfoList = null;

                if(TaskExecutor.isStopped()) return null;

                // Batches hold 1000 jids. Example: 2500 jids are sent as index ranges 0 to 999,
                // 1000 to 1999 and 2000 to 2499, as long as each full batch comes back with 1000
                // users. The loop continues only while the server's answer has exactly 1000
                // entries.
                int intFrom = splitIndex * 1000;
                if(intFrom > localLookups.size()) intFrom = localLookups.size();
                int intTo = intFrom + 1000;
                if(intTo > localLookups.size()) intTo = localLookups.size();

                List<String> splitList = null;
                try{ splitList = new ArrayList<>(localLookups.subList(intFrom, intTo)); }
                catch(IndexOutOfBoundsException ignored){}
                if(splitList == null || splitList.isEmpty()) break;

                try {
                    remoteUserInfoList = apiClient.getUsers(currentAccount, splitList, splitIndex);
                } catch (AccountException ignored){}

                if(remoteUserInfoList != null){
                    for(UserInfo remoteUserInfo : remoteUserInfoList){
                        if(TaskExecutor.isStopped()) return userInfoList;
                        // Entries with an empty jid are dropped and not merged.
                        if(!remoteUserInfo.getJid().isEmpty()) {
                            updateUser(remoteUserInfo);
                            userInfoList.add(remoteUserInfo);

                            // splitList is a copy of this batch, so localLookups keeps its offsets.
                            // After the loop, splitList holds only the jids of this batch that the
                            // server did not return.
                            splitList.remove(remoteUserInfo.getJid());
                        }
                    }

                    // Jids the server left out are retried one at a time with useApiFirst, and an
                    // AccountException deletes that user and its chat. Users found by the retry
                    // are stored but not added to the returned list.
                    if(!splitList.isEmpty()){
                        for(String userJid : splitList){
                            if(TaskExecutor.isStopped()) return userInfoList;
                            //Retry to fetch the unknown users
                            try {
                                fetchUserInfo(userJid, currentAccount, true);
                            } catch (AccountException accountException) {
                                deleteUser(currentAccount, userJid);
                            }
                        }
                    }

                }

                splitIndex++;
            }
            while(remoteUserInfoList != null && remoteUserInfoList.size() == 1000);
        }

        return userInfoList;
    }

    /**
     * Starts a verification of the account's user with an identity provider. When a request
     * message is given, referenceData ties the verification to it, by thread jid in groups and by
     * conversation id otherwise. A result is built only when the response has both the samlLoginId
     * cookie and a Location header; otherwise null. redirectUri must not be null.
     */
    public final SamlLoginResult verifyWithIdentityProvider(Account currentAccount, MessageData messageData, String samlLoginId, String secret, String redirectUri) throws ApiException {
        if(currentAccount == null) return null;

        Map<String, Object> referenceData = null;
        if(messageData != null) {
            Chat chat = null;
            try {
                chat = messageData.getChat();
            } catch (AccountException ignored) {}
            if(chat != null){
                if(chat.isMultiUserChat()) {
                    referenceData = new HashMap<>();
                    referenceData.put("referenceId", messageData.getReferenceId());
                    referenceData.put("threadJid", chat.getJid());
                }
                else{
                    String conversationId = getConversation(chat);
                    if(!conversationId.isEmpty()) {
                        referenceData = new HashMap<>();
                        referenceData.put("referenceId", messageData.getReferenceId());
                        referenceData.put("conversation", conversationId);
                    }
                }
            }
        }

        SamlLoginResult result = null;

        String userJid = currentAccount.getJid();

        Map<String, Object> params = StringUtils.mapOf(apiClient,
                "userJid", userJid,
                "uriParam", samlLoginId
        );
        params.put("secret", secret);
        if(referenceData != null) params.put("referenceData", referenceData);
        if(!redirectUri.isEmpty()) params.put("redirectUri", redirectUri);

        Map<String, Object> map = ApiClient2.toMap(apiClient.call(params, "user", "verifyWithIdp"));
        if(map != null) {
            Map<String, Object> headers = (Map<String, Object>) map.get("headers");
            if(headers != null) {
                String samlLoginIdFromCookie = null;
                String location = null;

                Map<String, Object> setCookie = (Map<String, Object>) headers.get("Set-Cookie");
                if(setCookie != null) {
                    if(setCookie.get("samlLoginId") != null) {
                        samlLoginIdFromCookie = setCookie.get("samlLoginId").toString();
                        // The cookie value is cut at the first ";" so its attributes are dropped:
                        // "abc; Path=/" becomes "abc".
                        int index = samlLoginIdFromCookie.indexOf(";");
                        if(index != -1) {
                            samlLoginIdFromCookie = samlLoginIdFromCookie.substring(0, index);
                        }
                    }
                }
                if(headers.get("Location") != null) {
                    location = headers.get("Location").toString();
                }

                if(samlLoginIdFromCookie != null && location != null){
                    result = new SamlLoginResult(2);
                    result.samlLoginId = samlLoginIdFromCookie;
                    result.location = location;
                }
            }
        }

        return result;
    }

    /**
     * Lists the identity providers offered for a verification type and stores each through
     * storeIdentityProvider, which reuses the stored row with the same idpId. An API error gives
     * null and stores nothing.
     */
    public final ArrayList<IdentityProvider> getVerificationServicesByType(String type) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        ArrayList<IdentityProvider> identityProviders = null;
        try {
            identityProviders = apiClient.parseIdentityProviders(apiClient.call(params, "auth", "getVerificationServices"));
        } catch (ApiException ignored) {}

        if(identityProviders != null) {
            ArrayList<String> providerIds = new ArrayList<>();
            for(IdentityProvider identityProvider : identityProviders){
                // providerIds gathers each idpId once, for comparison with the stored providers
                // below.
                if(!providerIds.contains(identityProvider.getIdpId())){
                    providerIds.add(identityProvider.getIdpId());
                }

                storeIdentityProvider(identityProvider);
            }

            //Local identity providers that the server no longer lists
            ArrayList<IdentityProvider> tempList = new ArrayList<>();
            List<IdentityProvider> allIdentityProviders;
            try {
                allIdentityProviders = database.getIdentityProviderBox().getAll();
            } catch (DbException e) {
                allIdentityProviders = StringUtils.emptyListOnError(database, e);
            }
            for(IdentityProvider identityProvider : allIdentityProviders){
                if(!providerIds.contains(identityProvider.getIdpId())){
                    tempList.add(identityProvider);
                }
            }
            try {
                tempList.remove(tempList);
            } catch (DbException e) {
                database.onDatabaseError(e);
            }
        }

        return identityProviders;
    }

    /**
     * Starts or stops a WebRTC room recording. Starting sends options: audio from userJid, plus
     * either an opus container with video off, or an mp4 container with video from the same jid.
     * Stopping sends only the action, and the server's answer is not passed back.
     */
    public final void setWebRtcRecording(Account currentAccount, String roomId, String userJid, boolean isRecording, boolean isAudiOnly){
        if(roomId == null) return;
        if(roomId.isEmpty()) return;

        if(currentAccount == null) return;

        Object response;
        String action;
        Map<String, Object> options = null;
        if(isRecording) {
            options = new HashMap<>();
            Map<String, Object> media = new HashMap<>();
            Map<String, Object> audio = new HashMap<>();
            audio.put("from", userJid);
            media.put("audio", audio);
            if(isAudiOnly) {
                options.put("container", "opus");
                media.put("video", false);
            }
            else {
                options.put("container", "mp4");
                Map<String, Object> video = new HashMap<>();
                video.put("from", userJid);
                media.put("video", video);
            }
            options.put("media", media);

            action = "start";
        }
        else{
            action = "stop";
        }

        Map<String, Object> params = StringUtils.mapOf(apiClient,
                "userJid", currentAccount.getJid(),
                "room", roomId
        );
        params.put("action", action);
        if(options != null) params.put("options", options);

        response = null;
        try {
            response = apiClient.call(params, "chat", "webRtcRecording");
        } catch (ApiException ignored) {}

        if(response != null){
            boolean isError = response instanceof String;
        }
    }

    /**
     * Brings the stored accounts in line with the server's list. Each remote account is saved over
     * the stored one with the same jid, keeping that row's id and lastSynchronization, together
     * with its user and blocked users. ApiException from the account request propagates, and
     * persist catches it.
     */
    public final synchronized ArrayList<Account> syncAccounts() throws ApiException {
        ArrayList<Account> localAccounts = database.getAccounts();
        if(TaskExecutor.isStopped()) return localAccounts;
        ArrayList<Account> remoteAccounts = apiClient.getAccounts();

        // An empty server list is not taken as "no accounts"; the stored list is returned
        // untouched.
        if(remoteAccounts.isEmpty()) return localAccounts;
        // When the server lists fewer accounts than are stored, all stored files and the whole
        // database are wiped and CLEARED_CACHE is posted. The loop below then finds no stored
        // account and posts each one as NEW. Example: 2 stored and 1 remote triggers the wipe; 1
        // stored and 2 remote does not.
        if(!localAccounts.isEmpty() && remoteAccounts.size() < localAccounts.size()){
            deleteStoredFiles();
            database.resetStore();

            MessageBus.getInstance().post(new ConnectionMessage(ConnectionMessage.EventType.CLEARED_CACHE));
        }

        for(Account remoteAccount : remoteAccounts){
            Account localAccount = null;
            String accountJid = remoteAccount.getJid();
            if(accountJid != null && !accountJid.isEmpty()) {
                localAccount = database.findAccountByJid(accountJid);
            }

            boolean newAccount = true;
            if(localAccount != null){
                remoteAccount.setId(localAccount.getId());
                remoteAccount.setLastSynchronization(localAccount.getLastSynchronization());
                newAccount = false;
            }

            UserInfo userInfo = null;
            try{ userInfo = remoteAccount.getUser(); } catch(AccountException ignored){}
            // An account whose user cannot be read is skipped completely and not saved.
            if(userInfo == null) continue;

            // Reusing the stored user's id makes saveUserInfo update that row instead of inserting
            // a duplicate.
            UserInfo currentUser = getUserInfo(remoteAccount, remoteAccount.getJid());
            if(currentUser != null){
                userInfo.setId(currentUser.getId());
            }

            database.saveAccount(remoteAccount);
            userInfo.setAccount(remoteAccount);
            database.saveUserInfo(userInfo);
            // updateBlockedUsers runs after the account is saved, so it works with the account's
            // stored id.
            updateBlockedUsers(remoteAccount);

            remoteAccount.clearTemporaryValues();

            if(newAccount){
                MessageBus.getInstance().post(new AccountStatusMessage(remoteAccount, AccountStatusMessage.EventType.NEW));
                MessageBus.getInstance().post(new UserStatusMessage(userInfo, UserStatusMessage.EventType.NEW));
            }
            else{
                MessageBus.getInstance().post(new AccountStatusMessage(remoteAccount, AccountStatusMessage.EventType.UPDATED));
                MessageBus.getInstance().post(new UserStatusMessage(userInfo, UserStatusMessage.EventType.UPDATED));
            }
        }

        return remoteAccounts;
    }

    /**
     * Lists the providers with which the given user can be verified, asked on behalf of the user's
     * own account, and stores each one. Null when the user or its account is missing; API errors
     * propagate.
     */
    public final ArrayList<IdentityProvider> getVerificationServicesForUser(UserInfo userInfo) throws ApiException {
        if(userInfo == null) return null;

        Account currentAccount = null;
        try { currentAccount = userInfo.getAccount(); } catch (AccountException ignored){}
        if(currentAccount == null) return null;

        String userJid = currentAccount.getJid();
        String targetJid = userInfo.getJid();

        Map<String, Object> params = StringUtils.mapOf(apiClient,
                "userJid", userJid,
                "targetJid", targetJid
        );
        Object response = apiClient.call(params, "user", "getVerificationServices");

        ArrayList<IdentityProvider> identityProviders = apiClient.parseIdentityProviders(response);
        for(IdentityProvider identityProvider : identityProviders){
            storeIdentityProvider(identityProvider);
        }

        return identityProviders;
    }

    /**
     * Reports the local user's session action in a WebRTC room. True only for a Boolean true
     * answer. A missing room, state 0, any state other than 3 or 5, a missing account, an API
     * error or a String answer give false.
     */
    public final boolean updateWebRtcRoomSession(Account currentAccount, String roomId, int sessionState) {
        if(roomId == null) return false;
        if(roomId.isEmpty()) return false;
        if(sessionState == 0) return false;

        String action;

        // Only the joined (3) and rejected (5) states are reported
        switch (sessionState){
            case 3: action = "joined"; break;
            case 5: action = "rejected"; break;
            default: return false;
        }

        if(currentAccount == null) return false;

        Map<String, Object> params = StringUtils.mapOf(apiClient,
                "userJid", currentAccount.getJid(),
                "room", roomId
        );
        params.put("action", action);

        Object response = null;
        try {
            response = apiClient.call(params, "chat", "webRtcRoomSessionAction");
        } catch (ApiException ignored) {}

        boolean success = false;
        if(response != null && !(response instanceof String)){
            success = (Boolean) response;
        }

        return success;
    }

    /**
     * Reads one page of 20 of the account's attachments in the given order and merges each through
     * saveAttachment, which also stores any base64 preview in the image cache. Empty for a null
     * account; API errors propagate.
     */
    public final ArrayList<Attachment> getAttachments(Account account, int page, int orderBy, boolean descending) throws ApiException {
        ArrayList<Attachment> attachments = new ArrayList<>();
        if(account == null) return attachments;

        String userJid = account.getJid();
        String sortOrder = StringUtils.sortOrder(orderBy);

        Map<String, Object> params = new HashMap<>();
        params.put("userJid", userJid);
        params.put("page", page);
        params.put("itemsPerPage", 20);
        params.put("orderBy", sortOrder);
        params.put("descending", descending);
        params.put("previewAsLink", false);

        attachments.addAll(
            apiClient.parseAttachments(apiClient.call(params, "chat", "getAttachments"), userJid)
        );

        for(Attachment attachment : attachments){
            saveAttachment(attachment, account);
        }

        return attachments;
    }

    /**
     * Brings the user's personal and company verifications in line with the server and returns
     * both sets. Providers are stored by idpId, a Verification row is created for each provider
     * that has none, and stored verifications whose provider is no longer listed or cannot be
     * loaded are removed. Null when an argument is missing or the request fails, and in that case
     * nothing stored changes.
     */
    public final ArrayList<Verification> getVerifications(Account currentAccount, UserInfo currentUser) {
        if(currentAccount == null) return null;
        if(currentUser == null) return null;

        boolean success = false;

        ArrayList<IdentityProvider> remoteUserVerifications = new ArrayList<>();
        ArrayList<IdentityProvider> remoteCompanyVerifications = new ArrayList<>();

        String userJid = currentAccount.getJid();
        String targetJid = currentUser.getJid();

        Object response = null;
        Map<String, Object> params = StringUtils.mapOf(apiClient,
                "userJid", userJid,
                "targetJid", targetJid
        );
        try {
            response = apiClient.call(params, "user", "getVerifications");
        } catch (ApiException ignored) {}

        if(response != null && !(response instanceof String)){
            Map<String, Object> map = (Map<String, Object>) response;

            if(map.get("user") != null){
                List<Object> userVerifications = (List<Object>) map.get("user");
                for(Object object : userVerifications){
                    IdentityProvider identityProvider = apiClient.parseIdentityProvider(object);
                    if(identityProvider == null) continue;
                    remoteUserVerifications.add(identityProvider);
                }
            }

            if(map.get("company") != null){
                List<Object> companyVerifications = (List<Object>) map.get("company");
                for(Object object : companyVerifications){
                    IdentityProvider identityProvider = apiClient.parseIdentityProvider(object);
                    if(identityProvider == null) continue;
                    remoteCompanyVerifications.add(identityProvider);
                }
            }

            success = true;
        }

        // success is set only for a non-String answer, so an error string leaves every stored
        // verification as it was.
        if(!success) return null;

        ArrayList<Verification> verifications = new ArrayList<>();
        ArrayList<String> providerIds = new ArrayList<>();

        for(IdentityProvider identityProvider : remoteUserVerifications){
            String providerId = identityProvider.getIdpId();
            if(!providerIds.contains(providerId)){
                providerIds.add(providerId);
            }

            // Taking the stored row's id makes the put replace the provider instead of adding a
            // second row with the same idpId.
            IdentityProvider localProvider = getIdentityProvider(providerId);
            if(localProvider != null){
                identityProvider.setId(localProvider.getId());
            }
            try {
                database.getIdentityProviderBox().put(identityProvider);
            } catch (DbException e) {
                database.onDatabaseError(e);
            }

            // An existing verification of this provider for this user is reused unchanged. Only a
            // new one takes the provider's verification date, and only when that date is after the
            // epoch.
            Verification verification = getVerification(identityProvider, currentUser);
            if(verification == null){
                verification = new Verification();
                verification.setIdentityProvider(identityProvider);
                verification.setVerificationType(VerificationType.USER);
                verification.setUser(currentUser);
                Date verificationDate = identityProvider.getVerificationDate();
                if(verificationDate.getTime() > 0){
                    verification.setVerificationDate(verificationDate);
                }

                try {
                    database.getVerificationBox().put(verification);
                } catch (DbException e) {
                    database.onDatabaseError(e);
                }
            }

            verifications.add(verification);

            identityProvider.clearTemporaryValues();
        }

        //Delete all local user verifications that are not in the list
        ArrayList<Verification> tempVerifications = new ArrayList<>();
        // Stored personal verifications are compared by idpId with this call's list; a row whose
        // provider cannot be loaded is removed as well.
        List<Verification> localUserVerifications = getVerifications(currentUser);
        for(Verification localUserVerification : localUserVerifications){
            IdentityProvider identityProvider = null;
            try { identityProvider = localUserVerification.getIdentityProvider(); } catch (AccountException ignored) {}
            if(identityProvider == null){
                tempVerifications.add(localUserVerification);
                continue;
            }

            String providerId = identityProvider.getIdpId();
            if(!providerIds.contains(providerId)){
                tempVerifications.add(localUserVerification);
            }
        }
        try {
            database.getVerificationBox().remove(tempVerifications);
        } catch (DbException e) {
            database.onDatabaseError(e);
        }

        //Company verifications

        Company company = findCompany(currentUser.getCompanyId());
        // The user's company may not be stored yet. It is created from the user's company id and
        // name so company verifications have a row to attach to.
        if(company == null){
            company = new Company();
            company.setCompanyId(currentUser.getCompanyId());
            company.setCompanyName(currentUser.getCompanyName());

            try {
                database.getCompanyBox().put(company);
            } catch (DbException e) {
                database.onDatabaseError(e);
            }
        }

        // The id list is cleared, so company verifications are compared only with the company list
        // from the server.
        providerIds.clear();

        for(IdentityProvider identityProvider : remoteCompanyVerifications){
            String providerId = identityProvider.getIdpId();
            if(!providerIds.contains(providerId)){
                providerIds.add(providerId);
            }

            IdentityProvider localProvider = getIdentityProvider(providerId);
            if(localProvider != null){
                identityProvider.setId(localProvider.getId());
            }
            try {
                database.getIdentityProviderBox().put(identityProvider);
            } catch (DbException e) {
                database.onDatabaseError(e);
            }

            long providerDataId = identityProvider.getId();
            long companyDataId = company.getId();

            // A company verification is identified by provider and company; no user is involved.
            Verification verification;
            try {
                QueryBuilder builder = database.getVerificationBox().query();
                builder.equal(Verification_.providerDataId, providerDataId);
                builder.and();
                builder.equal(Verification_.companyDataId, companyDataId);
                verification = (Verification) builder.build().findFirst();
            } catch (DbException e) {
                database.onDatabaseError(e);
                verification = null;
            }
            if(verification == null){
                verification = new Verification();
                verification.setIdentityProvider(identityProvider);
                verification.setVerificationType(VerificationType.COMPANY);
                verification.setCompany(company);
                Date verificationDate = identityProvider.getVerificationDate();
                if(verificationDate.getTime() > 0){
                    verification.setVerificationDate(verificationDate);
                }

                try {
                    database.getVerificationBox().put(verification);
                } catch (DbException e) {
                    database.onDatabaseError(e);
                }
            }

            verifications.add(verification);

            identityProvider.clearTemporaryValues();
        }

        //Delete all local company verifications that are not in the list
        tempVerifications.clear();
        // getCompanyMembers returns the verifications stored for the company, which are pruned
        // here against the company list.
        List<Verification> localCompanyVerifications = getCompanyMembers(company);
        for(Verification localCompanyVerification : localCompanyVerifications){
            IdentityProvider identityProvider = null;
            try { identityProvider = localCompanyVerification.getIdentityProvider(); } catch (AccountException ignored) {}
            if(identityProvider == null){
                tempVerifications.add(localCompanyVerification);
                continue;
            }

            String providerId = identityProvider.getIdpId();
            if (!providerIds.contains(providerId)) {
                tempVerifications.add(localCompanyVerification);
            }
        }
        try {
            database.getVerificationBox().remove(tempVerifications);
        } catch (DbException e) {
            database.onDatabaseError(e);
        }

        return verifications;
    }

    /**
     * Same paging as getAttachments, limited to one chat. Groups are asked by thread jid and other
     * chats by conversation id; an empty conversation id returns the empty list without a request.
     */
    public final ArrayList<Attachment> getChatAttachments(Chat chat, int page, int orderBy, boolean descending) throws ApiException {
        ArrayList<Attachment> attachments = new ArrayList<>();

        if(chat == null) return attachments;

        Account account = null;
        try{ account = chat.getAccount(); } catch(AccountException ignored){}
        if(account == null) return attachments;

        if (chat.getType() == ChatType.GROUP) {
            String threadJid = chat.getJid();

            String userJid = account.getJid();
            String sortOrder = StringUtils.sortOrder(orderBy);

            Map<String, Object> params = StringUtils.mapOf(apiClient,
                    "threadJid", threadJid,
                    "userJid", userJid
            );
            params.put("page", page);
            params.put("itemsPerPage", 20);
            params.put("orderBy", sortOrder);
            params.put("descending", descending);
            params.put("previewAsLink", false);

            attachments.addAll(
                apiClient.parseAttachments(apiClient.call(params, "chat", "getAttachmentsFromThread"), userJid)
            );
        }
        else {
            String conversationId = getConversation(chat);
            if(conversationId.isEmpty()) return attachments;

            String userJid = account.getJid();
            String sortOrder = StringUtils.sortOrder(orderBy);

            Map<String, Object> params = StringUtils.mapOf(apiClient,
                    "conversation", conversationId,
                    "userJid", userJid
            );
            params.put("page", page);
            params.put("itemsPerPage", 20);
            params.put("orderBy", sortOrder);
            params.put("descending", descending);
            params.put("previewAsLink", false);

            attachments.addAll(
                    apiClient.parseAttachments(apiClient.call(params, "chat", "getAttachmentsFromConversation"), userJid)
            );
        }

        for(Attachment attachment : attachments){
            saveAttachment(attachment, account);
        }

        return attachments;
    }

    /**
     * Collects the room's ICE servers in the order TURN over UDP, TURN over TCP, then STUN,
     * skipping any group the answer lacks. An answer that is not a map gives null rather than an
     * empty list.
     */
    public final ArrayList getIceServersForRoom(Account account, String room) throws ApiException {
        if(account == null) return null;

        String userJid = account.getJid();

        Object result;
        Map<String, Object> params = StringUtils.mapOf(apiClient, "userJid", userJid, "room", room);
        result = apiClient.call(params, "chat", "getIceServersForWebRtcRoom");

        ArrayList iceServers = null;
        Map<String, Object> map = ApiClient2.toMap(result);
        if(map != null){
            iceServers = new ArrayList<>();
            if(map.get("turnudp") != null){
                iceServers.addAll(ApiClient2.parseIceServers((Map<String, Object>) map.get("turnudp")));
            }
            if(map.get("turntcp") != null){
                iceServers.addAll(ApiClient2.parseIceServers((Map<String, Object>) map.get("turntcp")));
            }
            if(map.get("stun") != null){
                iceServers.addAll(ApiClient2.parseIceServers((Map<String, Object>) map.get("stun")));
            }
        }

        return iceServers;
    }

    /**
     * The same object as preferences, assigned in the constructor.
     */
    public final AppPreferences prefs;

    /**
     * Needs a non-empty attachment id and message reference id and an account; otherwise null. A
     * database error goes to onDatabaseError and also yields null. saveAttachment tries this
     * lookup before the checksum-based ones.
     */
    public final Attachment findAttachment(Account account, String attachmentId, String messageReferenceId) {
        Attachment attachment;
        if (attachmentId == null) {
            return null;
        }
        if (attachmentId.isEmpty()) {
            return null;
        }
        if (messageReferenceId == null) {
            return null;
        }
        if (messageReferenceId.isEmpty()) {
            return null;
        }
        if (account == null) {
            return null;
        }
        long id = account.getId();
        DatabaseManager database = this.database;
        try {
            QueryBuilder builder = database.getAttachmentBox().j();
            builder.e(Attachment_.attachmentId, attachmentId);
            builder.a();
            builder.e(Attachment_.messageReferenceId, messageReferenceId);
            builder.a();
            builder.d(Attachment_.accountDataId, id);
            attachment = (Attachment) builder.b().d0();
        } catch (DbException e) {
            database.onDatabaseError(e);
            attachment = null;
        }
        return attachment;
    }

    /**
     * Asks for a call's token and room as presenter. Groups use their jid; a one-to-one chat is
     * first reloaded from the server so its conversation id is current, and an empty conversation
     * id gives null. Numbers under config.android arrive as Double and are truncated, so a
     * framerate of 29.97 becomes 29. Null without an account or for a non-map answer; API errors
     * propagate.
     */
    public final CallConfig fetchWebRtcConnectInfo(Chat chat) throws ApiException {
        CallConfig callConfig;
        String conversation;
        if (chat == null) {
            return null;
        }
        Account account = null;
        try {
            account = chat.getAccount();
        } catch (AccountException ignored) {
        }
        if (account == null) {
            return null;
        }
        if (chat.isMultiUserChat()) {
            conversation = chat.getJid();
        } else {
            try {
                // The reloaded chat replaces the argument. After an AccountException the old chat
                // is kept, and a null reload makes getConversation return "", so the method
                // returns null.
                chat = this.apiClient.fetchChat(chat.getJid(), account);
            } catch (AccountException ignored) {
            }
            conversation = getConversation(chat);
            if (conversation.isEmpty()) {
                return null;
            }
        }
        ApiClient2 apiClient2 = this.apiClient;
        HashMap params = StringUtils.mapOf(apiClient2, "userJid", account.getJid(), "for", conversation);
        params.put("role", "presenter");
        Map response = ApiClient2.toMap(apiClient2.request(params, "chat", "getWebRtcConnectInfo"));
        if (response != null) {
            callConfig = new CallConfig();
            if (response.get("token") != null) {
                callConfig.token = response.get("token").toString();
            }
            if (response.get("roomUuid") != null) {
                callConfig.roomId = response.get("roomUuid").toString();
            }
            if (response.get("WebRtcVirtualBg") != null) {
                response.get("WebRtcVirtualBg").toString();
            }
            if (response.get("WebRtcVirtualBgEnabled") != null) {
                callConfig.virtualBackgroundEnabled = (Boolean) response.get("WebRtcVirtualBgEnabled");
            }
            if (response.get("config") != null) {
                Map config = ApiClient2.toMap(response.get("config"));
                if (config != null && config.get("android") != null) {
                    Map androidConfig = ApiClient2.toMap(config.get("android"));
                    if (androidConfig != null) {
                        if (androidConfig.get("framerate") != null) {
                            callConfig.framerate = ((Double) androidConfig.get("framerate")).intValue();
                        }
                        if (androidConfig.get("bitrate") != null) {
                            callConfig.bitrate = ((Double) androidConfig.get("bitrate")).intValue();
                        }
                        if (androidConfig.get("resolution") != null) {
                            callConfig.resolution = ((Double) androidConfig.get("resolution")).intValue();
                        }
                        if (androidConfig.get("separateBitrate") != null) {
                            callConfig.separateBitrate = ((Double) androidConfig.get("separateBitrate")).intValue();
                        }
                        if (androidConfig.get("separateFramerate") != null) {
                            callConfig.separateFramerate = ((Double) androidConfig.get("separateFramerate")).intValue();
                        }
                        if (androidConfig.get("separateResolution") != null) {
                            callConfig.separateResolution = ((Double) androidConfig.get("separateResolution")).intValue();
                        }
                    }
                }
            }
        } else {
            callConfig = null;
        }
        return callConfig;
    }

    /**
     * Like findAttachment, but needs a checksum, message reference id and thread jid; any of them
     * null or empty, or no account, gives null. saveAttachment uses it for group attachments that
     * did not match by attachment id.
     */
    public final Attachment findAttachmentByMd5Sum(Account account, String md5sum, String messageReferenceId, String threadJid) {
        Attachment attachment;
        if (md5sum == null) {
            return null;
        }
        if (md5sum.isEmpty()) {
            return null;
        }
        if (messageReferenceId == null) {
            return null;
        }
        if (messageReferenceId.isEmpty()) {
            return null;
        }
        if (threadJid == null) {
            return null;
        }
        if (threadJid.isEmpty()) {
            return null;
        }
        if (account == null) {
            return null;
        }
        long id = account.getId();
        DatabaseManager database = this.database;
        try {
            QueryBuilder builder = database.getAttachmentBox().j();
            builder.e(Attachment_.md5sum, md5sum);
            builder.a();
            builder.e(Attachment_.messageReferenceId, messageReferenceId);
            builder.a();
            builder.e(Attachment_.threadJid, threadJid);
            builder.a();
            builder.d(Attachment_.accountDataId, id);
            attachment = (Attachment) builder.b().d0();
        } catch (DbException e) {
            database.onDatabaseError(e);
            attachment = null;
        }
        return attachment;
    }

    /**
     * Loads a room's ids, recording id and participants. hasViews is true when options.views is a
     * non-empty list, and users stays null when the answer lists nobody. API errors and non-map
     * answers give null.
     */
    public final RoomData fetchWebRtcRoom(Account account, String room) {
        Map response;
        RoomData roomData = null;
        if (account == null) {
            return null;
        }
        ApiClient2 apiClient2 = this.apiClient;
        HashMap params = StringUtils.mapOf(apiClient2, "userJid", account.getJid(), "room", room);
        try {
            if (false) {
                throw (ApiException) null;
            }
            response = ApiClient2.toMap(apiClient2.request(params, "chat", "getWebRTCRoom"));
        } catch (ApiException ignored) {
            response = null;
        }
        if (response != null) {
            roomData = new RoomData();
            if (response.get("roomId") != null) {
                roomData.roomId = response.get("roomId").toString();
            }
            if (response.get("uuid") != null) {
                roomData.uuid = response.get("uuid").toString();
            }
            if (response.get("options") != null) {
                Map options = (Map) response.get("options");
                if (options.get("views") != null) {
                    List views = ApiClient2.toList(options.get("views"));
                    if (views != null) {
                        roomData.hasViews = views.size() > 0;
                    }
                }
            }
            if (response.get("recordingId") != null) {
                roomData.recordingId = response.get("recordingId").toString();
            }
            if (response.get("users") != null) {
                List users = ApiClient2.toList(response.get("users"));
                if (users != null) {
                    Iterator it = users.iterator();
                    while (it.hasNext()) {
                        Map user = ApiClient2.toMap(it.next());
                        if (user != null) {
                            ParticipantInfo participant = ApiClient2.parseParticipant(user);
                            if (roomData.users == null) {
                                roomData.users = new ArrayList<>();
                            }
                            ((List) roomData.users).add(participant);
                        }
                    }
                }
            }
        }
        return roomData;
    }

    /**
     * All attachments stored for the account; an empty list for a null account.
     */
    public final List<Attachment> getAttachments(Account account) {
        List<Attachment> list;
        if (account == null) {
            return new ArrayList();
        }
        long id = account.getId();
        DatabaseManager database = this.database;
        try {
            QueryBuilder builder = database.getAttachmentBox().j();
            builder.d(Attachment_.accountDataId, id);
            list = builder.b().y();
        } catch (DbException e) {
            // On a database error the result comes from StringUtils.emptyListOnError.
            list = StringUtils.emptyListOnError(database, e);
        }
        return list;
    }

    /**
     * Returns the chat's whiteboard link, asked by thread jid for groups and by conversation id
     * otherwise. Null without an account or target; API errors propagate.
     */
    public final String fetchWhiteboardUrl(Chat chat) throws ApiException {
        String target;
        if (chat == null) {
            return null;
        }
        Account account = null;
        try {
            account = chat.getAccount();
        } catch (AccountException ignored) {
        }
        if (account == null) {
            return null;
        }
        if (chat.isMultiUserChat()) {
            target = chat.getJid();
        } else {
            target = getConversation(chat);
        }
        if (target == null || target.isEmpty()) {
            return null;
        }
        ApiClient2 apiClient2 = this.apiClient;
        return ApiClient2.toStringValue(apiClient2.request(StringUtils.mapOf(apiClient2, "userJid", account.getJid(), "for", target), "chat", "getWhiteboardUrl"));
    }

    /**
     * Stored attachments of one chat, looked up by thread jid for groups and by conversation id
     * otherwise. Never null: a missing chat, account, jid or conversation id gives an empty list,
     * which deleteAttachmentFiles relies on.
     */
    public final List<Attachment> getAttachmentsForChat(Chat chat) {
        List<Attachment> list;
        if (chat == null) {
            return new ArrayList();
        }
        Account account = null;
        List<Attachment> result = null;
        try {
            account = chat.getAccount();
        } catch (AccountException ignored) {
        }
        if (account == null) {
            return new ArrayList();
        }
        DatabaseManager databaseManager = this.database;
        if (chat.isMultiUserChat()) {
            String jid = chat.getJid();
            if (!jid.isEmpty()) {
                long id = account.getId();
                try {
                    QueryBuilder builder = databaseManager.getAttachmentBox().j();
                    builder.e(Attachment_.threadJid, jid);
                    builder.a();
                    builder.d(Attachment_.accountDataId, id);
                    result = builder.b().y();
                } catch (DbException e) {
                    result = StringUtils.emptyListOnError(databaseManager, e);
                }
                list = result;
            } else {
                list = null;
            }
        } else {
            String conversation = getConversation(chat);
            if (!conversation.isEmpty()) {
                long id = account.getId();
                try {
                    QueryBuilder builder = databaseManager.getAttachmentBox().j();
                    builder.e(Attachment_.conversation, conversation);
                    builder.a();
                    builder.d(Attachment_.accountDataId, id);
                    result = builder.b().y();
                } catch (DbException e) {
                    result = StringUtils.emptyListOnError(databaseManager, e);
                }
                list = result;
            } else {
                list = null;
            }
        }
        if (list == null) {
            return new ArrayList();
        }
        return list;
    }

    /**
     * Returns the account's registered connection and, when create is set, builds and registers
     * one. The static XmppConnection.connections map holds one connection per account jid, and
     * this instance is passed to it as listener. Null when creation is not allowed, the executor
     * is stopped, the account is null or the service has no looper yet.
     */
    public final XmppConnection getXmppConnection(Account account, boolean create) {
        XmppConnection connection = XmppConnection.getConnection(account);
        if (connection != null || !create) {
            return connection;
        }
        Context context = this.context;
        // The resource is "android-" plus the MD5 hex of the device id, so connections from this
        // device all use the same resource.
        String resource = "android-" + MediaUtils.digestHex(CipherHelper.deviceId, "MD5");
        if (!TaskExecutor.isStopped() && account != null) {
            // The same "b" literal as isAccountConnected, so the check and put below cannot
            // interleave with another caller creating a connection for the same account.
            synchronized ("b") {
                if (XmppConnection.connections == null) {
                    XmppConnection.connections = new HashMap<>();
                }
                // One connection per account, created on the service's looper
                if (XmppConnection.connections.get(account.getJid()) == null) {
                    Looper serviceLooper = RensatorService.getServiceLooper();
                    if (serviceLooper == null) {
                        return null;
                    }
                    XmppConnection.connections.put(account.getJid(),
                            new XmppConnection(context, account, this, serviceLooper, resource));
                }
                return (XmppConnection) XmppConnection.connections.get(account.getJid());
            }
        }
        return null;
    }

    /**
     * The conversation version of findAttachmentByMd5Sum, used by saveAttachment for one-to-one
     * attachments.
     */
    public final Attachment findAttachmentByConversation(Account account, String md5sum, String messageReferenceId, String conversation) {
        Attachment attachment;
        if (md5sum == null) {
            return null;
        }
        if (md5sum.isEmpty()) {
            return null;
        }
        if (messageReferenceId == null) {
            return null;
        }
        if (messageReferenceId.isEmpty()) {
            return null;
        }
        if (conversation == null) {
            return null;
        }
        if (conversation.isEmpty()) {
            return null;
        }
        if (account == null) {
            return null;
        }
        long id = account.getId();
        DatabaseManager database = this.database;
        try {
            QueryBuilder builder = database.getAttachmentBox().j();
            builder.e(Attachment_.md5sum, md5sum);
            builder.a();
            builder.e(Attachment_.messageReferenceId, messageReferenceId);
            builder.a();
            builder.e(Attachment_.conversation, conversation);
            builder.a();
            builder.d(Attachment_.accountDataId, id);
            attachment = (Attachment) builder.b().d0();
        } catch (DbException e) {
            database.onDatabaseError(e);
            attachment = null;
        }
        return attachment;
    }

    /**
     * Maps a conversation id to a chat in two steps: the account's stored user holding that
     * conversation, then the chat with that user's jid. Only one-to-one chats are found this way;
     * loadChat uses it as its local step.
     */
    public final Chat findChatByConversation(Account account, String conversation) {
        UserInfo userInfo;
        if (conversation == null) {
            return null;
        }
        if (conversation.isEmpty()) {
            return null;
        }
        if (account == null) {
            return null;
        }
        long id = account.getId();
        DatabaseManager database = this.database;
        try {
            QueryBuilder builder = database.getUserInfoBox().j();
            builder.e(UserInfo_.conversation, conversation);
            builder.a();
            builder.d(UserInfo_.accountDataId, id);
            userInfo = (UserInfo) builder.b().d0();
        } catch (DbException e) {
            database.onDatabaseError(e);
            userInfo = null;
        }
        if (userInfo == null) {
            return null;
        }
        return findChat(account, userInfo.getJid());
    }

    /**
     * Adds known users and invites people by invitation data to a group chat in one
     * inviteAndChangeMember request. Afterwards only the known users are added to the local chat.
     * Returns false for chats that are not groups, for a missing account, and when the member
     * limit would be exceeded.
     */
    public final boolean inviteMembers(Chat chat, List<UserInfo> users, List<InviteUser> invites) throws ApiException {
        Account account = null;
        try {
            account = chat.getAccount();
        } catch (AccountException ignored) {
        }
        if (account == null) {
            return false;
        }
        if (!chat.isMultiUserChat()) {
            return false;
        }
        // Example: 8 members plus 2 users plus 1 invite make 11, so a limit of 10 refuses the
        // call. getThreadMembersLimit returns -1 when the limit is unknown; every total is greater
        // than that, so then nothing is sent.
        if (chat.getMembers().size() + users.size() + invites.size() > getThreadMembersLimit(chat)) {
            return false;
        }
        ArrayList userJids = new ArrayList();
        for (UserInfo userInfo : users) {
            userJids.add(userInfo.getJid());
        }
        HashMap params = StringUtils.mapOf(this.apiClient, "threadJid", chat.getJid(), "userJid", account.getJid());
        if (!userJids.isEmpty()) {
            params.put("addedUserJids", userJids);
        }
        if (!invites.isEmpty()) {
            ArrayList inviteData = new ArrayList();
            for (InviteUser inviteUser : invites) {
                inviteData.add(inviteUser.toInviteData());
            }
            params.put("inviteMembers", inviteData);
        }
        Object result = this.apiClient.request(params, "chat", "inviteAndChangeMember");
        // Success means a non-String answer whose map holds any non-null "success" entry; the
        // entry's value itself is not read.
        boolean success = result != null && !(result instanceof String)
                && ApiClient2.toMap(result).get("success") != null;
        if (success) {
            for (UserInfo userInfo : users) {
                addMember(chat, userInfo);
            }
            saveChat(chat);
            if (account.getCompanyActive()) {
                MessageBus.getInstance().post(new ChatStatusMessage(chat, ChatStatusMessage.EventType.MEMBERS_UPDATED));
            }
        }
        return success;
    }

    /**
     * The chat to open for a jid from a link or a picked user: the local chat, or for a user known
     * here a one-to-one chat made locally (createChatForUser). Null when neither exists.
     */
    public final Chat getConferenceChat(Account account, String jid) {
        Chat chat = findChat(account, jid);
        if (chat != null) {
            return chat;
        }
        createChatForUser(account, getUserInfo(account, jid));
        return findChat(account, jid);
    }

    /**
     * The chat's screen is gone for good and its room is left, so no composing state arrives for it
     * any more: the users shown composing in it are dropped.
     */
    public final void closeChat(Chat chat) {
        synchronized (composingMap) {
            composingMap.remove(chat.getJid());
        }
    }

    /**
     * The account's stored chat with that jid. Nothing is fetched, unlike findChatByJid.
     */
    public final Chat findChat(Account account, String jid) {
        if (jid == null) {
            return null;
        }
        if (jid.isEmpty()) {
            return null;
        }
        if (account == null) {
            return null;
        }
        return this.database.getChatByJid(account.getId(), jid);
    }

    /**
     * Invites someone as co-worker (1), contact (2) or private user (3). When the server returns
     * the new jid and conversation, it waits a second, fetches the user, subscribes to it over
     * XMPP, clears hidden and blocked flags and shows the chat. Returns the stored user, or null
     * for an unknown type, a missing account, no network after the invite or a failed fetch. API
     * errors from the invite request propagate.
     */
    public final UserInfo inviteUser(String email, String firstName, String lastName, Account account, int inviteType) throws ApiException {
        if (email != null) {
            email.isEmpty();
        }
        if (account == null) {
            return null;
        }
        String jid = account.getJid();
        ApiClient2 apiClient2 = this.apiClient;
        HashMap params = new HashMap();
        params.put("userJid", jid);
        if (email != null && !email.isEmpty()) {
            params.put("email", email);
        }
        params.put("firstname", firstName);
        params.put("lastname", lastName);
        // 1: co-worker, 2: contact, 3: private user
        String method;
        if (inviteType == 1) {
            method = "inviteCoWorker";
        } else if (inviteType == 2) {
            method = "inviteContact";
        } else if (inviteType == 3) {
            method = "invitePrivate";
        } else {
            method = null;
        }
        UserInfo invited = null;
        if (method != null) {
            Map response = ApiClient2.toMap(apiClient2.request(params, "chat", method));
            if (response != null) {
                String invitedJid = response.get("jid").toString();
                String conversation = response.get("conversation").toString();
                if (invitedJid != null && conversation != null) {
                    invited = new UserInfo();
                    invited.setJid(invitedJid);
                    invited.setConversation(conversation);
                    // Without first and last name the display name is cut from the email address,
                    // which must then be non-null.
                    if (firstName.isEmpty() && lastName.isEmpty()) {
                        invited.setName(email.substring(0, email.indexOf(64)));
                    } else {
                        invited.setName(firstName + " " + lastName);
                        invited.setFirstName(firstName);
                        invited.setLastName(lastName);
                    }
                }
            }
        }
        if (invited != null) {
            if (!MediaUtils.isNetworkAvailable(this.context)) {
                return null;
            }
            try {
                // The one-second wait happens before the fetch; an interruption is ignored and the
                // fetch still runs.
                Thread.sleep(1000L);
            } catch (InterruptedException ignored) {
            }
            try {
                UserInfo userInfo = fetchUserInfo(invited.getJid(), account, false);
                if (userInfo != null) {
                    XmppConnection xmppConnection = getXmppConnection(account, true);
                    if (xmppConnection != null) {
                        xmppConnection.subscribe(userInfo.getJid(), false);
                    }
                    if (userInfo.isHidden() || userInfo.isBlocked()) {
                        userInfo.setHidden(false);
                        userInfo.setBlocked(false);
                        database.saveUserInfo(userInfo);
                    }
                    // loadChat gets the conversation id. The chat it returns is marked as existing
                    // on the server, gets now as its last message time and is shown again.
                    Chat chat = loadChat(userInfo.getConversation(), account, false);
                    if (chat != null) {
                        chat.setExistsOnServer(true);
                        chat.setLastMessage(new Date());
                        chat.setHidden(false);
                        chat.setBlocked(false);
                        saveChat(chat);
                    }
                    return userInfo;
                }
            } catch (AccountException ignored) {
            }
        }
        return null;
    }

    /**
     * Reads one page of the account's stored chats. The offset is page times pageSize, so page 2
     * with 20 per page skips 40 chats. A database error gives the list from emptyListOnError.
     */
    public final List<Chat> getChatsPage(Account account, int page, int pageSize) {
        List<Chat> list;
        long id = account.getId();
        long limit = pageSize;
        DatabaseManager databaseManager = this.database;
        long offset = page * limit;
        try {
            QueryBuilder builder = databaseManager.getChatBox().j();
            builder.d(Chat_.accountDataId, id);
            builder.a();
            builder.f(Chat_.hidden, false);
            builder.a();
            builder.f(Chat_.blocked, false);
            builder.a();
            builder.f(Chat_.existsOnServer, true);
            builder.l(Chat_.lastMessage, 1);
            list = builder.b().c0(offset, limit);
        } catch (DbException e) {
            list = StringUtils.emptyListOnError(databaseManager, e);
        }
        return list;
    }

    /**
     * True only while the chat service runs and connected is set.
     */
    public final boolean isReady() {
        return ChatService.serviceRunning && this.connected;
    }

    /**
     * Stored company by its server id; null for a null or empty id or a database error.
     */
    public final Company findCompany(String companyId) {
        Company company;
        if (companyId == null) {
            return null;
        }
        if (companyId.isEmpty()) {
            return null;
        }
        DatabaseManager database = this.database;
        try {
            QueryBuilder builder = database.getCompanyBox().j();
            builder.e(Company_.companyId, companyId);
            company = (Company) builder.b().d0();
        } catch (DbException e) {
            database.onDatabaseError(e);
            company = null;
        }
        return company;
    }

    /**
     * Despite its name it returns the Verification rows stored for the company. The company must
     * not be null.
     */
    public final List getCompanyMembers(Company company) {
        List list;
        long id = company.getId();
        DatabaseManager databaseManager = this.database;
        try {
            QueryBuilder builder = databaseManager.getVerificationBox().j();
            builder.d(Verification_.companyDataId, id);
            list = builder.b().y();
        } catch (DbException e) {
            list = StringUtils.emptyListOnError(databaseManager, e);
        }
        return list;
    }

    /**
     * Links a pending login to an identity provider. The answer is read like
     * verifyWithIdentityProvider's: both the samlLoginId cookie, cut at ";", and a Location header
     * are needed, otherwise null.
     */
    public final SamlLoginResult linkIdpLogin(String loginId, String idp, String secret, String redirectUri) throws ApiException {
        SamlLoginResult samlLoginResult;
        ApiClient2 apiClient2 = this.apiClient;
        HashMap params = StringUtils.mapOf(apiClient2, "loginId", loginId, "idp", idp);
        params.put("secret", secret);
        if (!redirectUri.isEmpty()) {
            params.put("redirectUri", redirectUri);
        }
        Map response = ApiClient2.toMap(apiClient2.request(params, "auth", "linkLoginWithIdp"));
        if (response != null) {
            Map headers = (Map) response.get("headers");
            if (headers != null) {
                String samlLoginId = null;
                Map cookies = (Map) headers.get("Set-Cookie");
                if (cookies != null && cookies.get("samlLoginId") != null) {
                    samlLoginId = cookies.get("samlLoginId").toString();
                    int indexOf = samlLoginId.indexOf(";");
                    if (indexOf != -1) {
                        samlLoginId = samlLoginId.substring(0, indexOf);
                    }
                }
                String location = headers.get("Location") != null ? headers.get("Location").toString() : null;
                if (samlLoginId != null && location != null) {
                    samlLoginResult = new SamlLoginResult(2);
                    samlLoginResult.samlLoginId = samlLoginId;
                    samlLoginResult.location = location;
                    return samlLoginResult;
                }
            }
        }
        samlLoginResult = null;
        return samlLoginResult;
    }

    /**
     * Stored disclaimer by server id; getDisclaimer uses it as its local step.
     */
    public final DisclaimerData findDisclaimerData(String disclaimerId) {
        DisclaimerData disclaimerData;
        if (disclaimerId == null) {
            return null;
        }
        if (disclaimerId.isEmpty()) {
            return null;
        }
        DatabaseManager database = this.database;
        try {
            QueryBuilder builder = database.getDisclaimerDataBox().j();
            builder.e(DisclaimerData_.disclaimerId, disclaimerId);
            disclaimerData = (DisclaimerData) builder.b().d0();
        } catch (DbException e) {
            database.onDatabaseError(e);
            disclaimerData = null;
        }
        return disclaimerData;
    }

    /**
     * Sends the username, the SHA-512 hex of the password and the configured consumer key. When
     * handleLoginResponse accepts the answer, the device pin hash is stored as .checksum_code for
     * persist to check. Unlike loginWithToken, no sync is started here.
     */
    public final boolean login(String username, String password) throws ApiException {
        String hashedPassword = hashSha512(password);
        String consumerKey = AppConfig.getInstance().consumerKey;
        ApiClient2 apiClient2 = this.apiClient;
        HashMap params = StringUtils.mapOf(apiClient2, "consumerKey", consumerKey, "username", username);
        params.put("password", hashedPassword);
        Object result = apiClient2.request(params, "auth", "login");
        boolean loggedIn = false;
        if (result != null ? apiClient2.handleLoginResponse(ApiClient2.toMap(result)) : false) {
            String computePinHash = MediaUtils.computePinHash(this.context);
            prefs.putStringSetting(".checksum_code", computePinHash);
            return true;
        }
        return loggedIn;
    }

    /**
     * Checks the password of an account without logging in: the same request as login, marked
     * with functionPreAuth, answers a loginId that the account-removal step sends on. Returns
     * null when the response holds no loginId.
     */
    public final String requestLoginToken(String username, String password) throws ApiException {
        HashMap params = StringUtils.mapOf(apiClient, "consumerKey", AppConfig.getInstance().consumerKey, "username", username);
        params.put("password", hashSha512(password));
        params.put("functionPreAuth", "forgetAccount");
        Map response = ApiClient2.toMap(apiClient.request(params, "auth", "login"));
        return response != null ? ApiClient2.toStr(response.get("loginId")) : null;
    }

    /**
     * Group chats are paged with a fixed size of 20, so page 3 skips 60.
     */
    public final List<Chat> getGroupChatsPage(Account account, int page) {
        List<Chat> list;
        long id = account.getId();
        long limit = 20;
        DatabaseManager databaseManager = this.database;
        long offset = page * limit;
        try {
            QueryBuilder builder = databaseManager.getChatBox().j();
            builder.e(Chat_.type, "group");
            builder.a();
            builder.d(Chat_.accountDataId, id);
            builder.a();
            builder.f(Chat_.hidden, false);
            builder.a();
            builder.f(Chat_.existsOnServer, true);
            builder.l(Chat_.lastMessage, 1);
            list = builder.b().c0(offset, limit);
        } catch (DbException e) {
            list = StringUtils.emptyListOnError(databaseManager, e);
        }
        return list;
    }

    /**
     * Clears the session state in a fixed order. .logging_out is set and LOGGING_OUT posted first;
     * then drafts, pin settings, the checksum and the last used account are removed, and the push
     * token is unregistered and cleared. The theme is reset, and disconnect(true) stops the
     * executor, closes XMPP and resets the store and API client. .logging_out is cleared only at
     * the very end.
     */
    public final void logout() {
        this.syncing = false;
        AppPreferences appPreferences = this.prefs;
        appPreferences.putBooleanSetting(".logging_out", true);
        MessageBus.getInstance().post(new ConnectionMessage(ConnectionMessage.EventType.LOGGING_OUT));
        CrashReporter.instance.log("Logout");
        appPreferences.removeSettingsWithPrefix(".draft_message_for_chat_");
        appPreferences.removeSettingsWithPrefix(".draft_attachments_for_chat_");
        appPreferences.removeSettingsWithPrefix(".draft_lifespan_for_chat_");
        appPreferences.removeSettingsWithPrefix(".draft_latitude_for_chat_");
        appPreferences.removeSettingsWithPrefix(".draft_longitude_for_chat_");
        appPreferences.removeSetting(".pin_code");
        appPreferences.removeSetting(".pin_attempts");
        appPreferences.removeSetting(".use_pin");
        appPreferences.removeSetting(".use_fingerprint");
        // Without .checksum_code, persist fails its check until a login stores the hash again.
        appPreferences.removeSetting(".checksum_code");
        appPreferences.removeSetting(".account_last_used");
        // The push token is stored encrypted; it is decrypted and sent with the device id to
        // removeDeviceToken. The answer is not used, and the stored token is cleared either way.
        String decryptDefault = CipherHelper.decryptDefault(appPreferences.getStringSetting(".push_token", ""));
        if (!decryptDefault.isEmpty() && !decryptDefault.isEmpty()) {
            String device = CipherHelper.deviceId;
            ApiClient2 apiClient2 = this.apiClient;
            HashMap params = StringUtils.mapOf(apiClient2, "device", device, "token", decryptDefault);
            Object result = null;
            try {
                if (false) {
                    throw (ApiException) null;
                }
                result = apiClient2.request(params, "user", "removeDeviceToken");
            } catch (ApiException ignored) {
            }
            if (result != null && !(result instanceof String)) {
                ((Boolean) result).booleanValue();
            }
        }
        appPreferences.putStringSetting(".push_token", "");
        ColorUtils.resetTheme(true);
        disconnect(true);
        deleteStoredFiles();
        this.active = false;
        appPreferences.putBooleanSetting(".logging_out", false);
    }

    /**
     * Local lookup only; the two-argument overload adds fetching from the server.
     */
    public final IdentityProvider getIdentityProvider(String idpId) {
        IdentityProvider provider = null;
        if(idpId == null)
            return null;
        if(idpId.isEmpty())
            return null;
        try {
            QueryBuilder builder = database.getIdentityProviderBox().query();
            builder.equal(IdentityProvider_.idpId, idpId);
            provider = (IdentityProvider) builder.build().d0();
        } catch (DbException ex) {
            database.onDatabaseError(ex);
        }
        return provider;
    }

    /**
     * Same pattern as flagChat: markThreadImportant for groups, markConversationImportant with the
     * partner jid otherwise, and the local flag is saved only after a Boolean true answer.
     */
    public final boolean markChatImportant(Chat chat, boolean important) {
        if (chat == null) {
            return false;
        }
        Account account = null;
        try {
            account = chat.getAccount();
        } catch (AccountException ex) {}
        if (account == null) {
            return false;
        }
        Object obj = null;
        if (chat.getType() == ChatType.GROUP) {
            final HashMap<String, Object> params = StringUtils.mapOf(apiClient, "threadJid", chat.getJid(), "userJid", account.getJid());
            params.put("important", important);
            try {
                // invoke() may throw ApiException without declaring it
                if (false) {
                    throw (ApiException) null;
                }
                obj = apiClient.invoke(params, "chat", "markThreadImportant");
            } catch (ApiException ex) {}
        } else {
            final String conversation = getConversation(chat);
            if(conversation.isEmpty()) {
                return false;
            }
            final HashMap<String, Object> params = StringUtils.mapOf(apiClient, "conversation", conversation, "userJid", account.getJid());
            params.put("withJid", chat.getJid());
            params.put("important", important);
            try {
                // invoke() may throw ApiException without declaring it
                if (false) {
                    throw (ApiException) null;
                }
                obj = apiClient.invoke(params, "chat", "markConversationImportant");
            } catch (ApiException ex) {}
        }
        final boolean rs;
        if (obj == null || obj instanceof String) {
            rs = false;
        } else {
            rs = (Boolean) obj;
        }
        if(rs) {
            chat.setImportant(important);
            saveChat(chat);
            return true;
        }
        return false;
    }

    /**
     * Finds a chat's message by its reference id, the key processMessage and the extension
     * handlers use to match server and XMPP copies of one message.
     */
    public final MessageData getMessageData(final String messageId, final Chat chat) {
        if(messageId == null)
            return null;
        if(messageId.isEmpty())
            return null;
        if(chat == null)
            return null;
        return database.getMessageDataByReference(chat.getId(), messageId);
    }

    /**
     * Keeps one list of composing users per chat jid. Only stored users in stored chats count; a
     * user is added once and removed when composing ends. The ComposingMessage is posted on every
     * such call, even when the list did not change, as long as the company is active.
     */
    public final void updateComposing(Account account, String userJid, String chatJid, boolean composing) {
        UserInfo userInfo = getUserInfo(account, userJid);
        Chat chat = findChat(account, chatJid);
        if (userInfo != null && chat != null) {
            synchronized (composingMap) {
                List<UserInfo> composingUsers = composingMap.get(chatJid);
                if (composingUsers == null) {
                    composingUsers = new ArrayList<>();
                    composingMap.put(chatJid, composingUsers);
                }
                if (composing && !composingUsers.contains(userInfo)) {
                    composingUsers.add(userInfo);
                } else if (!composing) {
                    composingUsers.remove(userInfo);
                }
            }
            if (account.getCompanyActive()) {
                MessageBus.getInstance().post(new ComposingMessage(userInfo, chat, composing));
            }
        }
    }

    /**
     * Reads 20 in-order messages per page, newest first, so page 1 skips the newest 20. Expired
     * messages are removed after paging, so a page can hold fewer than 20 even when more exist.
     * Null while the executor is blocked or for a null chat.
     */
    public final ArrayList<MessageData> getMessagePage(final Chat chat, final int page) {
        if(TaskExecutor.isBlocked())
            return null;
        if(chat == null)
            return null;
        long chatDataId = chat.getId();
        long pageSize = 20;
        long offset = page * pageSize;
        List<MessageData> messageDatas;
        try {
            QueryBuilder builder = database.getMessageDataBox().query();
            builder.equal(MessageData_.chatDataId, chatDataId);
            builder.and();
            // Only messages flagged in order are paged; processMessage decides that flag.
            builder.equal(MessageData_.inOrder, true);
            // 1 = descending
            builder.order(MessageData_.created, 1);
            messageDatas = builder.build().find(offset, pageSize);
        } catch (DbException ex) {
            messageDatas = StringUtils.emptyListOnError(database, ex);
        }
        ArrayList<MessageData> validMessages = new ArrayList<>();
        for (MessageData messageData:messageDatas) {
            if(messageData.isExpired())
                continue;
            validMessages.add(messageData);
        }
        return validMessages;
    }

    public final void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    public final void setUpdating(boolean updating) {
        this.updating = updating;
    }

    /**
     * Ends the sync from a sync step that stops early, so the company is no longer being updated.
     */
    public final void finishSync() {
        updating = false;
        onSyncEnded();
    }

    /**
     * Finds the account's company. With create set, a company not stored yet is stored from the
     * company id and name on the account, as getVerifications does, and a stored one takes the
     * account's company name. Returns null when the account names no company or the store fails.
     */
    public final synchronized Company loadCompany(Account account, boolean create) {
        // updating stays true until finishSync or setUpdating(false) clears it, even when no
        // company is found.
        updating = true;
        String companyId = account.getCompanyId();
        Company company = findCompany(companyId);
        if (create && companyId != null && !companyId.isEmpty()) {
            if (company == null) {
                company = new Company();
                company.setCompanyId(companyId);
            }
            company.setCompanyName(account.getCompanyName());
            try {
                database.getCompanyBox().put(company);
            } catch (DbException e) {
                database.onDatabaseError(e);
                company = null;
            }
        }
        // currentCompany is replaced even by null, so applyCompany does nothing after a failed
        // load.
        currentCompany = company;
        return company;
    }

    /**
     * Applies the theme of the current account again after its company was loaded, and posts the
     * account as UPDATED so that screens showing the company name redraw.
     */
    public final void applyCompany() {
        Account account = getCurrentAccount();
        if (account == null || currentCompany == null) {
            return;
        }
        applyAccountTheme(account);
        MessageBus.getInstance().post(new AccountStatusMessage(account, AccountStatusMessage.EventType.UPDATED));
    }

    /**
     * Clears active and syncing and posts SYNC_END. persist calls it on each early exit, and
     * finishSync when a sync step stops.
     */
    public final void onSyncEnded() {
        active = false;
        syncing = false;
        MessageBus.getInstance().post(new ConnectionMessage(ConnectionMessage.EventType.SYNC_END));
        CrashReporter.instance.log("Sync ended");
    }

    /**
     * Stored theme by server id; fetchTheme uses it as its cache.
     */
    public final ThemeData getThemeData(final String themeId) {
        ThemeData themeData = null;
        if(themeId == null)
            return null;
        if(themeId.isEmpty())
            return null;
        try {
            QueryBuilder builder = database.getThemeDataBox().query();
            builder.equal(ThemeData_.themeId, themeId);
            themeData = (ThemeData) builder.build().d0();
        } catch (DbException ex) {
            database.onDatabaseError(ex);
        }
        return themeData;
    }

    /**
     * For each chat of this account with composing users, a stop event is posted for every user in
     * it. Then the whole map is cleared, chats of other accounts included. XMPP_DISCONNECTED is
     * posted after the map lock is released.
     */
    public final void onXmppDisconnected(final Account account) {
        synchronized (composingMap) {
            for (String chatJid : composingMap.keySet()) {
                List<UserInfo> composingUsers = composingMap.get(chatJid);
                // findChat reads the database while the composingMap lock is held.
                Chat chat = findChat(account, chatJid);
                if (composingUsers != null && chat != null && account.getCompanyActive()) {
                    for (UserInfo userInfo : composingUsers) {
                        MessageBus.getInstance().post(new ComposingMessage(userInfo, chat, false));
                    }
                }
            }
            composingMap.clear();
        }
        MessageBus.getInstance().post(new ConnectionMessage(ConnectionMessage.EventType.XMPP_DISCONNECTED));
    }

    /**
     * Counts by loading the matching chats and taking the list size; 0 while the executor is
     * blocked.
     */
    public final int countUnseenChats(final Account account) {
        if (TaskExecutor.isBlocked())
            return 0;
        long accountId = account.getId();
        List chats;
        try {
            QueryBuilder builder = database.getChatBox().query();
            builder.equal(Chat_.accountDataId, accountId);
            builder.and();
            builder.equal(Chat_.hasSeen, false);
            builder.and();
            builder.equal(Chat_.hidden, false);
            builder.and();
            builder.equal(Chat_.blocked, false);
            builder.and();
            builder.equal(Chat_.existsOnServer, true);
            chats = builder.build().find();
        } catch (DbException ex) {
            chats = StringUtils.emptyListOnError(database, ex);
        }
        return chats.size();
    }

    /**
     * Schedules a refresh on the handler 16 ms later. Closed chats go to onChatClosed, groups to
     * ChatRoomRunnable mode 1, and one-to-one chats to ChatSyncRunnable mode 2 with their
     * conversation id.
     */
    public final void refreshChat(final Chat chat) {
        if(chat == null)
            return;
        Account account = null;
        try {
            account = chat.getAccount();
        } catch (AccountException ex) {}
        if(account == null)
            return;
        if (chat.isClosed()) {
            onChatClosed(chat);
        } else if (chat.isMultiUserChat()) {
            handler.postDelayed(new ChatRoomRunnable(this, account, chat.getJid(), 1), 16L);
        } else {
            String conversation = getConversation(chat);
            handler.postDelayed(new ChatSyncRunnable(this, conversation, account, chat, 2), 16L);
        }
    }

    /**
     * The account's stored user with that jid; null for a null or empty jid or a null account.
     * Nothing is fetched.
     */
    public final UserInfo getUserInfo(final Account account, final String userJid) {
        if(userJid == null)
            return null;
        if(userJid.isEmpty())
            return null;
        if(account == null)
            return null;
        return database.getUserInfoByJid(account.getId(), userJid);
    }

    /**
     * Merges an attachment from the server or from a message into the store and settles its file.
     * It finds the stored twin and copies its id and stable fields, encrypts a plain file lying in
     * the attachment folder or else looks for an existing file, caches a base64 preview and saves.
     */
    public final synchronized void saveAttachment(Attachment attachment, Account account) {
        try {
            attachment.setAccount(account);
            Attachment existing = findAttachment(account, attachment.getAttachmentId(), attachment.getMessageReferenceId());
            if (existing == null) {
                if (attachment.getThreadJid() != null && !attachment.getThreadJid().isEmpty()) {
                    // When no row matches by attachment id, the checksum is tried together with
                    // the message reference and thread jid, and then with the conversation id. A
                    // row that does not match by attachment id can thus still be found by checksum
                    // and updated instead of stored twice.
                    existing = findAttachmentByMd5Sum(account, attachment.getMd5sum(), attachment.getMessageReferenceId(),
                            attachment.getThreadJid());
                }
                if (existing == null && attachment.getConversation() != null
                        && !attachment.getConversation().isEmpty()) {
                    existing = findAttachmentByConversation(account, attachment.getMd5sum(), attachment.getMessageReferenceId(),
                            attachment.getConversation());
                }
            }
            // The stored row wins for most fields: its reference, conversation, thread, name,
            // checksum and mime replace the incoming values. Size and date are copied only when
            // the stored value is set, a preview flag once true stays true, and the incoming path
            // is kept when it is not empty.
            if (existing != null) {
                attachment.setId(existing.getId());
                attachment.setMessageReferenceId(existing.getMessageReferenceId());
                long size = existing.getSize();
                if (size > 0L) {
                    attachment.setSize(size);
                }
                attachment.setConversation(existing.getConversation());
                attachment.setThreadJid(existing.getThreadJid());
                attachment.setName(existing.getName());
                if (existing.getHasPreview()) {
                    attachment.setHasPreview(true);
                }
                if (attachment.getPath() == null || attachment.getPath().isEmpty()) {
                    attachment.setPath(existing.getPath());
                }
                attachment.setMd5sum(existing.getMd5sum());
                attachment.setMime(existing.getMime());
                Date date = existing.getDate();
                if (date != null && date.getTime() != 0L) {
                    attachment.setDate(date);
                }
                MessageData messageData = null;
                try {
                    messageData = existing.getMessageData();
                } catch (AccountException ex) {}
                if (messageData != null) {
                    attachment.setMessageData(messageData);
                }
            }
            String attachmentDir = MediaUtils.baseDir;
            String path = attachment.getPath();
            if (path != null && !path.isEmpty() && !attachmentDir.isEmpty()) {
                String attachmentId = attachment.getAttachmentId();
                // A plain file is encrypted only when it lies under the attachment folder and the
                // attachment has a server id; files elsewhere stay where they are.
                if (attachmentId != null && !attachmentId.isEmpty() && path.startsWith(attachmentDir)) {
                    AttachmentController.initStatics(context);
                    // A plain file inside the attachment directory is replaced by an encrypted copy
                    if (!path.endsWith(AttachmentController.encryptionSuffix) && new File(attachmentDir).isDirectory()) {
                        // The encrypted file name comes from AttachmentController.getEncryptedFileName, the
                        // same name the empty-path branch below looks for.
                        String encryptedPath = attachmentDir + "/" + AttachmentController.getEncryptedFileName(context, attachment);
                        File file = new File(path);
                        File encryptedFile = new File(encryptedPath);
                        FileInputStream input = null;
                        FileOutputStream output = null;
                        CipherOutputStream cipherStream = null;
                        try {
                            input = new FileInputStream(file);
                            output = new FileOutputStream(encryptedFile);
                            Cipher cipher = CipherHelper.getAttachmentCipher(attachment, Cipher.ENCRYPT_MODE);
                            // Filler follows the same rule as in downloadAttachment: a 20-byte
                            // file with a 16-byte block gets 4 filler bytes of value 4.
                            long length = file.length();
                            long padding = cipher.getBlockSize();
                            long remainder = length % padding;
                            if (remainder != 0L) {
                                padding = remainder;
                            }
                            cipherStream = new CipherOutputStream(output, cipher);
                            MediaUtils.copyStream(input, cipherStream);
                            for (int i = 0; i < padding; i++) {
                                cipherStream.write((int) padding);
                            }
                            attachment.setPath(encryptedPath);
                            // The plain source is deleted only after encryption succeeded. On
                            // IOException the path is cleared and the plain file stays.
                            file.delete();
                        } catch (IOException ex) {
                            attachment.setPath("");
                        } finally {
                            try {
                                if (input != null) {
                                    input.close();
                                }
                                if (cipherStream != null) {
                                    cipherStream.close();
                                }
                                if (output != null) {
                                    output.close();
                                }
                            } catch (IOException ex) {}
                        }
                    }
                }
            } else if (!attachmentDir.isEmpty() && new File(attachmentDir).isDirectory()) {
                // Without a path, the encrypted file name is checked first, so a file from
                // downloadAttachment is found again.
                String encryptedPath = attachmentDir + "/" + AttachmentController.getEncryptedFileName(context, attachment);
                if (new File(encryptedPath).exists()) {
                    attachment.setPath(encryptedPath);
                } else {
                    // Otherwise plain copies are searched by name and checksum. Example:
                    // report.pdf exists with another checksum and report(1).pdf matches, so the
                    // path becomes report(1).pdf. The search stops at the first name that does not
                    // exist.
                    String candidate = attachmentDir + "/" + MediaUtils.sanitizeFileName(attachment.getName(), true);
                    File file = new File(candidate);
                    if (file.exists()) {
                        String md5sum = attachment.getMd5sum();
                        String extension = MediaUtils.getSafeExtension(candidate);
                        String baseName = candidate.substring(0, candidate.length() - extension.length() - 1);
                        int index = 1;
                        // Look for a stored copy with the same checksum: name.ext, name(1).ext, name(2).ext, ...
                        while (file.exists()) {
                            String fileMd5 = MediaUtils.computeMd5(candidate);
                            if (fileMd5 != null && md5sum != null && fileMd5.equals(md5sum)) {
                                attachment.setPath(candidate);
                                break;
                            }
                            candidate = baseName + "(" + index + ")." + extension;
                            file = new File(candidate);
                            index++;
                        }
                    }
                }
            }
            // A base64 preview from the server answer is written to the image cache before
            // temporary values are cleared.
            if (!attachment.getPreviewBase64().isEmpty()) {
                ImageCache.getInstance(context).saveBase64Image(attachment, attachment.getPreviewBase64(), ImageMessage.EventType.IMAGE_FROM_CACHE);
            }
            attachment.clearTemporaryValues();
            database.saveAttachment(attachment);
        } catch (Throwable undeclared) {
            throw undeclared;
        }
    }

    /**
     * The verification linking one stored provider and one stored user, or null.
     */
    public final Verification getVerification(final IdentityProvider provider, final UserInfo userInfo) {
        Verification verification = null;
        if(provider == null)
            return null;
        if(userInfo == null)
            return null;
        long providerId = provider.getId();
        long userId = userInfo.getId();
        try {
            QueryBuilder builder = database.getVerificationBox().query();
            builder.equal(Verification_.providerDataId, providerId);
            builder.and();
            builder.equal(Verification_.userDataId, userId);
            verification = (Verification) builder.build().d0();
        } catch (DbException ex) {
            database.onDatabaseError(ex);
        }
        return verification;
    }

    /**
     * Applies a deletion notice. Groups are found by thread jid, fetched when not stored;
     * one-to-one chats are found through the partner user fetched by chatJid and its conversation
     * id. The message keeps its row but loses its text and its attachment files and rows and is
     * flagged deleted, and UPDATED is posted while the company is active. Unknown chats or
     * messages are ignored.
     */
    public final void markMessageDeleted(Account account, String chatJid, String messageId, boolean isGroup) {
        if(messageId == null)
            return;
        if(messageId.isEmpty())
            return;
        Chat chat;
        if (isGroup) {
            chat = findChatByJid(chatJid, account, false, false);
        } else {
            UserInfo userInfo = null;
            try {
                userInfo = fetchUserInfo(chatJid, account, false);
            } catch (AccountException ex) {}
            if (userInfo != null) {
                String conversation = userInfo.getConversation();
                if (conversation != null && !conversation.isEmpty()) {
                    try {
                        chat = loadChat(conversation, account, false);
                    } catch (AccountException ex) {
                        chat = null;
                    }
                } else {
                    chat = null;
                }
            } else {
                chat = null;
            }
        }
        if(chat == null)
            return;
        MessageData messageData = getMessageData(messageId, chat);
        if (messageData != null) {
            deleteMessageAttachments(account, messageId);
            messageData.setDeleted(true);
            messageData.setMessage("");
            database.saveMessageData(messageData);
            if (account.getCompanyActive()) {
                MessageBus.getInstance().post(new MessageStatusMessage(messageData, MessageStatusMessage.EventType.UPDATED));
            }
        }
    }

    /**
     * Each expiry notice starts its own thread running ExpireMessagesRunnable with the last hash,
     * so the caller returns at once.
     */
    @Override
    public final void onExpired(final String lastHash) {
        new Thread(new ExpireMessagesRunnable(ApiClient.this, lastHash)).start();
    }

    /**
     * The user's personal verifications; an empty list for a null user.
     */
    public final List<Verification> getVerifications(UserInfo userInfo) {
        if(userInfo == null)
            return new ArrayList<>();
        long userId = userInfo.getId();
        List<Verification> verifications;
        try {
            QueryBuilder builder = database.getVerificationBox().query();
            builder.equal(Verification_.userDataId, userId);
            verifications = builder.build().find();
        } catch (DbException ex) {
            verifications = StringUtils.emptyListOnError(database, ex);
        }
        return verifications;
    }

    /**
     * Counts one like per liker. canLikeMessage records the liker as a payload user and returns
     * true only the first time, so a repeated like from the same jid leaves the count alone.
     * Example: 3 likes plus a new liker give 4, and that liker again keeps 4. hasLiked is set when
     * the liker is the account itself.
     */
    public final void addMessageLike(Account account, String likerJid, String chatJid, String messageId, boolean isGroup) {
        if(messageId == null)
            return;
        if(messageId.isEmpty())
            return;
        Chat chat;
        if (isGroup) {
            chat = findChatByJid(chatJid, account, false, false);
        } else {
            UserInfo userInfo = null;
            try {
                userInfo = fetchUserInfo(chatJid, account, false);
            } catch (AccountException ex) {}
            if (userInfo != null) {
                String conversation = userInfo.getConversation();
                if (conversation != null && !conversation.isEmpty()) {
                    try {
                        chat = loadChat(conversation, account, false);
                    } catch (AccountException ex) {
                        chat = null;
                    }
                } else {
                    chat = null;
                }
            } else {
                chat = null;
            }
        }
        if(chat == null)
            return;
        MessageData messageData = getMessageData(messageId, chat);
        if (messageData != null && canLikeMessage(account, messageData, likerJid)) {
            messageData.setNumLikes(messageData.getNumLikes() + 1L);
            if (likerJid.equals(account.getJid())) {
                messageData.setHasLiked(true);
            }
            database.saveMessageData(messageData);
            if (account.getCompanyActive()) {
                MessageBus.getInstance().post(new MessageStatusMessage(messageData, MessageStatusMessage.EventType.UPDATED));
            }
        }
    }

    /**
     * Every stored user of the account; an empty list for a null account.
     */
    public final List<UserInfo> getUserInfos(Account account) {
        if(account == null)
            return new ArrayList<>();
        long accountId = account.getId();
        List<UserInfo> userInfos;
        try {
            QueryBuilder builder = database.getUserInfoBox().query();
            builder.equal(UserInfo_.accountDataId, accountId);
            userInfos = builder.build().find();
        } catch (DbException ex) {
            userInfos = StringUtils.emptyListOnError(database, ex);
        }
        return userInfos;
    }

    /**
     * Maps XMPP presence words to statuses: available to ONLINE, unavailable and xa to OFFLINE,
     * away to AWAY, dnd to BUSY; anything else is ignored. A status equal to the one in
     * presenceMap returns early, so a repeated presence posts nothing. Offline users are removed
     * from the map instead of stored, and getPresence reports them as OFFLINE.
     */
    public final void updatePresence(Account account, String userJid, String presence) {
        StatusType status;
        if (presence.equals("available")) {
            status = StatusType.ONLINE;
        } else if (!presence.equals("unavailable") && !presence.equals("xa")) {
            if (presence.equals("away")) {
                status = StatusType.AWAY;
            } else if (presence.equals("dnd")) {
                status = StatusType.BUSY;
            } else {
                status = null;
            }
        } else {
            status = StatusType.OFFLINE;
        }
        if (status == null) {
            return;
        }
        StatusType previousStatus;
        synchronized (presenceMap) {
            previousStatus = presenceMap.get(userJid);
        }
        if (previousStatus == status) {
            return;
        }
        // The user is read before the map changes. The map is updated for any jid, but the account
        // status and the presence event below need a stored user.
        UserInfo userInfo = getUserInfo(account, userJid);
        if (status == StatusType.OFFLINE) {
            synchronized (presenceMap) {
                try {
                    presenceMap.remove(userJid);
                } catch (UnsupportedOperationException ex) {
                    presenceMap.put(userJid, status);
                }
            }
            // An offline user is no longer composing in any chat
            synchronized (composingMap) {
                // Stop events are posted for every chat of this account in which the user is
                // composing, but the user stays in the composingMap lists.
                for (String chatJid : composingMap.keySet()) {
                    List<UserInfo> composingUsers = composingMap.get(chatJid);
                    Chat chat = findChat(account, chatJid);
                    if (composingUsers != null && chat != null && account.getCompanyActive()) {
                        for (UserInfo composingUser : composingUsers) {
                            if (userJid.equals(composingUser.getJid())) {
                                MessageBus.getInstance().post(new ComposingMessage(composingUser, chat, false));
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            synchronized (presenceMap) {
                presenceMap.put(userJid, status);
            }
        }
        if (userInfo != null) {
            // The account's own presence, unless offline, is also saved as the account status.
            if (userJid.equals(account.getJid()) && status != StatusType.OFFLINE) {
                account.setStatus(status);
                database.saveAccount(account);
            }
            if (account.getCompanyActive()) {
                MessageBus.getInstance().post(new PresenceMessage(userInfo, status));
            }
        }
    }

    /**
     * Personal verifications plus those of the user's stored company; company ones are missing
     * when the company is not stored.
     */
    public final ArrayList<Verification> getAllVerifications(final UserInfo userInfo) {
        final ArrayList<Verification> verifications = new ArrayList<>();
        if(userInfo == null)
            return verifications;
        final List<Verification> localVertifications = getVerifications(userInfo);
        if(localVertifications != null)
            verifications.addAll(localVertifications);
        final Company company = findCompany(userInfo.getCompanyId());
        if(company != null) {
            final List<Verification> companyVerifications = getCompanyMembers(company);
            if(companyVerifications != null)
                verifications.addAll(companyVerifications);
        }
        return verifications;
    }

    /**
     * Applies answers that arrived over XMPP to a request message. In order: the chat and message
     * must be stored, the message must be a verification or question request with a REQUEST
     * payload, and the answerer must be targeted. A single-answer request takes no second answer
     * from the same jid. Answers are stored through createPayloadAnswer, and ANSWERED is posted.
     */
    public final void addRequestAnswers(String answererJid, String chatJid, String messageId, Account account, boolean isGroup, List<String> answers) {
        if(messageId == null)
            return;
        if(messageId.isEmpty())
            return;
        if (answers != null && !answers.isEmpty()) {
            MessagePayload payload = null;
            Chat chat;
            if (isGroup) {
                chat = findChatByJid(chatJid, account, false, false);
            } else {
                UserInfo userInfo = null;
                try {
                    userInfo = fetchUserInfo(chatJid, account, false);
                } catch (AccountException ex) {}
                if (userInfo != null) {
                    String conversation = userInfo.getConversation();
                    if (conversation != null && !conversation.isEmpty()) {
                        try {
                            chat = loadChat(conversation, account, false);
                        } catch (AccountException ex) {
                            chat = null;
                        }
                    } else {
                        chat = null;
                    }
                } else {
                    chat = null;
                }
            }
            if(chat == null)
                return;
            MessageData messageData = getMessageData(messageId, chat);
            if(messageData == null)
                return;
            MessageType messageType = messageData.getType();
            if (messageType == MessageType.REQUEST_VERIFICATION || messageType == MessageType.REQUEST_QUESTION) {
                payload = messageData.getMessagePayload(PayloadType.REQUEST);
            }
            if(payload == null)
                return;
            if(!payload.isTargetedByRequest(answererJid))
                return;
            if(!payload.getAnswersForJid(answererJid).isEmpty() && !payload.isMultiAnswer())
                return;
            // An accepted verification, a single answer "accepted", also refetches the answerer
            // from the server without using the stored copy first.
            if (messageType == MessageType.REQUEST_VERIFICATION && answers.size() == 1 && answers.get(0).equals("accepted")) {
                try {
                    fetchUserInfo(answererJid, account, true);
                } catch (AccountException ex) {}
            }
            for (String answerText : answers) {
                // createPayloadAnswer returns the stored answer when the same user gave the same
                // text before, so a replayed answer updates rather than duplicates.
                MessagePayloadAnswer answer = createPayloadAnswer(account, payload, answererJid, answerText);
                if (answer != null) {
                    try {
                        database.getMessagePayloadAnswerBox().put(answer);
                    } catch (DbException ex) {
                        database.onDatabaseError(ex);
                    }
                    payload.addMessagePayloadAnswer(answer);
                }
            }
            database.saveMessagePayload(payload);
            if (account.getCompanyActive()) {
                MessageBus.getInstance().post(new MessageStatusMessage(messageData, MessageStatusMessage.EventType.ANSWERED));
            }
        }
    }

    /**
     * Registers a second-factor token for a login. On success it stores the pin hash and runs
     * persist(true) and returns that result, in the same order as loginWithToken.
     */
    public final boolean addTwoFactorToken(String userJid, String idpId, String token) throws ApiException {
        boolean isTokenAdded = false;
        final ApiClient2 apiClient2 = this.apiClient;

        HashMap params = StringUtils.mapOf(apiClient2, "loginId", userJid, "name", idpId);
        params.put("token", token);

        Object result = apiClient2.request(params, "auth", "add2FactorToken");

        if (result != null && apiClient2.isSuccessful(ApiClient2.asResultMap(result))) {

            // Compute a new checksum code
            final String checksumCode = MediaUtils.computePinHash(context);

            this.preferences.putStringSetting(".checksum_code", checksumCode);

            isTokenAdded = persist(true);
        }

        return isTokenAdded;
    }

    /**
     * Resolves a one-to-one chat by conversation id. With onlyLocal false, a chat found through
     * findChatByConversation is returned at once; with onlyLocal true that lookup is skipped. The
     * server is then asked up to 8 times, 50 ms apart, stopping on executor shutdown or when
     * offline. A fetched chat is not returned itself: its user is fetched, and the stored chat
     * with that user's jid takes the fetched disclaimers and whiteboard state and is saved.
     */
    public final synchronized Chat loadChat(String jid, Account account, boolean onlyLocal) throws AccountException {
        if (jid == null || jid.isEmpty() || account == null) {
            return null;
        }

        Chat chat = null;

        // Try to find the chat locally
        if (!onlyLocal) {
            final Chat localChat = findChatByConversation(account, jid);
            if (localChat != null) {
                return localChat;
            }
        }

        final int maxTries = 8;
        for (int tries = 0; chat == null && tries < maxTries; tries++) {

            // Stop when the executor is shutdown
            if (TaskExecutor.isShutdown()) {
                return null;
            }

            chat = this.apiClient.fetchChat(account, jid);
            if (chat != null) {
                break;
            }

            if (!MediaUtils.isNetworkAvailable(context)) {
                return null;
            }

            try {
                Thread.sleep(50L);
            } catch (InterruptedException ignored) {}
        }

        if (chat != null) {
            // fetchUserInfo can store the user and, through updateUser, create the user's chat,
            // which is why the stored chat is looked up only afterwards.
            final UserInfo userInfo = this.fetchUserInfo(chat.getJid(), account, false);
            if (userInfo != null) {
                final Chat chat2 = findChat(account, userInfo.getJid());
                if (chat2 != null) {
                    if (chat.getParsedDisclaimers() != null) {
                        chat2.setDisclaimerData(chat.getDisclaimerData());
                    }
                    if (chat.isReceivedWhiteboard()) {
                        chat2.setReceivedWhiteboard(true);
                        chat2.setWhiteboard(chat.isWhiteboard());
                    }
                    saveChat(chat2);
                }
                // When the user is found but no stored chat exists, null is returned even though
                // the server returned the chat.
                return chat2;
            }
        }

        return chat;
    }

    /**
     * Dispatches message extensions. A like or a deletion is handled and ends the loop, so later
     * extensions of that message are ignored; accepted, rejected and answer extensions are applied
     * and the loop goes on.
     */
    public final void handleExtensions(Account account, String userJid, String chatJid, boolean isGroup, ExtensionElement... extensions) {
        for (ExtensionElement element : extensions) {
            if (element instanceof LikedExtension) {
                final LikedExtension liked = (LikedExtension) element;
                this.addMessageLike(account, userJid, chatJid, liked.referenceId, isGroup);
                return;
            }
            if (element instanceof DeletedExtension) {
                final DeletedExtension del = (DeletedExtension) element;
                this.markMessageDeleted(account, chatJid, del.referenceId, isGroup);
                return;
            }
            if (element instanceof AcceptedExtension) {
                final String accepted = ((AcceptedExtension) element).referenceId;
                if (accepted != null) {
                    final ArrayList items = new ArrayList();
                    items.add("accepted");
                    this.addRequestAnswers(userJid, chatJid, accepted, account, isGroup, items);
                    // Loop through other extensions
                }
            }
            else if (element instanceof RejectedExtension) {
                final String rejected = ((RejectedExtension) element).referenceId;
                if (rejected != null) {
                    final ArrayList items2 = new ArrayList();
                    items2.add("rejected");
                    this.addRequestAnswers(userJid, chatJid, rejected, account, isGroup, items2);
                    // Loop through other extensions
                }
            }
            else if (element instanceof AnswerExtension) {
                final AnswerExtension answer = (AnswerExtension) element;
                final String from = answer.referenceId;
                final List items3 = answer.answers;
                if (from != null && items3 != null) {
                    this.addRequestAnswers(userJid, chatJid, from, account, isGroup, items3);
                    // Loop through other extensions
                }
            }
        }
    }

    /**
     * Records a conference event's room id on the message's CONFERENCE payload, creating the
     * payload when missing; messages without a room id are skipped.
     */
    public final synchronized void handleConferenceMessage(Account account, MessageData messageData) {
        String roomId = messageData.getRoomId();
        if (roomId == null) {
            return;
        }

        MessagePayload payload = getOrCreatePayload(account, messageData, PayloadType.CONFERENCE);
        if (payload == null) return;

        payload.setRoomId(roomId);

        this.database.saveMessagePayload(payload);
    }

    /**
     * Resolves a chat by jid. With onlyLocal false a stored chat is returned at once; otherwise
     * the server is asked up to 8 times, 50 ms apart. A fetched chat is marked as existing on the
     * server, a multi-user one as seen, and it is returned only when saveChat accepts it. An
     * AccountException from the server deletes the stored chat and returns null.
     */
    public final synchronized Chat findChatByJid(String groupJid, Account account, boolean onlyLocal, boolean isMulti) {
        if (groupJid == null || groupJid.isEmpty() || account == null) {
            return null;
        }

        Chat chat = null;

        // Try to find the chat locally
        if (!onlyLocal) {
            final Chat localChat = findChat(account, groupJid);
            if (localChat != null) {
                return localChat;
            }
        }

        final int maxTries = 8;
        for (int tries = 0; chat == null && tries < maxTries; tries++) {

            // Stop when the executor is shutdown
            if (TaskExecutor.isShutdown()) {
                return null;
            }

            try {
                chat = this.apiClient.fetchChatByJid(groupJid, account, true, isMulti);
            } catch (final AccountException e) {
                this.deleteChat(account, groupJid);
                return chat;
            }
            if (chat != null) {
                break;
            }

            if (!MediaUtils.isNetworkAvailable(this.context)) {
                return null;
            }

            try {
                Thread.sleep(50L);
            } catch (InterruptedException ignored) {}
        }

        if (chat == null) {
            return null;
        }
        chat.setExistsOnServer(true);

        if (isMulti && !chat.isHasSeen()) {
            chat.setHasSeen(true);
        }

        if (!this.saveChat(chat)) {
            return null;
        }

        return chat;
    }

    /**
     * Registers by email when the app config allows it. An answer whose message contains "already
     * exists" is thrown as ApiException -32102; otherwise the boolean held in the answer map is
     * returned. Non-map answers give false.
     */
    public final boolean registerEmail(String loginId) throws ApiException {
        final ApiClient2 apiClient2 = this.apiClient;

        if (!AppConfig.getInstance().emailRegistration) {
            return false;
        }

        Object result;
        HashMap params = new HashMap();
        params.put("email", loginId);

        result = apiClient2.request(params, "auth", "registerByEmail");

        if (result != null && !(result instanceof String)) {
            if (result instanceof Map) {
                final Map resultMap = (Map) result;
                if (resultMap.get("message") != null) {
                    final String message = resultMap.get("message").toString();
                    // User exists - return error
                    if (message.contains("already exists")) {
                        throw new ApiException(-32102, new Exception(message));
                    }
                }

                return (boolean) resultMap.get("succes");
            }
        }

        return false;
    }

    /**
     * Links a disclaimer to a chat once. Returns true only when a new link was made and the chat
     * saved; saveChat uses that to post an update only for new links. An existing link gives
     * false.
     */
    public final boolean attachDisclaimer(DisclaimerData disclaimerData, Chat chat) {
        if (disclaimerData == null) {
            return false;
        }
        if (chat == null) {
            return false;
        }

        final long disclaimerDataId = disclaimerData.getId();
        final long chatId = chat.getId();

        ChatDisclaimer chatDisclaimer;
        try {
            QueryBuilder builder = this.database.getChatDisclaimerBox().query();
            builder.equal(ChatDisclaimer_.disclaimerDataId, disclaimerDataId);
            builder.and();
            builder.equal(ChatDisclaimer_.chatDataId, chatId);
            chatDisclaimer = (ChatDisclaimer) builder.build().findFirst();
        } catch (DbException e) {
            this.database.onDatabaseError(e);
            chatDisclaimer = null;
        }

        if (chatDisclaimer == null) {
            chatDisclaimer = new ChatDisclaimer();
            chatDisclaimer.setChat(chat);
            chatDisclaimer.setDisclaimer(disclaimerData);
            try {
                this.database.getChatDisclaimerBox().put(chatDisclaimer);
            } catch (DbException e) {
                this.database.onDatabaseError(e);
            }

            chat.addDisclaimer(chatDisclaimer);
            saveChat(chat);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unlike getComposingUsers, this returns the list held in composingMap itself, so changing it
     * changes the map's list. For a chat with nobody composing, a new list is returned that is not
     * stored in the map.
     */
    public final List getPendingUsers(Chat chat) {
        List<String> composingUserJids;
        synchronized (this.composingMap) {
            composingUserJids = (List) this.composingMap.get(chat.getJid());
            if (composingUserJids == null) {
                composingUserJids = new ArrayList<String>();
            }
        }
        return composingUserJids;
    }

    /**
     * Hides and blocks a private or contact chat, but only when an XMPP connection exists and the
     * partner is in the roster. hideConversation does the server call, the file removal and the
     * hidden flag; this method then marks the chat blocked as well. Returns false when the chat
     * was not hidden.
     */
    public final boolean hideAndBlockChat(Chat chat) throws ApiException {
        if (chat == null) return false;

        // Only works for private conversations
        if (chat.getType() != ChatType.CONTACT && chat.getType() != ChatType.PRIVATE) {
            return false;
        }

        Account account = null;
        try {
            account = chat.getAccount();
        } catch (AccountException e) {
        }

        if (account == null) {
            return false;
        }

        // Check for existing connection
        final XmppConnection connection = this.getXmppConnection(account, true);
        if (connection == null) {
            return false;
        }

        if (connection.findRosterEntry(chat.getJid(), true) == null) {
            return false;
        }

        boolean blocked = false;

        final boolean hidden = hideConversation(chat);
        if (hidden) {
            // Delete all local files from this conversation
            this.deleteAttachmentFiles(chat);

            chat.setHidden(true);
            chat.setBlocked(true);
            saveChat(chat);
            blocked = true;
        }

        return blocked;
    }

    public final synchronized boolean handleUsersUpdate(Account account, MessageData messageData, boolean added) {
        PayloadType payloadType = PayloadType.USERS_REMOVED_FROM_CHAT;
        List<String> userJids = null;

        if (added) {
            payloadType = PayloadType.USERS_ADDED_TO_CHAT;
            userJids = messageData.getAddedUserJids();
        } else {
            userJids = messageData.getRemovedUserJids();
        }

        if (userJids == null) {
            return false;
        }

        MessagePayload payload = getOrCreatePayload(account, messageData, payloadType);
        if (payload == null) return false;

        boolean isNewPayload = (payload.getId() <= 0L);
        this.database.saveMessagePayload(payload);

        for (String userJid : userJids) {
            MessagePayloadUser payloadUser = getOrCreatePayloadUser(account, payload, userJid);
            if (payloadUser == null) continue;

            this.database.saveMessagePayloadUser(payloadUser);
            payload.addMessagePayloadUser(payloadUser);
            this.database.saveMessagePayload(payload);
        }

        return isNewPayload;
    }

    /**
     * A chat's conversation id is held by the partner's UserInfo, not by the chat: the user with
     * the chat's jid is read and its conversation returned. Returns "" when the chat, account,
     * user or conversation is missing and never returns null, so callers test isEmpty.
     */
    public final String getConversation(Chat chat) {
        if (chat == null) return "";

        Account account = null;
        try {
            account = chat.getAccount();
        } catch (AccountException e) {
        }
        if (account == null) return "";

        final UserInfo userInfo = getUserInfo(account, chat.getJid());
        if (userInfo != null) {
            final String conversation = userInfo.getConversation();
            if (conversation != null) {
                return conversation;
            }
        }
        return "";
    }

    /**
     * Asks the server to hide a private or contact conversation. On a Boolean true answer the
     * chat's local attachment files are removed and the chat is saved as hidden. API errors
     * propagate.
     */
    public final boolean hideConversation(Chat chat) throws ApiException {
        if (chat == null) return false;

        // Can only be done to private conversations
        if (chat.getType() != ChatType.CONTACT && chat.getType() != ChatType.PRIVATE) {
            return false;
        }

        Account account = null;
        try {
            account = chat.getAccount();
        } catch (final AccountException e) {
        }

        if (account == null) return false;

        // Get conversation
        String conversation = getConversation(chat);
        if (conversation.isEmpty()) return false;

        // Prepare parameters
        final String userJid = account.getJid();
        final String withJid = chat.getJid();

        final ApiClient2 apiClient2 = this.apiClient;

        HashMap params = StringUtils.mapOf(apiClient2, "userJid", userJid, "conversation", conversation);
        params.put("withJid", withJid);
        params.put("hidden", true);

        Object result = apiClient2.request(params, "chat", "setConversationHidden");

        boolean hidden = false;

        if (result != null && !(result instanceof String)) {
            hidden = (Boolean) result;
            if (hidden) {

                // Delete all local files from this conversation
                deleteAttachmentFiles(chat);

                chat.setHidden(true);
                saveChat(chat);
            }
        }

        return hidden;
    }

    /**
     * Deactivating a private chat hides and blocks it (hideAndBlockChat); a failed request counts
     * as not deactivated.
     */
    public final boolean deactivateChat(Chat chat) {
        try {
            return hideAndBlockChat(chat);
        } catch (ApiException e) {
            return false;
        }
    }

    /**
     * The reverse of deactivateChat: the conversation is shown again on the server, and only then
     * is the local chat unhidden and unblocked.
     */
    public final boolean activateChat(Chat chat) {
        if (chat == null) return false;
        if (chat.getType() != ChatType.CONTACT && chat.getType() != ChatType.PRIVATE) {
            return false;
        }
        Account account = null;
        try {
            account = chat.getAccount();
        } catch (final AccountException e) {
        }
        if (account == null) return false;
        String conversation = getConversation(chat);
        if (conversation.isEmpty()) return false;

        HashMap params = StringUtils.mapOf(this.apiClient, "userJid", account.getJid(), "conversation", conversation);
        params.put("withJid", chat.getJid());
        params.put("hidden", false);
        Object result = null;
        try {
            result = this.apiClient.request(params, "chat", "setConversationHidden");
        } catch (ApiException e) {
        }
        boolean shown = result != null && !(result instanceof String) && (Boolean) result;
        if (shown) {
            chat.setHidden(false);
            chat.setBlocked(false);
            saveChat(chat);
        }
        return shown;
    }

    /**
     * Stores a ChatMember row for a stored chat and user and adds it to the chat. Returns true
     * only when a new row was made, which saveChat counts as a change. Both need ids of 1 or more
     * and non-empty jids, and a one-to-one chat accepts only the user whose jid equals the chat's
     * jid.
     */
    public final synchronized boolean addMember(Chat chat, UserInfo userInfo) {
        if (userInfo == null) {
            return false;
        } else if (userInfo.getId() < 1L) {
            return false;
        } else if (userInfo.getJid().isEmpty()) {
            return false;
        } else if (chat == null) {
            return false;
        } else if (chat.getId() < 1L) {
            return false;
        } else if (chat.getJid().isEmpty()) {
            return false;
        }

        // User is already a member of the chat
        ChatMember chatMember = this.database.getChatMember(chat.getId(), userInfo.getId());
        if (chatMember != null) {
            return false;
        }

        // Can't add other users to a private chat
        if (!chat.isMultiUserChat() && !chat.getJid().equals(userInfo.getJid())) {
            return false;
        }

        // Add user to the thread
        chatMember = new ChatMember();
        chatMember.setChat(chat);
        chatMember.setUser(userInfo);
        try {
            // A database error is logged, but the member is still added to the chat's list and
            // true is returned.
            this.database.getChatMemberBox().put(chatMember);
        } catch (DbException e) {
            this.database.onDatabaseError(e);
        }

        chat.addMember(chatMember);

        return true;
    }

    // Get co workers
    public final ArrayList getCoWorkers(Account account, boolean descending, int pageNumber) throws ApiException {
        // Can't load co workers for private accounts
        if (account.isPrivateAccount()) {
            // Private accounts have no co-workers, so no request is made.
            return new ArrayList();
        }

        // Lists one page of 20 co-workers by name and returns their stored chats. Stored users are
        // reused unless outdated; missing or outdated ones are fetched in one getUserInfos call
        // with useApiFirst. Users without a stored chat are left out of the result.
        ArrayList coWorkers = new ArrayList();
        ArrayList syncChatJids = new ArrayList();
        ArrayList<UserInfo> userInfos;
        UserInfo localUserInfo;

        final ApiClient2 apiClient2 = this.apiClient;

        final HashMap params = new HashMap();
        params.put("userJid", account.getJid());
        params.put("page", pageNumber);
        params.put("itemsPerPage", 20);
        params.put("orderBy", "name");
        params.put("descending", descending);
        params.put("includeVCard", true);
        params.put("includeAvatar", false);

        userInfos = (ArrayList<UserInfo>) ApiClient2.parseUserInfos(apiClient2.request(params, "chat", "getCoWorkers"), account);

        for (UserInfo userInfo : userInfos) {
            localUserInfo = getUserInfo(account, userInfo.getJid());
            if (localUserInfo != null) {
                // Example: a user stored as modified at 10:00 and listed by the server as modified
                // at 11:00 is refetched; one listed at 10:00 is used from the store.
                if (userInfo.getModified().getTime() > localUserInfo.getModified().getTime()) {
                    syncChatJids.add(userInfo.getJid());
                } else {
                    coWorkers.add(localUserInfo);
                }
            } else {
                syncChatJids.add(userInfo.getJid());
            }
        }

        if (!syncChatJids.isEmpty()) {
            ArrayList fetchedUserInfoCoWorkers = getUserInfos(syncChatJids, account, true);
            if (fetchedUserInfoCoWorkers != null) {
                coWorkers.addAll(fetchedUserInfoCoWorkers);
            }
        }

        ArrayList<Chat> chats = new ArrayList<Chat>();
        Chat chat;

        for (Object coWorker : coWorkers) {
            localUserInfo = (UserInfo)coWorker;
            chat = findChat(account, localUserInfo.getJid());
            if (chat != null) {
                chats.add(chat);
            }
        }

        return chats;
    }

    /**
     * Deletes the ChatMember row linking chat and user, if one exists, and does nothing once the
     * executor is shut down. The chat's in-memory member list is not changed.
     */
    public final synchronized void removeMember(Chat chat, UserInfo userInfo) {
        // Stop when the executor is shutdown
        if (TaskExecutor.isShutdown()) {
            return;
        }

        final ChatMember chatMember = this.database.getChatMember(chat.getId(), userInfo.getId());
        if (chatMember == null) {
            return;
        }

        try {
            this.database.getChatMemberBox().remove(chatMember);
        } catch (DbException e) {
            this.database.onDatabaseError(e);
        }
    }

    /**
     * Adds known users to a group through the addMembers call. After a Boolean true answer each
     * user is added locally, the chat is saved and MEMBERS_UPDATED is posted. No request is sent
     * when the member limit would be exceeded or is unknown.
     */
    public final boolean addMembers(Chat chat, List<UserInfo> members) throws ApiException {
        Account account = null;
        try {
            account = chat.getAccount();
        } catch (final AccountException e) {
        }
        if (account == null) return false;

        if (!chat.isMultiUserChat()) {
            return false;
        }

        final int memberSize = chat.getMembers().size();
        if (members.size() + memberSize > this.getThreadMembersLimit(chat)) {
            return false;
        }

        final List<String> userJids = new ArrayList<String>();

        for (final UserInfo userInfo : members) {
            userJids.add(userInfo.getJid());
        }

        final String threadJid = chat.getJid();
        final String senderJid = account.getJid();

        final ApiClient2 apiClient2 = this.apiClient;

        HashMap params = StringUtils.mapOf(apiClient2, "threadJid", threadJid, "userJid", senderJid);
        params.put("addedUserJids", userJids);

        Object result = apiClient2.request(params, "chat", "addMembers");

        boolean addedMember = false;

        if (result != null && !(result instanceof String)) {
            addedMember = (Boolean) result;
        }

        if (addedMember) {
            for (UserInfo userInfo : members) {
                this.addMember(chat, userInfo);
            }
            this.saveChat(chat);
            if (account.getCompanyActive()) {
                MessageBus.getInstance().post(new ChatStatusMessage(chat, ChatStatusMessage.EventType.MEMBERS_UPDATED));
            }
        }

        return addedMember;
    }

    /**
     * Returns the account stored under .account_last_used, or else the first stored account, which
     * is then remembered. A stored value of 0 means none chosen; null when no account is stored.
     */
    public final Account getCurrentAccount() {
        Account lastUsedAccount = null;

        final AppPreferences preferences = this.preferences;
        final long lastUsedAccountId = preferences.getLongSetting(0L, ".account_last_used");

        if (lastUsedAccountId != 0L) {
            lastUsedAccount = this.database.getAccount(lastUsedAccountId);
        }

        if (lastUsedAccount == null) {
            final Iterator iterator = this.database.getAccounts().iterator();
            if (iterator.hasNext()) {
                lastUsedAccount = (Account) iterator.next();
            }
            if (lastUsedAccount != null) {
                preferences.putLongSetting(lastUsedAccount.getId(), ".account_last_used");
            }
        }

        return lastUsedAccount;
    }

    /**
     * Removes a verification provider on the server. After a true answer the matching verification
     * of each stored account's user is deleted locally, and persist(true) runs a fresh sync whose
     * result is not returned.
     */
    public final boolean removeVerification(IdentityProvider identityProvider) throws ApiException {
        if (identityProvider == null) {
            return false;
        }

        final String identityProviderCode = identityProvider.getIdpId();

        final ApiClient2 apiClient2 = this.apiClient;
        HashMap params = new HashMap();
        params.put("idpId", identityProviderCode);

        boolean removed = ApiClient2.toBoolean(apiClient2.request(params, "user", "removeVerification"));

        if (removed) {
            for (Account account : (ArrayList<Account>) this.database.getAccounts()) {
                UserInfo userInfo = null;
                try {
                    userInfo = account.getUser();
                } catch (AccountException e) {
                }
                if (userInfo == null) {
                    continue;
                }

                Verification verification = getVerification(identityProvider, userInfo);
                if (verification == null) {
                    continue;
                }

                try {
                    this.database.getVerificationBox().remove(verification);
                } catch (DbException e) {
                    this.database.onDatabaseError(e);
                }
            }

            this.persist(true);
        }

        return removed;
    }

    /**
     * Despite its name it records the like: the MESSAGE_LIKED payload and a payload user for the
     * jid are created if missing and saved. Returns true when either of them was new, so the same
     * jid liking the same message again gets false. A null jid writes nothing.
     */
    public final boolean canLikeMessage(Account account, MessageData messageData, String userJid) {
        PayloadType payloadType = PayloadType.MESSAGE_LIKED;

        synchronized (this) {
            if (userJid != null) {
                MessagePayload payload = getOrCreatePayload(account, messageData, payloadType);
                if (payload == null) return false;

                boolean isNewPayload = (payload.getId() <= 0L);
                this.database.saveMessagePayload(payload);

                MessagePayloadUser payloadUser = getOrCreatePayloadUser(account, payload, userJid);
                if (payloadUser == null) return false;

                boolean isNewPayloadUser = (payloadUser.getId() <= 0L);
                this.database.saveMessagePayloadUser(payloadUser);
                payload.addMessagePayloadUser(payloadUser);
                this.database.saveMessagePayload(payload);

                return (isNewPayload || isNewPayloadUser);
            }
        }

        return false;
    }

    /**
     * Returns a disclaimer by id, from the store unless forceLoading is set, otherwise by fetching
     * every disclaimer of the chat's conversation. Each fetched one is stored, keeping local ids
     * when forced, linked to the chat and announced. The one with the wanted id is returned, or
     * null when the server no longer lists it.
     */
    public final synchronized DisclaimerData getDisclaimer(String disclaimerId, Chat chat, Account account, boolean forceLoading) {
        // Stop when the executor is shutdown
        if (TaskExecutor.isShutdown()) {
            return null;
        }

        if (disclaimerId.isEmpty() || chat == null || account == null) {
            return null;
        }

        // Try to find the DisclaimerData locally
        if (!forceLoading) {
            final DisclaimerData disclaimerData = findDisclaimerData(disclaimerId);
            if (disclaimerData != null) {
                return disclaimerData;
            }
        }

        // User or group conversation
        String conversationJid = null;
        if (chat.isMultiUserChat()) {
            conversationJid = chat.getJid();
        } else {
            conversationJid = this.getConversation(chat);
            if (conversationJid.isEmpty()) {
                return null;
            }
        }

        // Fetch disclaimers from API
        final ArrayList<DisclaimerData> disclaimers = (ArrayList<DisclaimerData>) apiClient.fetchDisclaimers(conversationJid, account.getJid());

        // Set DisclaimerData as fetched from the API
        DisclaimerData fetchedDisclaimer = null;

        for (final DisclaimerData disclaimer : disclaimers) {
            // Get local id if disclaimer is fetched from the API
            if (forceLoading) {
                DisclaimerData disclaimerData = findDisclaimerData(disclaimer.getDisclaimerId());
                if (disclaimerData != null) {
                    disclaimer.setId(disclaimerData.getId());
                }
            }

            // Set company name in DisclaimerData
            if (chat.isMultiUserChat()) {
                // Group disclaimers take the chat's company name; for one-to-one chats the first
                // stored user of the disclaimer's company supplies it.
                disclaimer.setCompanyName(chat.getCompanyName());
            } else {
                // Find company name in local database
                final String companyId = disclaimer.getCompanyId();
                UserInfo otherUser;
                try {
                    QueryBuilder builder = this.database.getUserInfoBox().query();
                    builder.equal(UserInfo_.companyId, companyId);
                    otherUser = (UserInfo) builder.build().findFirst();
                } catch (DbException e) {
                    this.database.onDatabaseError(e);
                    otherUser = null;
                }
                if (otherUser != null) {
                    disclaimer.setCompanyName(otherUser.getCompanyName());
                }
            }

            // Store DisclaimerData, and attach Chat to it
            try {
                this.database.getDisclaimerDataBox().put(disclaimer);
            } catch (DbException e) {
                this.database.onDatabaseError(e);
            }

            if (disclaimerId.equals(disclaimer.getDisclaimerId())) {
                fetchedDisclaimer = disclaimer;
            }

            // Attach disclaimer to the chat
            attachDisclaimer(disclaimer, chat);

            // Post message on the MessageBus
            MessageBus.getInstance().post(new DisclaimerUpdateMessage(disclaimer, chat));
        }

        return fetchedDisclaimer;
    }

    /**
     * Debounces passes over the message queue. Each call cancels the pending pass and restarts the
     * timer, so a burst of calls leads to one pass 16 ms after the last call, or 2000 ms when
     * media is involved.
     */
    public final synchronized void retryMessageQueue(boolean media) {
        if (this.messageQueueTask == null) {
            this.messageQueueTask = new MessageQueueRunnable(this, 0);
        } else {
            this.handler.removeCallbacks(this.messageQueueTask);
        }
        this.handler.postDelayed(this.messageQueueTask, media ? 2000L : 16L);
    }

    /**
     * Stores a question request: multi-answer flag, question style, new options, answers already
     * given and targeted users. Options are matched by their encrypted name within the payload, so
     * an option already stored is not added twice.
     */
    public final synchronized void handleRequest(Account account, MessageData messageData) {
        List<MessagePayloadOption> payloadOptions = messageData.getPayloadOptions();
        if (payloadOptions == null) {
            return;
        }

        MessagePayload payload = getOrCreatePayload(account, messageData, PayloadType.REQUEST);
        if (payload == null) return;

        payload.setMultiAnswer(messageData.isMultiAnswer());

        payload.setQuestionStyle(messageData.getQuestionStyle());

        for (MessagePayloadOption messagePayloadOption : payloadOptions) {
            // Use encrypted names to search for possible options
            String encryptedOptionName = CipherHelper.encryptDefault(messagePayloadOption.getName());

            final long payloadId = payload.getId();
            MessagePayloadOption possibleOldOption;
            try {
                QueryBuilder builder = this.database.getMessagePayloadOptionBox().query();
                builder.equal(MessagePayloadOption_.payloadDataId, payloadId);
                builder.and();
                builder.equal(MessagePayloadOption_.name, encryptedOptionName);
                possibleOldOption = (MessagePayloadOption) builder.build().findFirst();
            } catch (DbException e) {
                this.database.onDatabaseError(e);
                possibleOldOption = null;
            }
            if (possibleOldOption != null) {
                continue;
            }

            messagePayloadOption.setPayload(payload);

            try {
                this.database.getMessagePayloadOptionBox().put(messagePayloadOption);
            } catch (DbException e) {
                this.database.onDatabaseError(e);
            }
            payload.addMessagePayloadOption(messagePayloadOption);
        }

        // Saved after the options and before the answers and users are attached.
        this.database.saveMessagePayload(payload);

        List<MessagePayloadAnswer> payloadAnswers = messageData.getPayloadAnswers();
        if (payloadAnswers != null) {
            for (MessagePayloadAnswer answer : payloadAnswers) {
                MessagePayloadAnswer payloadAnswer = createPayloadAnswer(account, payload, answer.getUserJid(), answer.getAnswer());
                if (payloadAnswer == null) continue;

                try {
                    this.database.getMessagePayloadAnswerBox().put(payloadAnswer);
                } catch (DbException e) {
                    this.database.onDatabaseError(e);
                }
                payload.addMessagePayloadAnswer(payloadAnswer);
            }
            this.database.saveMessagePayload(payload);

            // ANSWERED is posted whenever the message carried an answer list, even when every
            // answer was stored already.
            if (account.getCompanyActive()) {
                MessageBus.getInstance().post(new MessageStatusMessage(messageData, MessageStatusMessage.EventType.ANSWERED));
            }
        }

        List<String> payloadUserJids = messageData.getPayloadUserJids();
        if (payloadUserJids != null) {
            for (String payloadUserJid : payloadUserJids) {
                MessagePayloadUser payloadUser = getOrCreatePayloadUser(account, payload, payloadUserJid);
                if (payloadUser == null) continue;

                this.database.saveMessagePayloadUser(payloadUser);
                payload.addMessagePayloadUser(payloadUser);
                this.database.saveMessagePayload(payload);
            }
        }
    }

    /**
     * Read by the fetch loop of getIdentityProvider(String, boolean); the other retry loops in
     * this class write 8 directly.
     */
    private static final int MAX_RETRY = 8;

    /**
     * Central chat merge. A new chat is inserted at once; for a stored one, the id is taken over
     * and update is set when a compared field differs. One-to-one chats are then aligned with
     * their partner user (type, hidden, closed, company, subject, blocked, deleted), disclaimers
     * and members are synced, and changed rows are written and NEW or UPDATED posted. Returns
     * false only for a missing jid or account, or a one-to-one partner that cannot be resolved.
     */
    public final synchronized boolean saveChat(Chat chatData) {
        if(chatData == null) return false;
        if(chatData.getJid().isEmpty()) return false;

        Account account;
        try {

            account = chatData.getAccount();

        } catch(AccountException accountException) {
            return false;
        }

        boolean newChat = false;

        boolean update = false;

        Chat existingChatData = findChat(account, chatData.getJid());

        if(existingChatData == null) {

            newChat = true;

            // A new chat's sync mark starts at now, so synchronizeChat later fetches only messages
            // from about its creation on and no older history.
            chatData.setLastSynchronization(new Date(System.currentTimeMillis()));

        } else {

            chatData.setId(existingChatData.getId());

            // Take over last synchronization from existing chat
            if(chatData.getLastSynchronization().getTime() <= 0) {

                chatData.setLastSynchronization(existingChatData.getLastSynchronization());
            }

            // Each check runs only while update is still false; the first difference decides and
            // the rest are skipped.
            if(!update &&
                    chatData.getModified().getTime() > existingChatData.getModified().getTime())
            {
                update = true;
            }

            if(!update &&
                    chatData.getLastMessage().getTime() > existingChatData.getLastMessage().getTime())
            {
                update = true;
            }

            if(!update &&
                    chatData.isHasSeen() != existingChatData.isHasSeen())
            {
                update = true;
            }

            if(!update &&
                    chatData.isHidden() != existingChatData.isHidden())
            {
                update = true;
            }

            if(!update &&
                    // For owner
                    chatData.isOwner() != existingChatData.isOwner())
            {
                update = true;
            }

            if(!update &&
                    // For admin
                    chatData.isAdmin() != existingChatData.isAdmin())
            {
                update = true;
            }

            if(!update &&
                    !chatData.getOwnerJid().equals(existingChatData.getOwnerJid()))
            {
                update = true;
            }

            if(!update &&
                    chatData.isBookmarked() != existingChatData.isBookmarked())
            {
                update = true;
            }

            if(!update &&
                    chatData.isImportant() != existingChatData.isImportant())
            {
                update = true;
            }

            if(!update &&
                    !chatData.getAvatarUrl().equals(existingChatData.getAvatarUrl()))
            {
                update = true;
            }

            if(!update &&
                    !chatData.getCompanyId().equals(existingChatData.getCompanyId()))
            {
                update = true;
            }

            if(!update &&
                    !chatData.getCompanyName().equals(existingChatData.getCompanyName()))
            {
                update = true;
            }

            if(!update &&
                    chatData.isAutoClose() != existingChatData.isAutoClose())
            {
                update = true;
            }

            if(!update &&
                    chatData.isAllowMemberInvite() != existingChatData.isAllowMemberInvite())
            {
                update = true;
            }

            if(!update &&
                    chatData.getCloseAfter() != existingChatData.getCloseAfter())
            {
                update = true;
            }

            if(!update &&
                    chatData.isAllowContacts() != existingChatData.isAllowContacts())
            {
                update = true;
            }

            if(!update &&
                    chatData.isAllowPrivate() != existingChatData.isAllowPrivate())
            {
                update = true;
            }

            if(!update &&
                    chatData.isAutoExpire() != existingChatData.isAutoExpire())
            {
                update = true;
            }

            if(!update &&
                    chatData.getExpireAfter() != existingChatData.getExpireAfter())
            {
                update = true;
            }

            if(!update &&
                    chatData.isMailConversation() != existingChatData.isMailConversation())
            {
                update = true;
            }

            if(!update &&
                    chatData.isOwnerForwardAllMessages() != existingChatData.isOwnerForwardAllMessages())
            {
                update = true;
            }

            if(!update &&
                    chatData.isContactsForwardAllMessages() != existingChatData.isContactsForwardAllMessages())
            {
                update = true;
            }

            if(!update &&
                    chatData.isCoworkerForwardAllMessages() != existingChatData.isCoworkerForwardAllMessages())
            {
                update = true;
            }

            if(!update &&
                    chatData.isConferenceMixing() != existingChatData.isConferenceMixing())
            {
                update = true;
            }

            if(!update &&
                    chatData.isConferenceStartEverybody() != existingChatData.isConferenceStartEverybody())
            {
                update = true;
            }

            if(!update &&
                    chatData.isConferenceSpeaker() != existingChatData.isConferenceSpeaker())
            {
                update = true;
            }

            if(!update &&
                    chatData.getType() != existingChatData.getType())
            {
                update = true;
            }

            if(!update &&
                    chatData.getFlag() != existingChatData.getFlag())
            {
                update = true;
            }

            if(!update &&
                    !chatData.getSubject().equals(existingChatData.getSubject()))
            {
                update = true;
            }

            if(!update &&
                    chatData.isExistsOnServer() != existingChatData.isExistsOnServer())
            {
                update = true;
            }

            // Closed state counts only for groups here; for one-to-one chats it is derived from
            // the partner user further down.
            if(!update &&
                    chatData.isClosed() != existingChatData.isClosed()) {

                if(chatData.getType() == ChatType.GROUP) {

                    // Closed status only counts for groups

                    update = true;
                }
            }

            // A change of the history setting deletes every stored message of the chat and marks
            // the chat changed, whatever the other checks found.
            if(chatData.isShowMessageHistory() != existingChatData.isShowMessageHistory()) {

                database.deleteMessagesOfChat(chatData.getId());

                update = true;
            }

            // Keep SIP ID

            String chatSipId = chatData.getSipId();
            String existingChatSipId = existingChatData.getSipId();
            // A chat arriving without a SIP id keeps the stored one, while a different non-null id
            // counts as a change; the guest access codes below follow the same rule.
            if(chatSipId == null && existingChatSipId != null) {

                // Reference existing SIP ID

                chatData.setSipId(existingChatSipId);

            } else if(!update && chatSipId != null && !chatSipId.equals(existingChatSipId)) {

                update = true;
            }

            // Keep guest access code

            String chatGuestAccessCode = chatData.getGuestAccessCode();
            String existingChatGuestAccessCode = existingChatData.getGuestAccessCode();
            if(chatGuestAccessCode == null && existingChatGuestAccessCode != null) {

                // Reference existing guest access code

                chatData.setGuestAccessCode(existingChatGuestAccessCode);

            } else if(!update && chatGuestAccessCode != null && !chatGuestAccessCode.equals(existingChatGuestAccessCode)) {

                update = true;
            }

            // Keep guest access URL code

            String chatGuestAccessUrlCode = chatData.getGuestAccessUrlCode();
            String existingChatGuestAccessUrlCode = existingChatData.getGuestAccessUrlCode();
            if(chatGuestAccessUrlCode == null && existingChatGuestAccessUrlCode != null) {

                // Reference existing guest access URL code

                chatData.setGuestAccessUrlCode(existingChatGuestAccessUrlCode);

            } else if(!update && chatGuestAccessUrlCode != null && !chatGuestAccessUrlCode.equals(existingChatGuestAccessUrlCode)) {

                update = true;
            }

            // Keep whiteboard status

            if(!chatData.isReceivedWhiteboard()) {

                // Reference existing whiteboard status
                chatData.setWhiteboard(existingChatData.isWhiteboard());

            } else {

                // When the whiteboard state was received, a different value counts as a change;
                // otherwise the stored value has just been copied in.
                if(!update && chatData.isWhiteboard() != existingChatData.isWhiteboard()) {

                    update = true;
                }
            }
        }

        // New chats are inserted before members and disclaimers are handled, since those link to
        // the chat's id.
        if(newChat) {

            try {
                database.getChatBox().put(chatData);
            } catch(DbException e) {
                database.onDatabaseError(e);
            }
        }

        UserInfo conversationUser = null;

        if(!chatData.isMultiUserChat()) {

            // A user embedded in the chat is saved first, so fetchUserInfo below finds it in the
            // store without a request.
            conversationUser = chatData.getConversationUser();
            if(conversationUser != null) database.saveUserInfo(conversationUser);

            // Check conversation user

            try {

                conversationUser = fetchUserInfo(chatData.getJid(), account, false);

            } catch(AccountException accountException) {

                // An AccountException deletes the user and the chat, including a chat inserted
                // just above, and the merge reports false.
                deleteUser(account, chatData.getJid());
                return false;
            }

            if(conversationUser == null) return false;

            // Update user type

            boolean updateUser = false;
            // The stored user's type follows the chat type.
            if(chatData.getType() == ChatType.COWORKER &&
                    conversationUser.getType() != UserType.COWORKER)
            {
                conversationUser.setType(UserType.COWORKER);

                updateUser = true;
            }
            if(chatData.getType() == ChatType.CONTACT &&
                    conversationUser.getType() != UserType.CONTACT)
            {
                conversationUser.setType(UserType.CONTACT);

                updateUser = true;
            }
            if(chatData.getType() == ChatType.PRIVATE &&
                    conversationUser.getType() != UserType.PRIVATE)
            {
                conversationUser.setType(UserType.PRIVATE);

                updateUser = true;
            }

            // Take over hidden status from chat

            if(conversationUser.isHidden() != chatData.isHidden()) {

                // Hidden state flows from the chat to the user, the reverse of the fields below,
                // which flow from the user to the chat.
                conversationUser.setHidden(chatData.isHidden());
                update = true;

                // Also store the user

                updateUser = true;
            }

            if(updateUser) {

                database.saveUserInfo(conversationUser);

                if(account.getCompanyActive()) {

                    MessageBus.getInstance().post(new UserStatusMessage(conversationUser, UserStatusMessage.EventType.UPDATED));
                }
            }

            boolean closed = false;
            // A one-to-one chat is closed when its partner is neither an invited user nor active.
            if(!conversationUser.isInviteUser() && !conversationUser.isActive()) closed = true;
            if(chatData.isClosed() != closed) {
                chatData.setClosed(closed);
                update = true;
            }

            if(!conversationUser.getCompanyId().equals(chatData.getCompanyId())) {

                chatData.setCompanyId(conversationUser.getCompanyId());
                update = true;
            }

            if(!conversationUser.getCompanyName().equals(chatData.getCompanyName())) {

                chatData.setCompanyName(conversationUser.getCompanyName());
                update = true;
            }

            // The subject becomes the partner's display name as TextUtil builds it.
            String userDisplayName = TextUtil.getUserDisplayName(context, conversationUser);

            if(!userDisplayName.equals(chatData.getSubject())) {

                chatData.setSubject(userDisplayName);
                update = true;
            }

            if(conversationUser.isBlocked() != chatData.isBlocked()) {

                chatData.setBlocked(conversationUser.isBlocked());
                update = true;
            }

            if(conversationUser.isDeleted() != chatData.isDeletedUser()) {

                chatData.setDeletedUser(conversationUser.isDeleted());
                update = true;
            }
        }

        // Disclaimers - start

        List<DisclaimerData> disclaimerDataList = chatData.getParsedDisclaimers();
        // Without parsed disclaimers the stored links stay untouched. Otherwise each listed
        // disclaimer is loaded from the store, reloaded when its modified value differs, and
        // linked; links to disclaimers no longer listed are dissolved further down.
        if(disclaimerDataList != null) {

            ArrayList<String> disclaimerIdList = new ArrayList<>();

            for(DisclaimerData disclaimerData : disclaimerDataList) {

                String disclaimerId = disclaimerData.getDisclaimerId();
                if(disclaimerId == null || disclaimerId.isEmpty()) continue;

                if(!disclaimerIdList.contains(disclaimerId)) disclaimerIdList.add(disclaimerId);

                DisclaimerData newDisclaimerData = getDisclaimer(disclaimerId, chatData, account, false);

                if(newDisclaimerData != null) {

                    // A disclaimer is refetched only when the incoming modified value is not equal
                    // to the stored one.
                    if(!newDisclaimerData.getModified().equals(disclaimerData.getModified())) {

                        // DisclaimerData modified, get it again

                        newDisclaimerData = getDisclaimer(disclaimerId, chatData, account, true);
                    }

                    if(attachDisclaimer(newDisclaimerData, chatData)) {

                        // Post message to update disclaimer

                        MessageBus.getInstance().post(new DisclaimerUpdateMessage(newDisclaimerData, chatData));
                    }
                }
            }

            ArrayList<String> chatDisclaimerDisclaimerIdRemoveList = new ArrayList<>();

            List<ChatDisclaimer> chatDisclaimerList = database.getChatDisclaimersByChatId(chatData.getId());

            for(ChatDisclaimer chatDisclaimer : chatDisclaimerList) {

                DisclaimerData disclaimerData = null;

                try {

                    disclaimerData = chatDisclaimer.getDisclaimer();

                } catch(AccountException accountException) {}

                if(disclaimerData == null) continue;

                if(!disclaimerIdList.contains(disclaimerData.getDisclaimerId())) {

                    chatDisclaimerDisclaimerIdRemoveList.add(disclaimerData.getDisclaimerId());
                }
            }

            // A disclaimer dropped from this chat's list loses its text and all its chat links,
            // links to other chats included, and each affected chat gets an update event.
            if(!chatDisclaimerDisclaimerIdRemoveList.isEmpty()) {

                for(String disclaimerId : chatDisclaimerDisclaimerIdRemoveList) {

                    DisclaimerData disclaimerData = findDisclaimerData(disclaimerId);
                    if(disclaimerData == null) continue;

                    // Clear disclaimer text for the chats it is removed from

                    disclaimerData.setDisclaimer("");

                    List<ChatDisclaimer> removeList = database.getChatDisclaimersByDisclaimerId(disclaimerData.getId());
                    for(ChatDisclaimer removeChatDisclaimer : removeList) {

                        try {

                            MessageBus.getInstance().post(new DisclaimerUpdateMessage(disclaimerData, removeChatDisclaimer.getChat()));

                        } catch(AccountException accountException) {}
                    }

                    database.removeItems(removeList);
                    database.updateDisclaimerData(disclaimerData);
                }
            }
        }

        // Disclaimers - end

        // Check members
        if(chatData.isMultiUserChat()) {

            // Add members to chat
            if(chatData.getMemberJids() != null) {

                boolean checkChatMembers = false;

                // Member jids are resolved from the store first; when none resolves,
                // syncChatMembers fetches the member list from the server instead.
                ArrayList<UserInfo> userInfos = getUserInfos(chatData.getMemberJids(), account, false);
                if(userInfos != null && !userInfos.isEmpty()) {

                    for(UserInfo userInfo : userInfos) {

                        if(addMember(chatData, userInfo)) update = true;
                    }

                } else checkChatMembers = true;

                if(checkChatMembers) syncChatMembers(account, chatData);
            }

        } else {

            // Add user to chat
            if(addMember(chatData, conversationUser)) update = true;
        }

        // Member roles are applied only to members whose user and ChatMember rows are already
        // stored.
        Map<String, ChatMemberType> memberJidTypes = chatData.getMemberJidTypes();
        if(memberJidTypes != null) {

            // Update chat member types

            for(String memberJid : memberJidTypes.keySet()) {

                UserInfo userInfo = database.getUserInfoByJid(account.getId(), memberJid);
                if(userInfo == null) continue;

                ChatMember chatMember = database.getChatMember(chatData.getId(), userInfo.getId());
                if(chatMember == null) continue;

                chatMember.setChatMemberType(memberJidTypes.get(memberJid));

                try {
                    database.getChatMemberBox().put(chatMember);
                } catch(DbException e) {
                    database.onDatabaseError(e);
                }
            }
        }

        // A new chat is announced only when it is neither hidden nor blocked; a stored chat is
        // written and announced only when update is set.
        if(newChat) {

            if(!chatData.isHidden() && !chatData.isBlocked()) {

                if(account.getCompanyActive()) {

                    MessageBus.getInstance().post(new ChatStatusMessage(chatData, ChatStatusMessage.EventType.NEW));
                }
            }

        } else {

            if(update) {

                try {
                    database.getChatBox().put(chatData);
                } catch(DbException e) {
                    database.onDatabaseError(e);
                }

                if(account.getCompanyActive()) {

                    MessageBus.getInstance().post(new ChatStatusMessage(chatData, ChatStatusMessage.EventType.UPDATED));
                }
            }
        }

        chatData.clearTemporaryValues();

        return true;
    }

    /**
     * Records the old and new subject on the THREAD_SUBJECT_CHANGED payload and the user who made
     * the change as its payload user; both subjects must be present.
     */
    public final synchronized void handleSubjectChanged(Account account,
                                                        final MessageData message)
    {
        String oldSubject = message.getOldSubject();
        if(oldSubject == null) return;

        String newSubject = message.getNewSubject();
        if(newSubject == null) return;

        MessagePayload messagePayload = getOrCreatePayload(account, message, PayloadType.THREAD_SUBJECT_CHANGED);
        if(messagePayload == null) return;

        messagePayload.setOldSubject(oldSubject);
        messagePayload.setNewSubject(newSubject);

        messagePayload.getId();

        database.saveMessagePayload(messagePayload);

        MessagePayloadUser messagePayloadUser = getOrCreatePayloadUser(account, messagePayload, message.getUserJid());

        if(null != messagePayloadUser) {

            database.saveMessagePayloadUser(messagePayloadUser);

            messagePayload.addMessagePayloadUser(messagePayloadUser);

            database.saveMessagePayload(messagePayload);
        }
    }

    /**
     * Stores a verification request: the provider id and title on the REQUEST payload, the
     * provider itself when found locally or on the server, the first payload user as target, and
     * any answers already given. Requests without an idpId or target are skipped.
     */
    public final synchronized void handleIdpRequest(Account account,
                                                    final MessageData message)
    {
        String idpId = message.getIdpId();
        if(idpId == null) return;
        if(idpId.isEmpty()) return;

        String userJid = null;

        List<String> userJids = message.getPayloadUserJids();
        // Only the first listed user is taken as the target.
        if(!userJids.isEmpty()) userJid = userJids.get(0);

        if(userJid == null) return;

        MessagePayload messagePayload = getOrCreatePayload(account, message, PayloadType.REQUEST);
        if(messagePayload == null) return;

        messagePayload.setIdpId(idpId);
        messagePayload.setIdpTitle(message.getIdpTitle());

        IdentityProvider identityProvider = getIdentityProvider(idpId, false);
        if(identityProvider != null) messagePayload.setIdentityProvider(identityProvider);

        messagePayload.getId();

        database.saveMessagePayload(messagePayload);

        MessagePayloadUser messagePayloadUser =
                getOrCreatePayloadUser(account, messagePayload, userJid);

        if(null != messagePayloadUser) {

            database.saveMessagePayloadUser(messagePayloadUser);

            messagePayload.addMessagePayloadUser(messagePayloadUser);

            database.saveMessagePayload(messagePayload);
        }

        List<MessagePayloadAnswer> answers = message.getPayloadAnswers();

        if(answers != null) {

            for(MessagePayloadAnswer messagePayloadAnswer : answers) {

                MessagePayloadAnswer existingAnswer = createPayloadAnswer(
                        account,
                        messagePayload,
                        messagePayloadAnswer.getUserJid(),
                        messagePayloadAnswer.getAnswer()
                );

                if(existingAnswer != null) {

                    try {
                        database.getMessagePayloadAnswerBox().put(existingAnswer);
                    } catch(DbException e) {
                        database.onDatabaseError(e);
                    }

                    messagePayload.addMessagePayloadAnswer(existingAnswer);
                }
            }

            database.saveMessagePayload(messagePayload);
        }
    }

    /**
     * A group's member limit: the account's limit when the group belongs to the account's company,
     * otherwise the group's maxMembers from a fresh server fetch. -1 means unknown: not a group,
     * no account, or the fetch failed; an AccountException from the fetch also deletes the chat.
     */
    public final int getThreadMembersLimit(final Chat chatData) {

        if(chatData == null) return -1;

        if(!chatData.isMultiUserChat()) return -1;

        Account account = null;

        try {

            account = chatData.getAccount();

        } catch(AccountException accountException) {

        }

        if(account == null) return -1;

        long maxMembers = 0;

        if(chatData.getCompanyId().equals(account.getCompanyId())) {

            if(maxMembers == 0) maxMembers = account.getThreadMembersLimit();

        } else {

            Chat lookedUpChat = null;

            try {

                lookedUpChat = apiClient.fetchChat(chatData.getJid(), account, false, false);

            } catch(AccountException accountException) {

                deleteChat(account, chatData.getJid());
            }

            if(lookedUpChat == null) return -1;

            if(maxMembers == 0) maxMembers = lookedUpChat.getMaxMembers();
        }

        return (int) maxMembers;
    }

    /**
     * Sends the same login request as requestLoginToken, with the password hashed and
     * functionPreAuth set, and returns the loginId from the answer, or null.
     */
    public final String getLoginId(final String username, String password) throws ApiException {

        // Hash the password

        password = ApiClient.hashSha512(password);

        AppConfig config = AppConfig.getInstance();

        final HashMap map = new HashMap<>();
        map.put("consumerKey", config.consumerKey);
        map.put("username", username);

        map.put("password", password);
        map.put("functionPreAuth", "forgetAccount");

        Map resultMap = ApiClient2.parseResponse(apiClient.request(map, "auth", "login"));
        if(resultMap == null) return null;

        return ApiClient2.asString(resultMap.get("loginId"));
    }

    /**
     * With forceHttp the store is skipped; otherwise it is read first. Then up to MAX_RETRY getIdp
     * requests run 50 ms apart, stopping when the executor is stopped or the device is offline. A
     * fetched provider is stored through storeIdentityProvider.
     */
    public final IdentityProvider getIdentityProvider(final String idpId,
                                                      final boolean forceHttp)
    {
        if(TaskExecutor.isStopped()) return null;

        if(idpId == null) return null;
        if(idpId.isEmpty()) return null;

        IdentityProvider identityProvider = null;

        if(!forceHttp) {

            identityProvider = getIdentityProvider(idpId);
            if(identityProvider != null) return identityProvider;
        }

        int retryCount = 0;
        while(identityProvider == null) {

            // retryCount is raised before each request, so with MAX_RETRY at 8 the ninth pass
            // breaks: 8 requests at most.
            if(retryCount < MAX_RETRY) {

                retryCount++;

            } else break;

            if(TaskExecutor.isStopped()) return null;

            final HashMap map = new HashMap<>();
            map.put("idpId", idpId);

            try {

                identityProvider = apiClient.parseIdentityProvider(apiClient.request(map, "auth", "getIdp"));

            } catch(ApiException apiException) {}

            if(identityProvider == null) {

                if(!MediaUtils.isNetworkAvailable(context)) return null;

                try {
                    Thread.sleep(50);
                } catch(InterruptedException e) {
                    // Nothing to do here
                }
            }
        }

        if(identityProvider != null) storeIdentityProvider(identityProvider);

        return identityProvider;
    }

    /**
     * Stores a provider under its idpId, reusing the stored row's id so there is one row per
     * idpId. Returns true whenever an idpId is present, even when the put failed and was only
     * logged.
     */
    public final boolean storeIdentityProvider(IdentityProvider identityProvider) {

        if(identityProvider == null) return false;

        String idpId = identityProvider.getIdpId();
        if(idpId == null) return false;
        if(idpId.isEmpty()) return false;

        IdentityProvider storedIdentityProvider = getIdentityProvider(idpId);
        if(storedIdentityProvider != null) identityProvider.setId(storedIdentityProvider.getId());

        try {
            database.getIdentityProviderBox().put(identityProvider);
        } catch(DbException e) {
            database.onDatabaseError(e);
        }

        return true;
    }

    /**
     * Starts a SAML login with the consumer key. A result needs both the samlLoginId cookie, cut
     * at ";", and the Location header; otherwise null.
     */
    public final SamlLoginResult requestSamlLogin(String uriParam,
                                                  String secret,
                                                  String redirectUri) throws ApiException
    {
        final HashMap map = new HashMap<>();
        map.put("consumerKey", apiClient.consumerKey);

        map.put("uriParam", uriParam);
        map.put("secret", secret);

        if(!redirectUri.isEmpty()) map.put("redirectUri", redirectUri);

        Object serverResponse = apiClient.request(map, "auth", "samlLogin");
        Map responseMap = ApiClient2.parseResponse(serverResponse);
        if(responseMap == null) return null;

        Map headerMap = (Map) responseMap.get("headers");
        if(headerMap == null) return null;

        String samlLoginId = null;

        Map cookieMap = (Map) headerMap.get("Set-Cookie");
        if(cookieMap != null && cookieMap.get("samlLoginId") != null) {

            samlLoginId = cookieMap.get("samlLoginId").toString();

            // Parse out anything after ";"
            int trimIndex = samlLoginId.indexOf(";");

            if(trimIndex != -1) samlLoginId = samlLoginId.substring(0, trimIndex);
        }

        String location = null;
        if(headerMap.get("Location") != null) location = headerMap.get("Location").toString();

        if(samlLoginId == null || location == null) return null;

        SamlLoginResult samlLoginResult = new SamlLoginResult(2);

        samlLoginResult.samlLoginId = samlLoginId;
        samlLoginResult.location = location;

        return samlLoginResult;
    }

    /**
     * Sends an answer to a request over XMPP, not through the API. A verification answer must be a
     * single string: "accepted" sends an accepted extension, any other string a rejected one. A
     * question answer carries the whole list, flagged true in group chats. True when the
     * connection returned a message id; the local payload is not changed here.
     */
    public final boolean sendAnswer(final MessageData originMessage, final List answers) {

        if(originMessage == null) return false;

        if(answers == null || answers.isEmpty()) return false;

        MessagePayload messagePayload = null;
        if(originMessage.getType() == MessageType.REQUEST_VERIFICATION
                || originMessage.getType() == MessageType.REQUEST_QUESTION)
        {
            messagePayload = originMessage.getMessagePayload(PayloadType.REQUEST);
        }

        if(messagePayload == null) return false;

        Chat chatData = null;

        try {

            chatData = originMessage.getChat();

        } catch(AccountException accountException) {}

        if(chatData == null) return false;

        Account account = null;

        try {

            account = chatData.getAccount();

        } catch(AccountException accountException) {}

        if(account == null) return false;

        XmppConnection xmppConnection = getXmppConnection(account, true);
        if(xmppConnection == null) return false;

        boolean success = false;

        if(originMessage.getType() == MessageType.REQUEST_VERIFICATION) {

            if(answers.size() != 1) return false;

            String messageId = null;

            boolean accepted = ((String) answers.get(0)).equals("accepted");

            // Group answers go to the thread's MUC room, one-to-one answers as chat-type messages
            // to the partner jid; both need the connection's own jid.
            if(chatData.isMultiUserChat()) {

                String threadJid = chatData.getJid();
                String originId = originMessage.getReferenceId();

                org.jxmpp.jid.Jid jid = xmppConnection.getJid();

                if(jid != null) {

                    MultiUserChat multiUserChat = xmppConnection.getMucChat(threadJid);

                    if(multiUserChat != null) {

                        Message mucMessage = multiUserChat.createMessage();
                        mucMessage.setStanzaId(XmppConnection.generateStanzaId());
                        mucMessage.setFrom(jid);

                        if(accepted) {

                            mucMessage.addExtension(new AcceptedExtension(originId));

                        } else {

                            mucMessage.addExtension(new RejectedExtension(originId));
                        }

                        messageId = xmppConnection.sendMucMessage(
                                mucMessage,
                                multiUserChat
                        );
                    }
                }

            } else {

                String toJid = chatData.getJid();
                String originId = originMessage.getReferenceId();

                org.jxmpp.jid.Jid jid = xmppConnection.getJid();

                if(jid != null) {

                    Message message = new Message();
                    message.setStanzaId(XmppConnection.generateStanzaId());
                    message.setFrom(jid);
                    message.setType(Message.Type.chat);

                    if(accepted) {

                        message.addExtension(new AcceptedExtension(originId));

                    } else {

                        message.addExtension(new RejectedExtension(originId));
                    }

                    messageId = xmppConnection.sendMessage(
                            message,
                            toJid
                    );
                }
            }

            if(messageId != null) success = true;

        } else if(originMessage.getType() == MessageType.REQUEST_QUESTION) {

            String messageId = null;

            if(chatData.isMultiUserChat()) {

                String threadJid = chatData.getJid();
                String originId = originMessage.getReferenceId();

                org.jxmpp.jid.Jid jid = xmppConnection.getJid();

                if(jid != null) {

                    MultiUserChat multiUserChat = xmppConnection.getMucChat(threadJid);

                    if(multiUserChat != null) {

                        Message mucMessage = multiUserChat.createMessage();
                        mucMessage.setStanzaId(XmppConnection.generateStanzaId());
                        mucMessage.setFrom(jid);

                        mucMessage.addExtension(
                                new AnswerExtension(
                                        originId,
                                        answers,
                                        true
                                )
                        );

                        messageId = xmppConnection.sendMucMessage(
                                mucMessage,
                                multiUserChat
                        );
                    }
                }

            } else {

                String toJid = chatData.getJid();
                String originId = originMessage.getReferenceId();

                org.jxmpp.jid.Jid jid = xmppConnection.getJid();

                if(jid != null) {

                    Message message = new Message();
                    message.setStanzaId(XmppConnection.generateStanzaId());
                    message.setFrom(jid);
                    message.setType(Message.Type.chat);

                    message.addExtension(
                            new AnswerExtension(
                                    originId,
                                    answers,
                                    false
                            )
                    );

                    messageId = xmppConnection.sendMessage(
                            message,
                            toJid
                    );
                }
            }

            if(messageId != null) success = true;
        }

        return success;
    }

    /**
     * Central message merge used by chat sync, search, push and reference lookup. It resolves the
     * sender, merges with the stored copy by reference id, settles status, order and checksum,
     * saves, moves the chat's last message, records likes and then handles the message type.
     * Returns true when the message was stored already, or when a new message had already expired;
     * false for a new message or a failure.
     */
    public final synchronized boolean processMessage(Chat chat, MessageData message) {
        Account account;

        try {
            account = chat.getAccount();
        } catch (AccountException e) {
            return false;
        }
        if (account == null) {
            return false;
        }

        UserInfo messageUser;
        try {
            messageUser = fetchUserInfo(message.getUserJid(), account, false);
        } catch (AccountException e) {
            deleteUser(account, message.getUserJid());
            return false;
        }
        if (messageUser == null) {
            return false;
        }
        // A standard or attachment message from an invited or inactive sender, not written by this
        // account, starts ChatRoomRunnable for the sender on its own thread.
        boolean inactiveUser = (messageUser.isInviteUser() || !messageUser.isActive()) && (message.getType() == MessageType.STANDARD || message.getType() == MessageType.ATTACHMENT);
        if (!message.isOwner() && inactiveUser) {
            new Thread(new ChatRoomRunnable(this, account, message.getUserJid())).start();
        }
        message.setChat(chat);
        message.setUser(messageUser);
        MessageData dbMessage = getMessageData(message.getReferenceId(), chat);
        boolean lastMessage = false;
        if (dbMessage != null) {
            message.setId(dbMessage.getId());
            // Deletion sticks: once either copy is deleted the text is cleared, and stored
            // attachments are removed when the deletion is new.
            if (!dbMessage.isDeleted() && message.isDeleted()) {
                deleteMessageAttachments(account, message.getReferenceId());
            }
            if (dbMessage.isDeleted() || message.isDeleted()) {
                message.setDeleted(true);
                message.setMessage("");
            }
            if (dbMessage.isOwner() != message.isOwner()) {
                message.setOwner(account.getJid().equals(messageUser.getJid()));
            }
            if (dbMessage.hasLifespan() && !message.hasLifespan()) {
                message.setLifespan(dbMessage.getLifespan());
            }
        } else if (message.getCreated().getTime() >= chat.getLastMessage().getTime()) {
            lastMessage = true;
        }
        boolean newMessage = dbMessage == null;

        MessageStatus status = message.getStatus();
        // Status rules: SENT_CONFIRMED stays, group and received messages become SENT_CONFIRMED,
        // and a new one-to-one message becomes SENT. For a stored message a missing status takes
        // the stored one, and a stored status later in the enum is kept, so status does not move
        // backwards: stored ordinal 3 against incoming ordinal 1 keeps the stored value.
        if (status == MessageStatus.SENT_CONFIRMED) {
            // Already confirmed, keep the status
        } else if (chat.isMultiUserChat() || message.isReceived()) {
            message.setStatus(MessageStatus.SENT_CONFIRMED);
        } else if (dbMessage == null) {
            message.setStatus(MessageStatus.SENT);
        } else {
            MessageStatus newStatus = message.getStatus();
            MessageStatus dbStatus = dbMessage.getStatus();
            if (newStatus == null) {
                if (dbStatus != null) {
                    message.setStatus(dbStatus);
                } else {
                    if (message.isOwner()) {
                        message.setFirstSendAttempt(false);
                        message.setStatus(MessageStatus.QUEUED);
                    } else {
                        message.setStatus(MessageStatus.SENT);
                    }
                }
            } else if (dbStatus != null && dbStatus.ordinal() > newStatus.ordinal()) {
                message.setStatus(dbStatus);
            }
        }

        if (message.isOwner()) {
            message.setHasSeen(true);
        }

        // An out-of-order message becomes in order when the chat has no messages yet or a stored
        // message precedes it; getMessagePage shows only in-order messages.
        if (!message.isInOrder()) {
            MessageData nextDbMessage = database.getLatestMessageOfChat(chat.getId());
            if (nextDbMessage == null) {
                message.setInOrder(true);
            } else {
                MessageData previousDbMessage = database.getLastMessageBefore(message.getCreated(), chat.getId());
                if (previousDbMessage != null) {
                    message.setInOrder(true);
                }
            }
        }

        if (newMessage) {
            // A new incoming one-to-one message not yet marked received is marked so when the
            // connected XMPP connection already holds it.
            if (!message.isReceived() && !messageUser.getJid().equals(account.getJid()) && !chat.isMultiUserChat()) {
                if (isAccountConnected(account)) {
                    XmppConnection connection = getXmppConnection(account, true);
                    if (connection != null) {
                        if (connection.findMessage(chat.getJid(), message.getReferenceId()) != null) {
                            message.setReceived(true);
                            database.saveMessageData(message);
                        }
                    }
                }
            }

            // A new message gets its checksum status once: valid on a match, NO_CHECKSUM when
            // deleted or without a checksum, otherwise UNREPORTED_INVALID, which also reruns the
            // message queue with the 2000 ms media delay. reportInvalidChecksums queries that
            // status.
            if (message.getChecksumStatus() == null) {
                String checksum = message.getChecksum();
                if (!message.isDeleted() && checksum != null && !checksum.isEmpty()) {
                    if (checksum.equals(message.getGeneratedChecksum())) {
                        message.setChecksumStatus(ChecksumStatus.CHECKSUM_VALID);
                    } else {
                        message.setChecksumStatus(ChecksumStatus.UNREPORTED_INVALID);
                        retryMessageQueue(true);
                    }
                } else {
                    message.setChecksumStatus(ChecksumStatus.NO_CHECKSUM);
                }
            }
        }

        database.saveMessageData(message);

        if (newMessage) {
            // A new message with a lifespan is scheduled for expiry. If it has already expired, it
            // stays saved, the rest is skipped and true is returned, which fetchPushedMessage
            // handles like a duplicate.
            if (message.hasLifespan()) {
                // Schedule if has lifespan
                LifespanController.scheduleMessage(context, message);

                if (message.isExpired()) {
                    // If lifespan has expired stop processing
                    return true;
                }
            }

            chat.setExistsOnServer(true);
            chat.setHidden(false);

            // Example: with the chat last at 10:00, a message at 10:05 moves the chat to 10:05 and
            // sets the chat's seen state from the message; a message at 09:55 leaves the chat
            // alone. A chat without a last message takes the message's time.
            long lastMessageTime = chat.getLastMessage().getTime();
            if (lastMessageTime > 0) {
                if (lastMessageTime <= message.getCreated().getTime()) {
                    chat.setLastMessage(message.getCreated());
                    chat.setHasSeen(message.isHasSeen() || message.isOwner());
                    chat.setExistsOnServer(true);
                    saveChat(chat);
                }
            } else {
                chat.setLastMessage(message.getCreated());
                saveChat(chat);
            }
        }

        boolean shouldPost = false;

        List<String> likedByUserJids = message.getLikedByUserJids();
        if (likedByUserJids != null) {
            boolean likes = false;
            for (String userJid : likedByUserJids) {
                // Each liker in the list is recorded, and UPDATED is posted only for messages that
                // were stored already.
                if (canLikeMessage(account, message, userJid)) {
                    likes = true;
                }
            }
            if (likes && !newMessage && account.getCompanyActive()) {
                MessageBus.getInstance().post(new MessageStatusMessage(message, MessageStatusMessage.EventType.UPDATED));
            }
        }

        if (message.getType() == MessageType.STANDARD) {
            // Nothing more to do for standard messages
        } else if (message.getType() == MessageType.ATTACHMENT) {
            List<Attachment> attachments = message.getAttachmentsList();
            // Attachments of queued messages are skipped. Others are linked to the message and to
            // the thread or conversation and merged through saveAttachment.
            if (attachments != null && message.getStatus() != MessageStatus.QUEUED) {
                for (Attachment attachment : attachments) {
                    attachment.setMessageData(message);
                    attachment.setMessageReferenceId(message.getReferenceId());
                    if (chat.getType() == ChatType.GROUP) {
                        attachment.setThreadJid(chat.getJid());
                    } else {
                        String conversation = getConversation(chat);
                        if (!conversation.isEmpty()) {
                            attachment.setConversation(conversation);
                        }
                    }
                    saveAttachment(attachment, account);
                    message.addAttachment(attachment);
                }
                database.deleteAttachmentsByReference(message.getReferenceId());
            }
        } else if (message.isDeleted()) {
            // A deletion that is the chat's latest message also removes the attachments stored for
            // its reference.
            if (lastMessage) {
                message.getDeletedByUserJid().equals(messageUser.getJid());
                deleteMessageAttachments(account, message.getReferenceId());
            }
        } else if (message.getType() == MessageType.CLOSED_CHAT) {
            if (!chat.isClosed()) {
                chat.setClosed(true);
                saveChat(chat);
            }
        } else if (message.getType() == MessageType.CHANGED_SUBJECT) {
            handleSubjectChanged(account, message);
            if (lastMessage) {
                shouldPost = true;
            }
        } else if (message.getType() == MessageType.CHANGED_SETTINGS) {
            // For these types only the latest message sets shouldPost, and the dispatch runs once
            // after the type handling.
            if (lastMessage) {
                shouldPost = true;
            }
        } else if (message.getType() == MessageType.CHANGED_GROUP_CHAT_CODE) {
            if (lastMessage) {
                if (!message.getSipId().isEmpty()) {
                    chat.setSipId(message.getSipId());
                    saveChat(chat);
                }
            }
        } else if (message.getType() == MessageType.REQUEST_VERIFICATION) {
            if (!message.getIdpId().isEmpty()) {
                handleIdpRequest(account, message);
            }
        } else if (message.getType() == MessageType.REQUEST_QUESTION) {
            if (message.getPayloadOptions() != null) {
                handleRequest(account, message);
            }
        } else if (message.getType() == MessageType.CHANGED_MEMBERS) {
            List<String> addedUserJids = message.getAddedUserJids();
            boolean updateChat = false;
            if (addedUserJids != null) {
                // Added users are fetched only for the latest message. handleUsersUpdate returns
                // true for a new payload, which triggers a member sync and a chat save.
                if (lastMessage) {
                    getUserInfos(addedUserJids, account, false);
                }
                if (handleUsersUpdate(account, message, true)) {
                    updateChat = true;
                }
            }
            if (message.getRemovedUserJids() != null) {
                if (handleUsersUpdate(account, message, false)) {
                    updateChat = true;
                }
                if (lastMessage) {
                    shouldPost = true;
                }
            }
            // Update member count
            if (updateChat) {
                syncChatMembers(account, chat);
                saveChat(chat);
            }
            if (lastMessage && account.getCompanyActive()) {
                MessageBus.getInstance().post(new ChatStatusMessage(chat, ChatStatusMessage.EventType.MEMBERS_UPDATED));
            }
        } else if (message.getType() == MessageType.CONFERENCE_STARTED ||
                message.getType() == MessageType.CONFERENCE_ENDED ||
                message.getType() == MessageType.CONFERENCE_JOINED ||
                message.getType() == MessageType.CONFERENCE_LEFT ||
                message.getType() == MessageType.CONFERENCE_REJECTED) {
            // Conference payloads are recorded only for the latest message.
            if (lastMessage) {
                handleConferenceMessage(account, message);
            }
        } else if (message.getType() == MessageType.CONFERENCE_RECORDING_STARTED) {
            if (lastMessage) {
                MessageBus.getInstance().post(new CallStatusMessage(chat, CallStatusMessage.EventType.RECORDING_STARTED));
            }
        } else if (message.getType() == MessageType.CONFERENCE_RECORDING_STOPPED) {
            if (lastMessage) {
                MessageBus.getInstance().post(new CallStatusMessage(chat, CallStatusMessage.EventType.RECORDING_STOPPED));
            }
        }

        if (shouldPost) {
            // DispatchTask mode 7 runs on its own new thread.
            new Thread(new DispatchTask(7, this, chat, account)).start();
        }

        message.clearTemporaryValues();
        // The message is saved again after temporaries are cleared, so the type handlers' changes
        // are stored.
        database.saveMessageData(message);
        return !newMessage;
    }

    /**
     * Checks the session and syncs accounts; every login path and connect end here. Order:
     * SYNC_START, token check, checksum check against a fresh pin hash, account sync when online,
     * pin policy, then the current account's theme, lifespans and CURRENT event, and
     * ServiceStartRunnable on a new thread. Early exits call onSyncEnded, while the successful
     * path leaves ending the sync to later steps. Synchronized, so it waits for any merge in
     * progress.
     */
    public final synchronized boolean persist(boolean forced) {
        this.syncing = true;

        MessageBus.getInstance().post(new ConnectionMessage(ConnectionMessage.EventType.SYNC_START));
        CrashReporter.instance.log("Sync started");

        if (!preferences.hasToken()) {
            active = false;
            onSyncEnded();
            return false;
        }

        // Check checksum
        String checksumCode = preferences.getStringSetting(".checksum_code", "");
        String currentChecksum = MediaUtils.computePinHash(context);
        // A stored checksum that differs from the device's pin hash posts ErrorInfo(9) and logs
        // out; a missing checksum, as after logout, fails the same way.
        if (!checksumCode.equals(currentChecksum)) {
            MessageBus.getInstance().post(new ExceptionMessage(new ErrorInfo(9)));
            logout();
            onSyncEnded();
            return false;
        }

        // Check whether the database holds no entries yet
        boolean databaseEmpty;
        try {
            Box box = database.getAccountBox();
            Cursor cursor = box.g();
            long count;
            try {
                count = cursor.count(1L);
            } finally {
                box.k(cursor);
            }
            databaseEmpty = count == 0L;
        } catch (DbException e) {
            database.onDatabaseError(e);
            databaseEmpty = true;
        }
        // connected ends up true only when the account store was empty at this point.
        connected = databaseEmpty;

        boolean validSession = false;
        boolean hasNetwork = MediaUtils.isNetworkAvailable(context);

        ArrayList<Account> accounts = null;
        // Check connection
        if (hasNetwork) {
            try {
                accounts = syncAccounts();

                // An empty account list logs out. An invalid session posts its error and returns
                // without logging out, and other API errors fall through to the offline path
                // below.
                if (accounts.isEmpty()) {
                    logout();
                    onSyncEnded();
                    return false;
                }
                validSession = true;
            } catch (ApiException e) {
                if (e.isSessionInvalid()) {
                    onSyncEnded();
                    CrashReporter.instance.log("Session invalid");

                    MessageBus.getInstance().post(new ExceptionMessage(new ErrorInfo(e)));
                    return false;
                }
            }
        }

        // Offline, or after an API error that is not an invalid session, the stored data is used:
        // the result is true when a current account exists, and the sync ends here without an
        // account sync.
        if (!validSession) {
            // Check if user is logged in
            Account currentAccount = getCurrentAccount();
            if (currentAccount != null) {
                MessageBus.getInstance().post(new AccountStatusMessage(currentAccount, AccountStatusMessage.EventType.CURRENT));
                applyAccountTheme(currentAccount);
                // Make sure future lifespans are scheduled
                LifespanController.scheduleNext(context);
            }
            onSyncEnded();
            active = currentAccount != null;

            if (!active) {
                return false;
            } else {
                return true;
            }
        }

        // Check if any of the user's companies want the pin code
        boolean requirePin = false;
        for (Account account : accounts) {
            if (account.isPinRequired()) {
                requirePin = true;
                break;
            }
        }
        // When any account requires a pin, the app has none set and the store was not empty,
        // ErrorInfo(4) is posted and the user is logged out.
        if (requirePin) {
            // If yes check if app should use a pin
            boolean usePin = preferences.getBooleanSetting(".use_pin", false);

            // If not logout and show force pin screen
            if (!usePin && !connected) {
                MessageBus.getInstance().post(new ExceptionMessage(new ErrorInfo(4)));
                logout();
                onSyncEnded();
                return false;
            }
        }

        Account account = getCurrentAccount();
        if (account == null) {
            active = false;
            onSyncEnded();
            return false;
        }

        applyAccountTheme(account);
        // Schedule future lifespans if any
        LifespanController.scheduleNext(context);
        active = true;

        MessageBus.getInstance().post(new AccountStatusMessage(account, AccountStatusMessage.EventType.CURRENT));
        // ServiceStartRunnable gets the forced flag and the synced accounts, and persist returns
        // without waiting for it.
        new Thread(new ServiceStartRunnable(this, forced, account, accounts)).start();

        return true;
    }

    /**
     * Returns a chat's message by reference id: from the store unless skipDatabase is set,
     * otherwise fetched up to 10 times, 200 ms apart, and merged through processMessage. Groups
     * ask by thread jid, other chats by conversation id. Null when stopped, offline or never
     * found.
     */
    public final synchronized MessageData fetchMessageByReference(String referenceId, Chat chat, Account account,
                                                              boolean skipDatabase) throws ApiException {
        if (referenceId == null) {
            return null;
        }
        if (referenceId.isEmpty()) {
            return null;
        }

        MessageData message = null;
        if (!skipDatabase) {
            message = getMessageData(referenceId, chat);
            if (message != null) {
                return message;
            }
        }

        if (chat.isMultiUserChat()) {
            int tries = 0;
            while (message == null && tries < 10) {
                if (TaskExecutor.isStopped()) {
                    return null;
                }

                String userJid = account.getJid();
                HashMap map = new HashMap<>();
                map.put("threadJid", chat.getJid());
                map.put("userJid", userJid);
                map.put("referenceId", referenceId);
                message = apiClient.parseMessageData(apiClient.callApi(map, "chat", "getMessageByReference"), userJid, false);
                tries++;
                if (message == null) {
                    if (!MediaUtils.isNetworkAvailable(context)) {
                        return null;
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException ignore) {}
                }
            }
        } else {
            String conversation = getConversation(chat);
            if (conversation.isEmpty()) {
                return null;
            }

            int tries = 0;
            while (message == null && tries < 10) {
                if (TaskExecutor.isStopped()) {
                    return null;
                }

                String userJid = account.getJid();
                HashMap map = new HashMap<>();
                map.put("conversation", conversation);
                map.put("userJid", userJid);
                map.put("referenceId", referenceId);
                message = apiClient.parseMessageData(apiClient.callApi(map, "chat", "getChatMessageByReference"), userJid, false);
                tries++;
                if (message == null) {
                    if (!MediaUtils.isNetworkAvailable(context)) {
                        return null;
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException ignore) {}
                }
            }
        }

        if (message == null) {
            return null;
        }

        processMessage(chat, message);

        return message;
    }

    /**
     * Central user merge. The stored row's id is taken over, and changed is set by a newer
     * modified time, a different avatar, name part, job title or company, or a type change, which
     * also retypes the user's chat. Merged jids are deleted as users with their chats. After
     * saving, the payload users from the query below are linked, the user's chat is aligned or
     * created, and NEW or UPDATED is posted.
     */
    public final synchronized UserInfo updateUser(UserInfo user) {
        if (user == null) {
            return null;
        }
        if (user.getJid().isEmpty()) {
            return null;
        }

        Account account;
        try {
            account = user.getAccount();
        } catch (AccountException e) {
            return null;
        }
        boolean newUser = false;
        boolean changed = false;

        UserInfo userInfo = getUserInfo(account, user.getJid());
        if (userInfo == null) {
            newUser = true;
        } else {
            user.setId(userInfo.getId());

            // Check if changed
            changed = user.getModified().getTime() > userInfo.getModified().getTime() ||
                    !user.getAvatarUrl().equals(userInfo.getAvatarUrl()) ||
                    !user.getFirstName().equals(userInfo.getFirstName()) ||
                    !user.getLastName().equals(userInfo.getLastName()) ||
                    !user.getBirthName().equals(userInfo.getBirthName()) ||
                    !user.getNickname().equals(userInfo.getNickname()) ||
                    !user.getFullName().equals(userInfo.getFullName()) ||
                    !user.getJobTitle().equals(userInfo.getJobTitle()) ||
                    !user.getCompanyName().equals(userInfo.getCompanyName());

            UserType oldType = userInfo.getType();
            UserType newType = user.getType();
            // The chat type follows the new user type: COWORKER and PRIVATE map directly, anything
            // else to CONTACT.
            if (oldType != null && newType != null && oldType != newType) {
                ChatType chatType;
                if (newType == UserType.COWORKER) {
                    chatType = ChatType.COWORKER;
                } else if (newType == UserType.PRIVATE) {
                    chatType = ChatType.PRIVATE;
                } else {
                    chatType = ChatType.CONTACT;
                }
                Chat chat = findChat(account, user.getJid());
                if (chat != null) {
                    chat.setType(chatType);
                    saveChat(chat);
                }
                changed = true;
            }

            List<String> mergedJids = user.getMergedJids();
            if (mergedJids != null) {
                for (String mergedJid : mergedJids) {
                    deleteUser(account, mergedJid);
                }
            }
        }

        database.saveUserInfo(user);

        // Attach user to message payload users
        List<MessagePayloadUser> payloadUsers;
        try {
            QueryBuilder builder = database.getMessagePayloadUserBox().query();
            builder.e(MessagePayloadUser_.userJid, user.getJid());
            builder.a();
            builder.d(MessagePayloadUser_.userDataId, 0L);
            payloadUsers = builder.b().y();
        } catch (DbException e) {
            database.onDatabaseError(e);
            payloadUsers = new ArrayList<>();
        }
        if (payloadUsers != null) {
            for (MessagePayloadUser payloadUser : payloadUsers) {
                payloadUser.setUser(user);
                database.saveMessagePayloadUser(payloadUser);
            }
        }

        // Check chat
        if (!account.getJid().equals(user.getJid())) {
            Chat chat = findChat(account, user.getJid());
            if (chat != null) {
                // The chat is closed unless the user is invited or active; closed, hidden, blocked
                // and subject are rewritten only when something changed.
                boolean closed = !(user.isInviteUser() || user.isActive());

                if (changed || closed != chat.isClosed()) {
                    chat.setClosed(closed);
                    chat.setHidden(user.isHidden());
                    chat.setBlocked(user.isBlocked());
                    chat.setSubject(user.toString());

                    saveChat(chat);
                }
            } else {
                // A user without a chat gets one through createChatForUser, which skips users
                // without a conversation id.
                createChatForUser(account, user);
            }
        }

        // Post updated user
        if (account.getCompanyActive()) {
            if (newUser) {
                MessageBus.getInstance().post(new UserStatusMessage(user, UserStatusMessage.EventType.NEW));
            } else if (changed) {
                MessageBus.getInstance().post(new UserStatusMessage(user, UserStatusMessage.EventType.UPDATED));
            }
        }

        user.clearTemporaryValues();

        return user;
    }

    /**
     * Same pattern as flagChat: bookmarkThread for groups, bookmarkConversation with the partner
     * jid otherwise, and the local flag is saved after a true answer.
     */
    public final boolean setBookmark(Chat chat, boolean bookmark) {
        if (chat == null) {
            return false;
        }

        Account account = null;
        try {
            account = chat.getAccount();
        } catch (AccountException ignore) {}
        if (account == null) {
            return false;
        }

        Object result = null;
        if (chat.isMultiUserChat()) {
            HashMap map = new HashMap<>();
            map.put("threadJid", chat.getJid());
            map.put("userJid", account.getJid());
            map.put("bookmark", bookmark);
            try {
                result = apiClient.callApi(map, "chat", "bookmarkThread");
            } catch (ApiException ignore) {}
            if (result != null && !(result instanceof String)) {
                if ((boolean) result) {
                    chat.setBookmarked(bookmark);
                    saveChat(chat);
                    return true;
                }
            }
        } else {
            String conversation = getConversation(chat);
            if (conversation.isEmpty()) {
                return false;
            }

            HashMap map = new HashMap<>();
            map.put("conversation", conversation);
            map.put("userJid", account.getJid());
            map.put("withJid", chat.getJid());
            map.put("bookmark", bookmark);
            try {
                result = apiClient.callApi(map, "chat", "bookmarkConversation");
            } catch (ApiException ignore) {
            }
            if (result != null && !(result instanceof String)) {
                if ((boolean) result) {
                    chat.setBookmarked(bookmark);
                    saveChat(chat);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Lists who has seen a message: the server returns jids, which are resolved through
     * getUserInfos with the store first. Jids that cannot be resolved are left out.
     */
    public final ArrayList<UserInfo> getSeenByJids(Chat chat, MessageData message) throws ApiException {
        ArrayList<UserInfo> users = new ArrayList<>();
        if (chat == null) {
            return users;
        }

        Account account = null;
        try {
            account = chat.getAccount();
        } catch (AccountException ignore) {}
        if (account == null) {
            return users;
        }

        List<String> jids = new ArrayList<>();
        if (chat.isMultiUserChat()) {
            HashMap map = new HashMap<>();
            map.put("threadJid", chat.getJid());
            map.put("userJid", account.getJid());
            map.put("referenceId", message.getReferenceId());
            List seenBy = ApiClient2.toList(apiClient.callApi(map, "chat", "getMessageSeenByReference"));
            if (seenBy != null) {
                for (Map item : (List<Map>) seenBy) {
                    if (item.get("jid") != null) {
                        jids.add(item.get("jid").toString());
                    }
                }
            }
        } else {
            String conversation = getConversation(chat);
            if (conversation.isEmpty()) {
                return users;
            }

            HashMap map = new HashMap<>();
            map.put("conversation", conversation);
            map.put("userJid", account.getJid());
            map.put("referenceId", message.getReferenceId());
            List seenBy = ApiClient2.toList(apiClient.callApi(map, "chat", "getChatMessageSeenByReference"));
            if (seenBy != null) {
                for (Map item : (List<Map>) seenBy) {
                    if (item.get("jid") != null) {
                        jids.add(item.get("jid").toString());
                    }
                }
            }
        }

        ArrayList<UserInfo> apiUsers = getUserInfos(jids, account, false);
        if (apiUsers != null) {
            users.addAll(apiUsers);
        }

        return users;
    }

    /**
     * Runs one combined search for the account and turns every hit into a local object. offset is
     * sent as the page number, 20 items per page, and searchIn names the requested kinds.
     */
    public final ArrayList searchAccount(Account account, String searchStr, int offset, List itemKindList) throws ApiException {
        ArrayList arrayList = new ArrayList();
        if (account == null) {
            return arrayList;
        }
        if (itemKindList.isEmpty()) {
            return arrayList;
        }
        ArrayList arrayList2 = new ArrayList();
        for (ItemKind itemKind : (List<ItemKind>) itemKindList) {
            arrayList2.add(itemKind.key);
        }
        ApiClient2 apiClient2 = apiClient;
        ArrayList arrayList3 = new ArrayList();
        HashMap hashMap = new HashMap();
        hashMap.put("userJid", account.getJid());
        hashMap.put("query", searchStr);
        hashMap.put("page", offset);
        hashMap.put("itemsPerPage", 20);
        hashMap.put("includeVCard", Boolean.TRUE);
        Boolean noFlag = Boolean.FALSE;
        hashMap.put("includeAvatar", noFlag);
        hashMap.put("previewAsLink", noFlag);
        if (!arrayList2.isEmpty()) {
            hashMap.put("searchIn", arrayList2);
        }
        List results = ApiClient2.toList(apiClient2.call(hashMap, "chat", "searchCombined"));
        if (results != null) {
            for (Object result : results) {
                Map resultMap = ApiClient2.toMap(result);
                // Hits are told apart by their type string: message kinds become messages, "user"
                // becomes a user, and other typed hits are dropped. Untyped hits with a size are
                // attachments; any other untyped hit is a chat.
                if (resultMap.get("type") instanceof String) {
                    String type = (String) resultMap.get("type");
                    if (!type.equals("message") && !type.equals("chatmessage") && !type.equals("notification")) {
                        if (type.equals("user")) {
                            UserInfo userInfo = ApiClient2.parseUserInfo(resultMap, account);
                            if (userInfo != null) {
                                arrayList3.add(userInfo);
                            }
                        }
                        continue;
                    }
                    MessageData messageData = apiClient2.parseMessage(resultMap, account.getJid(), true);
                    if (messageData != null) {
                        arrayList3.add(messageData);
                    }
                    continue;
                }
                // Results with a size are attachments
                if (resultMap.get("size") != null) {
                    String jid = account.getJid();
                    Map attachmentMap = ApiClient2.toMap(resultMap);
                    Attachment attachment;
                    if (attachmentMap != null) {
                        try {
                            attachment = apiClient2.parseAttachment(jid, attachmentMap);
                        } catch (InvalidAttachmentException e) {
                            attachment = null;
                        }
                    } else {
                        attachment = null;
                    }
                    if (attachment != null) {
                        arrayList3.add(attachment);
                    }
                    continue;
                }
                Chat chat = apiClient2.parseChat(resultMap, account);
                if (chat != null) {
                    arrayList3.add(chat);
                }
            }
        }
        // In the second pass, messages are merged into their chat and dropped when no chat is
        // found, chats are replaced by the stored ones, users by their one-to-one chats, and
        // attachments are merged and kept.
        for (Object item : arrayList3) {
            if (item instanceof MessageData) {
                MessageData chatMessage = (MessageData) item;
                Chat chat;
                if (!chatMessage.getThreadJid().isEmpty()) {
                    chat = findChatByJid(chatMessage.getThreadJid(), account, false, false);
                } else if (!chatMessage.getConversation().isEmpty()) {
                    try {
                        chat = loadChat(chatMessage.getConversation(), account, false);
                    } catch (AccountException e) {
                        chat = null;
                    }
                } else {
                    chat = null;
                }
                if (chat != null) {
                    processMessage(chat, chatMessage);
                } else {
                    chatMessage = null;
                }
                if (chatMessage != null) {
                    arrayList.add(chatMessage);
                }
                continue;
            }
            if (item instanceof Chat) {
                Chat chat = (Chat) item;
                if (!chat.getJid().isEmpty()) {
                    Chat localChat = findChatByJid(chat.getJid(), account, false, false);
                    if (localChat != null) {
                        arrayList.add(localChat);
                    }
                }
                continue;
            }
            if (item instanceof UserInfo) {
                UserInfo userInfo = (UserInfo) item;
                UserInfo localUserInfo = null;
                try {
                    localUserInfo = fetchUserInfo(userInfo.getJid(), account, false);
                } catch (AccountException e) {
                }
                if (localUserInfo != null) {
                    Chat chat = null;
                    try {
                        chat = loadChat(localUserInfo.getConversation(), account, false);
                    } catch (AccountException e) {
                    }
                    if (chat != null) {
                        arrayList.add(chat);
                    }
                }
                continue;
            }
            if (item instanceof Attachment) {
                Attachment attachment = (Attachment) item;
                saveAttachment(attachment, account);
                arrayList.add(attachment);
            }
        }
        return arrayList;
    }

    /**
     * Switching accounts disconnects without logging out, remembers the new account and runs
     * persist(true), whose result is returned.
     */
    public final boolean selectAccount(Account account) {
        if (account == null) {
            return false;
        }
        synchronized (this) {
            disconnect(false);
        }
        long id = account.getId();
        preferences.putLongSetting(id, ".account_last_used");
        return persist(true);
    }

    /**
     * The payload is attached to the message but not saved; callers save it and recognize a new
     * one by an id of 0 or less.
     */
    public final synchronized MessagePayload getOrCreatePayload(Account account, MessageData messageData, PayloadType payloadType) {
        if (account == null) {
            return null;
        }
        if (messageData == null) {
            return null;
        }
        MessagePayload payloadData = messageData.getMessagePayload(payloadType);
        if (payloadData == null) {
            payloadData = new MessagePayload();
            payloadData.setPayloadType(payloadType);
            payloadData.setMessage(messageData);
            messageData.addMessagePayload(payloadData);
        }
        return payloadData;
    }

    /**
     * Each call starts its own thread, so the send runs off the caller's thread.
     */
    public final void sendComposing(Chat chat, boolean flag) {
        new Thread(new androidx.lifecycle.c0_2(this, chat, flag, 1)).start();
    }

    /**
     * The account's theme is loaded from cache and reloaded when the account reports a newer theme
     * time: the account says 10:05, the cached theme 10:00, so it is fetched again. It is applied
     * only when the account has the custom theme feature; otherwise the default theme is restored.
     */
    public final void applyAccountTheme(Account account) {
        if (TaskExecutor.isDisabled()) {
            return;
        }
        String themeId = account.getThemeId();
        ThemeData themeData;
        if (themeId != null && !themeId.isEmpty()) {
            themeData = fetchTheme(themeId, false);
        } else {
            themeData = null;
        }
        // Reload the theme when the account reports a newer one than the cached copy
        if (themeData != null && account.getThemeModified().getTime() > themeData.getModified().getTime()) {
            themeData = fetchTheme(themeId, true);
        }
        if (themeData != null && account.getFeatureCustomTheme()) {
            ColorUtils.applyTheme(new LogSettings(themeData));
        } else {
            ColorUtils.resetTheme(true);
        }
    }

    /**
     * Answers are stored encrypted, so the lookup encrypts the text first. A new answer is
     * returned unsaved for the caller to store, and the stored user is linked when found.
     */
    public final synchronized MessagePayloadAnswer createPayloadAnswer(Account account, MessagePayload messagePayload, String userJid, String answerText) {
        if (account == null) {
            return null;
        }
        if (userJid == null) {
            return null;
        }
        if (answerText == null) {
            return null;
        }
        String encryptDefault = CipherHelper.encryptDefault(answerText);
        MessagePayloadAnswer messagePayloadAnswer = database.getMessagePayloadAnswer(userJid, messagePayload.getId(), encryptDefault);
        if (messagePayloadAnswer == null) {
            messagePayloadAnswer = new MessagePayloadAnswer();
            messagePayloadAnswer.setPayload(messagePayload);
            messagePayloadAnswer.setUserJid(userJid);
            messagePayloadAnswer.setAnswer(answerText);
        }
        if (!messagePayloadAnswer.hasUser()) {
            UserInfo userInfo = getUserInfo(account, userJid);
            if (userInfo != null) {
                messagePayloadAnswer.setUser(userInfo);
            }
        }
        return messagePayloadAnswer;
    }

    /**
     * Builds an outgoing message, stores it with its attachments, moves the chat and queues the
     * message for sending. Null for closed chats, missing accounts or users, or a lifespan already
     * past; in that last case the message is still stored.
     */
    public final MessageData createMessage(String text, Chat chat, Date date, Location location, List list) {
        String originalText = text;
        if (chat == null) {
            return null;
        }
        if (chat.isClosed()) {
            return null;
        }
        Account account;
        try {
            account = chat.getAccount();
        } catch (AccountException e) {
            return null;
        }
        if (account == null) {
            return null;
        }
        UserInfo user;
        try {
            user = account.getUser();
        } catch (AccountException e) {
            return null;
        }
        if (user == null) {
            return null;
        }
        Context context = this.context;
        AccountFeatures.getInstance(context);
        // Message text is cut off after 10000 characters
        String messageText = text != null && text.length() > 10000 ? text.substring(0, 10000) : originalText;
        // messageText holds at most 10000 characters: a 12000-character text keeps its first
        // 10000.
        MessageData messageData = new MessageData();
        messageData.setUserJid(account.getJid());
        messageData.setReferenceId(XmppConnection.generateId());
        messageData.setChat(chat);
        messageData.setClient("android");
        messageData.setUser(user);
        messageData.setMessage(messageText);
        messageData.setHasSeen(true);
        messageData.setOwner(true);
        messageData.setReceived(false);
        messageData.setCreated(new Date(System.currentTimeMillis()));
        messageData.setFirstSendAttempt(true);
        messageData.setInOrder(true);
        messageData.setLifespan(date);
        MessageStatus messageStatus = MessageStatus.QUEUED;
        if (list != null && !list.isEmpty()) {
            messageData.setType(MessageType.ATTACHMENT);
            // Attachment messages stay QUEUEING while their attachments are linked and previews
            // built, and are set to QUEUED only after all attachments are stored.
            messageData.setStatus(MessageStatus.QUEUEING);
        } else {
            messageData.setType(MessageType.STANDARD);
            messageData.setStatus(messageStatus);
        }
        messageData.setChecksum(messageData.getGeneratedChecksum());
        messageData.setChecksumStatus(ChecksumStatus.CHECKSUM_VALID);
        if (account.isShared()) {
            messageData.setByJid(account.getOwnJid());
        }
        if (location != null) {
            messageData.setLatitude(location.getLatitude());
            messageData.setLongitude(location.getLongitude());
        }
        DatabaseManager databaseManager = this.database;
        // Saved before the attachments, so they can link to its id.
        databaseManager.saveMessageData(messageData);
        if (list != null && !list.isEmpty()) {
            // Attachments that already have a server id are copied instead of uploaded again
            Iterator iterator = list.iterator();
            boolean hasUploaded;
            while (true) {
                if (!iterator.hasNext()) {
                    hasUploaded = false;
                    break;
                }
                String attachmentId = ((Attachment) iterator.next()).getAttachmentId();
                if (attachmentId != null && !attachmentId.isEmpty()) {
                    hasUploaded = true;
                    break;
                }
            }
            ChatType groupType = ChatType.GROUP;
            // When any attachment already has a server id, every attachment is copied into new
            // rows and the caller's list is replaced by the copies; otherwise the given
            // attachments themselves are linked and saved.
            if (hasUploaded) {
                ArrayList arrayList = new ArrayList();
                for (Attachment next : (List<Attachment>) list) {
                    Attachment copy = new Attachment();
                    copy.setAccountJid(account.getJid());
                    copy.setSize(next.getSize());
                    copy.setAccount(account);
                    copy.setMessageData(messageData);
                    copy.setMessageReferenceId(messageData.getReferenceId());
                    copy.setAttachmentId(next.getAttachmentId());
                    copy.setMd5sum(next.getMd5sum());
                    copy.setPath(next.getPath());
                    copy.setMime(next.getMime());
                    copy.setName(next.getName());
                    copy.setHasPreview(next.getHasPreview());
                    if (chat.getType() == groupType) {
                        copy.setThreadJid(chat.getJid());
                    } else {
                        copy.setConversation(getConversation(chat));
                    }
                    databaseManager.saveAttachment(copy);
                    messageData.addAttachment(copy);
                    arrayList.add(copy);
                }
                list.clear();
                list.addAll(arrayList);
            } else {
                for (Attachment next : (List<Attachment>) list) {
                    next.setMessageData(messageData);
                    next.setMessageReferenceId(messageData.getReferenceId());
                    if (chat.getType() == groupType) {
                        next.setThreadJid(chat.getJid());
                    } else {
                        next.setConversation(getConversation(chat));
                    }
                    if (next.getMd5sum() == null || next.getMd5sum().isEmpty()) {
                        next.setMd5sum(MediaUtils.computeMd5(next.getPath()));
                    }
                    next.setDate(new Date());
                    next.setAccount(account);
                    int attachmentType = TextUtil.getAttachmentType(next.getMime());
                    // Type 2 attachments are looked up in the video media store and type 1 in the
                    // image store; other types get no preview.
                    if (attachmentType == 1 || attachmentType == 2) {
                        ContentResolver contentResolver = context.getContentResolver();
                        String path = next.getPath();
                        Pattern allTagPattern = MediaUtils.allTagPattern;
                        Uri uri = attachmentType == 2 ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        long width = 512;
                        long height = 384;
                        Bitmap bitmap;
                        thumbnail: {
                            // Memory for a 512 by 384 bitmap at 4 bytes per pixel is reserved
                            // first, and without it no preview is made. A media store thumbnail is
                            // preferred; otherwise the reservation is released before the file is
                            // decoded at 512 by 384.
                            if (!MediaUtils.reserveMemory(width, 4, height)) {
                                bitmap = null;
                            } else {
                                // Prefer the thumbnail the media store already has
                                android.database.Cursor cursor = null;
                                try {
                                    cursor = contentResolver.query(uri, new String[]{"_id"}, "_data=?",
                                            new String[]{path}, null);
                                } catch (IllegalArgumentException | SecurityException e) {
                                }
                                if (cursor != null && cursor.moveToFirst()) {
                                    int mediaId = cursor.getInt(cursor.getColumnIndex("_id"));
                                    cursor.close();
                                    if (attachmentType == 2) {
                                        bitmap = MediaStore.Video.Thumbnails.getThumbnail(contentResolver, mediaId, 1, null);
                                    } else {
                                        bitmap = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, mediaId, 1, null);
                                    }
                                    if (bitmap != null) {
                                        MediaUtils.releaseMemory(width, 4, height);
                                        break thumbnail;
                                    }
                                }
                                if (cursor != null) {
                                    cursor.close();
                                }
                                MediaUtils.releaseMemory(width, 4, height);
                                bitmap = MediaUtils.decodeSampledBitmap(512, 384, path);
                            }
                        }
                        if (bitmap != null) {
                            next.setHasPreview(true);
                            ImageCache imageCache = ImageCache.getInstance(context);
                            ImageMessage.EventType eventType = ImageMessage.EventType.IMAGE_FROM_CACHE;
                            String md5sum = next.getMd5sum();
                            String imagePath = imageCache.getImagePath(md5sum);
                            // The preview is saved as PNG under the cache path for the
                            // attachment's checksum, and an ImageMessage announces it.
                            if (MediaUtils.saveBitmap(bitmap, imagePath, Bitmap.CompressFormat.PNG, 100)) {
                                MessageBus.getInstance().post(new ImageMessage(eventType, md5sum, imagePath));
                            }
                        }
                    }
                    databaseManager.saveAttachment(next);
                    messageData.addAttachment(next);
                }
            }
            list.size();
            messageData.setStatus(messageStatus);
            databaseManager.saveMessageData(messageData);
        }
        boolean chatChanged;
        if (!chat.isExistsOnServer()) {
            chat.setExistsOnServer(true);
            chatChanged = true;
        } else {
            chatChanged = false;
        }
        // The chat moves to the message time when that is later than its last message: a chat at
        // 10:00 and a message at 10:02 move it and mark the chat seen.
        long time = chat.getLastMessage().getTime();
        if (time > 0L) {
            if (time < messageData.getCreated().getTime()) {
                chat.setLastMessage(messageData.getCreated());
                chatChanged = true;
                chat.setHasSeen(true);
            }
        } else {
            chatChanged = true;
            chat.setLastMessage(messageData.getCreated());
        }
        if (chatChanged) {
            saveChat(chat);
        }
        if (account.getCompanyActive()) {
            MessageBus.getInstance().post(new MessageStatusMessage(messageData, MessageStatusMessage.EventType.CREATED));
        }
        if (messageData.hasLifespan()) {
            if (messageData.isExpired()) {
                return null;
            }
            LifespanController.scheduleMessage(context, messageData);
        }
        // The message queue runs 16 ms later and merges with other pending calls.
        retryMessageQueue(false);
        return messageData;
    }

    public final boolean isVersionSupported() throws ApiException {
        int version = AppConfig.getInstance().versionCode;
        ApiClient2 apiClient2 = apiClient;
        HashMap hashMap = new HashMap();
        hashMap.put("consumerKey", apiClient2.consumerKey);
        hashMap.put("version", version);
        Object result = apiClient2.call(hashMap, "auth", "checkVersionSupport");
        // No answer counts as supported, an error string as unsupported
        return result != null ? result instanceof String ? false : ((Boolean) result).booleanValue() : true;
    }

    /**
     * Payload user for a jid within a payload. A new one is returned unsaved and links the stored
     * user when there is one.
     */
    public final synchronized MessagePayloadUser getOrCreatePayloadUser(Account account, MessagePayload messagePayload, String userJid) {
        MessagePayloadUser messagePayloadUser = null;
        if (account == null) {
            return null;
        }
        if (userJid == null) {
            return null;
        }
        DatabaseManager databaseManager = this.database;
        long id = messagePayload.getId();
        try {
            QueryBuilder builder = databaseManager.getMessagePayloadUserBox().j();
            builder.d(MessagePayloadUser_.payloadDataId, id);
            builder.a();
            builder.e(MessagePayloadUser_.userJid, userJid);
            messagePayloadUser = (MessagePayloadUser) builder.b().d0();
        } catch (DbException e) {
            databaseManager.onDatabaseError(e);
        }
        if (messagePayloadUser == null) {
            messagePayloadUser = new MessagePayloadUser();
            messagePayloadUser.setPayload(messagePayload);
            messagePayloadUser.setUserJid(userJid);
        }
        if (!messagePayloadUser.hasUser()) {
            UserInfo userInfo = getUserInfo(account, userJid);
            if (userInfo != null) {
                messagePayloadUser.setUser(userInfo);
            }
        }
        return messagePayloadUser;
    }

    /**
     * Publishes the account's presence over XMPP and, when updateServer is set and the status
     * changed, to the server as well. Nothing is sent unless the connection is in state 1,
     * connected and authenticated. A null status means ONLINE.
     */
    public final boolean sendPresence(Account account, StatusType statusType, boolean updateServer) {
        if (TaskExecutor.isDisabled()) {
            return false;
        }
        if (account == null) {
            return false;
        }
        Object result = null;
        UserInfo user = null;
        try {
            user = account.getUser();
        } catch (AccountException e) {
        }
        if (user == null) {
            return false;
        }
        if (statusType == null) {
            statusType = StatusType.ONLINE;
        }
        XmppConnection xmppConnection = getXmppConnection(account, true);
        boolean sent;
        send: {
            AbstractXMPPConnection abstractXMPPConnection;
            if (xmppConnection != null && xmppConnection.state == 1
                    && (abstractXMPPConnection = xmppConnection.connection) != null
                    && abstractXMPPConnection.isConnected() && xmppConnection.connection.isAuthenticated()) {
                Presence presence = new Presence(Presence.Type.available);
                presence.setLanguage("en");
                presence.setPriority(1);
                // ONLINE, AWAY and BUSY map to available, away and dnd; OFFLINE maps to xa with
                // the status text "mobile-offline". Any other status is not sent and returns
                // false.
                if (statusType == StatusType.ONLINE) {
                    presence.setMode(Presence.Mode.available);
                } else if (statusType == StatusType.AWAY) {
                    presence.setMode(Presence.Mode.away);
                } else if (statusType == StatusType.BUSY) {
                    presence.setMode(Presence.Mode.dnd);
                } else {
                    if (statusType != StatusType.OFFLINE) {
                        sent = false;
                        break send;
                    }
                    presence.setMode(Presence.Mode.xa);
                    presence.setStatus("mobile-offline");
                }
                try {
                    // A failed send marks the connection lost but still counts as sent.
                    xmppConnection.connection.sendStanza(presence);
                } catch (SmackException.NotConnectedException e) {
                    xmppConnection.onConnectionLost();
                } catch (InterruptedException e) {
                    xmppConnection.onConnectionLost();
                }
                sent = true;
            } else {
                sent = false;
            }
        }
        if (!sent) {
            return false;
        }
        if (account.getStatus() != statusType && updateServer) {
            // The server gets "online", "away", "dnd" or "xa"; the account status is saved only
            // when the answer is not a String.
            String status = statusType == StatusType.ONLINE ? "online"
                    : statusType == StatusType.AWAY ? "away"
                    : statusType == StatusType.BUSY ? "dnd" : "xa";
            ApiClient2 apiClient2 = apiClient;
            HashMap hashMap = new HashMap();
            hashMap.put("userJid", account.getJid());
            hashMap.put("status", status);
            try {
                result = apiClient2.call(hashMap, "user", "setStatus");
            } catch (ApiException e) {
            }
            if (result != null && !(result instanceof String)) {
                account.setStatus(statusType);
                database.saveAccount(account);
            }
        }
        if (account.getCompanyActive()) {
            // OFFLINE removes the user from presenceMap as updatePresence does; any other status
            // is stored.
            synchronized (presenceMap) {
                if (statusType == StatusType.OFFLINE) {
                    try {
                        presenceMap.remove(user.getJid());
                    } catch (UnsupportedOperationException e) {
                        presenceMap.put(user.getJid(), statusType);
                    }
                } else {
                    presenceMap.put(user.getJid(), statusType);
                }
            }
            MessageBus.getInstance().post(new PresenceMessage(user, statusType));
        }
        return true;
    }

    /**
     * Creates the one-to-one chat of a stored user. The account's own user, users without a
     * conversation id and users that have a chat are skipped. The type follows the user type, and
     * hidden, blocked and closed come from the user, with closed following the same rule as
     * saveChat.
     */
    public final synchronized void createChatForUser(Account account, UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        if (userInfo.getJid().equals(account.getJid())) {
            return;
        }
        if (userInfo.getConversation().isEmpty()) {
            return;
        }
        DatabaseManager databaseManager = this.database;
        String jid = userInfo.getJid();
        if (databaseManager.getChatByJid(account.getId(), jid) != null) {
            return;
        }
        Chat chat = new Chat();
        chat.setJid(userInfo.getJid());
        if (userInfo.getType() == UserType.PRIVATE) {
            chat.setType(ChatType.PRIVATE);
        } else if (userInfo.getType() == UserType.CONTACT) {
            chat.setType(ChatType.CONTACT);
        } else {
            chat.setType(ChatType.COWORKER);
        }
        chat.setCompanyName(userInfo.getCompanyName());
        chat.setCompanyId(userInfo.getCompanyId());
        chat.setSubject(userInfo.toString());
        chat.setAccount(account);
        chat.setHidden(userInfo.isHidden());
        chat.setBlocked(userInfo.isBlocked());
        chat.setClosed(!userInfo.isInviteUser() && !userInfo.isActive());
        saveChat(chat);
    }

    /**
     * Works like getCoWorkers on the other-contacts list: stored users are reused unless outdated
     * or missing, those are fetched in one getUserInfos call, and the stored chats of all of them
     * are returned.
     */
    public final ArrayList getOtherContacts(Account account, boolean descending, int page) throws ApiException {
        ArrayList arrayList = new ArrayList();
        ApiClient2 apiClient2 = apiClient;
        HashMap hashMap = new HashMap();
        hashMap.put("userJid", account.getJid());
        hashMap.put("page", page);
        hashMap.put("itemsPerPage", 20);
        hashMap.put("orderBy", "name");
        hashMap.put("descending", descending);
        hashMap.put("includeVCard", Boolean.TRUE);
        hashMap.put("includeAvatar", Boolean.FALSE);
        ArrayList userInfos = ApiClient2.parseUserInfos(apiClient2.call(hashMap, "chat", "getOtherContacts"), account);
        if (!userInfos.isEmpty()) {
            // Users that are unknown or outdated locally are fetched again
            ArrayList arrayList2 = new ArrayList();
            for (UserInfo userInfo : (ArrayList<UserInfo>) userInfos) {
                UserInfo userInfo2 = getUserInfo(account, userInfo.getJid());
                if (userInfo2 != null) {
                    if (userInfo.getModified().getTime() > userInfo2.getModified().getTime()) {
                        arrayList2.add(userInfo.getJid());
                        continue;
                    }
                    arrayList.add(userInfo2);
                    continue;
                }
                arrayList2.add(userInfo.getJid());
            }
            if (!arrayList2.isEmpty()) {
                ArrayList fetched = getUserInfos(arrayList2, account, true);
                if (fetched != null) {
                    arrayList.addAll(fetched);
                }
            }
        }
        ArrayList arrayList3 = new ArrayList();
        for (UserInfo userInfo3 : (ArrayList<UserInfo>) arrayList) {
            Chat chat = findChat(account, userInfo3.getJid());
            if (chat != null) {
                arrayList3.add(chat);
            }
        }
        return arrayList3;
    }

    /**
     * Posts DispatchTask mode 8 with the account jid to the handler 16 ms later; nothing while the
     * executor is disabled or without an account.
     */
    public final void postChatUpdate(Chat chat) {
        if (TaskExecutor.isDisabled()) {
            return;
        }
        if (chat == null) {
            return;
        }
        Account account = null;
        try {
            account = chat.getAccount();
        } catch (AccountException e) {
        }
        if (account == null) {
            return;
        }
        String jid = account.getJid();
        handler.postDelayed(new DispatchTask(8, this, chat, jid), 16L);
    }

    /**
     * Deletes the top-level entries of the attachment folder except names ending in ".deviceId";
     * File.delete does not remove a folder that still has contents.
     */
    public final synchronized void deleteStoredFiles() {
        String storageDir = MediaUtils.baseDir;
        if (storageDir.isEmpty()) {
            return;
        }
        File[] files = new File(storageDir).listFiles();
        if (files != null) {
            for (File file : files) {
                // The device id file is kept
                if (!file.getName().endsWith(".deviceId")) {
                    file.delete();
                }
            }
        }
    }

    /**
     * For accounts that are not private, lists one page of private contacts, reuses stored users
     * unless outdated, fetches the rest and returns their stored chats. Private accounts get an
     * empty list without a request.
     */
    public ArrayList getChatsPage(Account account, boolean descending, int page) throws Exception {
        ArrayList<UserInfo> chats = new ArrayList<>();

        if (!account.isPrivateAccount()) {
            //Add private contacts first
            HashMap params = new HashMap<>();
            params.put("userJid", account.getJid());
            params.put("page", page);
            params.put("itemsPerPage", 20);
            params.put("orderBy", "name");
            params.put("descending", descending);
            params.put("includeVCard", Boolean.TRUE);
            params.put("includeAvatar", Boolean.FALSE);
            ArrayList<UserInfo> contacts = ApiClient2.parseUserInfos(apiClient.request(params, "chat", "getPrivateContacts"), account);
            if (!contacts.isEmpty()) {
                ArrayList<String> toRetrieve = new ArrayList<>();
                for (UserInfo contact : contacts) {
                    UserInfo localContact = getUserInfo(account, contact.getJid());
                    if (localContact != null) {
                        if (contact.getModified().getTime() > localContact.getModified().getTime()) {
                            //Contact outdated must be retrieved
                            toRetrieve.add(contact.getJid());
                        } else {
                            //Use local
                            chats.add(localContact);
                        }
                    } else {
                        //Not cached locally, retrieve
                        toRetrieve.add(contact.getJid());
                    }
                }

                if (!toRetrieve.isEmpty()) {
                    //Get user infos from API
                    ArrayList<UserInfo> peerUsers = getUserInfos(toRetrieve, account, true);

                    //Add retrieved user infos
                    if (peerUsers != null) chats.addAll(peerUsers);
                }
            }
        }

        //Make sure the chats are found
        ArrayList<Chat> remoteChats = new ArrayList<>();
        for (UserInfo userInfo : chats) {
            Chat chat = findChat(account, userInfo.getJid());
            if (chat != null) remoteChats.add(chat);
        }
        return remoteChats;
    }

    /**
     * Asks the server for new guest access codes of a group chat (only its owner or an admin may).
     * The new codes are saved with the chat and announced as an update; API errors and answers
     * without codes report false and change nothing.
     */
    public final boolean resetGuestAccess(Chat chat) {
        if (chat == null || !chat.isMultiUserChat() || !(chat.isOwner() || chat.isAdmin())) return false;

        Account account = null;
        try {
            account = chat.getAccount();
        } catch (AccountException ignored) { }

        if (account == null) return false;

        HashMap params = StringUtils.mapOf(apiClient, "threadJid", chat.getJid(), "userJid", account.getJid());
        Map response = null;
        try {
            response = ApiClient2.toMap(apiClient.request(params, "chat", "resetGuestAccess"));
        } catch (ApiException ignored) { }

        String code = response != null ? ApiClient2.toStr(response.get("guestAccessCode")) : null;
        String urlCode = response != null ? ApiClient2.toStr(response.get("guestAccessUrlCode")) : null;
        if (code == null || code.isEmpty() || urlCode == null || urlCode.isEmpty()) return false;

        chat.setGuestAccessCode(code);
        chat.setGuestAccessUrlCode(urlCode);
        saveChat(chat);
        MessageBus.getInstance().post(new ChatStatusMessage(chat, ChatStatusMessage.EventType.UPDATED));
        return true;
    }

    /**
     * Hides a group thread on the server and saves it as hidden locally after a successful answer.
     */
    public boolean hideThread(Chat chat) {

        if (chat == null) return false;

        if (!chat.isMultiUserChat()) return false;

        Account account = null;
        try {
            account = chat.getAccount();
        } catch (AccountException technicallyNotPossible) { }

        if (account == null) return false;

        HashMap params = StringUtils.mapOf(apiClient, "threadJid", chat.getJid(), "userJid", account.getJid());
        params.put("hidden", Boolean.TRUE);

        boolean result = false;
        Object object = null;
        try {
            object = apiClient.request(params, "chat", "setThreadHidden");
        } catch (ApiException e) { }

        if (object != null) {
            if (object instanceof String) {
                result = true;
            } else {
                result = (Boolean) object;
            }
        }

        if (result) {
            chat.setHidden(true);
            saveChat(chat);
        }
        return result;
    }

    /**
     * Returns true when the path is empty or the file is already gone. In both cases the record is
     * left as it is when the path is empty, and cleared when the file was missing. Without
     * forceDelete, only paths under MediaUtils.baseDir are touched.
     */
    public boolean deleteAttachmentFile(Attachment attachment, boolean forceDelete) {
        boolean result = true;

        String attachmentPath = attachment.getPath();
        String dirChatSync = MediaUtils.baseDir;

        //Storage is not accessible
        //Return unsuccessful
        if (dirChatSync.isEmpty() && !forceDelete) return false;

        //Nothing to delete when the path is empty
        //Do not delete outside of storage if not forced
        if (!attachmentPath.isEmpty() && (forceDelete || attachmentPath.startsWith(dirChatSync))) {

            //If file still exists delete file
            File attachmentFile = new File(attachmentPath);
            if (attachmentFile.exists()) {
                result = attachmentFile.delete();
            }

            //Find existing
            String existingPath = AttachmentController.findExistingFile(context, attachment);
            // A copy found by findExistingFile is deleted as well, without affecting the result.
            if (!existingPath.isEmpty()) {
                File existingFile = new File(existingPath);
                existingFile.delete();
            }

            // The path is cleared and FILE_DELETED posted when the main file was deleted or was
            // already gone.
            if (result) {
                //File was successfully deleted
                attachment.setPath("");
                database.saveAttachment(attachment);
                MessageBus.getInstance().post(new AttachmentMessage(
                        AttachmentMessage.EventType.FILE_DELETED, attachment));
            }
        }

        return result;
    }

    /**
     * Turns a push payload into a stored message. When a jid is given it must belong to a stored
     * account, else null. The server is asked up to 8 times back to back: code -32100 ends the
     * call with an exception, other API errors are retried. The chat is found through the
     * conversation or thread, a duplicate reference id gives null, and a new message is merged and
     * announced as RECEIVED.
     */
    public MessageData fetchPushedMessage(String jsonData, String jid) throws Exception {
        if (!preferences.hasToken()) {
            throw new Exception("No OAuth tokens on getPushedMessage");
        }

        //If account JID is filled, check if the account still exist
        if (jid != null) {
            ArrayList<Account> accounts = database.getAccounts();
            boolean accountExist = false;

            for (Account account : accounts) {
                if (jid.equals(account.getJid())) {
                    accountExist = true;
                    break;
                }
            }

            if (!accountExist) return null;
        }

        MessageData result = null;

        int fails = 0;
        while (result == null && fails < 8) {

            //Abort when stopped
            if (TaskExecutor.isStopped()) return null;

            try {
                HashMap params = new HashMap<>();
                params.put("notification", jsonData);
                try {
                    result = apiClient.parseMessage(apiClient.request(params, "chat", "getPushNotification"), jid, false);
                } catch (ApiException e) {
                    //An invalid jid is passed on, other errors are retried
                    if (e.code == -32100) {
                        throw e;
                    }
                    result = null;
                }

            } catch(ApiException e) {

                if (e.code == -32100) {
                    throw new Exception("Invalid jid for pushed message");
                }
                throw new Exception("Pushed message does not exist anymore");
            }
            fails++;
        }

        if (result == null) {
            throw new Exception("Unable to retrieve pushed message");
        }

        // Without a jid the message's recipient decides the account.
        if (jid == null) jid = result.getToJid();

        //Make sure the message has an account reference
        if (jid.isEmpty()) {
            throw new Exception("Retrieved message does not reference to an account");
        }

        //Verify if account is still available
        Account account = database.findAccountByJid(jid);
        if (account == null) {
            throw new Exception("Referenced account from message could not be found in cache");
        }

        String conversation = result.getConversation();
        String thread = result.getThreadJid();
        if (conversation.isEmpty() && thread.isEmpty()) {
            throw new Exception("Retrieved message does not reference to a chat");
        }

        //Find chat
        Chat chat;
        if (!conversation.isEmpty()) {
            chat = loadChat(conversation, account, false);
        } else {
            chat = findChatByJid(thread, account, false, false);
        }

        if (chat == null) {
            throw new Exception("Referenced chat from message could not be retrieved");
        }

        //Check if message is not a duplicate
        MessageData foundReferenceDuplicate = getMessageData(result.getReferenceId(), chat);
        if (foundReferenceDuplicate != null) {
            return null;
        }

        result.setInOrder(true);

        //Retrieve user
        UserInfo resultUser = fetchUserInfo(result.getUserJid(), account, false);
        if (resultUser != null) {
            result.setUser(resultUser);
        }
        result.setOwner(account.getJid().equals(result.getUserJid()));

        //Process message
        boolean foundDuplicate = processMessage(chat, result);
        // processMessage returns true for a stored or already expired message; both end here
        // without an event.
        if (foundDuplicate) return null;

        //Notify listeners of the received message
        if (account.getCompanyActive()) {
            MessageBus.getInstance().post(new MessageStatusMessage(result, MessageStatusMessage.EventType.RECEIVED));
        }

        return result;
    }

    /**
     * A copy of the users composing in the chat, empty when nobody is.
     */
    public final List<UserInfo> getComposingUsers(Chat chat) {
        synchronized (composingMap) {
            final List<UserInfo> composingUsers = composingMap.get(chat.getJid());
            return composingUsers != null ? new ArrayList<>(composingUsers) : new ArrayList<UserInfo>();
        }
    }

    public final boolean isSyncing() {
        return syncing;
    }

    /**
     * Connects with forced set to false.
     */
    public final boolean connect() {
        return connect(false);
    }

    /**
     * Blocks while persist(forced) checks the session and starts the sync. On success the XMPP
     * connection of the last used account is started through scheduleReconnect, whose backoff
     * starts again at 1.5 s. Returns persist's result.
     */
    public final boolean connect(boolean forced) {
        // A previous disconnect stopped the executor; the sync and the reconnect need it running.
        TaskExecutor.prepare();
        final boolean success = persist(forced);
        if (success) {
            if (reconnectTask != null) {
                handler.removeCallbacks(reconnectTask);
            }
            unreadCount = 0;
            scheduleReconnect();
        }
        return success;
    }

    /**
     * Looks the chat up by jid (fetching it when it is not stored) and runs synchronizeChat on a
     * TaskExecutor thread, the only kind of thread it syncs on. With notify set a successful sync
     * posts the chat as UPDATED.
     */
    public final void syncChatMessages(final String chatJid, final Account account, final boolean isMulti, final boolean notify) {
        final Chat chat = findChatByJid(chatJid, account, false, isMulti);
        if (chat == null) {
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (synchronizeChat(ApiClient.this, chat, account) && notify && account.getCompanyActive()) {
                    MessageBus.getInstance().post(new ChatStatusMessage(chat, ChatStatusMessage.EventType.UPDATED));
                }
            }
        }, null);
    }

    /**
     * A closed chat gets nothing more from the server: a multi-user chat's room is left
     * (ChatRoomRunnable mode 2) and the chat is posted as UPDATED so the screens show it closed.
     */
    public final void onChatClosed(Chat chat) {
        Account account = null;
        try {
            account = chat.getAccount();
        } catch (AccountException ex) {}
        if (account == null) {
            return;
        }
        if (chat.isMultiUserChat()) {
            handler.postDelayed(new ChatRoomRunnable(this, account, chat.getJid(), 2), 16L);
        }
        if (account.getCompanyActive()) {
            MessageBus.getInstance().post(new ChatStatusMessage(chat, ChatStatusMessage.EventType.UPDATED));
        }
    }

    /**
     * Moves the current account's XMPP connection towards a login and posts reconnectTask on the
     * handler with a growing delay. busy is set once a connection lookup was made, even when it
     * returned null.
     */
    public synchronized void scheduleReconnect() {

        //Abort when stopped
        if (TaskExecutor.isStopped()) return;

        Account lastUsedAccount = getCurrentAccount();
        if (lastUsedAccount == null) return;

        //Get connection with reconnect true
        XmppConnection xmppConnection = getXmppConnection(lastUsedAccount, true);
        busy = true;

        if (xmppConnection == null) return;

        //No reconnect in states 1, 3 and 4
        int state = xmppConnection.state;
        // Connections in states 1, 3 and 4 are left alone and no new attempt is posted.
        if (state != 1 && state != 3 && state != 4) {

            String host = AppConfig.getInstance().host;

            if (TaskExecutor.isStopped()) {
                xmppConnection.close(false);
            } else {
                //Try reconnecting
                xmppConnection.host = host;
                XMPPTCPConnection connection = xmppConnection.connection;
                if (connection != null) {
                    int currentState = xmppConnection.state;
                    // States 5, 2 and 6, or a missing underlying connection, start a connect;
                    // otherwise only a connected connection in state 4 logs in.
                    if (currentState != 5 && currentState != 2 && currentState != 6) {
                        if (currentState == 4 && xmppConnection.isConnected(connection)) {
                            xmppConnection.login();
                        }
                    } else {
                        xmppConnection.connect();
                    }
                } else {
                    xmppConnection.connect();
                }
            }

            //Abort when stopped
            if (TaskExecutor.isStopped()) return;

            //Calculate wait time
            int waitTime = 300000; //5 minutes
            // Example: attempts 0, 1 and 19 wait 1.5 s, 6.5 s and 96.5 s; from attempt 20 on the
            // wait is 5 minutes.
            if (unreadCount < 20) {
                //Wait 1,5 seconds initially and add 5 seconds for each try
                waitTime = 1500 + (5000 * unreadCount);
            }

            if (reconnectTask == null) reconnectTask = new MessageQueueRunnable(this, 1);
            handler.postDelayed(reconnectTask, waitTime);
            // The counter grows after each post; connect and disconnect reset it, so the backoff
            // starts over.
            unreadCount++;
        }
    }

    /**
     * Deletes the files of the chat's stored attachments under the attachment folder; the rows
     * stay, and a deleted file's path is cleared.
     */
    public synchronized void deleteAttachmentFiles(Chat chat) {
        //Remove files
        List<Attachment> attachments = getAttachmentsForChat(chat);
        for (Attachment attachment : attachments) {
            deleteAttachmentFile(attachment, false);
        }
    }

    /**
     * Exchanges a SAML code for a loginId with functionPreAuth set and stores nothing.
     */
    public String getSamlLoginId(String storageKey, String token, String amr) throws ApiException {

        HashMap params = StringUtils.mapOf(apiClient, "samlLoginId", storageKey, "code", token);
        params.put("secret", amr);
        params.put("functionPreAuth", "forgetAccount");

        Map response = ApiClient2.toMap(apiClient.request(params, "auth", "getSamlLoginTokens"));
        String loginId = null;
        if (response != null) {
            loginId = ApiClient2.toStr(response.get("loginId"));
        }
        return loginId;
    }

    /**
     * The same exchange without functionPreAuth; on success the pin hash is stored and
     * persist(true) runs, as in loginWithToken.
     */
    public boolean loginWithSaml(String storageKey, String token, String amr) throws ApiException {

        HashMap params = StringUtils.mapOf(apiClient, "samlLoginId", storageKey, "code", token);
        params.put("secret", amr);

        Object response = apiClient.request(params, "auth", "getSamlLoginTokens");

        boolean result = false;
        if (response != null) result = apiClient.isSuccess(ApiClient2.toMap(response));

        if (result) {

            //Compute the pin hash
            String checksum = MediaUtils.computePinHash(context);

            preferences.putStringSetting(".checksum_code", checksum);

            result = persist(true);
        }
        return result;
    }

    /**
     * Stops the executor first, so running syncs and retry loops see it stopped, then closes the
     * current account's XMPP connection and posts stop-composing events. Presence and composing
     * maps are cleared, and the session, connected flag and attempt counter reset; with logout,
     * files, database and API client are wiped too.
     */
    public synchronized void disconnect(boolean logout) {
        TaskExecutor.stopAll();

        Account lastUsedAccount = getCurrentAccount();
        if (lastUsedAccount != null) {
            XmppConnection xmppConnection = getXmppConnection(lastUsedAccount, false);
            if (xmppConnection != null) {
                xmppConnection.close(true);
            }

            //Stop composing states of all users
            synchronized (composingMap) {
                for (String jid : (Set<String>) composingMap.keySet()) {
                    List composingUsers = (List) composingMap.get(jid);
                    Chat chat = findChat(lastUsedAccount, jid);
                    if (composingUsers != null && chat != null && lastUsedAccount.getCompanyActive()) {
                        for (UserInfo userInfo : (List<UserInfo>) composingUsers) {
                            MessageBus.getInstance().post(new ComposingMessage(userInfo, chat, false));
                        }
                    }
                }
            }
        }

        synchronized (composingMap) {
            composingMap.clear();
        }
        synchronized (presenceMap) {
            presenceMap.clear();
        }

        if (logout) {
            deleteStoredFiles();
            database.resetStore();
            apiClient.reset();
            active = false;
            busy = false;
        }

        unreadCount = 0;
        apiClient.session = null;
        connected = false;
    }

    /**
     * Deletes the files and rows of every attachment the account has stored for a message
     * reference.
     */
    public synchronized void deleteMessageAttachments(Account account, String referenceId) {
        long accountId = account.getId();

        List attachments;
        try {
            QueryBuilder builder = database.getAttachmentBox().query();
            builder.equal(Attachment_.accountDataId, accountId);
            builder.and();
            builder.equal(Attachment_.messageReferenceId, referenceId);
            attachments = builder.build().find();
        } catch (DbException e) {
            database.onDatabaseError(e);
            attachments = new ArrayList<>();
        }

        for (Attachment attachment : (List<Attachment>) attachments) {
            deleteAttachmentFile(attachment, false);
        }

        try {
            database.getAttachmentBox().remove(attachments);
        } catch (DbException e) {
            database.onDatabaseError(e);
        }
    }

    /**
     * Cancels the pending reconnect and closes the current account's connection without creating
     * one.
     */
    public synchronized void cancelReconnect() {

        if (reconnectTask != null) {
            handler.removeCallbacks(reconnectTask);
        }
        busy = false;

        Account lastUsedAccount = getCurrentAccount();
        if (lastUsedAccount != null) {
            XmppConnection xmppConnection = getXmppConnection(lastUsedAccount, false);
            if (xmppConnection != null) {
                xmppConnection.close(true);
            }
        }
    }

    /**
     * Removes a chat together with its files and per-chat preferences (mute, notifications and
     * drafts); DELETED is posted before the row goes. In every other stored account, the chat with
     * the same jid loses this account's user as member.
     */
    public synchronized void deleteChat(Account account, String jid) {

        Chat chat = findChat(account, jid);
        if (chat == null) return;

        deleteAttachmentFiles(chat);

        String cacheKey = AppPreferences.getChatKey(chat);
        if (!cacheKey.isEmpty()) {
            preferences.removeSetting(".mute_chat_" + cacheKey);
            preferences.removeSetting(".notifications_for_chat_" + cacheKey);

            //Remove draft message
            preferences.removeSetting(".draft_message_for_chat_" + cacheKey);
            preferences.removeSetting(".draft_attachments_for_chat_" + cacheKey);
            preferences.removeSetting(".draft_latitude_for_chat_" + cacheKey);
            preferences.removeSetting(".draft_longitude_for_chat_" + cacheKey);
            preferences.removeSetting(".draft_lifespan_for_chat_" + cacheKey);
        }
        if (account.getCompanyActive()) {
            MessageBus.getInstance().post(new ChatStatusMessage(chat, ChatStatusMessage.EventType.DELETED));
        }
        try {
            database.getChatBox().remove(chat);
        } catch (DbException e) {
            database.onDatabaseError(e);
        }

        //Remove this account's user from the chat in the other accounts
        ArrayList<Account> accounts = database.getAccounts();
        for (Account listAccount : accounts) {

            if (listAccount.getId() == account.getId()) continue;

            Chat refChat = findChat(listAccount, chat.getJid());
            if (refChat != null) {

                try {
                    removeMember(refChat, account.getUser());
                } catch (AccountException technicallyImpossible) { }
            }
        }
    }

    /**
     * Only the first page of groups shared with a user is fetched, and each one is merged through
     * saveChat.
     */
    public ArrayList getSharedThreads(Account account, String withJid) throws ApiException {
        HashMap params = new HashMap<>();
        params.put("userJid", account.getJid());
        params.put("withJid", withJid);
        params.put("page", 0);
        params.put("includeMemberJids", Boolean.TRUE);
        ArrayList<Chat> chats = apiClient.parseChats(apiClient.request(params, "chat", "getSharedThreadsWithUser"), account);

        for (Chat chat : chats) {
            saveChat(chat);
        }
        return chats;
    }

    /**
     * Makes stored block state match the account's blocked jids. Users no longer listed are
     * unhidden and unblocked; listed ones are hidden and blocked, with a stub user created for an
     * unknown jid, and their chats are hidden and blocked as well.
     */
    public void updateBlockedUsers(Account account) {

        //Clear blocked users
        List<String> blockedJids = account.getBlockedJids();
        long accountId = account.getId();
        List<UserInfo> blockedInfos;
        try {
            QueryBuilder builder = database.getUserInfoBox().query();
            builder.equal(UserInfo_.accountDataId, accountId);
            builder.and();
            builder.equal(UserInfo_.blocked, true);
            blockedInfos = builder.build().find();
        } catch (DbException e) {
            blockedInfos = StringUtils.emptyListOnError(database, e);
        }
        for (UserInfo blockedInfo : blockedInfos) {
            if (!blockedJids.contains(blockedInfo.getJid())) {
                blockedInfo.setHidden(false);
                blockedInfo.setBlocked(false);
                updateUser(blockedInfo);
            }
        }

        //Loop over blocked jids
        for (String blockedJid : blockedJids) {
            UserInfo blockedInfo = getUserInfo(account, blockedJid);
            if (blockedInfo != null) {
                if (!blockedInfo.isHidden() || !blockedInfo.isBlocked()) {
                    blockedInfo.setHidden(true);
                    blockedInfo.setBlocked(true);
                    updateUser(blockedInfo);
                }
            } else {
                blockedInfo = new UserInfo();
                blockedInfo.setJid(blockedJid);
                blockedInfo.setAccount(account);
                blockedInfo.setHidden(true);
                blockedInfo.setBlocked(true);
                updateUser(blockedInfo);
            }

            Chat chat = findChat(account, blockedJid);
            if (chat != null) {
                if (!chat.isHidden() || !chat.isBlocked()) {
                    chat.setHidden(true);
                    chat.setBlocked(true);
                    saveChat(chat);
                }
            }
        }
    }

    /**
     * Removes the user row, posts DELETED while the company is active, then removes the chat with
     * the same jid through deleteChat.
     */
    public synchronized void deleteUser(Account account, String jid) {

        UserInfo userInfo = getUserInfo(account, jid);
        if (userInfo != null) {
            try {
                database.getUserInfoBox().remove(userInfo);
            } catch (DbException e) {
                database.onDatabaseError(e);
            }
            if (account.getCompanyActive()) {
                MessageBus.getInstance().post(new UserStatusMessage(userInfo, UserStatusMessage.EventType.DELETED));
            }
        }

        deleteChat(account, jid);
    }

    /**
     * Users missing from presenceMap count as OFFLINE, matching updatePresence removing offline
     * users.
     */
    public StatusType getPresence(String jid) {
        StatusType statusType = null;
        if (jid != null) statusType = (StatusType) presenceMap.get(jid);
        if (statusType == null) statusType = StatusType.OFFLINE;

        return statusType;
    }

    /**
     * Loads server configuration at most every 360000 ms (6 minutes) unless forced: through the
     * chat service when logged in, otherwise through the public one with the consumer name. Links,
     * SIP data, the guest access URL and version texts go into preferences. The sync time is saved
     * and CONFIG_UPDATE posted only after a map answer, so a failed load is retried on the next
     * call; a sync 5 minutes after the last one is skipped.
     */
    public void syncConfig(boolean force) {
        boolean success = false;

        long now = System.currentTimeMillis();

        if (force || now - preferences.getLongSetting(0L,
                ".last_config_sync_date") >= 360000L) {

            //Use the public config when not logged in
            boolean loggedIn = apiClient.isLoggedIn();
            String service;
            HashMap params;
            if (loggedIn) {
                service = "chat";
                params = null;
            } else {
                params = new HashMap<>();
                params.put("consumer", apiClient.consumer);
                service = "public";
            }

            Map response = null;
            try {
                response = ApiClient2.toMap(apiClient.request(params, service, "getConfig"));
            } catch (ApiException e) { }

            if (response != null) {

                AppPreferences preferences = AppPreferences.getInstance(apiClient.context);

                //Extract <link id, <type, link>>
                //Types: faq/privacy/terms/formContact/formFeature/formBug/testVideo/manuals
                Map linkData = ApiClient2.toMap(response.get("links"));
                if (linkData != null) {
                    for (Object idObject : linkData.keySet()) {
                        Map typeData = ApiClient2.toMap(linkData.get(idObject));
                        if (typeData != null) {

                            String id = idObject.toString();
                            // Empty or missing values keep what was stored. Some keys differ from
                            // the server's names: formContact goes to .info_link_, formFeature to
                            // .request_link_, formBug to .report_link_ and testVideo to
                            // .video_link_.
                            String faq = ApiClient2.toStr(typeData.get("faq"));
                            if (faq != null && !faq.isEmpty()) {
                                preferences.putStringSetting(".faq_link_" + id, faq);
                            }

                            String privacy = ApiClient2.toStr(typeData.get("privacy"));
                            if (privacy != null && !privacy.isEmpty()) {
                                preferences.putStringSetting(".privacy_link_" + id, privacy);
                            }

                            String terms = ApiClient2.toStr(typeData.get("terms"));
                            if (terms != null && !terms.isEmpty()) {
                                preferences.putStringSetting(".terms_link_" + id, terms);
                            }

                            String formContact = ApiClient2.toStr(typeData.get("formContact"));
                            if (formContact != null && !formContact.isEmpty()) {
                                preferences.putStringSetting(".info_link_" + id, formContact);
                            }

                            String formFeature = ApiClient2.toStr(typeData.get("formFeature"));
                            if (formFeature != null && !formFeature.isEmpty()) {
                                preferences.putStringSetting(".request_link_" + id, formFeature);
                            }

                            String formBug = ApiClient2.toStr(typeData.get("formBug"));
                            if (formBug != null && !formBug.isEmpty()) {
                                preferences.putStringSetting(".report_link_" + id, formBug);
                            }

                            String testVideo = ApiClient2.toStr(typeData.get("testVideo"));
                            if (testVideo != null && !testVideo.isEmpty()) {
                                preferences.putStringSetting(".video_link_" + id, testVideo);
                            }

                            String manuals = ApiClient2.toStr(typeData.get("manuals"));
                            if (manuals != null && !manuals.isEmpty()) {
                                preferences.putStringSetting(".manuals_link_" + id, manuals);
                            }
                        }
                    }
                }

                //Sip data
                Map sipData = ApiClient2.toMap(response.get("sip"));
                if (sipData != null) {

                    String number = ApiClient2.toStr(sipData.get("number"));
                    if (number != null && !number.isEmpty()) {
                        preferences.putStringSetting(".sip_phone_number", number);
                    }

                    String domain = ApiClient2.toStr(sipData.get("domain"));
                    if (domain != null && !domain.isEmpty()) {
                        preferences.putStringSetting(".sip_domain", domain);
                    }
                }

                //Guest access data
                Map guestAccessData = ApiClient2.toMap(response.get("guestAccess"));
                if (guestAccessData != null) {

                    String guestAccessUrl = ApiClient2.toStr(guestAccessData.get("url"));
                    if (guestAccessUrl != null && !guestAccessUrl.isEmpty()) {
                        preferences.putStringSetting(".guest_access_url", guestAccessUrl);
                    }
                }

                //Version settings
                Map versionSettings = ApiClient2.toMap(response.get("versionSettings"));
                if (versionSettings != null) {

                    for (Object version : versionSettings.keySet()) {

                        Map versionSettingsData = ApiClient2.toMap(versionSettings.get(version));
                        if (versionSettingsData != null) {
                            String versionString = version.toString();

                            String checkKey = AppPreferences.getVersionSettingKey(versionString, "checked");
                            boolean checked = ApiClient2.toBoolean(versionSettingsData.get("checked"));
                            preferences.putBooleanSetting(checkKey, checked);

                            //Locale data, only kept when checked
                            Map localeData = ApiClient2.toMap(versionSettingsData.get("locale"));
                            if (localeData != null) {
                                for (Object locale : localeData.keySet()) {

                                    String localeValue = ApiClient2.toStr(localeData.get(locale));
                                    String localeKey = AppPreferences.getVersionSettingKey(versionString, locale.toString());
                                    // Locale texts are kept only while the version is checked;
                                    // otherwise they are removed.
                                    if (checked && localeValue != null && !localeValue.isEmpty()) {
                                        preferences.putStringSetting(localeKey, localeValue);
                                    } else {
                                        preferences.removeSetting(localeKey);
                                    }
                                }
                            }
                        }
                    }
                }

                success = true;
            }
        }

        if (success) {
            preferences.putLongSetting(now, ".last_config_sync_date");
            MessageBus.getInstance().post(new ConnectionMessage(ConnectionMessage.EventType.CONFIG_UPDATE));
        }
    }
}
