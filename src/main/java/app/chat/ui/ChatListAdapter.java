/*
 * Backs a chat list view. Chats that pass an account and validity check are kept in filteredChats,
 * which are shown, or in hiddenChats, which the current search, status or type filter rejects.
 * When the filters, the sort order or the chat set change, filteredChats is re-sorted with
 * SortComparator, and then itemsToDisplay is rebuilt. itemsToDisplay is the flat row list that
 * getView renders, mixing Chat rows with String section headers and ListItemType progress and
 * divider markers. getView builds a row for each kind, reuses a ChatListItem only when it already
 * shows the same chat, and marks the selected and checked chats.
 */
package app.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;

import app.dispatch.AttachmentClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import errors.AccountException;
import app.callback.ChatListCallback;
import chat.ChatToggleListener;
import app.model.ChatFlag;
import app.model.ChatType;
import app.model.SortOrder;
import app.sort.SortComparator;
import app.text.TextUtil;
import app.ui.ColorResources;
import app.ui.DimenIds;
import app.ui2.ChatListItem;
import app.ui2.SeparatorView;
import app.ui2.ThemedProgressBar;

public final class ChatListAdapter extends BaseAdapter implements ChatToggleListener
{
    public final Activity activity;

    /**
     * When false, selectedChat is still tracked, but no row is highlighted and setHighlightedChat
     * does not redraw.
     */
    public final boolean highlightSelected;

    public ChatListCallback stateListener;

    /**
     * Rows in display order, each a Chat, a String header or a ListItemType marker. getCount and
     * getView read only this list, so it must be rebuilt after filteredChats changes.
     */
    public final ArrayList<Object> itemsToDisplay;

    /**
     * filteredChats are shown and hiddenChats failed a filter. checkedChats is only read here, for
     * check marks and the limit.
     */
    public final ArrayList<Chat> filteredChats, checkedChats, hiddenChats;

    /**
     * When set, getView shows check boxes. Newly built rows also get the toggle callback and a
     * click listener.
     */
    public boolean checkable;
    public final int checkLimit;

    /**
     * Only chats whose account id equals this value pass isVisibleForAccount.
     */
    public long accountId;
    public SortOrder sortOrder;
    public boolean sectionsEnabled;
    /**
     * Letter headers are built only for the two name sort orders. Other orders list the chats
     * without headers even when this is true.
     */
    public boolean sectionHeaders;
    public boolean showOptionButtons;
    /**
     * loadingVisible adds a progress row. With loadingAtTop it comes first, followed by a divider;
     * otherwise it comes last with no divider.
     */
    public boolean loadingVisible, loadingAtTop;

    /**
     * Codes used by placeChat. Status: 2 unseen, 3 not closed, 4 closed, 5 bookmarked, 6
     * important, 7 flagged, 8 done. Type: 2 coworker, 3 contact, 4 private, 5 group. Any other
     * value lets every chat through.
     */
    public int chatTypeFilter;
    public int statusFilter;
    /**
     * Matched as a substring of the subject, with both lowercased in the French locale.
     */
    public String searchText;

    /**
     * getView compares this by id to pick the highlighted row.
     */
    public Chat selectedChat;
    /**
     * The last row that getView marked as highlighted. setHighlightedChat uses it to skip needless
     * redraws.
     */
    public ChatListItem highlightedItemView;

    /**
     * A status or chat type filter of 1 applies no filtering in placeChat. A checkLimit of -1
     * means canToggle never blocks. Until accountId is set, isVisibleForAccount accepts only
     * chats whose account id is -1.
     */
    public ChatListAdapter(final Activity activity, final boolean highlightSelected)
    {
        this.itemsToDisplay = new ArrayList<Object>();
        this.filteredChats = new ArrayList<Chat>();
        this.checkedChats  = new ArrayList<Chat>();
        this.hiddenChats = new ArrayList<Chat>();
        this.accountId  = -1L;
        this.sortOrder = SortOrder.DATE_DESCENDING;
        this.statusFilter = 1;
        this.chatTypeFilter = 1;
        this.searchText = "";
        this.sectionsEnabled = true;
        this.sectionHeaders = false;
        this.showOptionButtons = true;
        this.loadingVisible = false;
        this.loadingAtTop = false;
        this.checkLimit = -1;

        this.activity = activity;
        this.highlightSelected = highlightSelected;
        this.highlightedItemView = null;

        // stateListener stays null when the activity does not implement ChatListCallback, and
        // canToggle checks for that.
        if(activity instanceof ChatListCallback)
            stateListener = (ChatListCallback) activity;
    }

    /**
     * Ignores invalid chats, chats of other accounts and chats already known in either list. With
     * a filter active, placeChat decides whether the chat is shown; otherwise it goes straight
     * into filteredChats. A shown addition re-sorts the whole list.
     */
    public void addChat(final Chat chat)
    {
        if(!isVisibleForAccount(chat))
            return;
        if(filteredChats.contains(chat))
            return;
        if(hiddenChats.contains(chat))
            return;

        // Add or place chat (unless all filters are set to all)
        boolean sort;
        if(searchText.length() > 0 ||
            statusFilter != 1 ||
            chatTypeFilter != 1)
            sort = placeChat(chat, false, searchText.toLowerCase(Locale.FRENCH));
        else
        {
            sort = true;
            filteredChats.add(chat);
        }

        if(sort)
            sortAndRefresh();
    }

    /**
     * Puts the new instance in place of the equal one in whichever list held it, by removing and
     * appending, and replaces selectedChat when equal. A chat that is neither known nor selected
     * changes nothing.
     */
    public void updateChat(final Chat chat)
    {
        if(!isVisibleForAccount(chat))
            return;

        boolean sort = false;

        final int index1 = filteredChats.indexOf(chat);
        if(index1 != -1)
        {
            filteredChats.remove(index1);
            filteredChats.add(chat);
            sort = true;
        }

        final int index2 = hiddenChats.indexOf(chat);
        if(index2 != -1)
        {
            hiddenChats.remove(index2);
            hiddenChats.add(chat);
            sort = true;
        }

        // If the selected chat is updated, update it as well
        if(chat.equals(this.selectedChat))
        {
            this.selectedChat = chat;
            sort = true;
        }

        if(sort)
        {
            // With currentlyVisible true, placeChat returns true whenever the chat passes the
            // filters, so a shown chat is re-sorted, while one moved to hiddenChats only rebuilds
            // the rows. A chat that was only the selected one gets placed into a list here.
            if(placeChat(chat, true, searchText.toLowerCase(Locale.FRENCH)))
                sortAndRefresh();
            else
            {
                rebuildDisplayItems();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Batch form of addChat that sorts and redraws once at the end rather than once per chat.
     * Chats the filters reject go to hiddenChats and do not by themselves cause a sort.
     */
    public void addChats(final List<Chat> chats)
    {
        if(chats == null || chats.isEmpty())
            return;

        boolean sort = false;
        for(final Chat chat : chats)
        {
            if(!isVisibleForAccount(chat))
                continue;
            if(filteredChats.contains(chat))
                continue;
            if(hiddenChats.contains(chat))
                continue;

            // Add or place chats (unless all filters are set to all)
            if(searchText.length() > 0 ||
                statusFilter != 1 ||
                chatTypeFilter != 1)
            {
                if(!placeChat(chat, false, searchText.toLowerCase(Locale.FRENCH)))
                    continue;
            }
            else
                filteredChats.add(chat);

            sort = true;
        }
        if(sort)
            sortAndRefresh();
    }

    /**
     * Leaves checkedChats, the filters and the sort order untouched.
     */
    public void clearChats()
    {
        itemsToDisplay.clear();
        filteredChats.clear();
        hiddenChats.clear();
        loadingVisible = false;
        selectedChat = null;
        highlightedItemView = null;
        notifyDataSetChanged();
    }

    /**
     * Tests one chat against all three filters and moves it into filteredChats or hiddenChats.
     * Returns false when it ends hidden, true when it was newly added to filteredChats, and
     * currentlyVisible when it was already there. Example: with statusFilter 5, a non-bookmarked
     * chat in filteredChats moves to hiddenChats and false is returned.
     */
    public boolean placeChat(Chat chat, boolean currentlyVisible, String searchText)
    {
        // The searchText parameter must already be lowercase, because only the subject is
        // lowercased here.
        final String subject = chat.getSubject().toLowerCase(Locale.FRENCH);

        // The checks do not stop early: any one failing filter is enough to hide the chat.
        boolean remove = false;
        // Search
        if(searchText.length() > 0)
        {
            if (!subject.contains(searchText))
                remove = true;
        }
        // Status filter
        if (statusFilter != 1)
        {
            if (statusFilter == 5)
            {
                if (!chat.isBookmarked())
                    remove = true;
            }
            else if (statusFilter == 6)
            {
                if (!chat.isImportant())
                    remove = true;
            }
            else if (statusFilter == 2)
            {
                if (chat.isHasSeen())
                    remove = true;
            }
            else if (statusFilter == 4)
            {
                if (!chat.isClosed())
                    remove = true;
            }
            else if (statusFilter == 3)
            {
                if (chat.isClosed())
                    remove = true;
            }
            else if (statusFilter == 7)
            {
                if (chat.getFlag() != ChatFlag.FLAGGED)
                    remove = true;
            }
            else if (statusFilter == 8)
            {
                if (chat.getFlag() != ChatFlag.DONE)
                    remove = true;
            }
        }

        // Chat Type filter
        if (chatTypeFilter != 1)
        {
            if (chatTypeFilter == 3)
            {
                if (chat.getType() != ChatType.CONTACT)
                    remove = true;
            }
            else if (chatTypeFilter == 2)
            {
                if (chat.getType() != ChatType.COWORKER)
                    remove = true;
            }
            else if (chatTypeFilter == 5)
            {
                if (chat.getType() != ChatType.GROUP)
                    remove = true;
            }
            else if (chatTypeFilter == 4)
            {
                if (chat.getType() != ChatType.PRIVATE)
                    remove = true;
            }
        }

        if (remove)
        {
            // The contains check keeps hiddenChats free of duplicates.
            if(!hiddenChats.contains(chat))
                this.hiddenChats.add(chat);

            this.filteredChats.remove(chat);
            return false;
        }
        else
        {
            boolean place = true;
            this.hiddenChats.remove(chat);

            // A chat already listed is not appended again, so its position changes only if the
            // caller sorts.
            if(!this.filteredChats.contains(chat))
                this.filteredChats.add(chat);
            else
                place = currentlyVisible;
            return place;
        }
    }

    /**
     * With a filter active, every known chat is placed again, and the list is sorted if any chat
     * newly entered filteredChats. With all filters off, the hidden chats are moved back and the
     * list is always re-sorted.
     */
    public void refilter()
    {
        boolean sort = false;
        if(searchText.length() > 0 ||
            statusFilter != 1 ||
            chatTypeFilter != 1)
        {
            final long time1 = System.currentTimeMillis();
            final String search = searchText.toLowerCase(Locale.FRENCH);
            // A copy is iterated because placeChat moves chats between the two lists, which would
            // break a for-each loop over either list.
            final ArrayList<Chat> list = new ArrayList<Chat>();

            list.addAll(this.filteredChats);
            list.addAll(this.hiddenChats);

            for(final Chat filter : list)
            {
                if(placeChat(filter, false, search))
                    sort = true;
            }
            final long time2 = System.currentTimeMillis() - time1;
        }
        else
        {
            sort = true;
            filteredChats.addAll(this.hiddenChats);
            hiddenChats.clear();
        }
        if(sort)
            sortAndRefresh();
        else
        {
            rebuildDisplayItems();
            notifyDataSetChanged();
        }
    }

    /**
     * Chooses a row by the type of the entry at this position: String gives a header, PROGRESS_BAR
     * and DIVIDER give sized views, and Chat gives a ChatListItem. Anything else, or a position
     * out of range, gives an empty View.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        if(position < 0 || position >= itemsToDisplay.size())
        {
            convertView = new View(activity);
            convertView.setId(View.generateViewId());
            return convertView;
        }

        final Object object = itemsToDisplay.get(position);
        if(object instanceof String)
        {
            final String item = (String)object;

            convertView = new SeparatorView(activity, item);
            convertView.setId(View.generateViewId());
            return convertView;
        }
        else if(object instanceof ListItemType)
        {
            final ListItemType item = (ListItemType)object;

            if(item == ListItemType.PROGRESS_BAR)
            {
                // A recycled progress bar is returned as it is, since every one is built the same
                // way.
                if(convertView instanceof ThemedProgressBar)
                    return convertView;

                final int separatorSize = activity.getResources().getDimensionPixelSize(DimenIds.divider_size);
                final int defaultSize = activity.getResources().getDimensionPixelSize(DimenIds.list_loading_indicator_height);
                // The height leaves room for two dividers; for example, a 48 px indicator height
                // with 1 px dividers gives 46 px.
                final int height = defaultSize - (separatorSize * 2);

                final ThemedProgressBar progressBar = new ThemedProgressBar((Context) activity);
                progressBar.setDrawOffColor(false);
                progressBar.setIndeterminate(true);
                progressBar.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
                progressBar.setId(View.generateViewId());
                return progressBar;
            }
            else if(item == ListItemType.DIVIDER)
            {
                final int separatorSize = activity.getResources().getDimensionPixelSize(DimenIds.divider_size);
                final View view = new View(activity);
                view.setBackgroundColor(TextUtil.getColorCompat(activity.getResources(), ColorResources.divider));
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, separatorSize));
                view.setId(View.generateViewId());
                return view;
            }

            convertView = new View(activity);
            convertView.setId(View.generateViewId());
            return convertView;
        }

        Chat item = object instanceof Chat ? (Chat) object : null;
        if(item == null)
        {
            convertView = new View(activity);
            convertView.setId(View.generateViewId());
            return convertView;
        }

        final boolean reUsed;
        // A ChatListItem is reused only when it already shows this same chat instance. Any other
        // recycled view is dropped and a new item built.
        if(convertView instanceof ChatListItem)
            reUsed = ((ChatListItem) convertView).getChat() == item;
        else
            reUsed = false;

        if(reUsed)
        {
            // RE-USE
            final ChatListItem chatListItem = (ChatListItem)convertView;

            chatListItem.setShowOptionButtons(showOptionButtons);

            // On reuse, the highlight is set only when a selection exists; otherwise the item is
            // refreshed instead.
            if(highlightSelected && this.selectedChat != null)
            {
                final boolean highlight = item.getId() == selectedChat.getId();

                if(highlight)
                    this.highlightedItemView = chatListItem;

                chatListItem.setHighlighted(highlight);
            }
            else
                chatListItem.refresh();

            if(checkable)
            {
                chatListItem.setCheckable(true);

                // checkedChats is matched by id, not equals, so a different instance of the same
                // chat still shows as checked.
                boolean checked = false;
                for(final Chat check : checkedChats)
                {
                    if (check.getId() == item.getId())
                    {
                        checked = true;
                        break;
                    }
                }
                chatListItem.setChecked(checked);
            }
            return chatListItem;
        }
        else
        {
            // Create a new item
            final ChatListItem chatListItem = new ChatListItem(activity, item);
            chatListItem.setShowOptionButtons(showOptionButtons);

            if(highlightSelected)
            {
                if(this.selectedChat != null && item.getId() == selectedChat.getId())
                {
                    this.highlightedItemView = chatListItem;
                    chatListItem.setHighlighted(true);
                }
            }

            if(checkable)
            {
                chatListItem.setCheckable(true);
                // Only newly built checkable rows get the toggle callback and the click listener
                // here; reused rows are not given them again.
                chatListItem.setToggleCallBack(this);

                boolean checked = false;
                for(final Chat check : checkedChats)
                {
                    if (check.getId() == item.getId())
                    {
                        checked = true;
                        break;
                    }
                }
                chatListItem.setChecked(checked);
                chatListItem.setOnClickListener(new AttachmentClickListener(3, this, chatListItem));
            }
            convertView = chatListItem;
        }
        convertView.setId(View.generateViewId());
        return convertView;
    }

    /**
     * Builds the rows from filteredChats in its current order, so callers sort first when order
     * matters.
     */
    public void rebuildDisplayItems()
    {
        this.itemsToDisplay.clear();

        if(loadingVisible && loadingAtTop)
        {
            this.itemsToDisplay.add(ListItemType.PROGRESS_BAR);
            this.itemsToDisplay.add(ListItemType.DIVIDER);
        }

        if(sectionHeaders)
        {
            // Last header added in the descending branch: '0' means none yet, and '1' means the
            // '#' header was added.
            char pound = '0';
            if(this.sortOrder == SortOrder.NAME_ASCENDING)
            {
                char current = '0';
                for(final Chat chat : filteredChats)
                {
                    final String subject = chat.getSubject().toUpperCase(Locale.FRENCH);
                    if(subject.length() > 0)
                    {
                        final char firstChar = subject.charAt(0);

                        // Ascending: non-letter subjects before any letter header get one '#'
                        // header. After that, only a new letter adds a header, so later non-letter
                        // subjects join the current section. Example: "1a", "2b", "Alpha", "Beta"
                        // give #, 1a, 2b, A, Alpha, B, Beta.
                        if((firstChar >= 'A' && firstChar <= 'Z') || current != '0')
                        {
                            if(current != firstChar && (firstChar >= 'A' && firstChar <= 'Z'))
                            {
                                current = firstChar;
                                itemsToDisplay.add(String.valueOf(current));
                            }
                        }
                        else
                        {
                            current = '1';
                            itemsToDisplay.add("#");
                        }
                    }
                    itemsToDisplay.add(chat);
                }
            }
            else if(this.sortOrder == SortOrder.NAME_DESCENDING)
            {
                for(final Chat chat : filteredChats)
                {
                    final String subject = chat.getSubject().toUpperCase(Locale.FRENCH);

                    if(subject.length() > 0)
                    {
                        final char firstChar = subject.charAt(0);
                        // Descending: each new first letter adds a header, and the first
                        // non-letter subject adds one '#'. Example: "Beta", "Alpha", "1a" give B,
                        // Beta, A, Alpha, #, 1a. Empty subjects get no header.
                        if(pound != firstChar && (firstChar >= 'A' && firstChar <= 'Z'))
                        {
                            pound = firstChar;
                            itemsToDisplay.add(String.valueOf(pound));
                        }
                        else if((firstChar < 'A' || firstChar > 'Z') && pound != '1')
                        {
                            pound = '1';
                            itemsToDisplay.add("#");
                        }
                    }
                    itemsToDisplay.add(chat);
                }
            }
            else
                itemsToDisplay.addAll(filteredChats);
        }
        else
            itemsToDisplay.addAll(filteredChats);

        if(loadingVisible && !loadingAtTop)
            this.itemsToDisplay.add(ListItemType.PROGRESS_BAR);
    }

    /**
     * Sorts filteredChats in place, leaves hidden chats unsorted, then rebuilds the rows and
     * redraws.
     */
    public void sortAndRefresh()
    {
        if(!filteredChats.isEmpty())
        {
            final long time1 = System.currentTimeMillis();
            Collections.sort(filteredChats, new SortComparator(sortOrder, 0));
            final long time2 = System.currentTimeMillis() - time1;
        }
        rebuildDisplayItems();
        notifyDataSetChanged();
    }

    /**
     * Does nothing when the indicator already shows at the requested end; otherwise it shows the
     * indicator or moves it.
     */
    public void setLoadingIndicator(final boolean atTop)
    {
        if(loadingVisible)
        {
            if(loadingAtTop == atTop)
                return;
        }
        loadingVisible = true;
        loadingAtTop = atTop;
        rebuildDisplayItems();
        notifyDataSetChanged();
    }

    public void hideLoadingIndicator()
    {
        if(!loadingVisible)
            return;

        loadingVisible = false;
        rebuildDisplayItems();
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return itemsToDisplay == null ? 0 : itemsToDisplay.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    /**
     * Returns a new list with the shown chats first and then the hidden ones; adding to or
     * removing from it does not touch the adapter's lists.
     */
    public ArrayList<Chat> getAllChats()
    {
        final ArrayList<Chat> chats = new ArrayList<Chat>();

        if(filteredChats != null && !filteredChats.isEmpty())
            chats.addAll(filteredChats);
        if(hiddenChats != null && !hiddenChats.isEmpty())
            chats.addAll(hiddenChats);

        return chats;
    }

    @Override
    public void onToggle(){}

    /**
     * Before each toggle, compares the number of checked chats with checkLimit. When they are
     * equal, stateListener is told, if there is one, and the toggle is refused.
     */
    @Override
    public boolean canToggle()
    {
        if(checkLimit != -1 && checkLimit == (0 + checkedChats.size()))
        {
            if(stateListener != null)
                stateListener.onSelectionLimitReached();
            return false;
        }
        return true;
    }

    /**
     * Maps a section character to a row index. '#' gives row 0 in ascending name order; otherwise
     * it gives the first header outside A–Z. If no such header exists, the nearest-header search
     * below runs.
     */
    public int getSectionPosition(final char name)
    {
        int position = 0;

        if(name == '#')
        {
            if(this.sortOrder == SortOrder.NAME_ASCENDING)
                return 0;

            for(final Object object : itemsToDisplay)
            {
                if(object instanceof String)
                {
                    final String item = (String)object;
                    final char check = item.charAt(0);

                    if(check < 'A' || check > 'Z')
                        return position;
                }
                position++;
            }
        }

        position = 0;

        // The header nearest by character distance wins, the earlier one on ties. If no header
        // sorts at or after name, the last row is returned instead, e.g. 'Z' with headers only up to
        // "M". With no rows at all that gives -1.
        int result = -1;
        int distance = Integer.MAX_VALUE;
        boolean up = false;

        for(final Object object : itemsToDisplay)
        {
            // This can be a section name or a chat
            if(object instanceof String)
            {
                final String item = (String)object;
                final char check = item.charAt(0);

                if(check >= name)
                    up = true;

                // Example: asking for 'C' with header "A" at row 0 and header "D" at row 5 gives
                // distances 2 and 1, so row 5 wins.
                final int testDistance = Math.abs((int)name - check);
                if(testDistance < distance)
                {
                    result = position;
                    distance = testDistance;
                }
            }
            position++;
        }

        if(!up)
            return itemsToDisplay.size() - 1;

        return result;
    }

    /**
     * The first shown chat in the current order, or null when no chat passes the filters.
     */
    public Chat getFirstChat()
    {
        return !filteredChats.isEmpty() ? filteredChats.get(0) : null;
    }

    public boolean hasChats()
    {
        return !filteredChats.isEmpty();
    }

    /**
     * Unlike hasChats, this also counts hidden chats, so a list whose chats are all filtered out
     * does not count as empty.
     */
    public boolean hasNoChats()
    {
        return (filteredChats.isEmpty() && hiddenChats.isEmpty());
    }

    public void setStatusFilter(final int statusFilter)
    {
        if(this.statusFilter == statusFilter)
            return;

        this.statusFilter = statusFilter;
        refilter();
    }

    /**
     * searchText must not be null, since refilter and placeChat call length() on it.
     */
    public void setSearchText(final String searchText)
    {
        if(this.searchText != null && this.searchText.equals(searchText))
            return;

        this.searchText = searchText;
        refilter();
    }

    /**
     * Rejects null chats, ids below 1, empty jids, hidden or blocked chats, and chats whose
     * account can't be found; an AccountException counts as no account. The rest pass only when
     * their account id equals accountId.
     */
    public boolean isVisibleForAccount(final Chat chat)
    {
        if(chat == null)
            return false;

        if(chat.getId() < 1)
            return false;

        if(chat.getJid().isEmpty())
            return false;

        if(chat.isHidden())
            return false;

        if(chat.isBlocked())
            return false;

        Account foundAccount = null;
        try
        {
            foundAccount = chat.getAccount();
        }
        catch(AccountException e){}
        if(foundAccount == null)
            return false;

        return foundAccount.getId() == accountId;
    }

    /**
     * Re-sorts only on a real change. Headers depend on the order, so they are rebuilt along with
     * it.
     */
    public void setSortOrder(SortOrder sortOrder)
    {
        if(this.sortOrder == sortOrder)
            return;

        this.sortOrder = sortOrder;
        sortAndRefresh();
    }

    /**
     * Only the rows are rebuilt; no sort is needed, because the order does not change.
     */
    public void setSectionHeadersEnabled(final boolean enabled)
    {
        if(sectionHeaders == enabled)
            return;

        sectionHeaders = enabled;

        rebuildDisplayItems();
        notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position)
    {
        return true;
    }

    /**
     * Removing a chat keeps the order of the rest, so the rows are rebuilt without sorting.
     * Unknown chats cause no redraw, and chat must not be null.
     */
    public void removeChat(final Chat chat)
    {
        boolean sort = false;

        if(filteredChats.contains(chat))
        {
            filteredChats.remove(chat);
            sort = true;
        }

        if(hiddenChats.contains(chat))
        {
            hiddenChats.remove(chat);
            sort = true;
        }

        if(chat.equals(selectedChat))
        {
            this.selectedChat = null;
            sort = true;
        }

        if(sort)
        {
            rebuildDisplayItems();
            notifyDataSetChanged();
        }
    }

    /**
     * Null is ignored. The redraw is skipped only when both highlightedItemView and selectedChat
     * match, so a selection changed elsewhere still redraws; getView then updates
     * highlightedItemView.
     */
    public void setHighlightedChat(Chat chat)
    {
        if(chat == null)
            return;

        // The chat is already highlighted, no need to refresh the list
        if(highlightedItemView != null && chat.equals(highlightedItemView.getChat()) && chat.equals(this.selectedChat))
            return;

        this.selectedChat = chat;

        if(highlightSelected)
            notifyDataSetChanged();
    }
}
