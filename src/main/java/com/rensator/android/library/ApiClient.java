package com.rensator.android.library;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.rensator.android.library.controllers.AttachmentController;
import com.rensator.android.library.messages.AttachmentMessage;
import com.rensator.android.library.messages.MessageStatusMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Attachment;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.ChatMember;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.model.MessageData_;
import com.rensator.android.library.model.ThemeData;
import com.rensator.android.library.model.UserInfo;
import com.rensator.android.library.xmpp.XmppConnection;
import config.ServerConfig;
import app.emoji.AppPreferences;
import app.emoji.MessageBus;
import enums.ChatType;
import enums.ChecksumStatus;
import exceptions.AccountException;
import exceptions.ApiException;
import app.media.CipherHelper;
import app.media.MediaUtils;
import app.media.ProgressFileOutputStream;
import app.media.TaskExecutor;
import app.store.DatabaseManager;
import util.StringUtils;
import io.objectbox.exception.DbException;
import io.objectbox.query.QueryBuilder;

import java.io.BufferedOutputStream;
import java.io.File;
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
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.net.ssl.HttpsURLConnection;

public final class ApiClient implements listeners.ChatListener2, listeners.ChatListener {

    public static ApiClient instance;

    /**
     * Lazily creates one shared instance. The Context passed on the first call is kept for the
     * life of the instance, and contexts passed later are ignored.
     */
    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) instance = new ApiClient(context);
        return instance;
    }

    /**
     * Returns the SHA-512 digest of the input as lowercase hex, 128 characters long, or an empty
     * string if the algorithm is unavailable. The input is encoded with the platform default
     * charset.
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
            // toHexString sign-extends negative bytes, so -1 gives "ffffffff" and 10 gives "a".
            // Left-padding to two characters and then keeping the last two yields "ff" and "0a".
            String hex = Integer.toHexString(aResultByte);
            while(hex.length() < 2) {
                hex = "0" + hex;
            }
            sha = StringUtils.append(sha, hex.substring(hex.length() - 2));
        }
        return sha;
    }

    // === Is account connected ===

    public static boolean isAccountConnected(Account account) {
        int connections = 0;

        // String literals are interned, so this lock is shared with any code that synchronizes on
        // the same "b" literal.
        synchronized ("b") {
            if (XmppConnection.connections != null) connections = XmppConnection.connections.size();
        }

        if (connections == 0) return false;
        XmppConnection connection = XmppConnection.getConnection(account);
        // True only when a connection exists for this account and its state is 1.
        return connection != null && connection.state == 1;
    }


    // === Report invalid checksum ===

    public static void reportInvalidChecksums(ApiClient client) {

        synchronized (client) {

            List<MessageData> messages;
            try {
                final QueryBuilder<MessageData> builder = client.database.getMessageBox().query();
                builder.equal(MessageData_.checksumStatus, "unreported_invalid");
                messages = builder.build().find();
            } catch (DbException e) {
                client.database.handleException(e);
                messages = new ArrayList<>();
            }
            if (messages.isEmpty()) return;

            for (final MessageData message : messages) {
                // If the network drops, the pass stops and the remaining messages are left for a
                // later run.
                if (!MediaUtils.isNetworkAvailable(client.context)) return;
                final String conversation;
                Chat chat = null;
                try {
                    chat = message.getChat();
                } catch (AccountException ignored) {}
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
                    client.apiClient.reportInvalidChecksum(conversation, userJid, referenceId, generatedChecksum);
                    // The status only changes after the report succeeds. An ApiException leaves it
                    // as unreported, so the message is tried again on the next pass.
                    message.setChecksumStatus(ChecksumStatus.REPORTED_INVALID);
                    client.database.saveMessageData(message);
                } catch (ApiException ignored) {}
            }
        }
    }

    /**
     * Fetches messages newer than the chat's last synchronization and returns true only when the
     * sync point was advanced. Every early false return leaves lastSynchronization unchanged, so
     * the next run starts from the same point.
     */
    public static boolean synchronizeChat(ApiClient client, Chat chat, Account account) {

        // Only synchronize on a running task executor thread
        if (TaskExecutor.isStopped() || !(Thread.currentThread() instanceof TaskExecutor)) return false;

        boolean result = false;

        // Serializes concurrent syncs of the same chat.
        synchronized (chat.syncLockObject) {
            final long serverTimeOffset = client.apiClient.getServerTimeOffset();
            // Taken before any fetching, so messages that arrive while paging are covered again by
            // the next sync.
            final Date dateTimeForNextSync = new Date(System.currentTimeMillis());

            // Check if messages already available
            final Object message = client.database.getLatestMessageOfChat(chat.getId());
            boolean hasMessages = message != null;

            final Date lastSync = chat.getLastSynchronization();
            long time = lastSync.getTime();

            // If time is zero there is no reference for date to synchronize, no need to do it
            if (time <= 0 || !hasMessages) {
                // Without a previous sync time or any local message there is nothing to catch up
                // on. Only the sync point is recorded.
                chat.setLastSynchronization(dateTimeForNextSync);
                client.saveChat(chat);
                result = true;
            } else {
                // Steps back 30 seconds so messages near the boundary are fetched again. For
                // example, a last sync at 1,000,000 ms with a server offset of 5,000 ms queries
                // from 965,000 ms.
                time = time - 30000;

                // Correct for the offset between local and server time
                if (serverTimeOffset > 0) {
                    time = time - serverTimeOffset;
                }

                final Date dateTime = new Date(time);
                List<MessageData> allMessages = new ArrayList<>();

                // Start at page 0 for the first API call
                int total;
                int page = 0;
                do {
                    // Stopping between pages also returns before the sync point is saved.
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

                    // A page of exactly 20 always triggers one more request, even when it turns
                    // out to be empty.
                    total = messages.size();
                    // Increase page for next API call
                    ++page;
                    // Add all messages to total list
                    for (MessageData messageData : messages) {
                        final boolean exists = client.processMessage(chat, messageData);
                        allMessages.add(messageData);
                        // Check for status updates
                        if (account.getCompanyActive()) {

                            boolean oldMessage = false;

                            final Date created = messageData.getCreated();
                            if (messageData.isHasSeen() && created != null) {
                                final long diff = System.currentTimeMillis() - created.getTime();
                                // A message counts as old only if it is seen, has a creation date,
                                // and is at least one hour (3,600,000 ms) old.
                                oldMessage = diff >= 3600000L;
                            }

                            // UPDATED is posted while connected, for messages already stored, for
                            // old seen messages and for messages that are out of order. All other
                            // messages post RECEIVED.
                            if (client.connected || exists || oldMessage || !messageData.isInOrder()) {
                                MessageBus.getInstance().post2(new MessageStatusMessage(messageData, MessageStatusMessage.EventType.UPDATED));

                            } else {
                                MessageBus.getInstance().post2(new MessageStatusMessage(messageData, MessageStatusMessage.EventType.RECEIVED));
                            }
                        }
                    }
                // API returns maximum of 20 messages, continue until there are no more messages to get
                } while (total == 20);

                // Reached only after every page has been processed.
                chat.setLastSynchronization(dateTimeForNextSync);
                client.saveChat(chat);
                result = true;
            }
        }
        return result;
    }

    /**
     * Members whose user cannot be resolved are left out rather than failing the whole list.
     */
    public static ArrayList<UserInfo> getMemberUserInfos(Chat chat) {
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

    public final Context context;
    public final AppPreferences preferences;
    public final DatabaseManager database;

    public final Handler handler;

    public final HashMap presenceMap;
    public final HashMap composingMap;

    public MessageQueueRunnable pendingSaveTask;
    public MessageQueueRunnable delayedSaveTask;
    public int unreadCount;

    public final ApiClient2 apiClient;

    public boolean syncing = false;

    public boolean running = false;
    public boolean paused = false;
    public boolean stopped = false;
    public boolean connected = false;
    public boolean busy = false;
    public boolean active = false;

    public ApiClient(Context context) {

        this.context = context;

        preferences = AppPreferences.getInstance(context);
        database = DatabaseManager.getInstance();

        // The handler posts to its own background thread, not the caller's thread.
        final HandlerThread handlerThread = new HandlerThread("g");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        presenceMap = new HashMap<>();
        composingMap = new HashMap<>();

        // Set up client components
        apiClient = new ApiClient2(context);
        // The callback is static, so the most recently constructed client receives sync-end
        // callbacks.
        TaskExecutor.callback = new SyncEndCallback(this);
    }

    /**
     * Returns true and stores the path when the file is on disk. A file that already exists is not
     * downloaded again, but is still recorded and reported as completed.
     */
    public final boolean downloadAttachment(Attachment attachment) {

        if (TaskExecutor.isStopped()) return false;

        Account account = null;
        try {
            account = attachment.getAccount();
        } catch (AccountException ignored) {}

        String path = null;
        if (account != null) {
            // An empty conversation means the attachment belongs to a thread, and then a thread
            // JID is required.
            final boolean fromThread = attachment.getConversation().isEmpty();
            final String directory = MediaUtils.downloadDirectory;
            if ((!fromThread || !attachment.getThreadJid().isEmpty()) && !directory.isEmpty()) {
                final File directoryFile = new File(directory);
                if (directoryFile.isDirectory() || directoryFile.mkdirs()) {
                    MediaUtils.prepareDownloadDirectory();
                    final Context apiContext = apiClient.context;
                    path = directory + "/" + AttachmentController.getFileName(apiContext, attachment);
                    final File file = new File(path);
                    // Because existence alone skips the download, a partial file must never be
                    // left behind.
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
                            // Links without a scheme are treated as HTTPS.
                            if (!link.startsWith("http")) {
                                link = "https://".concat(link);
                            }
                            final String baseUrl = ServerConfig.getInstance().baseUrl;
                            // The Authorization header is sent only to the configured server, and
                            // never to its auth or public paths.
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
                                if (cookie != null) {
                                    connection.setRequestProperty("Cookie", cookie);
                                }
                                connection.setDoInput(true);
                                connection.connect();
                                if (connection.getResponseCode() == 200) {
                                    input = connection.getInputStream();

                                    // Mode 1 is Cipher.ENCRYPT_MODE, so the file on disk holds the
                                    // encrypted form of the downloaded bytes.
                                    final Cipher cipher = CipherHelper.getCipher(attachment, 1);
                                    final long contentLength = connection.getContentLength();
                                    // Number of padding bytes appended after the content
                                    long padding = cipher.getBlockSize();
                                    // With a block size of 16, a length of 100 leaves a remainder
                                    // of 4, so 4 bytes of value 4 are written. A length of 96
                                    // leaves no remainder, so 16 bytes of value 16 are written.
                                    final long remainder = contentLength % padding;
                                    if (remainder != 0L) {
                                        padding = remainder;
                                    }
                                    fileOutput = new ProgressFileOutputStream(file);

                                    // Progress totals include the padding bytes written after the
                                    // content.
                                    fileOutput.totalSize = connection.getContentLength() + padding;
                                    AttachmentController.setProgressStream(apiContext, attachment, fileOutput);
                                    MessageBus.getInstance().post2(new AttachmentMessage(AttachmentMessage.EventType.STARTED_ATTACHMENT_DOWNLOAD,
                                            attachment));
                                    bufferedOutput = new BufferedOutputStream(fileOutput);

                                    // Streams are stacked as cipher, then buffer, then file, so
                                    // the encrypted output is buffered before reaching the
                                    // progress stream.
                                    cipherOutput = new CipherOutputStream(bufferedOutput, cipher);
                                    MediaUtils.copy(input, cipherOutput);
                                    for (int i = 0; i < padding; i++) {
                                        cipherOutput.write((int) padding);
                                    }
                                    AttachmentController.setProgressStream(apiContext, attachment, null);
                                    MessageBus.getInstance().post2(new AttachmentMessage(AttachmentMessage.EventType.COMPLETED_ATTACHMENT_DOWNLOAD,
                                            attachment));
                                    downloaded = true;
                                }
                            } catch (Exception e) {
                                MessageBus.getInstance().post2(new AttachmentMessage(AttachmentMessage.EventType.FAILED_ATTACHMENT_DOWNLOAD,
                                        attachment));
                                // Removes the partial file so a later call does not treat it as
                                // complete.
                                if (file.exists()) {
                                    file.delete();
                                }
                            } finally {
                                try {
                                    if (input != null) {
                                        input.close();
                                    }
                                    // The cipher stream must be closed before the streams beneath
                                    // it so its final block is flushed into them.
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
                            // A response code other than 200 also ends here with no path, and no
                            // failure event is posted.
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

        if (path != null && !path.isEmpty()) {
            attachment.setPath(path);
            database.saveAttachment(attachment);
            MessageBus.getInstance().post2(new AttachmentMessage(AttachmentMessage.EventType.COMPLETED_ATTACHMENT_DOWNLOAD, attachment));
            return true;
        }
        return false;
    }

    /**
     * Returns the stored theme unless forced. Null or empty ids return null without any request.
     */
    public final synchronized ThemeData fetchTheme(String themeId, boolean forced) {

        if (themeId == null) return null;
        if (themeId.isEmpty()) return null;

        final ThemeData themeData = getTheme(themeId);
        if (!forced && themeData != null) {
            return themeData;
        }

        ThemeData themeDataRequested = null;
        int tries = 0;
        while (themeDataRequested == null) {
            // At most 8 attempts, 50 ms apart. The loop gives up at once if the executor stops or
            // the network is unavailable.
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
            // Reusing the stored id makes the ObjectBox put overwrite the existing row instead of
            // inserting a second one.
            if (themeData != null) themeDataRequested.setId(themeData.getId());
            try {
                database.getThemeBox().put(themeDataRequested);
            } catch (DbException e) {
                database.handleException(e);
            }
        }
        return themeDataRequested;
    }

    /**
     * Members in "members" are added to the chat and members in "membersArchive" are removed. A
     * failed request leaves both lists empty, so the chat is not changed.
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

        // HashMap iteration order is not defined, so removals may be applied before additions.
        for (Map.Entry<String, List<UserInfo>> entry : map.entrySet()) {
            if (TaskExecutor.isStopped()) return;

            final String method = entry.getKey();
            final List<UserInfo> userInfos = entry.getValue();

            if (method.equals("members")) {
                for (UserInfo chatMember : userInfos) {
                    if (TaskExecutor.isStopped()) return;
                    UserInfo userInfo = null;
                    try {
                        // Each member is resolved again through fetchUserInfo. Members that cannot
                        // be resolved are skipped.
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
}
