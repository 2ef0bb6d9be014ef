/*
 * Acts on the item picked from a chat's popup menu. Each item is identified by comparing its title
 * with resolved string resources, so the titles set by ChatLongClickListener must match these
 * strings. Flag and priority changes run a ChatFlagTask on a new thread. Leave, deactivate and
 * activate first ask for confirmation through a dialog whose listener carries the chosen action.
 */
package app.ui2;

import android.os.Handler;
import android.view.MenuItem;
import android.widget.PopupMenu;

import app.config.AppConfig;
import app.ui.ChatDialogClickListener;
import app.support.util.DateFormatter;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Chat;

public final class ChatMenuClickListener implements PopupMenu.OnMenuItemClickListener {

    public final ChatLongClickListener parent;
    public final ChatListItem chatItem;
    public final Chat chat;

    public ChatMenuClickListener(final ChatLongClickListener parent, final ChatListItem chatItem,
            final Chat chat) {
        this.parent = parent;
        this.chatItem = chatItem;
        this.chat = chat;
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        // The branches are tried in order and the first matching title wins; a title that matches
        // none does nothing but is still reported as handled.
        if (item.getTitle().equals(parent.view.activityContext.getResources().getString(StringResourceIds.chat_menu_flag_activated))) {
            // The Handler is created here, on the thread handling the click, so it is bound to
            // that thread's Looper and the background task can post back to it. The action codes
            // are 0 for flag activated, 1 for flag done, and 2 for either priority title.
            new Thread(new ChatFlagTask(chatItem, new Handler(), 0)).start();
        } else if (item.getTitle().equals(parent.view.activityContext.getResources().getString(StringResourceIds.chat_menu_flag_done))) {
            new Thread(new ChatFlagTask(chatItem, new Handler(), 1)).start();
        } else if (item.getTitle().equals(parent.view.activityContext.getResources().getString(StringResourceIds.priority_activate)) || item.getTitle().equals(parent.view.activityContext.getResources().getString(StringResourceIds.priority_deactivate))) {
            new Thread(new ChatFlagTask(chatItem, new Handler(), 2)).start();
        } else if (item.getTitle().equals(parent.view.activityContext.getResources().getString(AppConfig.getConfig().leaveText))) {

            // The dialog action codes are 2 for leave, 0 for deactivate and 1 for activate.
            ChatDialogClickListener clickListener = new ChatDialogClickListener(2, chat, parent.view.activityContext);
            DateFormatter.showDialog(parent.view.activityContext, AppConfig.getConfig().leaveDialogTitle, StringResourceIds.are_you_sure_question, clickListener, StringResourceIds.yes, null);
        } else if (item.getTitle().equals(parent.view.activityContext.getResources().getString(StringResourceIds.chat_deactivate))) {

            ChatDialogClickListener clickListener = new ChatDialogClickListener(0, chat, parent.view.activityContext);
            DateFormatter.showDialog(parent.view.activityContext, StringResourceIds.chat_deactivate_title, StringResourceIds.are_you_sure_question, clickListener, StringResourceIds.yes, null);
        } else if (item.getTitle().equals(parent.view.activityContext.getResources().getString(StringResourceIds.chat_activate))) {

            ChatDialogClickListener clickListener = new ChatDialogClickListener(1, chat, parent.view.activityContext);
            DateFormatter.showDialog(parent.view.activityContext, StringResourceIds.chat_activate_title, StringResourceIds.are_you_sure_question, clickListener, StringResourceIds.yes, null);
        }
        return true;
    }
}
