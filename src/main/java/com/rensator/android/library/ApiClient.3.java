package com.rensator.android.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import auth.SamlLoginResult;
import com.rensator.android.library.messages.ChatStatusMessage;
import com.rensator.android.library.messages.ConnectionMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Attachment;
import com.rensator.android.library.model.Attachment_;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.Chat_;
import com.rensator.android.library.model.Company;
import com.rensator.android.library.model.Company_;
import com.rensator.android.library.model.DisclaimerData;
import com.rensator.android.library.model.DisclaimerData_;
import com.rensator.android.library.model.UserInfo;
import com.rensator.android.library.model.UserInfo_;
import com.rensator.android.library.model.Verification_;
import com.rensator.android.library.xmpp.XmppConnection;
import app.emoji.AppPreferences;
import app.emoji.CrashReporter;
import app.emoji.MessageBus;
import data.AppConfig;
import data.CallConfig;
import data.InviteUser;
import data.ParticipantInfo;
import data.RoomData;
import errors.AccountException;
import errors.ApiException;
import helper.StringUtils;
import io.objectbox.exception.DbException;
import io.objectbox.query.QueryBuilder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import listener.ChatListener;
import listener.ChatListener2;
import app.store.DatabaseManager;
import ui.ColorUtils;
import app.media.CipherHelper;
import app.media.MediaUtils;
import util.ServiceState;

/**
 * This class is passed as the chat listener to every XmppConnection it creates.
 */
public final class ApiClient implements ChatListener2, ChatListener {

    public final Context context;

    public final AppPreferences prefs;
    public final DatabaseManager database;

    /**
     * logout sets active and syncing back to false. connected is what isReady reads.
     */
    public boolean active = false;
    public boolean connected = false;
    public boolean syncing = false;

    public final HashMap composingMap;

    public final Handler handler;

    public final ApiClient2 apiClient;

    public final Attachment findAttachment(Account account, String attachmentId, String messageReferenceId) {
        Attachment attachment;
        // All three inputs are required. Null or empty ones return null without touching the
        // database.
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

    public final CallConfig fetchWebRtcConnectInfo(Chat chat) {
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
            // One-to-one chats are refreshed from the server first so the conversation id is
            // current. On AccountException the local chat is kept.
            try {
                chat = this.apiClient.fetchChat(chat.getJid(), account);
            } catch (AccountException ignored) {
            }
            conversation = getConversation(chat);
            // A one-to-one chat without a conversation id cannot be asked about, so it returns
            // null without a request.
            if (conversation.isEmpty()) {
                return null;
            }
        }
        ApiClient2 apiClient2 = this.apiClient;
        HashMap params = StringUtils.buildParams(apiClient2, "userJid", account.getJid(), "for", conversation);
        // The role sent is always "presenter".
        params.put("role", "presenter");
        Map response = ApiClient2.toMap(apiClient2.request(params, "chat", "getWebRtcConnectInfo"));
        if (response != null) {
            callConfig = new CallConfig();
            if (response.get("token") != null) {
                callConfig.token = response.get("token").toString();
            }
            if (response.get("roomUuid") != null) {
                callConfig.roomUuid = response.get("roomUuid").toString();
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
                            // Numeric config values are cast to Double and then truncated, e.g.
                            // 29.9 becomes 29. A value of another type makes the cast throw.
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
     * Same as findAttachment, but the match is on md5sum plus thread jid, for group chats.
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

    public final RoomData fetchWebRtcRoom(Account account, String room) {
        Map response;
        RoomData roomData = null;
        if (account == null) {
            return null;
        }
        ApiClient2 apiClient2 = this.apiClient;
        HashMap params = StringUtils.buildParams(apiClient2, "userJid", account.getJid(), "room", room);
        try {
            if (false) {
                throw (ApiException) null;
            }
            // An ApiException is treated like an empty response, and null is returned.
            response = ApiClient2.toMap(apiClient2.request(params, "chat", "getWebRTCRoom"));
        } catch (ApiException ignored) {
            response = null;
        }
        if (response != null) {
            // A RoomData is returned whenever the server answered, even when none of the fields
            // below are present.
            roomData = new RoomData(0);
            if (response.get("roomId") != null) {
                roomData.roomId = response.get("roomId").toString();
            }
            if (response.get("uuid") != null) {
                roomData.uuid = response.get("uuid").toString();
            }
            if (response.get("options") != null) {
                // options is cast straight to Map, with no toMap conversion.
                Map options = (Map) response.get("options");
                if (options.get("views") != null) {
                    List views = ApiClient2.toList(options.get("views"));
                    if (views != null) {
                        // hasViews is true only for a non-empty views list.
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
                            // users stays null unless at least one entry converts to a map, so
                            // callers must handle null as well as empty.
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

    public final List<Attachment> getAttachments(Account account) {
        List<Attachment> list;
        if (account == null) {
            // A null account gives an empty list, not null.
            return new ArrayList();
        }
        long id = account.getId();
        DatabaseManager database = this.database;
        try {
            QueryBuilder builder = database.getAttachmentBox().j();
            builder.d(Attachment_.accountDataId, id);
            list = builder.b().y();
        } catch (DbException e) {
            // On a database error the result comes from StringUtils.handleQueryError.
            list = StringUtils.handleQueryError(database, e);
        }
        return list;
    }

    public final String fetchWhiteboardUrl(Chat chat) {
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
        // Both branches can give an empty target, and then no request is made.
        if (target == null || target.isEmpty()) {
            return null;
        }
        ApiClient2 apiClient2 = this.apiClient;
        return ApiClient2.toStringValue(apiClient2.request(StringUtils.buildParams(apiClient2, "userJid", account.getJid(), "for", target), "chat", "getWhiteboardUrl"));
    }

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
        // Group chats are matched by thread jid and one-to-one chats by conversation. An empty key
        // yields an empty list.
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
                    result = StringUtils.handleQueryError(databaseManager, e);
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
                    result = StringUtils.handleQueryError(databaseManager, e);
                }
                list = result;
            } else {
                list = null;
            }
        }
        // The result is never null. Missing input and empty keys all give a new empty list.
        if (list == null) {
            return new ArrayList();
        }
        return list;
    }

    public final XmppConnection getXmppConnection(Account account, boolean create) {
        XmppConnection connection = XmppConnection.getConnection(account);
        // An existing connection is returned even when create is false. A null here with create
        // false just means none exists yet.
        if (connection != null || !create) {
            return connection;
        }
        Context context = this.context;
        // The resource depends only on the installation id, so every connection from this
        // installation presents the same XMPP resource, across accounts and restarts.
        String resource = "android-" + MediaUtils.hash(CipherHelper.installationId, "MD5");
        // Returns null while the service is stopping, so no new connection is registered during
        // shutdown.
        if (!ServiceState.isStopping() && account != null) {
            // The check and the insert share one lock, so two callers cannot each build a
            // connection for the same jid.
            synchronized ("b") {
                if (XmppConnection.connections == null) {
                    XmppConnection.connections = new HashMap<>();
                }
                // One connection per account, created on the service's looper
                if (XmppConnection.connections.get(account.getJid()) == null) {
                    Looper serviceLooper = RensatorService.getServiceLooper();
                    // No service looper means no connection is created and nothing is cached, so a
                    // later call can try again.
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
     * Same lookup as findAttachmentByMd5Sum, but keyed by conversation, for one-to-one chats.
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
        // The conversation leads to the user's info, and the chat is then looked up by that user's
        // jid. Without matching user info there is no chat.
        if (userInfo == null) {
            return null;
        }
        return findChat(account, userInfo.getJid());
    }

    public final boolean inviteMembers(Chat chat, List<UserInfo> users, List<InviteUser> invites) {
        Account account = null;
        try {
            // chat must be non-null here, because getAccount is called without a check.
            account = chat.getAccount();
        } catch (AccountException ignored) {
        }
        if (account == null) {
            return false;
        }
        if (!chat.isMultiUserChat()) {
            return false;
        }
        // The limit counts existing members plus both new lists, e.g. 8 members + 2 users + 1
        // invite = 11. With a limit of 10 this returns false before any request is made.
        if (chat.getMembers().size() + users.size() + invites.size() > getThreadMembersLimit(chat)) {
            return false;
        }
        ArrayList userJids = new ArrayList();
        for (UserInfo userInfo : users) {
            userJids.add(userInfo.getJid());
        }
        HashMap params = StringUtils.buildParams(this.apiClient, "threadJid", chat.getJid(), "userJid", account.getJid());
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
        // Success means a non-null, non-String result whose map has a "success" key. Only the
        // key's presence is checked, not its value.
        boolean success = result != null && !(result instanceof String)
                && ApiClient2.toMap(result).get("success") != null;
        if (success) {
            // Local members change only after the server reports success, and the chat is saved
            // once after all of them are added.
            for (UserInfo userInfo : users) {
                addMember(chat, userInfo);
            }
            saveChat(chat);
            // The members-updated event is posted only for accounts whose company is active.
            if (account.getCompanyActive()) {
                MessageBus.getInstance().post(new ChatStatusMessage(chat, ChatStatusMessage.EventType.MEMBERS_UPDATED));
            }
        }
        return success;
    }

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
        // Chats are always looked up within one account, by that account's id.
        return this.database.getChatByJid(account.getId(), jid);
    }

    public final UserInfo inviteUser(String email, String firstName, String lastName, Account account, int inviteType) {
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
        // Any inviteType other than 1, 2 or 3 leaves method null, so no request is sent and null
        // is returned.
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
                    // With no first or last name, the display name comes from the email address,
                    // so email must then be non-null.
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
            // Without a network this returns null even though the invite already went through on
            // the server.
            if (!MediaUtils.isNetworkAvailable(this.context)) {
                return null;
            }
            try {
                // This blocks the calling thread for one second before the user info is fetched,
                // so keep it off the main thread.
                Thread.sleep(1000L);
            } catch (InterruptedException ignored) {
            }
            try {
                UserInfo userInfo = getUserInfo(invited.getJid(), account, false);
                if (userInfo != null) {
                    XmppConnection xmppConnection = getXmppConnection(account, true);
                    if (xmppConnection != null) {
                        xmppConnection.subscribe(userInfo.getJid(), false);
                    }
                    // An invited user who was hidden or blocked is unhidden and unblocked and
                    // saved, and so is the chat below.
                    if (userInfo.isHidden() || userInfo.isBlocked()) {
                        userInfo.setHidden(false);
                        userInfo.setBlocked(false);
                        saveUserInfo(userInfo);
                    }
                    Chat chat = fetchChatByConversation(userInfo.getConversation(), account, false);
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

    public final List<Chat> getChatsPage(Account account, int page, int pageSize) {
        List<Chat> list;
        // account must be non-null. Unlike the lookups above, nothing guards it here.
        long id = account.getId();
        long limit = pageSize;
        DatabaseManager databaseManager = this.database;
        // The offset is page times page size, computed as a long, e.g. page 2 with size 20 gives
        // 40. Pages are zero-based.
        long offset = page * limit;
        try {
            QueryBuilder builder = databaseManager.getChatBox().j();
            builder.d(Chat_.accountDataId, id);
            builder.a();
            // Only chats that are not hidden, not blocked and exist on the server are listed.
            builder.f(Chat_.hidden, false);
            builder.a();
            builder.f(Chat_.blocked, false);
            builder.a();
            builder.f(Chat_.existsOnServer, true);
            builder.l(Chat_.lastMessage, 1);
            list = builder.b().c0(offset, limit);
        } catch (DbException e) {
            list = StringUtils.handleQueryError(databaseManager, e);
        }
        return list;
    }

    /**
     * Ready needs both a running service and the connected flag. Either alone is not enough.
     */
    public final boolean isReady() {
        return ServiceState.isRunning() && this.connected;
    }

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

    public final List getCompanyMembers(Company company) {
        List list;
        // company must be non-null. Members are read from the verification entries linked to the
        // company's id.
        long id = company.getId();
        DatabaseManager databaseManager = this.database;
        try {
            QueryBuilder builder = databaseManager.getVerificationBox().j();
            builder.d(Verification_.companyDataId, id);
            list = builder.b().y();
        } catch (DbException e) {
            list = StringUtils.handleQueryError(databaseManager, e);
        }
        return list;
    }

    public final SamlLoginResult linkIdpLogin(String loginId, String idp, String secret, String redirectUri) {
        SamlLoginResult samlLoginResult;
        ApiClient2 apiClient2 = this.apiClient;
        HashMap params = StringUtils.buildParams(apiClient2, "loginId", loginId, "idp", idp);
        params.put("secret", secret);
        // redirectUri must be non-null. When it is empty it is left out of the request.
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
                    // The cookie value is cut at the first ';' to drop its attributes, e.g. "abc;
                    // Path=/" becomes "abc".
                    int indexOf = samlLoginId.indexOf(";");
                    if (indexOf != -1) {
                        samlLoginId = samlLoginId.substring(0, indexOf);
                    }
                }
                String location = headers.get("Location") != null ? headers.get("Location").toString() : null;
                // Both the cookie and the Location header are required. If either is missing, the
                // result is null.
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

    public final boolean login(String username, String password) {
        // The password is sent as its SHA-512 hash, never as entered.
        String hashedPassword = hashSha512(password);
        String consumerKey = AppConfig.getInstance().consumerKey;
        ApiClient2 apiClient2 = this.apiClient;
        HashMap params = StringUtils.buildParams(apiClient2, "consumerKey", consumerKey, "username", username);
        params.put("password", hashedPassword);
        Object result = apiClient2.request(params, "auth", "login");
        boolean loggedIn = false;
        if (result != null ? apiClient2.handleLoginResponse(ApiClient2.toMap(result)) : false) {
            // Only a successful login stores the PIN hash under ".checksum_code", which logout
            // removes.
            String computePinHash = MediaUtils.computePinHash(this.context);
            prefs.putStringSetting(".checksum_code", computePinHash);
            return true;
        }
        return loggedIn;
    }

    public final List<Chat> getGroupChatsPage(Account account, int page) {
        List<Chat> list;
        long id = account.getId();
        // The page size is fixed at 20, so page 3 starts at offset 60.
        long limit = 20;
        DatabaseManager databaseManager = this.database;
        long offset = page * limit;
        try {
            QueryBuilder builder = databaseManager.getChatBox().j();
            builder.e(Chat_.type, "group");
            builder.a();
            builder.d(Chat_.accountDataId, id);
            builder.a();
            // Unlike getChatsPage, blocked chats are not filtered out here.
            builder.f(Chat_.hidden, false);
            builder.a();
            builder.f(Chat_.existsOnServer, true);
            builder.l(Chat_.lastMessage, 1);
            list = builder.b().c0(offset, limit);
        } catch (DbException e) {
            list = StringUtils.handleQueryError(databaseManager, e);
        }
        return list;
    }

    public final void logout() {
        this.syncing = false;
        AppPreferences appPreferences = this.prefs;
        // The logging-out flag is set first and cleared only on the last line, so anything reading
        // it during teardown sees true.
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
        // This removes the value login stores after a successful sign-in.
        appPreferences.removeSetting(".checksum_code");
        appPreferences.removeSetting(".account_last_used");
        // The push token is stored encrypted. It is decrypted here only so the server can be asked
        // to drop it.
        String decryptDefault = CipherHelper.decryptDefault(appPreferences.getStringSetting(".push_token", ""));
        if (!decryptDefault.isEmpty() && !decryptDefault.isEmpty()) {
            String device = AppConfig.getInstance().deviceType;
            ApiClient2 apiClient2 = this.apiClient;
            HashMap params = StringUtils.buildParams(apiClient2, "device", device, "token", decryptDefault);
            Object result = null;
            try {
                if (false) {
                    throw (ApiException) null;
                }
                // Unregistering is best effort. An ApiException or any result is ignored and
                // logout continues.
                result = apiClient2.request(params, "user", "removeDeviceToken");
            } catch (ApiException ignored) {
            }
            if (result != null && !(result instanceof String)) {
                ((Boolean) result).booleanValue();
            }
        }
        // The stored token is blanked whether or not the server call succeeded.
        appPreferences.putStringSetting(".push_token", "");
        ColorUtils.reset(true);
        // Disconnect and cache clearing run after all settings are wiped, and active is set false
        // only after both.
        disconnect(true);
        clearCacheFiles();
        this.active = false;
        appPreferences.putBooleanSetting(".logging_out", false);
    }

}
