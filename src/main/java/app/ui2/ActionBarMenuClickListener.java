/*
 * Handles clicks on a custom action bar and picks its behaviour from the id fixed at construction.
 * Id 0 recomputes the visibility of every item in the bar's popup menu, and the title of some,
 * then shows the menu. The inputs are the current chat, the account's company status, its feature
 * rights, whether a call is running and two boolean preferences. Any other id opens
 * AccountsActivity for a result with request code 36, started from the activity held as the bar's
 * chat callbacks. Nothing is cached between clicks, so each opening of the menu reflects the state
 * at that moment.
 */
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
 * Both fields are final, so a given listener instance always performs the same one of its two
 * actions on the same bar.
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
                // With no chat activity attached, the click does nothing and the menu is not
                // shown.
                ChatBaseActivity chatBaseActivity = customActionBar.chatCallbacks;
                if (chatBaseActivity != null) {
                    ActionBarMenu actionBarMenu = customActionBar.popupMenu;
                    MainView mainView = chatBaseActivity.mainView;
                    ChatView chatView = chatBaseActivity.chatView;
                    AccountFeatures accountFeatures = actionBarMenu.features;
                    Account account = accountFeatures.account;
                    // companyActive is false when the features hold no account. That hides the
                    // profile, guest access, whiteboard, login QR, chat-option and coworker items.
                    boolean companyActive = account != null && account.getCompanyActive();
                    Chat chat = null;
                    if (chatView != null) {
                        chat = chatView.getChatData();
                    }
                    // Without a chat view or chat data, every per-chat flag below stays false.
                    // Only the main-view items (new, coworker, contact, pin, share) can then
                    // appear.
                    boolean hasChat = chat != null;
                    boolean muted = hasChat && actionBarMenu.chatHelper.isChatMuted(chat);
                    boolean conferenceAllowed = hasChat && accountFeatures.isConferenceAllowed(chat);
                    boolean closed = hasChat && chat.isClosed();
                    boolean multiUser = hasChat && chat.isMultiUserChat();
                    if (hasChat) {
                        chat.getSipId();
                        chat.getGuestAccessCode();
                        chat.getGuestAccessUrlCode();
                    }
                    boolean hasGuestAccess = hasChat && chat.hasGuestAccess();
                    boolean isWhiteboard = hasChat && chat.isWhiteboard();
                    boolean isProfileDeleted = false;
                    // The deleted-profile lookup runs only for one-to-one chats; group chats keep
                    // isProfileDeleted false.
                    if (hasChat && !multiUser) {
                        Account chatAccount = null;
                        try {
                            chatAccount = chat.getAccount();
                        } catch (AccountException unused) {
                        }
                        // If getAccount throws AccountException, the lookup still runs with a null
                        // account. A null UserInfo counts as not deleted.
                        UserInfo userInfo = actionBarMenu.users.getUserInfo(chatAccount, chat.getJid());
                        isProfileDeleted = userInfo != null && userInfo.isDeleted();
                    }
                    final boolean hasMainView = mainView != null;
                    boolean callRunning = actionBarMenu.syncHelper.isRoomActive();
                    // Calling needs an open, non-closed chat with a live peer, no running call,
                    // conference rights and device call support.
                    boolean showCall = hasChat && !isProfileDeleted && !callRunning && !closed && conferenceAllowed && MediaUtils.isUnsupportedDevice(actionBarMenu.context);
                    actionBarMenu.callItem.setVisible(showCall);
                    // Shown only while a call runs; the title differs for group and one-to-one chats.
                    boolean showCallRunning = hasChat && callRunning;
                    MenuItem menuItem = actionBarMenu.syncItem;
                    menuItem.setVisible(showCallRunning);
                    if (showCallRunning) {
                        if (multiUser) {
                            menuItem.setTitle(StringResourceIds.hash_cd2888af99c6bd693d4d3ebfaa5bc6c5);
                        } else {
                            menuItem.setTitle(StringResourceIds.hash_1683c79b3536f93e696417714cda8ef3);
                        }
                    }
                    // The profile entry needs a one-to-one chat, a company account and a peer
                    // profile that is not deleted.
                    boolean showProfile = hasChat && !multiUser && companyActive && !isProfileDeleted;
                    actionBarMenu.profileItem.setVisible(showProfile);
                    boolean showGuestAccess = hasChat && companyActive && !closed && multiUser && hasGuestAccess;
                    actionBarMenu.guestAccessItem.setVisible(showGuestAccess);
                    boolean showWhiteboard = hasChat && companyActive && !closed && isWhiteboard;
                    actionBarMenu.whiteboardItem.setVisible(showWhiteboard);
                    boolean showLoginQr = false;
                    if (!isProfileDeleted && hasChat && companyActive && !closed) {
                        Account featuresAccount = accountFeatures.account;
                        showLoginQr = featuresAccount != null && featuresAccount.getCompanyActive() && accountFeatures.account.getCanGenerateLoginQR();
                    }
                    actionBarMenu.loginQrItem.setVisible(showLoginQr);
                    // When the .disable_chat_options preference is set (default false), members,
                    // edit, delete and leave are hidden. Because archive and reopen also depend on
                    // chatOptions, they are hidden too.
                    boolean booleanSetting = actionBarMenu.prefs.getBooleanSetting(".disable_chat_options", false);
                    boolean chatOptions = hasChat && companyActive && !booleanSetting;
                    boolean showMembers = chatOptions && multiUser;
                    actionBarMenu.membersItem.setVisible(showMembers);
                    MenuItem menuItem2 = actionBarMenu.editItem;
                    menuItem2.setVisible(chatOptions);
                    MenuItem menuItem3 = actionBarMenu.deleteItem;
                    menuItem3.setVisible(chatOptions);
                    MenuItem menuItem4 = actionBarMenu.leaveItem;
                    menuItem4.setVisible(chatOptions);
                    if (chatOptions) {
                        // With a main view, the edit and delete titles come from AppConfig.
                        // Otherwise all three titles use fixed string resources.
                        if (hasMainView) {
                            menuItem2.setTitle(AppConfig.getInstance().editTitle);
                            menuItem3.setTitle(AppConfig.getInstance().deleteTitle);
                            menuItem4.setTitle(StringResourceIds.hash_ec9be40b45394c5f8327c8b7c1faddce);
                        } else {
                            menuItem2.setTitle(StringResourceIds.hash_38ff024268b93a5e7dccc3016a3f6110);
                            menuItem3.setTitle(StringResourceIds.hash_990c2c6df1cd66770a2df6c4fa0987a5);
                            menuItem4.setTitle(StringResourceIds.hash_a2fb22c9a71675d12abf19b0095fef75);
                        }
                    }
                    // This is equivalent to hasChat && !closed && chatOptions && !muted &&
                    // !isProfileDeleted. Archive and reopen split on muted: for an open,
                    // option-enabled chat that is muted, reopen shows and archive hides, and the
                    // reverse when unmuted. A closed, unmuted chat shows neither.
                    boolean showArchive = !(isProfileDeleted || !hasChat || closed || !chatOptions || muted);
                    actionBarMenu.archiveItem.setVisible(showArchive);
                    boolean showReopen = chatOptions && muted;
                    actionBarMenu.reopenItem.setVisible(showReopen);
                    boolean booleanSetting2 = actionBarMenu.prefs.getBooleanSetting(".disable_new_menu", false);
                    // New menu needs a main view, the .disable_new_menu preference unset, and an
                    // account allowed to invite users or create threads.
                    boolean showNewMenu = hasMainView && !booleanSetting2 && (accountFeatures.canInviteUsers() || accountFeatures.canCreateThread());
                    actionBarMenu.newMenuItem.setVisible(showNewMenu);
                    boolean showCoworker = hasMainView && companyActive;
                    actionBarMenu.coworkerItem.setVisible(showCoworker);
                    actionBarMenu.contactItem.setVisible(hasMainView);
                    boolean showPin = hasMainView && AppConfig.getInstance().pinEnabled;
                    actionBarMenu.pinItem.setVisible(showPin);
                    actionBarMenu.shareItem.setVisible(hasMainView);
                    // Every item is configured before show, so the popup opens with its final
                    // visibility and titles.
                    customActionBar.popupMenu.show();
                    return;
                }
                return;
            default:
                Activity activity = customActionBar.chatCallbacks;
                // Dereferencing the activity makes a null chatCallbacks fail with
                // NullPointerException before the Intent is built.
                activity.getClass();
                activity.startActivityForResult(new Intent(activity, AccountsActivity.class), 36);
                return;
        }
    }
}
