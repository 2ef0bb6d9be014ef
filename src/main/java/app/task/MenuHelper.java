package app.task;

import android.view.MenuItem;

import java.util.ArrayList;

import menu.MenuCallback;
import menu.MenuItemEntry;
import presenter.MenuModeCallback;

/**
 * appcompat's MenuBuilder as the app's merged code uses it: performs the actions of a menu's items
 * and tells its callbacks when the menu closes or a submenu opens.
 */
public class MenuHelper {
    /**
     * performItemAction flag: a chosen item leaves the menu open.
     */
    public static final int FLAG_PERFORM_NO_CLOSE = 1;
    /**
     * performItemAction flag: the menu stays open while a submenu opens from it.
     */
    public static final int FLAG_KEEP_OPEN_ON_SUBMENU_OPENED = 4;

    public MenuModeCallback callback;
    public final ArrayList<MenuCallback> callbacks = new ArrayList<>();
    public boolean closing;

    /**
     * A disabled or missing item does nothing. An item with a submenu hands a MenuItemEntry to the
     * callbacks; if none opens it and the item was not handled, the menu closes unless flag 4
     * asks to keep it. Any other handled item closes the menu unless flag 1 is set.
     */
    public boolean performItemAction(MenuItem item, Object presenter, int flags) {
        if (item == null || !item.isEnabled()) {
            return false;
        }
        boolean invoked = callback != null && callback.onMenuItemSelected(this, item);
        if (item.hasSubMenu()) {
            MenuItemEntry subMenu = new MenuItemEntry(this, item);
            boolean opened = false;
            for (MenuCallback menuCallback : new ArrayList<>(callbacks)) {
                opened |= menuCallback.onSubMenuOpened(subMenu);
            }
            invoked |= opened;
            if (!invoked && (flags & FLAG_KEEP_OPEN_ON_SUBMENU_OPENED) == 0) {
                close(true);
            }
        } else if (invoked && (flags & FLAG_PERFORM_NO_CLOSE) == 0) {
            close(true);
        }
        return invoked;
    }

    /**
     * A close while this menu is already closing is ignored.
     */
    public final void close(boolean closeAll) {
        if (closing) {
            return;
        }
        closing = true;
        for (MenuCallback menuCallback : new ArrayList<>(callbacks)) {
            menuCallback.onMenuClosed(this, closeAll);
        }
        closing = false;
    }
}
