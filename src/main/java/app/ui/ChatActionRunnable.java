/*
 * Runs one of four chat-screen actions on a ChatBaseActivity, chosen by kind. Kind 0 checks
 * whether the current account needs reconnecting and, if so, starts a background thread with a
 * RunnableTask of kind 1. Kind 1 opens AddParticipantsActivity for a result, and kind 2 shows the
 * chat-setup success message. Any other kind opens a call for the displayed chat. The runnable
 * holds no state beyond the kind and its host activity.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.UserInfo;
import com.rensator.messenger.AddParticipantsActivity;

import java.util.ArrayList;

import app.model.StatusType;
import app.media.MediaUtils;
import app.dialog.DialogUtils;

public final class ChatActionRunnable implements Runnable {

    public final int kind; public final ChatBaseActivity host;

    public ChatActionRunnable(ChatBaseActivity itemView, int kind) {
        this.kind = kind; this.host = itemView;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Reconnect unless the account status is already up to date
                if (host.libraryController != null) {
                    if (MediaUtils.isNetworkAvailable(host)) {

                        Account account = host.libraryController.getCurrentAccount();
                        if (account != null) {
                            if (ApiClient.isAccountConnected(account)) {
                                // The reconnect is skipped only for a connected account whose
                                // presence already equals its status, or for one that is OFFLINE
                                // while reconnectWhenOffline is false. A null or disconnected
                                // account falls through and still starts the thread, and the
                                // account is passed on as it is, even when null.
                                if ((host.libraryController.getPresence(account.getJid()) == account.getStatus()) ||
                                        ((account.getStatus() == StatusType.OFFLINE) && !host.reconnectWhenOffline)) {
                                    return;
                                }
                            }
                        }

                        (new Thread(new RunnableTask(1, this, account))).start();
                    }
                }
                break;
            }
            case 1: {
                Intent intentAddParticipants = new Intent(host, AddParticipantsActivity.class);
                Bundle extras = new Bundle();

                // Source type 0 is always sent. If chatView is null, the picker gets only this
                // extra.
                extras.putInt(host.getResources().getString(ResourceKeys.key_user_source_type), 0);

                if (host.chatView != null) {
                    Chat chat = host.chatView.getChatData();
                    if (chat != null) {
                        extras.putLong(host.getResources().getString(ResourceKeys.key_chat_id), chat.getId());

                        // Only a positive member limit is passed as key_selection_count_limit.
                        // Zero or a negative value leaves the extra out.
                        int user_limit = host.libraryController.getThreadMembersLimit(chat);
                        if (user_limit > 0)
                            extras.putInt(host.getResources().getString(
                                    ResourceKeys.key_selection_count_limit), user_limit);
                    }
                    // Each current participant's id is copied, in list order, into a long array
                    // sent as key_hide_users.
                    ArrayList<UserInfo> list = host.chatView.getParticipants();

                    long[] list_ids = new long[list.size()];
                    int counter = 0;
                    for (UserInfo user_info : list) {
                        list_ids[counter] = user_info.getId();
                        counter++;
                    }
                    extras.putLongArray(host.getResources().getString(
                            ResourceKeys.key_hide_users), list_ids);
                    extras.putBoolean(host.getResources().getString(
                            ResourceKeys.key_is_group_invite), true);
                }

                intentAddParticipants.putExtras(extras);
                // Request code 10 identifies this result when it comes back to the host activity.
                host.startActivityForResult(intentAddParticipants, 10);
                break;
            }
            case 2: {
                DialogUtils.showMessage(host, StringResourceIds.strings_ChatSetupSingleSuccess);
                break;
            }
            default: {
                if (host.chatView != null) {
                    Chat chat = host.chatView.getChatData();
                    if (chat != null)
                        host.openCall(chat.getId());
                }
                break;
            }
        }
    }
}
