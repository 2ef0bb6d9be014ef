package com.rensator.android.library;

import android.content.Context;
import android.os.Handler;
import a8.StringUtils;
import com.rensator.android.library.messages.AccountStatusMessage;
import com.rensator.android.library.messages.ConnectionMessage;
import com.rensator.android.library.messages.UserStatusMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Attachment;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.Company;
import com.rensator.android.library.model.IdentityProvider;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.model.UserInfo;
import com.rensator.android.library.model.Verification;
import com.rensator.android.library.model.Verification_;
import io.objectbox.exception.DbException;
import io.objectbox.query.QueryBuilder;
import j1.ChatListener;
import j1.ChatListener2;
import j3.SamlLoginResult;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.emoji.AppPreferences;
import app.emoji.MessageBus;
import o1.ChatFlag;
import o1.ChatType;
import o1.VerificationType;
import p1.AccountException;
import p1.ApiException;
import app.store.DatabaseManager;
import app.media.MediaUtils;
import app.media.TaskExecutor;

/**
 * Server requests for chats, users, accounts, verifications and WebRTC rooms. Each method writes
 * what the server returns into the local database. Most methods catch ApiException and report
 * failure as null, false or an empty list.
 */
public final class ApiClient implements ChatListener2, ChatListener {

    public final Context context;
    public final AppPreferences preferences;
    public final DatabaseManager database;
    public final ApiClient2 apiClient;

    public final Handler handler;

    public boolean connected = false;

    public final boolean flagChat(Chat chat, ChatFlag chatFlag) {
        if(chat == null) return false;
        Account account = null;
        try { account = chat.getAccount(); } catch(AccountException ignored){}
        if(account == null) return false;
        Object response = null;
        boolean result;
        String flag = chatFlag.value;
        // Group chats are flagged by thread jid. Every other chat type needs a conversation id and
        // returns false when none is found.
        if(chat.getType() == ChatType.GROUP) {
            Map<String, Object> params = StringUtils.paramMap(apiClient,
                    "threadJid", chat.getJid(),
                    "userJid", account.getJid());
            params.put("flag", flag);
            try {
                response = apiClient.call(params, "chat", "flagThread");
            } catch (ApiException ignored) {
            }
            // Only a Boolean true counts as success. A null response, a failed call or a String
            // response leaves the local chat flag unchanged.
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

            Map<String, Object> params = StringUtils.paramMap(apiClient,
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
     * A null or empty jid or a null account gives null. With useApiFirst false, a locally stored
     * user is returned without a server call. A user from the server goes through updateUser, and
     * that result is returned.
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
        // Makes up to 8 server attempts with a 50 ms sleep after each miss, so a user that is
        // never found costs about 400 ms of sleeping. An interrupt during the sleep is swallowed
        // and the loop goes on.
        while (count < 8 && userInfo == null) {
            if(TaskExecutor.isStopped()) return null;
            userInfo = apiClient.getUser(currentAccount, userJid);
            if(userInfo != null) break;
            // Without a network the retries end at once with null instead of waiting out the
            // remaining attempts.
            if(!MediaUtils.isNetworkAvailable(context)) return null;
            try {
                Thread.sleep(50);
            } catch (InterruptedException ignored){}
            count++;
        }
        if(userInfo != null) {
            userInfo = updateUser(userInfo);
        }

        return userInfo;
    }

    public final boolean loginWithToken(String loginId, String token) {
        Map<String, Object> params = StringUtils.paramMap(apiClient,
                "loginId", loginId,
                "token",token);
        Object response = apiClient.call(params, "auth", "validateLoginWithToken");

        // A null response counts as a failed login, and nothing is stored.
        if(response == null) {
            return false;
        }

        Map<String, Object> map = ApiClient2.toMap(response);
        boolean success = apiClient.isSuccess(map);
        if(success) {
            // The pin hash is stored before persist(true) runs. The method returns persist's
            // result, so a failed persist reports false even after the server accepted the token.
            String hash = MediaUtils.computePinHash(context);
            preferences.putStringSetting(".checksum_code", hash);

            success = persist(true);
        }

        return success;
    }

    public final boolean requestPasswordReset(String username) {
        Object response;

        Map<String, Object> params = new HashMap<>();
        params.put("username", username);
        try {
            response = apiClient.call(params, "auth", "forgotPassword");
        } catch (ApiException e){
            // An ApiException with code -32143 is reported as success. Every other failure returns
            // false.
            if(e.code == -32143){
                return true;
            }
            response = null;
        }

        return response != null;
    }

    /**
     * Returns null for a null or empty jid list or a null account, and also when the executor is
     * stopped before a batch. A stop while results are being processed returns the partial list
     * instead. Uses the same monitor as fetchUserInfo, which it calls re-entrantly.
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

                // Each batch covers up to 1000 jids, clamped to the list size. With 2500 lookups
                // the ranges are 0-1000, 1000-2000 and 2000-2500.
                int intFrom = splitIndex * 1000;
                if(intFrom > localLookups.size()) intFrom = localLookups.size();
                int intTo = intFrom + 1000;
                if(intTo > localLookups.size()) intTo = localLookups.size();

                List<String> splitList = null;
                try{ splitList = localLookups.subList(intFrom, intTo); }
                catch(IndexOutOfBoundsException ignored){}
                if(splitList == null || splitList.isEmpty()) break;

                try {
                    remoteUserInfoList = apiClient.getUsers(currentAccount, splitList, splitIndex);
                } catch (AccountException ignored){}

                if(remoteUserInfoList != null){
                    for(UserInfo remoteUserInfo : remoteUserInfoList){
                        if(TaskExecutor.isStopped()) return userInfoList;
                        if(!remoteUserInfo.getJid().isEmpty()) {
                            updateUser(remoteUserInfo);
                            userInfoList.add(remoteUserInfo);

                            // splitList is a subList view of localLookups, so this remove also
                            // takes the jid out of localLookups. After the loop, splitList holds
                            // only the jids of this batch that the server did not return.
                            splitList.remove(remoteUserInfo.getJid());
                        }
                    }

                    if(!splitList.isEmpty()){
                        for(String userJid : splitList){
                            if(TaskExecutor.isStopped()) return userInfoList;
                            //Retry to fetch the unknown users
                            try {
                                // This retry asks the server first and stores the user through
                                // fetchUserInfo, but its result is not added to the returned list.
                                // An AccountException here deletes the local user for that jid.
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

    public final SamlLoginResult verifyWithIdentityProvider(Account currentAccount, MessageData messageData, String samlLoginId, String secret, String redirectUri) {
        if(currentAccount == null) return null;

        Map<String, Object> referenceData = null;
        if(messageData != null) {
            Chat chat = null;
            try {
                chat = messageData.getChat();
            } catch (AccountException ignored) {}
            if(chat != null){
                // Multi-user chats reference the message by thread jid and other chats by
                // conversation id. Without a conversation id, no reference data is sent.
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

        Map<String, Object> params = StringUtils.paramMap(apiClient,
                "userJid", userJid,
                "uriParam", samlLoginId
        );
        params.put("secret", secret);
        if(referenceData != null) params.put("referenceData", referenceData);
        // redirectUri must not be null. An empty one is left out of the request.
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
                        // Only the part before the first ';' is kept, so "abc;Path=/" becomes
                        // "abc".
                        int index = samlLoginIdFromCookie.indexOf(";");
                        if(index != -1) {
                            samlLoginIdFromCookie = samlLoginIdFromCookie.substring(0, index);
                        }
                    }
                }
                if(headers.get("Location") != null) {
                    location = headers.get("Location").toString();
                }

                // A result is built only when both the cookie value and the Location header are
                // present. Otherwise the method returns null.
                if(samlLoginIdFromCookie != null && location != null){
                    result = new SamlLoginResult(2);
                    result.samlLoginId = samlLoginIdFromCookie;
                    result.location = location;
                }
            }
        }

        return result;
    }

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
                // Each idp id is collected once, while every provider is stored, duplicates
                // included.
                if(!providerIds.contains(identityProvider.getIdpId())){
                    providerIds.add(identityProvider.getIdpId());
                }

                storeIdentityProvider(identityProvider);
            }

            //Local identity providers that the server no longer lists
            ArrayList<IdentityProvider> tempList = new ArrayList<>();
            List<IdentityProvider> allIdentityProviders;
            try {
                allIdentityProviders = database.identityProviderBox().getAll();
            } catch (DbException e) {
                allIdentityProviders = StringUtils.emptyListOnDbError(database, e);
            }
            for(IdentityProvider identityProvider : allIdentityProviders){
                if(!providerIds.contains(identityProvider.getIdpId())){
                    tempList.add(identityProvider);
                }
            }
            try {
                tempList.remove(tempList);
            } catch (DbException e) {
                database.handleDbException(e);
            }
        }

        return identityProviders;
    }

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
            // Audio-only recordings use the opus container and set video to false. Otherwise the
            // container is mp4, with both audio and video taken from userJid. Stopping sends no
            // options.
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

        Map<String, Object> params = StringUtils.paramMap(apiClient,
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
     * Returns the server list, with ids merged from local data. Returns the local list when the
     * executor is stopped or the server returned no accounts.
     */
    public final synchronized ArrayList<Account> syncAccounts(){
        ArrayList<Account> localAccounts = database.getAccounts();
        if(TaskExecutor.isStopped()) return localAccounts;
        ArrayList<Account> remoteAccounts = apiClient.getAccounts();

        if(remoteAccounts.isEmpty()) return localAccounts;
        // When the server lists fewer accounts than are stored locally, the whole database and the
        // cache files are wiped before saving, and listeners get CLEARED_CACHE. An empty server
        // list leaves everything untouched and returns the local accounts.
        if(!localAccounts.isEmpty() && remoteAccounts.size() < localAccounts.size()){
            clearCacheFiles();
            database.clearAll();

            MessageBus.getInstance().post2(new ConnectionMessage(ConnectionMessage.EventType.CLEARED_CACHE));
        }

        for(Account remoteAccount : remoteAccounts){
            Account localAccount = null;
            String accountJid = remoteAccount.getJid();
            if(accountJid != null && !accountJid.isEmpty()) {
                localAccount = database.findAccountByJid(accountJid);
            }

            boolean newAccount = true;
            if(localAccount != null){
                // Taking over the local id and last synchronization time makes the save below
                // update the existing row instead of adding a second account for the same jid.
                remoteAccount.setId(localAccount.getId());
                remoteAccount.setLastSynchronization(localAccount.getLastSynchronization());
                newAccount = false;
            }

            UserInfo userInfo = null;
            try{ userInfo = remoteAccount.getUser(); } catch(AccountException ignored){}
            // Accounts without user info are not saved and get no events, but they still appear in
            // the returned list.
            if(userInfo == null) continue;

            UserInfo currentUser = getUserInfo(remoteAccount, remoteAccount.getJid());
            if(currentUser != null){
                // Reusing the stored user id keeps one user row per account jid.
                userInfo.setId(currentUser.getId());
            }

            database.saveAccount(remoteAccount);
            userInfo.setAccount(remoteAccount);
            database.saveUserInfo(userInfo);
            updateBlockedUsers(remoteAccount);

            // Temporary values are cleared only after the account, the user and the blocked users
            // have been stored.
            remoteAccount.clearTemporaryValues();

            if(newAccount){
                MessageBus.getInstance().post2(new AccountStatusMessage(remoteAccount, AccountStatusMessage.EventType.NEW));
                MessageBus.getInstance().post2(new UserStatusMessage(userInfo, UserStatusMessage.EventType.NEW));
            }
            else{
                MessageBus.getInstance().post2(new AccountStatusMessage(remoteAccount, AccountStatusMessage.EventType.UPDATED));
                MessageBus.getInstance().post2(new UserStatusMessage(userInfo, UserStatusMessage.EventType.UPDATED));
            }
        }

        return remoteAccounts;
    }

    public final ArrayList<IdentityProvider> getVerificationServicesForUser(UserInfo userInfo) {
        if(userInfo == null) return null;

        Account currentAccount = null;
        try { currentAccount = userInfo.getAccount(); } catch (AccountException ignored){}
        if(currentAccount == null) return null;

        String userJid = currentAccount.getJid();
        String targetJid = userInfo.getJid();

        Map<String, Object> params = StringUtils.paramMap(apiClient,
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

    public final boolean updateWebRtcRoomSession(Account currentAccount, String roomId, int sessionState) {
        if(roomId == null) return false;
        if(roomId.isEmpty()) return false;
        // The state is checked before the account, so an unsupported state returns false whatever
        // the account is.
        if(sessionState == 0) return false;

        String action;

        // Only the joined (3) and rejected (5) states are reported
        switch (sessionState){
            case 3: action = "joined"; break;
            case 5: action = "rejected"; break;
            default: return false;
        }

        if(currentAccount == null) return false;

        Map<String, Object> params = StringUtils.paramMap(apiClient,
                "userJid", currentAccount.getJid(),
                "room", roomId
        );
        params.put("action", action);

        Object response = null;
        try {
            response = apiClient.call(params, "chat", "webRtcRoomSessionAction");
        } catch (ApiException ignored) {}

        boolean success = false;
        // Only a Boolean true counts as success. A failed call or a String response gives false.
        if(response != null && !(response instanceof String)){
            success = (Boolean) response;
        }

        return success;
    }

    public final ArrayList<Attachment> getAttachments(Account account, int page, int orderBy, boolean descending){
        ArrayList<Attachment> attachments = new ArrayList<>();
        if(account == null) return attachments;

        String userJid = account.getJid();
        String sortOrder = StringUtils.sortOrder(orderBy);

        Map<String, Object> params = new HashMap<>();
        params.put("userJid", userJid);
        params.put("page", page);
        // Pages hold a fixed 20 items. Each returned attachment is stored for the account.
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
     * Returns user verifications followed by company verifications, after bringing the local
     * providers, verifications and company in line with the server.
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
        Map<String, Object> params = StringUtils.paramMap(apiClient,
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

        // A failed call or a String response gives null rather than an empty list, so callers can
        // tell failure apart from no verifications. The local data is left as it was.
        if(!success) return null;

        ArrayList<Verification> verifications = new ArrayList<>();
        ArrayList<String> providerIds = new ArrayList<>();

        for(IdentityProvider identityProvider : remoteUserVerifications){
            String providerId = identityProvider.getIdpId();
            if(!providerIds.contains(providerId)){
                providerIds.add(providerId);
            }

            // Reusing the stored id makes the put update the existing provider row instead of
            // inserting a duplicate with the same idp id.
            IdentityProvider localProvider = getIdentityProvider(providerId);
            if(localProvider != null){
                identityProvider.setId(localProvider.getId());
            }
            try {
                database.identityProviderBox().put(identityProvider);
            } catch (DbException e) {
                database.handleDbException(e);
            }

            Verification verification = getVerification(identityProvider, currentUser);
            if(verification == null){
                verification = new Verification();
                verification.setIdentityProvider(identityProvider);
                verification.setVerificationType(VerificationType.USER);
                verification.setUser(currentUser);
                Date verificationDate = identityProvider.getVerificationDate();
                // A date at or before epoch 0 is treated as absent and left unset. An existing
                // verification is reused as found, so its date is not refreshed.
                if(verificationDate.getTime() > 0){
                    verification.setVerificationDate(verificationDate);
                }

                try {
                    database.verificationBox().put(verification);
                } catch (DbException e) {
                    database.handleDbException(e);
                }
            }

            verifications.add(verification);

            identityProvider.clearTemporaryValues();
        }

        //Delete all local user verifications that are not in the list
        ArrayList<Verification> tempVerifications = new ArrayList<>();
        // A local verification is removed when its provider can no longer be loaded or when the
        // server no longer lists that provider for the user.
        List<Verification> localUserVerifications = getUserVerifications(currentUser);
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
            database.verificationBox().remove(tempVerifications);
        } catch (DbException e) {
            database.handleDbException(e);
        }

        //Company verifications

        Company company = findCompany(currentUser.getCompanyId());
        // If the user's company is not stored yet, one is created from the company id and name on
        // the user, so that company verifications have a row to point at.
        if(company == null){
            company = new Company();
            company.setCompanyId(currentUser.getCompanyId());
            company.setCompanyName(currentUser.getCompanyName());

            try {
                database.companyBox().put(company);
            } catch (DbException e) {
                database.handleDbException(e);
            }
        }

        // Cleared so that the stale company check below compares only against company providers,
        // not the user providers collected above.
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
                database.identityProviderBox().put(identityProvider);
            } catch (DbException e) {
                database.handleDbException(e);
            }

            // Both ids come from stored rows. The provider was put just above, so a new provider
            // already carries its assigned id. The company was found or stored before the loop.
            long providerDataId = identityProvider.getId();
            long companyDataId = company.getId();

            Verification verification;
            try {
                QueryBuilder builder = database.verificationBox().query();
                builder.equal(Verification_.providerDataId, providerDataId);
                builder.and();
                builder.equal(Verification_.companyDataId, companyDataId);
                verification = (Verification) builder.build().findFirst();
            } catch (DbException e) {
                database.handleDbException(e);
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
                    database.verificationBox().put(verification);
                } catch (DbException e) {
                    database.handleDbException(e);
                }
            }

            verifications.add(verification);

            identityProvider.clearTemporaryValues();
        }

        //Delete all local company verifications that are not in the list
        tempVerifications.clear();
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
            database.verificationBox().remove(tempVerifications);
        } catch (DbException e) {
            database.handleDbException(e);
        }

        return verifications;
    }

    public final ArrayList<Attachment> getChatAttachments(Chat chat, int page, int orderBy, boolean descending){
        ArrayList<Attachment> attachments = new ArrayList<>();

        if(chat == null) return attachments;

        Account account = null;
        try{ account = chat.getAccount(); } catch(AccountException ignored){}
        if(account == null) return attachments;

        // Groups are queried by thread jid, other chats by conversation id. A chat without a
        // conversation id gives an empty list.
        if (chat.getType() == ChatType.GROUP) {
            String threadJid = chat.getJid();

            String userJid = account.getJid();
            String sortOrder = StringUtils.sortOrder(orderBy);

            Map<String, Object> params = StringUtils.paramMap(apiClient,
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

            Map<String, Object> params = StringUtils.paramMap(apiClient,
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

    public final ArrayList getIceServersForRoom(Account account, String room) {
        if(account == null) return null;

        String userJid = account.getJid();

        Object result;
        Map<String, Object> params = StringUtils.paramMap(apiClient, "userJid", userJid, "room", room);
        result = apiClient.call(params, "chat", "getIceServersForWebRtcRoom");

        ArrayList iceServers = null;
        Map<String, Object> map = ApiClient2.toMap(result);
        if(map != null){
            // Servers are appended in the order turnudp, turntcp, stun. A response that is not a
            // map gives null, and a map without any of these keys gives an empty list.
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
}
