/*
 * Feeds a list view with user rows for browsing or picking people. The raw state lives in several
 * lists: contacts shown, contacts hidden by filters, invited users, selected users and excluded
 * users. From these, rebuildItems derives displayItems, a mixed list of ChatRowType markers,
 * header strings, InviteUser and UserInfo. getView turns each item into a view according to its
 * type. applyFilter moves users between contacts and hiddenContacts and then calls sortContacts,
 * which orders them, rebuilds the rows and notifies the view. The selection count, offset plus
 * invited plus selected, is reported to the activity through ChatListCallback, and canToggle holds
 * it under totalCount.
 */
package app.chat.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.UserInfo;
import com.rensator.messenger.components.ListPlaceholder;

import app.config.AppConfig;
import config.InviteUser;
import app.dispatch.AttachmentClickListener;
import app.model.SortOrder;
import app.model.UserType;
import app.callback.ChatListCallback;
import chat.ChatToggleListener;
import app.sort.SortComparator;
import app.text.TextUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import app.ui.ColorResources;
import app.ui.DimenIds;

import app.ui2.SeparatorView;
import app.ui2.ThemedProgressBar;
import app.ui2.UserThumbnail;

public final class UserListAdapter extends BaseAdapter
    implements ChatToggleListener {
  public final Activity activity;
  /**
   * Set only when the activity implements ChatListCallback; otherwise it stays null, and every use
   * checks for that.
   */
  public ChatListCallback listener;

  /**
   * Holds the rows in display order; getView reads it by position.
   */
  public final ArrayList displayItems;

  public final ArrayList contacts;
  public final ArrayList invitedUsers;
  /**
   * Users removed by the current filters, kept so they come back when the filters loosen.
   */
  public final ArrayList hiddenContacts;
  public final ArrayList selectedUsers;
  public final ArrayList excludedUsers;
  public SortOrder sortOrder;
  /**
   * Fixed at 1, which applyFilter treats as no type filter; 2 keeps only coworkers and 3 only
   * contacts.
   */
  public final int userTypeFilter;
  /**
   * When non-null, only users whose email ends with one of these strings stay visible.
   */
  public String[] emailDomains;
  public String filterText;
  /**
   * Mode 2 filters the loaded users by name in applyFilter; mode 1 only changes the placeholder
   * text.
   */
  public int searchMode;
  public boolean sectioned;
  public boolean loading;
  public boolean loadingAtTop;
  /**
   * The selection limit; -1 means none, and canToggle keeps returning true.
   */
  public int totalCount;
  /**
   * Added to the selection count and to the limit check on top of invited and selected users.
   */
  public int offset;

  public View.OnClickListener placeholderClickListener;

  public boolean selectable;

  // Address-book rows show the email in place of the job line.
  public boolean showEmail;

  public Chat chat;

  public boolean showPlaceholder;

  /**
   * Zero or below makes the placeholder wrap its content; a positive value is a fixed pixel
   * height.
   */
  public int placeholderHeight;

  public View.OnClickListener itemClickListener;

  public UserListAdapter(Activity activity) {
    this.activity = activity;
    if (activity instanceof ChatListCallback)
    {
      this.listener = ((ChatListCallback) activity);
    }

    displayItems = new ArrayList<>();

    contacts = new ArrayList<>();
    invitedUsers = new ArrayList<>();
    hiddenContacts = new ArrayList<>();
    selectedUsers = new ArrayList<>();
    excludedUsers = new ArrayList<>();

    sortOrder = SortOrder.NAME_ASCENDING;
    userTypeFilter = 1;

    filterText = "";
    sectioned = false;
    loading = false;
    loadingAtTop = false;

    selectable = false;

    totalCount = -1;
    offset = 0;

    placeholderHeight = -1;
  }

  /**
   * Null and duplicate users are ignored without a refresh. A new user goes through applyFilter,
   * so it may go straight into hiddenContacts.
   */
  public void addContact(UserInfo user)
  {
    if(user == null) return;

    if(!contacts.contains(user))
    {
      contacts.add(user);
    }
    else return;

    applyFilter();
  }

  /**
   * Does not consult canToggle, so this path can select past totalCount.
   */
  public void selectUser(UserInfo user)
  {
    if(user == null) return;

    if(!selectedUsers.contains(user))
    {
      selectedUsers.add(user);
    }
    else return;

    notifyDataSetChanged();

    notifyCount();
  }

  public void selectUsers(java.util.List<UserInfo> users)
  {
    for(UserInfo user : users)
    {
      selectUser(user);
    }
  }

  /**
   * Excluded users stay hidden whatever the filter; the list is filtered again at once.
   */
  public void addExcludedUsers(java.util.List<UserInfo> users)
  {
    for(UserInfo user : users)
    {
      if(user != null && !excludedUsers.contains(user)) excludedUsers.add(user);
    }
    applyFilter();
  }

  public void addInvitedUsers(java.util.List<InviteUser> users)
  {
    for(InviteUser user : users)
    {
      addInvitedUser(user);
    }
  }

  /**
   * An invited user counts toward the selection like a selected one. Repeats are ignored.
   */
  public void addInvitedUser(InviteUser user)
  {
    if(user == null || invitedUsers.contains(user)) return;

    invitedUsers.add(user);
    rebuildItems();
    notifyDataSetChanged();
    notifyCount();
  }

  /**
   * Null counts as empty; in mode 2, with no other filter active, that brings all hidden users
   * back.
   */
  public void applySearchText(String text)
  {
    filterText = text != null ? text : "";
    applyFilter();
  }

  /**
   * Drops the user from the shown, hidden and selected users.
   */
  public void removeUser(UserInfo user)
  {
    if(user == null) return;

    // Invited users are left alone; only the count listener hears about a dropped selection.
    contacts.remove(user);
    hiddenContacts.remove(user);
    if(selectedUsers.remove(user)) notifyCount();
    rebuildItems();
    notifyDataSetChanged();
  }

  public void notifyCount()
  {
    if(listener != null)
    {
      // For example, offset 2 with 1 invited and 3 selected users reports 6.
      listener.onCountChanged(offset + invitedUsers.size() + selectedUsers.size());
    }
  }

  /**
   * Asked by a row's check box before it switches on: at the selection limit it stays off.
   */
  @Override
  public boolean canToggle()
  {
    if(totalCount == -1) return true;

    // For example, totalCount 5 with offset 1, 1 invited and 3 selected gives 5, which blocks the
    // toggle.
    int currentCount = offset + invitedUsers.size() + selectedUsers.size();
    // A count at or above totalCount blocks, and onSelectionLimitReached fires on every call that
    // finds the limit reached.
    if(currentCount >= totalCount)
    {
      if(listener != null)
      {
        listener.onSelectionLimitReached();
      }

      return false;
    }

    return true;
  }

  // A row switching off needs nothing here: the click listener drops it from the selection.
  @Override
  public void onToggle() {
  }

  /**
   * Hidden contacts do not count, so a fully filtered list still returns false unless there are
   * invites.
   */
  public boolean hasContacts()
  {
    return !contacts.isEmpty() || !invitedUsers.isEmpty();
  }

  /**
   * With clearAll false, invites and selections survive, and the selected users are loaded back as
   * contacts so their checked rows stay visible. With clearAll true, the count drops to offset
   * alone.
   */
  public void reset(boolean clearAll)
  {
    displayItems.clear();
    contacts.clear();
    hiddenContacts.clear();

    if(clearAll)
    {
      invitedUsers.clear();
      selectedUsers.clear();

      notifyCount();
    }
    else
    {
      contacts.addAll(selectedUsers);
      rebuildItems();
    }

    notifyDataSetChanged();
  }

  /**
   * Row order: top progress bar and divider, invited users, contacts (with headers if sectioned),
   * bottom progress bar, placeholder. Callers must notify the view themselves.
   */
  public void rebuildItems()
  {
    displayItems.clear();

    if(loading && loadingAtTop) {
      displayItems.add(ChatRowType.PROGRESS_BAR);
      displayItems.add(ChatRowType.DIVIDER);
    }

    if (!invitedUsers.isEmpty()) {
      displayItems.addAll(invitedUsers);
    }

    if (sectioned) {

      if (sortOrder == SortOrder.NAME_ASCENDING) {

        // A single "#" header goes before leading names that do not start with a letter
        char c = ' ';
        for (Object obj : contacts) {

          UserInfo user = (UserInfo) obj;

          String nameText = user.toString().toUpperCase(Locale.FRENCH);
          if (nameText.length() > 0)
          {
            char letter = nameText.charAt(0);

            if ((letter >= 'A' && letter <= 'Z') || c != ' ')
            {
              if (c != letter && letter >= 'A' && letter <= 'Z')
              {
                displayItems.add(String.valueOf(letter));
                c = letter;
              }
            }
            else
            {
              displayItems.add("#");
              c = '-';
            }
          }

          displayItems.add(user);
        }
      }
      else if (sortOrder == SortOrder.USER_TYPE) {
        // A type header is added whenever the type differs from the previous user's, so this
        // relies on the sort grouping users by type.
        UserType previousType = null;
        for (Object item : contacts) {
          UserInfo user = (UserInfo) item;
          UserType type = user.getType();
          if (previousType == null || previousType != type) {
            String userType;
            if (type == UserType.PRIVATE) {
              userType = activity.getResources().getString(AppConfig.getInstance().privateLabel);
            } else if (type == UserType.COWORKER) {
              userType = activity.getResources().getString(AppConfig.getInstance().coworkerLabel);
            } else {
              userType = activity.getResources().getString(AppConfig.getInstance().contactLabel);
            }
            displayItems.add(userType);
            previousType = type;
          }
          displayItems.add(item);
        }
      }
    } else {
      displayItems.addAll(contacts);
    }

    if(loading && !loadingAtTop)
    {
      displayItems.add(ChatRowType.PROGRESS_BAR);
    }

    if(showPlaceholder)
    {
      displayItems.add(ChatRowType.PLACEHOLDER);
    }
  }

  /**
   * Edits displayItems in place at the top instead of rebuilding, and does nothing if the state is
   * unchanged.
   */
  public void setPlaceholderVisible(boolean visible)
  {
    if(this.showPlaceholder == visible) return;

    this.showPlaceholder = visible;

    if(visible)
    {
      displayItems.add(0, ChatRowType.PLACEHOLDER);
    }
    else
    {
      displayItems.remove(ChatRowType.PLACEHOLDER);
    }

    notifyDataSetChanged();
  }

  public void startLoading(boolean addAtTop)
  {
    // A repeat call in the same position is a no-op; switching between top and bottom moves the
    // bar.
    if(loading && this.loadingAtTop == addAtTop) return;

    this.loading = true;
    this.loadingAtTop = addAtTop;

    rebuildItems();
    notifyDataSetChanged();
  }

  public void stopLoading()
  {
    if(!loading) return;
    loading = false;

    rebuildItems();
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return displayItems.size();
  }

  @Override
  public boolean isEnabled(int position) {
    return true;
  }

  @Override
  public Object getItem(int position) {
    // Always returns null, and getItemId always returns 0; row data is reachable only through
    // displayItems.
    return null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    // An out-of-range position gets an empty view instead of an exception.
    if (position < 0 || position >= displayItems.size())
    {
      View view = new View(activity);
      view.setId(View.generateViewId());
      return view;
    }

    Object item = displayItems.get(position);

    // Every String in displayItems is a header row, whether a letter, "#" or a user-type label.
    if (item instanceof String) {

      String letter = (String) item;
      SeparatorView separatorView = new SeparatorView(activity, letter);

      separatorView.setId(View.generateViewId());

      return separatorView;

    }
    else if (item instanceof ChatRowType) {
      ChatRowType type = (ChatRowType) item;

      if(type == ChatRowType.PROGRESS_BAR)
      {
        // An existing progress bar is reused as-is because it holds no row-specific state.
        if (convertView instanceof ThemedProgressBar)
        {
          return convertView;
        }
        
        int listLoadingHeight = activity.getResources().getDimensionPixelSize(DimenIds.list_loading_indicator_height);
        ThemedProgressBar view = new ThemedProgressBar(activity);
        view.setDrawOffColor(false);
        view.setIndeterminate(true);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listLoadingHeight));
        view.setId(View.generateViewId());
        return view;
      }
      else if(type == ChatRowType.DIVIDER)
      {
        int dividerSize = activity.getResources().getDimensionPixelSize(DimenIds.divider_size);
        View divider = new View(activity);
        divider.setBackgroundColor(TextUtil.getColorCompat(activity.getResources(), ColorResources.divider));
        divider.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerSize));
        divider.setId(View.generateViewId());
        return divider;
      }
      else if(type == ChatRowType.PLACEHOLDER)
      {
        ListPlaceholder view = null;
        if (convertView instanceof ListPlaceholder) {
          view = (ListPlaceholder) convertView;
        } else {
          view = new ListPlaceholder(activity);
          view.setId(View.generateViewId());
        }

        view.setImage(-1);
        view.setButtonClickListener(placeholderClickListener);

        int text = -1;
        int button = -1;
        // In search mode 1, more than two typed characters give a text with a button; shorter
        // input gives another text and no button. Other modes use the default text, and a button
        // value of -1 is passed as is.
        if (searchMode == 1) {
          if (filterText.length() > 2) {
            text = StringResourceIds.hash_46128dc46f291b4ae0e1d25230755482;
            button = StringResourceIds.hash_98a82700b643e2688bf6855f9a946a40;
          } else {
            text = StringResourceIds.hash_df20572fba5ca7aff27f7a88f861d2b2;
          }
        }

        view.setText(text == -1 ? StringResourceIds.hash_c46095639ecee0b793817e7fa39b924b : text);
        view.setButton(button);

        int placeholderHeight = this.placeholderHeight;
        if(placeholderHeight > 0)
          view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, placeholderHeight));
        else
          view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return view;
      }
      else
      {
        View view = new View(activity);
        view.setId(View.generateViewId());
        return view;
      }
    }
    else
    {
      UserInfo user = null;
      InviteUser inviteUser = null;
      if(item instanceof UserInfo) user = (UserInfo) item;
      else if(item instanceof InviteUser) inviteUser = (InviteUser) item;

      UserThumbnail userThumbnail;
      if (user != null || inviteUser != null)
      {
        if (convertView instanceof UserThumbnail)
        {
          userThumbnail = (UserThumbnail) convertView;

          // A recycled view is reused only for the same UserInfo; invite rows and changed users
          // always get a new thumbnail.
          if(user != null && user.equals(userThumbnail.getUserInfo()))
          {
            bindRow(userThumbnail);

            return userThumbnail;
          }
        }

        userThumbnail = new UserThumbnail(activity);

        if(user != null) userThumbnail.setUserInfo(user);
        else
        {
          userThumbnail.setInviteUser(inviteUser);
          // An invited user is always shown checked, matching bindRow.
          userThumbnail.setChecked(true);
        }

        bindRow(userThumbnail);

        if (selectable)
        {
          userThumbnail.setCheckable(true);
          userThumbnail.setToggleCallBack(this);
          // In selectable mode, clicks go through AttachmentClickListener and toggles ask
          // canToggle first; otherwise the shared itemClickListener is used.
          userThumbnail.setOnClickListener(new AttachmentClickListener(8, this, userThumbnail));
        }
        else
        {
          userThumbnail.setOnClickListener(itemClickListener);
        }

        activity.registerForContextMenu(userThumbnail);
        userThumbnail.setId(View.generateViewId());

        return userThumbnail;
      }
    }

    View view = new View(activity);
    view.setId(View.generateViewId());
    return view;
  }

  /**
   * Refreshes the check state, the email line and the chat on both new and reused thumbnails.
   */
  public void bindRow(UserThumbnail userThumbnail)
  {
    UserInfo userInfo = userThumbnail.getUserInfo();

    if(selectable)
    {
      boolean checked = false;
      // A selected row is checked; an invite row is always checked; any other row is unchecked.
      if(userInfo != null) checked = selectedUsers.contains(userInfo);
      else if(userThumbnail.getInviteUser() != null) checked = true;

      userThumbnail.setChecked(checked);
    }

    if(showEmail && userInfo != null && userThumbnail.functionText != null)
    {
      userThumbnail.functionText.setText(userInfo.getEmail());
    }

    if(this.chat != null)
    {
      userThumbnail.setChat(chat);
    }
  }

  public void applyFilter() {
    // The loop runs only when some filter is active; otherwise every hidden user is merged back
    // into contacts.
    if ((filterText.length() > 0 && searchMode == 2) ||
            userTypeFilter != 1 ||
            emailDomains != null ||
            !excludedUsers.isEmpty()) {
      String f = filterText.toLowerCase(Locale.FRENCH);
      ArrayList<UserInfo> users = new ArrayList<>();
      users.addAll(contacts);
      users.addAll(hiddenContacts);
      // Loops over a copy, so removing from contacts inside the loop does not disturb the
      // iteration.
      for (UserInfo user : users) {
        boolean filtered = false;
        String userName = user.toString();
        String lower = userName.toLowerCase(Locale.FRENCH);
        // search mode 2 filters the loaded users by name
        if (filterText.length() > 0 && searchMode == 2) {
          filtered = !lower.contains(f);
        }
        boolean excludedByType = false;
        if (userTypeFilter != 1) {
          if (userTypeFilter == 3)
            excludedByType = user.getType() != UserType.CONTACT;
          else if (userTypeFilter == 2)
            excludedByType = user.getType() != UserType.COWORKER;
        }
        boolean excludedByDomain = false;
        if(emailDomains != null)
        {
          // A user starts out excluded and is kept only if the email ends with one of the listed
          // strings; an empty array therefore hides everyone.
          excludedByDomain = true;
          for(String domain : emailDomains)
          {
            if(user.getEmail().endsWith(domain))
            {
              excludedByDomain = false;
              break;
            }
          }
        }
        boolean excluded = excludedUsers.contains(user);

        if (filtered || excludedByType || excludedByDomain || excluded) {
          // A user is hidden if any one of the four tests fails, and appears in only one of the
          // two lists afterwards.
          if (!hiddenContacts.contains(user)) hiddenContacts.add(user);
          contacts.remove(user);
        } else {
          if (hiddenContacts.contains(user)) hiddenContacts.remove(user);
          if (!contacts.contains(user)) contacts.add(user);
        }
      }
    } else {
      contacts.addAll(hiddenContacts);
      hiddenContacts.clear();
    }

    // Runs on both paths, so every filter change also re-sorts, rebuilds and notifies.
    sortContacts();
  }

  public void sortContacts()
  {
    if(!contacts.isEmpty())
    {
      // The list is sorted in place, which rebuildItems needs for its header grouping.
      Collections.sort(contacts, new SortComparator(sortOrder, 3));
    }

    rebuildItems();
    notifyDataSetChanged();
  }
}
