/*
 * Dispatches list item taps by mode. Mode 0 opens the tapped chat in MainActivity from
 * ChatsActivity, mode 1 handles a tap in NewChatActivity's user suggestion list, and any other
 * mode passes the tapped chat to a DispatchTask on a new thread. Mode 0 and the default act only
 * when the tapped view is a ChatListItem with a non-null chat, and modes 0 and 1 cast activity to
 * the class they need.
 */
package app.ui;

import t1.BaseActivity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.chat.ui.UserSuggestionAdapter;
import app.ui2.ChatListItem;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.UserInfo;
import com.rensator.messenger.ChatsActivity;
import com.rensator.messenger.MainActivity;
import com.rensator.messenger.NewChatActivity;

public final class ListItemClickListener implements AdapterView.OnItemClickListener {

    public final BaseActivity activity;

    public ListItemClickListener(BaseActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    private final int mode;

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (mode) {
            case 0:
                if(view instanceof ChatListItem) {
                    Chat chat = ((ChatListItem)view).getChat();
                    if (chat != null) {
                        ChatsActivity activity0 = (ChatsActivity)activity;
                        Intent intent = new Intent(activity0, MainActivity.class);
                        // The chat id is stored under the key string from
                        // ResourceKeys.key_chat_id, and ChatsActivity finishes right after
                        // starting MainActivity.
                        intent.putExtra(activity0.getResources().getString(ResourceKeys.key_chat_id), chat.getId());
                        activity0.startActivity(intent);
                        activity0.finish();
                    }
                }
                return;
            case 1:
                NewChatActivity activity1 = (NewChatActivity)activity;
                Object item = activity1.suggestionAdapter.getItem(position);
                // A row that is not a UserInfo opens the add-participants screen with the
                // adapter's current filter text, passing null rather than an empty string.
                if(!(item instanceof UserInfo)) {
                    UserSuggestionAdapter user_suggestion_adapter = activity1.suggestionAdapter;
                    String filter = user_suggestion_adapter != null ? user_suggestion_adapter.filterText : null;
                    if (filter == null || filter.isEmpty()) {
                        filter = null;
                    }

                    NewChatActivity.openAddParticipants(activity1, filter);
                } else if(activity1.canAddMembers()) {
                    // A user already in selectedUsers is not added twice; a new one moves from the
                    // suggestions into selectedUsers and the list is refreshed. When canAddMembers
                    // is false the members-limit dialog is shown instead.
                    if (!activity1.selectedUsers.contains(((UserInfo)item))) {
                        activity1.selectedUsers.add(((UserInfo)item));
                        activity1.suggestionAdapter.remove(item);
                        activity1.suggestionAdapter.notifyDataSetChanged();
                    }
                } else {
                    activity1.showMembersLimitDialog(false);
                }

                // Runs after every branch of mode 1, then moves the cursor to the end of
                // membersInput; the length check skips setSelection when the text is empty.
                activity1.updateMembersInput();
                if (activity1.membersInput.getText().length() > 0) {
                    activity1.membersInput.setSelection(activity1.membersInput.getText().length());
                }
                break;
            default:
                if(view instanceof ChatListItem) {
                    Chat chat = ((ChatListItem)view).getChat();
                    if (chat != null) {
                        // The work runs on a new Thread, with DispatchTask kind 8 given this
                        // listener and the chat.
                        new Thread(new DispatchTask(8, this, chat)).start();
                    }
                }
        }
    }

}
