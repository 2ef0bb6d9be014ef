/*
 * Runs a step-by-step screen that forwards a stored message, or one attachment given by id, to
 * chats the user checks. The steps are a choice between text, files or both; an attachment picker;
 * a checkable chat list with search, sorting and letter jumping; and a summary with a message
 * field for files-only forwarding. onCreate builds every view, reads the saved extras and picks
 * the first step through showView. showView shows one step layout at a time and shares
 * selectedView and mode with handleBack and onSaveInstanceState. Selections live in the attachment
 * list and chat adapters, and send checks them, shows a progress panel and starts a background
 * thread.
 */
package com.rensator.messenger;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.popup.ProgressPanel;

import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.messages.AccountStatusMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Attachment;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.model.UserInfo;
import com.rensator.messenger.components.ActionButton;
import com.rensator.messenger.components.AlphabetChooser;
import com.rensator.messenger.components.AttachmentList;
import com.rensator.messenger.components.CustomEditText;
import com.rensator.messenger.components.CustomListView;
import com.rensator.messenger.components.CustomSpinner;
import com.rensator.messenger.components.CustomTextView;
import com.rensator.messenger.components.ListPlaceholder;

import app.chat.ui.AttachmentAdapter;
import app.chat.ui.ChatListAdapter;
import app.chat.ui.TypefaceArrayAdapter;
import app.emoji.AccountFeatures;
import app.emoji.AppPreferences;
import app.emoji.MessageBus;
import app.store.DatabaseManager;
import app.text.TextUtil;
import app.ui.ArrayResources;
import t1.BaseActivity;
import app.ui.DimenIds;
import app.ui.DismissHandler;
import app.ui.DrawableIds;
import app.ui.ForwardClickListener;
import app.ui.IdRes;
import app.ui.LayoutIds;
import app.ui.ResourceKeys;
import app.ui.RunnableTask;
import app.ui.SortSpinnerListener;
import app.ui.ViewMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.model.SortOrder;
import errors.AccountException;
import colors.ColorUtils;
import theme.ThemeColor;
import app.dialog.DialogUtils;
import listeners.AlphabetChooserListener;
import app.callback.ChatListCallback;
import watchers.InputTextWatcher;

public class ForwardActivity extends BaseActivity
        implements TextWatcher, AlphabetChooserListener, ChatListCallback {

    /**
     * Root layout of the screen, and the parent that send gives the progress panel.
     */
    public RelativeLayout forwardLayout;

    public LinearLayout modeLayout;

    public RelativeLayout attachmentsLayout;
    public RelativeLayout chatsLayout;
    public RelativeLayout summaryLayout;
    public AttachmentList attachmentList;
    public AlphabetChooser alphabetChooser;
    public ListPlaceholder placeholder;
    public CustomListView chatList;
    public CustomEditText chatSearchEdit;
    public ActionButton chatsNextButton;
    public CustomTextView summaryFilesCount;
    public CustomTextView summaryFilesLabel;
    public CustomTextView summaryReceiversCount;
    public CustomTextView summaryReceiversLabel;
    public CustomEditText summaryMessageInput;

    public ChatListAdapter chatAdapter;

    /**
     * Holds the search text in lower case, as afterTextChanged stores it; onCreate reads it from
     * the extras with "" as the default, so it is not null after onCreate.
     */
    public String searchText;
    /**
     * Stays null until onCreate gives it a default; updateAlphabetChooser reads it to decide
     * whether letter jumping makes sense.
     */
    public SortOrder sortOrder;

    // 0: mode choice, 1: attachments, 2: chats, 3: summary
    public int selectedView;
    // 0: message only, 1: files only, 2: message and files
    public int mode;
    /**
     * -1 means absent. onCreate finishes the activity unless messageId loads a message or
     * attachmentId is set.
     */
    public long messageId;
    public long attachmentId;
    /**
     * Ids of the selected attachments; null means every attachment of the message counts as
     * selected. onSaveInstanceState refreshes it from the live attachment list before saving.
     */
    public long[] selectedAttachments;
    /**
     * Ids of the checked chats. onSaveInstanceState refreshes it from the chat adapter, and
     * onCreate uses its length for the receiver count in the summary.
     */
    public long[] chatIds;
    public long[] hiddenChatIds;

    public int listPosition;
    public int listOffset;

    /**
     * Created on the first send and reused after that; onDestroy dismisses it if it is still
     * showing.
     */
    public ProgressPanel loadingDialog;

    /**
     * Stays null when only a single attachment id was given, which is the case send and
     * showView(0) check for.
     */
    public MessageData messageData;

    /**
     * Raw attachment list of the loaded message; it stays null on the single-attachment path.
     */
    public List attachments;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_forward);

        forwardLayout = (RelativeLayout) findViewById(IdRes.forward_layout);

        // The content width is the screen width capped at a dimension resource, e.g. a 1440 px
        // screen with a 600 px cap gives 600 px, and the attachment list is set up with the same
        // width.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        int maxListWidth = getResources().getDimensionPixelSize(DimenIds.list_max_width);
        int width = Math.min(maxListWidth, screenWidth);

        ImageView backButton = (ImageView) findViewById(IdRes.forward_back_button);
        ColorUtils.applyThemeColor(backButton,
                ThemeColor.MAIN, ThemeColor.MAIN_ACTIVE);

        backButton.setOnClickListener(new ForwardClickListener(this, 2));

        CustomTextView title = (CustomTextView) findViewById(IdRes.forward_activity_label);
        title.setBackgroundColor(ColorUtils.getColor(ThemeColor.MAIN));

        RelativeLayout contentLayout = (RelativeLayout) findViewById(IdRes.forward_content_layout);

        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        // The width goes into the existing layout params object that was read from the view.
        layoutParams.width = width;

        modeLayout = (LinearLayout) findViewById(IdRes.forward_mode_layout);

        RelativeLayout messageLayout =
                (RelativeLayout) findViewById(IdRes.forward_message_layout);
        messageLayout.setOnClickListener(new ForwardClickListener(this, 3));
        RelativeLayout filesLayout =
                (RelativeLayout) findViewById(IdRes.forward_files_layout);
        filesLayout.setOnClickListener(new ForwardClickListener(this, 4));
        RelativeLayout bothLayout =
                (RelativeLayout) findViewById(IdRes.forward_both_layout);
        bothLayout.setOnClickListener(new ForwardClickListener(this, 5));

        attachmentsLayout =
                (RelativeLayout) findViewById(IdRes.forward_attachments_layout);

        attachmentList = (AttachmentList)
                findViewById(IdRes.forward_attachments_list);

        // Both branches set up the list the same way; the only difference is whether a preset
        // selection of ids is handed over.
        if(selectedAttachments == null) {
            attachmentList.chat = null;
            attachmentList.attachmentIds = null;
            attachmentList.selectedIds = null;
            attachmentList.selectionEnabled = true;
            attachmentList.sortType = SortOrder.NAME_ASCENDING;
            attachmentList.viewType = ViewMode.LIST;
            attachmentList.setup(width);
        } else {
            attachmentList.chat = null;
            attachmentList.attachmentIds = null;
            attachmentList.selectedIds = selectedAttachments;
            attachmentList.selectionEnabled = true;
            attachmentList.sortType = SortOrder.NAME_ASCENDING;
            attachmentList.viewType = ViewMode.LIST;
            attachmentList.setup(width);
        }

        ActionButton attachmentsNextButton = (ActionButton)
                findViewById(IdRes.forward_attachments_next_button);

        attachmentsNextButton.setTheme(
                ThemeColor.BUTTON, ThemeColor.BUTTON_ACTIVE);

        attachmentsNextButton.setOnClickListener(new ForwardClickListener(this, 6));

        chatsLayout = (RelativeLayout) findViewById(IdRes.forward_chats_layout);

        ImageView searchIcon = (ImageView)
                findViewById(IdRes.forward_chats_search_icon);
        searchIcon.setOnClickListener(new ForwardClickListener(this, 7));

        chatSearchEdit =
                (CustomEditText) findViewById(IdRes.forward_chat_search_edit);
        chatSearchEdit.addTextChangedListener(this);

        CustomSpinner spinner = (CustomSpinner)
                findViewById(IdRes.forward_chat_sort_spinner);
        ArrayAdapter<String> spinnerAdapter = new TypefaceArrayAdapter(this,
                LayoutIds.search_spinner_style);
        spinnerAdapter.setDropDownViewResource(LayoutIds.search_drop_down_style);

        String[] items = getResources().getStringArray(ArrayResources.chat_cached_sort_spinner_items);
        for (String item : items) {
            spinnerAdapter.add(item);
        }
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(
                new SortSpinnerListener(this, 0));

        // Only rows whose option buttons were on need a redraw, so notifyDataSetChanged runs only
        // inside the check.
        chatAdapter = new ChatListAdapter(this, false);
        // Option buttons are turned off on rows in this list, and the chats can be checked.
        if(chatAdapter.showOptionButtons) {
            chatAdapter.showOptionButtons = false;
            chatAdapter.notifyDataSetChanged();
        }
        chatAdapter.checkable = true;
        chatAdapter.setStatusFilter(3);
        chatList = (CustomListView) findViewById(IdRes.forward_chats_list);
        chatList.setAdapter(chatAdapter);

        alphabetChooser = (AlphabetChooser)
                findViewById(IdRes.forward_alphabet_chooser);
        alphabetChooser.setCallback(this);

        placeholder = (ListPlaceholder)
                findViewById(IdRes.forward_activity_placeholder);
        placeholder.setImage(DrawableIds.placeholder_conversation);
        AppPreferences appPreferences =
                AppPreferences.getInstance(this);
        // The placeholder gets a new-chat button only when the preference does not disable it and
        // the account can invite users; -1 removes the button.
        if(!appPreferences.getBooleanSetting(
                ".disable_new_menu", false) && AccountFeatures.getInstance(this).canInviteUsers()) {
            placeholder.setButton(
                    StringResourceIds.placeholder_new_chat);
            placeholder.setButtonClickListener(new ForwardClickListener(this, 8));
        } else {
            placeholder.setButton(-1);
        }

        chatsNextButton = (ActionButton) findViewById(IdRes.forward_chats_next_button);
        chatsNextButton.setTheme(
                ThemeColor.BUTTON, ThemeColor.BUTTON_ACTIVE);

        chatsNextButton.setOnClickListener(new ForwardClickListener(this, 9));

        summaryLayout = (RelativeLayout) findViewById(IdRes.forward_summary_layout);

        RelativeLayout attachmentsButton = (RelativeLayout) findViewById(
                IdRes.forward_summary_attachments_button);
        attachmentsButton.setOnClickListener(new ForwardClickListener(this, 10));
        summaryFilesCount = (CustomTextView)
                findViewById(IdRes.forward_summary_files_count);
        summaryFilesLabel = (CustomTextView)
                findViewById(IdRes.forward_summary_files_label);

        RelativeLayout chatsButton = (RelativeLayout) findViewById(
                IdRes.forward_summary_chats_button);
        chatsButton.setOnClickListener(new ForwardClickListener(this, 0));
        summaryReceiversCount = (CustomTextView)
                findViewById(IdRes.forward_summary_receivers_count);
        summaryReceiversLabel = (CustomTextView)
                findViewById(IdRes.forward_summary_receivers_label);

        summaryMessageInput =
                (CustomEditText)findViewById(IdRes.forward_summary_message_input);
        summaryMessageInput.addTextChangedListener(
                new InputTextWatcher(this, summaryMessageInput));

        ActionButton summaryButton =
                (ActionButton)findViewById(IdRes.forward_summary_send_button);
        summaryButton.setTheme(ThemeColor.BUTTON, ThemeColor.BUTTON_ACTIVE);

        summaryButton.setOnClickListener(new ForwardClickListener(this, 1));

        // The extras restore the state written by onSaveInstanceState. Missing int and long keys
        // default to -1, or to 0 for the list offset, and missing arrays come back null.
        Bundle extras = getSavedExtras();

        selectedView = extras.getInt(getResources().getString(
                ResourceKeys.key_selected_view), -1);

        mode = extras.getInt(getResources().getString(
                ResourceKeys.key_mode), -1);

        messageId = extras.getLong(getResources().getString(
                ResourceKeys.key_message_id), -1);
        attachmentId = extras.getLong(getResources().getString(
                ResourceKeys.key_attachment_id), -1);

        selectedAttachments = extras.getLongArray(getResources().getString(
                ResourceKeys.key_selected_attachments));
        chatIds = extras.getLongArray(getResources().getString(
                ResourceKeys.key_chat_id));
        hiddenChatIds = extras.getLongArray(getResources().getString(
                ResourceKeys.key_hide_chats));

        searchText = extras.getString(getResources().getString(
                ResourceKeys.key_search_text), "");

        listPosition = extras.getInt(getResources().getString(
                ResourceKeys.key_list_position), -1);
        listOffset = extras.getInt(getResources().getString(
                ResourceKeys.key_list_offset), 0);

        // A message id must load a message, else the screen closes. Without a message id an
        // attachment id is required, so the code past this point always has one of the two.
        if (this.messageId != -1) {
            messageData = DatabaseManager.getInstance().getMessageData(messageId);
            if (messageData == null) {
                finish();
                return;
            }
            attachments = messageData.getAttachments();
        } else if (attachmentId == -1) {
            finish();
            return;
        }

        // No saved step means a fresh start, so the first step is chosen from the content. A lone
        // attachment id goes straight to the chats in files-only mode with just that id selected.
        if(selectedView == -1) {

            if(attachmentId != -1) {
                selectedView = 2;
                mode = 1;
                selectedAttachments = new long[] { attachmentId };
            } else {
                // The step with the first successful showView is used. Mode -1 means still
                // undecided, and showView(1) succeeding forces files-only. Example: empty text
                // with three attachments fails step 0, passes step 1 and gives mode 1.
                if(showView(0)) {
                    mode = -1;
                } else if(showView(1)) {
                    mode = 1;
                } else {
                    // Step 2 always shows, so mode follows the content: empty text with
                    // attachments gives files-only with all ids selected, attachments with text
                    // give both, and no attachments give message only.
                    showView(2);
                    if(messageData != null && messageData.getMessage().isEmpty()
                            && attachments != null && !attachments.isEmpty()) {
                        mode = 1;
                        selectedAttachments = TextUtil.getAttachmentIds(attachments);
                    } else if(attachments != null && !attachments.isEmpty()) {
                        mode = 2;
                        selectedAttachments = TextUtil.getAttachmentIds(attachments);
                    } else {
                        mode = 0;
                    }
                }
            }
        }

        // The adapter is read from the list after setup; when it is null the attachments are
        // neither listed nor preselected.
        AttachmentAdapter attachmentAdapter = attachmentList.adapter;
        if(attachmentAdapter != null) {
            attachmentAdapter.addAttachments(attachments);
            attachmentList.updateListView();
            attachmentList.updatePlaceholder();
        }

        // all attachments of the message start out selected
        attachmentAdapter = attachmentList.adapter;
        // Every attachment of the message starts out selected, or those of a restored selection.
        // The contains check keeps an attachment from being added twice.
        if(attachmentAdapter != null && attachments != null && !attachments.isEmpty()) {
            for(Attachment attachment : (List<Attachment>) attachments) {
                ArrayList selected = attachmentAdapter.selectedAttachments;
                // With a null selection every attachment is wanted; otherwise the attachment's id
                // is searched for in the array. Example: a selection {5, 9} and an attachment with
                // id 9 stops the loop with wanted true.
                boolean wanted = selectedAttachments == null;
                for(int i = 0; !wanted && i < selectedAttachments.length; i++) {
                    wanted = selectedAttachments[i] == attachment.getId();
                }
                if(wanted && !selected.contains(attachment)) {
                    selected.add(attachment);
                }
            }
        }

        // The spinner entry for the default order is found by its label text, so the label
        // resource must match one of the spinner items exactly.
        if(sortOrder == null) {
            sortOrder = SortOrder.DATE_DESCENDING;
            String chatsSortOrder = getResources().getString(
                    StringResourceIds.sort_date_descending);
            spinner.setSelection(spinnerAdapter.getPosition(chatsSortOrder));
        }
        chatAdapter.setSortOrder(sortOrder);

        // Section headers go with name and user-type sorting; only the two name orders also get
        // the alphabet chooser in updateAlphabetChooser.
        boolean sectionHeaders = sortOrder == SortOrder.NAME_ASCENDING
                || sortOrder == SortOrder.NAME_DESCENDING
                || sortOrder == SortOrder.USER_TYPE;
        chatAdapter.setSectionHeadersEnabled(sectionHeaders);

        // setText runs the search field's watcher, so afterTextChanged also filters the adapter
        // and updates the placeholder here.
        if(!searchText.isEmpty()) {
            chatSearchEdit.setText(searchText);
            chatAdapter.setSearchText(searchText);
        }

        // One chat gives the singular receiver label; any other count, including zero, gives the
        // plural.
        if(chatIds != null) {
            String receiversCount = Integer.toString(chatIds.length);
            summaryReceiversCount.setText(receiversCount);

            if(chatIds.length == 1) {
                summaryReceiversLabel.setText(StringResourceIds.forward_receiver);
            } else {
                summaryReceiversLabel.setText(StringResourceIds.forward_receivers);
            }
        }

        // Applied again because mode is often set after the earlier showView call, and the chats
        // next-button label depends on mode; a restored step is shown only here.
        showView(selectedView);

        // Registers for account status events; onDestroy removes the same registration.
        MessageBus.getInstance().addListener(this, AccountStatusMessage.getType());

        // Runs the same task that onEvent posts, so the screen handles the account that is current
        // at creation as well as later changes.
        Account account = libraryController.getCurrentAccount();
        if (account != null) {
            runOnUiThread(new RunnableTask(20, this, account));
        }
    }

    @Override
    public final void onDestroy() {
        // Unregistered before the super call so no account event reaches an activity being torn
        // down.
        MessageBus.getInstance().removeListener(this, AccountStatusMessage.getType());

        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public void onEvent(AccountStatusMessage accountStatusMessage) {
        // Only events about the current account matter. The task is posted to the UI thread
        // because the event may come on another thread.
        AccountStatusMessage.EventType eventType = accountStatusMessage.getEventType();
        if (eventType == AccountStatusMessage.EventType.CURRENT) {
            Account account = accountStatusMessage.getAccount();
            runOnUiThread(new RunnableTask(20, this, account));
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the screens; only when handleBack finds no earlier step does
        // the default handling run.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(handleBack()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        if(messageId != -1) {
            outState.putLong(getResources().getString(
                    ResourceKeys.key_message_id), messageId);
        }

        if(attachmentId != -1) {
            outState.putLong(getResources().getString(
                    ResourceKeys.key_attachment_id), attachmentId);
        }

        // The live selections are copied into the fields first, so the saved arrays match what the
        // user sees and not the values from creation.
        if(attachmentList != null) {
            selectedAttachments = TextUtil.getAttachmentIds(attachmentList.getSelectedAttachments());
        }
        if(selectedAttachments != null) {
            outState.putLongArray(getResources().getString(
                    ResourceKeys.key_selected_attachments), selectedAttachments);
        }

        if(chatAdapter != null) {
            chatIds = TextUtil.toChatIds(chatAdapter.checkedChats);
        }
        if(chatIds != null) {
            outState.putLongArray(getResources().getString(
                    ResourceKeys.key_chat_id), chatIds);
        }

        if(searchText != null) {
            outState.putString(getResources().getString(
                    ResourceKeys.key_search_text), searchText);
        }

        if(sortOrder != null) {
            outState.putInt(getResources().getString(
                    ResourceKeys.key_selected_sort), sortOrder.ordinal());
        }
        // The scroll state is saved only for the two list steps, as the first visible position
        // plus the top of its row in pixels; a row partly scrolled off gives a negative offset.
        if(selectedView != -1) {
            outState.putInt(getResources().getString(
                    ResourceKeys.key_selected_view), selectedView);

            if(selectedView == 1) {
                if(attachmentList != null) {
                    outState.putInt(getResources().getString(
                            ResourceKeys.key_list_position), attachmentList.getFirstVisiblePosition());

                    // The offset is saved only when the list has a visible child row.
                    View view = null;
                    if(attachmentList.listView != null) {
                        view = attachmentList.listView.getChildAt(0);
                    }
                    if(view != null) {
                        outState.putInt(getResources().getString(
                                ResourceKeys.key_list_offset), view.getTop());
                    }
                }
            } else if(selectedView == 2) {
                if(chatList != null) {
                    outState.putInt(getResources().getString(
                            ResourceKeys.key_list_position), chatList.getFirstVisiblePosition());
                    View view = chatList.getChildAt(0);
                    if(view != null) {
                        outState.putInt(getResources().getString(
                                ResourceKeys.key_list_offset), view.getTop());
                    }
                }
            }
        }

        // An undecided mode of -1 is not saved; a restore then reads the default -1 again.
        if(mode != -1) {
            outState.putInt(getResources().getString(
                    ResourceKeys.key_mode), mode);
        }
    }

    /**
     * Returns true when an earlier step was shown. The summary goes back to the chats; chats in
     * files-only mode go back to the picker if it can show; any step except 0 tries the mode
     * choice.
     */
    public final boolean handleBack() {

        if(selectedView == 3) {
            showView(2);
            return true;
        }

        // Each showView call sets selectedView even when it returns false. A failed attempt here
        // still changes selectedView before the next check, while the visible layout stays the
        // same.
        if(selectedView == 2
                && mode == 1) {
            if(showView(1)) {
                return true;
            }
        }

        if(selectedView != 0) {
            if(showView(0)) {
                return true;
            }
        }

        return false;
    }

    /**
     * -1 hides the placeholder; any other value is shown as its text. The alphabet chooser is
     * refreshed too because its visibility depends on whether the adapter has chats.
     */
    public final void setPlaceholder(int stringId) {
        if(stringId != -1) {
            placeholder.setText(stringId);
            placeholder.setVisibility(View.VISIBLE);
        } else {
            placeholder.setVisibility(View.GONE);
        }
        updateAlphabetChooser();
    }

    /**
     * Records the requested step, then shows its layout and hides the other three, returning false
     * when the step does not apply to the content. Any number other than 0 to 3 only changes
     * selectedView and returns false.
     */
    public final boolean showView(int view) {
        selectedView = view;

        // The mode choice makes sense only when there is both message text and at least one
        // attachment to choose between.
        if(view == 0) {
            if(messageData == null
                    || attachments == null || attachments.isEmpty()) {
                return false;
            }
            if(messageData.getMessage().isEmpty()) {
                return false;
            }

            modeLayout.setVisibility(View.VISIBLE);
            attachmentsLayout.setVisibility(View.GONE);
            chatsLayout.setVisibility(View.GONE);
            summaryLayout.setVisibility(View.GONE);
            return true;
        }

        // With fewer than two attachments there is nothing to pick, so the picker is skipped.
        if(view == 1) {
            if(attachments == null || attachments.size() < 2) {
                return false;
            }
            modeLayout.setVisibility(View.GONE);
            attachmentsLayout.setVisibility(View.VISIBLE);
            chatsLayout.setVisibility(View.GONE);
            summaryLayout.setVisibility(View.GONE);
            return true;
        }

        if(view == 2) {
            modeLayout.setVisibility(View.GONE);
            attachmentsLayout.setVisibility(View.GONE);
            chatsLayout.setVisibility(View.VISIBLE);
            summaryLayout.setVisibility(View.GONE);

            // In files-only mode the summary follows the chats, so the button reads next; in the
            // other modes the chats step sends directly.
            if(mode == 1) {
                chatsNextButton.setText(StringResourceIds.forward_next);
            } else {
                chatsNextButton.setText(StringResourceIds.forward_send);
            }

            return true;

        } else if(view == 3) {
            // The summary exists only in files-only mode. Its file count comes from the
            // selectedAttachments field, so with a null field the count views keep their old text.
            if(mode != 1) {
                return false;
            }

            modeLayout.setVisibility(View.GONE);
            attachmentsLayout.setVisibility(View.GONE);
            chatsLayout.setVisibility(View.GONE);
            summaryLayout.setVisibility(View.VISIBLE);

            if (selectedAttachments != null) {

                String filesCount = Integer.toString(selectedAttachments.length);
                summaryFilesCount.setText(filesCount);

                if (selectedAttachments.length == 1) {
                    summaryFilesLabel.setText(StringResourceIds.forward_file);
                } else {
                    summaryFilesLabel.setText(StringResourceIds.forward_files);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Forwarding needs at least one checked chat and the loaded message data or a single
     * attachment. Otherwise an error message is shown and nothing is sent.
     */
    public static void send(ForwardActivity activity) {
        // The adapter's own checked list is checked here and later handed to the thread. Both
        // checks show the same error and send nothing.
        ArrayList checkedChats = activity.chatAdapter.checkedChats;
        if (checkedChats == null || checkedChats.isEmpty()) {
            DialogUtils.showMessage(
                    activity, StringResourceIds.forward_error, false, true);
            return;
        }

        if(activity.messageData == null && activity.attachmentId == -1) {
            DialogUtils.showMessage(
                    activity, StringResourceIds.forward_error, false, true);
            return;
        }

        // The panel is built once with its dismiss handler and shown again on later sends.
        if(activity.loadingDialog == null) {
            activity.loadingDialog = new ProgressPanel(activity, activity.forwardLayout,
                    StringResourceIds.forward_progress, 1);
            activity.loadingDialog.setOnDismissListener(
                    new DismissHandler(activity, 3));
        }
        activity.loadingDialog.show();

        // The forwarding work runs on a new thread so the UI thread can keep showing the progress
        // panel.
        new Thread(new RunnableTask(
                19, activity, checkedChats)).start();
    }

    /**
     * The chooser shows only for name sorting with at least one chat, reversed for descending
     * names. Other sort orders hide it, including user type, which still has section headers.
     */
    public final void updateAlphabetChooser() {
        if(chatAdapter == null) {
            return;
        }

        if((sortOrder == SortOrder.NAME_ASCENDING || sortOrder == SortOrder.NAME_DESCENDING)
                && chatAdapter.hasChats()) {
            alphabetChooser.setReversed(sortOrder == SortOrder.NAME_DESCENDING);
            alphabetChooser.setVisibility(View.VISIBLE);
        } else {
            alphabetChooser.setVisibility(View.GONE);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public final void afterTextChanged(Editable s) {
        if(chatAdapter == null) {
            return;
        }
        // The text is lower-cased with a fixed French locale before filtering. Zero matches show
        // the no-results placeholder, and any match hides it.
        searchText = s.toString().toLowerCase(Locale.FRENCH);
        chatAdapter.setSearchText(searchText);
        if(chatAdapter.getCount() == 0) {
            setPlaceholder(StringResourceIds.no_search_result);
        } else {
            setPlaceholder(-1);
        }
    }

    @Override
    public final void onSelectionLimitReached() {
    }

    @Override
    public final void onCountChanged(int position) {
        // Does nothing unless the search field has focus; then the focus is cleared and the soft
        // keyboard is hidden. The position argument is not used.
        if(chatSearchEdit == null || !chatSearchEdit.isFocused()) {
            return;
        }
        chatSearchEdit.clearFocus();
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    chatSearchEdit.getWindowToken(), 0);
        }
    }

    @Override
    public final void onLetterSelected(char letter) {
        if(chatAdapter == null) {
            return;
        }

        // -1 means the letter has no section. Otherwise the list scrolls so the section's first
        // row sits at the top with offset 0, and the keyboard is hidden as in onCountChanged.
        int position = chatAdapter.getSectionPosition(letter);
        if(position != -1 && chatList != null) {
            chatList.scrollToPositionFromTop(position,0);
        }

        if(chatSearchEdit == null || !chatSearchEdit.isFocused()) {
            return;
        }
        chatSearchEdit.clearFocus();
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    chatSearchEdit.getWindowToken(), 0);
        }
    }

    @Override
    public final int getThemeColorIndex() {
        return ColorUtils.getColor(ThemeColor.MAIN);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 10 is handled. Each missing piece, such as a cancelled result, no
        // intent, no extras or no user id array, ends the handling with no change.
        switch (requestCode) {

            case 10:

                if (resultCode != RESULT_OK) {
                    return;
                }
                if (data == null) {
                    return;
                }
                Bundle extras = data.getExtras();
                if (extras == null) {
                    return;
                }

                long[] userIds = extras.getLongArray(this.getResources().getString(
                        ResourceKeys.key_selected_users));
                if (userIds == null) {
                    return;
                }

                // Each returned user is matched to a chat of its own account. A lookup that throws
                // leaves the chat null, so that user is skipped and the rest still go through.
                List<UserInfo> userInfoList = DatabaseManager.getInstance().getUserInfos(userIds);

                for (UserInfo userInfo : userInfoList) {

                    Chat chat = null;

                    try {
                        chat = libraryController.findChat(
                                userInfo.getAccount(), userInfo.getJid());
                    } catch (AccountException e) {
                        // no chat for this user, skip it
                    }

                    // The chat is added to the list and checked. The contains test keeps a chat
                    // that is already checked from being added to the checked list twice.
                    if (chat != null) {
                        chatAdapter.addChat(chat);
                        ArrayList checkedChats = chatAdapter.checkedChats;
                        if(!checkedChats.contains(chat)) {
                            checkedChats.add(chat);
                            chatAdapter.notifyDataSetChanged();
                        }
                    }
                }

                // The placeholder is refreshed once after all users are handled, so an empty list
                // shows the no-results text.
                if(chatAdapter != null) {
                    if(chatAdapter.getCount() == 0) {
                        setPlaceholder(StringResourceIds.no_search_result);
                    } else {
                        setPlaceholder(-1);
                    }
                }
                break;
        }
    }
}
