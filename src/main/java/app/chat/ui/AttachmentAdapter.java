/*
 * Turns a list of chat attachments into adapter rows for a list or a grid, with optional name and
 * media-type filtering, sorting, and date grouping. applyFilter moves attachments between a
 * visible list and a hidden list. sortAndRebuild then sorts the visible list, and buildItems
 * flattens it into items, inserting Date header rows and RowType filler rows when grouping
 * applies. getCount and getView read only items, so changes to the attachment lists or to the
 * filter and sort settings show only after applyFilter or sortAndRebuild runs.
 */
package app.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Attachment;
import com.rensator.messenger.components.ToggleCheck;

import app.dispatch.AttachmentClickListener;

import app.media.MediaUtils;
import app.text.TextUtil;
import app.sort.SortComparator;
import app.ui.ColorResources;
import app.ui.DimenIds;
import app.ui.MediaFilterType;
import app.ui.RetentionPeriod;
import app.ui.ViewMode;
import app.ui2.AttachmentBubble;
import app.ui2.AttachmentGridView;
import app.ui2.AttachmentListView;
import app.ui2.ListMarkerView;
import app.support.util.DateFormatter;
import app.model.SortOrder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class AttachmentAdapter extends BaseAdapter {

    public static final int DEFAULT_TYPE = 0;

    public final Context context;

    /**
     * Flat row list that getCount and getView index; each entry is an Attachment, a Date used as a
     * group header, or a RowType filler, in display order.
     */
    public final ArrayList<Object> items;
    /**
     * Attachments that pass the current filter, kept sorted by sortAndRebuild; only these reach
     * items.
     */
    public final ArrayList<Attachment> attachments;
    /**
     * Attachments that failed the filter, kept so that loosening or clearing the filter can bring
     * them back; applyFilter removes each one it hides from attachments.
     */
    public final ArrayList<Attachment> hiddenAttachments;
    /**
     * Matched by getId, not by equals, when getView sets the check state of attachment rows while
     * selectionEnabled is true.
     */
    public final ArrayList<Attachment> selectedAttachments;

    /**
     * These settings are read while rebuilding and creating views; assigning them refreshes
     * nothing until applyFilter or sortAndRebuild runs.
     */
    public SortOrder sortOrder;
    public MediaFilterType filterType;
    public RetentionPeriod groupType;
    public ViewMode viewMode;

    /**
     * Empty means no text filter; it must not be null, since applyFilter calls length on it.
     */
    public String filterText;

    public boolean selectionEnabled;

    /**
     * Grid column count; only values above 1 make buildItems pad rows so each date header starts
     * and fills a row of its own.
     */
    public int columnCount;

    public AttachmentAdapter(final Context context) {
        super();
        this.context = context;

        this.items = new ArrayList<>();
        this.attachments = new ArrayList<>();
        this.hiddenAttachments = new ArrayList<>();
        this.selectedAttachments = new ArrayList<>();

        // With these defaults groupType is NONE, so buildItems produces a plain attachment list
        // with no headers until grouping is switched on.
        this.sortOrder = SortOrder.DATE_DESCENDING;
        this.filterType = MediaFilterType.ALL;
        this.groupType = RetentionPeriod.NONE;
        this.viewMode = ViewMode.GRID;

        this.filterText = "";
        this.selectionEnabled = false;

        this.columnCount = 1;
    }

    /**
     * Appends attachments not already in the visible list (judged by equals through contains) and
     * refilters only when at least one was new. Returns true only when the row count grew; null or
     * empty input returns false with no refresh.
     */
    public boolean addAttachments(final List<Attachment> list) {
        if(list == null) return false;
        if(list.isEmpty()) return false;

        int addedCount = 0;
        for(final Attachment attachment : list) {
            if(!this.attachments.contains(attachment)) {
                this.attachments.add(attachment);
                addedCount++;
            }
        }

        // The row count is taken before applyFilter rebuilds items. Example: 5 rows plus 2 new
        // attachments that the filter excludes still gives 5 rows, so the result is false.
        final int itemsCount = this.getCount();
        if(addedCount > 0) this.applyFilter();

        return itemsCount < this.getCount();
    }

    /**
     * Every row reports itself as enabled, including headers, dividers and blank fillers.
     */
    @Override
    public boolean isEnabled(final int position) {
        return true;
    }

    /**
     * Recomputes which attachments are visible and ends with sortAndRebuild in both branches. With
     * a text or type filter active, it re-tests every attachment from both lists, so previously
     * hidden ones can come back.
     */
    public void applyFilter() {
        if(this.filterText.length() > 0 || this.filterType != MediaFilterType.ALL) {
            // The filter text and each name are lowercased with the same locale, so the contains
            // test ignores case; filter "CAT" matches the name "Cat.png".
            final String filterText = this.filterText.toLowerCase(Locale.FRENCH);
            final ArrayList<Attachment> attachments = new ArrayList<>();
            // A combined copy is iterated, so adding to and removing from the real lists inside
            // the loop does not disturb the iteration.
            attachments.addAll(this.attachments);
            attachments.addAll(this.hiddenAttachments);

            for(final Attachment attachment : attachments) {
                final String name = attachment.getName().toLowerCase(Locale.FRENCH);

                // These flags mean the attachment is excluded, not that it matches; this one is
                // true when text is set and the name lacks it.
                boolean filterTextApplies = false;
                if(this.filterText.length() > 0) {
                    filterTextApplies = !name.contains(filterText);
                }

                boolean filterTypeApplies = false;
                if(this.filterType != MediaFilterType.ALL) {
                    final int attachmentType = TextUtil.getAttachmentType(attachment.getMime());

                    // Excludes an attachment whose code from TextUtil.getAttachmentType differs
                    // from the single code paired with the chosen filter; any other non-ALL filter
                    // type excludes nothing.
                    if((this.filterType == MediaFilterType.IMAGES && attachmentType != 1) ||
                            (this.filterType == MediaFilterType.VIDEOS && attachmentType != 2) ||
                            (this.filterType == MediaFilterType.AUDIO && attachmentType != 3) ||
                            (this.filterType == MediaFilterType.DOCUMENTS && attachmentType != 5) ||
                            (this.filterType == MediaFilterType.PDF && attachmentType != 6) ||
                            (this.filterType == MediaFilterType.SPREADSHEETS && attachmentType != 7) ||
                            (this.filterType == MediaFilterType.TEXT && attachmentType != 8)) {
                        filterTypeApplies = true;
                    }
                }

                // Failing either test hides the attachment, and only passing both keeps it
                // visible; each branch checks contains before adding, so the entry is not added
                // twice.
                if(filterTextApplies || filterTypeApplies) {
                    // filter applies
                    if(!this.hiddenAttachments.contains(attachment)) {
                        this.hiddenAttachments.add(attachment);
                    }
                    this.attachments.remove(attachment);
                } else {
                    // filter does not apply
                    this.hiddenAttachments.remove(attachment);
                    if(!this.attachments.contains(attachment)) {
                        this.attachments.add(attachment);
                    }
                }
            }
        } else {
            // No filter is active, so every hidden attachment becomes visible again; the sort that
            // follows puts them back in order.
            this.attachments.addAll(this.hiddenAttachments);
            this.hiddenAttachments.clear();
        }
        this.sortAndRebuild();
    }

    /**
     * Sorts first, rebuilds items from that order, and notifies observers only at the end, so
     * views are requested against the finished rows.
     */
    public void sortAndRebuild() {
        if(!this.attachments.isEmpty()) {
            Collections.sort(this.attachments, new SortComparator(this.sortOrder, 2));
        }
        this.buildItems();
        this.notifyDataSetChanged();
    }

    /**
     * Headers are inserted only when a group period is chosen and the sort is by date in either
     * direction; otherwise items is a plain copy of attachments.
     */
    public void buildItems() {
        this.items.clear();
        if(this.groupType == RetentionPeriod.NONE ||
                (this.sortOrder != SortOrder.DATE_DESCENDING && this.sortOrder != SortOrder.DATE_ASCENDING)) {
            this.items.addAll(this.attachments);
            return;
        }
        // Counts the cells emitted so far, headers and fillers included, so the grid branch can
        // tell which column the next cell falls in.
        int columnIndex = 0;
        Attachment previousAttachment = null;
        for(final Attachment attachment : this.attachments) {
            boolean addDate = false;
            // The first attachment always opens a group.
            if(previousAttachment == null) {
                addDate = true;
            } else {
                final Date previousDate = previousAttachment.getDate();
                final Date date = attachment.getDate();
                if(this.groupType == RetentionPeriod.DAY ) {
                    // A new group starts when the integer quotients of the two epoch-millisecond
                    // times by 86400000L differ; for example, 86399999 and 86400000 give 0 and 1.
                    final long previousDays = previousDate.getTime() / 86400000L;
                    final long days = date.getTime() / 86400000L;
                    if(previousDays != days) {
                        addDate = true;
                    }
                } else if(this.groupType == RetentionPeriod.WEEK) {
                    // Week numbers are read from a calendar fixed to UTC, so the grouping does not
                    // depend on the device time zone.
                    final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    calendar.setTime(previousDate);
                    final int previousWeekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
                    calendar.setTime(date);
                    final int weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);

                    // Check if week number has changed, also check the time difference
                    if(previousWeekOfYear != weekOfYear) {
                        addDate = true;
                    } else {
                        // Equal week numbers still start a new group when the times are more than
                        // 604800000L ms apart, since week numbers repeat from year to year.
                        if(Math.abs(previousDate.getTime() - date.getTime()) > 604800000L) {
                            addDate = true;
                        }
                    }

                } else if(this.groupType == RetentionPeriod.MONTH) {
                    // Either a different quotient by 31449600000L or a different UTC
                    // Calendar.MONTH value starts a new group.
                    final long previousMonths = previousDate.getTime() / 31449600000L;
                    final long months = date.getTime() / 31449600000L;
                    if(previousMonths != months) {
                        addDate = true;
                    } else {
                        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                        calendar.setTime(previousDate);
                        final int previousMonthOfYear = calendar.get(Calendar.MONTH);
                        calendar.setTime(date);
                        final int monthOfYear = calendar.get(Calendar.MONTH);
                        if(previousMonthOfYear != monthOfYear) {
                            addDate = true;
                        }
                    }

                } else if(this.groupType == RetentionPeriod.YEAR) {
                    final long previousYears = previousDate.getTime() / 31449600000L;
                    final long years = date.getTime() / 31449600000L;
                    if(previousYears != years) {
                        addDate = true;
                    }
                }
            }
            if(addDate) {
                // Pads the current grid row with blank thumbnails so the header lands in column 0.
                // Example with 3 columns: columnIndex 4 gives mod 1, so 2 blanks are added and
                // columnIndex becomes 6.
                if(this.viewMode == ViewMode.GRID && this.columnCount > 1) {
                    final int mod = columnIndex % this.columnCount;
                    if(mod > 0) {
                        final int addCount = this.columnCount - mod;
                        for(int i = 0; i < addCount; i++) {
                            this.items.add(RowType.BLANK_THUMBNAIL);
                        }
                        columnIndex += addCount;
                    }
                } else if(this.viewMode == ViewMode.LIST) {
                    // In list mode every header, the first one included, is preceded by a divider
                    // row.
                    this.items.add(RowType.DIVIDER);
                    columnIndex++;
                }

                // The header entry is the attachment's own Date object; getView recognises headers
                // by that type and builds the label from it.
                this.items.add(attachment.getDate());
                columnIndex++;

                // Fills the rest of the header row with blank markers so the next attachment
                // starts a new row. Continuing the example, the header takes cell 6 and two
                // markers take cells 7 and 8, so columnIndex is 9, which is column 0.
                if(this.viewMode == ViewMode.GRID && this.columnCount > 1) {
                    for(int i = 0; i < this.columnCount - 1; i++) {
                        this.items.add(RowType.BLANK_MARKER);
                    }
                    columnIndex += (this.columnCount - 1);
                }
            }
            this.items.add(attachment);
            columnIndex++;
            previousAttachment = attachment;
        }
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    /**
     * Returns null for every position; getView reads rows from items directly.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Chooses the view by the type of the entry at position in items. Every returned view gets a
     * fresh generated id, and out-of-range positions or unrecognised entries get an empty plain
     * View.
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final Context context = this.context;

        if(position < 0 || position >= this.items.size()) {
            View view = new View(context);
            view.setId(View.generateViewId());
            return view;
        }
        final Object object = this.items.get(position);
        if(object instanceof Date) {
            Date date = (Date) object;
            final Resources resources = context.getResources();
            final int isSeparatorHeight = resources.getDimensionPixelSize(DimenIds.list_marker_height);

            // Stays empty for any groupType that none of the branches below handles.
            String dateText = "";
            if(this.groupType == RetentionPeriod.DAY) {
                dateText = DateFormatter.formatRelativeDate(resources, date);

            } else if(this.groupType == RetentionPeriod.WEEK) {
                final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                calendar.setTime(date);
                final StringBuilder builder = new StringBuilder();
                org.bouncycastle.asn1.a_2.v(resources, StringResourceIds.hash_bc6cfa1d3fdb0a3f909eb48df8772799,
                        builder, " ");
                // The week-of-year number, read in UTC, is appended to whatever the preceding call
                // left in builder.
                final int weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
                dateText = builder.append(weekOfYear).toString();

            } else if(this.groupType == RetentionPeriod.MONTH) {
                // The label format depends on whether the current time and the header date have
                // the same quotient by 31449600000L: equal picks month_format, otherwise
                // year_to_month_date_format.
                final long currentMonths = System.currentTimeMillis() / 31449600000L;
                final long months = date.getTime() / 31449600000L;
                if(currentMonths - months == 0) {
                    final String monthFormat = resources.getString(StringResourceIds.month_format);
                    dateText = MediaUtils.formatDate(monthFormat, date);
                } else {
                    final String yearToMonthDateFormat = resources.getString(StringResourceIds.year_to_month_date_format);
                    dateText = MediaUtils.formatDate(yearToMonthDateFormat, date);
                }

            } else if(this.groupType == RetentionPeriod.YEAR) {
                final String yearFormat = resources.getString(StringResourceIds.year_format);
                dateText = MediaUtils.formatDate(yearFormat, date);
            }
            View view = new ListMarkerView(context, dateText, this.viewMode);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, isSeparatorHeight));
            view.setId(View.generateViewId());
            return view;

        } else if(object instanceof RowType) {
            final RowType rowType = (RowType) object;
            if(rowType == RowType.DIVIDER) {
                final Resources resources = context.getResources();
                final int height = resources.getDimensionPixelSize(DimenIds.divider_size);
                final View view = new View(context);
                view.setBackgroundColor(TextUtil.getColorCompat(resources, ColorResources.divider));
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
                view.setId(View.generateViewId());
                return view;

            } else if(rowType == RowType.BLANK_MARKER) {
                final Resources resources = context.getResources();
                // Blank markers use the header height so they line up with the header in the same
                // grid row.
                final int isSeparatorHeight = resources.getDimensionPixelSize(DimenIds.list_marker_height);
                final View view = new View(context);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, isSeparatorHeight));
                view.setId(View.generateViewId());
                return view;

            } else if(rowType == RowType.BLANK_THUMBNAIL) {
                final Resources resources = context.getResources();
                // Blank thumbnails use the thumbnail height so a padded row is as tall as a row of
                // attachments.
                final int height = resources.getDimensionPixelSize(DimenIds.attachment_thumbnail_height);
                final View view = new View(context);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
                view.setId(View.generateViewId());
                return view;
            }
            final View view = new View(context);
            view.setId(View.generateViewId());
            return view;
        }

        final Attachment attachment;
        if(object instanceof Attachment) {
            attachment = (Attachment) object;
        } else {
            attachment = null;
        }
        if(attachment == null) {
            final View view = new View(context);
            view.setId(View.generateViewId());
            return view;
        }

        // A recycled view is reused only when it is an AttachmentBubble already bound to the same
        // attachment id; otherwise a new view is built below and convertView is ignored.
        if(convertView instanceof AttachmentBubble) {
            final AttachmentBubble gridView = (AttachmentBubble) convertView;
            if(gridView.getAttachment().getId() == attachment.getId()) {
                if(this.selectionEnabled) {
                    boolean isSelected = false;
                    for(final Attachment item : this.selectedAttachments) {
                        if(item.getId() == attachment.getId()) {
                            isSelected = true;
                            break;
                        }
                    }

                    boolean isChecked = false;
                    if(gridView.checkable) {
                        final ToggleCheck toggleCheck = gridView.checkBox;
                        if(toggleCheck != null && toggleCheck.checked) {
                            isChecked = true;
                        }
                    }

                    // The check state is touched only when it disagrees with selectedAttachments;
                    // with selection disabled it is left as it was.
                    if(isSelected != isChecked) {
                        gridView.setChecked(isSelected);
                    }
                }

                gridView.refreshContent();
                return gridView;
            }
        }

        if(this.viewMode == ViewMode.LIST) {
            final Resources resources = context.getResources();
            final int isItemHeight = resources.getDimensionPixelSize(DimenIds.attachment_list_item_height);

            final AttachmentListView view = new AttachmentListView(context);
            view.setAttachment(attachment);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, isItemHeight));

            // With selection enabled the row becomes checkable and is checked exactly when
            // selectedAttachments holds an entry with the same id.
            if(this.selectionEnabled) {
                view.setCheckable(true);
                boolean isSelected = false;
                for(final Attachment item : this.selectedAttachments) {
                    if(item.getId() == attachment.getId()) {
                        isSelected = true;
                        break;
                    }
                }
                view.setChecked(isSelected);
            }

            // Clicks go to AttachmentClickListener with kind 2, this adapter and the row view.
            view.setOnClickListener(new AttachmentClickListener(2, this, view));
            view.setId(View.generateViewId());
            // The context menu is registered only when the adapter's context is an Activity.
            if(context instanceof Activity) {
                ((Activity) context).registerForContextMenu(view);
            }
            return view;

        } else if(this.viewMode == ViewMode.GRID) {
            final Resources resources = context.getResources();
            // Grid cells use the same thumbnail height as blank thumbnail fillers.
            final int isItemHeight = resources.getDimensionPixelSize(DimenIds.attachment_thumbnail_height);

            final AttachmentGridView view = new AttachmentGridView(context);
            view.setAttachment(attachment);
            view.setOnClickListener(new AttachmentClickListener(2, this, view));
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, isItemHeight));
            if(this.selectionEnabled) {
                view.setCheckable(true);
                boolean isSelected = false;
                for(final Attachment item : this.selectedAttachments) {
                    if(item.getId() == attachment.getId()) {
                        isSelected = true;
                        break;
                    }
                }
                view.setChecked(isSelected);
            }
            view.setId(View.generateViewId());
            if(context instanceof Activity) {
                ((Activity) context).registerForContextMenu(view);
            }
            return view;
        }
        final View view = new View(context);
        view.setId(View.generateViewId());
        return view;
    }
}
