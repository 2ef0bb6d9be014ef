/*
 * Supplies the emoji cells for a grid, taken either from recorded usage counts or from one
 * category of the emoji catalog. The usage constructor reads every row of the uses table, orders
 * the rows with SortComparator kind 0, and keeps only the emoji strings. The category constructor
 * takes the catalog's list for one category and builds the categories first if needed. getView
 * creates a new EmojiImageView on each call and adds a long-click popup only for the usage list.
 */
package app.chat.ui;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ui.DimenIds;

import app.emoji.EmojiCatalog;
import app.ui2.EmojiImageView;
import app.ui2.EmojiPanel;
import stats.EmojiUsage;
import callbacks.ChatSelectionListener;

public final class EmojiAdapter extends BaseAdapter {

	public final Activity activity;
	public final List<CharSequence> emojis;
	public final EmojiPanel emojiPanel;
	public final ChatSelectionListener callback;
	public final boolean longClickEnabled;

	public final int emojiSize;
	public final int padding;

	public EmojiAdapter(final Activity activity, final EmojiPanel emojiPanel,
			final ChatSelectionListener callback) {
		super();
		this.activity = activity;
		this.emojiPanel = emojiPanel;
		this.callback = callback;

		// The catalog instance is requested before EmojiCatalog.database is read; when database is
		// null, the usage list is empty.
		EmojiCatalog.getInstance(activity);

		// Read the usage records from the last row back to the first
		final ArrayList<EmojiUsage> records = new ArrayList<>();
		final SQLiteDatabase database = EmojiCatalog.database;
		if(database != null) {
			final Cursor cursor = database.query("uses", EmojiCatalog.COLUMNS, null, null, null, null, "count");
			// On an empty result moveToLast fails and isBeforeFirst is already true, so the loop
			// reads nothing.
			cursor.moveToLast();
			while(!cursor.isBeforeFirst()) {
				records.add(EmojiCatalog.cursorToRecord(cursor));
				cursor.moveToPrevious();
			}
			cursor.close();
		}
		// Collections.sort is stable and kind 0 orders by ascending count, so the final list runs
		// from lowest to highest count, and only ties keep the reverse order in which rows were
		// read.
		Collections.sort(records, new SortComparator(this));

		this.emojis = new ArrayList<>();
		for(final EmojiUsage record : records) {
			this.emojis.add(record.emoji);
		}
		this.longClickEnabled = true;

		this.emojiSize = activity.getResources().getDimensionPixelSize(DimenIds.emoji_view_size);
		this.padding = activity.getResources().getDimensionPixelSize(DimenIds.half_default_padding);
	}

	public EmojiAdapter(final Activity activity, final EmojiPanel emojiPanel,
			final ChatSelectionListener callback, final String category) {
		super();
		this.activity = activity;
		this.emojiPanel = emojiPanel;
		this.callback = callback;

		final EmojiCatalog emojiCatalog = EmojiCatalog.getInstance(activity);
		if(emojiCatalog.categories == null) {
			emojiCatalog.buildCategories();
		}

		// This is the catalog's own list for the category; if it is null, getCount reports 0.
		this.emojis = (List) emojiCatalog.categories.get(category);
		this.longClickEnabled = false;

		this.emojiSize = activity.getResources().getDimensionPixelSize(DimenIds.emoji_view_size);
		this.padding = activity.getResources().getDimensionPixelSize(DimenIds.half_default_padding);
	}

	@Override
	public int getCount() {
		return this.emojis != null ? this.emojis.size() : 0;
	}

	@Override
	public Object getItem(final int position) {
		return null;
	}

	@Override
	public long getItemId(final int position) {
		return 0;
	}

	@Override
	public View getView(final int position, final View view, final ViewGroup parent) {
		final Activity context = this.activity;

		if(position < 0 || position >= this.emojis.size()) {
			final View emptyView = new View(context);
			emptyView.setId(View.generateViewId());
			return emptyView;
		}
		// The view argument is never reused; each call binds a new view.
		final String emojiChars = (String) this.emojis.get(position);
		final EmojiImageView emojiView = new EmojiImageView(context);
		emojiView.bind(emojiChars, true);
		emojiView.setEmojiPanel(this.emojiPanel);
		emojiView.setCallback(this.callback);
		emojiView.setPadding(this.padding, this.padding, this.padding, this.padding);
		emojiView.setId(View.generateViewId());
		emojiView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.emojiSize));
		// Only the usage-based constructor enables this, and kind 0 makes LongClickListener open
		// the emoji menu for this adapter.
		if(this.longClickEnabled) {
			emojiView.setOnLongClickListener(new LongClickListener(this, 0));
		}
		return emojiView;
	}
}
