/*
 * Lets the user pick users for a chat or an invite from a list, optionally capped at a selection
 * count, and keeps that choice across activity recreation. onCreate reads every setting from the
 * saved extras bundle (chat id, preselected, hidden and invited users, source type, sort order,
 * limits), configures the list adapter and views, then loads the current account;
 * onSaveInstanceState writes the same keys back, so a recreated activity resumes with the same
 * selections and scroll position. Typed search text flows from the TextWatcher into the adapter
 * and, for source type 1, into a delayed background search started through startSearch. Account,
 * chat and permission events from the message bus arrive between onCreate and onDestroy and update
 * the list or close the screen.
 */
package com.rensator.messenger;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.messages.AccountStatusMessage;
import com.rensator.android.library.messages.ChatStatusMessage;
import com.rensator.android.library.messages.PermissionMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.UserInfo;
import com.rensator.messenger.components.AlphabetChooser;
import com.rensator.messenger.components.CustomEditText;
import com.rensator.messenger.components.CustomListView;
import com.rensator.messenger.components.CustomTextView;

import app.callback.ChatListCallback;
import listeners.AlphabetChooserListener;
import app.chat.ui.UserListAdapter;
import app.config.AppConfig;
import config.InviteUser;
import theme.ThemeColor;
import app.connection.MultiListener;
import app.dialog.DialogUtils;
import app.emoji.AccountFeatures;
import app.emoji.MessageBus;
import types.PermissionRequestType;
import app.model.SortOrder;
import app.store.DatabaseManager;
import app.text.TextUtil;
import colors.ColorUtils;
import app.ui.ActionClickListener;
import app.ui.AddParticipantsClickListener;
import app.ui.AddParticipantsRunnable;
import app.ui.AddParticipantsTask;
import t1.BaseActivity;
import app.ui.ColorResources;
import app.ui.DimenIds;
import app.ui.IdRes;
import app.ui.LayoutIds;
import app.ui.ResourceKeys;
import app.ui.RunnableTask;
import enums.EnumUtils;

import java.util.ArrayList;
import java.util.Locale;

public class AddParticipantsActivity
	extends BaseActivity
	implements ChatListCallback, AlphabetChooserListener, TextWatcher, ChatStatusMessage.ChatStatusListener, PermissionMessage.PermissionListener
{
	/**
	 * Session feature checks; canInviteUsers decides both the invite button here and whether
	 * loadAccount closes the screen for source types 1 and 2.
	 */
	public AccountFeatures sessionManager;

	public UserListAdapter adapter;
	public CustomListView listView;

	public CustomEditText searchField;

	public CustomTextView membersLeftText;
	
	public AlphabetChooser alphabetChooser;

	public String searchText;

	/**
	 * Maximum selectable users: -1 means no limit and hides the remaining-count label, and 1
	 * switches to single-select mode with the bottom bar hidden.
	 */
	public int selectionCountLimit;
	
	/**
	 * Stays null when no valid sort index was passed in, until onCreate picks a default from the
	 * source type.
	 */
	public SortOrder sortOrder;
	
	/**
	 * First visible list position and its child's top pixel offset, written in onSaveInstanceState
	 * and read back here.
	 */
	public int listPosition;
	public int listOffset;

	/**
	 * Set only by loadAccount after the account passes its checks; startSearch does nothing while
	 * this is null.
	 */
	public Account account;

	/**
	 * Integer source type: 0 means unset and becomes 3 in onCreate, 1 enables delayed searches
	 * while typing, and 2 shows emails and the alphabet chooser and hides the invite button.
	 */
	public int sourceType;

	/**
	 * -1 when no chat is attached; the chat status handler ignores any value below 1.
	 */
	public long chatId;

	public boolean isGroupInvite;

	public boolean allowContacts;
	public boolean allowPrivate;
	
	public boolean selectedAll;
	
	public String[] emailDomains;
	
	/**
	 * Set by startSearch; while non-null a new search starts only when restart is true.
	 */
	public Thread searchThread;
	/**
	 * While true startSearch returns at once; each new query of three or more characters clears
	 * it.
	 */
	public boolean searchPending;
	public int searchCounter;
	/**
	 * Created once and reused, so removeCallbacks can cancel the post made for the previous
	 * keystroke.
	 */
	public AddParticipantsTask searchRunnable;

	public boolean destroyed;
	
	@Override
    public final void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_add_participants);

        sessionManager = AccountFeatures.getInstance(this);

        // Every value below is read from this bundle with a default, so a missing key leaves the
        // fallback shown in each call.
        Bundle savedExtras = getSavedExtras();

        chatId = savedExtras.getLong(getResources().getString(ResourceKeys.key_chat_id), -1);

        long[] userIds = savedExtras.getLongArray(getResources().getString(ResourceKeys.key_selected_users));
		long[] hiddenUserIds = savedExtras.getLongArray(getResources().getString(ResourceKeys.key_hide_users));

		ArrayList<InviteUser> inviteUsers = new ArrayList<InviteUser>();

		Parcelable[] parcelableInviteUsers = savedExtras.getParcelableArray(getResources().getString(ResourceKeys.key_invite_users));

		// The array comes back as Parcelable[], so each element is cast to InviteUser one at a
		// time.
		if(parcelableInviteUsers != null) {
			for(Parcelable par : parcelableInviteUsers)
				inviteUsers.add((InviteUser) par);
		}
		
		selectedAll = savedExtras.getBoolean(getResources().getString(ResourceKeys.key_selected_all), false);

		isGroupInvite = savedExtras.getBoolean(getResources().getString(ResourceKeys.key_is_group_invite), false);

		int sourceTypeValue = savedExtras.getInt(getResources().getString(ResourceKeys.key_user_source_type), -1);
		try {
			// The stored value is an index passed through EnumUtils.values(3); an out-of-range
			// index is swallowed, leaving sourceType at 0, which is turned into 3 further down.
			if(sourceTypeValue != -1) sourceType = EnumUtils.values(3)[sourceTypeValue];
		} catch(IndexOutOfBoundsException ignored) {}

		searchText = savedExtras.getString(getResources().getString(ResourceKeys.key_search_text));

		selectionCountLimit = savedExtras.getInt(getResources().getString(ResourceKeys.key_selection_count_limit), -1);
		
		emailDomains = savedExtras.getStringArray(getResources().getString(ResourceKeys.key_email_domains));
		
		int selectedSortOrder = savedExtras.getInt(getResources().getString(ResourceKeys.key_selected_sort), -1);
		try {
			// An out-of-range index leaves sortOrder null, which the default below resolves.
			if(selectedSortOrder != -1) sortOrder = SortOrder.values()[selectedSortOrder];
		} catch (IndexOutOfBoundsException ignored) {}

		allowContacts = savedExtras.getBoolean(getResources().getString(ResourceKeys.key_allow_contacts), true);
		allowPrivate = savedExtras.getBoolean(getResources().getString(ResourceKeys.key_allow_private), true);

		listPosition = savedExtras.getInt(getResources().getString(ResourceKeys.key_list_position), -1);
		listOffset = savedExtras.getInt(getResources().getString(ResourceKeys.key_list_offset), 0);

		if(sourceType == 0) sourceType = 3;

		if(sortOrder == null) {
			// Source type 1 keeps results in the order they arrive; all others sort by name
			// ascending.
			if(sourceType == 1) sortOrder = SortOrder.UNSORTED;
			else sortOrder = SortOrder.NAME_ASCENDING;
		}

		RelativeLayout layout = findViewById(IdRes.add_participants_layout);
		layout.setBackgroundColor(TextUtil.getColorCompat(getResources(), ColorResources.list_background));

		ImageView backButton = findViewById(IdRes.add_participants_back_button);
		ColorUtils.applyThemeColor(backButton, ThemeColor.MAIN, ThemeColor.MAIN_ACTIVE);
		backButton.setOnClickListener(new AddParticipantsClickListener(this, 1));

		CustomTextView label = findViewById(IdRes.add_participants_activity_label);
		label.setBackgroundColor(ColorUtils.getThemeColor(ThemeColor.MAIN));

        DisplayMetrics display = getResources().getDisplayMetrics();
        int displayWidth = display.widthPixels;
        int maxWidth = getResources().getDimensionPixelSize(DimenIds.list_max_width);
		// Content width is capped at list_max_width; for example a 1440 px display with a 900 px
		// maximum gives 900 px.
		int layoutWidth = Math.min(maxWidth, displayWidth);

		if(sourceType == 2) {
			label.setText(StringResourceIds.hash_ec482ee6799f8d20bc7d5fb761d19811);
		}

		RelativeLayout contentLayout = findViewById(IdRes.add_participants_content_layout);
		((RelativeLayout.LayoutParams) contentLayout.getLayoutParams()).width = layoutWidth;

		searchField = findViewById(IdRes.add_participants_search_field);

		if(sourceType == 2) {
			searchField.setHint(StringResourceIds.hash_a2fb22c9a71675d12abf19b0095fef75);
		} else {
			searchField.setHint(StringResourceIds.hash_2a2ce3d8fe9968224314fecb322f8951);
		}
		searchField.setTextColor(TextUtil.getColorCompat(getResources(), ColorResources.label_title));
		searchField.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(DimenIds.label_text_size));
		searchField.addTextChangedListener(this);

		ActionClickListener actionClickListener = new ActionClickListener(this, inviteUsers, 0);

		CustomTextView inviteButton = findViewById(IdRes.add_participants_invite_button);
		// INVISIBLE rather than GONE keeps the button's space in the layout.
		if(sessionManager.canInviteUsers() && sourceType != 2) {
			inviteButton.setTextColor(TextUtil.getColorCompat(getResources(), ColorResources.go_to_chat_text));
			inviteButton.setOnClickListener(actionClickListener);
		} else {
			inviteButton.setVisibility(View.INVISIBLE);
		}

		// A limit of 1 means a single pick, so the bottom bar with the choose button is hidden and
		// item clicks are handled by the listener set further down.
		if(selectionCountLimit == 1) {
			RelativeLayout bottomLayout = findViewById(IdRes.add_participants_bottom_layout);
			bottomLayout.setVisibility(View.GONE);
		} else {
			LinearLayout chooseButton = findViewById(IdRes.add_participants_choose_button);
			ColorUtils.applyThemeColor(chooseButton, ThemeColor.BUTTON, ThemeColor.BUTTON_ACTIVE);
			chooseButton.setOnClickListener(new AddParticipantsClickListener(this, 0));

			CustomTextView chooseButtonText = findViewById(IdRes.add_participants_choose_button_text);
			chooseButtonText.setText(StringResourceIds.hash_68c62f7e883584c2f536647e120ffb40);

			membersLeftText = findViewById(IdRes.add_participants_members_left_text);
			if(selectionCountLimit == -1)
				membersLeftText.setVisibility(View.GONE);
		}

		alphabetChooser = findViewById(IdRes.add_participants_alphabet_chooser);
        alphabetChooser.setCallback(this);
		if(sourceType != 2)
			alphabetChooser.setVisibility(View.GONE);

		boolean multiSelectMode = selectionCountLimit != 1;

		adapter = new UserListAdapter(this);
		adapter.selectable = multiSelectMode;
		adapter.notifyDataSetChanged();
		adapter.showEmail = sourceType == 2;
		adapter.rebuildItems();
		adapter.notifyDataSetChanged();
		// totalCount receives the raw limit, including -1 for no limit, before notifyCount.
		adapter.totalCount = selectionCountLimit;
		adapter.notifyCount();
		adapter.emailDomains = emailDomains;
		adapter.applyFilter();

		if(userIds != null) {

			ArrayList<UserInfo> selectedUsers = DatabaseManager.getInstance().getUserInfos(userIds);
			adapter.selectUsers(selectedUsers);
		}
		// Hidden users are excluded from the list and their number becomes the adapter's offset.
		if(hiddenUserIds != null) {

			ArrayList<UserInfo> hiddenUsers = DatabaseManager.getInstance().getUserInfos(hiddenUserIds);
			adapter.addExcludedUsers(hiddenUsers);
			adapter.offset = hiddenUsers.size();
		}

		adapter.addInvitedUsers(inviteUsers);

		// The sort order must be assigned before sortContacts so the sort uses it.
		adapter.sortOrder = sortOrder;
		adapter.sortContacts();
		adapter.searchMode = sourceType;

		if(sessionManager.canInviteUsers()) {
			adapter.placeholderClickListener = actionClickListener;
			adapter.notifyDataSetChanged();
		}

		// In single-select mode a row click goes to the click listener with action 2.
		if(!multiSelectMode) adapter.itemClickListener = new AddParticipantsClickListener(this, 2);

		listView = findViewById(IdRes.add_participants_list_view);
		listView.setHorizontalFadingEdgeEnabled(false);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setCacheColorHint(TextUtil.getColorCompat(getResources(), ColorResources.list_background));
		listView.setAdapter(adapter);
		listView.setScrollCallback(new MultiListener(this));

		// A null search text becomes "", so startSearch can call isEmpty and length without null
		// checks. Restored text was stored lowercased by onTextChanged, so the onTextChanged fired
		// by setText sees an equal value and returns early; the filter is therefore applied
		// explicitly.
		if(searchText != null) {
			if (!searchText.isEmpty()) {
				searchField.setText(searchText);
				adapter.applySearchText(searchText);
			}
		} else
			searchText = "";
		
		if(sourceType == 1)
			adapter.setPlaceholderVisible(AppConfig.getInstance().contactsEnabled);

		// This local shadows the field; loadAccount stores the account in the field once it passes
		// its checks.
		Account account = libraryController.getCurrentAccount();
		if(account != null)
			loadAccount(account);

		// Listeners are registered after all views and the adapter exist and are removed in
		// onDestroy.
		MessageBus.getInstance().addListener(this, ChatStatusMessage.getType());
        MessageBus.getInstance().addListener(this, AccountStatusMessage.getType());
        MessageBus.getInstance().addListener(this, PermissionMessage.getType());
    }
	
	@Override
	public final void onDestroy() 
	{
		MessageBus.getInstance().removeListener(this, ChatStatusMessage.getType());
        MessageBus.getInstance().removeListener(this, AccountStatusMessage.getType());
        MessageBus.getInstance().removeListener(this, PermissionMessage.getType());
		destroyed = true;
		super.onDestroy();
	}

	@Override
    public void onEvent(AccountStatusMessage statusMessage)
    {
        // Only the CURRENT event reloads; other account events are ignored.
        if(statusMessage.getEventType() == AccountStatusMessage.EventType.CURRENT) {

            loadAccount(statusMessage.getAccount());
        }
    }

    public final void loadAccount(Account account)
	{
		if(account == null) return;
		
		// A private account closes the screen, as does a session without invite rights when the
		// source type is 1 or 2.
		if(account.isPrivateAccount()) {
			finish();
			return;
		}

		if(!sessionManager.canInviteUsers() && (sourceType == 2 || sourceType == 1)) {
			finish();
			return;
		}

		this.account = account;

		// With a chat attached, the chat's own flags override the allowContacts and allowPrivate
		// values from the extras.
		if(chatId != -1) {
			Chat chat = DatabaseManager.getInstance().getChat(chatId);
			allowContacts = chat.isAllowContacts();
			allowPrivate = chat.isAllowPrivate();
		}

		// These ids are the contact list saved by onSaveInstanceState for source types 1 and 3;
		// when present the list is rebuilt from them on the UI thread instead of going through
		// AddParticipantsRunnable.
		long[] userIds = getSavedExtras().getLongArray(getResources().getString(ResourceKeys.key_user_ids));
		if(userIds != null) {

			ArrayList<UserInfo> contacts = DatabaseManager.getInstance().getUserInfos(userIds);

			runOnUiThread(new RunnableTask(4, this, contacts));
			return;
		}

		runOnUiThread(new AddParticipantsRunnable(this));
	}

	@Override
    public void onEvent(PermissionMessage permissionMessage)
	{
		// Only results for the READ_CONTACTS request matter here.
		if(permissionMessage.getPermissionRequestType() != PermissionRequestType.READ_CONTACTS) return;

		if(permissionMessage.isGranted()) {
			// The account is captured before the thread starts, so the background task works with
			// the account current at grant time.
			Account account = this.account;
			runOnUiThread(new AddParticipantsTask(this, 3));
			Thread thread = new Thread(new RunnableTask(3, this, account));
			thread.start();
			return;
		}

		runOnUiThread(new AddParticipantsTask(this, 0));
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {

		// The text listener is attached in onCreate before the adapter is created, so an early
		// call must be ignored.
		if(adapter == null) return;

		// The query is lowercased with a fixed locale and compared with the last one, so repeated
		// events with the same text do nothing.
		String searchText = s.toString().toLowerCase(Locale.FRENCH);
		if(searchText.equals(this.searchText)) return;

		this.searchText = searchText;
		adapter.applySearchText(searchText);

		if(sourceType == 1) {

			// Inside this branch sourceType is always 1, so only a query of one or two characters
			// stops loading and resets here. An empty query falls through and schedules a search,
			// which startSearch runs as the "*" wildcard.
			if(this.searchText.length() <= 2 && (!this.searchText.isEmpty() || sourceType != 1)) {
				adapter.stopLoading();
				adapter.reset(false);

				if(adapter.getCount() == 0) {
					adapter.setPlaceholderVisible(true);
				}
				return;
			}
			// A new query resets the counter and pending flag, clears the list and shows the
			// loading state with the placeholder hidden.
			searchCounter = 0;

			searchPending = false;
			adapter.reset(false);
			adapter.startLoading(searchCounter == 0);
			adapter.setPlaceholderVisible(false);
			// Debounce: each keystroke cancels the previous post, so typing "abcd" quickly after
			// "abc" produces one task 500 ms after the last key.
			if(searchRunnable != null) searchField.removeCallbacks(searchRunnable);
			searchField.postDelayed(searchRunnable != null ? searchRunnable : (searchRunnable = new AddParticipantsTask(this, 1)), 500);
		} else {
			// Other source types only filter locally; the placeholder shows when no contacts
			// remain.
			adapter.setPlaceholderVisible(!adapter.hasContacts());
		}
	}

	public static void startSearch(AddParticipantsActivity activity, boolean restart)
	{
		// All conditions must hold: an account and controller exist, no search is pending, and
		// either no thread was started yet or restart asks to replace it.
		if(activity.account != null && activity.libraryController != null && !activity.searchPending && (activity.searchThread == null || restart)) {
			String query;
			if(activity.searchText.isEmpty()) {
				// an empty search field searches with a wildcard
				query = "*";
			} else {
				// One- or two-character queries never start a search.
				if(activity.searchText.length() <= 2) return;
				query = activity.searchText;
			}
			// The UI update is queued before the search thread starts with the chosen query.
			activity.runOnUiThread(new AddParticipantsTask(activity, 2));
			activity.searchThread = new Thread(new RunnableTask(6, activity, query));
			activity.searchThread.start();
		}
	}

	@Override
	public final void onLetterSelected(char character) 
	{		
		if(adapter == null) return;
		
		ArrayList<Object> items = adapter.displayItems;
		
		int selectedPosition = -1;
		int position = 0;
		boolean found = false;
		
		// With name-ascending order '#' jumps to the top; otherwise the first header string whose
		// first character lies outside A to Z is used.
		if(character == '#') {

			if(adapter.sortOrder == SortOrder.NAME_ASCENDING) {
				selectedPosition = 0;
				found = true;
			} else {
				for(Object item : items) {
					if(item instanceof String) {
						String letter = (String) item;
						if(letter.charAt(0) < 'A' || letter.charAt(0) > 'Z') {
							selectedPosition = position;
							found = true;
							break;
						}
					}
					position ++;
				}
			}
		}

		// no position found yet: scroll to the section with the closest letter
		if(!found) {
			// Despite its name, hasSmallerLetters is set when some header letter is greater than
			// the chosen one; if none is, the list scrolls to its last item.
			boolean hasSmallerLetters = false;
			int smallestDiff = Integer.MAX_VALUE;
			for(Object item : items) {
				if(item instanceof String) {
					char letter = ((String) item).charAt(0);
					if(letter > character) {
						hasSmallerLetters = true;
					}
					int diff = Math.abs(character - letter);
					// Strict less-than keeps the earliest header on ties. Example: headers A at 0,
					// C at 5, F at 12 and 'D' chosen give differences 3, 1, 2, so position 5;
					// choosing 'Z' finds no greater header and goes to the last item.
					if(diff < smallestDiff) {
						selectedPosition = position;
						smallestDiff = diff;
					}
				}
				position ++;
			}
			if(!hasSmallerLetters) {
				selectedPosition = items.size() - 1;
			}
		}
		
		if(selectedPosition != -1) {
			listView.scrollToPositionFromTop(selectedPosition, 0);
		}

		// Picking a letter also closes the keyboard so the scrolled list is visible.
		if(searchField != null && searchField.isFocused()) {
			searchField.clearFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if(imm != null)
				imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
		}
	}
	
	public final void updateAlphabetChooser()
	{
		if(adapter == null) return;
		if(alphabetChooser == null) return;
		
		// The chooser shows only for source type 2 with contacts present and a name sort;
		// descending order reverses it.
		if(adapter.hasContacts() && sourceType == 2) {
			if(sortOrder == SortOrder.NAME_ASCENDING || sortOrder == SortOrder.NAME_DESCENDING) {
				alphabetChooser.setVisibility(View.VISIBLE);
				alphabetChooser.setReversed(sortOrder == SortOrder.NAME_DESCENDING);
				return;
			}
		}
		alphabetChooser.setVisibility(View.GONE);
	}
	
	@Override
	public final void afterTextChanged(Editable s) {}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public final void onCountChanged(int selectionCount) 
	{
		if(membersLeftText != null && selectionCountLimit != -1) {

			// Remaining picks, for example a limit of 10 with 7 selected shows "(3 ...)"; at or
			// over the limit a different text is shown.
			int count = selectionCountLimit - selectionCount;

			if(count > 0) {

				membersLeftText.setText("(" + count + " " +
						getResources().getString(StringResourceIds.hash_5ee15ca86d88657de8445588071914c9) + ")");
			} else {

				membersLeftText.setText("(" + getResources().getString(StringResourceIds.hash_2cb1c75873e53b341cafbaa2c42d1986) + ")");
			}
		}
		
		if(searchField != null && searchField.isFocused()) {
			searchField.clearFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if(imm != null)
				imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
		}
	}
	
	@Override
	public final void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);

		// The contact list is saved only for source types 1 and 3; loadAccount reads it back under
		// key_user_ids.
		if(sourceType == 1 || sourceType == 3) {
			long[] contactIds = TextUtil.getUserIds(adapter.contacts);
			if (contactIds != null)
				outState.putLongArray(getResources().getString(ResourceKeys.key_user_ids), contactIds);
		}

		long[] selectedUserIds = TextUtil.getUserIds(adapter.selectedUsers);
		if(selectedUserIds != null)
			outState.putLongArray(getResources().getString(ResourceKeys.key_selected_users), selectedUserIds);

		long[] excludedUserIds = TextUtil.getUserIds(adapter.excludedUsers);
		if(excludedUserIds != null)
			outState.putLongArray(getResources().getString(ResourceKeys.key_hide_users), excludedUserIds);

		Parcelable[] parInviteUsers = TextUtil.toParcelableArray(adapter.invitedUsers);
		if(parInviteUsers != null)
			outState.putParcelableArray(getResources().getString(ResourceKeys.key_invite_users), parInviteUsers);

		outState.putLong(getResources().getString(ResourceKeys.key_chat_id), chatId);

		outState.putBoolean(getResources().getString(ResourceKeys.key_selected_all), selectedAll);

		// Stored through EnumUtils.ordinal, the counterpart of the EnumUtils.values(3) lookup in
		// onCreate.
		if(sourceType != 0)
			outState.putInt(getResources().getString(ResourceKeys.key_user_source_type), EnumUtils.ordinal(sourceType));

		if(searchText != null)
			outState.putString(getResources().getString(ResourceKeys.key_search_text), searchText);

		if(sortOrder != null)
			outState.putInt(getResources().getString(ResourceKeys.key_selected_sort), sortOrder.ordinal());

		outState.putBoolean(getResources().getString(ResourceKeys.key_allow_contacts), allowContacts);
		outState.putBoolean(getResources().getString(ResourceKeys.key_allow_private), allowPrivate);

		outState.putInt(getResources().getString(ResourceKeys.key_selection_count_limit), selectionCountLimit);

		outState.putBoolean(getResources().getString(ResourceKeys.key_is_group_invite), isGroupInvite);

		if(emailDomains != null)
			outState.putStringArray(getResources().getString(ResourceKeys.key_email_domains), emailDomains);

		if(listView != null) {
			// Saves the first visible position and the pixel offset of its view, matching
			// listPosition and listOffset.
			outState.putInt(getResources().getString(ResourceKeys.key_list_position), listView.getFirstVisiblePosition());
			View v = listView.getChildAt(0);
			if (v != null) {
				outState.putInt(getResources().getString(ResourceKeys.key_list_offset), v.getTop());
			}
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if(searchField != null) {

				String inputText = searchField.getText().toString();
				// Back with a non-empty search field only clears the text and consumes the key; a
				// second back reaches the default handling.
				if(!inputText.matches("")) {
					searchField.setText("");
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final int getThemeColorIndex() {
		return ColorUtils.getThemeColor(ThemeColor.MAIN);
	}

	@Override
	public final void onSelectionLimitReached() {

		String title = getResources().getString(StringResourceIds.hash_cc1c413b9fc3ffb8162f53e15bb2f873);
		// The limit is appended to the title, for example "(10)" for a limit of 10.
		title = title + " (" + selectionCountLimit + ")";

		DialogUtils.showMessage(this, title, false, true);
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent resultData)
	{
		super.onActivityResult(requestCode, resultCode, resultData);
		
		// Only request code 10 with RESULT_OK and non-null extras is handled.
		if(requestCode != 10) return;
		if(resultCode != RESULT_OK || resultData == null) return;

		Bundle extras = resultData.getExtras();
		if (extras == null) return;

		long[] userIds = extras.getLongArray(getResources().getString(ResourceKeys.key_selected_users));

		if(userIds != null) {

			// Each returned user is added to the list and selected; invited users are added
			// separately below.
			ArrayList<UserInfo> users = DatabaseManager.getInstance().getUserInfos(userIds);
			for (UserInfo user : users) {
				adapter.addContact(user);
				adapter.selectUser(user);
			}
		}

		Parcelable[] parInvitedUsers = extras.getParcelableArray(getResources().getString(ResourceKeys.key_invite_users));

		if(parInvitedUsers != null) {
			for(Parcelable par : parInvitedUsers)
				adapter.addInvitedUser((InviteUser) par);
		}

		// The placeholder and alphabet chooser are refreshed because the contact set may have
		// changed.
		adapter.setPlaceholderVisible(!adapter.hasContacts());

		updateAlphabetChooser();
	}

	@Override
	public void onEvent(ChatStatusMessage statusMessage) {

		Chat chat = statusMessage.getChat();
		if(chat == null) return;

		// chatId below 1 covers the -1 default, so events are handled only for the attached chat.
		if(chatId < 1 || chat.getId() != chatId) return;

		// On a member update every current member is removed from the adapter.
		if(statusMessage.getEventType() == ChatStatusMessage.EventType.MEMBERS_UPDATED) {

			ArrayList<UserInfo> members = libraryController.getChatMembers(chat);
			for(UserInfo member : members) {
				adapter.removeUser(member);
			}
		}
	}
}
