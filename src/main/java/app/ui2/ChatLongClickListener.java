/*
 * Builds and shows a popup menu for a long-pressed chat row, deciding which items appear and what
 * they say from the chat's state and its account. Picking an item is handed to a
 * ChatMenuClickListener that holds this listener, the row and the chat.
 */
package app.ui2;

import android.view.View;
import android.widget.AdapterView;

import app.config.AppConfig;
import errors.AccountException;
import app.menu.ChatPopupMenu;
import app.model.ChatType;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.messenger.components.MainView;

public final class ChatLongClickListener implements AdapterView.OnItemLongClickListener {

    public final MainView view;

    public ChatLongClickListener(final MainView view) {
        this.view = view;
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Returning false leaves the long click unconsumed when the row is not a chat item or has
        // no chat.
        if (!(view instanceof ChatListItem))
            return false;

        final ChatListItem chatItem = (ChatListItem)view;
        final Chat chat = chatItem.getChat();
        if (chat == null)
            return false;

        final ChatPopupMenu popupMenu = new ChatPopupMenu(this.view.activityContext, view);
        popupMenu.setOnMenuItemClickListener(new ChatMenuClickListener(this, chatItem, chat));

        long chatId = chat.getId();
        Account account = null;
        // If the account lookup fails, account stays null and the chat is treated as not belonging
        // to a private account.
        try {
            account = chat.getAccount();
        } catch (AccountException e) {
        }
        boolean nonPrivateAccount = (account != null) ? !account.isPrivateAccount() : true;

        final boolean important = chat.isImportant();
        if (important) {
            popupMenu.priorityItem.setTitle(StringResourceIds.priority_deactivate);
        } else {
            popupMenu.priorityItem.setTitle(StringResourceIds.priority_activate);
        }

        // The flag items show only for CONTACT or PRIVATE chats that are not on a private account.
        boolean flagVisible = (chat.getType() == ChatType.CONTACT || chat.getType() == ChatType.PRIVATE) && nonPrivateAccount;
        popupMenu.firstItem.setVisible(flagVisible);
        popupMenu.secondItem.setVisible(flagVisible);

        // The leave item shows only for a closed multi-user chat, and its title is set only when
        // it is shown.
        boolean leaveVisible = chat.isMultiUserChat() && chat.isClosed();
        popupMenu.leaveItem.setVisible(leaveVisible);
        if (leaveVisible) {
            popupMenu.leaveItem.setTitle(AppConfig.getConfig().leaveText);
        }
        popupMenu.show();
        return true;
    }
}
