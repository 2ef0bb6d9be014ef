/*
 * Dispatches popup-menu clicks for two screens, chosen by kind. Kind 0 serves the chat screen: it
 * compares the clicked item's title with localized resource strings in turn and calls the matching
 * action on the ChatBaseActivity, and most actions need the chat view and its current chat. Any
 * other kind serves the profile screen, matches by menu item id and starts ProfileLoader threads
 * for chat and verification work. Returning false reports that the item was not handled.
 */
package app.ui;

import android.content.Context;
import t1.BaseActivity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupMenu;

import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.messages.ChatStatusMessage;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.ChatMember;
import com.rensator.android.library.model.IdentityProvider;
import com.rensator.messenger.AboutActivity;
import com.rensator.messenger.ChatsActivity;
import com.rensator.messenger.EditProfileActivity;
import com.rensator.messenger.ProfileActivity;
import com.rensator.messenger.SettingsActivity;
import com.rensator.messenger.components.ChatView;
import com.rensator.messenger.components.CustomListView;

import errors.AccountException;
import app.config.AppConfig;
import app.emoji.AppPreferences;
import app.emoji.MessageBus;
import app.media.MediaUtils;
import app.store.DatabaseManager;
import app.ui2.ChatDismissListener;
import app.ui2.EmojiSettingsPopup;

import io.objectbox.exception.DbException;

import java.util.List;

public final class ChatMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    // 0 = chat screen menu (matched by title), 1 = profile screen menu (matched by id)
    public final int kind;
    /**
     * This field is cast to ChatBaseActivity for kind 0 and to ProfileActivity otherwise, so
     * pairing a kind with the other activity type throws ClassCastException on the first click.
     */
    public final BaseActivity target;

    public ChatMenuItemListener(BaseActivity chatBaseActivity, int kind) {
        this.kind = kind;
        this.target = chatBaseActivity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        int kind = this.kind;
        BaseActivity target = this.target;
        switch (kind) {
            case 0:
                // Matching by title compares against the current locale's strings, and if two
                // titles were equal the earlier branch would win.
                String charSequence = menuItem.getTitle().toString();
                ChatBaseActivity chatBaseActivity = (ChatBaseActivity) target;
                if (charSequence.equals(chatBaseActivity.getResources().getString(StringResourceIds.hash_2e19bf3e1626022bbe6291bda1cb7cd6))) {
                    chatBaseActivity.openNewChat();
                }
                else if (charSequence.equals(chatBaseActivity.getResources().getString(StringResourceIds.hash_be1c60ff141aa8e4d09a6030983df602))) {
                    chatBaseActivity.showErrorAndStopService(true, true, true, null);
                }
                else if (charSequence.equals(chatBaseActivity.getResources().getString(StringResourceIds.hash_638d29d0040be8bd7ca1158cd22c50b8))) {
                    chatBaseActivity.startActivity(new Intent(chatBaseActivity, EditProfileActivity.class));
                }
                else if (charSequence.equals(chatBaseActivity.getResources().getString(StringResourceIds.hash_07e178fe45927178fb2722b14e3e9d6b))) {
                    // The branches that act on the open chat all guard the same way: with no chat
                    // view or no chat data the click does nothing but is still reported as handled
                    // by the return true below.
                    ChatView chatView = chatBaseActivity.chatView;
                    if (chatView != null) {
                        Chat chatData = chatView.getChatData();
                        if (chatData != null) {
                            // Each chat-settings entry passes its own number (1, 2 or 3) to
                            // openChatSettings, and this entry passes 2.
                            chatBaseActivity.openChatSettings(chatData.getId(), 2);
                        }
                    }
                }
                else if (charSequence.equals(chatBaseActivity.getResources().getString(StringResourceIds.hash_9f2413f7651674d635fa06766594d2e7))) {
                    ChatView chatView2 = chatBaseActivity.chatView;
                    if (chatView2 != null) {
                        Chat chatData2 = chatView2.getChatData();
                        // A profile opens only for a chat that is not multi-user, using the first
                        // member's user. An AccountException from openProfile is swallowed, so the
                        // click still counts as handled.
                        if (chatData2 != null && !chatData2.isMultiUserChat()) {
                            List<ChatMember> members = chatData2.getMembers();
                            if (!members.isEmpty()) {
                                try {
                                    chatBaseActivity.openProfile(chatData2, members.get(0).getUser());
                                }
                                catch (AccountException unused) {
                                }
                            }
                        }
                    }
                }
                else if (!charSequence.equals(chatBaseActivity.getResources().getString(AppConfig.getInstance().settingsTab1TitleRes)) && !charSequence.equals(chatBaseActivity.getResources().getString(StringResourceIds.hash_990c2c6df1cd66770a2df6c4fa0987a5))) {
                    if (charSequence.equals(chatBaseActivity.getResources().getString(StringResourceIds.hash_2dbd104f493c2aa21050d0ad21dba1a4))) {
                        chatBaseActivity.startActivity(new Intent(chatBaseActivity, SettingsActivity.class));
                    }
                    else if (charSequence.equals(chatBaseActivity.getResources().getString(StringResourceIds.hash_5a18bc3f6f8c4076582947e5018744f8))) {
                        ChatView chatView3 = chatBaseActivity.chatView;
                        if (chatView3 != null) {
                            // The popup is created once per chat view and reused afterwards, and
                            // its dismiss listener is attached only when it is created.
                            if (chatView3.locationPanel == null) {
                                chatView3.locationPanel = new EmojiSettingsPopup(chatView3.activity);
                                chatView3.locationPanel.setOnDismissListener(new ChatDismissListener(chatView3));
                            }
                            // When the soft keyboard is showing, it is toggled off before the
                            // popup appears.
                            if (chatView3.keyboardVisible) {
                                InputMethodManager inputMethodManager = (InputMethodManager) chatView3.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (inputMethodManager != null) {
                                    inputMethodManager.toggleSoftInput(1, 1);
                                }
                            }
                            CustomListView customListView = chatView3.messagesListView;
                            if (customListView != null) {
                                // 51 is Gravity.TOP | Gravity.LEFT, and the y offset puts the
                                // popup just below the status bar. Without the message list as an
                                // anchor the popup is not shown, yet it is still added to the list
                                // below.
                                chatView3.locationPanel.showAtLocation(customListView, 51, 0, MediaUtils.getStatusBarHeight(chatView3.activity));
                            }
                            ChatBaseActivity chatActivity = chatView3.activity;
                            EmojiSettingsPopup emojiSettingsPopup = chatView3.locationPanel;
                            if (emojiSettingsPopup != null) {
                                // Adding the popup to the activity's popupWindows list lets the
                                // activity track it along with its other popups.
                                chatActivity.popupWindows.add(emojiSettingsPopup);
                            }
                            else {
                                chatActivity.getClass();
                            }
                        }
                    }
                    else if (charSequence.equals(chatBaseActivity.getResources().getString(StringResourceIds.hash_bde2b2ae56d74d5dbe4bca4d896824ac))) {
                        ChatView chatView4 = chatBaseActivity.chatView;
                        // Unlike the other branches, this one reads the chat field directly
                        // instead of calling getChatData().
                        if (!(chatView4 == null || chatView4.chat == null)) {
                            if (chatView4.draftPreferences == null) {
                                chatView4.draftPreferences = AppPreferences.getInstance(chatView4.activity);
                            }
                            AppPreferences appPreferences = chatView4.draftPreferences;
                            Chat chat = chatView4.chat;
                            appPreferences.getClass();
                            // An empty chat key means nothing is removed and no update is posted.
                            String chatKey = AppPreferences.getChatKey(chat);
                            if (!chatKey.isEmpty()) {
                                // Both per-chat overrides are deleted; for a chat key K these are
                                // .mute_chat_K and .notifications_for_chat_K. An UPDATED
                                // ChatStatusMessage is then posted on the message bus for that
                                // chat.
                                chatView4.draftPreferences.removeSetting(".mute_chat_" + chatKey);
                                chatView4.draftPreferences.removeSetting(".notifications_for_chat_" + chatKey);
                                MessageBus.getInstance().post(new ChatStatusMessage(chatView4.chat, ChatStatusMessage.EventType.UPDATED));
                            }
                        }
                    }
                    else if (charSequence.equals(chatBaseActivity.getResources().getString(AppConfig.getInstance().settingsTab3TitleRes)) || charSequence.equals(chatBaseActivity.getResources().getString(StringResourceIds.hash_38ff024268b93a5e7dccc3016a3f6110))) {
                        ChatView chatView5 = chatBaseActivity.chatView;
                        if (chatView5 != null) {
                            Chat chatData3 = chatView5.getChatData();
                            if (chatData3 != null) {
                                chatBaseActivity.openChatSettings(chatData3.getId(), 3);
                            }
                        }
                    }
                    else if (charSequence.equals(chatBaseActivity.getResources().getString(StringResourceIds.hash_688436f713d8749381154ef81bf8f7d8))) {
                        ChatView chatView6 = chatBaseActivity.chatView;
                        if (chatView6 != null) {
                            Chat chatData4 = chatView6.getChatData();
                            if (chatData4 != null) {
                                chatBaseActivity.openCall(chatData4.getId());
                            }
                        }
                    }
                    else if (!(charSequence.equals(chatBaseActivity.getResources().getString(StringResourceIds.hash_1683c79b3536f93e696417714cda8ef3)) || charSequence.equals(chatBaseActivity.getResources().getString(StringResourceIds.hash_cd2888af99c6bd693d4d3ebfaa5bc6c5)))) {
                        if (charSequence.equals(chatBaseActivity.getResources().getString(StringResourceIds.hash_a2fb22c9a71675d12abf19b0095fef75)) || charSequence.equals(chatBaseActivity.getResources().getString(StringResourceIds.hash_ec9be40b45394c5f8327c8b7c1faddce))) {
                            ChatView chatView7 = chatBaseActivity.chatView;
                            if (chatView7 != null) {
                                // Either of two titles switches the chat view into search mode.
                                chatView7.setSearchMode(true);
                            }
                        }
                        else if (charSequence.equals(chatBaseActivity.getResources().getString(StringResourceIds.hash_b82a605ab4cceb34f94f25d124a22210))) {
                            ChatView chatView8 = chatBaseActivity.chatView;
                            if (chatView8 != null) {
                                Chat chatData5 = chatView8.getChatData();
                                if (chatData5 != null) {
                                    chatBaseActivity.showChatPopup(chatData5);
                                }
                            }
                        }
                        else if (charSequence.equals(chatBaseActivity.getResources().getString(StringResourceIds.hash_a709f53fbab6855ced85d9d508fce3aa))) {
                            ChatView chatView9 = chatBaseActivity.chatView;
                            if (chatView9 != null) {
                                Chat chatData6 = chatView9.getChatData();
                                if (chatData6 != null) {
                                    chatBaseActivity.openWhiteboard(chatData6.getId());
                                }
                            }
                        }
                        else if (charSequence.equals(chatBaseActivity.getResources().getString(StringResourceIds.hash_29b05068e5be3c1043603650c2e448c7))) {
                            ChatView chatView10 = chatBaseActivity.chatView;
                            if (chatView10 != null) {
                                Chat chatData7 = chatView10.getChatData();
                                if (chatData7 != null) {
                                    chatBaseActivity.openQrCode(chatData7);
                                }
                            }
                        }
                        else if (!charSequence.equals(chatBaseActivity.getResources().getString(StringResourceIds.hash_2966be25b86c26caaf2e43198a3501af))) {
                            return false;
                        }
                        else {
                            chatBaseActivity.startActivity(new Intent(chatBaseActivity, AboutActivity.class));
                        }
                    }
                    else {
                        // The two titles excluded just above only close the chat popup, and only
                        // if it is open.
                        if (chatBaseActivity.chatPopup != null && chatBaseActivity.chatPopup.isShowing()) {
                            chatBaseActivity.chatPopup.dismiss();
                        }
                    }
                }
                else {
                    ChatView chatView12 = chatBaseActivity.chatView;
                    if (chatView12 != null) {
                        Chat chatData9 = chatView12.getChatData();
                        if (chatData9 != null) {
                            chatBaseActivity.openChatSettings(chatData9.getId(), 1);
                        }
                    }
                }
                return true;
            default:
                // Profile items are matched by menu id rather than by title, so they do not depend
                // on the locale.
                if (menuItem.getItemId() == IdRes.profile_menu_common_group_chats) {
                    ProfileActivity profileActivity = (ProfileActivity) target;
                    if (profileActivity.userInfo != null) {
                        Intent intent = new Intent(profileActivity, ChatsActivity.class);
                        // The chat list screen gets the profile's selectedUserId under the
                        // selected-users key, and nothing starts without user info.
                        intent.putExtra(profileActivity.getResources().getString(ResourceKeys.key_selected_users), profileActivity.selectedUserId);
                        profileActivity.startActivity(intent);
                    }
                } else if (menuItem.getItemId() == IdRes.profile_menu_item_chat) {
                    ProfileActivity profileActivity2 = (ProfileActivity) target;
                    if (profileActivity2.userInfo != null) {
                        // ProfileLoader task 5 runs on a new background thread.
                        new Thread(new ProfileLoader(profileActivity2, 5)).start();
                    }
                } else if (menuItem.getItemId() == IdRes.profile_menu_item_verify) {
                    ProfileActivity profileActivity3 = (ProfileActivity) target;
                    // Verification needs both user info and an account; otherwise the click is still
                    // reported handled.
                    if (!(profileActivity3.userInfo == null || profileActivity3.account == null)) {
                        // Each remaining provider id is passed to the identity provider box. A
                        // non-null result is appended to remainingIdentityProviders. A DbException
                        // is handed to onDatabaseError and that id is skipped.
                        long[] jArr = profileActivity3.remainingIdentityProviderIds;
                        if (jArr != null) {
                            for (long j : jArr) {
                                DatabaseManager databaseManager = DatabaseManager.getInstance();
                                databaseManager.getClass();
                                IdentityProvider identityProvider;
                                try {
                                    identityProvider = (IdentityProvider) databaseManager.getIdentityProviderBox().c(j);
                                } catch (DbException e) {
                                    databaseManager.onDatabaseError(e);
                                    identityProvider = null;
                                }
                                if (identityProvider != null) {
                                    profileActivity3.remainingIdentityProviders.add(identityProvider);
                                }
                            }
                        }
                        if (profileActivity3.userInfo != null) {
                            // If no provider was collected, ProfileLoader task 6 runs on a new
                            // thread; otherwise showMenu() is called instead.
                            if (profileActivity3.remainingIdentityProviders.isEmpty()) {
                                new Thread(new ProfileLoader(profileActivity3, 6)).start();
                            }
                            else {
                                profileActivity3.showMenu();
                            }
                        }
                    }
                } else {
                    return false;
                }
                return true;
        }
    }
}
