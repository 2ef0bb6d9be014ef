/*
 * Carries out chat-settings steps chosen by an action code. Action 0 gives the current chat to the
 * settings pager adapter and refreshes it, and action 1 only refreshes it. Action 2 checks the
 * member limit: when the chat is full it hands off to a UiActionTask with code 9 on the UI thread,
 * otherwise it launches AddParticipantsActivity for result 10 with the current members hidden. Any
 * other code finishes the activity.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;

import com.rensator.android.library.model.ChatMember;
import com.rensator.android.library.model.UserInfo;
import com.rensator.messenger.AddParticipantsActivity;
import com.rensator.messenger.ChatSettingsActivity;

import java.util.ArrayList;
import java.util.Iterator;

import app.chat.ui.ChatSettingsPagerAdapter;
import errors.AccountException;
import app.pager.PagerAdapterBase;

public final class ChatSettingsRunnable implements Runnable {

    public final int action;

    public final ChatSettingsActivity activity;

    public ChatSettingsRunnable(ChatSettingsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int action = this.action;
        ChatSettingsActivity chatSettingsActivity = this.activity;
        switch (action) {
            case 0:
                // A null adapter turns this branch into a no-op.
                ChatSettingsPagerAdapter chatSettingsAdapter = chatSettingsActivity.settingsAdapter;
                if (chatSettingsAdapter != null) {
                    chatSettingsAdapter.chat = chatSettingsActivity.chat;
                    chatSettingsAdapter.notifyDataSetChanged();
                    return;
                }
                return;
            case 1:
                PagerAdapterBase pagerAdapterBase = chatSettingsActivity.settingsAdapter;
                if (pagerAdapterBase != null) {
                    pagerAdapterBase.notifyDataSetChanged();
                    return;
                }
                return;
            case 2:
                // The limit is stored on the activity in navigationTarget, so the launch step
                // below can pass the same value as the selection cap.
                chatSettingsActivity.navigationTarget = chatSettingsActivity.libraryController.getThreadMembersLimit(chatSettingsActivity.chat);
                // A limit of 0 or less means no cap. Example: with a limit of 50, a chat with 50
                // members takes the full-chat path, while a chat with 49 members opens the picker
                // with a selection cap of 50.
                if (chatSettingsActivity.navigationTarget > 0 && chatSettingsActivity.chat != null && chatSettingsActivity.chat.getMembers().size() >= chatSettingsActivity.navigationTarget) {
                    chatSettingsActivity.runOnUiThread(new UiActionTask(this, 9));
                    return;
                }
                Intent intent = new Intent(chatSettingsActivity, AddParticipantsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt(chatSettingsActivity.getResources().getString(ResourceKeys.key_user_source_type), 0);
                if (chatSettingsActivity.chat != null) {
                    bundle.putLong(chatSettingsActivity.getResources().getString(ResourceKeys.key_chat_id), chatSettingsActivity.chat.getId());
                    ArrayList users = new ArrayList();
                    // Members whose user lookup throws AccountException or returns null are
                    // skipped, so their ids are not in the hidden-user list.
                    for (ChatMember chatMember : chatSettingsActivity.chat.getMembers()) {
                        UserInfo userInfo = null;
                        try {
                            userInfo = chatMember.getUser();
                        } catch (AccountException ignored) {
                        }
                        if (userInfo != null) {
                            users.add(userInfo);
                        }
                    }
                    // The users are copied into a long[] for putLongArray, with index moving in
                    // step with the iterator.
                    long[] userIds = new long[users.size()];
                    Iterator it = users.iterator();
                    int index = 0;
                    while (it.hasNext()) {
                        userIds[index] = ((UserInfo) it.next()).getId();
                        index++;
                    }
                    bundle.putLongArray(chatSettingsActivity.getResources().getString(ResourceKeys.key_hide_users), userIds);
                    // Without a chat, the chat id, hidden users and cap are all left out and only
                    // the group-invite flag is sent.
                    if (chatSettingsActivity.navigationTarget > 0) {
                        bundle.putInt(chatSettingsActivity.getResources().getString(ResourceKeys.key_selection_count_limit), chatSettingsActivity.navigationTarget);
                    }
                }
                bundle.putBoolean(chatSettingsActivity.getResources().getString(ResourceKeys.key_is_group_invite), true);
                intent.putExtras(bundle);
                chatSettingsActivity.startActivityForResult(intent, 10);
                return;
            default:
                chatSettingsActivity.finish();
                return;
        }
    }
}
