/*
 * Runs one of three chat or call actions chosen by the action code, casting the untyped subject,
 * value and extra fields to the types that action needs. Code 0 asks the server to record a call
 * stream, and code 1 passes a typing update to a chat view. Any other code grants or removes admin
 * rights for a chat member. The admin path sends setThreadAdmins, on success stores the new member
 * type in the local database and posts MEMBERS_UPDATED, and on any failure runs a
 * BackgroundTaskRunner on the activity's UI thread.
 */
package app.emoji;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.ApiClient2;
import com.rensator.android.library.messages.ChatStatusMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.ChatMember;
import com.rensator.android.library.model.UserInfo;
import com.rensator.messenger.components.ChatView;

import io.objectbox.exception.DbException;

import java.util.HashMap;

import t1.BaseActivity;
import app.store.DatabaseManager;
import errors.AccountException;
import errors.ApiException;
import app.types.ChatMemberType;
import app.ui2.BackgroundTaskRunner;

public final class ChatActionTask implements Runnable {

    // 0: start recording the call, 1: show typing status, other: change admin rights
    public final int action;
    /**
     * Cast per action: CallManager for 0, ChatView for 1, and the member's UserInfo for the admin
     * path.
     */
    public final Object subject;
    /**
     * The room id for 0, the chat the typing happened in for 1, and the BaseActivity for the admin
     * path.
     */
    public final Object value;
    /**
     * The recorded stream's jid for 0, the typing user's UserInfo for 1, and the Chat for the
     * admin path.
     */
    public final Object extra;
    /**
     * Audio-only for 0, the value handed to updateTypingStatus for 1, and true to grant or false
     * to revoke admin rights for the admin path.
     */
    public final boolean flag;

    public ChatActionTask(Object subject, Object value, Object extra, boolean flag, int action) {
        this.action = action;
        this.subject = subject;
        this.value = value;
        this.extra = extra;
        this.flag = flag;
    }

    /**
     * Action 2 falls to the default branch, so the member goes in subject, the activity in value
     * and the chat in extra.
     */
    public ChatActionTask(BaseActivity activity, Chat chat, UserInfo userInfo, boolean set) {
        this.action = 2;
        this.subject = userInfo;
        this.value = activity;
        this.extra = chat;
        this.flag = set;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                CallManager session = (CallManager)subject;
                String room = (String) value;
                String memberJid = (String) extra;

                // Here subject is the session, value the room and extra the stream recorded from.
                // The fourth argument (start) is always true and flag asks for audio only.
                session.apiClient.setWebRtcRecording(session.account, room, memberJid, true, flag);
                break;
            case 1:
                ChatView chatView = (ChatView) subject;
                // A view without a chat cannot show typing, and an update for a different chat id
                // is dropped.
                if (chatView.chat == null)
                    return;

                Chat typingChat = (Chat) value;
                if (typingChat.getId() != chatView.chat.getId())
                    return;

                UserInfo userInfo = (UserInfo) extra;
                chatView.updateTypingStatus(userInfo, flag);
                break;
            default:
                boolean success = false;
                BaseActivity baseActivity = (BaseActivity) value;
                ApiClient apiClient = ApiClient.getInstance(baseActivity);
                Chat theChat = (Chat) extra;
                UserInfo thisUser = (UserInfo)subject;

                Account theAccount = null;
                try {
                    // An AccountException leaves theAccount null, so nothing is sent and the task
                    // ends as a failure.
                    theAccount = theChat.getAccount();
                } catch (AccountException e) {}

                // Only an owner or admin of the chat may change rights, and a request that targets
                // the own account is never sent.
                if(theAccount != null && (theChat.isOwner() || theChat.isAdmin())) {
                    if(!thisUser.getJid().equals(theAccount.getJid())) {
                        HashMap<String, Boolean> jids = new HashMap<String, Boolean>();
                        // The server takes a map from member jid to the new admin flag, for
                        // example {memberJid: true} to grant.
                        jids.put(thisUser.getJid(), flag);
                        ApiClient2 connection = apiClient.connection;
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("threadJid", theChat.getJid());
                        params.put("userJid", theAccount.getJid());
                        params.put("jids", jids);
                        Object response = null;
                        try {
                            response = connection.request(params, "chat", "setThreadAdmins");
                        } catch (ApiException e) {}
                        // Success needs a reply that is non-null, is not a string, and that
                        // ApiClient2.parseResult turns into a non-null result.
                        success = response != null && !(response instanceof String) && ApiClient2.parseResult(response) != null;

                        if(success) {
                            long localUserId = thisUser.getId();
                            long chatId = theChat.getId();
                            DatabaseManager dbManager = apiClient.database;
                            // If the member has no local row, nothing is written, but
                            // MEMBERS_UPDATED is still posted.
                            ChatMember chatMember = dbManager.getChatMember(chatId, localUserId);
                            if(chatMember != null) {
                                if(flag) {
                                    chatMember.setChatMemberType(ChatMemberType.ADMIN);
                                } else {
                                    chatMember.setChatMemberType(ChatMemberType.MEMBER);
                                }

                                try {
                                    dbManager.getChatMemberBox().put(chatMember);
                                } catch (DbException e) {
                                    // A database write error goes to the manager's error handler
                                    // instead of failing the task.
                                    dbManager.onDatabaseError(e);
                                }
                            }

                            MessageBus.getInstance().post(new ChatStatusMessage(theChat, ChatStatusMessage.EventType.MEMBERS_UPDATED));
                        }
                    }
                }

                if(!success) {
                    // Every failure ends here, including a missing account, missing rights or a
                    // self-change; the runner gets this task and the code 18 and runs on the UI
                    // thread.
                    baseActivity.runOnUiThread(new BackgroundTaskRunner(this, 18));
                }
        }
    }
}
