/*
 * Loads data for the new-chat screen in one of two ways, chosen by kind. Kind 0 rebuilds the
 * available-user list and the suggestion list from the users known for the account. It then works
 * out the member limit and refreshes the views that depend on it. Any other kind asks the server
 * for the account's default thread settings and copies each returned value into a ChatPreferences.
 * It then marks the activity loaded and passes the preferences to the UI thread through
 * DispatchTask kind 0. That second path makes a blocking network call and posts its result back
 * with runOnUiThread.
 */
package app.ui;

import errors.ApiException;
import app.settings.ChatPreferences;
import com.rensator.android.library.ApiClient;
import com.rensator.android.library.ApiClient2;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.UserInfo;
import com.rensator.messenger.NewChatActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class NewChatLoadRunnable implements Runnable
{
    public final int kind;
    public final NewChatActivity activity;
    public final Account account;

    public NewChatLoadRunnable(final NewChatActivity activity, final Account account, final int kind) {
        this.kind = kind;
        this.activity = activity;
        this.account = account;
    }

    @Override
    public void run() {
        final int kind = this.kind;
        final Account account = this.account;
        final NewChatActivity activity = this.activity;
        switch (kind) {
            case 0: {
                // Both lists are cleared first, so a repeated load replaces their contents instead
                // of adding to them.
                activity.availableUsers.clear();
                activity.suggestionAdapter.clear();
                final Iterator<UserInfo> iterator = ((List<UserInfo>)activity.libraryController.getUserInfos(account)).iterator();
                while (iterator.hasNext()) {
                    final UserInfo userInfo = iterator.next();
                    // Duplicates in the source list are skipped, so each user appears only once.
                    if (!activity.availableUsers.contains(userInfo)) {
                        activity.availableUsers.add(userInfo);
                        // Users who are already selected are kept out of the suggestions, so the
                        // suggestions hold only users not yet chosen.
                        if (activity.selectedUsers.contains(userInfo)) {
                            activity.suggestionAdapter.remove(userInfo);
                        }
                        else {
                            activity.suggestionAdapter.add(userInfo);
                        }
                    }
                }
                activity.suggestionAdapter.notifyDataSetChanged();
                final Account account2 = activity.features.account;
                int threadMembersLimit;
                // Without a features account the limit is taken as 0.
                if (account2 != null) {
                    threadMembersLimit = (int)account2.getThreadMembersLimit();
                }
                else {
                    threadMembersLimit = 0;
                }
                // The stored limit is one less than the account's limit: a limit of 10 gives 9. A
                // limit of 0 or below, or no features account, gives -1.
                if (threadMembersLimit > 0) {
                    activity.membersLimit = threadMembersLimit - 1;
                }
                else {
                    activity.membersLimit = -1;
                }
                activity.updateMailConversationVisibility();
                activity.updateMembersLeftText();
                break;
            }
            default: {
                final ApiClient apiClient = activity.libraryController;
                ChatPreferences chatPreferences = null;
                // Without an account no request is made and nothing is posted.
                if (account != null) {
                    final String jid = account.getJid();
                    final ApiClient2 apiService = apiClient.apiService;
                    final HashMap<String, Object> params = new HashMap<>();
                    // The request identifies the user by the account's jid.
                    params.put("userJid", jid);
                    Map settings = null;
                    try {
                        settings = ApiClient2.toMap(apiService.call(params, "chat", "getDefaultThreadSettings"));
                    }
                    catch (ApiException e) {
                        // no settings are applied when the request fails
                    }
                    // A failed request leaves settings null and chatPreferences null, so neither
                    // loaded nor the UI update happens.
                    if (settings != null) {
                        chatPreferences = new ChatPreferences();
                        // Each key is copied only when present, and absent keys keep the default
                        // values of ChatPreferences.
                        if (settings.get("autoClose") != null) {
                            chatPreferences.autoClose = (Boolean)settings.get("autoClose");
                        }
                        if (settings.get("allowMemberInvite") != null) {
                            chatPreferences.allowMemberInvite = (Boolean)settings.get("allowMemberInvite");
                        }
                        if (settings.get("closeAfter") != null) {
                            // The value is read as a Double and cut to a long by longValue, so
                            // 3600.0 becomes 3600 and 2.9 becomes 2.
                            chatPreferences.closeAfter = ((Double)settings.get("closeAfter")).longValue();
                        }
                        if (settings.get("allowContacts") != null) {
                            chatPreferences.allowContacts = (Boolean)settings.get("allowContacts");
                        }
                        if (settings.get("allowPrivate") != null) {
                            chatPreferences.allowPrivate = (Boolean)settings.get("allowPrivate");
                        }
                        if (settings.get("autoExpire") != null) {
                            chatPreferences.autoExpire = (Boolean)settings.get("autoExpire");
                        }
                        if (settings.get("expireAfter") != null) {
                            chatPreferences.expireAfter = ((Double)settings.get("expireAfter")).longValue();
                        }
                        if (settings.get("mailConversation") != null) {
                            chatPreferences.mailConversation = (Boolean)settings.get("mailConversation");
                        }
                        if (settings.get("ownerForwardAllMessages") != null) {
                            chatPreferences.ownerForwardAllMessages = (Boolean)settings.get("ownerForwardAllMessages");
                        }
                        if (settings.get("contactsForwardAllMessages") != null) {
                            chatPreferences.contactsForwardAllMessages = (Boolean)settings.get("contactsForwardAllMessages");
                        }
                        if (settings.get("coWorkerForwardAllMessages") != null) {
                            chatPreferences.coWorkerForwardAllMessages = (Boolean)settings.get("coWorkerForwardAllMessages");
                        }
                        if (settings.get("conferenceMixing") != null) {
                            chatPreferences.conferenceMixing = (Boolean)settings.get("conferenceMixing");
                        }
                        if (settings.get("conferenceStartEverybody") != null) {
                            chatPreferences.conferenceStartEverybody = (Boolean)settings.get("conferenceStartEverybody");
                        }
                        if (settings.get("conferenceSpeaker") != null) {
                            chatPreferences.conferenceSpeaker = (Boolean)settings.get("conferenceSpeaker");
                        }
                    }
                }
                if (chatPreferences != null) {
                    // loaded is set on this thread before the UI update is posted.
                    activity.loaded = true;
                    // The DispatchTask holds this runnable and the preferences, and runs on the UI
                    // thread.
                    activity.runOnUiThread(new DispatchTask(0, this, chatPreferences));
                    break;
                }
                break;
            }
        }
    }
}
