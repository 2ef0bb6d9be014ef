package app.menu;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import app.emoji.AccountFeatures;
import app.ui.IdRes;
import app.ui.MenuIds;

/**
 * The profile screen's menu: open a chat with the user, the group chats shared with them and
 * verification. The items are kept so the screen can set their visibility before each show.
 */
public final class ProfileMenuPopup extends PopupMenu {

    public final AccountFeatures features;
    public final MenuItem menuItem;
    public final MenuItem threadItem;
    public final MenuItem verificationItem;

    public ProfileMenuPopup(Activity activity, View anchor) {
        super(activity, anchor);
        features = AccountFeatures.getInstance(activity);
        inflate(MenuIds.profile_menu);
        menuItem = getMenu().findItem(IdRes.profile_menu_item_chat);
        threadItem = getMenu().findItem(IdRes.profile_menu_common_group_chats);
        verificationItem = getMenu().findItem(IdRes.profile_menu_item_verify);
    }
}
