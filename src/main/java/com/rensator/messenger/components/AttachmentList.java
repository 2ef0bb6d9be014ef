/*
 * Shows attachments through one AttachmentAdapter, in a GridView or a CustomListView depending on
 * viewType. A ListPlaceholder is swapped in when the adapter is empty, and a ThemedProgressBar
 * sits above or below the list while a page loads. setup creates the client and adapter once and
 * picks the source: fixed attachmentIds, a chat, or neither. reloadAttachments fills the adapter
 * straight from DatabaseManager for fixed ids; otherwise it calls loadMoreAttachments, which
 * starts a thread running TaskRunnable 21 and is called again when scrolling reaches the end. The
 * setters mirror sort, filter, search, grouping and view mode into the adapter, acting only when a
 * value changes.
 */
package com.rensator.messenger.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Attachment;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.StringResourceIds;

import app.chat.ui.AttachmentAdapter;

import app.dispatch.TaskRunnable;

import app.store.DatabaseManager;

import app.text.TextUtil;

import app.ui.ColorResources;
import app.ui.DimenIds;
import app.ui.DrawableIds;
import app.ui.MediaFilterType;
import app.ui.RetentionPeriod;
import app.ui.ViewMode;

import app.ui2.ThemedProgressBar;

import java.util.ArrayList;
import java.util.List;

import app.model.SortOrder;

public class AttachmentList extends RelativeLayout implements
		AbsListView.OnScrollListener {

	public AttachmentAdapter adapter;

	public AbsListView listView;
	/**
	 * Non-null while a page load is running; loadMoreAttachments will not start another load while
	 * it is set.
	 */
	public Thread loadingThread;

	public ViewMode viewType;

	public SortOrder sortType;

	public RetentionPeriod groupType;

	/**
	 * Page counter for paged sources; 0 marks the first page, which reloadAttachments resets and
	 * loadMoreAttachments uses to put the indicator at the top.
	 */
	public int page;
	public ThemedProgressBar loadingIndicator;

	public ListPlaceholder placeholder;

	/**
	 * Latch for onScroll, so that reaching the end of the list triggers one load; it is cleared
	 * once the list scrolls away from the end.
	 */
	public boolean endReached;

	public int columns;
	public int thumbnailWidth;

	public long[] attachmentIds;
	public long[] selectedIds;
	public Chat chat;

	/**
	 * 1 for fixed attachmentIds, 2 for a chat, 3 otherwise; set by setup. Only 2 and 3 page
	 * through loadMoreAttachments.
	 */
	public int sourceType;
	public boolean allLoaded;
	public String latestSearchString;
	public MediaFilterType filterType;
	public boolean selectionEnabled;
	public boolean loaded;
	public ApiClient client;
	public final Context context;

	public AttachmentList(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public final void setup(int viewWidth) {
		// Runs only once, because client doubles as the set-up flag and later calls return here.
		if (client != null)
			return;
		final Context context2 = context;
		client = ApiClient.getInstance(context2);
		adapter = new AttachmentAdapter(context2);
		// sortType, viewType and selectionEnabled are read here, so they must be set before setup
		// to reach the new adapter; the setters store them even while there is no adapter.
		if (adapter.sortOrder != sortType) {
			adapter.sortOrder = sortType;
			adapter.sortAndRebuild();
		}
		adapter.viewMode = viewType;
		adapter.buildItems();
		adapter.notifyDataSetChanged();
		if (adapter.selectionEnabled != selectionEnabled) {
			adapter.selectionEnabled = selectionEnabled;
			adapter.notifyDataSetChanged();
		}
		if (adapter.columnCount != columns) {
			adapter.columnCount = columns;
			if (adapter.viewMode == ViewMode.GRID && adapter.groupType != RetentionPeriod.NONE) {
				adapter.buildItems();
				adapter.notifyDataSetChanged();
			}
		}
		new ArrayList<>();
		// These fields are reset on every setup, so filter, search and group values set through
		// their setters before setup are replaced here without reaching the adapter.
		latestSearchString = "";
		filterType = MediaFilterType.ALL;
		groupType = RetentionPeriod.NONE;
		endReached = false;
		allLoaded = false;
		loaded = false;
		// attachmentIds takes precedence over chat when both are set.
		if (attachmentIds != null) {
			sourceType = 1;
		} else if (chat != null) {
			sourceType = 2;
		} else {
			sourceType = 3;
		}

		// thumbnailWidth must be known before updateColumns, which divides the width by it.
		thumbnailWidth = context2.getResources().getDimensionPixelSize(
				DimenIds.attachment_thumbnail_target_width);
		updateColumns(viewWidth);
	}

	public final void updatePlaceholder() {
		if (adapter == null)
			return;
		if (!adapter.attachments.isEmpty()) {
			showList();
		} else {
			// True only when hiddenAttachments is empty too, so the placeholder text separates an
			// empty source from one whose items all sit in the hidden list.
			boolean showAddAsDomain = adapter.attachments.isEmpty() && adapter.hiddenAttachments.isEmpty();

			// Check if account is active
			final ApiClient client = this.client;
			// Defaults to active when there is no client or account, so the document placeholder
			// is shown.
			boolean companyActive = true;
			if (client != null) {
				final Account account = client.getCurrentAccount();
				if (account != null)
					companyActive = account.getCompanyActive();
			}

			if (this.placeholder == null) {
				placeholder = new ListPlaceholder(context);
				placeholder.setId(View.generateViewId());
			}

			if (companyActive) {
				placeholder.setImage(DrawableIds.placeholder_document);
				if (showAddAsDomain)
					placeholder.setText(StringResourceIds.hash_bbe3e58fe992284963be5fbcf69b198d);
				else
					placeholder.setText(StringResourceIds.hash_cfe38e2c10f67570961a436cfe13dd9a);
				placeholder.setButton(-1);
			} else {
				placeholder.setImage(-1);
				placeholder.setText(StringResourceIds.hash_1dd0d64a964d60d2c69b7a72ccf1ccb0);
				placeholder.setButton(-1);
			}

			// The placeholder is added only when it is not already a child; the layout params that
			// addView assigned are then widened to fill this view.
			if (placeholder.getParent() != this) {
				addView(placeholder);
				final LayoutParams placeholderParams = (LayoutParams) placeholder
						.getLayoutParams();
				placeholderParams.width = LayoutParams.MATCH_PARENT;
				placeholderParams.height = LayoutParams.MATCH_PARENT;
			}
			// After this step, of the placeholder and the list only the placeholder is a child;
			// showList does the reverse swap.
			if (listView != null && listView.getParent() == this)
				removeView(listView);
		}
	}

	public final void updateListView() {
		if (adapter == null)
			return;
		if (viewType == null)
			return;
		final AbsListView oldListView = listView;
		// Stays true unless the current view is already the needed kind, in which case that view
		// and its scroll position are kept.
		boolean needs_update = true;
		if (viewType == ViewMode.GRID) {
			if (listView == null || !(listView instanceof GridView))
				needs_update = true;
			else
				needs_update = false;
			if (needs_update) {
				int padding = context.getResources().getDimensionPixelSize(DimenIds.default_padding);
				GridView gridView = new GridView(context);
				gridView.setNumColumns(columns);
				gridView.setAdapter(adapter);
				gridView.setPadding(padding, padding, padding, padding);
				gridView.setOnScrollListener(this);
				listView = gridView;
			}
		} else if (viewType == ViewMode.LIST) {
			if (listView == null || !(listView instanceof CustomListView))
				needs_update = true;
			else
				needs_update = false;
			if (needs_update) {
				CustomListView customListView = new CustomListView(context);
				customListView.setHorizontalFadingEdgeEnabled(false);
				customListView.setVerticalFadingEdgeEnabled(false);
				customListView.setOverScrollMode(OVER_SCROLL_NEVER);
				customListView.setCacheColorHint(
						TextUtil.getColorCompat(context.getResources(), ColorResources.list_background));
				customListView.setDividerHeight(0);
				customListView.setAdapter(adapter);
				customListView.setOnScrollListener(this);
				listView = customListView;
			}
		}

		if (needs_update) {
			listView.setId(View.generateViewId());

			if (oldListView != null)
				removeView(oldListView);
			addView(listView);

			// If the indicator is a child, the new list is laid out below it, as
			// loadMoreAttachments does for a first page; otherwise the list fills the whole view.
			boolean loading_indicator_over_list = false;
			if (loadingIndicator != null && loadingIndicator.getParent() == this)
				loading_indicator_over_list = true;

			LayoutParams listParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			if (loading_indicator_over_list) {
				listParams.addRule(ALIGN_PARENT_BOTTOM);
				listParams.addRule(BELOW, loadingIndicator.getId());
			} else {
				listParams.addRule(ALIGN_PARENT_TOP);
				listParams.addRule(ALIGN_PARENT_BOTTOM);
			}
			listView.setLayoutParams(listParams);
		}
	}

	public final void showList() {
		// Precondition: listView exists, so updateListView must have run with a GRID or LIST
		// viewType.
		if (placeholder != null && placeholder.getParent() == this)
			removeView(placeholder);
		if (listView.getParent() != this)
			addView(listView);
	}

	/**
	 * Returns null, not an empty array, when there is no adapter or nothing is loaded; the ids
	 * follow the adapter's current order.
	 */
	public long[] getAttachmentIds() {
		if (adapter == null)
			return null;
		final List<Attachment> attachments = adapter.attachments;
		if (attachments.isEmpty())
			return null;
		final long[] ids = new long[attachments.size()];
		int count = 0;
		for (final Attachment attachment : attachments) {
			ids[count++] = attachment.getId();
		}
		return ids;
	}

	public int getFirstVisiblePosition() {
		if (listView != null) {
			return listView.getFirstVisiblePosition();
		}
		return -1;
	}

	public List<Attachment> getSelectedAttachments() {
		// A new list, so callers can change it without touching the adapter's selection.
		final List<Attachment> selectedAttachments = new ArrayList<>();
		if (adapter != null) {
			selectedAttachments.addAll(adapter.selectedAttachments);
		}
		return selectedAttachments;
	}

	public ViewMode getViewType() {
		return viewType;
	}

	public final void reloadAttachments() {
		if (context == null)
			return;
		if (adapter == null)
			return;
		// Makes sure a list view exists and replaces the placeholder before the adapter is emptied
		// and refilled.
		updateListView();
		showList();
		// All four adapter collections are cleared, so the selection is rebuilt from selectedIds
		// rather than kept.
		adapter.items.clear();
		adapter.attachments.clear();
		adapter.hiddenAttachments.clear();
		adapter.selectedAttachments.clear();
		adapter.notifyDataSetChanged();
		// Fixed ids load synchronously. Ids missing from the database are skipped, a duplicate id
		// is added once, and the filter is applied after each addition.
		if (sourceType == 1) {
			for (final long attachmentId : attachmentIds) {
				final Attachment attachment = DatabaseManager.getInstance().getAttachment(
                        attachmentId);
				if (attachment == null)
					continue;
				if (!adapter.attachments.contains(attachment)) {
					adapter.attachments.add(attachment);
					adapter.applyFilter();
				}
				// A loaded attachment is selected again if its id is in selectedIds; for example,
				// ids {5, 9} with selectedIds {9} select only attachment 9.
				if (selectionEnabled && selectedIds != null) {
					for (final long selectedId : selectedIds) {
						if (attachment.getId() == selectedId) {
							if (!adapter.selectedAttachments.contains(attachment)) {
								adapter.selectedAttachments.add(attachment);
							}
							break;
						}
					}
				}
			}
		} else if (sourceType == 2) {
			// Paged sources restart from page 0 with both done flags cleared, then fetch the first
			// page.
			page = 0;
			allLoaded = false;
			loaded = false;
			loadMoreAttachments();
		} else if (sourceType == 3){
			page = 0;
			allLoaded = false;
			loaded = false;
			loadMoreAttachments();
		}
	}

	public final void removeAttachmentsByReference(final String reference) {
		if (adapter == null)
			return;
		// Matches are collected first and removed in a second loop, so each list is not changed
		// while it is being iterated. reference is dereferenced and must be non-null.
		final List<Attachment> matches = new ArrayList<>();
		for (final Attachment attachment : adapter.attachments) {
			if (reference.equals(attachment.getMessageReferenceId()) && !matches.contains(attachment))
				matches.add(attachment);
		}
		for (final Attachment attachment : matches)
			adapter.attachments.remove(attachment);
		matches.clear();
		for (final Attachment attachment : adapter.hiddenAttachments) {
			if (reference.equals(attachment.getMessageReferenceId()) && !matches.contains(attachment))
				matches.add(attachment);
		}
		for (final Attachment attachment : matches)
			adapter.hiddenAttachments.remove(attachment);
		// Resorts and rebuilds after the removal, then shows the placeholder if the adapter became
		// empty.
		adapter.sortAndRebuild();
		updatePlaceholder();
	}

	public final void scrollToPosition(final int position, final int offset) {
		if (listView != null) {
			if (listView instanceof CustomListView) {
				final CustomListView customListView = (CustomListView) listView;
				customListView.scrollToPositionFromTop(position, offset);
			} else if (listView instanceof GridView) {
				((GridView) listView).setSelectionFromTop(position, offset);
			}
		}
	}

	public void setFilterType(final MediaFilterType filterType2) {
		if (filterType == filterType2)
			return;
		filterType = filterType2;
		if (adapter == null)
			return;
		if (adapter.filterType != filterType2) {
			adapter.filterType = filterType2;
			adapter.applyFilter();
		}
		// A paged source that is not fully loaded and has no load running is reloaded from the
		// first page; otherwise only the placeholder is refreshed to match the filtered adapter.
		if ((sourceType == 2 || sourceType == 3) 
				&& !allLoaded && loadingThread == null) {
			reloadAttachments();
		} else {
			updatePlaceholder();
		}
	}

	public final void updateColumns(int viewWidth) {
		// Integer division of the width by the thumbnail width, clamped to at least 1: 1080 px
		// over 300 px gives 3 columns, while 200 px gives 0 and so 1.
		columns = viewWidth / thumbnailWidth;
		if (columns < 1)
			columns = 1;
		if (adapter != null) {
			if (adapter.columnCount != columns) {
				adapter.columnCount = columns;
				// Only a grouped grid rebuilds its items on a column change; other modes just take
				// the new count.
				if (adapter.viewMode == ViewMode.GRID && adapter.groupType != RetentionPeriod.NONE) {
					adapter.buildItems();
					adapter.notifyDataSetChanged();
				}
			}
		}
		// An existing grid gets the count directly, and invalidateViews redraws its children with
		// it.
		if (listView != null && listView instanceof GridView) {
			final GridView gridView = (GridView) listView;
			gridView.setNumColumns(columns);
			gridView.invalidateViews();
		}
	}

	public void setGroupType(final RetentionPeriod groupType2) {
		if (groupType == groupType2)
			return;
		groupType = groupType2;
		if (adapter == null)
			return;
		if (adapter.groupType != groupType2) {
			adapter.groupType = groupType2;
			adapter.buildItems();
			adapter.notifyDataSetChanged();
		}
	}

	public void setLatestSearchString(final String latestSearchString2) {
		if (latestSearchString != null && latestSearchString.equals(latestSearchString2))
			return;
		latestSearchString = latestSearchString2;
		if (adapter == null)
			return;
		// filterText is replaced and the filter rerun only when the text differs, but the
		// placeholder is refreshed either way.
		if (adapter.filterText == null || !adapter.filterText.equals(latestSearchString2)) {
			adapter.filterText = latestSearchString2;
			adapter.applyFilter();
		}
		updatePlaceholder();
	}

	public void setSortType(final SortOrder sortType2) {
		if (sortType == sortType2)
			return;
		sortType = sortType2;
		if (adapter == null)
			return;
		if (adapter.sortOrder != sortType2) {
			adapter.sortOrder = sortType2;
			adapter.sortAndRebuild();
		}
		// A partly loaded paged source is fetched again from page 0 after a sort change; fixed ids
		// are only resorted locally.
		if ((sourceType == 2 || sourceType == 3) &&
				!allLoaded) {
			reloadAttachments();
		}
	}

	@Override
	public final void onScroll(final AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount) {
		// The list is at its end when the first visible index plus the visible count equals the
		// total, e.g. 10 + 5 of 15. The first arrival sets the latch and loads. While the list is
		// still at the end, firstVisibleItem 0 means every item fits on screen, so each callback
		// asks again and the guards in loadMoreAttachments prevent overlapping loads.
		if (visibleItemCount + firstVisibleItem == totalItemCount) {
			if (!endReached) {
				endReached = true;
				if (sourceType == 2 || sourceType == 3) {
					loadMoreAttachments();
				}
			} else if (firstVisibleItem == 0) {
				if (sourceType == 2 || sourceType == 3) {
					loadMoreAttachments();
				}
			}
		} else if (endReached) {
			endReached = false;
		}
	}

	@Override
	public final void onScrollStateChanged(final AbsListView view, final int scrollState) {

	}

	public void setViewType(final ViewMode viewType2) {
		if (viewType == viewType2)
			return;
		// Swaps the list view kind first, then rebuilds the adapter items for the new mode and
		// refreshes the placeholder.
		viewType = viewType2;
		updateListView();
		if (adapter == null)
			return;
		adapter.viewMode = viewType2;
		adapter.buildItems();
		adapter.notifyDataSetChanged();
		updatePlaceholder();
	}

	public final void loadMoreAttachments() {
		// Each of these guards returns without loading: already complete, a load running, no
		// client, no account or no adapter. An inactive company shows the placeholder instead.
		if (allLoaded)
			return;
		if (loadingThread != null)
			return;
		final ApiClient client = this.client;
		if (client == null)
			return;
		final Account account = client.getCurrentAccount();
		if (account == null)
			return;
		if (!account.getCompanyActive()) {
			updatePlaceholder();
			return;
		}
		if (adapter == null)
			return;
		// page 0 means the first load, with the indicator at the top and the list below it; later
		// pages put the indicator at the bottom with the list above it.
		boolean first = page == 0;

		if (loadingIndicator == null) {
			loadingIndicator = new ThemedProgressBar(context);
			loadingIndicator.setDrawOffColor(false);
			loadingIndicator.setIndeterminate(true);
			loadingIndicator.setId(View.generateViewId());
		}

		final int indicatorHeight = context.getResources().getDimensionPixelSize(DimenIds.list_loading_indicator_height);
		if (loadingIndicator.getParent() != this)
			addView(loadingIndicator);
		LayoutParams indParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, indicatorHeight);
		if (first)
			indParams.addRule(ALIGN_PARENT_TOP);
		else
			indParams.addRule(ALIGN_PARENT_BOTTOM);
		indParams.addRule(CENTER_HORIZONTAL);

		loadingIndicator.setLayoutParams(indParams);

		if (listView != null && listView.getParent() == this) {
			LayoutParams listParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			if (first) {
				listParams.addRule(ALIGN_PARENT_BOTTOM);
				listParams.addRule(BELOW, loadingIndicator.getId());
			} else {
				listParams.addRule(ALIGN_PARENT_TOP);
				listParams.addRule(ABOVE, loadingIndicator.getId());
			}
			listView.setLayoutParams(listParams);
		}

		// loadingThread is set before the thread starts and blocks further loads until it is
		// cleared; resetLayout undoes the indicator placement.
		loadingThread = new Thread(new TaskRunnable(21, this, account));
		loadingThread.start();
	}

	/**
	 * Takes the indicator out and gives the list its full height again; nothing happens when no
	 * indicator was ever created.
	 */
	public static void resetLayout(AttachmentList list) {
		if (list.loadingIndicator != null) {
			if (list.loadingIndicator.getParent() == list) {
				list.removeView(list.loadingIndicator);
			}
			if (list.listView != null && list.listView.getParent() == list) {
				LayoutParams listParams = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				listParams.addRule(ALIGN_PARENT_TOP);
				listParams.addRule(ALIGN_PARENT_BOTTOM);
				list.listView.setLayoutParams(listParams);
			}
		}
	}

	@Override
	public final void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The column count follows the new width on every resize.
		updateColumns(w);
	}
}
