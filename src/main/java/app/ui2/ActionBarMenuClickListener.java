package app.ui2;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import app.emoji.AccountFeatures;
import app.media.MediaUtils;
import app.ui.ChatBaseActivity;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.UserInfo;
import com.rensator.messenger.AccountsActivity;
import com.rensator.messenger.components.ChatView;
import com.rensator.messenger.components.CustomActionBar;
import com.rensator.messenger.components.MainView;
import app.menu.ActionBarMenu;
import app.config.AppConfig;
import errors.AccountException;

/**
 * Id 0 rebuilds menu item visibility from the current chat and account, then shows the menu. Any
 * other id opens AccountsActivity with request code 36.
 */
public final class ActionBarMenuClickListener implements View.OnClickListener {
    public final int menuTaskId;
    public final CustomActionBar actionBar;

    public ActionBarMenuClickListener(CustomActionBar customActionBar, int i) {
        this.menuTaskId = i;
        this.actionBar = customActionBar;
    }

    @Override
    public final void onClick(View view) {
        int i = this.menuTaskId;
        CustomActionBar customActionBar = this.actionBar;
        switch (i) {
            case 0:
                // Nothing happens without chat callbacks.
                ChatBaseActivity chatBaseActivity = customActionBar.chatCallbacks;
                if (chatBaseActivity != null) {
                    ActionBarMenu actionBarMenu = customActionBar.popupMenu;
                    MainView mainView = chatBaseActivity.mainView;
                    ChatView chatView = chatBaseActivity.chatView;
                    AccountFeatures accountFeatures = actionBarMenu.features;
                    Account account = accountFeatures.account;
                    // A missing account counts as an inactive company.
                    boolean companyActive = account == null ? false : account.getCompanyActive();
                    Chat chat = null;
                    if (chatView != null) {
                        chat = chatView.getChatData();
                    }
                    // True when a chat is open. Every chat-level flag below is false without one.
                    boolean z2 = chat != null;
                    boolean z3 = !z2 ? false : actionBarMenu.chatHelper.isChatMuted(chat);
                    boolean z4 = !z2 ? false : accountFeatures.isConferenceAllowed(chat);
                    boolean z5 = !z2 ? false : chat.isClosed();
                    boolean z6 = !z2 ? false : chat.isMultiUserChat();
                    if (z2) {
                        chat.getSipId();
                        chat.getGuestAccessCode();
                        chat.getGuestAccessUrlCode();
                    }
                    boolean hasGuestAccess = !z2 ? false : chat.hasGuestAccess();
                    boolean isWhiteboard = !z2 ? false : chat.isWhiteboard();
                    boolean isProfileDeleted = false;
                    // The deleted-profile check applies only to one-to-one chats. If getAccount
                    // throws, the lookup proceeds with a null account.
                    if (z2 && !z6) {
                        Account chatAccount = null;
                        try {
                            chatAccount = chat.getAccount();
                        } catch (AccountException unused) {
                        }
                        UserInfo userInfo = actionBarMenu.users.getUserInfo(chatAccount, chat.getJid());
                        isProfileDeleted = userInfo != null && userInfo.isDeleted();
                    }
                    // True when a main view exists. It drives new, coworker, contact, pin and
                    // share, and picks the edit/delete/leave titles.
                    final boolean z7 = mainView != null;
                    boolean h = actionBarMenu.syncHelper.isRoomActive();
                    // Calling needs an open, non-closed chat with a live peer, no running call,
                    // conference rights and device call support.
                    boolean z8 = z2 && !isProfileDeleted && !h && !z5 && z4 && MediaUtils.isUnsupportedDevice(actionBarMenu.context);
                    actionBarMenu.callItem.setVisible(z8);
                    // Shown only while a call runs; the title differs for group and one-to-one chats.
                    boolean z9 = z2 && h;
                    MenuItem menuItem = actionBarMenu.syncItem;
                    menuItem.setVisible(z9);
                    if (z9) {
                        if (z6) {
                            menuItem.setTitle(StringResourceIds.hash_cd2888af99c6bd693d4d3ebfaa5bc6c5);
                        } else {
                            menuItem.setTitle(StringResourceIds.hash_1683c79b3536f93e696417714cda8ef3);
                        }
                    }
                    boolean z10 = z2 && !z6 && companyActive && !isProfileDeleted;
                    actionBarMenu.profileItem.setVisible(z10);
                    boolean z11 = z2 && companyActive && !z5 && z6 && hasGuestAccess;
                    actionBarMenu.guestAccessItem.setVisible(z11);
                    boolean z12 = z2 && companyActive && !z5 && isWhiteboard;
                    actionBarMenu.whiteboardItem.setVisible(z12);
                    boolean z13 = false;
                    if (!isProfileDeleted && z2 && companyActive && !z5) {
                        Account featuresAccount = accountFeatures.account;
                        // Rechecks the account for null and company-active before asking about QR
                        // login.
                        z13 = featuresAccount != null && featuresAccount.getCompanyActive() && accountFeatures.account.getCanGenerateLoginQR();
                    }
                    actionBarMenu.loginQrItem.setVisible(z13);
                    boolean booleanSetting = actionBarMenu.prefs.getBooleanSetting(".disable_chat_options", false);
                    // Shared gate for members, edit, delete, leave, archive and reopen: a chat, an
                    // active company, and chat options not turned off in settings.
                    boolean z14 = z2 && companyActive && !booleanSetting;
                    boolean z15 = z14 && z6;
                    actionBarMenu.membersItem.setVisible(z15);
                    MenuItem menuItem2 = actionBarMenu.editItem;
                    menuItem2.setVisible(z14);
                    MenuItem menuItem3 = actionBarMenu.deleteItem;
                    menuItem3.setVisible(z14);
                    MenuItem menuItem4 = actionBarMenu.leaveItem;
                    menuItem4.setVisible(z14);
                    if (z14) {
                        if (z7) {
                            menuItem2.setTitle(AppConfig.getInstance().editTitle);
                            menuItem3.setTitle(AppConfig.getInstance().deleteTitle);
                            menuItem4.setTitle(StringResourceIds.hash_ec9be40b45394c5f8327c8b7c1faddce);
                        } else {
                            menuItem2.setTitle(StringResourceIds.hash_38ff024268b93a5e7dccc3016a3f6110);
                            menuItem3.setTitle(StringResourceIds.hash_990c2c6df1cd66770a2df6c4fa0987a5);
                            menuItem4.setTitle(StringResourceIds.hash_a2fb22c9a71675d12abf19b0095fef75);
                        }
                    }
                    // Archive needs a non-archived chat and reopen an archived one, so the two are
                    // never visible together.
                    boolean z16 = (isProfileDeleted || !z2 || z5 || !z14 || z3) ? false : true;
                    actionBarMenu.archiveItem.setVisible(z16);
                    boolean z17 = z14 && z3;
                    actionBarMenu.reopenItem.setVisible(z17);
                    boolean booleanSetting2 = actionBarMenu.prefs.getBooleanSetting(".disable_new_menu", false);
                    // Needs a main view, the new menu not turned off in settings, and rights to
                    // invite users or create threads.
                    boolean z18 = z7 && !booleanSetting2 && (accountFeatures.canInviteUsers() || accountFeatures.canCreateThread());
                    actionBarMenu.newMenuItem.setVisible(z18);
                    boolean z19 = z7 && companyActive;
                    actionBarMenu.coworkerItem.setVisible(z19);
                    actionBarMenu.contactItem.setVisible(z7);
                    boolean z20 = z7 && AppConfig.getInstance().pinEnabled;
                    actionBarMenu.pinItem.setVisible(z20);
                    actionBarMenu.shareItem.setVisible(z7);
                    // Shown only after every item's visibility is set.
                    customActionBar.popupMenu.show();
                    return;
                }
                return;
            default:
                Activity activity = customActionBar.chatCallbacks;
                activity.getClass();
                activity.startActivityForResult(new Intent(activity, AccountsActivity.class), 36);
                return;
        }
    }
}
