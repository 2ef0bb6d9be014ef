package com.rensator.android.library;
import android.content.Context;
import android.os.Handler;

import com.rensator.android.library.controllers.AttachmentController;
import com.rensator.android.library.messages.ComposingMessage;
import com.rensator.android.library.messages.ConnectionMessage;
import com.rensator.android.library.messages.ImageMessage;
import com.rensator.android.library.messages.MessageStatusMessage;
import com.rensator.android.library.messages.PresenceMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Attachment;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.Chat_;
import com.rensator.android.library.model.Company;
import com.rensator.android.library.model.IdentityProvider;
import com.rensator.android.library.model.IdentityProvider_;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.model.MessageData_;
import com.rensator.android.library.model.MessagePayload;
import com.rensator.android.library.model.MessagePayloadAnswer;
import com.rensator.android.library.model.ThemeData;
import com.rensator.android.library.model.ThemeData_;
import com.rensator.android.library.model.UserInfo;
import com.rensator.android.library.model.UserInfo_;
import com.rensator.android.library.model.Verification;
import com.rensator.android.library.model.Verification_;
import io.objectbox.exception.DbException;
import io.objectbox.query.QueryBuilder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

import app.emoji.CrashReporter;
import app.emoji.ImageCache;
import app.emoji.MessageBus;
import app.emoji.ServiceConnector;
import app.exceptions.AccountException;
import app.exceptions.ApiException;
import app.listeners.ChatListener;
import app.listeners.ChatListener2;
import app.media.CipherHelper;
import app.media.MediaUtils;
import app.media.TaskExecutor;
import app.store.DatabaseManager;
import app.tasks.ChatSyncRunnable;
import app.types.ChatType;
import app.types.MessageType;
import app.types.PayloadType;
import app.types.StatusType;
import app.util.StringUtils;

public final class ApiClient implements ChatListener2, ChatListener {

    public MessageQueueRunnable pendingSaveTask, delayedSaveTask;

    public boolean syncing = false, running = false, active = false;

    public final Context context;

    public final ServiceConnector connector;

    public final DatabaseManager database;

    public final Handler handler;

    /**
     * Guarded by synchronizing on the map itself. Keyed by user jid; offline users have no entry.
     */
    public final HashMap<String, StatusType> presenceMap;

    /**
     * Keyed by chat jid and guarded by synchronizing on the map itself. Each list holds the users
     * currently composing in that chat.
     */
    public final HashMap<String, List<UserInfo>> composingMap;

    public final ApiClient2 apiClient;

    public final IdentityProvider getIdentityProvider(String idpId) {
        IdentityProvider provider = null;
        // A null or empty id returns null without querying. A DbException is passed to the
        // database and also yields null.
        if(idpId == null)
            return null;
        if(idpId.isEmpty())
            return null;
        try {
            QueryBuilder builder = database.identityProviderBox().query();
            builder.equal(IdentityProvider_.idpId, idpId);
            provider = (IdentityProvider) builder.build().d0();
        } catch (DbException ex) {
            database.onDbException(ex);
        }
        return provider;
    }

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
            final HashMap<String, Object> params = StringUtils.buildParams(apiClient, "threadJid", chat.getJid(), "userJid", account.getJid());
            params.put("important", important);
            try {
                // invoke() may throw ApiException without declaring it
                if (false) {
                    throw (ApiException) null;
                }
                obj = apiClient.invoke(params, "chat", "markThreadImportant");
            } catch (ApiException ex) {}
        } else {
            // One-to-one chats are marked through their conversation; when it is empty, no request
            // is sent.
            final String conversation = getConversation(chat);
            if(conversation.isEmpty()) {
                return false;
            }
            final HashMap<String, Object> params = StringUtils.buildParams(apiClient, "conversation", conversation, "userJid", account.getJid());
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
        // A null or String result counts as failure. The local flag is changed and saved only
        // after the server returns true.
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

    public final MessageData getMessageData(final String messageId, final Chat chat) {
        if(messageId == null)
            return null;
        if(messageId.isEmpty())
            return null;
        if(chat == null)
            return null;
        return database.getMessageDataByReference(chat.getId(), messageId);
    }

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
                // Lists stay free of duplicates by equality. A stop for a user not in the list is
                // a no-op but still creates an empty entry for the chat.
                if (composing && !composingUsers.contains(userInfo)) {
                    composingUsers.add(userInfo);
                } else if (!composing) {
                    composingUsers.remove(userInfo);
                }
            }
            // The event is posted outside the lock and only while the company is active.
            if (account.getCompanyActive()) {
                MessageBus.getInstance().post(new ComposingMessage(userInfo, chat, composing));
            }
        }
    }

    public final ArrayList<MessageData> getMessagePage(final Chat chat, final int page) {
        // Returns null, not an empty list, when the executor is blocked or the chat is null.
        if(TaskExecutor.isBlocked())
            return null;
        if(chat == null)
            return null;
        long chatDataId = chat.getId();
        long pageSize = 20;
        // Pages hold 20 rows, newest first: page 0 covers rows 0 to 19 and page 2 starts at row
        // 40.
        long offset = page * pageSize;
        List<MessageData> messageDatas;
        try {
            QueryBuilder builder = database.messageDataBox().query();
            builder.equal(MessageData_.chatDataId, chatDataId);
            builder.and();
            builder.equal(MessageData_.inOrder, true);
            // 1 = descending
            builder.order(MessageData_.created, 1);
            messageDatas = builder.build().find(offset, pageSize);
        } catch (DbException ex) {
            messageDatas = StringUtils.onQueryFailed(database, ex);
        }
        // Expired rows are dropped after paging, so a page can hold fewer than 20 entries. A short
        // page does not mean there are no older pages.
        ArrayList<MessageData> validMessages = new ArrayList<>();
        for (MessageData messageData:messageDatas) {
            if(messageData.isExpired())
                continue;
            validMessages.add(messageData);
        }
        return validMessages;
    }

    public final void onSyncEnded() {
        // Both flags are cleared before SYNC_END is posted, so listeners reacting to it see the
        // client as idle.
        active = false;
        syncing = false;
        MessageBus.getInstance().post(new ConnectionMessage(ConnectionMessage.EventType.SYNC_END));
        CrashReporter.instance.log("Sync ended");
    }

    public final ThemeData getThemeData(final String themeId) {
        ThemeData themeData = null;
        if(themeId == null)
            return null;
        if(themeId.isEmpty())
            return null;
        try {
            QueryBuilder builder = database.themeDataBox().query();
            builder.equal(ThemeData_.themeId, themeId);
            themeData = (ThemeData) builder.build().d0();
        } catch (DbException ex) {
            database.onDbException(ex);
        }
        return themeData;
    }

    public final void onXmppDisconnected(final Account account) {
        synchronized (composingMap) {
            // Every user still marked as composing gets a stop event before the map is cleared, so
            // no indicator outlives the connection.
            for (String chatJid : composingMap.keySet()) {
                List<UserInfo> composingUsers = composingMap.get(chatJid);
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

    public final int countUnseenChats(final Account account) {
        // Returns 0 while the executor is blocked, the same as when there are no unseen chats.
        if (TaskExecutor.isBlocked())
            return 0;
        // The account must be non-null. The count is taken by loading every matching row.
        long accountId = account.getId();
        List chats;
        try {
            QueryBuilder builder = database.chatBox().query();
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
            chats = StringUtils.onQueryFailed(database, ex);
        }
        return chats.size();
    }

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
            // Closed chats are handled locally. Multi-user chats refresh by jid and others through
            // their conversation, both posted on the handler after 16 ms.
            handler.postDelayed(new ChatRunnable(this, account, chat.getJid(), 1), 16L);
        } else {
            String conversation = getConversation(chat);
            handler.postDelayed(new ChatSyncRunnable(this, conversation, account, chat, 2), 16L);
        }
    }

    public final UserInfo getUserInfo(final Account account, final String userJid) {
        if(userJid == null)
            return null;
        if(userJid.isEmpty())
            return null;
        if(account == null)
            return null;
        return database.getUserInfoByJid(account.getId(), userJid);
    }

    public final synchronized void saveAttachment(Attachment attachment, Account account) {
        try {
            attachment.setAccount(account);
            // An existing row is searched for in three steps: attachment id plus reference, then
            // checksum plus thread, then checksum plus conversation. A later step runs only while
            // nothing has been found.
            Attachment existing = findAttachment(account, attachment.getAttachmentId(), attachment.getMessageReferenceId());
            if (existing == null) {
                if (attachment.getThreadJid() != null && !attachment.getThreadJid().isEmpty()) {
                    existing = findAttachmentByMd5Sum(account, attachment.getMd5sum(), attachment.getMessageReferenceId(),
                            attachment.getThreadJid());
                }
                if (existing == null && attachment.getConversation() != null
                        && !attachment.getConversation().isEmpty()) {
                    existing = findAttachmentByConversation(account, attachment.getMd5sum(), attachment.getMessageReferenceId(),
                            attachment.getConversation());
                }
            }
            if (existing != null) {
                // Taking the existing id makes the save below overwrite that row instead of adding
                // a duplicate.
                attachment.setId(existing.getId());
                attachment.setMessageReferenceId(existing.getMessageReferenceId());
                // Size, date, preview flag and path are taken from the existing row only when it
                // has a value. For all other copied fields the existing row always wins.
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
            String attachmentDir = MediaUtils.attachmentDir;
            String path = attachment.getPath();
            // Encryption runs only when the path is non-empty and lies inside the attachment
            // directory. A path outside that directory is saved unchanged, and an empty path falls
            // through to the lookup of an already stored file.
            if (path != null && !path.isEmpty() && !attachmentDir.isEmpty()) {
                String attachmentId = attachment.getAttachmentId();
                if (attachmentId != null && !attachmentId.isEmpty() && path.startsWith(attachmentDir)) {
                    AttachmentController.prepare(context);
                    // A plain file inside the attachment directory is replaced by an encrypted copy
                    if (!path.endsWith(AttachmentController.encryptedExtension) && new File(attachmentDir).isDirectory()) {
                        // The encrypted file name comes from AttachmentController.getFileName, the
                        // same name the empty-path branch below looks for.
                        String encryptedPath = attachmentDir + "/" + AttachmentController.getFileName(context, attachment);
                        File file = new File(path);
                        File encryptedFile = new File(encryptedPath);
                        FileInputStream input = null;
                        FileOutputStream output = null;
                        CipherOutputStream cipherStream = null;
                        try {
                            input = new FileInputStream(file);
                            output = new FileOutputStream(encryptedFile);
                            Cipher cipher = CipherHelper.getCipher(attachment, Cipher.ENCRYPT_MODE);
                            long length = file.length();
                            // The count of trailing bytes is the file length modulo the cipher
                            // block size, or one full block when that is zero. With 16-byte
                            // blocks, a 100-byte file gets four bytes of value 4 and a 32-byte
                            // file gets sixteen bytes of value 16.
                            long padding = cipher.getBlockSize();
                            long remainder = length % padding;
                            if (remainder != 0L) {
                                padding = remainder;
                            }
                            cipherStream = new CipherOutputStream(output, cipher);
                            MediaUtils.copy(input, cipherStream);
                            // Each trailing byte holds the count itself, so the last byte of the
                            // decrypted stream gives the number of bytes to strip.
                            for (int i = 0; i < padding; i++) {
                                cipherStream.write((int) padding);
                            }
                            attachment.setPath(encryptedPath);
                            // The plain file is deleted only after the copy and the trailing bytes
                            // were written without an IOException.
                            file.delete();
                        } catch (IOException ex) {
                            // On any IOException the path is cleared, so the saved row points at
                            // no file and the plain file stays on disk.
                            attachment.setPath("");
                        } finally {
                            try {
                                if (input != null) {
                                    input.close();
                                }
                                // The cipher stream must be closed before the raw output, because
                                // closing it writes the final cipher block.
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
                String encryptedPath = attachmentDir + "/" + AttachmentController.getFileName(context, attachment);
                if (new File(encryptedPath).exists()) {
                    attachment.setPath(encryptedPath);
                } else {
                    String candidate = attachmentDir + "/" + MediaUtils.sanitizeFileName(attachment.getName(), true);
                    File file = new File(candidate);
                    if (file.exists()) {
                        String md5sum = attachment.getMd5sum();
                        String extension = MediaUtils.getExtension(candidate);
                        // For "photo.jpg" with extension "jpg" the base is "photo", so the next
                        // candidates are "photo(1).jpg", "photo(2).jpg", and so on.
                        String baseName = candidate.substring(0, candidate.length() - extension.length() - 1);
                        int index = 1;
                        // Look for a stored copy with the same checksum: name.ext, name(1).ext, name(2).ext, ...
                        while (file.exists()) {
                            // If no candidate has a matching checksum, the loop ends at the first
                            // missing name and the path stays empty. A null checksum on either
                            // side never matches.
                            String fileMd5 = MediaUtils.getMd5(candidate);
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
            if (!attachment.getPreviewBase64().isEmpty()) {
                ImageCache.getInstance(context).put(attachment, attachment.getPreviewBase64(), ImageMessage.EventType.IMAGE_FROM_CACHE);
            }
            // The preview is put in the image cache before clearTemporaryValues runs and before
            // the row is saved.
            attachment.clearTemporaryValues();
            database.saveAttachment(attachment);
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    public final Verification getVerification(final IdentityProvider provider, final UserInfo userInfo) {
        Verification verification = null;
        if(provider == null)
            return null;
        if(userInfo == null)
            return null;
        long providerId = provider.getId();
        long userId = userInfo.getId();
        try {
            QueryBuilder builder = database.verificationBox().query();
            builder.equal(Verification_.providerDataId, providerId);
            builder.and();
            builder.equal(Verification_.userDataId, userId);
            verification = (Verification) builder.build().d0();
        } catch (DbException ex) {
            database.onDbException(ex);
        }
        return verification;
    }

    public final void markMessageDeleted(Account account, String chatJid, String messageId, boolean isGroup) {
        if(messageId == null)
            return;
        if(messageId.isEmpty())
            return;
        Chat chat;
        if (isGroup) {
            // Group chats are found by jid. One-to-one chats are found through the user's stored
            // conversation; a missing user, an empty conversation or a failed lookup ends the call
            // silently.
            chat = findChatByJid(chatJid, account, false, false);
        } else {
            UserInfo userInfo = null;
            try {
                userInfo = findUserInfo(chatJid, account, false);
            } catch (AccountException ex) {}
            if (userInfo != null) {
                String conversation = userInfo.getConversation();
                if (conversation != null && !conversation.isEmpty()) {
                    try {
                        chat = findChatByConversation(conversation, account, false);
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
            // References are cleared before the text is blanked. The row itself is kept and only
            // flagged as deleted.
            clearMessageReferences(account, messageId);
            messageData.setDeleted(true);
            messageData.setMessage("");
            database.saveMessageData(messageData);
            if (account.getCompanyActive()) {
                MessageBus.getInstance().post(new MessageStatusMessage(messageData, MessageStatusMessage.EventType.UPDATED));
            }
        }
    }

    @Override
    public final void startAccountSync(final String lastHash) {
        // Runs on a new thread rather than on the handler.
        new Thread(new ExpireMessagesRunnable(ApiClient.this, lastHash)).start();
    }

    public final List<Verification> getVerifications(UserInfo userInfo) {
        // A null user gives an empty list. On a query failure the list from onQueryFailed is
        // returned.
        if(userInfo == null)
            return new ArrayList<>();
        long userId = userInfo.getId();
        List<Verification> verifications;
        try {
            QueryBuilder builder = database.verificationBox().query();
            builder.equal(Verification_.userDataId, userId);
            verifications = builder.build().find();
        } catch (DbException ex) {
            verifications = StringUtils.onQueryFailed(database, ex);
        }
        return verifications;
    }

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
                userInfo = findUserInfo(chatJid, account, false);
            } catch (AccountException ex) {}
            if (userInfo != null) {
                String conversation = userInfo.getConversation();
                if (conversation != null && !conversation.isEmpty()) {
                    try {
                        chat = findChatByConversation(conversation, account, false);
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
        // Each accepted event adds exactly one like. hasLiked is set only when the liker is the
        // account's own user.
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

    public final List<UserInfo> getUserInfos(Account account) {
        if(account == null)
            return new ArrayList<>();
        long accountId = account.getId();
        List<UserInfo> userInfos;
        try {
            QueryBuilder builder = database.userInfoBox().query();
            builder.equal(UserInfo_.accountDataId, accountId);
            userInfos = builder.build().find();
        } catch (DbException ex) {
            userInfos = StringUtils.onQueryFailed(database, ex);
        }
        return userInfos;
    }

    public final void updatePresence(Account account, String userJid, String presence) {
        StatusType status;
        // Mapping: "available" gives ONLINE, "unavailable" and "xa" give OFFLINE, "away" gives
        // AWAY, "dnd" gives BUSY. Any other value is ignored, and a null presence throws.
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
        // Offline users are removed from the map instead of stored as OFFLINE, so a repeated
        // offline event finds null here and is processed again.
        if (previousStatus == status) {
            return;
        }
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
                for (String chatJid : composingMap.keySet()) {
                    List<UserInfo> composingUsers = composingMap.get(chatJid);
                    Chat chat = findChat(account, chatJid);
                    if (composingUsers != null && chat != null && account.getCompanyActive()) {
                        for (UserInfo composingUser : composingUsers) {
                            // A user appears at most once per list because updateComposing never
                            // adds duplicates, so the search stops at the first match.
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
            // The account's own status is updated only for non-offline states, so going offline
            // keeps the last stored status.
            if (userJid.equals(account.getJid()) && status != StatusType.OFFLINE) {
                account.setStatus(status);
                database.saveAccount(account);
            }
            // The presence event is posted only when the user is known locally and the company is
            // active.
            if (account.getCompanyActive()) {
                MessageBus.getInstance().post(new PresenceMessage(userInfo, status));
            }
        }
    }

    public final ArrayList<Verification> getAllVerifications(final UserInfo userInfo) {
        final ArrayList<Verification> verifications = new ArrayList<>();
        if(userInfo == null)
            return verifications;
        final List<Verification> localVertifications = getVerifications(userInfo);
        if(localVertifications != null)
            verifications.addAll(localVertifications);
        final Company company = findCompany(userInfo.getCompanyId());
        if(company != null) {
            // Own and company verifications are concatenated without removing duplicates.
            final List<Verification> companyVerifications = getCompanyMembers(company);
            if(companyVerifications != null)
                verifications.addAll(companyVerifications);
        }
        return verifications;
    }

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
                    userInfo = findUserInfo(chatJid, account, false);
                } catch (AccountException ex) {}
                if (userInfo != null) {
                    String conversation = userInfo.getConversation();
                    if (conversation != null && !conversation.isEmpty()) {
                        try {
                            chat = findChatByConversation(conversation, account, false);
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
            // Answers are taken only from users the request targets. A user who already answered
            // is refused unless the payload allows multiple answers.
            if(!payload.isTargetedByRequest(answererJid))
                return;
            if(!payload.getAnswersForJid(answererJid).isEmpty() && !payload.isMultiAnswer())
                return;
            // A single "accepted" answer to a verification request also calls findUserInfo for the
            // answerer with true as the last argument.
            if (messageType == MessageType.REQUEST_VERIFICATION && answers.size() == 1 && answers.get(0).equals("accepted")) {
                try {
                    findUserInfo(answererJid, account, true);
                } catch (AccountException ex) {}
            }
            for (String answerText : answers) {
                MessagePayloadAnswer answer = createPayloadAnswer(account, payload, answererJid, answerText);
                if (answer != null) {
                    try {
                        // A DbException on one answer is reported, but that answer is still
                        // attached to the payload. The payload is saved once after all answers.
                        database.messagePayloadAnswerBox().put(answer);
                    } catch (DbException ex) {
                        database.onDbException(ex);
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
}
