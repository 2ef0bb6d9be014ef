package menu;

import android.view.MenuItem;

import app.task.MenuHelper;

/**
 * appcompat's SubMenuBuilder: the submenu of one item, opened from its parent menu.
 */
public final class MenuItemEntry extends MenuHelper {
    public final MenuHelper parent;
    public final MenuItem item;

    public MenuItemEntry(MenuHelper parent, MenuItem item) {
        this.parent = parent;
        this.item = item;
        this.callback = parent.callback;
        this.callbacks.addAll(parent.callbacks);
    }

    /**
     * The menu at the top of the chain of parents.
     */
    public MenuHelper getRootMenu() {
        MenuHelper root = parent;
        while (root instanceof MenuItemEntry) {
            root = ((MenuItemEntry) root).parent;
        }
        return root;
    }
}
