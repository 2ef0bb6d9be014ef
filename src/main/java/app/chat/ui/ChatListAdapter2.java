/*
 * Adapts a mixed list of chats, users, messages and attachments for a ListView. Callers fill
 * entries, then call sortItems, which sorts entries and has rebuildItems flatten them into items,
 * adding section header strings and ListItemType2 markers for the loading spinner and divider.
 * getView draws each items entry by its type: headers as SeparatorView, markers as a progress bar,
 * divider or blank view, attachments as AttachmentListView, and everything else as
 * SearchResultView. A convertView is reused only when it already shows equal data. Search text and
 * the selected item are pushed into the row views while they are bound, and the view showing the
 * selection is kept in selectedView.
 */
package app.chat.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Attachment;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.model.UserInfo;

import app.compare.ChatComparator;
import app.config.AppConfig;
import app.dispatch.AttachmentClickListener;
import errors.AccountException;
import app.model.ChatType;
import app.model.ItemKind;
import app.model.SortOrder;
import app.model.UserType;
import app.text.TextUtil;
import app.ui.ChatBaseActivity;
import app.ui.ColorResources;
import app.ui.DimenIds;
import app.ui2.AttachmentBubble;
import app.ui2.AttachmentListView;
import app.ui2.SearchResultView;
import app.ui2.SeparatorView;
import app.ui2.ThemedProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public final class ChatListAdapter2 extends BaseAdapter {

    public final Activity activity;

    /**
     * Flat row list that getView reads. It holds header Strings, ListItemType2 markers and entry
     * objects, and only rebuildItems and clearItems change it.
     */
    public final ArrayList items;
    /**
     * Source data that rebuildItems turns into items. sortItems reorders it in place.
     */
    public final ArrayList entries;

    /**
     * Fixed to RESULT_TYPE in the constructor, so rebuildItems groups rows by kind of result.
     */
    public final SortOrder sortMode;
    public final boolean sectioned;
    /**
     * Tie-break order handed to ChatComparator after sortMode.
     */
    public final SortOrder secondarySort;

    public Account account;

    /**
     * When non-empty, it is passed to every row view through setLatestSearchString. The empty
     * string means no search.
     */
    public String searchText;

    public SearchResultView selectedView;
    /**
     * The entry to highlight, compared with equals; it is only honoured when highlightEnabled is
     * true. selectedView is set in getView to the view that currently shows it.
     */
    public Object selectedItem;
    public final boolean highlightEnabled;

    public boolean loading;
    /**
     * Together with loading, it places the spinner row at the top, followed by a divider, or at
     * the bottom with no divider.
     */
    public boolean loadingAtTop;

    /**
     * Only set on newly created SearchResultViews, so a change takes effect only for rows created
     * afterwards; reused views keep the listener they already had.
     */
    public View.OnClickListener itemClickListener;

    public ChatListAdapter2(ChatBaseActivity activity, Account account, boolean highlightEnabled) {
        super();
        this.activity = activity;
        this.account = account;
        this.highlightEnabled = highlightEnabled;
        this.items = new ArrayList();
        this.entries = new ArrayList();
        this.sortMode = SortOrder.RESULT_TYPE;
        this.secondarySort = SortOrder.DATE_DESCENDING;
        this.searchText = "";

        this.sectioned = true;
        this.loading = false;
        this.loadingAtTop = false;
        this.selectedView = null;
    }

    /**
     * Unlike rebuildItems, this also drops the selection and notifies the list right away.
     */
    public void clearItems() {
        items.clear();
        entries.clear();
        selectedItem = null;
        selectedView = null;
        notifyDataSetChanged();
    }

    /**
     * Rebuilds items from entries without notifying the list; the callers here call
     * notifyDataSetChanged afterwards.
     */
    public void rebuildItems() {
        items.clear();
        if(loading && loadingAtTop) {
            items.add(ListItemType2.PROGRESS_BAR);
            items.add(ListItemType2.DIVIDER);
        }
        final ArrayList list = entries;
        if(sectioned) {
            // '0' means no section yet, '1' means the "#" section
            char lastSection;
            // Ascending names: a letter header is added whenever the first letter changes. A
            // non-letter first character adds "#" only while no section has started yet, so
            // leading symbols get one "#" group. For example, "2go", "Alice", "Amy", "Bob" become
            // "#", 2go, "A", Alice, Amy, "B", Bob.
            if(sortMode == SortOrder.NAME_ASCENDING) {
                lastSection = '0';
                for(Object object : list) {
                    String name = "";
                    if(object instanceof Chat) {
                        // Only chat subjects are upper-cased here. Names of the other kinds are
                        // tested as returned, so a lowercase first letter is treated as a
                        // non-letter.
                        name = ((Chat) object).getSubject().toUpperCase(Locale.FRENCH);
                    }
                    else if(object instanceof UserInfo) {
                        name = TextUtil.getUserDisplayName(activity, (UserInfo) object);
                    }
                    else if(object instanceof MessageData) {
                        UserInfo user = null;
                        try {
                            user = ((MessageData) object).getUser();
                        }
                        catch(AccountException e) {}
                        if(user != null) {
                            name = TextUtil.getUserDisplayName(activity, user);
                        }
                    }
                    else if(object instanceof Attachment) {
                        name = ((Attachment) object).getName();
                    }
                    // Empty names never start a section.
                    if(name.length() > 0) {
                        char first = name.charAt(0);
                        if((first >= 'A' && first <= 'Z') || lastSection != '0') {
                            if(lastSection != first && first >= 'A' && first <= 'Z') {
                                items.add(String.valueOf(first));
                                lastSection = first;
                            }
                        }
                        else {
                            items.add("#");
                            lastSection = '1';
                        }
                    }
                    items.add(object);
                }
            }
            else if(sortMode == SortOrder.NAME_DESCENDING) {
                lastSection = '0';
                for(Object object : list) {
                    String name = "";
                    if(object instanceof Chat) {
                        name = ((Chat) object).getSubject().toUpperCase(Locale.FRENCH);
                    }
                    else if(object instanceof UserInfo) {
                        name = TextUtil.getUserDisplayName(activity, (UserInfo) object);
                    }
                    else if(object instanceof MessageData) {
                        UserInfo user = null;
                        try {
                            user = ((MessageData) object).getUser();
                        }
                        catch(AccountException e) {}
                        if(user != null) {
                            name = TextUtil.getUserDisplayName(activity, user);
                        }
                    }
                    else if(object instanceof Attachment) {
                        name = ((Attachment) object).getName();
                    }
                    if(name.length() > 0) {
                        char first = name.charAt(0);
                        if(lastSection != first && first >= 'A' && first <= 'Z') {
                            items.add(String.valueOf(first));
                            lastSection = first;
                        }
                        else if((first < 'A' || first > 'Z') && lastSection != '1') {
                            items.add("#");
                            lastSection = '1';
                        }
                    }
                    items.add(object);
                }
            }
            else if(sortMode == SortOrder.RESULT_TYPE) {
                // Kind of the previous entry. It is set even to null for an unknown object, so a
                // later known kind after such an object gets a fresh header.
                ItemKind grouping = null;
                for(Object object : list) {

                    ItemKind itemKind = null;

                    if(object instanceof Chat) {
                        Chat chat = (Chat) object;
                        // Chat types other than coworker, contact and private are all grouped as
                        // threads.
                        if(chat.getType() == ChatType.COWORKER) {
                            itemKind = ItemKind.COWORKER;
                        }
                        else if(chat.getType() == ChatType.CONTACT) {
                            itemKind = ItemKind.CONTACT;
                        }
                        else if(chat.getType() == ChatType.PRIVATE) {
                            itemKind = ItemKind.PRIVATE;
                        }
                        else {
                            itemKind = ItemKind.THREAD;
                        }
                    }
                    else if(object instanceof UserInfo) {
                        UserInfo userInfo = (UserInfo) object;
                        if(userInfo.getType() == UserType.COWORKER) {
                            itemKind = ItemKind.COWORKER;
                        }
                        else if(userInfo.getType() == UserType.PRIVATE) {
                            itemKind = ItemKind.PRIVATE;
                        }
                        else {
                            itemKind = ItemKind.CONTACT;
                        }
                    }
                    else if(object instanceof MessageData) {
                        itemKind = ItemKind.MESSAGE;
                    }
                    else if(object instanceof Attachment) {
                        itemKind = ItemKind.ATTACHMENT;
                    }
                    if(itemKind != null) {
                        // A header is added when the kind differs from the previous entry's kind;
                        // on the first entry grouping is null, so a header always comes first.
                        // Entries must already be sorted by kind, or the same header repeats.
                        if(!itemKind.equals(grouping)) {
                            if(itemKind == ItemKind.THREAD) {
                                // Group header texts come from string resource ids held in
                                // AppConfig.
                                items.add(activity.getResources().getString(AppConfig.getInstance().threadsHeader));
                            }
                            else if(itemKind == ItemKind.PRIVATE) {
                                items.add(activity.getResources().getString(AppConfig.getInstance().privateHeader));
                            }
                            else if(itemKind == ItemKind.CONTACT) {
                                items.add(activity.getResources().getString(AppConfig.getInstance().contactsHeader));
                            }
                            else if(itemKind == ItemKind.COWORKER) {
                                items.add(activity.getResources().getString(AppConfig.getInstance().coworkersHeader));
                            }
                            else if(itemKind == ItemKind.MESSAGE) {
                                items.add(activity.getString(StringResourceIds.hash_51488387c3826f809108bc1d4ad831c5));
                            }
                            else {
                                items.add(activity.getString(StringResourceIds.hash_38ff024268b93a5e7dccc3016a3f6110));
                            }
                        }
                    }
                    items.add(object);
                    grouping = itemKind;
                }
            }
            else {
                // Any other sort mode lists entries without headers.
                items.addAll(list);
            }
        }
        else {
            items.addAll(list);
        }
        // The bottom spinner has no divider, unlike the top one.
        if(loading && !loadingAtTop) {
            items.add(ListItemType2.PROGRESS_BAR);
        }
    }

    public void showLoading(boolean top) {
        // Calling again with the same position does nothing; calling with the other position moves
        // the spinner and rebuilds.
        if(loading && loadingAtTop == top) return;
        loading = true;
        loadingAtTop = top;
        rebuildItems();
        notifyDataSetChanged();
    }

    public void sortItems() {
        if(!entries.isEmpty()) {
            // Sorts entries by sortMode, then secondarySort, and rebuilds and notifies even when
            // entries is empty.
            Collections.sort(entries, new ChatComparator(sortMode, secondarySort));
        }
        rebuildItems();
        notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row reports as enabled, headers and markers included.
        return true;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // No row data or ids are exposed through the adapter; rows are reached only through items.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A position outside items yields an empty view instead of an exception.
        if(position < 0 || position >= items.size()) {
            View blank = new View(activity);
            blank.setId(View.generateViewId());
            return blank;
        }

        Object item = items.get(position);
        if(item instanceof String) {
            String title = (String) item;
            // Headers are built fresh on every call and never reuse convertView.
            View sectionView = new SeparatorView(activity, title);
            sectionView.setId(View.generateViewId());
            return sectionView;
        }

        if(item instanceof ListItemType2) {
            ListItemType2 type = (ListItemType2) item;
            if(type == ListItemType2.PROGRESS_BAR) {
                // Any recycled progress bar can be reused as is, since all spinners look the same.
                if(convertView instanceof ThemedProgressBar) {
                    return convertView;
                }
                final int dividerSize = activity.getResources().getDimensionPixelSize(DimenIds.divider_size);
                // Worked example: an indicator height of 48 px with 1 px dividers gives a 46 px
                // spinner.
                final int height =
                        activity.getResources().getDimensionPixelSize(DimenIds.list_loading_indicator_height) - dividerSize * 2;
                final ThemedProgressBar progressBar = new ThemedProgressBar(activity);
                progressBar.setDrawOffColor(false);
                progressBar.setIndeterminate(true);
                final AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
                progressBar.setLayoutParams(params);
                progressBar.setId(View.generateViewId());
                return progressBar;
            }
            if(type == ListItemType2.DIVIDER) {
                final int dividerSize = activity.getResources().getDimensionPixelSize(DimenIds.divider_size);
                final View divider = new View(activity);
                divider.setBackgroundColor(TextUtil.getColorCompat(activity.getResources(), ColorResources.divider));
                final AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dividerSize);
                divider.setLayoutParams(params);
                divider.setId(View.generateViewId());
                return divider;
            }
            // Any other marker value is drawn as an empty view.
            final View blank = new View(activity);
            blank.setId(View.generateViewId());
            return blank;
        }

        if(item instanceof Attachment) {
            if(convertView instanceof AttachmentBubble) {
                AttachmentBubble view = (AttachmentBubble) convertView;
                Attachment attachment = view.getAttachment();
                // Reused only when the recycled bubble already holds an equal attachment; it then
                // only gets the search text and a refresh.
                if(item.equals(attachment)) {
                    if(searchText != null && !searchText.isEmpty()) {
                        view.setLatestSearchString(searchText);
                    }
                    view.refreshContent();
                    return view;
                }
            }
            AttachmentListView view = new AttachmentListView(activity);
            Attachment attachment = (Attachment) item;
            view.setAttachment(attachment);
            if(searchText != null && !searchText.isEmpty()) {
                view.setLatestSearchString(searchText);
            }
            // Clicks go to the shared AttachmentClickListener with the constant 6 and the row
            // view.
            view.setOnClickListener(new AttachmentClickListener(6, this, view));
            final int height = activity.getResources().getDimensionPixelSize(DimenIds.main_view_item_height);
            final AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            view.setLayoutParams(params);
            view.setId(View.generateViewId());
            // Every newly created row is registered for the activity's context menu.
            activity.registerForContextMenu(view);
            return view;
        }

        if(convertView instanceof SearchResultView) {
            SearchResultView view = (SearchResultView) convertView;
            Object data = view.getData();
            if(item.equals(data)) {
                // The highlight is recomputed only while a selection exists; with no selection, a
                // reused view keeps its current highlight state.
                if(highlightEnabled && selectedItem != null) {
                    boolean highlighted = item.equals(selectedItem);
                    if(highlighted) {
                        // Records which live view shows the selected entry.
                        selectedView = view;
                    }
                    view.setHighlighted(highlighted);
                }
                if(searchText != null && !searchText.isEmpty()) {
                    view.setLatestSearchString(searchText);
                }
                view.updateContent();
                return view;
            }
        }

        // New rows are built with the account field's value at this moment.
        final SearchResultView view = new SearchResultView(activity, item, account);
        // updateContent runs only if highlighting or search text changed the view from its
        // defaults.
        boolean refresh = false;
        if(highlightEnabled && selectedItem != null) {
            if(item.equals(selectedItem)) {
                selectedView = view;
                refresh = true;
                view.setHighlighted(true);
            }
        }
        if(searchText != null && !searchText.isEmpty()) {
            view.setLatestSearchString(searchText);
            refresh = true;
        }
        if(refresh) {
            view.updateContent();
        }
        // This can be null, and rows created then get no click handler.
        view.setOnClickListener(itemClickListener);
        activity.registerForContextMenu(view);
        // All data rows share the same fixed height.
        int height = activity.getResources().getDimensionPixelSize(DimenIds.main_view_item_height);
        final AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
        view.setLayoutParams(params);
        view.setId(View.generateViewId());
        return view;
    }
}
