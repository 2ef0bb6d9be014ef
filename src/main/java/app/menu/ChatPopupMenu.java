package app.menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import app.ui.IdRes;
import app.ui.MenuIds;

/**
 * The long-press menu of a chat row: flag, mark done, importance and leave. The items are kept so
 * that ChatLongClickListener can set their titles and visibility for the pressed chat; the click
 * listener tells them apart by title.
 */
public final class ChatPopupMenu extends PopupMenu {

    public final MenuItem firstItem;
    public final MenuItem secondItem;
    public final MenuItem priorityItem;
    public final MenuItem leaveItem;

    public ChatPopupMenu(Context context, View anchor) {
        super(context, anchor);
        inflate(MenuIds.chat_menu);
        firstItem = getMenu().findItem(IdRes.chat_menu_item_flag);
        secondItem = getMenu().findItem(IdRes.chat_menu_item_done);
        priorityItem = getMenu().findItem(IdRes.chat_menu_item_priority);
        leaveItem = getMenu().findItem(IdRes.chat_menu_item_leave);
    }
}
