/*
 * A screen for composing a new chat. It collects a subject, a comma-separated members field that
 * shows each selected user or invite as a badge, and switches for contacts, private users, member
 * adding, auto-close, expiry and mail forwarding. onCreate stops early when the account features
 * forbid creating a thread. Otherwise it builds the views, restores state from the bundle returned
 * by getSavedExtras, subscribes to AccountStatusMessage events and loads the current account.
 * Members live in selectedUsers and selectedGroups, while users and invites that the
 * contact/private switches rule out are held in parallel lists. refreshMemberLists moves entries
 * between these lists, and openAddParticipants and onActivityResult exchange the selection with
 * AddParticipantsActivity under request code 10.
 */
package com.rensator.messenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import app.popup.ProgressPanel;

import com.rensator.android.library.LibraryStrings;
import com.rensator.android.library.messages.AccountStatusMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.UserInfo;
import com.rensator.messenger.components.ActionButton;
import com.rensator.messenger.components.CustomTextView;
import com.rensator.messenger.components.EmblemView;
import com.rensator.messenger.components.InputFieldView;
import com.rensator.messenger.components.MultiInputFieldView;
import com.rensator.messenger.components.OptionText;
import com.rensator.messenger.components.OptionToggle;

import java.util.ArrayList;
import java.util.List;

import app.call.BadgeSpan;

import app.config.AppConfig;
import config.InviteUser;
import theme.ThemeColor;

import app.support.util.DateFormatter;

import app.emoji.AccountFeatures;
import app.emoji.MessageBus;

import app.model.UserType;

import strings.TextBuilder;

import app.ui.ActionClickListener;
import t1.BaseActivity;
import app.ui.ColorResources;
import app.ui.DimenIds;
import app.ui.DrawableIds;
import app.ui.IdRes;
import app.ui.LayoutIds;
import app.ui.ListItemClickListener;
import app.ui.NewChatClickHandler;
import app.ui.NewChatLoadRunnable;
import app.ui.NewChatTextWatcher;
import app.ui.ResourceKeys;

import app.text.TextUtil;

import app.chat.ui.UserSuggestionAdapter;

import app.ui2.DurationPickerPopup;

import app.dialog.DialogUtils;

import errors.AccountException;

import app.store.DatabaseManager;

import colors.ColorUtils;

public class NewChatActivity extends BaseActivity {

    /**
     * Fallback for the auto-close days and the expiry seconds when the restored bundle lacks them.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Fetched in onCreate. Its account field decides whether the advanced settings and the mail
     * toggle are shown.
     */
    public AccountFeatures features;

    public RelativeLayout rootLayout;

    public LinearLayout advancedSettingsLayout;
    public InputFieldView subjectField;
    public MultiInputFieldView membersInput;
    public CustomTextView membersLeftText;

    public OptionToggle allowContactsToggle;
    public OptionToggle allowPrivateToggle;

    public OptionToggle membersCanAddToggle;

    public OptionText inactivityTimeOption;
    public OptionText expireTimeOption;

    public OptionToggle mailConversationToggle;
    public LinearLayout forwardMailLayout;
    public OptionToggle forwardAllOwnerToggle;
    public OptionToggle forwardAllContactsToggle;
    public OptionToggle forwardAllCoworkersToggle;

    public ActionButton createButton;

    /**
     * While non-null, the back key is spent on dismissing it rather than leaving the screen.
     */
    public DurationPickerPopup dropdownPopup;
    public ProgressPanel subscription;

    /**
     * autoCloseDays counts days and autoExpireAfter counts seconds, as their conversions to
     * milliseconds in onCreate show. Both are kept across recreation in onSaveInstanceState.
     */
    public boolean autoCloseEnabled;
    public int autoCloseDays;
    public boolean autoExpireEnabled;
    public int autoExpireAfter;
    /**
     * -1 means no limit. Otherwise the number of selected users plus selected invites must stay
     * below it for another member to be added.
     */
    public int membersLimit;

    public UserSuggestionAdapter suggestionAdapter;
    /**
     * selectedUsers and selectedGroups are what the badges show. pendingUsers and excludedGroups
     * hold selected entries set aside because a switch forbids their type. availableUsers are
     * suggestion candidates, and excludedUsers are candidates set aside the same way.
     */
    public ArrayList<UserInfo> selectedUsers;
    public ArrayList<UserInfo> pendingUsers;
    public ArrayList<UserInfo> excludedUsers;
    public ArrayList<UserInfo> availableUsers;
    public ArrayList<InviteUser> selectedGroups;
    public ArrayList<InviteUser> excludedGroups;

    /**
     * Saved and restored with the instance state. While true, updateAccount skips the background
     * load thread.
     */
    public boolean loaded;

    @Override
    public final int getThemeColorIndex() {
        return ColorUtils.getThemeColor(ThemeColor.MAIN);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 10 is the request code used by openAddParticipants.
        if (requestCode != 10) return;

        if (resultCode != Activity.RESULT_OK || data == null) return;

        Bundle extras = data.getExtras();
        if (extras == null) return;

        // The old selection goes back into the suggestions first. Users chosen again are then
        // removed from the suggestions in the loop below.
        suggestionAdapter.addAll(selectedUsers);

        // The returned selection replaces the current one rather than merging with it. Clearing
        // first also lets canAddMembers count from zero.
        selectedUsers.clear();
        selectedGroups.clear();

        // It starts as true, so the rebuild at the end runs for every accepted result, even when
        // neither array is present, and then shows an empty selection.
        boolean updateInput = true;

        long[] selectedUserIds = extras.getLongArray(getResources().
                getString(ResourceKeys.key_selected_users));
        if (selectedUserIds != null) {
            List<UserInfo> selectedUserInfos =
                    DatabaseManager.getInstance().getUserInfos(selectedUserIds);
            for(UserInfo userInfo : selectedUserInfos) {
                // The limit is checked before each add, and the first overflow stops the loop. For
                // example, with membersLimit 3 and five ids returned, three users are kept, the
                // dialog is shown and the rest are dropped.
                if(!canAddMembers()) {
                    showMembersLimitDialog(true);
                    break;
                }
                // Duplicates are detected through UserInfo equality. A user listed twice in the
                // result is added once.
                if(!selectedUsers.contains(userInfo)) {
                    selectedUsers.add(userInfo);
                    suggestionAdapter.remove(userInfo);
                    updateInput = true;
                }
            }
        }

        Parcelable[] inviteUsers = extras.getParcelableArray(getResources().
                getString(ResourceKeys.key_invite_users));
        if(inviteUsers != null) {
            for (Parcelable inviteUser : inviteUsers) {
                // The same limit check runs for invites. If the users already filled the limit,
                // the first invite shows the dialog again.
                if (!canAddMembers()) {
                    showMembersLimitDialog(true);
                    break;
                }
                // Every parcelable in this array is cast to InviteUser.
                InviteUser invite = (InviteUser) inviteUser;
                if (!selectedGroups.contains(invite)) {
                    selectedGroups.add(invite);
                    updateInput = true;
                }
            }
        }

        if(updateInput) {
            updateMembersInput();
            suggestionAdapter.notifyDataSetChanged();

            // Place cursor at end
            if(membersInput.getText().length() > 0) {
                membersInput.setSelection(membersInput.getText().length());
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_new_chat);

        features = AccountFeatures.getInstance(this);
        // The early return keeps the rest of the setup from running on a screen that is finishing.
        if(!features.canCreateThread()) {
            finish();
            return;
        }

        // The lists must exist before the restore below and before any listener can read them.
        selectedGroups = new ArrayList<>();
        excludedGroups = new ArrayList<>();
        selectedUsers = new ArrayList<>();
        pendingUsers = new ArrayList<>();
        excludedUsers = new ArrayList<>();
        availableUsers = new ArrayList<>();

        rootLayout = (RelativeLayout) findViewById(IdRes.new_chat_layout);
        rootLayout.setBackgroundColor(TextUtil.getColorCompat(getResources(),
                ColorResources.list_background));

        ImageView backButton = (ImageView) findViewById(IdRes.new_chat_back_button);
        ColorUtils.applyThemeColor(backButton, ThemeColor.MAIN, ThemeColor.MAIN_ACTIVE);
        // The integer selects the action of the shared handler. In this file, 0 is add members, 1
        // is create, 2 is back, 3 is contacts, 4 is private and 5 is the mail toggle.
        backButton.setOnClickListener(new NewChatClickHandler(this, 2));

        CustomTextView activityLabel =
                (CustomTextView) findViewById(IdRes.new_chat_activity_label);
        activityLabel.setText(AppConfig.getInstance().appLabel);
        activityLabel.setBackgroundColor(ColorUtils.getThemeColor(ThemeColor.MAIN));

        int width = getResources().getDisplayMetrics().widthPixels;
        int maxWidth = getResources().getDimensionPixelSize(DimenIds.list_max_width);
        // The form is no wider than list_max_width. For example, a 1440 px screen with a 600 px
        // maximum gives a 600 px scroll view.
        int listWidth = Math.min(maxWidth, width);

        ScrollView scrollView = (ScrollView) findViewById(IdRes.new_chat_scroll_view);
        scrollView.getLayoutParams().width = listWidth;

        subjectField = (InputFieldView) findViewById(IdRes.new_chat_subject);
        subjectField.setLabelResource(AppConfig.getInstance().subjectLabel, true);
        subjectField.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        EmblemView addMembersButton =
                (EmblemView) findViewById(IdRes.new_chat_members_add);
        addMembersButton.setClickable(true);
        addMembersButton.setEmblemColor(ColorUtils.getThemeColor(ThemeColor.BUTTON));
        addMembersButton.setEmblemResId(DrawableIds.icon_plus_white);
        addMembersButton.setBackgroundResource(DrawableIds.white_button);
        addMembersButton.setOnClickListener(new NewChatClickHandler(this, 0));

        suggestionAdapter = new UserSuggestionAdapter(this,
                LayoutIds.user_suggestion_drop_down_style);

        membersInput = (MultiInputFieldView) findViewById(IdRes.new_chat_members_input);
        int chatMembersLabel = LibraryStrings.new_chat_members_label;
        // -1 marks that no members label string exists, and the label is then cleared.
        if(chatMembersLabel != -1) {
            membersInput.setLabel(membersInput.context.getResources().getString(chatMembersLabel));
        } else {
            membersInput.setLabel(null);
        }
        // The no-suggestions flag keeps the keyboard from proposing words in a field that holds id
        // tokens.
        membersInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // The visible-password variation switches the field to monospace; the app's font is set back.
        membersInput.inputField.setTypeface(DateFormatter.getLatoTypeface(this));
        membersInput.setSingleLine(false);
        // Suggestions drop down after one typed character. The comma tokenizer splits tokens at
        // the commas that updateMembersInput appends after each entry.
        membersInput.setThreshold(1);
        membersInput.setAdapter(suggestionAdapter);
        membersInput.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        membersInput.inputField.addTextChangedListener(new NewChatTextWatcher(this));
        membersInput.setOnItemClickListener(new ListItemClickListener(this, 1));

        membersLeftText = (CustomTextView) findViewById(IdRes.new_chat_members_left);

        advancedSettingsLayout =
                (LinearLayout) findViewById(IdRes.new_chat_advanced_settings_layout);

        // The coworkers switch is fixed on and disabled. It is not kept in a field and is not
        // saved.
        OptionToggle allowCoworkersToggle =
                (OptionToggle) findViewById(IdRes.new_chat_allow_coworkers);
        allowCoworkersToggle.setText(AppConfig.getInstance().coworkersLabel);
        allowCoworkersToggle.setOn(true);
        allowCoworkersToggle.setEnabled(false);

        allowContactsToggle =
                (OptionToggle) findViewById(IdRes.new_chat_allow_contacts);
        allowContactsToggle.setText(AppConfig.getInstance().contactsLabel);
        allowContactsToggle.setOnClickListener(new NewChatClickHandler(this, 3));

        allowPrivateToggle =
                (OptionToggle) findViewById(IdRes.new_chat_allow_private);
        allowPrivateToggle.setText(AppConfig.getInstance().privateLabel);
        allowPrivateToggle.setOnClickListener(new NewChatClickHandler(this, 4));

        membersCanAddToggle = (OptionToggle)
                findViewById(IdRes.new_chat_members_add_members);
        membersCanAddToggle.setText(LibraryStrings.new_chat_allow_members);
        membersCanAddToggle.setOn(true);

        inactivityTimeOption =
                (OptionText) findViewById(IdRes.new_chat_inactivity_time);
        inactivityTimeOption.setText(LibraryStrings.new_chat_after_inactivity);
        inactivityTimeOption.setChosen(LibraryStrings.new_chat_choose);
        // Both duration options use action code 1, and the option view passed in tells them apart.
        inactivityTimeOption.setOnClickListener(new ActionClickListener(this,
                inactivityTimeOption, 1));

        expireTimeOption =
                (OptionText) findViewById(IdRes.new_chat_expire_time);
        expireTimeOption.setText(LibraryStrings.new_chat_expire_after);
        expireTimeOption.setChosen(LibraryStrings.new_chat_expire_time_choose);
        expireTimeOption.setOnClickListener(new ActionClickListener(this,
                expireTimeOption, 1));

        findViewById(IdRes.new_chat_expire_divider);

        forwardMailLayout = (LinearLayout)
                rootLayout.findViewById(IdRes.new_chat_forward_mail_layout);

        mailConversationToggle = (OptionToggle)
                rootLayout.findViewById(IdRes.new_chat_mail_conversation_toggle);
        mailConversationToggle.setText(LibraryStrings.mail_conversation_title);
        mailConversationToggle.setOnClickListener(new NewChatClickHandler(this, 5));

        forwardAllOwnerToggle = (OptionToggle)
                rootLayout.findViewById(IdRes.new_chat_forward_all_owner);
        forwardAllOwnerToggle.setText(LibraryStrings.new_chat_forward_all_owner);

        forwardAllContactsToggle = (OptionToggle)
                rootLayout.findViewById(IdRes.new_chat_forward_all_contacts);
        forwardAllContactsToggle.setText(LibraryStrings.new_chat_forward_all_contacts);

        forwardAllCoworkersToggle = (OptionToggle)
                rootLayout.findViewById(IdRes.new_chat_forward_all_coworkers);
        forwardAllCoworkersToggle.setText(LibraryStrings.new_chat_forward_all_coworkers);

        createButton =
                (ActionButton) findViewById(IdRes.new_chat_create_button);
        createButton.setText(AppConfig.getInstance().createLabel);
        createButton.setTheme(ThemeColor.BUTTON, ThemeColor.BUTTON_ACTIVE);
        createButton.setOnClickListener(new NewChatClickHandler(this, 1));

        // The keys mirror onSaveInstanceState. The contact, private and member-adding switches
        // default to on, and the duration and mail settings default to off.
        Bundle savedInstanceBundle = getSavedExtras();

        long[] userIds = savedInstanceBundle.
                getLongArray(getResources().getString(ResourceKeys.key_selected_users));
        if(userIds != null) {
            // Restored users are added without the limit check that onActivityResult applies.
            selectedUsers.addAll(DatabaseManager.getInstance().getUserInfos(userIds));
        }

        Parcelable[] parcelables = savedInstanceBundle.
                getParcelableArray(getResources().getString(ResourceKeys.key_invite_users));
        if(parcelables != null) {
            // Each restored parcelable is cast to InviteUser.
            for (Parcelable parcelable : parcelables) {
                selectedGroups.add((InviteUser) parcelable);
            }
        }

        String subject = savedInstanceBundle.
                getString(getResources().getString(ResourceKeys.key_chat_subject), "");
        subjectField.setText(subject);

        allowContactsToggle.setOn(savedInstanceBundle.
                getBoolean(getResources().getString(ResourceKeys.key_allow_contacts), true));
        allowPrivateToggle.setOn(savedInstanceBundle.
                getBoolean(getResources().getString(ResourceKeys.key_allow_private), true));

        membersCanAddToggle.setOn(savedInstanceBundle.
                getBoolean(getResources().getString(ResourceKeys.key_members_can_add_members), true));

        autoCloseEnabled = savedInstanceBundle.
                getBoolean(getResources().getString(ResourceKeys.key_chat_auto_close), false);
        autoCloseDays = savedInstanceBundle.
                getInt(getResources().getString(ResourceKeys.key_chat_auto_close_after), DEFAULT_VALUE);
        // Days are converted to milliseconds. For example, 3 days is 3 × 86400000 = 259200000. The
        // long literal matters because 25 days (2160000000 ms) would overflow an int.
        if (autoCloseEnabled)
            inactivityTimeOption.setChosen(DateFormatter.formatDuration(getResources(), autoCloseDays * 86400000L));

        autoExpireEnabled = savedInstanceBundle.
                getBoolean(getResources().getString(ResourceKeys.key_chat_auto_expire), false);
        autoExpireAfter = savedInstanceBundle.
                getInt(getResources().getString(ResourceKeys.key_chat_auto_expire_after), DEFAULT_VALUE);
        // Seconds are converted to milliseconds in long arithmetic. For example, 3600 becomes
        // 3600000.
        if (autoExpireEnabled)
            expireTimeOption.setChosen(DateFormatter.formatDuration(getResources(), 1000L * autoExpireAfter));

        mailConversationToggle.setOn(savedInstanceBundle.
                getBoolean(getResources().getString(ResourceKeys.key_chat_mail_conversation), false));

        forwardAllOwnerToggle.setOn(savedInstanceBundle.
                getBoolean(getResources().getString(ResourceKeys.key_chat_forward_all_owner), false));

        forwardAllContactsToggle.setOn(savedInstanceBundle.
                getBoolean(getResources().getString(ResourceKeys.key_chat_forward_all_contacts), false));

        forwardAllCoworkersToggle.setOn(savedInstanceBundle.
                getBoolean(getResources().getString(ResourceKeys.key_chat_forward_all_coworkers), false));

        loaded = savedInstanceBundle.
                getBoolean(getResources().getString(ResourceKeys.key_loaded), false);

        // The badges are rebuilt only when something was restored.
        if(!selectedUsers.isEmpty() || !selectedGroups.isEmpty()) updateMembersInput();

        // Advanced settings need an account, permission to create threads and the account's
        // advanced-settings feature. Missing any one of these hides them.
        if (features.account != null && features.canCreateThread() &&
                features.account.getFeatureAdvancedThreadSettings())
            advancedSettingsLayout.setVisibility(View.VISIBLE);
        else
            advancedSettingsLayout.setVisibility(View.GONE);

        // This runs after the mail toggle is restored, so the saved toggle state decides whether
        // the forwarding options show.
        updateMailConversationVisibility();

        // Removed again in onDestroy. Events arrive through onEvent.
        MessageBus.getInstance().addListener(this,
                AccountStatusMessage.getType());

        // Handles the account that is already current. Later changes come through onEvent.
        Account currentAccount = libraryController.getCurrentAccount();
        if (currentAccount != null) {
            updateAccount(currentAccount);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Dismissing the open duration picker takes priority over leaving the activity.
            if (dropdownPopup != null) {
                dropdownPopup.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onDestroy() {
        // Unsubscribes and closes any open popups before the activity is torn down.
        MessageBus.getInstance().removeListener(this, AccountStatusMessage.getType());

        if(dropdownPopup != null && dropdownPopup.isShowing()) dropdownPopup.dismiss();
        if(subscription != null && subscription.isShowing()) subscription.dismiss();

        super.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Each key here is read back in onCreate. Only selectedUsers and selectedGroups are saved,
        // not the pending, excluded or available lists.
        super.onSaveInstanceState(outState);

        outState.putString(getResources().getString(ResourceKeys.key_chat_subject),
                subjectField.getText().toString());

        outState.putBoolean(getResources().getString(ResourceKeys.key_allow_contacts),
                allowContactsToggle.toggleButton.on);
        outState.putBoolean(getResources().getString(ResourceKeys.key_allow_private),
                allowPrivateToggle.toggleButton.on);

        outState.putBoolean(getResources().getString(ResourceKeys.key_members_can_add_members),
                membersCanAddToggle.toggleButton.on);

        outState.putBoolean(getResources().getString(ResourceKeys.key_chat_auto_close), autoCloseEnabled);
        outState.putInt(getResources().getString(ResourceKeys.key_chat_auto_close_after), autoCloseDays);

        outState.putBoolean(getResources().getString(ResourceKeys.key_chat_auto_expire), autoExpireEnabled);
        outState.putInt(getResources().getString(ResourceKeys.key_chat_auto_expire_after), autoExpireAfter);

        outState.putBoolean(getResources().getString(ResourceKeys.key_chat_mail_conversation),
                mailConversationToggle.toggleButton.on);

        outState.putBoolean(getResources().getString(ResourceKeys.key_chat_forward_all_owner),
                forwardAllOwnerToggle.toggleButton.on);

        outState.putBoolean(getResources().getString(ResourceKeys.key_chat_forward_all_contacts),
                forwardAllContactsToggle.toggleButton.on);

        outState.putBoolean(getResources().getString(ResourceKeys.key_chat_forward_all_coworkers),
                forwardAllCoworkersToggle.toggleButton.on);

        outState.putBoolean(getResources().getString(ResourceKeys.key_loaded), loaded);

        // When the conversion yields null the key is left out, and onCreate then restores no
        // users.
        long[] userIds = TextUtil.getUserIds(selectedUsers);
        if(userIds != null) {
            outState.putLongArray(getResources().getString(
                    ResourceKeys.key_selected_users), userIds);
        }

        Parcelable[] parcelables = TextUtil.toParcelableArray(selectedGroups);
        if(parcelables != null) {
            outState.putParcelableArray(getResources().getString(
                    ResourceKeys.key_invite_users), parcelables);
        }
    }

    @Override
    public void onEvent(AccountStatusMessage message) {
        // Only CURRENT account events are handled, and every other type is ignored.
        if (message.getEventType() != AccountStatusMessage.EventType.CURRENT) return;

        updateAccount(message.getAccount());
    }

    /**
     * Unlimited when membersLimit is -1. Otherwise users and invites are counted together. With
     * membersLimit 2, one user plus one invite gives 2 < 2, which is false, so nothing more can be
     * added.
     */
    public final boolean canAddMembers() {
        if(membersLimit == -1) return true;

        int totalUsers = selectedUsers.size();
        int totalGroups = selectedGroups.size();

        return (totalUsers + totalGroups) < membersLimit;
    }

    /**
     * Runnable mode 0 is posted to the UI thread on every call. Mode 1 runs on a fresh thread, but
     * only while loaded is false.
     */
    public final void updateAccount(Account account) {
        runOnUiThread(new NewChatLoadRunnable(this, account, 0));

        if(loaded) return;

        new Thread(new NewChatLoadRunnable(this, account, 1)).start();
    }

    /**
     * The flag only picks the message text. Both forms append membersLimit + 1 in parentheses, so
     * a limit of 5 shows "(6)". Every caller in this file passes true.
     */
    public final void showMembersLimitDialog(boolean maxMembers) {
        String text;
        if(maxMembers) {
            text = getResources().getString(LibraryStrings.new_chat_members_limit_reached);
        } else {
            text = getResources().getString(LibraryStrings.new_chat_members_limit);
        }
        DialogUtils.showMessage(this, TextBuilder.concatBuilder(text, " (").append(membersLimit + 1).append(")").toString(),
                false, true);
    }

    /**
     * Re-partitions all member and suggestion lists to match the contact and private switches,
     * then rebuilds the badges and the suggestion list.
     */
    public static void refreshMemberLists(NewChatActivity activity) {
        boolean allowContacts = activity.allowContactsToggle.toggleButton.on;
        boolean allowPrivate = activity.allowPrivateToggle.toggleButton.on;

        // With both switches on, nothing is filtered. Every set-aside candidate becomes available
        // again, and set-aside users and invites are selected again up to the limit. Entries past
        // the limit are lost, because both holding lists are cleared after their loops.
        if(allowContacts && allowPrivate) {
            // Enable contacts and private users
            activity.availableUsers.addAll(activity.excludedUsers);
            activity.excludedUsers.clear();
            for (UserInfo userInfo : activity.pendingUsers) {
                if(!activity.canAddMembers()) {
                    activity.showMembersLimitDialog(true);
                    break;
                }
                activity.selectedUsers.add(userInfo);
            }
            activity.pendingUsers.clear();
            for(InviteUser invitePending : activity.excludedGroups) {
                if(!activity.canAddMembers()) {
                    activity.showMembersLimitDialog(true);
                    break;
                }
                activity.selectedGroups.add(invitePending);
            }
            activity.excludedGroups.clear();
        } else {
            ArrayList<UserInfo> users;

            // Filter contacts
            users = new ArrayList<>(activity.selectedUsers);
            activity.selectedUsers.clear();
            users.addAll(activity.pendingUsers);
            activity.pendingUsers.clear();
            for (UserInfo userInfo : users) {
                if((!allowContacts && userInfo.getType() == UserType.CONTACT) ||
                        (!allowPrivate && userInfo.getType() == UserType.PRIVATE)) {
                    activity.pendingUsers.add(userInfo);
                } else {
                    activity.selectedUsers.add(userInfo);
                }
            }

            // Filter available contacts
            users = new ArrayList<>(activity.availableUsers);
            activity.availableUsers.clear();
            users.addAll(activity.excludedUsers);
            activity.excludedUsers.clear();
            for (UserInfo userInfo : users) {
                if((!allowContacts && userInfo.getType() == UserType.CONTACT) ||
                        (!allowPrivate && userInfo.getType() == UserType.PRIVATE)) {
                    activity.excludedUsers.add(userInfo);
                } else {
                    activity.availableUsers.add(userInfo);
                }
            }

            // Filter groups
            ArrayList<InviteUser> invites = new ArrayList<>(activity.selectedGroups);
            activity.selectedGroups.clear();
            invites.addAll(activity.excludedGroups);
            activity.excludedGroups.clear();
            // Invites of type 2 are set aside while contacts are off, and invites of type 3 while
            // private is off.
            for(InviteUser inviteUser : invites) {
                if((!allowContacts && inviteUser.type == 2) ||
                        (!allowPrivate && inviteUser.type == 3)) {
                    activity.excludedGroups.add(inviteUser);
                } else {
                    activity.selectedGroups.add(inviteUser);
                }
            }
        }

        activity.updateMembersInput();

        // Place cursor at end
        if(activity.membersInput.getText().length() > 0) {
            activity.membersInput.setSelection(activity.membersInput.getText().length());
        }

        // Less non-selected contacts
        ArrayList<UserInfo> lessUsers = new ArrayList<>(activity.availableUsers);
        for(UserInfo selected : activity.selectedUsers) {
            lessUsers.remove(selected);
        }

        // Update suggestions
        activity.suggestionAdapter.clear();
        for(UserInfo userInfo : lessUsers) {
            activity.suggestionAdapter.add(userInfo);
        }
        activity.suggestionAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the participant picker seeded with the current selection and switch states. At the
     * limit it shows the dialog instead.
     */
    public static void openAddParticipants(NewChatActivity activity, String searchText) {
        if(activity.canAddMembers()) {
            Intent intent = new Intent(activity, AddParticipantsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean(activity.getResources().getString(ResourceKeys.key_is_group_invite), true);
            bundle.putInt(activity.getResources().getString(ResourceKeys.key_user_source_type), 0);
            long[] selectedUserIds = TextUtil.getUserIds(activity.selectedUsers);
            Account account = activity.libraryController.getCurrentAccount();
            UserInfo currentUser;
            // A missing account or an AccountException both leave currentUser null.
            if(account != null) {
                try {
                    currentUser = account.getUser();
                } catch (AccountException e) {
                    currentUser = null;
                }
            } else {
                currentUser = null;
            }
            // Without a resolved current user nothing is launched and no message is shown.
            if(currentUser != null) {
                // The current user is hidden from the selection
                long[] hideUserIds = {currentUser.getId()};
                bundle.putLongArray(activity.getResources().getString(ResourceKeys.key_selected_users),
                        selectedUserIds);
                // The picker's limit is membersLimit + 1. For the unlimited value -1 this sends 0.
                bundle.putInt(activity.getResources().getString(ResourceKeys.key_selection_count_limit),
                        activity.membersLimit + 1);
                bundle.putLongArray(activity.getResources().getString(ResourceKeys.key_hide_users), hideUserIds);
                bundle.putLongArray(activity.getResources().getString(ResourceKeys.key_hide_users), hideUserIds);
                Parcelable[] invites = TextUtil.toParcelableArray(activity.selectedGroups);
                if(invites != null) {
                    bundle.putParcelableArray(activity.getResources().getString(ResourceKeys.key_invite_users),
                            invites);
                }
                bundle.putBoolean(activity.getResources().getString(ResourceKeys.key_allow_contacts),
                        activity.allowContactsToggle.toggleButton.on);
                bundle.putBoolean(activity.getResources().getString(ResourceKeys.key_allow_private),
                        activity.allowPrivateToggle.toggleButton.on);
                // Search text is sent only when it is non-empty, so an empty query does not reach
                // the picker.
                if(searchText != null && !searchText.isEmpty()) {
                    bundle.putString(activity.getResources().getString(ResourceKeys.key_search_text),
                            searchText);
                }
                intent.putExtras(bundle);
                // The result comes back to onActivityResult under request code 10.
                activity.startActivityForResult(intent, 10);
            }
        } else {
            activity.showMembersLimitDialog(true);
        }
    }

    /**
     * The mail toggle needs an account, permission to create threads and the mail-send feature.
     * The forwarding options additionally need the toggle to be on.
     */
    public final void updateMailConversationVisibility() {
        boolean canSendMail = features.account != null && features.canCreateThread() &&
                features.account.getMailConversationSend();

        if (!canSendMail) {
            mailConversationToggle.setVisibility(View.GONE);
            forwardMailLayout.setVisibility(View.GONE);
            return;
        }

        mailConversationToggle.setVisibility(View.VISIBLE);

        if (mailConversationToggle.toggleButton.on) {
            forwardMailLayout.setVisibility(View.VISIBLE);
        } else {
            forwardMailLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves the text unchanged when there is no limit. For example, a limit of 5 with 2 users and
     * 1 invite shows "3" plus the members-left string, and a count of 0 or less shows the
     * maximum-reached string.
     */
    public final void updateMembersLeftText() {
        if(membersLimit == -1) return;

        int selectedItems = selectedUsers.size();
        int selectedGroups = this.selectedGroups.size();
        // Users and invites both count against the limit.
        int membersLeft = membersLimit - (selectedItems + selectedGroups);
        if(membersLeft > 0) {
            membersLeftText.setText(membersLeft + " " +
                    getResources().getString(LibraryStrings.new_chat_members_left));
        } else {
            membersLeftText.setText(LibraryStrings.new_chat_members_max);
        }
    }

    /**
     * Replaces the whole field text with one badge token per member, invites first and then users.
     * Each token ends in a comma so the comma tokenizer can separate entries.
     */
    public final void updateMembersInput() {
        updateMembersLeftText();
        CharSequence spn = "";
        for (InviteUser inviteUser : selectedGroups) {
            // An invite with a null name gives a token of just ",", while its badge still shows
            // the label built below.
            String selectedPart = (inviteUser.name != null ? inviteUser.name : "") + ",";
            // The label is the display name plus the email, falling back to the phone when the
            // email is null or empty. The null checks turn missing values into "", so an entry
            // with neither shows "Name ()".
            String name = inviteUser.getDisplayName() + " (" +
                    ((inviteUser.email != null ? inviteUser.email : "")
                            .isEmpty() ? (inviteUser.phone != null ? inviteUser.phone : "")
                            : inviteUser.email) + ")";
            BadgeSpan badge = new BadgeSpan(this, name);
            Spannable sp = TextUtil.toSpannable(selectedPart);
            // The badge covers the whole token, comma included, so the raw text is hidden behind
            // the badge.
            TextUtil.setSpanSafely(sp, badge, 0, selectedPart.length());
            spn = TextUtils.concat(spn, sp);
        }
        for (UserInfo userInfo : selectedUsers) {
            // A user's token is the id followed by a comma. For example, id 42 gives "42,", and
            // the badge shows userInfo.toString() over it instead.
            String selectedPart = userInfo.getId() + ",";
            String name = userInfo.toString();
            BadgeSpan badge = new BadgeSpan(this, name);
            Spannable sp = TextUtil.toSpannable(selectedPart);
            TextUtil.setSpanSafely(sp, badge, 0, selectedPart.length());
            spn = TextUtils.concat(spn, sp);
        }
        membersInput.setText(spn);
    }
}
