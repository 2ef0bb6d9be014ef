package app.menu;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.StringResourceIds;

import app.config.AppConfig;
import app.device.NotificationHelper;
import app.emoji.AccountFeatures;
import app.emoji.AppPreferences;
import app.emoji.CallManager;

/**
 * The action bar's menu, anchored at its menu button. Every item is added here with the title
 * ChatMenuItemListener tells it apart by; ActionBarMenuClickListener sets which are visible (and
 * some titles) from the open chat and the account each time before it shows the menu. The chat
 * items come first, then the main screen's.
 */
public final class ActionBarMenu extends PopupMenu {

    public final Context context;
    public final AccountFeatures features;
    public final AppPreferences prefs;
    public final ApiClient users;
    // Tells whether a chat's notifications are muted (notification settings or their reset).
    public final NotificationHelper chatHelper;
    // A running conference call hides the call item and shows the one that leads back to it.
    public final CallManager syncHelper;

    public final MenuItem callItem;
    public final MenuItem syncItem;
    public final MenuItem profileItem;
    public final MenuItem membersItem;
    public final MenuItem guestAccessItem;
    public final MenuItem whiteboardItem;
    public final MenuItem loginQrItem;
    public final MenuItem editItem;
    public final MenuItem deleteItem;
    public final MenuItem leaveItem;
    public final MenuItem archiveItem;
    public final MenuItem reopenItem;
    public final MenuItem newMenuItem;
    public final MenuItem coworkerItem;
    public final MenuItem contactItem;
    public final MenuItem pinItem;
    public final MenuItem shareItem;

    public ActionBarMenu(Context context, View anchor) {
        super(context, anchor);
        this.context = context;
        features = AccountFeatures.getInstance(context);
        prefs = AppPreferences.getInstance(context);
        users = ApiClient.getInstance(context);
        chatHelper = NotificationHelper.getInstance(context);
        syncHelper = CallManager.getInstance(context);

        Menu menu = getMenu();
        callItem = menu.add(StringResourceIds.hash_688436f713d8749381154ef81bf8f7d8);
        syncItem = menu.add(StringResourceIds.hash_1683c79b3536f93e696417714cda8ef3);
        profileItem = menu.add(StringResourceIds.hash_9f2413f7651674d635fa06766594d2e7);
        membersItem = menu.add(StringResourceIds.hash_07e178fe45927178fb2722b14e3e9d6b);
        guestAccessItem = menu.add(StringResourceIds.hash_b82a605ab4cceb34f94f25d124a22210);
        whiteboardItem = menu.add(StringResourceIds.hash_a709f53fbab6855ced85d9d508fce3aa);
        loginQrItem = menu.add(StringResourceIds.hash_29b05068e5be3c1043603650c2e448c7);
        editItem = menu.add(AppConfig.getInstance().editTitle);
        deleteItem = menu.add(AppConfig.getInstance().deleteTitle);
        leaveItem = menu.add(StringResourceIds.hash_ec9be40b45394c5f8327c8b7c1faddce);
        archiveItem = menu.add(StringResourceIds.hash_5a18bc3f6f8c4076582947e5018744f8);
        reopenItem = menu.add(StringResourceIds.hash_bde2b2ae56d74d5dbe4bca4d896824ac);
        newMenuItem = menu.add(StringResourceIds.hash_2e19bf3e1626022bbe6291bda1cb7cd6);
        coworkerItem = menu.add(StringResourceIds.hash_638d29d0040be8bd7ca1158cd22c50b8);
        contactItem = menu.add(StringResourceIds.hash_2dbd104f493c2aa21050d0ad21dba1a4);
        pinItem = menu.add(StringResourceIds.hash_2966be25b86c26caaf2e43198a3501af);
        shareItem = menu.add(StringResourceIds.hash_be1c60ff141aa8e4d09a6030983df602);
    }
}
