/*
 * Loads or refreshes profile data for a ProfileActivity, chosen by an action code; branches that
 * do lookups or API requests send their results back through runOnUiThread. Codes 0 and 1 refresh
 * the status text, while 2 and the default reload userInfo from the database by selectedUserId and
 * rebind the view. Code 3 fetches the last-seen value, 4 and 6 fetch verification data, and 5
 * opens the user's conversation. Results come back as DispatchTask codes 2–4, a
 * ChatActionRunnable2, or a ProfileMessageRunnable when the API fails.
 */
package app.ui;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.ApiClient2;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.UserInfo;
import com.rensator.messenger.ProfileActivity;

import java.util.ArrayList;
import java.util.HashMap;

import app.store.DatabaseManager;
import errors.AccountException;
import errors.ApiException;

public final class ProfileLoader implements Runnable {

    public final int action;

    public final ProfileActivity activity;

    public ProfileLoader(ProfileActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int action = this.action;
        ProfileActivity profileActivity = this.activity;
        Chat chat = null;
        switch (action) {
            case 0:
                int flags = ProfileActivity.DEFAULT_FLAGS;
                profileActivity.updateStatusText();
                return;
            case 1:
                int currentFlags = ProfileActivity.DEFAULT_FLAGS;
                profileActivity.updateStatusText();
                return;
            case 2:
                profileActivity.userInfo = DatabaseManager.getInstance().getUserInfo(profileActivity.selectedUserId);
                ProfileActivity.bindProfile(profileActivity);
                return;
            case 3:
                ApiClient apiClient = profileActivity.libraryController;
                String jid = profileActivity.userInfo.getJid();
                ApiClient2 apiClient2 = apiClient.requestHandler;
                HashMap hashMap = new HashMap();
                // The request body maps userJid to the profile user's JID and goes to the user
                // endpoint's getLastSeenByJid method.
                hashMap.put("userJid", jid);
                String response = null;
                try {
                    // An ApiException leaves response null, and a DispatchTask carrying null is
                    // still posted.
                    response = ApiClient2.readResponse(apiClient2.request(hashMap, "user", "getLastSeenByJid"));
                } catch (ApiException ignored) {
                }
                Object lastSeen = response != null ? apiClient2.parseResponse(response) : null;
                profileActivity.runOnUiThread(new DispatchTask(2, this, lastSeen));
                return;
            case 4:
                ArrayList chats = profileActivity.libraryController.getVerifications(profileActivity.account, profileActivity.userInfo);
                // A null list means nothing is posted to the UI thread.
                if (chats != null) {
                    profileActivity.runOnUiThread(new DispatchTask(3, this, chats));
                    return;
                }
                return;
            case 5:
                Account account = profileActivity.libraryController.getCurrentAccount();
                if (account != null) {
                    try {
                        // An AccountException leaves chat null, and then nothing is posted.
                        chat = profileActivity.libraryController.loadChat(profileActivity.userInfo.getConversation(), account, false);
                    } catch (AccountException ignored) {
                    }
                    if (chat != null) {
                        long id = chat.getId();
                        // Only the chat id is passed to the UI thread, not the Chat object.
                        profileActivity.runOnUiThread(new ChatActionRunnable2(1, id, this));
                        return;
                    }
                    return;
                }
                return;
            case 6:
                ApiClient client = profileActivity.libraryController;
                // With no client, the branch returns without reporting anything.
                if (client != null) {
                    try {
                        ArrayList sharedChats = client.getVerificationServicesForUser(profileActivity.userInfo);
                        if (sharedChats == null) {
                            return;
                        }
                        profileActivity.runOnUiThread(new DispatchTask(4, this, sharedChats));
                        return;
                    } catch (ApiException e) {
                        // Error code -32202 gets message variant 0; every other API error gets
                        // variant 1.
                        if (e.code == -32202) {
                            profileActivity.runOnUiThread(new ProfileMessageRunnable(this, 0));
                            return;
                        } else {
                            profileActivity.runOnUiThread(new ProfileMessageRunnable(this, 1));
                            return;
                        }
                    }
                } else {
                    return;
                }
            default:
                UserInfo userInfo = DatabaseManager.getInstance().getUserInfo(profileActivity.selectedUserId);
                profileActivity.userInfo = userInfo;
                // Unlike case 2, a missing user here closes the profile instead of binding a null
                // userInfo.
                if (userInfo == null) {
                    profileActivity.finish();
                    return;
                }
                ProfileActivity.bindProfile(profileActivity);
                return;
        }
    }
}
