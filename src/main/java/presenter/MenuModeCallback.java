package presenter;

import android.view.MenuItem;

import app.task.MenuHelper;

/**
 * appcompat's MenuBuilder.Callback: told when an item of the menu is chosen and when the menu is
 * about to change how it is shown.
 */
public interface MenuModeCallback {
    boolean onMenuItemSelected(MenuHelper menu, MenuItem item);

    void onMenuModeChange();
}
