/*
 * Shows a chat's settings as tabbed pages in a ViewPager and, on close, starts background tasks
 * for any changed preferences or subject. onCreate builds the tab strip and pager, loads the chat
 * and its account from DatabaseManager, and gives a ChatSettingsPagerAdapter preferences taken
 * either from the saved-state extras or from the chat itself. onSaveInstanceState writes those
 * preferences, the pending subject and the selected tab back, so a recreated screen picks up where
 * it was. The pager callback and the tab buttons share the selected page through selectedView and
 * selectTab. MessageBus chat and disclaimer events refresh or close the screen, and onStop acts
 * only when the activity is finishing.
 */
package com.rensator.messenger;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import app.popup.ProgressPanel;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.messages.AccountStatusMessage;
import com.rensator.android.library.messages.ChatStatusMessage;
import com.rensator.android.library.messages.DisclaimerUpdateMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.UserInfo;
import com.rensator.messenger.components.CustomTextView;
import com.rensator.messenger.components.UnderlineButton;

import app.chat.ui.ChatSettingsPagerAdapter;
import app.config.AppConfig;
import app.settings.ChatPreferences;
import config.InviteUser;
import theme.ThemeColor;
import app.ui2.DateRangePopup;
import app.ui2.DurationPickerPopup;
import enums.EnumUtils;
import app.emoji.MessageBus;
import errors.AccountException;
import app.pager.PageSelectionListener;
import app.store.DatabaseManager;
import t1.BaseActivity;
import app.ui.ChatSettingsClickListener;
import app.ui.ChatSettingsRunnable;
import app.ui.TaskRunnable;
import app.ui.DimenIds;
import app.ui.DismissHandler;
import app.ui.IdRes;
import app.ui.ResourceKeys;
import app.ui.LayoutIds;
import ui.TabClickListener;
import colors.ColorUtils;

import java.util.ArrayList;

public class ChatSettingsActivity extends BaseActivity
        implements
        PageSelectionListener,
        ChatStatusMessage.ChatStatusListener,
        DisclaimerUpdateMessage.DisclaimerUpdateListener {

    /**
     * Root of the layout; new views are added to it at runtime, and showPopup attaches its
     * progress panel to it.
     */
    public RelativeLayout rootLayout;
    public HorizontalScrollView tabScrollView;
    public UnderlineButton[] tabButtons;
    public ViewPager viewPager;

    /**
     * Holds the edited chatSettings and pendingSubject, which onSaveInstanceState saves and onStop
     * compares against the chat.
     */
    public ChatSettingsPagerAdapter settingsAdapter;

    /**
     * Single progress panel that showPopup reuses until releaseDialog sets it to null; while it is
     * non-null, the back key is swallowed.
     */
    public ProgressPanel activeDialog;
    public DurationPickerPopup menuPopup;
    public DateRangePopup pickerPopup;

    public Chat chat;
    /**
     * Restored from the extras and handed back to the caller by the back key through
     * finishWithResult.
     */
    public boolean chatModified;
    public int navigationTarget;

    /**
     * Index of the current tab and page; starts at 0 unless restored, and selectTab keeps it in
     * step with the highlighted button.
     */
    public int selectedView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_chat_settings);

        this.chatModified = false;
        this.navigationTarget = -1;

        Bundle args = getSavedExtras();

        // -1 marks a missing id; the check is made further down, after the views are built.
        final long chatId = args.getLong(getResources().getString(ResourceKeys.key_chat_id), -1);
        this.chatModified = args.getBoolean(getResources().getString(ResourceKeys.key_chat_is_modified));
        this.selectedView = args.getInt(getResources().getString(ResourceKeys.key_selected_view), 0);
        final String pendingSubject = args.getString(getResources().getString(ResourceKeys.key_chat_subject));

        ChatPreferences chatPreferences = null;

        // Preferences are rebuilt from the extras only when the activity is being recreated. Each
        // key is copied only if present, so an absent key keeps the ChatPreferences default. When
        // nothing is rebuilt, pendingSettings stays null and the adapter later reads the chat's
        // own values.
        if(savedInstanceState != null) {
            chatPreferences = new ChatPreferences();
            if (args.get(getResources().getString(ResourceKeys.key_allow_contacts)) != null) {
                chatPreferences.allowContacts = args.getBoolean(getResources().getString(ResourceKeys.key_allow_contacts));
            }
            if (args.get(getResources().getString(ResourceKeys.key_allow_private)) != null) {
                chatPreferences.allowPrivate = args.getBoolean(getResources().getString(ResourceKeys.key_allow_private));
            }
            if (args.get(getResources().getString(ResourceKeys.key_members_can_add_members)) != null) {
                chatPreferences.allowMemberInvite = args.getBoolean(getResources().getString(ResourceKeys.key_members_can_add_members));
            }
            if (args.get(getResources().getString(ResourceKeys.key_show_message_history)) != null) {
                chatPreferences.showMessageHistory = args.getBoolean(getResources().getString(ResourceKeys.key_show_message_history));
            }
            if (args.get(getResources().getString(ResourceKeys.key_chat_auto_close)) != null) {
                chatPreferences.autoClose = args.getBoolean(getResources().getString(ResourceKeys.key_chat_auto_close));
            }
            if (args.get(getResources().getString(ResourceKeys.key_chat_auto_close_after)) != null) {
                chatPreferences.closeAfter = args.getLong(getResources().getString(ResourceKeys.key_chat_auto_close_after));
            }
            if (args.get(getResources().getString(ResourceKeys.key_chat_auto_expire)) != null) {
                chatPreferences.autoExpire = args.getBoolean(getResources().getString(ResourceKeys.key_chat_auto_expire));
            }
            if (args.get(getResources().getString(ResourceKeys.key_chat_auto_expire_after)) != null) {
                chatPreferences.expireAfter = args.getLong(getResources().getString(ResourceKeys.key_chat_auto_expire_after));
            }
            if (args.get(getResources().getString(ResourceKeys.key_chat_mail_conversation)) != null) {
                chatPreferences.mailConversation = args.getBoolean(getResources().getString(ResourceKeys.key_chat_mail_conversation));
            }
            if (args.get(getResources().getString(ResourceKeys.key_chat_forward_all_owner)) != null) {
                chatPreferences.ownerForwardAllMessages = args.getBoolean(getResources().getString(ResourceKeys.key_chat_forward_all_owner));
            }
            if (args.get(getResources().getString(ResourceKeys.key_chat_forward_all_contacts)) != null) {
                chatPreferences.contactsForwardAllMessages = args.getBoolean(getResources().getString(ResourceKeys.key_chat_forward_all_contacts));
            }
            if (args.get(getResources().getString(ResourceKeys.key_chat_forward_all_coworkers)) != null) {
                chatPreferences.coWorkerForwardAllMessages = args.getBoolean(getResources().getString(ResourceKeys.key_chat_forward_all_coworkers));
            }
            if (args.get(getResources().getString(ResourceKeys.key_chat_conference_mixing)) != null) {
                chatPreferences.conferenceMixing = args.getBoolean(getResources().getString(ResourceKeys.key_chat_conference_mixing));
            }
            if (args.get(getResources().getString(ResourceKeys.key_chat_conference_start_everybody)) != null) {
                chatPreferences.conferenceStartEverybody = args.getBoolean(getResources().getString(ResourceKeys.key_chat_conference_start_everybody));
            }
            if (args.get(getResources().getString(ResourceKeys.key_chat_conference_speaker)) != null) {
                chatPreferences.conferenceSpeaker = args.getBoolean(getResources().getString(ResourceKeys.key_chat_conference_speaker));
            }
        }

        // Final copy of the result, used when the adapter is created further down.
        final ChatPreferences pendingSettings = chatPreferences;

        rootLayout = (RelativeLayout) findViewById(IdRes.chat_settings_layout);

        ThemeColor themeColor = ThemeColor.MAIN;
        rootLayout.setBackgroundColor(ColorUtils.getColor(themeColor));

        ImageView backButton = (ImageView) findViewById(IdRes.chat_settings_back_button);
        ColorUtils.applyThemeColor(backButton, themeColor, ThemeColor.MAIN_ACTIVE);
        backButton.setOnClickListener(new ChatSettingsClickListener(this, 0));

        CustomTextView activityLabel = (CustomTextView) findViewById(IdRes.chat_settings_activity_label);
        activityLabel.setBackgroundColor(ColorUtils.getColor(themeColor));

        final int winWidth = getResources().getDisplayMetrics().widthPixels;
        final int maxWidth = getResources().getDimensionPixelSize(DimenIds.list_max_width);
        // The tab strip is capped at the list maximum width; for example, a 1080-pixel screen with
        // a 720-pixel maximum gives 720, and a 600-pixel screen gives 600.
        final int width = Math.min(maxWidth, winWidth);

        LinearLayout tabLayout = new LinearLayout(this);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        tabLayout.setId(View.generateViewId());

        tabScrollView = new HorizontalScrollView(this);
        tabScrollView.addView(tabLayout);
        tabScrollView.setId(View.generateViewId());
        rootLayout.addView(tabScrollView);

        // The cast to RelativeLayout.LayoutParams works only because the scroll view has already
        // been added to rootLayout, so this call must stay after addView.
        RelativeLayout.LayoutParams scrollViewLayoutParams = (RelativeLayout.LayoutParams) tabScrollView.getLayoutParams();
        scrollViewLayoutParams.addRule(RelativeLayout.BELOW, activityLabel.getId());
        scrollViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        scrollViewLayoutParams.width = width;
        scrollViewLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

        // One button per value returned by EnumUtils.values(4); the four setText calls below
        // assume the array has at least four entries.
        tabButtons = new UnderlineButton[EnumUtils.values(4).length];

        final int tabButtonHeight = getResources().getDimensionPixelSize(DimenIds.underline_button_height);
        final int defaultPadding = getResources().getDimensionPixelSize(DimenIds.default_padding);

        for(int i = 0; i < tabButtons.length; i++) {
            UnderlineButton tabButton = new UnderlineButton(this);
            tabButton.setOnClickListener(new TabClickListener(this, i, 0));
            tabButton.setPadding(defaultPadding, defaultPadding, defaultPadding, 0);
            tabButton.setId(View.generateViewId());
            tabLayout.addView(tabButton);
            tabButtons[i] = tabButton;
            // As with the scroll view, these params are LinearLayout params only after addView, so
            // the height is set last.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabButton.getLayoutParams();
            layoutParams.height = tabButtonHeight;
        }

        // A start on tab 0 is highlighted here directly; any other start tab is highlighted
        // through selectTab once the adapter is set.
        if(this.selectedView == 0) {
            tabButtons[0].setSelected(true);
        }

        tabButtons[0].setText(StringResourceIds.hash_eff0c8e462e530ba8681311abb469f80);
        tabButtons[1].setText(StringResourceIds.hash_07e178fe45927178fb2722b14e3e9d6b);
        tabButtons[2].setText(StringResourceIds.hash_38ff024268b93a5e7dccc3016a3f6110);
        tabButtons[3].setText(StringResourceIds.hash_05e5204bfa597c013358a4303aa442e3);

        viewPager = new ViewPager(this);
        viewPager.b(this);
        viewPager.setId(View.generateViewId());
        rootLayout.addView(viewPager);

        RelativeLayout.LayoutParams pagerLayoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        pagerLayoutParams.addRule(RelativeLayout.BELOW, tabScrollView.getId());
        pagerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pagerLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        pagerLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;

        // These finish checks run after the views are built, so each early return leaves a
        // laid-out but unfilled screen that is already finishing.
        if (chatId == -1) {
            finish();
            return;
        }

        this.chat = DatabaseManager.getInstance().getChat(chatId);

        if (this.chat == null) {
            // User or chat no longer exists
            finish();
            return;
        }

        if(this.chat.isMultiUserChat()) {
            activityLabel.setText(AppConfig.getInstance().groupSettingsTitle);
        }

        // An AccountException is swallowed and treated the same as a missing account.
        Account account = null;
        try {
            account = chat.getAccount();
        } catch (AccountException exception) {}

        if(account == null) {
            // User account no longer exists
            finish();
            return;
        }

        // Preferences rebuilt from saved state take priority over the values stored on the chat.
        ChatPreferences chatPrefs = pendingSettings == null ? new ChatPreferences(this.chat) : pendingSettings;

        settingsAdapter = new ChatSettingsPagerAdapter(this, this.chat, account, chatPrefs);

        settingsAdapter.memberClickListener = new ChatSettingsClickListener(this, 1);

        // The subject is kept in pendingSubject as well, because subjectInput may not exist yet
        // when the adapter is first built.
        if (pendingSubject != null) {
            settingsAdapter.pendingSubject = pendingSubject;
            if (settingsAdapter.subjectInput != null) {
                settingsAdapter.subjectInput.setText(pendingSubject);
            }
        }

        viewPager.setAdapter(settingsAdapter);

        // For a non-zero start page, the pager is moved and selectTab highlights the matching
        // button; selectedView already equals the index, so no other button is cleared.
        if(this.selectedView != 0) {
            viewPager.w(this.selectedView, false);
            selectTab(this.selectedView);
        }

        // Listeners are registered last, so an early finish above registers none.
        MessageBus.getInstance().addListener(this, ChatStatusMessage.getType());
        MessageBus.getInstance().addListener(this, DisclaimerUpdateMessage.getType());
    }

    @Override
    public final void onDestroy() {
        MessageBus.getInstance().removeListener(this, ChatStatusMessage.getType());
        MessageBus.getInstance().removeListener(this, DisclaimerUpdateMessage.getType());
        MessageBus.getInstance().removeListener(this, AccountStatusMessage.getType());

        // Any panel or popup still on screen is dismissed before the activity goes away, and the
        // date range popup state is released for this activity.
        if(this.activeDialog != null && this.activeDialog.isShowing()) {
            this.activeDialog.dismiss();
        }
        if(this.menuPopup != null && this.menuPopup.isShowing()) {
            this.menuPopup.dismiss();
        }
        if(this.pickerPopup != null && this.pickerPopup.isShowing()) {
            this.pickerPopup.dismiss();
        }
        DateRangePopup.release(this);

        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in order: open menu popup, then picker popup, then progress panel, and
        // only then does the screen close with a result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(this.menuPopup != null && this.menuPopup.isShowing()) {
                this.menuPopup.dismiss();
                return true;
            }

            if(this.pickerPopup != null && this.pickerPopup.isShowing()) {
                // Go back to the first page before closing the picker
                if(DateRangePopup.selectedMode != 1) {
                    this.pickerPopup.setMode(1);
                    return true;
                }
                this.pickerPopup.dismiss();
                return true;
            }

            if (this.activeDialog != null) {
                // Ignore back press while popup is shown
                return true;
            }

            // Passes navigation target 1, which finishWithResult stores as 0. The call does not
            // return here, so super.onKeyDown still receives the back key.
            finishWithResult(this.chatModified, 1);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The chat id is written only when a chat was loaded; the modified flag and selected tab
        // are written in every case.
        if(this.chat != null) {
            outState.putLong(getResources().getString(ResourceKeys.key_chat_id), this.chat.getId());
        }
        outState.putBoolean(getResources().getString(ResourceKeys.key_chat_is_modified), this.chatModified);

        if (settingsAdapter != null) {
            if (settingsAdapter.pendingSubject != null) {
                outState.putString(getResources().getString(ResourceKeys.key_chat_subject), settingsAdapter.pendingSubject);
            }

            // The same fifteen keys are read back one by one in onCreate when the activity is
            // recreated.
            ChatPreferences chatPrefs = settingsAdapter.chatSettings;
            if(chatPrefs != null) {
                outState.putBoolean(getResources().getString(ResourceKeys.key_allow_contacts), chatPrefs.allowContacts);
                outState.putBoolean(getResources().getString(ResourceKeys.key_allow_private), chatPrefs.allowPrivate);
                outState.putBoolean(getResources().getString(ResourceKeys.key_members_can_add_members), chatPrefs.allowMemberInvite);
                outState.putBoolean(getResources().getString(ResourceKeys.key_show_message_history), chatPrefs.showMessageHistory);
                outState.putBoolean(getResources().getString(ResourceKeys.key_chat_auto_close), chatPrefs.autoClose);
                outState.putLong(getResources().getString(ResourceKeys.key_chat_auto_close_after), chatPrefs.closeAfter);
                outState.putBoolean(getResources().getString(ResourceKeys.key_chat_auto_expire), chatPrefs.autoExpire);
                outState.putLong(getResources().getString(ResourceKeys.key_chat_auto_expire_after), chatPrefs.expireAfter);
                outState.putBoolean(getResources().getString(ResourceKeys.key_chat_mail_conversation), chatPrefs.mailConversation);
                outState.putBoolean(getResources().getString(ResourceKeys.key_chat_forward_all_owner), chatPrefs.ownerForwardAllMessages);
                outState.putBoolean(getResources().getString(ResourceKeys.key_chat_forward_all_contacts), chatPrefs.contactsForwardAllMessages);
                outState.putBoolean(getResources().getString(ResourceKeys.key_chat_forward_all_coworkers), chatPrefs.coWorkerForwardAllMessages);
                outState.putBoolean(getResources().getString(ResourceKeys.key_chat_conference_mixing), chatPrefs.conferenceMixing);
                outState.putBoolean(getResources().getString(ResourceKeys.key_chat_conference_start_everybody), chatPrefs.conferenceStartEverybody);
                outState.putBoolean(getResources().getString(ResourceKeys.key_chat_conference_speaker), chatPrefs.conferenceSpeaker);
            }
        }

        outState.putInt(getResources().getString(ResourceKeys.key_selected_view), this.selectedView);
    }

    /**
     * Returns the chat id, the modified flag and navigationTarget minus one to the caller as
     * RESULT_OK, then finishes. It does nothing if no chat was loaded.
     */
    public final void finishWithResult(final boolean chatModified, final int navigationTarget) {
        if(this.chat == null) {
            return;
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putLong(getResources().getString(ResourceKeys.key_chat_id), this.chat.getId());
        bundle.putBoolean(getResources().getString(ResourceKeys.key_chat_is_modified), chatModified);
        // Stored one lower than passed; the back key passes 1, so the caller reads 0.
        bundle.putInt(getResources().getString(ResourceKeys.key_navigate_to), navigationTarget - 1);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void onPageSelected(int position) {
        selectTab(position);
    }

    @Override
    public final int getThemeColorIndex() {
        return ColorUtils.getColor(ThemeColor.MAIN);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request code 10 is handled; anything else, or a missing
        // chat, data or extras bundle, is ignored.
        if (requestCode != 10 || resultCode != RESULT_OK) {
            return;
        }
        if (this.chat == null || data == null) {
            return;
        }

        Bundle bundle = data.getExtras();
        if (bundle == null) return;

        // Ids that resolve to no UserInfo, or to a user already in existingMembers (matched by
        // contains), are dropped before the task runs.
        ArrayList<UserInfo> existingMembers = ApiClient.getChatMembers(this.chat);
        ArrayList<UserInfo> selectedUsers = new ArrayList<>();

        long[] userIds = bundle.getLongArray(getResources().getString(ResourceKeys.key_selected_users));
        if (userIds != null) {
            for (long userId : userIds) {
                UserInfo user = DatabaseManager.getInstance().getUserInfo(userId);
                if (user != null && !existingMembers.contains(user)) {
                    selectedUsers.add(user);
                }
            }
        }

        final ArrayList<InviteUser> invitedUsers = new ArrayList<>();

        Parcelable[] invited = bundle.getParcelableArray(getResources().getString(ResourceKeys.key_invite_users));
        if (invited != null) {
            for (Parcelable item : invited) {
                // Each parcelable in the invite array is cast to InviteUser, so the array must
                // hold only that type.
                invitedUsers.add((InviteUser) item);
            }
        }

        // Both lists are handed to a TaskRunnable on a new thread, which keeps database or network
        // work off the UI thread.
        new Thread(new TaskRunnable((Object) this, selectedUsers, invitedUsers, 3)).start();
    }

    /**
     * textId takes effect only when the panel is created; later calls show the existing panel
     * again until releaseDialog clears it.
     */
    public final ProgressPanel showPopup(int textId) {
        if (this.activeDialog == null) {
            this.activeDialog = new ProgressPanel(this, this.rootLayout, textId, 1);
            this.activeDialog.setOnDismissListener(new DismissHandler(this, 1));
        }
        this.activeDialog.show();
        return this.activeDialog;
    }

    /**
     * Setting the field to null makes the next showPopup build a fresh panel and lets the back key
     * close the screen again.
     */
    public final void releaseDialog() {
        if(this.activeDialog != null) {
            if(this.activeDialog.isShowing()) {
                this.activeDialog.dismiss();
            }
            this.activeDialog = null;
        }
    }

    /**
     * Highlights the new tab, scrolls the strip to its left edge, then clears the old one. For
     * example, with selectedView 0, selectTab(2) selects tab 2, scrolls to its left, deselects tab
     * 0 and sets selectedView to 2. An out-of-range index selects nothing but is still stored.
     */
    public final void selectTab(int index) {
        if(index > -1 && index < this.tabButtons.length) {
            UnderlineButton tabButton = this.tabButtons[index];
            tabButton.setSelected(true);

            final int leftOffset = tabButton.getLeft();
            this.tabScrollView.scrollTo(leftOffset, 0);
        }
        // The old button is cleared only if it differs from the new index and lies inside the
        // array; reselecting the same tab leaves it highlighted.
        if(this.selectedView != index && this.selectedView > -1 && this.selectedView < this.tabButtons.length) {
            this.tabButtons[this.selectedView].setSelected(false);
        }
        this.selectedView = index;
    }

    @Override
    public final void onPageScrollStarted() {
    }

    @Override
    public final void onPageScrollEnded() {
    }

    /**
     * Events for other chats are ignored. A matching chat is reloaded from the database so
     * this.chat holds the stored copy; if the database no longer has it, nothing changes.
     */
    @Override
    public void onEvent(ChatStatusMessage event) {
        final Chat eventChat = event.getChat();
        if(eventChat == null) {
            return;
        }

        if(this.chat == null) {
            return;
        }

        if(!this.chat.equals(eventChat)) {
            return;
        }

        final Chat updatedChat = DatabaseManager.getInstance().getChat(eventChat.getId());
        if(updatedChat == null) {
            return;
        }

        this.chat = updatedChat;

        final ChatStatusMessage.EventType eventType = event.getEventType();
        // UI work is posted with runOnUiThread rather than done here; other event types are
        // ignored.
        if (eventType == ChatStatusMessage.EventType.KICKED || eventType == ChatStatusMessage.EventType.DELETED) {
            // Go back
            runOnUiThread(new ChatSettingsRunnable(this, 3));
        } else if (eventType == ChatStatusMessage.EventType.UPDATED
                || eventType == ChatStatusMessage.EventType.MEMBERS_UPDATED) {
            runOnUiThread(new ChatSettingsRunnable(this, 0));
        }
    }

    @Override
    public void onEvent(DisclaimerUpdateMessage event) {
        final Chat eventChat = event.getChat();
        if(eventChat == null) {
            return;
        }

        if(this.chat == null) {
            return;
        }

        // Unlike chat status events, chats are matched here by id rather than by equals.
        if(this.chat.getId() != eventChat.getId()) {
            return;
        }

        runOnUiThread(new ChatSettingsRunnable(this, 1));
    }

    @Override
    public final void onStop() {
        super.onStop();

        // Changes are sent only when the screen is really closing, not on every stop, and only for
        // an open multi-user chat whose account is not private.
        if(this.isFinishing() && this.libraryController != null) {
            if(this.chat != null && !this.chat.isClosed() && this.chat.isMultiUserChat()) {
                Account account = null;
                try {
                    account = this.chat.getAccount();
                } catch (AccountException exception) {}

                if(account != null && !account.isPrivateAccount()) {
                    ChatPreferences chatPrefs = this.settingsAdapter.chatSettings;

                    // Only owners and admins send preference changes; the fifteen fields saved in
                    // onSaveInstanceState are compared with the chat's current values, and any
                    // single difference starts the task.
                    if (this.chat.isOwner() || this.chat.isAdmin()) {
                        final boolean settingsChanged =
                                chatPrefs.allowContacts != this.chat.isAllowContacts()
                                        || chatPrefs.allowPrivate != this.chat.isAllowPrivate()
                                        || chatPrefs.autoExpire != this.chat.isAutoExpire()
                                        || chatPrefs.autoClose != this.chat.isAutoClose()
                                        || chatPrefs.allowMemberInvite != this.chat.isAllowMemberInvite()
                                        || chatPrefs.showMessageHistory != this.chat.isShowMessageHistory()
                                        || chatPrefs.expireAfter != this.chat.getExpireAfter()
                                        || chatPrefs.closeAfter != this.chat.getCloseAfter()
                                        || chatPrefs.mailConversation != this.chat.isMailConversation()
                                        || chatPrefs.ownerForwardAllMessages != this.chat.isOwnerForwardAllMessages()
                                        || chatPrefs.contactsForwardAllMessages != this.chat.isContactsForwardAllMessages()
                                        || chatPrefs.coWorkerForwardAllMessages != this.chat.isCoworkerForwardAllMessages()
                                        || chatPrefs.conferenceSpeaker != this.chat.isConferenceSpeaker()
                                        || chatPrefs.conferenceMixing != this.chat.isConferenceMixing()
                                        || chatPrefs.conferenceStartEverybody != this.chat.isConferenceStartEverybody();

                        if (settingsChanged) {
                            new Thread(new TaskRunnable(this, chatPrefs, this, 4)).start();
                        }
                    }

                    // Subject input field changed
                    String pendingSubject = this.settingsAdapter.pendingSubject;
                    // A null, empty or unchanged subject starts no task; this check applies to
                    // every role, not only owners and admins.
                    if (pendingSubject != null && !pendingSubject.isEmpty() && !pendingSubject.equals(this.chat.getSubject())) {
                        new Thread(new TaskRunnable(this, pendingSubject, this, 5)).start();
                    }
                }
            }
        }
    }
}
