package com.rensator.android.library;
import android.content.Context;
import android.os.Handler;

import app.emoji.AppPreferences;
import app.emoji.MessageBus;
import app.store.DatabaseManager;
import app.media.MediaUtils;
import app.media.TaskExecutor;
import shared.Helpers;
import listeners.ChatListener;
import listeners.ConnectionListener;
import config.AppConfig;
import status.StatusType;
import errors.ApiException;
import errors.AccountException;
import com.rensator.android.library.xmpp.XmppConnection;
import com.rensator.android.library.controllers.AttachmentController;
import com.rensator.android.library.messages.AttachmentMessage;
import com.rensator.android.library.messages.ChatStatusMessage;
import com.rensator.android.library.messages.ComposingMessage;
import com.rensator.android.library.messages.ConnectionMessage;
import com.rensator.android.library.messages.MessageStatusMessage;
import com.rensator.android.library.messages.UserStatusMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Attachment;
import com.rensator.android.library.model.Attachment_;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.model.UserInfo;
import com.rensator.android.library.model.UserInfo_;
import io.objectbox.exception.DbException;
import io.objectbox.query.QueryBuilder;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * Many methods here synchronize on this instance, while composingMap and presenceMap are also
 * locked on themselves where they are iterated or cleared, so a method holding the instance lock
 * can still contend for the map locks.
 */
public final class ApiClient implements ChatListener, ConnectionListener {

    public final AppPreferences preferences;
    public final DatabaseManager database;
    public final RpcClient apiClient;

    /**
     * Created once in scheduleReconnect and reused for every later post, so the same instance can
     * be passed to removeCallbacks in cancelReconnect.
     */
    public MessageQueueRunnable pendingSaveTask;
    public final Handler handler;
    public final Context context;

    public boolean connected = false;
    /**
     * Set in scheduleReconnect even when no connection is returned, and cleared only by
     * cancelReconnect or a logout disconnect.
     */
    public boolean busy = false;
    public boolean active = false;

    //Map uses JID key with status value
    public final HashMap presenceMap;
    //Map uses JID key with list of composing users
    public final HashMap composingMap;

    /**
     * Counts scheduled reconnect attempts and drives the backoff in scheduleReconnect; disconnect
     * resets it to 0.
     */
    public int unreadCount;

    /**
     * Private accounts skip the contact request and always get an empty list. The result is not in
     * server order: cached contacts come first, then the ones fetched in bulk are appended.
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
            ArrayList<UserInfo> contacts = RpcClient.parseUserInfos(apiClient.request(params, "chat", "getPrivateContacts"), account);
            if (!contacts.isEmpty()) {
                ArrayList<String> toRetrieve = new ArrayList<>();
                for (UserInfo contact : contacts) {
                    UserInfo localContact = getUserInfo(account, contact.getJid());
                    if (localContact != null) {
                        // A strictly newer remote timestamp forces a refetch; equal timestamps
                        // keep the cached copy.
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
        // Contacts with no local chat are dropped, so a page can hold fewer than the 20 items
        // requested.
        for (UserInfo userInfo : chats) {
            Chat chat = findChat(account, userInfo.getJid());
            if (chat != null) remoteChats.add(chat);
        }
        return remoteChats;
    }

    /**
     * Only multi-user chats can be hidden. The local hidden flag is saved only after the server
     * confirms, and API errors are swallowed and reported as false.
     */
    public boolean hideThread(Chat chat) {

        if (chat == null) return false;

        if (!chat.isMultiUserChat()) return false;

        Account account = null;
        try {
            account = chat.getAccount();
        } catch (AccountException technicallyNotPossible) { }

        if (account == null) return false;

        HashMap params = Helpers.newParams(apiClient, "threadJid", chat.getJid(), "userJid", account.getJid());
        params.put("hidden", Boolean.TRUE);

        boolean result = false;
        Object object = null;
        try {
            object = apiClient.request(params, "chat", "setThreadHidden");
        } catch (ApiException e) { }

        if (object != null) {
            // A String response counts as success; any other non-null response is read as the
            // Boolean outcome.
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
     * forceDelete, only paths under MediaUtils.BASE_DIR are touched.
     */
    public boolean deleteAttachmentFile(Attachment attachment, boolean forceDelete) {
        boolean result = true;

        String attachmentPath = attachment.getPath();
        String dirChatSync = MediaUtils.BASE_DIR;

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
            // The result of deleting this extra copy is ignored; only the primary file decides the
            // return value and whether the record is cleared.
            if (!existingPath.isEmpty()) {
                File existingFile = new File(existingPath);
                existingFile.delete();
            }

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
     * Returns null, not an exception, when the given account is no longer present, when the
     * message is already stored by reference id, or when processMessage reports a duplicate. Every
     * other failure throws.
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
        // Up to 8 attempts with no delay between them. A null parse result or any API error other
        // than -32100 uses up one attempt.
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
                    if (e.errorCode == -32100) {
                        // Rethrown so the outer catch turns it into an invalid-jid failure at once
                        // instead of retrying.
                        throw e;
                    }
                    result = null;
                }

            } catch(ApiException e) {

                if (e.errorCode == -32100) {
                    throw new Exception("Invalid jid for pushed message");
                }
                throw new Exception("Pushed message does not exist anymore");
            }
            fails++;
        }

        if (result == null) {
            throw new Exception("Unable to retrieve pushed message");
        }

        // With no account given, the account comes from the message's recipient JID.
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
        // A conversation reference takes precedence over a thread JID when both are present.
        if (!conversation.isEmpty()) {
            chat = fetchChat(conversation, account, false);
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
        // Marks the message as owned when its sender is the account's own user.
        result.setOwner(account.getJid().equals(result.getUserJid()));

        //Process message
        boolean foundDuplicate = processMessage(chat, result);
        if (foundDuplicate) return null;

        //Notify listeners of the received message
        if (account.getCompanyActive()) {
            MessageBus.getInstance().post(new MessageStatusMessage(result, MessageStatusMessage.EventType.RECEIVED));
        }

        return result;
    }

    /**
     * Reconnects the last used account and schedules itself again through the handler. Each call
     * raises unreadCount, so the delay grows until cancelReconnect or disconnect.
     */
    public synchronized void scheduleReconnect() {

        //Abort when stopped
        if (TaskExecutor.isStopped()) return;

        Account lastUsedAccount = getLastUsedAccount();
        if (lastUsedAccount == null) return;

        //Get connection with reconnect true
        XmppConnection xmppConnection = getXmppConnection(lastUsedAccount, true);
        busy = true;

        if (xmppConnection == null) return;

        //No reconnect in states 1, 3 and 4
        int state = xmppConnection.state;
        // The state is read once here and again below, because connect or close may have been
        // triggered elsewhere in between.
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
            // Backoff is 1500 + 5000 × attempts for the first 20 attempts. For example, attempt 0
            // waits 1.5 s and attempt 19 waits 96.5 s; from attempt 20 on the delay is fixed at 5
            // minutes.
            if (unreadCount < 20) {
                //Wait 1,5 seconds initially and add 5 seconds for each try
                waitTime = 1500 + (5000 * unreadCount);
            }

            if (pendingSaveTask == null) pendingSaveTask = new MessageQueueRunnable(this, 1);
            handler.postDelayed(pendingSaveTask, waitTime);
            unreadCount++;
        }
    }

    public synchronized void deleteAttachmentFiles(Chat chat) {
        //Remove files
        List<Attachment> attachments = getAttachmentsForChat(chat);
        for (Attachment attachment : attachments) {
            deleteAttachmentFile(attachment, false);
        }
    }

    /**
     * Uses the same endpoint as loginWithSaml, but the extra functionPreAuth parameter makes it
     * return only the loginId. Returns null when the response is not a map or has no loginId.
     */
    public String getSamlLoginId(String storageKey, String token, String amr) throws Exception {

        HashMap params = Helpers.newParams(apiClient, "samlLoginId", storageKey, "code", token);
        params.put("secret", amr);
        params.put("functionPreAuth", "forgetAccount");

        Map response = RpcClient.toMap(apiClient.request(params, "auth", "getSamlLoginTokens"));
        String loginId = null;
        if (response != null) {
            loginId = RpcClient.toStr(response.get("loginId"));
        }
        return loginId;
    }

    public boolean loginWithSaml(String storageKey, String token, String amr) throws Exception {

        HashMap params = Helpers.newParams(apiClient, "samlLoginId", storageKey, "code", token);
        params.put("secret", amr);

        Object response = apiClient.request(params, "auth", "getSamlLoginTokens");

        boolean result = false;
        if (response != null) result = apiClient.isSuccess(RpcClient.toMap(response));

        if (result) {

            //Compute the pin hash
            String checksum = MediaUtils.computePinHash(context);

            // The checksum is stored before persist(true) runs, and the return value reflects
            // persist's result.
            preferences.putStringSetting(".checksum_code", checksum);

            result = persist(true);
        }
        return result;
    }

    public synchronized void disconnect(boolean logout) {
        // Stopped first so that scheduleReconnect and fetchPushedMessage, which check
        // TaskExecutor.isStopped, bail out while teardown runs.
        TaskExecutor.stop();

        Account lastUsedAccount = getLastUsedAccount();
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
            clearCache();
            database.clearAll();
            apiClient.reset();
            active = false;
            busy = false;
        }

        // Resetting the attempt counter makes the next reconnect start again at the 1.5 s delay.
        unreadCount = 0;
        apiClient.session = null;
        connected = false;
    }

    /**
     * If the query fails, the list is empty and nothing is deleted. Files are removed first, then
     * the records.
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
            database.handleDbException(e);
            attachments = new ArrayList<>();
        }

        for (Attachment attachment : (List<Attachment>) attachments) {
            deleteAttachmentFile(attachment, false);
        }

        try {
            database.getAttachmentBox().remove(attachments);
        } catch (DbException e) {
            database.handleDbException(e);
        }
    }

    /**
     * Removes the queued reconnect runnable before closing, so no delayed attempt reopens the
     * connection.
     */
    public synchronized void cancelReconnect() {

        if (pendingSaveTask != null) {
            handler.removeCallbacks(pendingSaveTask);
        }
        busy = false;

        Account lastUsedAccount = getLastUsedAccount();
        if (lastUsedAccount != null) {
            XmppConnection xmppConnection = getXmppConnection(lastUsedAccount, false);
            if (xmppConnection != null) {
                xmppConnection.close(true);
            }
        }
    }

    /**
     * Order matters: files, per-chat settings, the DELETED event, then the database row. After
     * that, this account's user is removed from the same chat in every other account.
     */
    public synchronized void deleteChat(Account account, String jid) {

        Chat chat = findChat(account, jid);
        if (chat == null) return;

        deleteAttachmentFiles(chat);

        String cacheKey = AppPreferences.getChatKey(chat);
        // An empty cache key skips the settings cleanup, because the keys would otherwise lack a
        // chat suffix.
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
            database.handleDbException(e);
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

    public ArrayList getSharedThreads(Account account, String withJid) throws Exception {
        HashMap params = new HashMap<>();
        params.put("userJid", account.getJid());
        params.put("withJid", withJid);
        // Only the first page of shared threads is requested; every chat returned is saved
        // locally.
        params.put("page", 0);
        params.put("includeMemberJids", Boolean.TRUE);
        ArrayList<Chat> chats = apiClient.parseChats(apiClient.request(params, "chat", "getSharedThreadsWithUser"), account);

        for (Chat chat : chats) {
            saveChat(chat);
        }
        return chats;
    }

    /**
     * The first pass unblocks and unhides users that are no longer in the account's list. The
     * second pass marks every listed JID blocked and hidden, and writes only when a flag actually
     * changes.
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
            blockedInfos = Helpers.emptyOnError(database, e);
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
                // Unknown blocked JIDs get a placeholder record so the block is stored even before
                // the user is fetched.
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
     * The chat is deleted even when no user record exists for the JID.
     */
    public synchronized void deleteUser(Account account, String jid) {

        UserInfo userInfo = getUserInfo(account, jid);
        if (userInfo != null) {
            try {
                database.getUserInfoBox().remove(userInfo);
            } catch (DbException e) {
                database.handleDbException(e);
            }
            if (account.getCompanyActive()) {
                MessageBus.getInstance().post(new UserStatusMessage(userInfo, UserStatusMessage.EventType.DELETED));
            }
        }

        deleteChat(account, jid);
    }

    /**
     * Never returns null: a null or unknown JID reads as OFFLINE.
     */
    public StatusType getPresence(String jid) {
        StatusType statusType = null;
        if (jid != null) statusType = (StatusType) presenceMap.get(jid);
        if (statusType == null) statusType = StatusType.OFFLINE;

        return statusType;
    }

    public void syncConfig(boolean force) {
        boolean success = false;

        long now = System.currentTimeMillis();

        // Throttled to one sync per 360000 ms (6 minutes) unless forced. The timestamp is saved
        // only on success, so a failed sync is retried on the next call.
        if (force || now - preferences.getLongSetting(0L,
                ".last_config_sync_date") >= 360000L) {

            //Use the public config when not logged in
            boolean loggedIn = apiClient.isLoggedIn();
            String service;
            HashMap params;
            // A logged-in session uses the chat service without parameters; otherwise the public
            // service is queried with the consumer.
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
                response = RpcClient.toMap(apiClient.request(params, service, "getConfig"));
            } catch (ApiException e) { }

            if (response != null) {

                // This local shadows the field for the rest of the block; the sync date below is
                // written through the field.
                AppPreferences preferences = AppPreferences.getInstance(apiClient.context);

                //Extract <link id, <type, link>>
                //Types: faq/privacy/terms/formContact/formFeature/formBug/testVideo/manuals
                Map linkData = RpcClient.toMap(response.get("links"));
                if (linkData != null) {
                    for (Object idObject : linkData.keySet()) {
                        Map typeData = RpcClient.toMap(linkData.get(idObject));
                        if (typeData != null) {

                            String id = idObject.toString();
                            String faq = RpcClient.toStr(typeData.get("faq"));
                            // Missing or empty values leave any previously stored link untouched.
                            if (faq != null && !faq.isEmpty()) {
                                preferences.putStringSetting(".faq_link_" + id, faq);
                            }

                            String privacy = RpcClient.toStr(typeData.get("privacy"));
                            if (privacy != null && !privacy.isEmpty()) {
                                preferences.putStringSetting(".privacy_link_" + id, privacy);
                            }

                            String terms = RpcClient.toStr(typeData.get("terms"));
                            if (terms != null && !terms.isEmpty()) {
                                preferences.putStringSetting(".terms_link_" + id, terms);
                            }

                            // Server names map to different setting keys: formContact goes to
                            // info, formFeature to request, formBug to report and testVideo to
                            // video.
                            String formContact = RpcClient.toStr(typeData.get("formContact"));
                            if (formContact != null && !formContact.isEmpty()) {
                                preferences.putStringSetting(".info_link_" + id, formContact);
                            }

                            String formFeature = RpcClient.toStr(typeData.get("formFeature"));
                            if (formFeature != null && !formFeature.isEmpty()) {
                                preferences.putStringSetting(".request_link_" + id, formFeature);
                            }

                            String formBug = RpcClient.toStr(typeData.get("formBug"));
                            if (formBug != null && !formBug.isEmpty()) {
                                preferences.putStringSetting(".report_link_" + id, formBug);
                            }

                            String testVideo = RpcClient.toStr(typeData.get("testVideo"));
                            if (testVideo != null && !testVideo.isEmpty()) {
                                preferences.putStringSetting(".video_link_" + id, testVideo);
                            }

                            String manuals = RpcClient.toStr(typeData.get("manuals"));
                            if (manuals != null && !manuals.isEmpty()) {
                                preferences.putStringSetting(".manuals_link_" + id, manuals);
                            }
                        }
                    }
                }

                //Sip data
                Map sipData = RpcClient.toMap(response.get("sip"));
                if (sipData != null) {

                    String number = RpcClient.toStr(sipData.get("number"));
                    if (number != null && !number.isEmpty()) {
                        preferences.putStringSetting(".sip_phone_number", number);
                    }

                    String domain = RpcClient.toStr(sipData.get("domain"));
                    if (domain != null && !domain.isEmpty()) {
                        preferences.putStringSetting(".sip_domain", domain);
                    }
                }

                //Guest access data
                Map guestAccessData = RpcClient.toMap(response.get("guestAccess"));
                if (guestAccessData != null) {

                    String guestAccessUrl = RpcClient.toStr(guestAccessData.get("url"));
                    if (guestAccessUrl != null && !guestAccessUrl.isEmpty()) {
                        preferences.putStringSetting(".guest_access_url", guestAccessUrl);
                    }
                }

                //Version settings
                Map versionSettings = RpcClient.toMap(response.get("versionSettings"));
                if (versionSettings != null) {

                    for (Object version : versionSettings.keySet()) {

                        Map versionSettingsData = RpcClient.toMap(versionSettings.get(version));
                        if (versionSettingsData != null) {
                            String versionString = version.toString();

                            String checkKey = AppPreferences.getVersionSettingKey(versionString, "checked");
                            boolean checked = RpcClient.toBoolean(versionSettingsData.get("checked"));
                            // The checked flag is always written, so each sync overwrites it.
                            preferences.putBooleanSetting(checkKey, checked);

                            //Locale data, only kept when checked
                            Map localeData = RpcClient.toMap(versionSettingsData.get("locale"));
                            if (localeData != null) {
                                for (Object locale : localeData.keySet()) {

                                    String localeValue = RpcClient.toStr(localeData.get(locale));
                                    String localeKey = AppPreferences.getVersionSettingKey(versionString, locale.toString());
                                    // Locale texts are kept only for checked versions. Unchecking
                                    // a version, or sending an empty value, removes the stored
                                    // text.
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

                // Counts as a success even when every section is absent, so the sync date still
                // advances.
                success = true;
            }
        }

        if (success) {
            preferences.putLongSetting(now, ".last_config_sync_date");
            MessageBus.getInstance().post(new ConnectionMessage(ConnectionMessage.EventType.CONFIG_UPDATE));
        }
    }

}
