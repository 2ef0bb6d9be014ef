package com.rensator.android.library;
import android.content.Context;
import android.os.Handler;
import app.emoji.AppPreferences;
import app.emoji.MessageBus;
import app.media.CipherHelper;
import app.media.MediaUtils;
import app.media.TaskExecutor;
import app.store.DatabaseManager;
import com.rensator.android.library.messages.ChatStatusMessage;
import com.rensator.android.library.messages.DisclaimerUpdateMessage;
import com.rensator.android.library.messages.MessageStatusMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.ChatDisclaimer;
import com.rensator.android.library.model.ChatDisclaimer_;
import com.rensator.android.library.model.ChatMember;
import com.rensator.android.library.model.DisclaimerData;
import com.rensator.android.library.model.IdentityProvider;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.model.MessagePayload;
import com.rensator.android.library.model.MessagePayloadAnswer;
import com.rensator.android.library.model.MessagePayloadOption;
import com.rensator.android.library.model.MessagePayloadOption_;
import com.rensator.android.library.model.MessagePayloadUser;
import com.rensator.android.library.model.UserInfo;
import com.rensator.android.library.model.UserInfo_;
import com.rensator.android.library.model.Verification;
import com.rensator.android.library.xmpp.XmppConnection;
import com.rensator.android.library.xmpp.extensions.AcceptedExtension;
import com.rensator.android.library.xmpp.extensions.AnswerExtension;
import com.rensator.android.library.xmpp.extensions.DeletedExtension;
import com.rensator.android.library.xmpp.extensions.LikedExtension;
import com.rensator.android.library.xmpp.extensions.RejectedExtension;
import config.AppConfig;
import errors.AccountException;
import errors.ApiException;
import io.objectbox.exception.DbException;
import io.objectbox.query.QueryBuilder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import listeners.ChatListener;
import listeners.ChatListener2;
import org.jivesoftware.smack.packet.ExtensionElement;
import types.ChatType;
import types.PayloadType;
import util.StringUtils;

/**
 * Bridges server calls made through apiClient with the local database. Most chat and payload
 * updates are synchronized on this instance, so message handlers running on different threads do
 * not interleave their reads and writes.
 */
public final class ApiClient implements ChatListener2, ChatListener {
    public int unreadCount;
    public MessageQueueRunnable pendingSaveTask;
    public MessageQueueRunnable delayedSaveTask;
    public boolean connected = false;
    public boolean syncing = false;
    public final Context context;
    public final AppPreferences preferences;
    public final DatabaseManager database;
    public final Handler handler;
    public final HashMap presenceMap;
    /**
     * Maps a chat JID to the list of user JIDs currently composing in it. Every access goes
     * through synchronized (composingMap).
     */
    public final HashMap composingMap;
    public final ApiClient2 apiClient;

    /**
     * The checksum is recomputed and stored only after the server accepts the token. Persisting
     * follows it, so the stored checksum matches the new 2FA state.
     */
    public final boolean addTwoFactorToken(String userJid, String idpId, String token) {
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
     * Resolves a chat for a conversation JID, trying the local copy first unless onlyLocal is set.
     * The server is tried up to 8 times, about 50 ms apart. This gives up early on executor
     * shutdown or lost network, so the worst case is roughly 7 sleeps, about 350 ms, plus request
     * time.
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

        // The fetched chat is mapped through its user info to the locally stored chat. Disclaimers
        // and whiteboard state from the server copy are merged into it, and the local chat is what
        // gets returned. If user info exists but no local chat does, the result is null even
        // though the fetch succeeded.
        if (chat != null) {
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
                return chat2;
            }
        }

        return chat;
    }

    /**
     * Processing stops at the first LikedExtension or DeletedExtension; any extensions after it in
     * the array are ignored. Accepted, Rejected and Answer extensions do not stop the loop, so one
     * stanza can record several answers.
     */
    public final void handleExtensions(Account account, String threadJid, String messageId, boolean fromBuffer, ExtensionElement... extensions) {
        for (ExtensionElement element : extensions) {
            if (element instanceof LikedExtension) {
                final LikedExtension liked = (LikedExtension) element;
                this.setMessageLiked(account, threadJid, messageId, liked.userJid, fromBuffer);
                // Returning here means a like and an answer carried in the same stanza are never
                // both applied.
                return;
            }
            if (element instanceof DeletedExtension) {
                final DeletedExtension del = (DeletedExtension) element;
                this.deleteMessage(account, messageId, del.userJid, fromBuffer);
                // Returning here means a delete also ends processing; later extensions would apply
                // to a message that has just been removed.
                return;
            }
            if (element instanceof AcceptedExtension) {
                final String accepted = ((AcceptedExtension) element).userJid;
                if (accepted != null) {
                    final ArrayList items = new ArrayList();
                    items.add("accepted");
                    this.answerRequest(threadJid, messageId, accepted, account, fromBuffer, items);
                    // Loop through other extensions
                }
            }
            else if (element instanceof RejectedExtension) {
                final String rejected = ((RejectedExtension) element).userJid;
                if (rejected != null) {
                    final ArrayList items2 = new ArrayList();
                    items2.add("rejected");
                    this.answerRequest(threadJid, messageId, rejected, account, fromBuffer, items2);
                    // Loop through other extensions
                }
            }
            else if (element instanceof AnswerExtension) {
                final AnswerExtension answer = (AnswerExtension) element;
                final String from = answer.userJid;
                final List items3 = answer.answers;
                if (from != null && items3 != null) {
                    this.answerRequest(threadJid, messageId, from, account, fromBuffer, items3);
                    // Loop through other extensions
                }
            }
        }
    }

    /**
     * Messages without a room id are ignored; the payload is created or reused only when one is
     * present.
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
     * Same retry scheme as loadChat, 8 tries about 50 ms apart, but keyed by group or user JID. A
     * fetched chat is only returned if it could be saved locally.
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
        // Whatever came back from the fetch is known to the server. The flag is set before saving
        // so the stored row reflects it.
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
     * Returns false without a request when email registration is disabled. A String result is
     * treated as failure. A response whose message says the user already exists becomes an
     * ApiException with code -32102 instead of false.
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
     * Links a disclaimer to a chat at most once, keyed by the pair (disclaimer id, chat id).
     * Returns true only when a new link was created. A failed lookup counts as "no link", so a new
     * one is created.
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
            this.database.handleDbException(e);
            chatDisclaimer = null;
        }

        if (chatDisclaimer == null) {
            chatDisclaimer = new ChatDisclaimer();
            chatDisclaimer.setChat(chat);
            chatDisclaimer.setDisclaimer(disclaimerData);
            try {
                this.database.getChatDisclaimerBox().put(chatDisclaimer);
            } catch (DbException e) {
                this.database.handleDbException(e);
            }

            chat.addDisclaimer(chatDisclaimer);
            saveChat(chat);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the list held in composingMap itself when one exists, so changes to it show up in
     * the map. The empty fallback list is not stored in the map.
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
     * Needs a private chat, a live connection and a roster entry for the contact. Hiding is done
     * on the server first. The chat is marked blocked only if hiding succeeded, otherwise nothing
     * changes.
     */
    public final boolean hideAndBlockChat(Chat chat) {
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

        // A payload without an id has not been stored yet. The check must come before
        // saveMessagePayload, which gives it an id. The return value tells the caller whether this
        // update is new rather than a repeat.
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
     * The server call needs the conversation id from the local user info. Without it the method
     * returns false and makes no request. Local attachment files are deleted only after the server
     * confirms the chat is hidden.
     */
    public final boolean hideConversation(Chat chat) {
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
     * Rejects unsaved entities (id below 1), empty JIDs and existing memberships. A non-group chat
     * can only hold the user whose JID matches the chat JID. The chat itself is not saved here;
     * callers must call saveChat, as addMembers does.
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
            this.database.getChatMemberBox().put(chatMember);
        } catch (DbException e) {
            this.database.handleDbException(e);
        }

        chat.addMember(chatMember);

        return true;
    }

    // Get co workers
    public final ArrayList getCoWorkers(Account account, boolean descending, int pageNumber) {
        // Can't load co workers for private accounts
        if (account.isPrivateAccount()) {
            return new ArrayList();
        }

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
     * Does nothing during executor shutdown or when the user is not a member. The chat's in-memory
     * member list is not changed here.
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
            this.database.handleDbException(e);
        }
    }

    /**
     * Checks the limit before calling the server. For example, 3 existing members plus 2 new ones
     * against a limit of 4 is refused. Members are added locally only after the server reports
     * success.
     */
    public final boolean addMembers(Chat chat, List<UserInfo> members) {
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
                MessageBus.getInstance().post2(new ChatStatusMessage(chat, ChatStatusMessage.EventType.MEMBERS_UPDATED));
            }
        }

        return addedMember;
    }

    /**
     * A stored id of 0 means no account was remembered. In that case, or when the remembered
     * account no longer exists, the first stored account is used and remembered instead.
     */
    public final Account getLastUsedAccount() {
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
     * After the server removes the verification, the matching local verification is removed from
     * every stored account's user, not just one. Then the state is persisted.
     */
    public final boolean removeVerification(IdentityProvider identityProvider) {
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
                    this.database.handleDbException(e);
                }
            }

            this.persist(true);
        }

        return removed;
    }

    public final boolean canLikeMessage(Account account, MessageData messageData, String userJid) {
        PayloadType payloadType = PayloadType.MESSAGE_LIKED;

        synchronized (this) {
            if (userJid != null) {
                MessagePayload payload = getOrCreatePayload(account, messageData, payloadType);
                if (payload == null) return false;

                // Same ordering as in handleUsersUpdate: newness is read before saving. A second
                // like by the same user on the same message finds both rows already stored and
                // returns false.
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
     * Without forceLoading, a local copy is returned when there is one. Otherwise all disclaimers
     * for the conversation are fetched. Group chats use the chat JID; private chats use the
     * conversation id and give null without one.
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
            final DisclaimerData disclaimerData = findDisclaimerById(disclaimerId);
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

        // Every fetched disclaimer is stored, attached and announced, not only the requested one.
        // The return value is null when the requested id is not among them.
        for (final DisclaimerData disclaimer : disclaimers) {
            // Get local id if disclaimer is fetched from the API
            if (forceLoading) {
                // Reusing the local id makes the put below update the existing row instead of
                // inserting a second copy.
                DisclaimerData disclaimerData = findDisclaimerById(disclaimerId);
                if (disclaimerData != null) {
                    disclaimer.setId(disclaimerData.getId());
                }
            }

            // Set company name in DisclaimerData
            if (chat.isMultiUserChat()) {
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
                    this.database.handleDbException(e);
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
                this.database.handleDbException(e);
            }

            if (disclaimerId.equals(disclaimer.getDisclaimerId())) {
                fetchedDisclaimer = disclaimer;
            }

            // Attach disclaimer to the chat
            attachDisclaimer(disclaimer, chat);

            // Post message on the MessageBus
            MessageBus.getInstance().post2(new DisclaimerUpdateMessage(disclaimer, chat));
        }

        return fetchedDisclaimer;
    }

    /**
     * Debounces saves. Each call cancels the pending run and restarts the timer, so a burst of
     * calls leads to one run 16 ms after the last call, or 2000 ms when media is involved.
     */
    public final synchronized void scheduleDelayedSave(boolean media) {
        if (this.delayedSaveTask == null) {
            this.delayedSaveTask = new MessageQueueRunnable(this, 0);
        } else {
            this.handler.removeCallbacks(this.delayedSaveTask);
        }
        this.handler.postDelayed(this.delayedSaveTask, media ? 2000L : 16L);
    }

    public final synchronized void handleRequest(Account account, MessageData messageData) {
        List<MessagePayloadOption> payloadOptions = messageData.getPayloadOptions();
        if (payloadOptions == null) {
            return;
        }

        MessagePayload payload = getOrCreatePayload(account, messageData, PayloadType.REQUEST);
        if (payload == null) return;

        payload.setMultiAnswer(messageData.isMultiAnswer());

        payload.setQuestionStyle(messageData.getQuestionStyle());

        // Option names are compared in encrypted form. This only finds a match if encryptDefault
        // gives the same output for the same name every time. An option already stored for this
        // payload is skipped, so a resent request does not duplicate its options.
        for (MessagePayloadOption messagePayloadOption : payloadOptions) {
            // Use encrypted names to search for possible options
            String encryptedOptionName = CipherHelper.encryptDefault(messagePayloadOption.getName());

            // For a payload that has not been saved yet, no stored option can match this id, so
            // every option is added.
            final long payloadId = payload.getId();
            MessagePayloadOption possibleOldOption;
            try {
                QueryBuilder builder = this.database.getPayloadOptionBox().query();
                builder.equal(MessagePayloadOption_.payloadDataId, payloadId);
                builder.and();
                builder.equal(MessagePayloadOption_.name, encryptedOptionName);
                possibleOldOption = (MessagePayloadOption) builder.build().findFirst();
            } catch (DbException e) {
                this.database.handleDbException(e);
                possibleOldOption = null;
            }
            if (possibleOldOption != null) {
                continue;
            }

            messagePayloadOption.setPayload(payload);

            try {
                this.database.getPayloadOptionBox().put(messagePayloadOption);
            } catch (DbException e) {
                this.database.handleDbException(e);
            }
            payload.addMessagePayloadOption(messagePayloadOption);
        }

        this.database.saveMessagePayload(payload);

        // Answers are not checked for duplicates here; each one goes through createPayloadAnswer.
        // ANSWERED is posted whenever the list is present, even if it is empty.
        List<MessagePayloadAnswer> payloadAnswers = messageData.getPayloadAnswers();
        if (payloadAnswers != null) {
            for (MessagePayloadAnswer answer : payloadAnswers) {
                MessagePayloadAnswer payloadAnswer = createPayloadAnswer(account, payload, answer.getUserJid(), answer.getAnswer());
                if (payloadAnswer == null) continue;

                try {
                    this.database.getPayloadAnswerBox().put(payloadAnswer);
                } catch (DbException e) {
                    this.database.handleDbException(e);
                }
                payload.addMessagePayloadAnswer(payloadAnswer);
            }
            this.database.saveMessagePayload(payload);

            if (account.getCompanyActive()) {
                MessageBus.getInstance().post2(new MessageStatusMessage(messageData, MessageStatusMessage.EventType.ANSWERED));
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
}
