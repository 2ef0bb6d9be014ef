/*
 * Builds the four pages of a chat settings pager in instantiateItem, chosen by position: a general
 * page (subject, avatar, commands, advanced options), a member list, an attachment list and a
 * disclaimer list. Each page is a MaxSizeLayout that the ViewPager adds, matches by identity in
 * isViewFromObject and removes in destroyItem, and pageViews mirrors the live page at each
 * position. While their page exists, the member and disclaimer adapters, the subject input and the
 * two duration options stay reachable through public fields, and destroyItem clears the adapter
 * fields. On the general page, which rows are shown depends on the chat's state, the user's role
 * and account features.
 */
package app.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.ChatDisclaimer;
import com.rensator.android.library.model.ChatMember;
import com.rensator.android.library.model.DisclaimerData;
import com.rensator.android.library.model.UserInfo;
import com.rensator.messenger.ChatSettingsActivity;
import com.rensator.messenger.components.ActionButton;
import com.rensator.messenger.components.AttachmentList;
import com.rensator.messenger.components.Avatar;
import com.rensator.messenger.components.BorderLayout;
import com.rensator.messenger.components.CustomListView;
import com.rensator.messenger.components.CustomTextView;
import com.rensator.messenger.components.InputFieldView;
import com.rensator.messenger.components.OptionText;
import com.rensator.messenger.components.OptionToggle;

import app.dispatch.AttachmentClickListener;
import errors.AccountException;
import app.call.MaxSizeLayout;

import java.util.ArrayList;
import java.util.Collections;

import app.ui.ViewMode;
import app.ui.ColorResources;
import app.ui.IdRes;
import app.ui.LayoutIds;

/**
 * Pager adapter whose pages are rebuilt from the Chat, Account and ChatPreferences it holds.
 * Callers must set memberClickListener and pendingSubject before the page that reads them is
 * instantiated, or the new values are not used.
 */
public final class ChatSettingsPagerAdapter extends app.pager.PagerAdapterBase {
    public final Context context;
    /**
     * Null unless the context is an Activity; page 1 passes it to UserListAdapter as it is.
     */
    public Activity activity;
    /**
     * Null unless the context is a ChatSettingsActivity.
     */
    public ChatSettingsActivity settingsActivity;
    /**
     * Non-null only from the time page 1 is instantiated until destroyItem removes that page.
     */
    public UserListAdapter memberAdapter;
    /**
     * Non-null only from the time page 3 is instantiated until destroyItem removes that page.
     */
    public DisclaimerAdapter disclaimerAdapter;
    public Chat chat;
    public final Account account;
    /**
     * When non-null, page 0 shows this text in the subject field instead of the chat's stored
     * subject.
     */
    public String pendingSubject;
    /**
     * One slot per page position, holding the live page view or null. It is sized from the same
     * array length that getCount returns, so any valid position indexes it.
     */
    public final View[] pageViews;
    public final com.rensator.android.library.ApiClient apiClient;
    public final app.emoji.AccountFeatures chatPermissions;
    public final app.settings.ChatPreferences chatSettings;
    /**
     * Assigned when page 0 builds its advanced block; destroyItem does not clear it, and neither
     * does it clear autoExpireOption or subjectInput.
     */
    public OptionText autoCloseOption;
    public OptionText autoExpireOption;
    public InputFieldView subjectInput;
    /**
     * Copied into the member adapter when page 1 is built, so assigning it later does not reach an
     * adapter that already exists.
     */
    public View.OnClickListener memberClickListener;

    /**
     * Stores the inputs and narrows the context to Activity and ChatSettingsActivity where it is
     * one of those. It then fetches the feature and API client objects for that context through
     * their getInstance methods.
     */
    public ChatSettingsPagerAdapter(final Context context, final Chat chat,
                                    final Account account, final app.settings.ChatPreferences preferences) {
        super();
        this.context = context;
        this.chat = chat;
        this.account = account;
        this.chatSettings = preferences;

        if (this.context instanceof Activity) {
            this.activity = (Activity) context;
        }

        if (this.context instanceof ChatSettingsActivity) {
            this.settingsActivity = (ChatSettingsActivity) this.context;
        }

        this.chatPermissions = app.emoji.AccountFeatures.getInstance(this.context);

        this.apiClient = com.rensator.android.library.ApiClient.getInstance(this.context);

        this.pageViews = new View[enums.EnumUtils.values(4).length];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        switch (position) {
            case 1:
                this.memberAdapter = null;
                break;
            case 3:
                this.disclaimerAdapter = null;
                break;
            default:
                break;
        }

        ((ViewPager) container).removeView((View) object);

        this.pageViews[position] = null;
    }

    @Override
    public int getCount() {
        return enums.EnumUtils.values(4).length;
    }

    @Override
    public int getItemPosition(final Object object){
        // Pages are always recreated on data set changes
        return -2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page is added to the container before any content is built, so even the early
        // returns below give the pager a valid page with a background.
        MaxSizeLayout view = new MaxSizeLayout(this.context);
        view.setBackgroundResource(ColorResources.list_background);
        container.addView(view);

        // Without a chat the page stays blank, and pageViews is not updated for this position.
        if (this.chat == null) {
            return view;
        }

        final LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getSystemService may return null; in that case the blank page is returned the same way.
        if (vi == null) {
            return view;
        }

        final Account account = this.account;
        final app.emoji.AccountFeatures features = this.chatPermissions;

        switch (position) {
            case 0:
                // General page

                vi.inflate(LayoutIds.chat_settings_general_layout, view);

                BorderLayout closedLayout = view.findViewById(IdRes.chat_settings_closed_chat_layout);
                // The warning banner appears only for closed multi-user chats, tinted with the
                // warning colours and filled with configured text. Otherwise it is removed from
                // the layout.
                if (this.chat.isMultiUserChat() && this.chat.isClosed()) {
                    closedLayout.setInnerColor(app.text.TextUtil.getColorCompat(this.context.getResources(), ColorResources.chat_message_mail_warning));
                    closedLayout.setBorderColor(app.text.TextUtil.getColorCompat(this.context.getResources(), ColorResources.chat_message_mail_warning_edge));

                    TextView warningText = view.findViewById(IdRes.chat_settings_closed_chat_text);
                    warningText.setText(app.config.AppConfig.getInstance().chatClosedText);
                } else {
                    closedLayout.setVisibility(View.GONE);
                }

                Avatar avatar = view.findViewById(IdRes.chat_settings_avatar);
                CustomTextView editPhotoText = view.findViewById(IdRes.chat_settings_edit_photo_text);
                // One-to-one chats show neither the avatar nor the edit text. Closed group chats
                // show the avatar but hide the edit text and attach no click listener.
                if (this.chat.isMultiUserChat()) {
                    avatar.setDefaultBackground(app.text.TextUtil.getColorCompat(this.context.getResources(), ColorResources.activity_background));
                    avatar.setShowVerifications(false);
                    avatar.setChat(this.chat);

                    if (!this.chat.isClosed()) {
                        // The avatar and the edit text share one listener instance, so tapping
                        // either runs the same handler.
                        ChatSettingsClickListener clickListener = new ChatSettingsClickListener(this, 4);
                        avatar.setOnClickListener(clickListener);
                        editPhotoText.setOnClickListener(clickListener);
                    } else {
                        editPhotoText.setVisibility(View.GONE);
                    }
                } else {
                    avatar.setVisibility(View.GONE);
                    editPhotoText.setVisibility(View.GONE);
                }

                this.subjectInput = view.findViewById(IdRes.chat_settings_subject);
                this.subjectInput.setLabelResource(app.config.AppConfig.getInstance().subjectLabel, false);
                this.subjectInput.setSingleLine(true);
                // A closed chat gets a disabled field with no text watcher, so its text can't be
                // edited and changes are not observed.
                if (this.chat.isClosed()) {
                    this.subjectInput.setEnabled(false);
                } else {
                    this.subjectInput.editText.addTextChangedListener(new SearchTextWatcher(this, 0));
                }
                if (this.pendingSubject != null) {
                    this.subjectInput.setText(this.pendingSubject);
                } else {
                    this.subjectInput.setText(this.chat.getSubject());
                }
                // The field is filled before this check, so a hidden field still holds the subject
                // text.
                if (!this.chat.isMultiUserChat() || account.isPrivateAccount()) {
                    this.subjectInput.setVisibility(View.GONE);
                }

                // Set to true only by the download, leave, close, remove-thread and
                // advanced-option branches; the contact remove and block rows do not set it. While
                // it stays false, the nothing-to-do text remains visible.
                boolean hasAdvancedSettings = false;

                CustomTextView commandHeader = view.findViewById(IdRes.chat_settings_category_commands);
                commandHeader.setLight(true);

                RelativeLayout downloadLayout = view.findViewById(IdRes.chat_settings_download_layout);
                // The PDF export row and its divider appear only when the account features allow
                // export.
                if (features.canExportPdf()) {
                    hasAdvancedSettings = true;
                    downloadLayout.setOnClickListener(new DownloadClickListener(this));
                } else {
                    downloadLayout.setVisibility(View.GONE);
                    view.findViewById(IdRes.chat_settings_download_divider).setVisibility(View.GONE);
                }

                RelativeLayout leaveLayout = view.findViewById(IdRes.chat_settings_leave_layout);
                // Leaving is offered only for open multi-user chats.
                if (this.chat.isMultiUserChat() && !this.chat.isClosed()) {
                    hasAdvancedSettings = true;
                    leaveLayout.setOnClickListener(new ChatSettingsClickListener(this, 0));

                    TextView text = view.findViewById(IdRes.chat_settings_leave_title);
                    text.setText(app.config.AppConfig.getInstance().leaveChatTitle);

                    text = view.findViewById(IdRes.chat_settings_leave_subtitle);
                    text.setText(app.config.AppConfig.getInstance().leaveChatSubtitle);
                } else {
                    leaveLayout.setVisibility(View.GONE);
                    view.findViewById(IdRes.chat_settings_leave_divider).setVisibility(View.GONE);
                }

                RelativeLayout closeLayout = view.findViewById(IdRes.chat_settings_close_layout);
                // Closing requires the owner or admin role, an open multi-user chat and an account
                // that is not private. Unlike the rows around it, this row has no divider to hide.
                if ((this.chat.isOwner() || this.chat.isAdmin()) && this.chat.isMultiUserChat()
                        && !this.chat.isClosed() && !account.isPrivateAccount()) {
                    hasAdvancedSettings = true;
                    closeLayout.setOnClickListener(new ChatSettingsClickListener(this, 1));

                    TextView text = view.findViewById(IdRes.chat_settings_close_title);
                    text.setText(app.config.AppConfig.getInstance().closeChatTitle);

                    text = view.findViewById(IdRes.chat_settings_close_subtitle);
                    text.setText(app.config.AppConfig.getInstance().closeChatSubtitle);
                } else {
                    closeLayout.setVisibility(View.GONE);
                }

                RelativeLayout removeThreadLayout = view.findViewById(IdRes.chat_settings_remove_thread_layout);
                // Offered only for closed multi-user chats, which is the case where both the leave
                // row and the close row are hidden.
                if (this.chat.isMultiUserChat() && this.chat.isClosed()) {
                    hasAdvancedSettings = true;
                    removeThreadLayout.setOnClickListener(new ChatSettingsClickListener(this, 2));

                    TextView text = view.findViewById(IdRes.chat_settings_remove_thread_title);
                    text.setText(app.config.AppConfig.getInstance().removeThreadTitle);

                    text = view.findViewById(IdRes.chat_settings_remove_thread_subtitle);
                    text.setText(app.config.AppConfig.getInstance().removeThreadSubtitle);
                } else {
                    removeThreadLayout.setVisibility(View.GONE);
                }

                // Runs for every chat, so this subtitle is set even when its row is hidden.
                TextView removeThreadSubtitle = view.findViewById(IdRes.chat_settings_remove_thread_subtitle);
                removeThreadSubtitle.setText(app.config.AppConfig.getInstance().removeThreadSubtitle);

                RelativeLayout removeContactLayout = view.findViewById(IdRes.chat_settings_remove_contact_layout);
                RelativeLayout blockContactLayout = view.findViewById(IdRes.chat_settings_block_contact_layout);
                // The remove and block rows share one condition: a CONTACT-type chat on an account
                // that is not private.
                if (this.chat.getType() == app.model.ChatType.CONTACT && !account.isPrivateAccount()) {
                    removeContactLayout.setOnClickListener(new ChatSettingsClickListener(this, 3));
                    blockContactLayout.setOnClickListener(new ChatSettingsClickListener(this, 5));
                } else {
                    removeContactLayout.setVisibility(View.GONE);
                    view.findViewById(IdRes.chat_settings_remove_contact_divider).setVisibility(View.GONE);
                    blockContactLayout.setVisibility(View.GONE);
                }

                // All seven conditions must hold. If any fails, the else branch below hides the
                // whole advanced layout and the auto-expire divider. features.account is
                // null-checked before its methods are called.
                if (!this.chat.isClosed() && this.chat.isMultiUserChat() && features.account != null
                        && features.account.getCompanyActive() && !features.account.isPrivateAccount()
                        && (this.chat.isOwner() || this.chat.isAdmin()) && this.chat.isFeatureAdvancedThreadSettings()) {
                    hasAdvancedSettings = true;

                    CustomTextView optionsHeader = view.findViewById(IdRes.chat_settings_category_options);
                    optionsHeader.setLight(true);

                    OptionToggle memberInviteOption = view.findViewById(IdRes.chat_settings_allow_member_invite_option);
                    memberInviteOption.setText(com.rensator.android.library.StringResourceIds.allowMemberInviteText);
                    // Across this block, the OptionToggleListener codes 0 to 7 are each used
                    // exactly once, one per toggle.
                    memberInviteOption.setOnClickListener(new OptionToggleListener(this, memberInviteOption, 3));
                    memberInviteOption.setOn(this.chatSettings.allowMemberInvite);

                    // The history-off warning is visible only while message history is off. The
                    // same view is passed to the toggle's OptionClickListener.
                    RelativeLayout msgHistOffWarning = view.findViewById(IdRes.chat_settings_show_message_history_off_warning);
                    if (this.chatSettings.showMessageHistory) {
                        msgHistOffWarning.setVisibility(View.GONE);
                    }

                    OptionToggle msgHistoryOption = view.findViewById(IdRes.chat_settings_show_message_history_option);
                    msgHistoryOption.setText(com.rensator.android.library.StringResourceIds.showMessageHistoryText);
                    msgHistoryOption.setOnClickListener(new OptionClickListener(this, msgHistoryOption, msgHistOffWarning, 0));
                    msgHistoryOption.setOn(this.chatSettings.showMessageHistory);

                    this.autoCloseOption = view.findViewById(IdRes.chat_settings_auto_close_option);
                    this.autoCloseOption.setText(com.rensator.android.library.StringResourceIds.autoCloseText);
                    this.autoCloseOption.setOnClickListener(new AttachmentClickListener(4, this, autoCloseOption));

                    // closeAfter is treated as days. For 3, the text is formatted from
                    // 3*1000*60*60*24 = 259200000 ms. The product is computed as a long because
                    // autoClose is a long, so it does not overflow an int.
                    long autoClose = this.chatSettings.closeAfter;

                    // If auto-close is disabled or the day count is zero or negative, a fixed
                    // string resource is shown instead of a duration.
                    if (!this.chatSettings.autoClose || autoClose <= 0) {
                        autoCloseOption.setChosen(com.rensator.android.library.StringResourceIds.hash_b092e22b0fbe4cd8b900adc3c88242ba);
                    } else {
                        autoCloseOption.setChosen(app.support.util.DateFormatter.formatDuration(context.getResources(),
                                autoClose * 1000 * 60 * 60 * 24));
                    }

                    this.autoExpireOption = view.findViewById(IdRes.chat_settings_auto_expire_option);
                    this.autoExpireOption.setText(com.rensator.android.library.StringResourceIds.autoExpireText);
                    this.autoExpireOption.setOnClickListener(new AttachmentClickListener(4, this, autoExpireOption));

                    // expireAfter is treated as seconds: 3600 becomes 3600000 ms before
                    // formatting. If auto-expire is disabled or the value is not positive, a fixed
                    // string resource is shown instead.
                    long autoExpire = this.chatSettings.expireAfter;

                    if (!this.chatSettings.autoExpire || autoExpire <= 0) {
                        autoExpireOption.setChosen(com.rensator.android.library.StringResourceIds.hash_0238864729430361a6877dd0edfb2df2);
                    } else {
                        autoExpireOption.setChosen(app.support.util.DateFormatter.formatDuration(context.getResources(), autoExpire * 1000));
                    }

                    // All four mail toggles get their stored state before the account check, but
                    // they get labels and listeners only when the account can send mail
                    // conversations.
                    OptionToggle mailOption = view.findViewById(IdRes.chat_settings_mail_conversation_toggle);
                    mailOption.setOn(this.chatSettings.mailConversation);

                    LinearLayout forwardMailLayout = view.findViewById(IdRes.chat_settings_forward_mail_layout);

                    OptionToggle ownerMailOption = view.findViewById(IdRes.chat_settings_forward_all_owner);
                    ownerMailOption.setOn(this.chatSettings.ownerForwardAllMessages);

                    OptionToggle contactMailOption = view.findViewById(IdRes.chat_settings_forward_all_contacts);
                    contactMailOption.setOn(this.chatSettings.contactsForwardAllMessages);

                    OptionToggle coworkersMailOption = view.findViewById(IdRes.chat_settings_forward_all_coworkers);
                    coworkersMailOption.setOn(this.chatSettings.coWorkerForwardAllMessages);

                    if (account.getMailConversationSend()) {
                        mailOption.setText(com.rensator.android.library.StringResourceIds.mailConversationText);
                        mailOption.setOnClickListener(new OptionClickListener(this, mailOption, forwardMailLayout, 1));
                        // Reads the state just set from mailConversation, so the forward options
                        // start hidden whenever mail conversation is off. The forward layout is
                        // also passed to the mail toggle's listener.
                        if (!mailOption.toggleButton.on) {
                            forwardMailLayout.setVisibility(View.GONE);
                        }

                        ownerMailOption.setText(com.rensator.android.library.StringResourceIds.forwardAllOwnerText);
                        ownerMailOption.setOnClickListener(new OptionToggleListener(this, ownerMailOption, 4));

                        contactMailOption.setText(com.rensator.android.library.StringResourceIds.forwardAllContactsText);
                        contactMailOption.setOnClickListener(new OptionToggleListener(this, contactMailOption, 5));

                        coworkersMailOption.setText(com.rensator.android.library.StringResourceIds.forwardAllCoworkersText);
                        coworkersMailOption.setOnClickListener(new OptionToggleListener(this, coworkersMailOption, 6));
                    } else {
                        mailOption.setVisibility(View.GONE);
                        forwardMailLayout.setVisibility(View.GONE);
                    }

                    CustomTextView participantsHeader = view.findViewById(IdRes.chat_settings_category_participants);
                    participantsHeader.setLight(true);

                    OptionToggle allowCoworkersOption = view.findViewById(IdRes.chat_settings_allow_coworkers_option);
                    allowCoworkersOption.setText(app.config.AppConfig.getInstance().allowCoworkersText);
                    // The coworkers toggle is fixed on, disabled and has no listener, so it only
                    // displays a value.
                    allowCoworkersOption.setOn(true);
                    allowCoworkersOption.setEnabled(false);

                    OptionToggle allowContactsOption = view.findViewById(IdRes.chat_settings_allow_contacts_option);
                    allowContactsOption.setText(app.config.AppConfig.getInstance().allowContactsText);
                    allowContactsOption.setOn(this.chatSettings.allowContacts);
                    allowContactsOption.setOnClickListener(new OptionToggleListener(this, allowContactsOption, 7));

                    OptionToggle allowPrivateOption = view.findViewById(IdRes.chat_settings_allow_private_option);
                    allowPrivateOption.setText(app.config.AppConfig.getInstance().allowPrivateText);
                    allowPrivateOption.setOn(this.chatSettings.allowPrivate);
                    allowPrivateOption.setOnClickListener(new OptionToggleListener(this, allowPrivateOption, 0));

                    LinearLayout videoLayout = view.findViewById(IdRes.chat_settings_video_layout);
                    // The whole video section is hidden unless conferences are allowed for this
                    // chat.
                    if (features.isConferenceAllowed(this.chat)) {
                        CustomTextView videoHeader = view.findViewById(IdRes.chat_settings_category_video_call);
                        videoHeader.setLight(true);

                        OptionToggle videoStartEverybody = view.findViewById(IdRes.chat_settings_video_start_everybody);
                        videoStartEverybody.setText(app.config.AppConfig.getInstance().videoStartEverybodyText);

                        videoStartEverybody.setOn(this.chatSettings.conferenceStartEverybody);
                        videoStartEverybody.setOnClickListener(new OptionToggleListener(this, videoStartEverybody, 1));

                        // Mixing controls exist only when mixing is allowed. The off warning shows
                        // only while mixing is off, and both the warning and the speaker layout
                        // are passed to the mixing ActionClickListener.
                        if (features.isConferenceMixingAllowed(this.chat)) {
                            LinearLayout videoMixingLayout = view.findViewById(IdRes.chat_settings_video_speaker_layout);

                            CustomTextView offWarning = view.findViewById(IdRes.chat_settings_mixing_off_warning);
                            if (this.chatSettings.conferenceMixing) {
                                offWarning.setVisibility(View.GONE);
                            }

                            OptionToggle useMixingOption = view.findViewById(IdRes.chat_settings_video_use_mixing);
                            useMixingOption.setText(com.rensator.android.library.StringResourceIds.useMixingText);

                            useMixingOption.setOn(this.chatSettings.conferenceMixing);
                            useMixingOption.setOnClickListener(new ActionClickListener(this, useMixingOption, offWarning, videoMixingLayout, 0));

                            // Follow-speaker also needs the chat's speaker feature. Its layout
                            // starts hidden while mixing is off, and is hidden outright when the
                            // feature is missing.
                            if (features.account != null && features.isConferenceMixingAllowed(this.chat)
                                    && this.chat.isFeatureConferenceSpeaker()) {
                                OptionToggle followSpeakerOption = view.findViewById(IdRes.chat_settings_video_follow_speaker);
                                followSpeakerOption.setText(com.rensator.android.library.StringResourceIds.followSpeakerText);

                                followSpeakerOption.setOn(this.chatSettings.conferenceSpeaker);
                                followSpeakerOption.setOnClickListener(new OptionToggleListener(this, followSpeakerOption, 2));

                                if (!this.chatSettings.conferenceMixing) {
                                    videoMixingLayout.setVisibility(View.GONE);
                                }
                            } else {
                                videoMixingLayout.setVisibility(View.GONE);
                            }
                        } else {
                            // Without mixing permission, the mixing layout id is hidden here
                            // rather than the speaker layout used above.
                            LinearLayout videoMixingLayout = view.findViewById(IdRes.chat_settings_video_mixing_layout);
                            videoMixingLayout.setVisibility(View.GONE);
                        }
                    } else {
                        videoLayout.setVisibility(View.GONE);
                    }
                } else {
                    view.findViewById(IdRes.chat_settings_auto_expire_divider).setVisibility(View.GONE);
                    view.findViewById(IdRes.chat_settings_advanced_layout).setVisibility(View.GONE);
                }

                if (hasAdvancedSettings) {
                    CustomTextView fillerLayout = view.findViewById(IdRes.chat_settings_nothing_to_do_text);
                    fillerLayout.setVisibility(View.GONE);
                }

                break;
            case 1:
                // Members page

                vi.inflate(LayoutIds.chat_settings_members_layout, view);

                RelativeLayout addMembersLayout = view.findViewById(IdRes.chat_settings_add_members_layout);
                // The add button appears only for open GROUP chats where the features allow
                // inviting, and where either the chat's member-invite flag is set or the user is
                // owner or admin.
                if (features.canInviteUsers() && !this.chat.isClosed() &&
                        (this.chat.isAllowMemberInvite() || this.chat.isOwner() || this.chat.isAdmin()) &&
                        this.chat.getType() == app.model.ChatType.GROUP) {
                    ActionButton addMembersButton = view.findViewById(IdRes.chat_settings_add_members_button);
                    addMembersButton.setTheme(theme.ThemeColor.BUTTON, theme.ThemeColor.BUTTON_ACTIVE);
                    addMembersButton.setOnClickListener(new ChatSettingsClickListener(this, 6));
                } else {
                    addMembersLayout.setVisibility(View.GONE);
                }

                // A new adapter is made on each instantiation. It receives the click listener and
                // the chat before any contacts are added.
                this.memberAdapter = new UserListAdapter(this.activity);
                this.memberAdapter.itemClickListener = this.memberClickListener;
                this.memberAdapter.chat = this.chat;
                this.memberAdapter.notifyDataSetChanged();

                CustomListView membersList = view.findViewById(IdRes.chat_settings_members_list);
                membersList.setHorizontalFadingEdgeEnabled(false);
                membersList.setVerticalFadingEdgeEnabled(false);
                membersList.setOverScrollMode(CustomListView.OVER_SCROLL_NEVER);
                membersList.setCacheColorHint(app.text.TextUtil.getColorCompat(this.context.getResources(), ColorResources.list_background));
                membersList.setAdapter(this.memberAdapter);

                // Members whose user lookup throws AccountException or returns null are left out
                // of the list, so one bad member does not stop the page from building.
                for (ChatMember member : this.chat.getMembers()) {
                    UserInfo contact = null;

                    try {
                        contact = member.getUser();
                    } catch (AccountException ignored) {}

                    if (contact != null) {
                        this.memberAdapter.addContact(contact);
                    }
                }

                break;
            case 2:
                // Attachments page

                vi.inflate(LayoutIds.chat_settings_attachments_layout, view);

                AttachmentList attachmentList = view.findViewById(IdRes.chat_settings_attachments_list);
                // All list fields are set before setup(-1) and reloadAttachments, which run in
                // that order; selection is off and entries are sorted DATE_DESCENDING.
                attachmentList.chat = this.chat;
                attachmentList.attachmentIds = null;
                attachmentList.selectedIds = null;
                attachmentList.selectionEnabled = false;
                attachmentList.sortType = app.model.SortOrder.DATE_DESCENDING;
                attachmentList.viewType = ViewMode.LIST;
                attachmentList.setup(-1);
                attachmentList.reloadAttachments();

                break;
            case 3:
                // Disclaimer page

                vi.inflate(LayoutIds.chat_settings_disclaimers_layout, view);

                this.disclaimerAdapter = new DisclaimerAdapter(this.context);

                CustomListView disclaimersList = view.findViewById(IdRes.chat_settings_disclaimers_list);
                disclaimersList.setHorizontalFadingEdgeEnabled(false);
                disclaimersList.setVerticalFadingEdgeEnabled(false);
                disclaimersList.setOverScrollMode(CustomListView.OVER_SCROLL_NEVER);
                disclaimersList.setCacheColorHint(app.text.TextUtil.getColorCompat(this.context.getResources(), ColorResources.list_background));
                disclaimersList.setDividerHeight(0);
                disclaimersList.setDivider(null);
                disclaimersList.setAdapter(this.disclaimerAdapter);

                // Disclaimers are collected first. Entries that fail to load or are null are
                // skipped, and equal disclaimers linked from several ChatDisclaimer entries are
                // kept once. For example, three entries pointing at two distinct disclaimers yield
                // two rows.
                ArrayList<DisclaimerData> disclaimerList = new ArrayList<>();
                for (ChatDisclaimer chatDisclaimer : this.chat.getDisclaimers()) {
                    DisclaimerData disclaimer = null;

                    try {
                        disclaimer = chatDisclaimer.getDisclaimer();
                    } catch (AccountException ignored) {}

                    if (disclaimer != null && !disclaimerList.contains(disclaimer)) {
                        disclaimerList.add(disclaimer);
                    }
                }

                // With an empty list, the placeholder stays visible and the adapter stays empty.
                if (!disclaimerList.isEmpty()) {
                    CustomTextView disclaimersPlaceholder = view.findViewById(IdRes.chat_settings_disclaimers_placeholder);
                    disclaimersPlaceholder.setVisibility(View.GONE);

                    // Sorted with a SortComparator built from the account's company id, then
                    // copied into the adapter, skipping any entry it already holds. The list is
                    // notified once, after all entries are added.
                    Collections.sort(disclaimerList, new SortComparator(account.getCompanyId(), 1));
                    for (DisclaimerData disclaimer : disclaimerList) {
                        if (!this.disclaimerAdapter.disclaimers.contains(disclaimer)) {
                            this.disclaimerAdapter.disclaimers.add(disclaimer);
                        }
                    }
                    this.disclaimerAdapter.notifyDataSetChanged();
                }

                break;
        }

        // Pages that returned early above do not reach this line, so their slot keeps its previous
        // value.
        this.pageViews[position] = view;
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key object.
        return view == object;
    }
}
