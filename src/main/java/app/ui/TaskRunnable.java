/*
 * Carries out background work for several activities, chosen by kind, and reports back by posting
 * tasks through runOnUiThread. The three Object fields are untyped slots whose meaning depends on
 * the kind. The kinds cover chat member changes, a WebRTC room session update, sending an answer,
 * saving chat settings or the chat subject through the server connection, and summing up a
 * forward. The default kind runs the whole login attempt with its error handling. The constructor
 * chosen decides which slot gets which argument, so callers must match the casts of the case they
 * select.
 */
package app.ui;

import t1.BaseActivity;
import android.app.Activity;
import android.content.Intent;

import util.StringUtils;
import app.model.ChatType;
import errors.AccountException;
import errors.ApiException;
import app.media.CipherHelper;
import app.settings.ChatPreferences;
import app.dialog.DialogUtils;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.ApiClient2;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.MessageData;
import com.rensator.messenger.ChatSettingsActivity;
import com.rensator.messenger.ForwardActivity;
import com.rensator.messenger.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class TaskRunnable implements Runnable {

    public final int kind;
    /**
     * owner is usually the activity, but it holds a room id for kind 1 and a RunnableTask for kind
     * 6. first and second are cast per kind, and a wrong type fails with ClassCastException at run
     * time.
     */
    public final Object owner, second, first;

    /**
     * Second comes before first in this constructor, while the BaseActivity constructor takes
     * first before second.
     */
    public TaskRunnable(Object owner, ArrayList second, ArrayList first, int kind) {
        this.kind = kind;
        this.owner=owner;
        this.second=second;
        this.first=first;
    }

    @Override
    public final void run() {
        switch (kind) {
            // owner is a ChatBaseActivity, first the chat and second the member list. Adding
            // members is fire-and-forget: an ApiException is swallowed, and no UI update follows
            // in either case.
            case 0: {
                try {
                    ((ChatBaseActivity) owner).libraryController.addMembers((Chat) first, (List) second);
                } catch (ApiException ignore) {
                }
                break;
            }
            // Uses the three-argument constructor's slots: first is the client, second the account
            // and owner the room id string.
            case 1: {
                ((ApiClient) first).updateWebRtcRoomSession((Account) second, (String) owner, 5);
                break;
            }
            // first is the message and second the list handed to sendAnswer. No outcome is
            // reported to the UI.
            case 2: {
                ((ChatBaseActivity) owner).libraryController.sendAnswer((MessageData) first, (List) second);
                break;
            }
            case 3: {
                ChatSettingsActivity activity = (ChatSettingsActivity) owner;
                // ChatSettingsUpdateTask kind 0 is posted before the server call. Kind 1 or kind 2
                // follows, depending on whether members were added.
                activity.runOnUiThread(new ChatSettingsUpdateTask(this, 0));
                try {
                    boolean added;

                    // An empty first list means a plain addition of the members in second.
                    // Otherwise first is passed with second to inviteMembers.
                    if (((List) first).isEmpty()) {
                        added = activity.libraryController.addMembers(activity.chat, (List) second);
                    } else {
                        added = activity.libraryController.inviteMembers(activity.chat, (List) second, (List) first);
                    }

                    // Update UI
                    if (added) {
                        activity.runOnUiThread(new ChatSettingsUpdateTask(this, 1));
                    } else {
                        activity.runOnUiThread(new ChatSettingsUpdateTask(this, 2));
                    }
                } catch (ApiException e) {
                    boolean success = false;

                    // Error -32170 is reported as success=true and stores the chat's member limit
                    // in navigationTarget before UiActionTask2 kind 2 is posted. Every other
                    // ApiException posts the same task with false.
                    if (e.code == -32170)
                        success = true;

                    if (success)
                        activity.navigationTarget = activity.libraryController.getThreadMembersLimit(activity.chat);

                    // Update UI
                    activity.runOnUiThread(new UiActionTask2(2, this, success));

                }
                break;
            }
            case 4: {
                ChatSettingsActivity activity = (ChatSettingsActivity) owner;
                ApiClient client = activity.libraryController;
                Chat chat = activity.chat;
                // first holds the requested ChatPreferences. second must be a
                // ChatSettingsActivity, since a failure is reported through it.
                ChatPreferences preferences = (ChatPreferences) first;
                // success stays false unless the server returns true. Only a false outcome reaches
                // the UI, as UiActionTask kind 7 posted on second.
                boolean success = false;

                // Only owners and admins may change the chat settings
                if (chat != null && (chat.isOwner() || chat.isAdmin())) {
                    // If the chat's account cannot be resolved, whether through AccountException
                    // or a null account, the chat is left unchanged and the attempt counts as a
                    // failure.
                    Account account = null;
                    try {
                        account = chat.getAccount();
                    } catch (AccountException ignore) {
                    }
                    if (account != null) {
                        ApiClient2 connection = client.connection;
                        HashMap params = StringUtils.mapOf(connection, "userJid", account.getJid(), "threadJid", chat.getJid());
                        boolean allowContacts = preferences.allowContacts;
                        boolean allowPrivate = preferences.allowPrivate;
                        HashMap settings = new HashMap<>();
                        // private is true only when allowContacts and allowPrivate are both false.
                        // For example, allowContacts=false and allowPrivate=true send
                        // private=false.
                        settings.put("private", !allowContacts && !allowPrivate);
                        settings.put("allowContacts", allowContacts);
                        settings.put("allowPrivate", allowPrivate);
                        settings.put("allowMemberInvite", preferences.allowMemberInvite);
                        settings.put("showMessageHistory", preferences.showMessageHistory);
                        settings.put("autoClose", preferences.autoClose);
                        settings.put("closeAfter", preferences.closeAfter);
                        settings.put("autoExpire", preferences.autoExpire);
                        settings.put("expireAfter", preferences.expireAfter);
                        settings.put("mailConversation", preferences.mailConversation);
                        settings.put("ownerForwardAllMessages", preferences.ownerForwardAllMessages);
                        settings.put("contactsForwardAllMessages", preferences.contactsForwardAllMessages);
                        settings.put("coWorkerForwardAllMessages", preferences.coWorkerForwardAllMessages);
                        settings.put("conferenceMixing", preferences.conferenceMixing);
                        settings.put("conferenceStartEverybody", preferences.conferenceStartEverybody);
                        settings.put("conferenceSpeaker", preferences.conferenceSpeaker);
                        params.put("settings", settings);

                        Object result = null;
                        try {
                            result = connection.request(params, "chat", "changeSettings");
                        } catch (ApiException ignore) {
                        }
                        // A null result, a String result or a thrown ApiException all leave
                        // success false. Any other result is read as a Boolean.
                        if (result != null && !(result instanceof String)) {
                            success = (Boolean) result;
                        }

                        // The local chat is changed and saved only after the server accepts the
                        // change, so a failed request leaves the stored chat as it was.
                        if (success) {
                            chat.setAllowContacts(preferences.allowContacts);
                            chat.setAllowPrivate(preferences.allowPrivate);
                            chat.setAllowMemberInvite(preferences.allowMemberInvite);
                            chat.setShowMessageHistory(preferences.showMessageHistory);
                            chat.setAutoClose(preferences.autoClose);
                            chat.setCloseAfter(preferences.closeAfter);
                            chat.setAutoExpire(preferences.autoExpire);
                            chat.setExpireAfter(preferences.expireAfter);
                            chat.setMailConversation(preferences.mailConversation);
                            chat.setOwnerForwardAllMessages(preferences.ownerForwardAllMessages);
                            chat.setContactsForwardAllMessages(preferences.contactsForwardAllMessages);
                            chat.setCoworkerForwardAllMessages(preferences.coWorkerForwardAllMessages);
                            chat.setConferenceMixing(preferences.conferenceMixing);
                            chat.setConferenceStartEverybody(preferences.conferenceStartEverybody);
                            chat.setConferenceSpeaker(preferences.conferenceSpeaker);
                            client.saveChat(chat);
                        }
                    }
                }

                // Update UI
                if (!success)
                    ((ChatSettingsActivity) second).runOnUiThread(new UiActionTask(this, 7));
                break;
            }
            case 5: {
                ChatSettingsActivity activity = (ChatSettingsActivity) owner;
                ApiClient client = activity.libraryController;
                String subject = (String) first;
                Chat chat = activity.chat;
                // Only GROUP chats are sent to the server. Any other type, a missing account or a
                // failed request posts UiActionTask kind 8 through second.
                boolean success = false;

                if (chat.getType() == ChatType.GROUP) {
                    Account account = null;
                    try {
                        account = chat.getAccount();
                    } catch (AccountException ignore) {
                    }
                    if (account != null) {
                        ApiClient2 connection = client.connection;
                        HashMap params = StringUtils.mapOf(connection, "threadJid", chat.getJid(), "userJid", account.getJid());
                        params.put("subject", subject);

                        Object result = null;
                        try {
                            result = connection.request(params, "chat", "changeSubject");
                        } catch (ApiException ignore) {
                        }
                        // Unlike the settings change, a String result counts as success here, as
                        // does Boolean true. A null or false result leaves the chat unchanged.
                        if (result != null && (result instanceof String || (Boolean) result)) {
                            chat.setSubject(subject);
                            client.saveChat(chat);
                            success = true;
                        }
                    }
                }

                // Update UI
                if (!success)
                    ((ChatSettingsActivity) second).runOnUiThread(new UiActionTask(this, 8));
                break;
            }
            case 6: {
                // first holds the chats the forward failed for and second the chats forwarded to.
                // owner is a RunnableTask whose target is the ForwardActivity.
                RunnableTask task = (RunnableTask) owner;
                ForwardActivity activity = (ForwardActivity) task.target;
                List secondChats = (List) second;
                List firstChats = (List) first;

                // One chat in first gives a message made of the ChatPushNewChat text, a space and
                // that chat's subject. Several chats give MessageNewChatCreated, and none gives no
                // message.
                if (firstChats.size() == 1) {
                    StringBuilder builder = new StringBuilder();
                    org.bouncycastle.asn1.a_2.v(activity.getResources(),
                            StringResourceIds.strings_ChatPushNewChat, builder, " ");
                    DialogUtils.showMessage(activity,
                            builder.append(((Chat) firstChats.get(0)).getSubject()).toString(), false, true);
                } else if (firstChats.size() > 1) {
                    DialogUtils.showMessage(activity, StringResourceIds.strings_MessageNewChatCreated, false, true);
                }

                // The same pattern applies to second with the forward-success texts. The last two
                // showMessage arguments differ between the two blocks.
                if (secondChats.size() == 1) {
                    StringBuilder builder = new StringBuilder();
                    org.bouncycastle.asn1.a_2.v(activity.getResources(),
                            StringResourceIds.strings_ForwardToChatSuccess, builder, " ");
                    DialogUtils.showMessage(activity,
                            builder.append(((Chat) secondChats.get(0)).getSubject()).toString(), false, false);
                } else if (secondChats.size() > 1) {
                    DialogUtils.showMessage(activity, StringResourceIds.strings_ForwardToChatsSuccess);
                }

                // A chat id is returned only for exactly one target and no failure. Several
                // targets give RESULT_OK without extras. If any forward failed, no result is set.
                if ((secondChats.size() == 1) && (firstChats.isEmpty())) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(activity.getResources().getString(ResourceKeys.key_chat_id), ((Chat) secondChats.get(0)).getId());
                    activity.setResult(Activity.RESULT_OK, returnIntent);
                } else if (firstChats.isEmpty()) {
                    activity.setResult(Activity.RESULT_OK);
                }

                // The activity is finished whatever the outcome, after any result has been set.
                activity.finish();
                ((ForwardActivity) task.target).finish();
                break;
            }
            default: { // Login procedure
                LoginActivity activity = (LoginActivity) owner;
                String token = null;

                // The OTP fields are cleared before each attempt. This way only handleLoginError
                // during this attempt can set otpLoginId, which later decides whether the generic
                // failure UI is shown.
                activity.otpLoginId = null;
                activity.otpSecret = null;
                activity.otpUri = null;

                boolean success = false;
                boolean handled;

                try {
                    // An empty login id skips the server, posts LoginRunnable2 kind 4 and counts
                    // as handled. Request type 35 asks for a login token, and success means the
                    // token is not null. Other request types run a normal login with first and
                    // second as the credentials.
                    if (!((String) first).isEmpty()) {
                        if (activity.requestType == 35) {
                            token = activity.libraryController.requestLoginToken((String) first, (String) second);
                            success = token != null;
                        } else {
                            success = activity.libraryController.login((String) first, (String) second);
                        }
                        handled = false;
                    } else {
                        activity.runOnUiThread(new LoginRunnable2(this, 4));
                        handled = true;
                    }
                } catch (ApiException e) {
                    handled = true;
                    int code = e.code;

                    // Codes -32116 and -32130 share LoginRunnable2 kind 5. Each other recognised
                    // code posts its own UI task and counts as handled, except -32176 and -32177,
                    // which are left unhandled after handleLoginError. Any unrecognised code is
                    // also unhandled.
                    if (code != -32116 && code != -32130) {
                        if (code == -43201) {
                            activity.runOnUiThread(new LoginRunnable2(this, 6));
                        } else if (code == -32159) {
                            activity.runOnUiThread(new LoginRunnable2(this, 7));
                        } else if (code == -32160) {
                            activity.runOnUiThread(new LoginRunnable2(this, 8));
                        } else if (code == -32151) {
                            activity.runOnUiThread(new LoginRunnable2(this, 9));
                        } else if (code == -32176) {
                            // handleLoginError may set otpLoginId. Only then is the OTP task
                            // posted, kind 10 here and kind 11 for -32177.
                            LoginActivity.handleLoginError(activity, e);
                            if (activity.otpLoginId != null) {
                                activity.runOnUiThread(new LoginRunnable2(this, 10));
                            }
                            handled = false;
                        } else if (code == -32177) {
                            LoginActivity.handleLoginError(activity, e);
                            if (activity.otpLoginId != null) {
                                activity.runOnUiThread(new LoginRunnable2(this, 11));
                            }
                            handled = false;
                        } else if (code == -32178) {
                            activity.runOnUiThread(new LoginRunnable2(this, 12));
                        } else if (code == -32180) {
                            // These set the same flags as LoginRunnable kind 0, which then skips
                            // its own version check.
                            activity.currentVersionSupported = false;
                            activity.versionSupportChecked = true;
                            // Update UI
                            activity.runOnUiThread(new LoginRunnable2(this, 0));
                        } else if (code == -32182) {
                            activity.clientConsumerBlocked = true;
                            // Update UI
                            activity.runOnUiThread(new LoginRunnable2(this, 1));
                        } else if (code == -32188) {
                            // Codes -32188, -32194 and -32200 all lead to the identity-provider
                            // choice.
                            LoginActivity.showIdentityProviderChoice(activity, e);
                        } else if (code == -32194) {
                            LoginActivity.showIdentityProviderChoice(activity, e);
                        } else if (code == -32200) {
                            LoginActivity.showIdentityProviderChoice(activity, e);
                        } else if (code == -32193) {
                            // Code -32193 hands the exception itself to RunnableTask kind 25 on
                            // the UI thread.
                            activity.runOnUiThread(new RunnableTask(25, this, e));
                        } else {
                            handled = false;
                        }
                    } else {
                        activity.runOnUiThread(new LoginRunnable2(this, 5));
                    }
                }

                // After a normal login, the login id is stored encrypted, together with the login
                // method used. A token request instead passes the token to RunnableTask kind 26.
                if (success) {
                    // Update UI
                    if (activity.requestType == 35) {
                        activity.runOnUiThread(new RunnableTask(26, this, token));
                    } else {
                        activity.prefs.putString(".email_last_used", CipherHelper.encryptDefault((String) first));
                        activity.prefs.putString(".login_method_last_used", "email_username_login_method");

                        activity.runOnUiThread(new LoginSuccessTask(this));
                    }
                } else {
                    // Update UI
                    activity.runOnUiThread(new LoginRunnable2(this, 2));

                    // LoginRunnable2 kind 2 is always posted on failure. Kind 3 follows only when
                    // nothing handled the error and no OTP login id was set. For example, an
                    // unknown code posts kind 2 and then kind 3, while -32176 with an OTP id posts
                    // kind 10, then kind 2, and skips kind 3.
                    if (!handled && activity.otpLoginId == null)
                        activity.runOnUiThread(new LoginRunnable2(this, 3));
                }
                break;
            }
        } // end of switch (kind)
    } // end of run method

    /**
     * Used by the activity-based kinds: owner is the activity, and first and second are cast as
     * the selected case requires.
     */
    public TaskRunnable(BaseActivity owner, Object first, Object second, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.first = first;
        this.second = second;
    }

    /**
     * This is for kind 1 only. owner holds the call's room id, not an activity.
     */
    public TaskRunnable(ApiClient client, Account account, String name) {
        this.kind = 1;
        this.first = client;
        this.second = account;
        this.owner = name;
    }
}
