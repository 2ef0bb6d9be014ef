package com.rensator.android.library;
import android.content.Context;
import android.os.Handler;
import com.rensator.android.library.controllers.LifespanController;
import com.rensator.android.library.messages.AccountStatusMessage;
import com.rensator.android.library.messages.CallStatusMessage;
import com.rensator.android.library.messages.ChatStatusMessage;
import com.rensator.android.library.messages.ConnectionMessage;
import com.rensator.android.library.messages.ExceptionMessage;
import com.rensator.android.library.messages.MessageStatusMessage;
import com.rensator.android.library.messages.UserStatusMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Attachment;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.model.MessagePayloadUser;
import com.rensator.android.library.model.MessagePayloadUser_;
import com.rensator.android.library.model.UserInfo;
import com.rensator.android.library.xmpp.XmppConnection;

import app.emoji.AppPreferences;
import app.emoji.CrashReporter;
import app.emoji.MessageBus;
import errors.AccountException;
import errors.ApiException;
import errors.ErrorInfo;
import io.objectbox.Box;
import io.objectbox.Cursor;
import io.objectbox.exception.DbException;
import io.objectbox.query.QueryBuilder;
import listeners.ChatListener;
import listeners.ChatListener2;
import app.store.DatabaseManager;
import app.tasks2.DispatchTask;
import types.ChatType;
import types.ChecksumStatus;
import types.MessageStatus;
import types.MessageType;
import types.UserType;
import app.media.MediaUtils;
import app.media.TaskExecutor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ApiClient implements ChatListener2, ChatListener {

    public static ApiClient instance;

    public final Context context;
    public final ApiClient2 apiClient;
    public final DatabaseManager database;
    public final AppPreferences preferences;
    public final HashMap presenceMap;
    public final Handler handler;

    public boolean syncing = false;
    public boolean running = false;
    public boolean paused = false;
    public boolean connected = false;
    public boolean busy = false;
    public boolean active = false;

    public MessageQueueRunnable delayedSaveTask;

    /**
     * Merges an incoming message with any stored copy that has the same referenceId, saves it, and
     * runs the side effects for its type. Returns true for an already stored message and also for
     * a new message whose lifespan has expired. Returns false when the account or sender cannot be
     * resolved.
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
            // When the sender cannot be looked up, that user's local record is deleted for this
            // account before giving up.
            deleteUser(account, message.getUserJid());
            return false;
        }
        if (messageUser == null) {
            return false;
        }
        // Only standard and attachment messages count here. The background refresh is never
        // started for the user's own messages.
        boolean inactiveUser = (messageUser.isInviteUser() || !messageUser.isActive()) && (message.getType() == MessageType.STANDARD || message.getType() == MessageType.ATTACHMENT);
        if (!message.isOwner() && inactiveUser) {
            new Thread(new ChatRoomRunnable(this, account, message.getUserJid())).start();
        }
        message.setChat(chat);
        message.setUser(messageUser);
        MessageData dbMessage = getMessageData(message.getReferenceId(), chat);
        boolean lastMessage = false;
        // The stored id is reused, so saving overwrites the existing record.
        if (dbMessage != null) {
            message.setId(dbMessage.getId());
            // References are cleared only on the change from not deleted to deleted, so a repeated
            // deletion does not clear them again.
            if (!dbMessage.isDeleted() && message.isDeleted()) {
                clearMessageReferences(account, message.getReferenceId());
            }
            // Deletion is sticky. Once either copy is marked deleted, the text is blanked, so a
            // later undeleted copy cannot bring the content back.
            if (dbMessage.isDeleted() || message.isDeleted()) {
                message.setDeleted(true);
                message.setMessage("");
            }
            // When the two copies disagree on ownership, ownership is recomputed from the account
            // and sender jids.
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
        if (status == MessageStatus.SENT_CONFIRMED) {
            // Already confirmed, keep the status
        } else if (chat.isMultiUserChat() || message.isReceived()) {
            message.setStatus(MessageStatus.SENT_CONFIRMED);
        } else if (dbMessage == null) {
            message.setStatus(MessageStatus.SENT);
        } else {
            MessageStatus newStatus = message.getStatus();
            MessageStatus dbStatus = dbMessage.getStatus();
            // When neither copy has a status, the user's own message is requeued with
            // firstSendAttempt cleared, and any other message becomes SENT.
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

        // The message is marked in order when the chat has no stored messages, or when a stored
        // message precedes its creation time. Otherwise the flag is left as it is.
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
            // Only for new one-to-one messages from someone else that are not yet received. If the
            // live connection still holds the message, it is marked received and saved
            // immediately.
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

            // The checksum is evaluated only once, for new messages without a checksum status.
            // Deleted messages and empty checksums get NO_CHECKSUM.
            if (message.getChecksumStatus() == null) {
                String checksum = message.getChecksum();
                if (!message.isDeleted() && checksum != null && !checksum.isEmpty()) {
                    if (checksum.equals(message.getGeneratedChecksum())) {
                        message.setChecksumStatus(ChecksumStatus.CHECKSUM_VALID);
                    } else {
                        message.setChecksumStatus(ChecksumStatus.UNREPORTED_INVALID);
                        scheduleDelayedSave(true);
                    }
                } else {
                    message.setChecksumStatus(ChecksumStatus.NO_CHECKSUM);
                }
            }
        }

        database.saveMessageData(message);

        if (newMessage) {
            if (message.hasLifespan()) {
                // Schedule if has lifespan
                LifespanController.scheduleMessage(context, message);

                // An expired new message has already been saved above. Returning here skips the
                // chat update, the likes and type handling, and the final clear and save.
                if (message.isExpired()) {
                    // If lifespan has expired stop processing
                    return true;
                }
            }

            chat.setExistsOnServer(true);
            chat.setHidden(false);

            // A zero time means the chat has no last message yet, so this message becomes it
            // unconditionally.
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
            // The loop does not break, so canLikeMessage runs for every jid. An update is posted
            // only for a stored message.
            for (String userJid : likedByUserJids) {
                if (canLikeMessage(account, message, userJid)) {
                    likes = true;
                }
            }
            if (likes && !newMessage && account.getCompanyActive()) {
                MessageBus.getInstance().post2(new MessageStatusMessage(message, MessageStatusMessage.EventType.UPDATED));
            }
        }

        // The first matching branch wins. A deleted standard or attachment message never reaches
        // the isDeleted branch below.
        if (message.getType() == MessageType.STANDARD) {
            // Nothing more to do for standard messages
        } else if (message.getType() == MessageType.ATTACHMENT) {
            List<Attachment> attachments = message.getAttachmentsList();
            // Attachments of a QUEUED message are not linked. Group chats link by thread jid.
            // Other chats link by conversation, and only when it is non-empty.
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
            if (lastMessage) {
                message.getDeletedByUserJid().equals(messageUser.getJid());
                clearMessageReferences(account, message.getReferenceId());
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
            if (lastMessage) {
                shouldPost = true;
            }
        } else if (message.getType() == MessageType.CHANGED_GROUP_CHAT_CODE) {
            if (lastMessage) {
                // The sip id is taken only from the latest message, and only when it is non-empty.
                if (!message.getSipId().isEmpty()) {
                    chat.setSipId(message.getSipId());
                    saveChat(chat);
                }
            }
        } else if (message.getType() == MessageType.REQUEST_VERIFICATION) {
            if (!message.getIdpId().isEmpty()) {
                handleVerificationRequest(account, message);
            }
        } else if (message.getType() == MessageType.REQUEST_QUESTION) {
            if (message.getPayloadOptions() != null) {
                handleRequest(account, message);
            }
        } else if (message.getType() == MessageType.CHANGED_MEMBERS) {
            List<String> addedUserJids = message.getAddedUserJids();
            boolean updateChat = false;
            if (addedUserJids != null) {
                // User infos for added members are fetched only for the latest message. Members
                // are synced only when handleUsersUpdate reports a change.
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
                MessageBus.getInstance().post2(new ChatStatusMessage(chat, ChatStatusMessage.EventType.MEMBERS_UPDATED));
            }
        } else if (message.getType() == MessageType.CONFERENCE_STARTED ||
                message.getType() == MessageType.CONFERENCE_ENDED ||
                message.getType() == MessageType.CONFERENCE_JOINED ||
                message.getType() == MessageType.CONFERENCE_LEFT ||
                message.getType() == MessageType.CONFERENCE_REJECTED) {
            // Conference messages that are older or already stored do not reach
            // handleConferenceMessage.
            if (lastMessage) {
                handleConferenceMessage(account, message);
            }
        } else if (message.getType() == MessageType.CONFERENCE_RECORDING_STARTED) {
            if (lastMessage) {
                MessageBus.getInstance().post2(new CallStatusMessage(chat, CallStatusMessage.EventType.RECORDING_STARTED));
            }
        } else if (message.getType() == MessageType.CONFERENCE_RECORDING_STOPPED) {
            if (lastMessage) {
                MessageBus.getInstance().post2(new CallStatusMessage(chat, CallStatusMessage.EventType.RECORDING_STOPPED));
            }
        }

        if (shouldPost) {
            // This runs on its own thread, so it does not execute under this method's lock.
            new Thread(new DispatchTask(7, this, chat, account)).start();
        }

        // The second save keeps the changes made by the type handlers, such as added attachments.
        message.clearTemporaryValues();
        database.saveMessageData(message);
        return !newMessage;
    }

    /**
     * Every path that returns false calls onSyncEnded itself. The success path hands off to
     * ServiceStartRunnable on a new thread and does not call onSyncEnded here.
     */
    public final synchronized boolean persist(boolean forced) {
        this.syncing = true;

        MessageBus.getInstance().post2(new ConnectionMessage(ConnectionMessage.EventType.SYNC_START));
        CrashReporter.instance.log("Sync started");

        // Without a token, sync stops before any checksum or network work.
        if (!preferences.hasToken()) {
            active = false;
            onSyncEnded();
            return false;
        }

        // Check checksum
        String checksumCode = preferences.getStringSetting(".checksum_code", "");
        String currentChecksum = MediaUtils.computePinHash(context);
        // A stored checksum that does not match the computed pin hash logs the user out.
        if (!checksumCode.equals(currentChecksum)) {
            MessageBus.getInstance().post2(new ExceptionMessage(new ErrorInfo(9)));
            logout();
            onSyncEnded();
            return false;
        }

        // Check whether the database holds no entries yet
        boolean databaseEmpty;
        // The finally block makes box.k(cursor) run even when count throws. A DbException is
        // reported and the database is then treated as empty.
        try {
            Box box = database.getBox();
            Cursor cursor = box.g();
            long count;
            try {
                count = cursor.count(1L);
            } finally {
                box.k(cursor);
            }
            databaseEmpty = count == 0L;
        } catch (DbException e) {
            database.onDbException(e);
            databaseEmpty = true;
        }
        // Here connected means the local database was empty, not network state. When it is true,
        // the pin check below does not log out.
        connected = databaseEmpty;

        boolean validSession = false;
        boolean hasNetwork = MediaUtils.isNetworkAvailable(context);

        ArrayList<Account> accounts = null;
        // Check connection
        if (hasNetwork) {
            try {
                accounts = syncAccounts();

                // A successful call that returns no accounts logs the user out.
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

                    MessageBus.getInstance().post2(new ExceptionMessage(new ErrorInfo(e)));
                    return false;
                }
            }
        }

        // This is the offline path, also taken after a non-session ApiException. accounts may be
        // null here, so it returns before the pin loop. The result is true only when a last used
        // account exists.
        if (!validSession) {
            // Check if user is logged in
            Account currentAccount = getLastUsedAccount();
            if (currentAccount != null) {
                MessageBus.getInstance().post2(new AccountStatusMessage(currentAccount, AccountStatusMessage.EventType.CURRENT));
                applyTheme(currentAccount);
                // Make sure future lifespans are scheduled
                LifespanController.scheduleNext(context);
            }
            active = currentAccount != null;
            onSyncEnded();

            if (!active) {
                return false;
            } else {
                return true;
            }
        }

        // Check if any of the user's companies want the pin code
        boolean requirePin = false;
        // A pin is required if any account requires one.
        for (Account account : accounts) {
            if (account.isPinRequired()) {
                requirePin = true;
                break;
            }
        }
        if (requirePin) {
            // If yes check if app should use a pin
            boolean usePin = preferences.getBooleanSetting(".use_pin", false);

            // If not logout and show force pin screen
            if (!usePin && !connected) {
                MessageBus.getInstance().post2(new ExceptionMessage(new ErrorInfo(4)));
                logout();
                onSyncEnded();
                return false;
            }
        }

        Account account = getLastUsedAccount();
        if (account == null) {
            active = false;
            onSyncEnded();
            return false;
        }

        applyTheme(account);
        // Schedule future lifespans if any
        LifespanController.scheduleNext(context);
        active = true;

        MessageBus.getInstance().post2(new AccountStatusMessage(account, AccountStatusMessage.EventType.CURRENT));
        new Thread(new ServiceStartRunnable(this, forced, account, accounts)).start();

        return true;
    }

    /**
     * Returns null for a null or empty referenceId. The local copy is checked first unless
     * skipDatabase is set. A message fetched from the API goes through processMessage before it is
     * returned.
     */
    public final synchronized MessageData fetchMessageByReference(String referenceId, Chat chat, Account account,
                                                              boolean skipDatabase) {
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
            // There are at most 10 attempts. A 200 ms sleep follows every empty result, including
            // the tenth, so up to 2 s is spent sleeping while this instance's lock is held. The
            // loop stops early when TaskExecutor is stopped or the network is gone. An interrupt
            // is swallowed and the loop continues.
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
            // A one-to-one chat without a conversation is never queried.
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
     * Returns null for a null user, an empty jid or an unresolvable account. Otherwise the user is
     * saved and returned.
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
            // The stored id is reused, so saving overwrites the existing record.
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
            // A type change maps COWORKER and PRIVATE to the chat type of the same name, and any
            // other type to CONTACT. It counts as a change even when no chat exists.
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

            // Local records for the listed merged jids are deleted.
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
        // Payload users with this jid are attached to the saved user. A database error is reported
        // and leaves nothing to attach.
        try {
            QueryBuilder builder = database.getPayloadUserBox().query();
            builder.e(MessagePayloadUser_.userJid, user.getJid());
            builder.a();
            builder.d(MessagePayloadUser_.userDataId, 0L);
            payloadUsers = builder.b().y();
        } catch (DbException e) {
            database.onDbException(e);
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
                boolean closed = !(user.isInviteUser() || user.isActive());

                // Hidden, blocked and subject are refreshed only when something changed or the
                // closed state differs.
                if (changed || closed != chat.isClosed()) {
                    chat.setClosed(closed);
                    chat.setHidden(user.isHidden());
                    chat.setBlocked(user.isBlocked());
                    chat.setSubject(user.toString());

                    saveChat(chat);
                }
            } else {
                createChatForUser(account, user);
            }
        }

        // Post updated user
        if (account.getCompanyActive()) {
            if (newUser) {
                MessageBus.getInstance().post2(new UserStatusMessage(user, UserStatusMessage.EventType.NEW));
            } else if (changed) {
                MessageBus.getInstance().post2(new UserStatusMessage(user, UserStatusMessage.EventType.UPDATED));
            }
        }

        user.clearTemporaryValues();

        return user;
    }

    /**
     * Unlike the methods above, this one is not synchronized. The local flag changes only when the
     * API returns a non-String true. A String result or an ApiException leaves it unchanged and
     * returns false.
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
     * Never returns null. Missing chat, account or conversation gives an empty list. The message
     * must be non-null because its referenceId is read. Entries without a jid are skipped.
     */
    public final ArrayList<UserInfo> getSeenByJids(Chat chat, MessageData message) {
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
}
