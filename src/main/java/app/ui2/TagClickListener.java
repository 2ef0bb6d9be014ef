/*
 * Handles item clicks for two hosts, chosen by mode. Mode 0 treats the layout as a ChatView and
 * takes a mention suggestion, inserting a tag for it at the cursor; any other mode treats it as a
 * MainView and opens the chat of the clicked ChatListItem.
 */
package app.ui2;

import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import app.chat.ui.MemberEntry;
import app.chat.ui.UserSuggestionAdapter2;
import com.rensator.android.library.model.Chat;
import com.rensator.messenger.components.ChatView;
import com.rensator.messenger.components.MainView;

public final class TagClickListener implements AdapterView.OnItemClickListener {
    public final int mode;
    public final RelativeLayout layout;

    public TagClickListener(final RelativeLayout layout, final int mode) {
        this.mode = mode;
        this.layout = layout;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, final View view, final int position, final long id) {
        switch (this.mode) {
            case 0:
                final ChatView container = (ChatView) this.layout;
                final MemberEntry entry = (MemberEntry) container.mentionAdapter.getItem(position);
                // Only entries with a user or marked special are accepted, and an entry already in
                // selectedUsers is ignored, so each is tagged once.
                if (entry != null && (entry.user != null || entry.isSpecial) && !container.selectedUsers.contains(entry)) {
                    container.selectedUsers.add(entry);
                    container.mentionAdapter.remove(entry);
                    final Editable editable = container.messageInput.getText();
                    if (editable != null) {
                        // replace with equal start and end inserts at the cursor without removing
                        // any selected text.
                        final int startSelection = container.messageInput.getSelectionStart();
                        String tag;
                        if (entry.user != null) {
                            tag = "[tag=" + entry.user.getJid() + "] ";
                            // In multi-user chats the adapter's pending item is also removed and
                            // cleared.
                            if (container.chat.isMultiUserChat()) {
                                final UserSuggestionAdapter2 adapter = container.mentionAdapter;
                                if (adapter.pendingItem != null) {
                                    adapter.remove(adapter.pendingItem);
                                    adapter.pendingItem = null;
                                }
                            }
                        } else {
                            // A special entry inserts the @all tag and clears every remaining
                            // suggestion.
                            tag = "[tag=@all] ";
                            container.mentionAdapter.clear();
                        }
                        editable.replace(startSelection, startSelection, tag, 0, tag.length());
                    }
                }
                break;
            default:
                // Clicks on rows that are not a ChatListItem, or that have no chat, do nothing.
                if (view instanceof ChatListItem) {
                    final Chat chat = ((ChatListItem) view).getChat();
                    if (chat != null) {
                        ((MainView) this.layout).activityContext.openChat(chat.getId(), true, false, null, -1L);
                    }
                }
                break;
        }
    }
}
