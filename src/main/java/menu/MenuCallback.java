package menu;

import app.task.MenuHelper;

/**
 * appcompat's MenuPresenter.Callback: told when a menu closes and when a submenu opens.
 */
public interface MenuCallback {
    void onMenuClosed(MenuHelper menu, boolean closeAll);

    boolean onSubMenuOpened(MenuHelper menu);
}
