package com.rensator.android.library;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import app.config.AppConfig;
import app.emoji.AccountFeatures;
import app.emoji.AppPreferences;
import app.emoji.ImageCache;
import app.emoji.MessageBus;
import app.errors.AccountException;
import app.errors.ApiException;
import app.errors.InvalidAttachmentException;
import app.listeners.ChatListener;
import app.listeners.ChatListener2;
import app.media.CipherHelper;
import app.media.MediaUtils;
import app.media.TaskExecutor;
import app.store.DatabaseManager;
import app.style.ThemeConfig;
import app.text.TextUtil;
import app.theme.ThemeHelper;
import app.types.ChatType;
import app.types.ChecksumStatus;
import app.types.ItemKind;
import app.types.MessageStatus;
import app.types.MessageType;
import app.types.PayloadType;
import app.types.StatusType;
import app.types.UserType;
import com.rensator.android.library.controllers.LifespanController;
import com.rensator.android.library.messages.ImageMessage;
import com.rensator.android.library.messages.MessageStatusMessage;
import com.rensator.android.library.messages.PresenceMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Attachment;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.model.MessagePayload;
import com.rensator.android.library.model.MessagePayloadAnswer;
import com.rensator.android.library.model.MessagePayloadUser;
import com.rensator.android.library.model.MessagePayloadUser_;
import com.rensator.android.library.model.ThemeData;
import com.rensator.android.library.model.UserInfo;
import com.rensator.android.library.xmpp.XmppConnection;

import io.objectbox.exception.DbException;
import io.objectbox.query.QueryBuilder;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Presence;

public final class ApiClient implements ChatListener2, ChatListener {

    public static ApiClient instance;

    public boolean running = false;
    public boolean connected = false;
    public boolean active = false;

    public final Context context;
    public final AppPreferences preferences;
    public final DatabaseManager database;
    public final Handler handler;
    public final HashMap presenceMap;
    public final ApiClient2 apiClient;

    /**
     * Returns an empty list for a null account or no item kinds. The offset is sent as the page
     * number, with 20 items per page. Parsed server results are first collected and then replaced
     * by local objects in the same order.
     */
    public final ArrayList searchAccount(Account account, String searchStr, int offset, List itemKindList) {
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
                if (resultMap.get("type") instanceof String) {
                    String type = (String) resultMap.get("type");
                    // Message-like types become messages and "user" becomes a user. Every other
                    // typed result is dropped.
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
        for (Object item : arrayList3) {
            if (item instanceof MessageData) {
                MessageData chatMessage = (MessageData) item;
                Chat chat;
                // The thread jid wins over the conversation. A message with neither, or with no
                // local chat, is dropped.
                if (!chatMessage.getThreadJid().isEmpty()) {
                    chat = findChatByJid(chatMessage.getThreadJid(), account, false, false);
                } else if (!chatMessage.getConversation().isEmpty()) {
                    try {
                        chat = findChat(chatMessage.getConversation(), account, false);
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
                    // Server chats are only used to find the local copy. Chats not stored locally
                    // are left out.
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
                    // A user result is returned as the chat of its conversation. Lookup failures
                    // drop the item silently.
                    localUserInfo = fetchUserInfo(userInfo.getJid(), account, false);
                } catch (AccountException e) {
                }
                if (localUserInfo != null) {
                    Chat chat = null;
                    try {
                        chat = findChat(localUserInfo.getConversation(), account, false);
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
                // Attachments are stored locally before they are returned.
                saveAttachment(attachment, account);
                arrayList.add(attachment);
            }
        }
        return arrayList;
    }

    public final boolean selectAccount(Account account) {
        if (account == null) {
            return false;
        }
        // The client is disconnected under its own lock before the new account id is stored.
        synchronized (this) {
            disconnect(false);
        }
        long id = account.getId();
        preferences.putLongSetting(id, ".account_last_used");
        // The result is whatever persist reports.
        return persist(true);
    }

    /**
     * A payload of the given type is created and attached to the message only if none exists yet.
     * The new payload is not saved here.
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

    public final void runChatTask(Chat chat, boolean flag) {
        // Each call starts a new thread.
        new Thread(new androidx.lifecycle.c0_2(this, chat, flag, 1)).start();
    }

    /**
     * Does nothing while TaskExecutor is disabled. The account must not be null.
     */
    public final void applyAccountTheme(Account account) {
        if (TaskExecutor.isDisabled()) {
            return;
        }
        String themeId = account.getThemeId();
        ThemeData themeData;
        if (themeId != null && !themeId.isEmpty()) {
            themeData = getTheme(themeId, false);
        } else {
            themeData = null;
        }
        // Reload the theme when the account reports a newer one than the cached copy
        if (themeData != null && account.getThemeModified().getTime() > themeData.getModified().getTime()) {
            themeData = getTheme(themeId, true);
        }
        if (themeData != null && account.getFeatureCustomTheme()) {
            ThemeHelper.applyTheme(new ThemeConfig(themeData));
        } else {
            // The default theme is restored when there is no theme id, no theme data, or no
            // custom-theme feature.
            ThemeHelper.resetTheme(true);
        }
    }

    /**
     * Returns the stored answer or a new unsaved one. The user is attached only if it is missing
     * and can be found. messagePayload must not be null.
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
        // The stored answer is matched by its encrypted text, so the search value goes through the
        // same encryption.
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
     * Builds, stores and returns an outgoing message. Returns null when the chat is null or
     * closed, or when its account or user is missing or throws.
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
        // Attachment messages start as QUEUEING. Plain messages are QUEUED from the start.
        MessageStatus messageStatus = MessageStatus.QUEUED;
        if (list != null && !list.isEmpty()) {
            messageData.setType(MessageType.ATTACHMENT);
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
        // The message is saved before its attachments so they link to a stored message.
        databaseManager.saveMessageData(messageData);
        if (list != null && !list.isEmpty()) {
            // Attachments that already have a server id are copied instead of uploaded again
            Iterator iterator = list.iterator();
            boolean hasUploaded;
            // If any attachment already has a server id, every attachment in the list is copied,
            // even those without one. Only when none has an id are the originals updated in place
            // and given previews.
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
                    // Group chats link attachments by thread jid. All other chat types link them
                    // by conversation.
                    if (chat.getType() == groupType) {
                        copy.setThreadJid(chat.getJid());
                    } else {
                        copy.setConversation(getConversation(chat));
                    }
                    databaseManager.saveAttachment(copy);
                    messageData.addAttachment(copy);
                    arrayList.add(copy);
                }
                // The caller's list is emptied and refilled with the stored copies, so it must be
                // mutable, and afterwards it no longer holds the objects passed in.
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
                    // A missing md5 sum is computed from the file at the path. It also keys the
                    // cached preview below.
                    if (next.getMd5sum() == null || next.getMd5sum().isEmpty()) {
                        next.setMd5sum(MediaUtils.computeMd5(next.getPath()));
                    }
                    next.setDate(new Date());
                    next.setAccount(account);
                    int attachmentType = TextUtil.getAttachmentType(next.getMime());
                    // Only types 1 and 2 get a preview. Type 2 uses the video store and type 1 the
                    // image store.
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
                            // The reservation is 512 × 4 × 384 = 786,432 bytes. Each branch
                            // releases that same amount before returning a store thumbnail or
                            // decoding the file. A failed reservation means no preview.
                            if (!MediaUtils.allocateMemory(width, 4, height)) {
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
                                    // The cursor is closed on both the found and the not-found
                                    // paths. When the media store has a thumbnail, the file itself
                                    // is never decoded.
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
                                // The reservation is released before this decode rather than held
                                // through it.
                                bitmap = MediaUtils.loadScaledBitmap(512, 384, path);
                            }
                        }
                        if (bitmap != null) {
                            next.setHasPreview(true);
                            ImageCache imageCache = ImageCache.getInstance(context);
                            ImageMessage.EventType eventType = ImageMessage.EventType.IMAGE_FROM_CACHE;
                            String md5sum = next.getMd5sum();
                            String imagePath = imageCache.getImagePath(md5sum);
                            // The preview is written as PNG to a path keyed by the md5 sum, so the
                            // md5 must be set before this point. The cache event is posted only
                            // when the write succeeds, but hasPreview is already true either way.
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
            // An attachment message stays QUEUEING while its attachments are stored and becomes
            // QUEUED only here, after every one of them has been saved.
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
        // A last-message time of 0 counts as unset and is always replaced. Otherwise it only moves
        // forward, and the chat is marked seen only then. The chat is saved only when it was
        // changed.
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
        // The created event is posted only for accounts whose company is active.
        if (account.getCompanyActive()) {
            MessageBus.getInstance().post(new MessageStatusMessage(messageData, MessageStatusMessage.EventType.CREATED));
        }
        if (messageData.hasLifespan()) {
            if (messageData.isExpired()) {
                // A lifespan that has already passed returns null after the message, its
                // attachments and the chat are stored, and nothing is scheduled.
                return null;
            }
            LifespanController.scheduleMessage(context, messageData);
        }
        scheduleDelayedSave(false);
        return messageData;
    }

    public final boolean isVersionSupported() {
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
     * Returns the stored entry for this payload and user, or a new one that is not saved here.
     * messagePayload must not be null.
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
     * Returns false when TaskExecutor is disabled, when the account or its user is missing, or
     * when nothing was sent. A null status is treated as ONLINE.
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
            // Presence is sent only when the connection is in state 1 and is both connected and
            // authenticated. Otherwise the method returns false, and neither the server status nor
            // the presence map changes.
            if (xmppConnection != null && xmppConnection.state == 1
                    && (abstractXMPPConnection = xmppConnection.connection) != null
                    && abstractXMPPConnection.isConnected() && xmppConnection.connection.isAuthenticated()) {
                Presence presence = new Presence(Presence.Type.available);
                presence.setLanguage("en");
                presence.setPriority(1);
                if (statusType == StatusType.ONLINE) {
                    presence.setMode(Presence.Mode.available);
                } else if (statusType == StatusType.AWAY) {
                    presence.setMode(Presence.Mode.away);
                } else if (statusType == StatusType.BUSY) {
                    presence.setMode(Presence.Mode.dnd);
                } else {
                    // Any status other than the four handled here sends nothing and returns false.
                    if (statusType != StatusType.OFFLINE) {
                        sent = false;
                        break send;
                    }
                    // Offline is sent as an available presence in extended-away mode with the
                    // "mobile-offline" status, not as an unavailable presence.
                    presence.setMode(Presence.Mode.xa);
                    presence.setStatus("mobile-offline");
                }
                try {
                    // A lost connection during sending is handed to the connection, and the
                    // presence still counts as sent.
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
        // The server is updated only when the status differs and updateServer is set. Only OFFLINE
        // can reach the "xa" branch, because other statuses returned false above.
        if (account.getStatus() != statusType && updateServer) {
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
            // The local status is stored only when the server answers with a non-null, non-String
            // result.
            if (result != null && !(result instanceof String)) {
                account.setStatus(statusType);
                database.saveAccount(account);
            }
        }
        if (account.getCompanyActive()) {
            synchronized (presenceMap) {
                // Offline users are removed, so the map holds only users with a shown status.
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
     * Skips the account's own user, users without a conversation, and users that already have a
     * chat. The account must not be null.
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
        // The chat is closed when the user is neither an invite user nor active.
        chat.setClosed(!userInfo.isInviteUser() && !userInfo.isActive());
        saveChat(chat);
    }

    public final ArrayList getOtherContacts(Account account, boolean descending, int page) {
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
                    // On equal modified times the local copy is kept. Newer and unknown users are
                    // fetched in one batch.
                    if (userInfo.getModified().getTime() > userInfo2.getModified().getTime()) {
                        arrayList2.add(userInfo.getJid());
                        continue;
                    }
                    // Up-to-date local users come first in the result, followed by the fetched
                    // ones.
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
            // Users without a local chat are left out of the result.
            Chat chat = getChatForUser(account, userInfo3.getJid());
            if (chat != null) {
                arrayList3.add(chat);
            }
        }
        return arrayList3;
    }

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
        // The update runs after 16 ms on the handler, using the account jid captured here.
        handler.postDelayed(new w.a_2(8, this, chat, jid), 16L);
    }

    public final synchronized void deleteStoredFiles() {
        String storageDir = MediaUtils.storageDir;
        // An empty storage path does nothing.
        if (storageDir.isEmpty()) {
            return;
        }
        File[] files = new File(storageDir).listFiles();
        if (files != null) {
            for (File file : files) {
                // The device id file is kept
                if (!file.getName().endsWith(".deviceId")) {
                    // Only top-level entries are touched. A directory that is not empty is not
                    // removed by File.delete.
                    file.delete();
                }
            }
        }
    }
}
