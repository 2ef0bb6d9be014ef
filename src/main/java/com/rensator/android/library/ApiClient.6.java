package com.rensator.android.library;
import android.content.Context;
import android.os.Handler;
import app.emoji.MessageBus;
import com.rensator.android.library.messages.ChatStatusMessage;
import com.rensator.android.library.messages.DisclaimerUpdateMessage;
import com.rensator.android.library.messages.UserStatusMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.ChatDisclaimer;
import com.rensator.android.library.model.ChatMember;
import com.rensator.android.library.model.DisclaimerData;
import com.rensator.android.library.model.IdentityProvider;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.model.MessagePayload;
import com.rensator.android.library.model.MessagePayloadAnswer;
import com.rensator.android.library.model.MessagePayloadUser;
import com.rensator.android.library.model.UserInfo;
import com.rensator.android.library.xmpp.XmppConnection;
import com.rensator.android.library.xmpp.extensions.AcceptedExtension;
import com.rensator.android.library.xmpp.extensions.AnswerExtension;
import com.rensator.android.library.xmpp.extensions.RejectedExtension;
import config.AppConfig;
import enums.ChatMemberType;
import enums.ChatType;
import enums.MessageType;
import enums.PayloadType;
import enums.UserType;
import exception.AccountException;
import exception.ApiException;
import io.objectbox.exception.DbException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import listener.ChatListener;
import listener.ChatListener2;
import login.SamlLoginResult;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import app.store.DatabaseManager;
import app.text.TextUtil;
import app.media.MediaUtils;
import app.media.TaskExecutor;

/**
 * The synchronized methods share the instance lock, so saving chats and handling payload messages
 * never run at the same time on one instance.
 */
public final class ApiClient implements ChatListener2, ChatListener {

    /**
     * Maximum number of identity provider requests per lookup.
     */
    private static final int MAX_RETRY = 8;

    // ApiClient instance variables
    public final Context context;
    public final DatabaseManager database;
    public final HashMap composingMap;

    public int unreadCount;

    public boolean running = false;
    public boolean paused = false;
    public boolean stopped = false;

    public final Handler handler;

    public final ServerApi apiClient;

    /**
     * Stores or merges a chat received from the server. Returns false when the chat is null, has
     * an empty JID, its account cannot be resolved, or its one-to-one user cannot be fetched.
     * Change and status messages are posted only for accounts whose company is active.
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

            chatData.setLastSynchronization(new Date(System.currentTimeMillis()));

        } else {

            // The stored id is copied first so the later put overwrites the existing row instead
            // of adding a second one, and so every getId() lookup below hits this chat.
            chatData.setId(existingChatData.getId());

            // Take over last synchronization from existing chat
            if(chatData.getLastSynchronization().getTime() <= 0) {

                chatData.setLastSynchronization(existingChatData.getLastSynchronization());
            }

            // Each check is skipped once an earlier one has set update, so only the first
            // difference is looked at. Adding a comparison with a side effect behind !update would
            // make that side effect depend on the order of the checks.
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

            if(!update &&
                    chatData.isClosed() != existingChatData.isClosed()) {

                // For one-to-one chats the closed state is recomputed below from the conversation
                // user, so only groups are compared here.
                if(chatData.getType() == ChatType.GROUP) {

                    // Closed status only counts for groups

                    update = true;
                }
            }

            // Unlike the checks above, this one has no !update guard. The message deletion must
            // run whenever the history setting flips, even after another field already marked the
            // chat changed. It relies on the id copied from the stored chat a few lines earlier.
            if(chatData.isShowMessageHistory() != existingChatData.isShowMessageHistory()) {

                database.deleteMessagesOfChat(chatData.getId());

                update = true;
            }

            // Keep SIP ID

            String chatSipId = chatData.getSipId();
            String existingChatSipId = existingChatData.getSipId();
            // A null incoming SIP ID means the value was not sent, so the stored one is kept. Only
            // a non-null value that differs counts as a change.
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

                if(!update && chatData.isWhiteboard() != existingChatData.isWhiteboard()) {

                    update = true;
                }
            }
        }

        // A new chat is stored here, before the user, disclaimer and member steps, because those
        // steps query by getId(). Changes made to a new chat after this point (closed, subject,
        // company, blocked) are not put again further down.
        if(newChat) {

            try {
                database.chatBox().put(chatData);
            } catch(DbException e) {
                database.handleDbException(e);
            }
        }

        UserInfo conversationUser = null;

        if(!chatData.isMultiUserChat()) {

            conversationUser = chatData.getConversationUser();
            if(conversationUser != null) saveUserInfo(conversationUser);

            // Check conversation user

            try {

                // A failure to resolve the account deletes the local user and aborts with false.
                // For a new chat the chat row was already stored above and stays.
                conversationUser = fetchUserInfo(chatData.getJid(), account, false);

            } catch(AccountException accountException) {

                deleteUser(account, chatData.getJid());
                return false;
            }

            // This also returns false after a new chat has already been stored. The rest of the
            // method relies on conversationUser being non-null for one-to-one chats.
            if(conversationUser == null) return false;

            // Update user type

            boolean updateUser = false;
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

                conversationUser.setHidden(chatData.isHidden());
                update = true;

                // Also store the user

                updateUser = true;
            }

            if(updateUser) {

                database.putUserInfo(conversationUser);

                if(account.getCompanyActive()) {

                    MessageBus.getInstance().post(new UserStatusMessage(conversationUser, UserStatusMessage.EventType.UPDATED));
                }
            }

            // A chat counts as closed only when the user is neither an invite user nor active. For
            // example, an inactive invite user still leaves the chat open.
            boolean closed = false;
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

            // For one-to-one chats the subject always follows the user's display name and
            // overrides any subject from the server.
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
        // A null disclaimer list skips the whole section, including removal. An empty list instead
        // removes every disclaimer linked to this chat.
        if(disclaimerDataList != null) {

            ArrayList<String> disclaimerIdList = new ArrayList<>();

            for(DisclaimerData disclaimerData : disclaimerDataList) {

                String disclaimerId = disclaimerData.getDisclaimerId();
                if(disclaimerId == null || disclaimerId.isEmpty()) continue;

                if(!disclaimerIdList.contains(disclaimerId)) disclaimerIdList.add(disclaimerId);

                DisclaimerData newDisclaimerData = getDisclaimer(disclaimerId, chatData, account, false);

                if(newDisclaimerData != null) {

                    // The first lookup passes false. When its modified value differs from the one
                    // in the chat data, the disclaimer is fetched again with true.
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

            // Collects disclaimers linked to this chat in the database that are no longer listed
            // in the incoming data.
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

            if(!chatDisclaimerDisclaimerIdRemoveList.isEmpty()) {

                for(String disclaimerId : chatDisclaimerDisclaimerIdRemoveList) {

                    DisclaimerData disclaimerData = findDisclaimer(disclaimerId);
                    if(disclaimerData == null) continue;

                    // Clear disclaimer text for the chats it is removed from

                    disclaimerData.setDisclaimer("");

                    // This removes every link of the disclaimer, not only the one to this chat. An
                    // update message is posted for each linked chat before its link is deleted. A
                    // chat whose account cannot be resolved gets no message but is still unlinked.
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

                ArrayList<UserInfo> userInfos = getUserInfos(chatData.getMemberJids(), account, false);
                // When no member users can be resolved, the members are synced instead of added
                // one by one.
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
                    database.chatMemberBox().put(chatMember);
                } catch(DbException e) {
                    database.handleDbException(e);
                }
            }
        }

        if(newChat) {

            // New chats that are hidden or blocked are stored without announcing them.
            if(!chatData.isHidden() && !chatData.isBlocked()) {

                if(account.getCompanyActive()) {

                    MessageBus.getInstance().post(new ChatStatusMessage(chatData, ChatStatusMessage.EventType.NEW));
                }
            }

        } else {

            if(update) {

                try {
                    database.chatBox().put(chatData);
                } catch(DbException e) {
                    database.handleDbException(e);
                }

                if(account.getCompanyActive()) {

                    MessageBus.getInstance().post(new ChatStatusMessage(chatData, ChatStatusMessage.EventType.UPDATED));
                }
            }
        }

        // Runs last because the steps above still read the incoming chat's values. The method
        // returns true even when a database error was handled along the way.
        chatData.clearTemporaryValues();

        return true;
    }

    public final synchronized void handleSubjectChanged(Account account,
                                                        final MessageData message)
    {
        // Both subjects are required. Without either, no payload is written.
        String oldSubject = message.getOldSubject();
        if(oldSubject == null) return;

        String newSubject = message.getNewSubject();
        if(newSubject == null) return;

        MessagePayload messagePayload = getOrCreatePayload(account, message, PayloadType.THREAD_SUBJECT_CHANGED);
        if(messagePayload == null) return;

        messagePayload.setOldSubject(oldSubject);
        messagePayload.setNewSubject(newSubject);

        messagePayload.getId();

        database.putMessagePayload(messagePayload);

        MessagePayloadUser messagePayloadUser = getOrCreatePayloadUser(account, messagePayload, message.getUserJid());

        if(null != messagePayloadUser) {

            // The payload is put once before the user is stored and again after the user is
            // linked, so the link is persisted as well.
            database.putMessagePayloadUser(messagePayloadUser);

            messagePayload.addMessagePayloadUser(messagePayloadUser);

            database.putMessagePayload(messagePayload);
        }
    }

    public final synchronized void handleIdpRequest(Account account,
                                                    final MessageData message)
    {
        String idpId = message.getIdpId();
        if(idpId == null) return;
        if(idpId.isEmpty()) return;

        String userJid = null;

        // Only the first payload user is used. An empty list ends the handling without a payload.
        List<String> userJids = message.getPayloadUserJids();
        if(!userJids.isEmpty()) userJid = userJids.get(0);

        if(userJid == null) return;

        MessagePayload messagePayload = getOrCreatePayload(account, message, PayloadType.REQUEST);
        if(messagePayload == null) return;

        messagePayload.setIdpId(idpId);
        messagePayload.setIdpTitle(message.getIdpTitle());

        // When the provider cannot be found, the payload is still saved with only the id and
        // title.
        IdentityProvider identityProvider = getIdentityProvider(idpId, false);
        if(identityProvider != null) messagePayload.setIdentityProvider(identityProvider);

        messagePayload.getId();

        database.putMessagePayload(messagePayload);

        MessagePayloadUser messagePayloadUser =
                getOrCreatePayloadUser(account, messagePayload, userJid);

        if(null != messagePayloadUser) {

            database.putMessagePayloadUser(messagePayloadUser);

            messagePayload.addMessagePayloadUser(messagePayloadUser);

            database.putMessagePayload(messagePayload);
        }

        List<MessagePayloadAnswer> answers = message.getPayloadAnswers();

        if(answers != null) {

            // Each answer is stored and attached one by one. The payload is put once after the
            // loop so all links are saved together.
            for(MessagePayloadAnswer messagePayloadAnswer : answers) {

                MessagePayloadAnswer existingAnswer = createPayloadAnswer(
                        account,
                        messagePayload,
                        messagePayloadAnswer.getUserJid(),
                        messagePayloadAnswer.getAnswer()
                );

                if(existingAnswer != null) {

                    try {
                        database.messagePayloadAnswerBox().put(existingAnswer);
                    } catch(DbException e) {
                        database.handleDbException(e);
                    }

                    messagePayload.addMessagePayloadAnswer(existingAnswer);
                }
            }

            database.putMessagePayload(messagePayload);
        }
    }

    public final int getThreadMembersLimit(final Chat chatData) {

        // Returns -1 for a missing or one-to-one chat, an unresolvable account or a failed lookup.
        if(chatData == null) return -1;

        if(!chatData.isMultiUserChat()) return -1;

        Account account = null;

        try {

            account = chatData.getAccount();

        } catch(AccountException accountException) {

        }

        if(account == null) return -1;

        long maxMembers = 0;

        // A chat of the account's own company uses the account's limit. Any other chat is looked
        // up on the server for its own maximum.
        if(chatData.getCompanyId().equals(account.getCompanyId())) {

            if(maxMembers == 0) maxMembers = account.getThreadMembersLimit();

        } else {

            Chat lookedUpChat = null;

            try {

                lookedUpChat = apiClient.fetchChat(chatData.getJid(), account, false, false);

            } catch(AccountException accountException) {

                // An account failure during the lookup deletes the local chat and the method
                // returns -1.
                deleteChat(account, chatData.getJid());
            }

            if(lookedUpChat == null) return -1;

            if(maxMembers == 0) maxMembers = lookedUpChat.getMaxMembers();
        }

        // Narrowing to int wraps values above Integer.MAX_VALUE.
        return (int) maxMembers;
    }

    public final String getLoginId(final String username, String password) {

        // Hash the password

        password = ApiClient.hashSha512(password);

        AppConfig config = AppConfig.getInstance();

        final HashMap map = new HashMap<>();
        map.put("consumerKey", config.consumerKey);
        map.put("username", username);

        map.put("password", password);
        map.put("functionPreAuth", "forgetAccount");

        Map resultMap = ServerApi.parseResponse(apiClient.request(map, "auth", "login"));
        // Null when the response cannot be parsed.
        if(resultMap == null) return null;

        return ServerApi.asString(resultMap.get("loginId"));
    }

    public final IdentityProvider getIdentityProvider(final String idpId,
                                                      final boolean forceHttp)
    {
        if(TaskExecutor.isStopped()) return null;

        if(idpId == null) return null;
        if(idpId.isEmpty()) return null;

        IdentityProvider identityProvider = null;

        if(!forceHttp) {

            // Unless forceHttp is set, a stored provider is returned without any request.
            identityProvider = findIdentityProvider(idpId);
            if(identityProvider != null) return identityProvider;
        }

        // At most MAX_RETRY requests are made. Every failed one, including the last, is followed
        // by a 50 ms pause, so 8 failures add about 400 ms of sleep. An ApiException counts as a
        // failed attempt.
        int retryCount = 0;
        while(identityProvider == null) {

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

                // Without a network there is no point in retrying, so null is returned at once and
                // nothing is stored.
                if(!MediaUtils.isNetworkAvailable(context)) return null;

                try {
                    Thread.sleep(50);
                } catch(InterruptedException e) {
                    // Nothing to do here
                }
            }
        }

        // Storing the result lets the next call without forceHttp be served from the database.
        if(identityProvider != null) storeIdentityProvider(identityProvider);

        return identityProvider;
    }

    public final boolean storeIdentityProvider(IdentityProvider identityProvider) {

        if(identityProvider == null) return false;

        String idpId = identityProvider.getIdpId();
        if(idpId == null) return false;
        if(idpId.isEmpty()) return false;

        // The stored row's id is reused so the put replaces the existing entry for this idpId.
        // True is returned even when a database error was handled.
        IdentityProvider storedIdentityProvider = findIdentityProvider(idpId);
        if(storedIdentityProvider != null) identityProvider.setId(storedIdentityProvider.getId());

        try {
            database.identityProviderBox().put(identityProvider);
        } catch(DbException e) {
            database.handleDbException(e);
        }

        return true;
    }

    public final SamlLoginResult requestSamlLogin(String uriParam,
                                                  String secret,
                                                  String redirectUri)
    {
        final HashMap map = new HashMap<>();
        map.put("consumerKey", apiClient.consumerKey);

        map.put("uriParam", uriParam);
        map.put("secret", secret);

        // redirectUri must not be null. An empty value leaves the parameter out of the request.
        if(!redirectUri.isEmpty()) map.put("redirectUri", redirectUri);

        String serverResponse = apiClient.request(map, "auth", "samlLogin");
        Map responseMap = ServerApi.parseResponse(serverResponse);
        if(responseMap == null) return null;

        Map headerMap = (Map) responseMap.get("headers");
        if(headerMap == null) return null;

        String samlLoginId = null;

        // The Set-Cookie header is read as a map keyed by cookie name. The value is cut at the
        // first ";" to drop cookie attributes, so "abc; Path=/" becomes "abc".
        Map cookieMap = (Map) headerMap.get("Set-Cookie");
        if(cookieMap != null && cookieMap.get("samlLoginId") != null) {

            samlLoginId = cookieMap.get("samlLoginId").toString();

            // Parse out anything after ";"
            int trimIndex = samlLoginId.indexOf(";");

            if(trimIndex != -1) samlLoginId = samlLoginId.substring(0, trimIndex);
        }

        String location = null;
        if(headerMap.get("Location") != null) location = headerMap.get("Location").toString();

        // Both the cookie and the Location header are required, otherwise there is no result.
        if(samlLoginId == null || location == null) return null;

        SamlLoginResult samlLoginResult = new SamlLoginResult(2);

        samlLoginResult.samlLoginId = samlLoginId;
        samlLoginResult.location = location;

        return samlLoginResult;
    }

    /**
     * Only request messages with a REQUEST payload can be answered. Returns true only when the
     * XMPP layer returned a message id.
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

            // A verification takes exactly one answer, and it must be a String. Any value other
            // than "accepted" is sent as a rejection.
            if(answers.size() != 1) return false;

            String messageId = null;

            boolean accepted = ((String) answers.get(0)).equals("accepted");

            // Group chats send through their MultiUserChat. If that chat or the own JID is
            // missing, nothing is sent and the result is false.
            if(chatData.isMultiUserChat()) {

                String threadJid = chatData.getJid();
                String originId = originMessage.getReferenceId();

                l8.g_2 jid = xmppConnection.getJid();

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

                l8.g_2 jid = xmppConnection.getJid();

                if(jid != null) {

                    // Direct answers go as a chat-type message to the chat's JID, each with a
                    // fresh stanza id.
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

                l8.g_2 jid = xmppConnection.getJid();

                if(jid != null) {

                    MultiUserChat multiUserChat = xmppConnection.getMucChat(threadJid);

                    if(multiUserChat != null) {

                        Message mucMessage = multiUserChat.createMessage();
                        mucMessage.setStanzaId(XmppConnection.generateStanzaId());
                        mucMessage.setFrom(jid);

                        // The third AnswerExtension argument is true here and false in the
                        // direct-message branch.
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

                l8.g_2 jid = xmppConnection.getJid();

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
}
