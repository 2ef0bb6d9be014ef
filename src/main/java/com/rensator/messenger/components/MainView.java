/*
 * Builds and drives the main conversation screen: a column of pane buttons, a search bar with
 * filter and sort spinners, a chat list or attachment list, a placeholder for empty states and an
 * add button. The constructor inflates the layout, wires each widget to listener objects that call
 * back into this view, and subscribes to five message-bus event types, which onDetachedFromWindow
 * unsubscribes. selectLeftPane, setSearchFieldFocused, showChats and showAttachments set the mode
 * field leftPaneType and the pane field selectedLeftPane. updateListVisibility, showPlaceholder
 * and updateAddButton then read those two fields to decide what is visible. Chats and attachments
 * are either restored once from ids saved by restoreState or loaded by background threads, and bus
 * events become tasks posted to the view's queue.
 */
package com.rensator.messenger.components;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.rensator.android.library.components.ProgressCircle;
import com.rensator.android.library.ApiClient;
import com.rensator.android.library.messages.AccountStatusMessage;
import com.rensator.android.library.messages.ChatStatusMessage;
import com.rensator.android.library.messages.ConnectionMessage;
import com.rensator.android.library.messages.MessageStatusMessage;
import com.rensator.android.library.messages.ThemeUpdateMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.StringResourceIds;

import scroll.ListScrollCallback;

import io.objectbox.exception.DbException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.config.AppConfig;
import theme.ThemeColor;

import app.emoji.AppPreferences;
import app.emoji.AccountFeatures;
import app.emoji.MessageBus;

import app.model.ItemKind;
import app.model.SortOrder;
import app.model.ChatType;

import errors.AccountException;

import filters.ChatFilter;

import app.media.MediaUtils;

import app.ui.ChatBaseActivity;
import app.ui.ChatActionRunnable2;
import app.ui.ArrayResources;
import app.ui.ColorResources;
import app.ui.DimenIds;
import app.ui.DrawableIds;
import app.ui.IdRes;
import app.ui.LayoutIds;
import app.ui.ResourceKeys;
import app.ui.ViewMode;
import app.ui.MediaFilterType;
import app.ui.RetentionPeriod;

import app.text.TextUtil;

import app.chat.ui.AttachmentAdapter;
import app.chat.ui.ChatListAdapter;
import app.chat.ui.ChatListAdapter2;
import app.chat.ui.SearchTextWatcher;
import app.chat.ui.TypefaceArrayAdapter;

import app.ui2.PanelPopup;
import app.ui2.DispatchTask;
import app.ui2.ScrollHandler;
import app.ui2.MainViewClickListener;
import app.ui2.FilterSpinnerListener;
import app.ui2.MainViewTask;
import app.ui2.TagClickListener;
import app.ui2.AccountUpdateTask;
import app.ui2.ChatUpdateTask2;
import app.ui2.ChatListTask;
import app.ui2.ChatLongClickListener;

import listeners.SearchKeyListener;

import app.call.DeferredAction;

import app.store.DatabaseManager;

import util.StringUtils;

import app.dialog.DialogUtils;

import colors.ColorUtils;

import listeners.AlphabetChooserListener;

/**
 * The class implements the alphabet callback and all five bus listener interfaces, so the same
 * instance is handed to alphabetChooser.setCallback and to each MessageBus.addListener call.
 */
public class MainView extends RelativeLayout implements AlphabetChooserListener, MessageStatusMessage.MessageStatusListener,
         ChatStatusMessage.ChatStatusListener, ConnectionMessage.ConnectionListener, ThemeUpdateMessage.ThemeUpdateListener,
         AccountStatusMessage.AccountListener {

    /**
     * restoreState uses DEFAULT_VALUE - 1, which is -1, as the "not saved" marker for int keys. It
     * uses DEFAULT_VALUE itself, 0, as the default for the list offset and the page.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Set by the cast in the constructor. It supplies resources, system services, the action bar,
     * and the openChat and refreshChatView calls.
     */
    public ChatBaseActivity activityContext;

    public RelativeLayout mainLayout;
    public RelativeLayout rightPaneLayout;
    public RelativeLayout searchLayout;

    public AlphabetChooser alphabetChooser;

    /**
     * When this is 0, loadChatList asks chatLoader to show its loading state; any other value
     * passes false.
     */
    public int refreshMode;
    /**
     * Pixel size read from a dimension resource; a quarter of it sizes the refresh circle in the
     * list header.
     */
    public int refreshOverScroll;
    public ProgressCircle refreshProgress;

    public CustomListView chatListView;
    public ChatListAdapter chatListAdapter;
    public AttachmentList attachmentList;
    /**
     * showPlaceholder makes this visible and showListView hides it. Its visibility is also one of
     * the conditions updateAddButton checks.
     */
    public ListPlaceholder listPlaceholder;

    /**
     * Pixel height from a dimension resource. It also seeds expandedAddHeight in the constructor.
     */
    public int addButtonHeight;
    /**
     * Holds search results. When non-null, its entries decide between list and placeholder in
     * search mode (leftPaneType 3), loadChatList asks it to show loading, and deleted or kicked
     * chats are forwarded to it.
     */
    public ChatListAdapter2 chatLoader;

    /**
     * The view can only be created from a ChatBaseActivity, because most methods call
     * activity-specific methods on activityContext.
     */
    public MainView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        try {
            // A failed cast is rethrown as a ClassCastException whose message includes the
            // context's string form, so a wrong host fails at inflation time.
            activityContext = (ChatBaseActivity) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement instance of ChatBaseActivity");
        }
        // These three singletons are fetched before inflation because updateAddButton, which runs
        // later in this constructor, reads preferences and accountFeatures.
        sessionManager = ApiClient.getInstance(context);
        preferences = AppPreferences.getInstance(activityContext);
        accountFeatures = AccountFeatures.getInstance(activityContext);

        // A new view starts with mode 0 and no pane selected; the block below turns this into the
        // default pane.
        leftPaneType = 0;
        selectedLeftPane = LEFT_PANE_NONE;
        searchActive = false;

        // The view is built only when the inflater service exists; otherwise every widget field
        // stays null.
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(layoutInflater != null) {
            // Inflating with this as root attaches the layout to this RelativeLayout, so
            // findViewById on rootView and on this reach the same children.
            View rootView = layoutInflater.inflate(LayoutIds.main_view, this);

            ColorTransitionView leftPaneTransitionView = (ColorTransitionView)rootView.findViewById(IdRes.left_pane_color_transition_view);
            leftPaneTransitionView.setThemeColor(ThemeColor.MAIN);

            mainLayout = (RelativeLayout)rootView.findViewById(IdRes.main_view_layout);
            rightPaneLayout = (RelativeLayout)rootView.findViewById(IdRes.right_pane_layout);
            searchLayout = (RelativeLayout)rootView.findViewById(IdRes.search_layout);

            alphabetChooser = (AlphabetChooser)rootView.findViewById(IdRes.main_alphabet_chooser);
            alphabetChooser.setCallback(this);

            refreshOverScroll = activityContext.getResources().getDimensionPixelSize(DimenIds.main_view_refresh_over_scroll);
            // Example: an over-scroll dimension of 200 px gives a refresh circle of 50 px.
            int refreshSize = refreshOverScroll / 4;

            refreshProgress = new ProgressCircle(context);
            refreshProgress.setDrawOffColor(false);
            refreshProgress.setIndeterminate(false);

            // Minimum and maximum sizes are both set to refreshSize, so the circle has one fixed
            // size. It starts at progress 0 and determinate.
            refreshProgress.setProgress(0);
            refreshProgress.setMinimumSize(refreshSize);
            refreshProgress.setMaximumSize(refreshSize);

            chatListView = (CustomListView)rootView.findViewById(IdRes.main_list_view);

            chatListView.setHorizontalFadingEdgeEnabled(false);
            chatListView.setVerticalFadingEdgeEnabled(false);

            // The progress circle is installed as the list header, so it scrolls in with the top
            // of the chat list.
            chatListView.setHeaderView(refreshProgress);

            chatListView.setOverScrollMode(OVER_SCROLL_NEVER);
            chatListView.setCacheColorHint(TextUtil.getColorCompat(activityContext.getResources(), ColorResources.list_background));
            chatListView.setScrollCallback(new ListScrollCallback(this, 7));
            chatListView.setOnScrollListener(new ScrollHandler(this, 1));

            // The adapter is told whether the screen is both large and landscape. The same two
            // checks gate setViewExpanded and the opening of the first chat in selectLeftPane.
            boolean largeScreen = MediaUtils.isLargeScreen(activityContext) && MediaUtils.isLandscape(activityContext);
            chatListAdapter = new ChatListAdapter(activityContext, largeScreen);

            chatListView.setAdapter(chatListAdapter);

            chatListView.setOnItemClickListener(new TagClickListener(this, 1));
            chatListView.setOnItemLongClickListener(new ChatLongClickListener(this));

            attachmentList = (AttachmentList) rootView.findViewById(IdRes.main_attachments_list);

            listPlaceholder = (ListPlaceholder)rootView.findViewById(IdRes.main_list_placeholder);
            listPlaceholder.setButtonClickListener(new MainViewClickListener(this, 7));

            // On a new instance chatFilter is still 0, so the saved position under
            // ".chat_list_filter" is read, defaulting to 0. A position past the end of
            // ChatFilter._values() falls back to 1.
            if(chatFilter == 0) {
                int filterPosition = preferences.getIntSetting(0, ".chat_list_filter");
                try {
                    chatFilter = ChatFilter._values()[filterPosition];
                } catch (IndexOutOfBoundsException e) {
                    chatFilter = 1;
                }
            }

            if(groupType == null) {
                groupType = RetentionPeriod.NONE;
            }

            // searchText must be non-null because loadChatList calls length() on it without a
            // check.
            if(searchText == null) {
                searchText = "";
            }

            // On a new instance selectedLeftPane was just set to LEFT_PANE_NONE, so it becomes
            // LEFT_PANE_ALL here and the chain below yields sortIndex 1.
            if(selectedLeftPane == LEFT_PANE_NONE) {
                selectedLeftPane = LEFT_PANE_ALL;
            }
            // sortIndex is a chat-type filter keyed by pane: ALL 1, COWORKERS 2, CONTACTS 3,
            // PRIVATES 4 and GROUPS 5. selectLeftPane assigns the same mapping.
            if(selectedLeftPane == LEFT_PANE_PRIVATES) {
                sortIndex = 4;
            } else if(selectedLeftPane == LEFT_PANE_CONTACTS) {
                sortIndex = 3;
            } else if(selectedLeftPane == LEFT_PANE_COWORKERS) {
                sortIndex = 2;
            } else if(selectedLeftPane == LEFT_PANE_GROUPS) {
                sortIndex = 5;
            } else {
                sortIndex = 1;
            }

            // Each pane button is tagged with its LEFT_PANE_ constant and gets its own listener
            // code. selectLeftPane later marks as selected only the button whose constant equals
            // selectedLeftPane.
            allChatsButton = (LeftPaneButton)findViewById(IdRes.main_all_chats_button);
            allChatsButton.setLeftPaneType(LEFT_PANE_ALL);
            allChatsButton.setOnClickListener(new MainViewClickListener(this, 8));

            coworkersButton = (LeftPaneButton)findViewById(IdRes.main_coworkers_button);
            coworkersButton.setLeftPaneType(LEFT_PANE_COWORKERS);
            coworkersButton.setOnClickListener(new MainViewClickListener(this, 9));

            contactsButton = (LeftPaneButton)findViewById(IdRes.main_contacts_button);
            contactsButton.setLeftPaneType(LEFT_PANE_CONTACTS);
            contactsButton.setOnClickListener(new MainViewClickListener(this, 10));

            privatesButton = (LeftPaneButton)findViewById(IdRes.main_privates_button);
            privatesButton.setLeftPaneType(LEFT_PANE_PRIVATES);
            privatesButton.setOnClickListener(new MainViewClickListener(this, 11));

            groupsButton = (LeftPaneButton)findViewById(IdRes.main_groups_button);
            groupsButton.setLeftPaneType(LEFT_PANE_GROUPS);
            groupsButton.setOnClickListener(new MainViewClickListener(this, 0));

            attachmentsButton = (LeftPaneButton)findViewById(IdRes.main_attachments_button);
            attachmentsButton.setLeftPaneType(LEFT_PANE_ATTACHMENTS);
            attachmentsButton.setOnClickListener(new MainViewClickListener(this, 1));

            // Typing is watched by SearchTextWatcher and key presses by SearchKeyListener, each
            // holding a reference back to this view.
            searchField = (CustomEditText)rootView.findViewById(IdRes.chat_search_field);
            searchField.addTextChangedListener(new SearchTextWatcher(this, 2));
            searchField.setOnKeyListener(new SearchKeyListener(this));

            zoomImage = (ImageView)rootView.findViewById(IdRes.zoom_image);
            // zoomImage and currentViewText share listener code 6, so a tap on either reaches the
            // same handler.
            zoomImage.setOnClickListener(new MainViewClickListener(this, 6));

            searchFilterText = (CustomTextView)rootView.findViewById(IdRes.search_filter_text);
            searchFilterText.setOnClickListener(new MainViewClickListener(this, 5));

            currentViewText = (CustomTextView)rootView.findViewById(IdRes.current_view_text);
            currentViewText.setOnClickListener(new MainViewClickListener(this, 6));

            // The group spinner's adapter is built next, but its selection listener is attached
            // only after the other five spinners are set up.
            groupSpinner = (Spinner)rootView.findViewById(IdRes.group_spinner);

            // All six spinners follow one pattern: a TypefaceArrayAdapter with the search spinner
            // layout and drop-down layout, filled item by item from a string array resource.
            TypefaceArrayAdapter groupSpinnerAdapter = new TypefaceArrayAdapter(
                    activityContext, LayoutIds.search_spinner_style);
            groupSpinnerAdapter.setDropDownViewResource(LayoutIds.search_drop_down_style);
            String[] groupSpinnerItems = activityContext.getResources().
                    getStringArray(ArrayResources.attachment_group_spinner_items);
            for(String item : groupSpinnerItems) {
                groupSpinnerAdapter.add(item);
            }

            groupSpinner.setAdapter(groupSpinnerAdapter);

            chatFilterSpinner = (Spinner)rootView.findViewById(IdRes.chat_filter_spinner);

            TypefaceArrayAdapter chatFilterSpinnerAdapter = new TypefaceArrayAdapter(activityContext,
                    LayoutIds.search_spinner_style);
            chatFilterSpinnerAdapter.setDropDownViewResource(LayoutIds.search_drop_down_style);
            String[] chatFilterSpinnerItems = activityContext.getResources().
                    getStringArray(ArrayResources.chat_filter_spinner_items);
            for(String item : chatFilterSpinnerItems) {
                chatFilterSpinnerAdapter.add(item);
            }

            chatFilterSpinner.setAdapter(chatFilterSpinnerAdapter);
            // FilterSpinnerListener codes 0 to 5 go, in order, to the chat filter, attachment
            // filter, chat sort, conversation sort, attachment sort and group spinners.
            chatFilterSpinner.setOnItemSelectedListener(new FilterSpinnerListener(this, 0));

            attachmentFilterSpinner = (Spinner)rootView.findViewById(IdRes.attachment_filter_spinner);

            TypefaceArrayAdapter attachmentGroupSpinnerAdapter = new TypefaceArrayAdapter(activityContext,
                    LayoutIds.search_spinner_style);
            attachmentGroupSpinnerAdapter.setDropDownViewResource(LayoutIds.search_drop_down_style);
            String[] attachmentGroupSpinnerItems = activityContext.getResources().
                    getStringArray(ArrayResources.attachment_filter_spinner_items);
            for(String item : attachmentGroupSpinnerItems) {
                attachmentGroupSpinnerAdapter.add(item);
            }

            attachmentFilterSpinner.setAdapter(attachmentGroupSpinnerAdapter);
            attachmentFilterSpinner.setOnItemSelectedListener(new FilterSpinnerListener(this, 1));

            chatSortSpinner = (Spinner)rootView.findViewById(IdRes.chat_sort_spinner);

            // The three sort adapters are kept in fields because selectLeftPane finds a sort
            // label's position with getPosition and selects it by text.
            chatSortAdapter = new TypefaceArrayAdapter(activityContext,
                    LayoutIds.search_spinner_style);
            chatSortAdapter.setDropDownViewResource(LayoutIds.search_drop_down_style);
            String[] chatSortSpinnerItems = activityContext.getResources().
                    getStringArray(ArrayResources.chat_cached_sort_spinner_items);
            for(String item : chatSortSpinnerItems) {
                chatSortAdapter.add(item);
            }

            chatSortSpinner.setAdapter(chatSortAdapter);
            chatSortSpinner.setOnItemSelectedListener(new FilterSpinnerListener(this, 2));

            conversationSortSpinner = (Spinner)rootView.findViewById(IdRes.conversation_sort_spinner);

            conversationSortAdapter = new TypefaceArrayAdapter(activityContext,
                    LayoutIds.search_spinner_style);
            conversationSortAdapter.setDropDownViewResource(LayoutIds.search_drop_down_style);
            String[] conversationSpinnerItems = activityContext.getResources().
                    getStringArray(ArrayResources.chat_sort_spinner_items);
            for(String item : conversationSpinnerItems) {
                conversationSortAdapter.add(item);
            }

            conversationSortSpinner.setAdapter(conversationSortAdapter);
            conversationSortSpinner.setOnItemSelectedListener(new FilterSpinnerListener(this, 3));

            attachmentSortSpinner = (Spinner)rootView.findViewById(IdRes.attachment_sort_spinner);

            attachmentSortAdapter = new TypefaceArrayAdapter(activityContext,
                    LayoutIds.search_spinner_style);
            attachmentSortAdapter.setDropDownViewResource(LayoutIds.search_drop_down_style);
            String[] attachmentSortSpinnerItems = activityContext.getResources().
                    getStringArray(ArrayResources.attachment_sort_spinner_items);
            for(String item : attachmentSortSpinnerItems) {
                attachmentSortAdapter.add(item);
            }

            attachmentSortSpinner.setAdapter(attachmentSortAdapter);
            attachmentSortSpinner.setOnItemSelectedListener(new FilterSpinnerListener(this, 4));

            groupSpinner.setOnItemSelectedListener(new FilterSpinnerListener(this, 5));

            viewToggleImage = (ImageView)rootView.findViewById(IdRes.view_toggle_image);
            viewToggleImage.setOnClickListener(new MainViewClickListener(this, 2));
            // A new instance has no viewType yet, so GRID is set. showAttachments later passes it
            // to the attachment list.
            if(viewType == null)
                viewType = ViewMode.GRID;

            ColorTransitionView addButtonColorTransitionView = (ColorTransitionView) rootView.findViewById(
                    IdRes.add_buttons_color_transition_view);
            addButtonColorTransitionView.setThemeColor(ThemeColor.TOP);

            newButton = (RelativeLayout)rootView.findViewById(IdRes.new_button);

            ColorUtils.applyThemeColor(newButton, ThemeColor.TOP_ACTIVE, true);

            newButton.setOnClickListener(new MainViewClickListener(this, 3));

            // The plus indicator is set up only when the preference, default true, is on. When it
            // is off, newButtonIndicator stays null, so any code reading it must check for null.
            if(preferences.getBooleanSetting(".show_add_button_indicator", true)) {
                newButtonIndicator = (CustomIndicator) rootView.findViewById(IdRes.new_button_indicator);
                newButtonIndicator.setVisibility(VISIBLE);
                newButtonIndicator.setImageResource(DrawableIds.icon_plus_white);
                newButtonIndicator.setActive(true);
            }

            // updateAddButton can run only from here on, because it reads addButtonsScroll,
            // listPlaceholder, searchField, preferences and accountFeatures, which are all
            // assigned above.
            addButtonsScroll = (LockableScrollView) rootView.findViewById(IdRes.add_buttons_scroll);
            addButtonsScroll.setLocked(true);
            addButtonsScroll.setBlockTouchOnLock(false);
            updateAddButton();

            addButtonHeight = activityContext.getResources().getDimensionPixelSize(DimenIds.main_view_add_button_height);
            itemHeight = activityContext.getResources().getDimensionPixelSize(DimenIds.main_view_item_height);

            // currentOffset starts at 0 and expandedAddHeight starts at the full add-button
            // height.
            currentOffset = 0;
            expandedAddHeight = addButtonHeight;

            // Each of these five registrations is removed in onDetachedFromWindow. Adding a new
            // message type here needs a matching removal there.
            MessageBus.getInstance().addListener(this, MessageStatusMessage.getType());
            MessageBus.getInstance().addListener(this, ChatStatusMessage.getType());
            MessageBus.getInstance().addListener(this, ConnectionMessage.getType());
            MessageBus.getInstance().addListener(this, AccountStatusMessage.getType());
            MessageBus.getInstance().addListener(this, ThemeUpdateMessage.getType());

            // If an account is already current, setAccount runs now. Otherwise a later
            // AccountStatusMessage of type CURRENT calls it.
            Account account = sessionManager.getCurrentAccount();
            if(account != null) {
                setAccount(account);
            }
        }
    }

    /**
     * Item kinds passed to a search. loadChatList fills the list lazily when it is empty, and
     * leaving search clears it so the next search rebuilds it.
     */
    public List availableChatTypes;

    /**
     * Static entry point that gives other classes access to the private setViewExpanded.
     */
    public static void applyViewExpanded(MainView view, boolean expanded) {
        view.setViewExpanded(expanded);
    }

    // Searches once the search text has at least three characters
    public static void loadChatList(MainView view, boolean scrollToTop) {
        // Example: "ab" has length 2, so only a MainViewTask with code 2 is posted; "abc" goes on
        // to the search checks.
        if(view.searchText.length() < 3) {
            view.post(new MainViewTask(view, 2));
        } else {
            // No search starts while loadingInProgress is true. With chatListThread already set, a
            // search starts only when scrollToTop is true.
            if(view.loadingInProgress) {
                return;
            }
            if(view.chatListThread == null || scrollToTop) {
                if (view.sessionManager == null) {
                    return;
                }
                if(view.currentAccount == null) {
                    return;
                }
                if(view.availableChatTypes == null) {
                    view.availableChatTypes = new ArrayList<>();
                }
                // Example of the fill: every ItemKind value is added, then CHANNEL and
                // NOTIFICATION are removed, so neither is searched.
                if(view.availableChatTypes.isEmpty()) {
                    Collections.addAll(view.availableChatTypes, ItemKind.values());
                    view.availableChatTypes.remove(ItemKind.CHANNEL);
                    view.availableChatTypes.remove(ItemKind.NOTIFICATION);
                }
                if(view.chatLoader != null) {
                    view.chatLoader.showLoading(view.refreshMode == 0);
                }
                // The thread reference stays in chatListThread, so later calls with scrollToTop
                // false do nothing while it is set.
                view.chatListThread = new Thread(new MainViewTask(view, 3));
                view.chatListThread.start();
            }
        }
    }

    /**
     * On large landscape screens, widens the right pane to fill the parent when expanded, or
     * narrows it to the tablet width. On other screens it does nothing.
     */
    private void setViewExpanded(boolean expanded) {
        if(activityContext != null) {
            if (!MediaUtils.isLandscape(activityContext) ||
                    !MediaUtils.isLargeScreen(activityContext)) {
                return;
            }
            if (rightPaneLayout != null) {
                ViewGroup.LayoutParams layoutParams = rightPaneLayout.getLayoutParams();
                if (layoutParams != null) {
                    if (expanded) {
                        // Both branches return early when the width is already at the target, so
                        // repeated calls do not relayout or touch the keyboard.
                        if (layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT)
                            return;
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        rightPaneLayout.setLayoutParams(layoutParams);

                        // On expansion, the keyboard tied to the activity's chat input window is
                        // hidden. If that input held focus, focus moves to mainLayout.
                        CustomMultiAutoCompleteTextView textInput = (CustomMultiAutoCompleteTextView) activityContext.findViewById(IdRes.chat_text_input);
                        if (textInput != null) {
                            InputMethodManager mgr = (InputMethodManager) activityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (mgr != null) {
                                mgr.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                            }
                            if (textInput.isFocused()) {
                                mainLayout.requestFocus();
                            }
                        }
                    } else {
                        if (layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT)
                            return;
                        // Collapsing sets the fixed width from DimenIds.main_view_tablet_width.
                        layoutParams.width = activityContext.getResources().getDimensionPixelSize(DimenIds.main_view_tablet_width);
                        rightPaneLayout.setLayoutParams(layoutParams);
                    }
                }
            }
        }
    }

    /**
     * Pixel height of a list item, read from a dimension resource in the constructor.
     */
    public int itemHeight;

    public int currentOffset;

    public int expandedAddHeight;

    /**
     * When shown, the letter order is reversed only for NAME_DESCENDING, so the letters follow the
     * list's own order.
     */
    private void setShowAlphabetChooser(boolean show) {
        if(alphabetChooser == null) {
            return;
        }
        if(show) {
            alphabetChooser.setReversed(sortOrder == SortOrder.NAME_DESCENDING);
            alphabetChooser.setVisibility(VISIBLE);
        } else {
            alphabetChooser.setVisibility(GONE);
        }
    }

    /**
     * Starts an account change at most once at a time; synchronized guards the check and
     * assignment of accountThread against concurrent callers.
     */
    public final synchronized void switchAccount(Account account, long chatId) {
        if(sessionManager == null) {
            return;
        }
        // A non-null accountThread blocks every further switch. This class assigns it only here.
        if(accountThread != null) {
            return;
        }
        // Switching to the account already current is a no-op. account must be non-null, since
        // getId() is called on it.
        if(currentAccount != null) {
            if(currentAccount.getId() == account.getId()) {
                return;
            }
        }
        // The UI task carrying chatId is posted before the background AccountUpdateTask thread
        // starts.
        post(new ChatActionRunnable2(4, chatId, this));
        accountThread = new Thread(new AccountUpdateTask(this, account, 0));
        accountThread.start();
    }

    /**
     * -1 means no chat is selected. restoreState sets this value when the key is absent or there
     * is no bundle.
     */
    public long selectedChatId;
    /**
     * -1 means unknown. restoreState copies any other value into chatListAdapter.accountId.
     */
    public long accountId;

    /**
     * Chat ids saved in the bundle. showChats loads them once from the database and then sets this
     * to null.
     */
    public long[] chatIdsToRestore;
    /**
     * A scroll position to restore, with -1 meaning none. updateListVisibility applies it once and
     * resets it to -1 with offset 0.
     */
    public int savedListPosition;

    public int savedListOffset;
    /**
     * Attachment ids saved in the bundle. showAttachments consumes them once, the same way
     * showChats uses chatIdsToRestore.
     */
    public long[] attachmentIdsToRestore;

    /**
     * Page counter for server loads. 0 means the first page, the only case that shows the
     * adapter's loading indicator.
     */
    public int loadedPage;
    /**
     * Once true, loadChatsFromServer returns immediately. showChats resets it to false.
     */
    public boolean allChatsLoaded;

    public Runnable pendingRunnable;

    /**
     * Null until restoreState sets it, with DATE_DESCENDING as the default. Name sorts turn on the
     * alphabet chooser and section headers.
     */
    public SortOrder sortOrder;
    public AppPreferences preferences;

    public AccountFeatures accountFeatures;

    public CustomActionBar actionBar;

    public PanelPopup primaryAdapter;
    public PanelPopup secondaryAdapter;

    /**
     * 0 means no status filter, and showChats then skips setStatusFilter.
     */
    public int chatFilter;
    /**
     * 0 means unset and showChats skips the type filter; otherwise the values 1 to 5 follow the
     * pane mapping set in the constructor.
     */
    public int sortIndex;
    /**
     * One of the LEFT_PANE_ constants. It is LEFT_PANE_NONE while search is active.
     */
    public int selectedLeftPane;

    public LeftPaneButton allChatsButton;
    public LeftPaneButton coworkersButton;
    public LeftPaneButton contactsButton;

    public LeftPaneButton privatesButton;
    public LeftPaneButton groupsButton;
    public LeftPaneButton attachmentsButton;

    // 1 = chat list, 2 = attachments, 3 = search
    public int leftPaneType;

    /**
     * NONE marks search mode or a state before a pane is chosen. selectLeftPane's same-pane check
     * never matches it because real panes are 0 to 5.
     */
    private static final int LEFT_PANE_NONE = -1;
    private static final int LEFT_PANE_ALL = 0;
    private static final int LEFT_PANE_COWORKERS = 1;
    private static final int LEFT_PANE_CONTACTS = 2;
    private static final int LEFT_PANE_PRIVATES = 3;
    private static final int LEFT_PANE_GROUPS = 4;
    private static final int LEFT_PANE_ATTACHMENTS = 5;

    /**
     * When true, loadChatList returns without starting a search.
     */
    public boolean loadingInProgress;
    public boolean searchActive;

    public CustomEditText searchField;
    public ImageView zoomImage;
    public CustomTextView searchFilterText;
    public CustomTextView currentViewText;
    public Spinner groupSpinner;
    public Spinner chatFilterSpinner;
    public Spinner attachmentFilterSpinner;
    public Spinner chatSortSpinner;
    public Spinner conversationSortSpinner;
    public Spinner attachmentSortSpinner;
    public TypefaceArrayAdapter chatSortAdapter;
    public TypefaceArrayAdapter conversationSortAdapter;
    public TypefaceArrayAdapter attachmentSortAdapter;
    /**
     * filterType, groupType and viewType are applied to the attachment list in showAttachments;
     * null values leave its filter and group unchanged.
     */
    public MediaFilterType filterType;
    public RetentionPeriod groupType;
    public ViewMode viewType;
    public RelativeLayout newButton;
    public CustomIndicator newButtonIndicator;
    public LockableScrollView addButtonsScroll;
    public ImageView viewToggleImage;
    /**
     * Current search text. It is never null after construction, and showChats passes it to the
     * chat adapter.
     */
    public String searchText;
    public ApiClient sessionManager;
    /**
     * Set when a server page load starts. While it is non-null, loadChatsFromServer(false) returns
     * early and updateListVisibility will not show the empty placeholder.
     */
    public Thread loadThread;

    public Thread accountThread;
    public Thread chatListThread;
    public Account currentAccount;

    /**
     * Shows the search bar and the list for the current mode and hides the placeholder.
     */
    public final void showListView() {
        if(searchLayout != null) {
            searchLayout.setVisibility(VISIBLE);
        }
        if(listPlaceholder != null) {
            listPlaceholder.setVisibility(GONE);
        }
        // This must come after the placeholder is hidden, because updateAddButton only shows the
        // add button while the placeholder is not visible.
        updateAddButton();
        // Mode 1 (chats) and mode 3 (search) share the chat list view, while mode 2 uses the
        // attachment list. Mode 0 shows neither.
        if(leftPaneType == 1 || leftPaneType == 3) {
            if (chatListView != null) {
                chatListView.setVisibility(VISIBLE);
                return;
            }
        }
        if(leftPaneType == 2) {
            if (attachmentList != null) {
                attachmentList.setVisibility(VISIBLE);
            }
        }
    }

    public String getLatestSearchString() {
        return searchText;
    }

    /**
     * Returns true for an empty string, or when the field or its text is null. matches("") is true
     * only for a string of length 0.
     */
    public final boolean isSearchEmpty() {
        if(searchField != null) {
            Editable editable = searchField.getText();
            if(editable != null) {
                String searchString = editable.toString();
                return searchString.matches("");
            }
        }
        return true;
    }

    /**
     * false when the search field was never inflated.
     */
    public final boolean isSearchFieldFocused() {
        if(searchField != null) {
            return searchField.isFocused();
        }
        return false;
    }

    /**
     * Switches to chat mode and reloads the chat list from scratch, from saved ids when present,
     * otherwise from the server.
     */
    public final void showChats() {
        leftPaneType = 1;

        if(attachmentList != null) {
            attachmentList.setVisibility(GONE);
        }
        if(chatListView != null) {
            chatListView.setVisibility(VISIBLE);
        }

        // These returns leave the list visible but untouched: no session, no current account, or
        // an inactive company means no chats are loaded.
        if (sessionManager == null) {
            return;
        }
        Account posCurrentAccount = sessionManager.getCurrentAccount();
        if(posCurrentAccount == null) {
            return;
        }
        if(!posCurrentAccount.getCompanyActive()) {
            return;
        }
        // The adapter is emptied first, then search text, type filter, status filter and sort
        // order are applied, so new chats arrive already filtered and sorted.
        chatListAdapter.clearChats();

        if(searchText != null) {
            chatListAdapter.setSearchText(searchText);
        }
        // refilter runs only when the type filter actually changes, for example from 1 to 5 when
        // moving from ALL to GROUPS.
        if(sortIndex != 0) {
            if(chatListAdapter.chatTypeFilter != sortIndex) {
                chatListAdapter.chatTypeFilter = sortIndex;
                chatListAdapter.refilter();
            }
        }

        if(chatFilter != 0) {
            chatListAdapter.setStatusFilter(chatFilter);
        }

        if(sortOrder != null) {
            chatListAdapter.setSortOrder(sortOrder);
        }
        // Paging is reset so a server load starts again at page 0 with the loading indicator.
        loadedPage = 0;
        allChatsLoaded = false;

        // Saved chat ids are used once and then nulled, so the next call loads from the server. A
        // database error is handed to StringUtils, which supplies the list used instead.
        if (chatIdsToRestore != null && sessionManager != null) {
            DatabaseManager databaseManager = DatabaseManager.getInstance();
            ArrayList restoredChats;
            try {
                restoredChats = databaseManager.getChatBox().findByIds(chatIdsToRestore);
            } catch (DbException e) {
                restoredChats = StringUtils.emptyListOnError(databaseManager, e);
            }
            chatIdsToRestore = null;
            chatListAdapter.addChats(restoredChats);
            // savedListPosition -1 means nothing was saved, so true is passed and the list scrolls
            // to the top. A saved position is restored instead.
            updateListVisibility(savedListPosition == -1);
        } else {
            // replaceAll is true, so a load starts even if loadThread is still set from an earlier
            // load.
            loadChatsFromServer(true);
        }
    }

    /**
     * Starts a background chat load unless everything is loaded, a load is already running (when
     * replaceAll is false), there is no session or adapter, or the device is offline.
     */
    public final void loadChatsFromServer(boolean replaceAll) {
        if (allChatsLoaded) {
            return;
        }
        if (loadThread != null && !replaceAll) {
            return;
        }
        if (sessionManager == null) {
            return;
        }
        if (chatListAdapter == null) {
            return;
        }

        // Offline, the user sees the offline_longer message and no thread starts, so loadThread
        // keeps its earlier value.
        if(!MediaUtils.isNetworkAvailable(activityContext)) {
            DialogUtils.showMessage(activityContext, StringResourceIds.offline_longer);
            return;
        }

        // The list is shown before loading so the loading indicator is visible.
        showListView();

        // Example: loadedPage 0 turns the indicator on; loadedPage 2 turns it off, so later pages
        // load without it.
        chatListAdapter.setLoadingIndicator(loadedPage == 0);

        // The reference stays in loadThread after start. Only code outside this class can set it
        // back to null.
        loadThread = new Thread(new MainViewTask(this, 1));
        loadThread.start();
    }

    /**
     * Fills the placeholder with the image, text and button that fit the current mode and pane,
     * then shows it. noItems chooses between the empty-state text and a no-results text.
     */
    public final void showPlaceholder(boolean noItems) {
        if(searchLayout != null) {
            // Outside search, an empty list hides the search bar entirely; in search mode it stays
            // so the user can edit the query.
            if(noItems && leftPaneType != 3) {
                searchLayout.setVisibility(GONE);
            } else {
                searchLayout.setVisibility(VISIBLE);
            }
        }
        boolean companyActive = false;
        // companyActive comes from the account stored in accountFeatures, and is false when that
        // account is null.
        if(accountFeatures.account == null) {
            companyActive = false;
        } else {
            companyActive = accountFeatures.account.getCompanyActive();
        }
        // The group list counts as empty when it holds no group chat
        if(!noItems && leftPaneType == 1 && sortIndex == 5) {
            // The labeled block leaves early as soon as any filtered or hidden chat is a GROUP.
            // Example: a groups pane holding only private chats finds no group, so noItems becomes
            // true and the empty-groups text is shown.
            chats:{
                ChatListAdapter chatListAdapter = this.chatListAdapter;
                ChatType type = ChatType.GROUP;
                for (Object chat : chatListAdapter.filteredChats) {
                    if (((Chat) chat).getType() == type) {
                        break chats;
                    }
                }
                for (Object chat : chatListAdapter.hiddenChats) {
                    if (((Chat) chat).getType() == type) {
                        break chats;
                    }
                }
                noItems = true;
            }
        }
        if(companyActive) {
            // In search mode the image is always the search one: no results gives
            // no_search_result, otherwise the search hint. There is never a button.
            if(leftPaneType == 3) {
                listPlaceholder.setImage(DrawableIds.placeholder_search);
                if(noItems) {
                    listPlaceholder.setText(StringResourceIds.no_search_result);
                } else {
                    listPlaceholder.setText(StringResourceIds.search_hint);
                }
                listPlaceholder.setButton(-1);
            } else {
                if (selectedLeftPane == LEFT_PANE_ALL) {
                    listPlaceholder.setImage(DrawableIds.placeholder_conversation);
                    if (noItems) {
                        listPlaceholder.setText(StringResourceIds.create_conversation);
                    } else {
                        listPlaceholder.setText(StringResourceIds.no_search_result);
                    }
                    // The button is offered only if the ".disable_new_menu" preference is off and
                    // the user may invite users or create threads; otherwise -1 is passed.
                    if (!preferences.getBooleanSetting(".disable_new_menu", false) &&
                            (accountFeatures.canInviteUsers() || accountFeatures.canCreateThread())) {
                        listPlaceholder.setButton(StringResourceIds.tab_new);
                    } else {
                        listPlaceholder.setButton(-1);
                    }
                } else if (selectedLeftPane == LEFT_PANE_PRIVATES) {
                    // The privates, contacts, coworkers and groups panes take their image, text
                    // and button from AppConfig. Groups need canCreateThread, the other three need
                    // canInviteUsers.
                    listPlaceholder.setImage(AppConfig.getInstance().privatesPlaceholderImage);
                    if (noItems) {
                        listPlaceholder.setText(AppConfig.getInstance().privatesPlaceholderText);
                    } else {
                        listPlaceholder.setText(StringResourceIds.no_search_result);
                    }
                    if (!preferences.getBooleanSetting(".disable_new_menu", false) &&
                            accountFeatures.canInviteUsers()) {
                        listPlaceholder.setButton(AppConfig.getInstance().privatesPlaceholderButton);
                    } else {
                        listPlaceholder.setButton(-1);
                    }
                } else if (selectedLeftPane == LEFT_PANE_CONTACTS) {
                    listPlaceholder.setImage(AppConfig.getInstance().contactsPlaceholderImage);
                    if (noItems) {
                        listPlaceholder.setText(AppConfig.getInstance().contactsPlaceholderText);
                    } else {
                        listPlaceholder.setText(StringResourceIds.no_search_result);
                    }
                    if (!preferences.getBooleanSetting(".disable_new_menu", false) &&
                            (accountFeatures.canInviteUsers())) {
                        listPlaceholder.setButton(AppConfig.getInstance().contactsPlaceholderButton);
                    } else {
                        listPlaceholder.setButton(-1);
                    }
                } else if (selectedLeftPane == LEFT_PANE_COWORKERS) {
                    listPlaceholder.setImage(AppConfig.getInstance().coworkersPlaceholderImage);
                    if (noItems) {
                        listPlaceholder.setText(AppConfig.getInstance().coworkersPlaceholderText);
                    } else {
                        listPlaceholder.setText(StringResourceIds.no_search_result);
                    }
                    if (!preferences.getBooleanSetting(".disable_new_menu", false) &&
                            (accountFeatures.canInviteUsers())) {
                        listPlaceholder.setButton(AppConfig.getInstance().coworkersPlaceholderButton);
                    } else {
                        listPlaceholder.setButton(-1);
                    }
                } else if (selectedLeftPane == LEFT_PANE_GROUPS) {
                    listPlaceholder.setImage(AppConfig.getInstance().groupsPlaceholderImage);
                    if (noItems) {
                        listPlaceholder.setText(AppConfig.getInstance().groupsPlaceholderText);
                    } else {
                        listPlaceholder.setText(StringResourceIds.no_search_result);
                    }
                    if (!preferences.getBooleanSetting(".disable_new_menu", false) &&
                            (accountFeatures.canCreateThread())) {
                        listPlaceholder.setButton(AppConfig.getInstance().groupsPlaceholderButton);
                    } else {
                        listPlaceholder.setButton(-1);
                    }
                } else if (selectedLeftPane == LEFT_PANE_ATTACHMENTS) {
                    // The attachments pane never gets a button; noItems chooses between
                    // no_attachments and no_attachment_results.
                    listPlaceholder.setImage(DrawableIds.placeholder_document);
                    if (noItems) {
                        listPlaceholder.setText(StringResourceIds.no_attachments);
                    } else {
                        listPlaceholder.setText(StringResourceIds.no_attachment_results);
                    }
                    listPlaceholder.setButton(-1);
                }
            }
        } else {
            // With an inactive company or no account, every pane shows only the app name, with -1
            // for image and button.
            listPlaceholder.setImage(-1);
            listPlaceholder.setText(StringResourceIds.app_name);
            listPlaceholder.setButton(-1);
        }
        updateAddButton();
        if(attachmentList != null) {
            attachmentList.setVisibility(GONE);
        }
        if(listPlaceholder != null) {
            listPlaceholder.setVisibility(VISIBLE);
        }
        // With an inactive company and any mode other than attachments, the right pane is
        // expanded; setViewExpanded still does nothing on small or portrait screens.
        if(!companyActive) {
            if (leftPaneType != 2) {
                setViewExpanded(true);
            }
        }
    }

    /**
     * Shows the add button only when no placeholder is visible, the search field is not focused,
     * the attachments pane is not selected, the new menu is enabled, and the user may invite users
     * or create threads.
     */
    public final void updateAddButton() {
        boolean placeholder_visible = listPlaceholder != null && listPlaceholder.getVisibility() == VISIBLE;
        if(!placeholder_visible && !isSearchFieldFocused() && selectedLeftPane != LEFT_PANE_ATTACHMENTS &&
                (!preferences.getBooleanSetting(".disable_new_menu", false) &&
                        (accountFeatures.canInviteUsers() || accountFeatures.canCreateThread()))) {
            addButtonsScroll.setVisibility(VISIBLE);
        } else {
            addButtonsScroll.setVisibility(GONE);
        }
    }

    /**
     * The parameter is a LEFT_PANE_ constant (0 to 5) and shadows the field of the same name,
     * which holds the mode (1 to 3). this.leftPaneType always means the mode here. force resets
     * filters, sort, search text and the opened chat.
     */
    public final void selectLeftPane(int leftPaneType, boolean force) {
        // Selecting the pane already selected does nothing. After search, selectedLeftPane is
        // LEFT_PANE_NONE, so any pane passes this check.
        if(selectedLeftPane == leftPaneType) {
            return;
        }
        boolean refreshList = false;
        // Any search text or focus is cleared first; that path re-selects a pane itself before
        // this call goes on.
        if(!isSearchEmpty() || isSearchFieldFocused()) {
            setSearchFieldFocused(false);
        }

        // Coworkers and privates are refused when an account is set but cannot use coworkers. Both
        // buttons are deselected, the previous pane's selection is restored, and nothing else
        // changes.
        if ((leftPaneType == LEFT_PANE_COWORKERS || leftPaneType == LEFT_PANE_PRIVATES) &&
                (currentAccount != null && !accountFeatures.canUseCoworkers())) {
            try {
                if (coworkersButton != null) {
                    coworkersButton.setSelected(false);
                }
                if (privatesButton != null) {
                    privatesButton.setSelected(false);
                }
            } catch (IndexOutOfBoundsException e) {
            }
            if(selectedLeftPane != LEFT_PANE_NONE) {
                allChatsButton.setSelected(selectedLeftPane == LEFT_PANE_ALL);
                coworkersButton.setSelected(selectedLeftPane == LEFT_PANE_COWORKERS);
                contactsButton.setSelected(selectedLeftPane == LEFT_PANE_CONTACTS);
                privatesButton.setSelected(selectedLeftPane == LEFT_PANE_PRIVATES);
                groupsButton.setSelected(selectedLeftPane == LEFT_PANE_GROUPS);
                attachmentsButton.setSelected(selectedLeftPane == LEFT_PANE_ATTACHMENTS);
            }
            return;
        }
        // From here the pane is committed, and exactly one button, the one matching
        // selectedLeftPane, ends up selected.
        selectedLeftPane = leftPaneType;

        allChatsButton.setSelected(selectedLeftPane == LEFT_PANE_ALL);
        coworkersButton.setSelected(selectedLeftPane == LEFT_PANE_COWORKERS);
        contactsButton.setSelected(selectedLeftPane == LEFT_PANE_CONTACTS);
        privatesButton.setSelected(selectedLeftPane == LEFT_PANE_PRIVATES);
        groupsButton.setSelected(selectedLeftPane == LEFT_PANE_GROUPS);
        attachmentsButton.setSelected(selectedLeftPane == LEFT_PANE_ATTACHMENTS);
        // Captured before showChats or showAttachments changes the mode. Any switch from a nonzero
        // mode later scrolls the list to the top.
        boolean toggleType = this.leftPaneType != 0;

        if(leftPaneType == LEFT_PANE_ATTACHMENTS) {
            // Spinner visibility and the attachment load run only when the mode is not already 2,
            // so re-selecting attachments from search does not reload.
            if(this.leftPaneType != 2) {
                showListView();
                setViewExpanded(true);
                chatFilterSpinner.setVisibility(GONE);
                attachmentFilterSpinner.setVisibility(VISIBLE);
                chatSortSpinner.setVisibility(GONE);
                conversationSortSpinner.setVisibility(GONE);
                attachmentSortSpinner.setVisibility(VISIBLE);
                // force resets the attachment filter to position 0 and the sort to date
                // descending, found by its label text. The IndexOutOfBoundsException catch lets
                // either step fail while the rest still runs.
                if (force) {
                    try {
                        attachmentFilterSpinner.setSelection(0, false);
                    } catch (IndexOutOfBoundsException e) {
                    }
                    try {
                        String sortText = activityContext.getResources().
                                getString(StringResourceIds.sort_date_descending);
                        int sortPos = attachmentSortAdapter.getPosition(sortText);
                        attachmentSortSpinner.setSelection(sortPos, false);

                        sortOrder = SortOrder.DATE_DESCENDING;
                    } catch (IndexOutOfBoundsException e) {
                    }
                }
                currentViewText.setVisibility(VISIBLE);
                showAttachments();
            }
            viewToggleImage.setVisibility(VISIBLE);
            groupSpinner.setVisibility(VISIBLE);
            if (force) {
                searchField.setText("");
            }
            currentViewText.setText(StringResourceIds.files_tab);

            // The toggle shows the mode that a tap would switch to: the list icon in grid mode,
            // the grid icon in list mode.
            if(attachmentList.getViewType() == ViewMode.GRID) {
                viewToggleImage.setImageResource(DrawableIds.icon_view_list);
            } else if(attachmentList.getViewType() == ViewMode.LIST) {
                viewToggleImage.setImageResource(DrawableIds.icon_view_grid);
            }
        } else {
            // Spinner swaps run only when coming from a mode other than chats.
            if(this.leftPaneType != 1) {
                setViewExpanded(false);
                chatFilterSpinner.setVisibility(VISIBLE);
                attachmentFilterSpinner.setVisibility(GONE);
                attachmentSortSpinner.setVisibility(GONE);
            }
            if(force) {
                // With force, the saved filter position under ".chat_list_filter" is re-selected;
                // the constructor reads the same preference.
                int filterPosition = preferences.getIntSetting(0, ".chat_list_filter");
                try {
                    chatFilterSpinner.setSelection(filterPosition, false);
                } catch (IndexOutOfBoundsException e) {
                }
            }
            // ALL and GROUPS use the chat sort spinner; PRIVATES, CONTACTS and COWORKERS use the
            // conversation sort spinner.
            if(selectedLeftPane == LEFT_PANE_ALL || selectedLeftPane == LEFT_PANE_GROUPS) {
                chatSortSpinner.setVisibility(VISIBLE);
                conversationSortSpinner.setVisibility(GONE);
            } else {
                chatSortSpinner.setVisibility(GONE);
                conversationSortSpinner.setVisibility(VISIBLE);
            }

            // showChats runs here with the sortIndex of the previous pane; the new index is set
            // below and re-applied at the filter check further down.
            showChats();

            viewToggleImage.setVisibility(GONE);
            groupSpinner.setVisibility(INVISIBLE);

            if (force) {
                searchField.setText("");
            }

            // ALL and GROUPS default to DATE_DESCENDING, and the name-based panes to
            // NAME_ASCENDING. The default is applied only with force and only when the order
            // differs.
            if(leftPaneType == LEFT_PANE_ALL) {
                currentViewText.setText(AppConfig.getInstance().allChatsTitle);
                sortIndex = 1;

                if (sortOrder != SortOrder.DATE_DESCENDING && force) {
                    sortOrder = SortOrder.DATE_DESCENDING;

                    try {
                        String sortText = activityContext.getResources().
                                getString(StringResourceIds.sort_date_descending);
                        int sortPos = chatSortAdapter.getPosition(sortText);
                        chatSortSpinner.setSelection(sortPos, false);
                    } catch (IndexOutOfBoundsException e) {
                    }
                }
                // refreshList is true only for ALL and PRIVATES, and it becomes the adapter's
                // sectionsEnabled flag below.
                refreshList = true;
            } else if(leftPaneType == LEFT_PANE_PRIVATES) {
                currentViewText.setText(AppConfig.getInstance().privatesTitle);
                sortIndex = 4;

                if (sortOrder != SortOrder.NAME_ASCENDING && force) {
                    sortOrder = SortOrder.NAME_ASCENDING;
                    try {
                        String sortText = activityContext.getResources().
                                getString(StringResourceIds.sort_name_asc);
                        int sortPos = conversationSortAdapter.getPosition(sortText);
                        conversationSortSpinner.setSelection(sortPos, false);
                    } catch (IndexOutOfBoundsException e) {
                    }
                }
                refreshList = true;
            } else if(leftPaneType == LEFT_PANE_CONTACTS) {
                currentViewText.setText(AppConfig.getInstance().contactsTitle);
                sortIndex = 3;

                if (sortOrder != SortOrder.NAME_ASCENDING && force) {
                    sortOrder = SortOrder.NAME_ASCENDING;

                    try {
                        String sortText = activityContext.getResources().
                                getString(StringResourceIds.sort_name_asc);
                        int sortPos = conversationSortAdapter.getPosition(sortText);
                        conversationSortSpinner.setSelection(sortPos, false);
                    } catch (IndexOutOfBoundsException e) {
                    }
                }
            } else if(leftPaneType == LEFT_PANE_COWORKERS) {
                currentViewText.setText(AppConfig.getInstance().coworkersTitle);
                sortIndex = 2;

                if (sortOrder != SortOrder.NAME_ASCENDING && force) {
                    sortOrder = SortOrder.NAME_ASCENDING;

                    try {
                        String sortText = activityContext.getResources().
                                getString(StringResourceIds.sort_name_asc);
                        int sortPos = conversationSortAdapter.getPosition(sortText);
                        conversationSortSpinner.setSelection(sortPos, false);
                    } catch (IndexOutOfBoundsException e) {
                    }
                }
            } else if(leftPaneType == LEFT_PANE_GROUPS) {
                currentViewText.setText(AppConfig.getInstance().groupsTitle);
                sortIndex = 5;

                if (sortOrder != SortOrder.DATE_DESCENDING && force) {
                    sortOrder = SortOrder.DATE_DESCENDING;

                    try {
                        String sortText = activityContext.getResources().
                                getString(StringResourceIds.sort_date_descending);
                        int sortPos = chatSortAdapter.getPosition(sortText);
                        chatSortSpinner.setSelection(sortPos, false);
                    } catch (IndexOutOfBoundsException e) {
                    }
                }
            }
            // The adapter is notified only when sectionsEnabled actually changes, which avoids a
            // redraw when switching between panes with the same setting.
            if(chatListAdapter.sectionsEnabled != refreshList) {
                chatListAdapter.sectionsEnabled = refreshList;

                chatListAdapter.notifyDataSetChanged();
            }
            chatListAdapter.setSortOrder(sortOrder);

            // Example: going from ALL (1) to GROUPS (5) triggers a refilter; CONTACTS to CONTACTS
            // would not.
            if(chatListAdapter.chatTypeFilter != sortIndex) {
                chatListAdapter.chatTypeFilter = sortIndex;
                chatListAdapter.refilter();
            }

            // With force on a large landscape screen, the first chat is highlighted and opened; if
            // there is none, or on other screens, the chat view is only refreshed.
            if(force) {
                if(MediaUtils.isLargeScreen(activityContext) && MediaUtils.isLandscape(activityContext)) {
                    Chat firstChat = chatListAdapter.getFirstChat();
                    if(firstChat != null) {
                        chatListAdapter.setHighlightedChat(firstChat);
                        activityContext.openChat(firstChat.getId(), false, false, null, -1L);
                    } else {
                        activityContext.refreshChatView();
                    }
                } else {
                    activityContext.refreshChatView();
                }
            }
            updateAddButton();
            updateListVisibility(toggleType);
        }
    }

    /**
     * Chooses between list, alphabet chooser and placeholder for the current mode, then applies or
     * resets the saved scroll position. toggleType true forces a scroll to the top.
     */
    public final void updateListVisibility(boolean toggleType) {
        if (leftPaneType != 3) {
            if (chatListAdapter == null) {
                return;
            }
            // Name sorts with at least one chat in chat mode show the alphabet chooser and section
            // headers. All other cases hide the chooser.
            if ((sortOrder == SortOrder.NAME_ASCENDING || sortOrder == SortOrder.NAME_DESCENDING) &&
                    chatListAdapter.hasChats() && leftPaneType == 1) {
                setShowAlphabetChooser(true);
                if (leftPaneType == 1) {
                    if (!chatListAdapter.sectionHeaders) {
                        chatListAdapter.setSectionHeadersEnabled(true);
                    }
                    showListView();
                }
            } else {
                setShowAlphabetChooser(false);
                if (leftPaneType == 1) {
                    // For the privates, contacts and coworkers panes in a non-name sort, nothing
                    // is shown or hidden here.
                    if (selectedLeftPane != LEFT_PANE_PRIVATES && selectedLeftPane != LEFT_PANE_CONTACTS &&
                            selectedLeftPane != LEFT_PANE_COWORKERS) {
                        // The placeholder appears only when the list is empty, no load thread is
                        // set and the session is not syncing; otherwise the list is shown with
                        // section headers off.
                        if (!chatListAdapter.hasChats() && loadThread == null &&
                                !sessionManager.isSyncing()) {
                            showPlaceholder(chatListAdapter.hasNoChats());
                        } else if (sessionManager.isSyncing()) {
                            showListView();
                            if (chatListAdapter.sectionHeaders) {
                                chatListAdapter.setSectionHeadersEnabled(false);
                            }
                        } else {
                            showListView();
                            if (chatListAdapter.sectionHeaders) {
                                chatListAdapter.setSectionHeadersEnabled(false);
                            }
                        }
                    }
                }
            }
            // Example: toggleType true scrolls to position 0. Otherwise a saved position such as
            // 12 with offset 40 is applied once, then reset to -1 and 0.
            if (leftPaneType == 1 && chatListAdapter.hasChats()) {
                if (toggleType) {
                    chatListView.scrollToPositionFromTop(0, 0);
                    savedListPosition = -1;
                    savedListOffset = 0;
                } else if (savedListPosition != -1) {
                    chatListView.scrollToPositionFromTop(savedListPosition, savedListOffset);
                    savedListPosition = -1;
                    savedListOffset = 0;
                }
            } else if (leftPaneType == 2) {
                // Attachments use the same rule, but only when the adapter holds at least one
                // attachment. A follow-up task is posted to the list after the scroll.
                if (attachmentList != null && attachmentList.adapter != null && !attachmentList.adapter.attachments.isEmpty()) {
                    if (toggleType) {
                        attachmentList.scrollToPosition(0, 0);
                        savedListPosition = -1;
                        savedListOffset = 0;
                        attachmentList.post(new MainViewTask(this, 0));
                    } else if (savedListPosition != -1) {
                        attachmentList.scrollToPosition(savedListPosition, savedListOffset);
                        // The saved values are copied before the fields are reset, because the
                        // posted DeferredAction runs later and needs the old position and offset.
                        int listPosition = savedListPosition;
                        int listOffset = savedListOffset;
                        savedListPosition = -1;
                        savedListOffset = 0;
                        attachmentList.post(new DeferredAction(listPosition, listOffset, 4, this));
                    }
                }
            }
        } else {
            // In search mode chatLoader decides: any entries show the list, none show the
            // placeholder with noItems true. A null chatLoader changes nothing.
            if(chatLoader != null) {
                if(!chatLoader.entries.isEmpty()) {
                    showListView();
                } else {
                    showPlaceholder(chatLoader.entries.isEmpty());
                }
            }
        }
    }

    @Override
    public final void onLetterSelected(char letter) {
        // Letters jump only in chat mode. -1 from getSectionPosition means no section for that
        // letter, so the list stays where it is.
        if (leftPaneType == 1) {
            int position = chatListAdapter.getSectionPosition(letter);
            if(position != -1) {
                chatListView.scrollToPositionFromTop(position, 0);
            }
        }
    }

    /**
     * Enters or leaves search mode. It uses the search field's visibility as the current state, so
     * a call that asks for the state already shown returns at once.
     */
    public void setSearchFieldFocused(boolean focused) {
        if((focused && searchField.getVisibility() == VISIBLE) ||
                (!focused && searchField.getVisibility() == GONE)) {
            return;
        }
        if(focused) {
            // Entering search sets mode 3 and pane NONE, so the next selectLeftPane call always
            // passes its same-pane check.
            leftPaneType = 3;
            selectedLeftPane = LEFT_PANE_NONE;

            currentViewText.setVisibility(GONE);
            searchField.setVisibility(VISIBLE);
            zoomImage.setImageResource(DrawableIds.icon_cross_gray);

            // The rest of the switch runs only if the field actually takes focus. If it does not,
            // the field stays visible but the spinners and list keep their state.
            if(searchField.requestFocus()) {
                searchField.setVisibility(VISIBLE);
                searchFilterText.setVisibility(VISIBLE);
                currentViewText.setVisibility(GONE);
                groupSpinner.setVisibility(GONE);

                chatFilterSpinner.setVisibility(GONE);
                attachmentFilterSpinner.setVisibility(GONE);
                chatSortSpinner.setVisibility(GONE);
                conversationSortSpinner.setVisibility(GONE);
                attachmentSortSpinner.setVisibility(GONE);

                viewToggleImage.setVisibility(GONE);
                chatListView.setVisibility(GONE);

                allChatsButton.setSelected(false);
                coworkersButton.setSelected(false);
                contactsButton.setSelected(false);
                privatesButton.setSelected(false);
                groupsButton.setSelected(false);
                attachmentsButton.setSelected(false);

                setViewExpanded(false);
                // With mode 3 and noItems false, showPlaceholder shows the search hint when the
                // company is active.
                showPlaceholder(false);

                setShowAlphabetChooser(false);
            }
        } else {
            // Clearing availableChatTypes makes the next search rebuild the kind list in
            // loadChatList.
            if(availableChatTypes != null) {
                availableChatTypes.clear();
            }
            currentViewText.setVisibility(VISIBLE);
            searchField.setVisibility(GONE);
            searchFilterText.setVisibility(GONE);
            zoomImage.setImageResource(DrawableIds.icon_zoom_gray);

            if(!isSearchEmpty() && searchField != null) {
                searchField.setText("");
            }

            if(leftPaneType == 1 || leftPaneType == 3) {
                chatListView.setVisibility(VISIBLE);
            } else if(leftPaneType == 2) {
                attachmentList.setVisibility(VISIBLE);
            }
            // The chat list adapter is reinstalled if another adapter was set while searching.
            ListAdapter adapter = chatListView.getAdapter();
            if(adapter != chatListAdapter) {
                chatListView.setAdapter(chatListAdapter);
            }

            // The text is emptied and focus cleared before selectLeftPane runs, so that method's
            // search check at its start sees an empty, unfocused field and does not call back
            // here.
            searchField.clearFocus();
            searchField.setVisibility(GONE);
            currentViewText.setVisibility(VISIBLE);

            // selectedLeftPane is reset to NONE so selectLeftPane does not skip as a same-pane
            // call. Coming from search it is already NONE, so ALL is selected with force.
            int leftPane = selectedLeftPane;
            if(leftPane == LEFT_PANE_NONE) {
                leftPane = LEFT_PANE_ALL;
            }
            selectedLeftPane = LEFT_PANE_NONE;
            selectLeftPane(leftPane, true);
        }
        // The keyboard is shown only on entering search; every other path hides it.
        InputMethodManager mgr = (InputMethodManager)activityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(focused && mgr != null) {
            mgr.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
        } else {
            if(mgr != null) {
                mgr.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
            }
        }
    }

    /**
     * Switches to attachment mode and fills the attachment list, either from saved ids or by
     * reloading.
     */
    public final void showAttachments() {
        leftPaneType = 2;

        if(attachmentList != null) {
            attachmentList.setVisibility(VISIBLE);
        }
        if(chatListView != null) {
            chatListView.setVisibility(GONE);
        }

        // Example: a 1280 px wide screen with a 320 px left pane gives the list 960 px in setup.
        int leftPaneWidth = activityContext.getResources().getDimensionPixelSize(DimenIds.left_pane_width);
        int screenWidth = activityContext.getResources().getDisplayMetrics().widthPixels;

        // A null client marks a list that has never been set up: selection and chat fields are
        // cleared and setup runs with the width. Otherwise only the view and sort are updated.
        if (attachmentList.client == null) {
            attachmentList.chat = null;
            attachmentList.attachmentIds = null;
            attachmentList.selectedIds = null;
            attachmentList.selectionEnabled = false;
            attachmentList.sortType = sortOrder;
            attachmentList.viewType = viewType;
            attachmentList.setup(screenWidth - leftPaneWidth);
        } else {
            attachmentList.setViewType(viewType);
            attachmentList.setSortType(sortOrder);
        }
        attachmentList.setVisibility(VISIBLE);

        // Saved attachment ids are used once and then nulled. If the adapter is null, the loaded
        // attachments are discarded and the list is not refreshed.
        if(attachmentIdsToRestore != null && sessionManager != null) {
            DatabaseManager databaseManager = DatabaseManager.getInstance();
            ArrayList restoredAttachments;
            try {
                restoredAttachments = databaseManager.getAttachmentBox().findByIds(attachmentIdsToRestore);
            } catch (DbException e) {
                restoredAttachments = StringUtils.emptyListOnError(databaseManager, e);
            }
            attachmentIdsToRestore = null;
            AttachmentAdapter adapter = attachmentList.adapter;
            if(adapter != null) {
                adapter.addAttachments(restoredAttachments);
                attachmentList.updateListView();
                attachmentList.updatePlaceholder();
            }
        } else {
            attachmentList.reloadAttachments();
        }

        // Filter and group are applied after the load or restore, and only when they are non-null.
        if(filterType != null) {
            attachmentList.setFilterType(filterType);
        }
        if(groupType != null) {
            attachmentList.setGroupType(groupType);
        }

        // -1 means no saved position, so the list scrolls to the top. A saved position is restored
        // instead.
        updateListVisibility(savedListPosition == -1);
    }

    /**
     * Makes an account current. It does nothing without an activity, a session or an account.
     */
    public final void setAccount(Account account) {
        if(activityContext == null) {
            return;
        }
        if(sessionManager == null) {
            return;
        }
        if(account == null) {
            return;
        }
        // The delayed task runs 1000 ms later, by which time currentAccount and accountId below
        // have been set.
        postDelayed(new AccountUpdateTask(this, account, 1), 1000);

        // currentAccount is set before the immediate task is posted, and the bus listeners compare
        // event accounts against it by id.
        currentAccount = account;

        accountId = account.getId();
        chatListAdapter.accountId = accountId;
        post(new AccountUpdateTask(this, account, 2));
    }

    /**
     * Loads pane, ids, sort, filters, view mode, search text, scroll position, page and restore
     * ids from a Bundle. Without one it starts fresh with the last account used.
     */
    public final void restoreState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            selectedLeftPane = savedInstanceState.
                    getInt(getResources().getString(ResourceKeys.key_left_pane_id), LEFT_PANE_NONE);
            // Missing int keys default to -1, and -1 is treated as "not saved" for each enum
            // position below.
            selectedChatId = savedInstanceState.
                    getInt(getResources().getString(ResourceKeys.key_chat_id), DEFAULT_VALUE - 1);

            accountId = savedInstanceState.
                    getInt(getResources().getString(ResourceKeys.key_account_id), DEFAULT_VALUE - 1);

            int sortPosition = savedInstanceState.
                    getInt(getResources().getString(ResourceKeys.key_selected_sort), DEFAULT_VALUE - 1);
            // A position out of range for the enum is ignored and keeps the current value; for
            // example 9 with four sort orders leaves sortOrder unchanged.
            if(sortPosition != -1) {
                try {
                    sortOrder = SortOrder.values()[sortPosition];
                } catch (IndexOutOfBoundsException e) {
                }
            }
            int filterPosition = savedInstanceState.
                    getInt(getResources().getString(ResourceKeys.key_selected_filter), DEFAULT_VALUE - 1);
            if(filterPosition != -1) {
                try {
                    chatFilter = ChatFilter._values()[filterPosition];
                } catch (IndexOutOfBoundsException e) {
                }
            }
            int groupPosition = savedInstanceState.
                    getInt(getResources().getString(ResourceKeys.key_selected_group), DEFAULT_VALUE - 1);
            if(groupPosition != -1) {
                try {
                    groupType = RetentionPeriod.values()[groupPosition];
                } catch (IndexOutOfBoundsException e) {
                }
            }
            int viewPosition = savedInstanceState.
                    getInt(getResources().getString(ResourceKeys.key_selected_view), DEFAULT_VALUE - 1);
            if(viewPosition != -1) {
                try {
                    viewType = ViewMode.values()[viewPosition];
                } catch (IndexOutOfBoundsException e) {
                }
            }
            searchText = savedInstanceState.
                    getString(getResources().getString(ResourceKeys.key_search_text));
            savedListPosition = savedInstanceState.
                    getInt(getResources().getString(ResourceKeys.key_list_position), DEFAULT_VALUE - 1);
            savedListOffset = savedInstanceState.
                    getInt(getResources().getString(ResourceKeys.key_list_offset), DEFAULT_VALUE);
            loadedPage = savedInstanceState.
                    getInt(getResources().getString(ResourceKeys.key_list_page), DEFAULT_VALUE);
            // Restoring allChatsLoaded true stops loadChatsFromServer until showChats resets it.
            allChatsLoaded = savedInstanceState.
                    getBoolean(getResources().getString(ResourceKeys.key_list_loaded_all), false);

            // Either array may be null if the key is absent; showChats and showAttachments then
            // load normally.
            chatIdsToRestore = savedInstanceState.
                    getLongArray(getResources().getString(ResourceKeys.key_chat_ids));
            attachmentIdsToRestore = savedInstanceState.
                    getLongArray(getResources().getString(ResourceKeys.key_attachment_ids));
        } else {
            selectedLeftPane = LEFT_PANE_NONE;
            selectedChatId = -1;
            savedListPosition = -1;

            savedListOffset = 0;
            chatIdsToRestore = null;
            attachmentIdsToRestore = null;
            // The last account used is read from ".account_last_used", with -1 when none was
            // saved.
            accountId = preferences.getLongSetting(-1L, ".account_last_used");
        }
        if(accountId != -1L) {
            chatListAdapter.accountId = accountId;
        }

        // DATE_DESCENDING is the default order when none was restored.
        if(sortOrder == null) {
            sortOrder = SortOrder.DATE_DESCENDING;
        }

        // The chat adapter gets the order unless the attachments pane is restored; showAttachments
        // passes sortOrder to the attachment list instead.
        if(selectedLeftPane != LEFT_PANE_ATTACHMENTS) {
            if(chatListAdapter != null) {
                chatListAdapter.setSortOrder(sortOrder);
            }
        }
        // Only the attachments pane starts expanded on large landscape screens; every other pane
        // starts collapsed.
        setViewExpanded(selectedLeftPane == LEFT_PANE_ATTACHMENTS);

        actionBar = activityContext.provideActionBar();
        if (actionBar != null) {
            // The action bar status click goes to listener code 4, and the bar is put into mode 0.
            actionBar.setOnStatusClickListener(new MainViewClickListener(this, 4));
            actionBar.setMode(0);
        }
    }

    /**
     * Highlights a chat, first switching accounts when the chat belongs to a different account. An
     * AccountException leaves account null, so no switch is attempted.
     */
    public final void updateChat(Chat chat) {
        Account account = null;
        try {
            account = chat.getAccount();
        } catch(AccountException accountException) {
        }
        if(account != null && currentAccount != null && account.getId() != currentAccount.getId()) {
            switchAccount(account, chat.getId());
        }
        if(chatListAdapter != null) {
            chatListAdapter.setHighlightedChat(chat);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // These removals match the five registrations in the constructor.
        MessageBus.getInstance().removeListener(this, MessageStatusMessage.getType());
        MessageBus.getInstance().removeListener(this, ChatStatusMessage.getType());
        MessageBus.getInstance().removeListener(this, ConnectionMessage.getType());
        MessageBus.getInstance().removeListener(this, AccountStatusMessage.getType());
        MessageBus.getInstance().removeListener(this, ThemeUpdateMessage.getType());

        MessageBus.getInstance().removeAllStaleListeners();
    }

    /**
     * Handles message events only for the current account: messages without data, with an account
     * that cannot be read, or for another account are dropped.
     */
    @Override
    public void onEvent(MessageStatusMessage message) {
        if(currentAccount == null) {
            return;
        }

        MessageData messageData = message.getMessageData();
        if(messageData == null) {
            return;
        }
        Chat chat;
        Account account;
        try {
            chat = messageData.getChat();

            account = chat.getAccount();
        } catch (AccountException accountException) {
            return;
        }
        if(account.getId() != currentAccount.getId()) {
            return;
        }

        // Each of the four event types posts its own task code to the view's queue; other event
        // types are ignored.
        MessageStatusMessage.EventType eventType = message.getEventType();

        if (eventType == MessageStatusMessage.EventType.RECEIVED) {
            post(new ChatUpdateTask2(this, chat, messageData, 0));
        } else if (eventType == MessageStatusMessage.EventType.UPDATED) {
            post(new ChatUpdateTask2(this, chat, messageData, 1));
        } else if (eventType == MessageStatusMessage.EventType.STATUS_UPDATED) {
            post(new ChatUpdateTask2(this, chat, messageData, 2));
        } else if (eventType == MessageStatusMessage.EventType.EXPIRED) {
            post(new DispatchTask(3, this, messageData));
        }
    }

    /**
     * Handles chat events only for the current account, using the same filtering as the message
     * handler.
     */
    @Override
    public void onEvent(ChatStatusMessage message) {
        if(currentAccount == null) {
            return;
        }

        Chat chat = message.getChat();
        if(chat == null) {
            return;
        }
        Account account;
        try {
            account = chat.getAccount();
        } catch (AccountException accountException) {
            return;
        }

        if(account.getId() != currentAccount.getId()) {
            return;
        }

        ChatStatusMessage.EventType eventType = message.getEventType();

        if(eventType == ChatStatusMessage.EventType.NEW) {
            boolean chatExists = chat.isExistsOnServer();

            // A new chat is normally added only once it exists on the server. A chat matching the
            // open private, contact or coworker pane is added anyway; for example a new PRIVATE
            // chat while PRIVATES is selected.
            if ((selectedLeftPane == LEFT_PANE_PRIVATES && chat.getType() == ChatType.PRIVATE) ||
                    (selectedLeftPane == LEFT_PANE_CONTACTS && chat.getType() == ChatType.CONTACT) ||
                    (selectedLeftPane == LEFT_PANE_COWORKERS && chat.getType() == ChatType.COWORKER)) {
                chatExists = true;
            }
            if (chatExists) {
                if (chatListAdapter != null) {
                    post(new ChatListTask(this, chat, 0));
                }
            }
        } else if(eventType == ChatStatusMessage.EventType.UPDATED) {
            if(chatListAdapter != null) {
                post(new ChatListTask(this, chat, 1));
            }
        } else if(eventType == ChatStatusMessage.EventType.MEMBERS_UPDATED) {
            if(chatListAdapter != null) {
                post(new ChatListTask(this, chat, 2));
            }
        } else if(eventType == ChatStatusMessage.EventType.DELETED ||
                eventType == ChatStatusMessage.EventType.KICKED) {
            if(chatListAdapter != null) {
                post(new ChatListTask(this, chat, 3));
            }
            if(attachmentList != null) {
                post(new ChatListTask(this, chat, 4));
            }
            if(chatLoader != null) {
                post(new ChatListTask(this, chat, 5));
            }
        }
    }

    /**
     * SYNC_END, XMPP_CONNECTED, XMPP_FAILED and logout or cache clear map to task codes 4 to 7;
     * other connection events are ignored.
     */
    @Override
    public void onEvent(ConnectionMessage message) {
        ConnectionMessage.EventType eventType = message.getEventType();

        if(eventType == ConnectionMessage.EventType.SYNC_END) {
            post(new MainViewTask(this, 4));
        } else if(eventType == ConnectionMessage.EventType.XMPP_CONNECTED) {
            post(new MainViewTask(this, 5));
        } else if(eventType == ConnectionMessage.EventType.XMPP_FAILED) {
            post(new MainViewTask(this, 6));
        } else if(eventType == ConnectionMessage.EventType.LOGGING_OUT || eventType == ConnectionMessage.EventType.CLEARED_CACHE) {
            post(new MainViewTask(this, 7));
        }
    }

    /**
     * Every theme update posts task code 8, regardless of message content.
     */
    @Override
    public void onEvent(ThemeUpdateMessage message) {
        post(new MainViewTask(this, 8));
    }

    /**
     * Only a CURRENT account event is handled, and it runs setAccount directly rather than posting
     * a task.
     */
    @Override
    public void onEvent(AccountStatusMessage message) {
        AccountStatusMessage.EventType eventType = message.getEventType();

        if(eventType == AccountStatusMessage.EventType.CURRENT) {
            setAccount(message.getAccount());
        }
    }
}
