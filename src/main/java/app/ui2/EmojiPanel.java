/*
 * Popup emoji picker. The layout has a divider, then a row of tabs, then a ViewPager of emoji
 * pages fed by ChatPagerAdapter. The first tab is for recently used emojis, followed by one tab
 * per category and a final erase button. Most state is static, so building a new panel replaces
 * what an earlier one set. showAtLocation opens the catalog's writable database, which onSelected
 * and onEmojiRemoved use to count uses in the "uses" table. Without it, selections still reach the
 * listener but no use is recorded. dismiss closes the catalog.
 */
package app.ui2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.rensator.android.library.R;

import app.ui.ChatBaseActivity;
import app.ui.ColorResources;
import app.ui.DimenIds;
import app.ui.DrawableIds;
import app.emoji.EmojiCatalog;
import app.text.TextUtil;
import app.chat.ui.ChatPagerAdapter;
import stats.EmojiUsage;
import app.pager.PageSelectionListener;
import callbacks.ChatSelectionListener;

public final class EmojiPanel extends PopupWindow implements PageSelectionListener, ChatSelectionListener {

    /**
     * Index of the highlighted tab, kept in step with the pager page by onPageSelected.
     */
    public static int selectedTab;
    public static EmojiCatalog emojiStore;
    /**
     * Entry 0 is the recents tab, and entry i ≥ 1 is category i - 1; the erase button is not in
     * this array.
     */
    public static ImageView[] tabViews;
    /**
     * Static, so the line this.listener = listener in the constructor sets this shared field, and
     * a newer panel replaces it.
     */
    public static ChatSelectionListener listener;
    public static RelativeLayout container;
    public static ViewPager pager;
    public static ChatPagerAdapter pagerAdapter;

    public PanelPopup dialog;

    public EmojiPanel(final ChatBaseActivity context, int width, int height, ChatSelectionListener listener) {
        // The popup starts with no content and is not focusable; the container becomes its content
        // once it is fully built.
        super((View) null, width, height, false);

        emojiStore = EmojiCatalog.getInstance(context);

        container = new RelativeLayout(context);
        container.setBackgroundColor(TextUtil.getColorCompat(context.getResources(), ColorResources.activity_background));

        final View divider = new View(context);
        divider.setBackgroundColor(TextUtil.getColorCompat(context.getResources(), ColorResources.divider));
        divider.setId(View.generateViewId());
        container.addView(divider);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) divider.getLayoutParams();
        params.height = context.getResources().getDimensionPixelSize(DimenIds.divider_size);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        int tabSize = context.getResources().getDimensionPixelSize(DimenIds.emoji_panel_tab_height);

        int padding = context.getResources().getDimensionPixelSize(DimenIds.default_padding);

        final LinearLayout tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        tabs.setId(View.generateViewId());
        container.addView(tabs);
        params = (RelativeLayout.LayoutParams) tabs.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, divider.getId());
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = tabSize;

        // Categories are built lazily and then kept on the shared catalog.
        if (emojiStore.categories == null) {
            emojiStore.buildCategories();
        }
        // One tab per category, plus the first tab for recently used emojis
        tabViews = new ImageView[emojiStore.categories.size() + 1];

        for (int i = 0; i < tabViews.length; i++) {
            ImageView tab = new ImageView(context);
            tab.setBackgroundResource(DrawableIds.white_tab);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new TabClickListener(i));
            tabViews[i] = tab;
            tabs.addView(tab);
            LinearLayout.LayoutParams tabParams = (LinearLayout.LayoutParams) tab.getLayoutParams();
            tabParams.weight = 1;
            tabParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            tabParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

            if (i == 0) {
                tab.setImageResource(R.drawable.emoji_1f552);
            } else {
                int index = i - 1;
                String category;
                // The icon name comes from categories2 while the tab count comes from categories.
                // Any tab whose index is outside categories2 gets an empty name and so takes the
                // fallback icon.
                if (index > -1 && index < emojiStore.categories2.size()) {
                    category = (String) emojiStore.categories2.get(index);
                } else {
                    category = "";
                }
                // Each known category name gets its own icon; any other name gets the last,
                // generic one.
                if (category.equals("symbols")) {
                    tab.setImageResource(R.drawable.emoji_1f523);
                } else if (category.equals("objects")) {
                    tab.setImageResource(R.drawable.emoji_1f514);
                } else if (category.equals("activity")) {
                    tab.setImageResource(R.drawable.emoji_1f3c0);
                } else if (category.equals("nature")) {
                    tab.setImageResource(R.drawable.emoji_1f338);
                } else if (category.equals("people")) {
                    tab.setImageResource(R.drawable.emoji_1f604);
                } else if (category.equals("travel")) {
                    tab.setImageResource(R.drawable.emoji_2708);
                } else if (category.equals("flags")) {
                    tab.setImageResource(R.drawable.emoji_1f1f3_1f1f1);
                } else if (category.equals("food")) {
                    tab.setImageResource(R.drawable.emoji_1f34e);
                } else {
                    tab.setImageResource(R.drawable.emoji_26a0);
                }
            }
        }
        // The first tab is highlighted to match selectedTab = 0 and the pager's starting page.
        tabViews[0].setSelected(true);

        ImageView erase = new ImageView(context);
        erase.setBackgroundResource(DrawableIds.white_button);
        erase.setImageResource(DrawableIds.icon_char_erase);
        erase.setPadding(padding, padding, padding, padding);
        // Because the erase button is not stored in tabViews, page changes never highlight it.
        erase.setOnClickListener(new DialogClickListener(5));
        tabs.addView(erase);
        LinearLayout.LayoutParams eraseParams = (LinearLayout.LayoutParams) erase.getLayoutParams();
        eraseParams.weight = 1;
        eraseParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        eraseParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        pager = new ViewPager(context);
        container.addView(pager);

        params = (RelativeLayout.LayoutParams) pager.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, tabs.getId());
        // The pager takes all the space from below the tabs down to the bottom of the popup.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        selectedTab = 0;
        setContentView(container);
        this.listener = listener;

        pager.b(this);

        int size = context.getResources().getDimensionPixelSize(DimenIds.emoji_view_size);
        // Integer division gives the number of whole cells per row; for example, width 1080 and
        // cell size 120 give 9 columns.
        int columns = width / size;
        // The panel is passed twice, once for each listener role the adapter needs.
        pagerAdapter = new ChatPagerAdapter(context, this, this, columns);
        pager.setAdapter(pagerAdapter);

        setAnimationStyle(0);
    }

    @Override
    public void onPageScrollStarted() {
        //Do nothing
    }

    @Override
    public void onPageScrollEnded() {
        //Do nothing
    }

    @Override
    public void onPageSelected(int position) {
        // Bounds checks keep a stale or out-of-range position from throwing; the new tab is
        // highlighted before the old one is cleared.
        if (position > -1 && position < tabViews.length)
            tabViews[position].setSelected(true);
        if (selectedTab > -1 && selectedTab < tabViews.length)
            tabViews[selectedTab].setSelected(false);
        selectedTab = position;

        pagerAdapter.firstPageDirty = position;
    }

    @Override
    public void dismiss() {
        // The popup is removed first, then any open sub-dialog, then the catalog is closed.
        super.dismiss();

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        emojiStore.close();
    }

    @Override
    public void onSelected(String unicode) {
        // The listener is told about the emoji before any database work, so it is notified even
        // when no database is open.
        this.listener.onSelected(unicode);

        // Save usage of emoji
        SQLiteDatabase database = EmojiCatalog.database;
        if (database != null) {
            Cursor cursor = database.query("uses", EmojiCatalog.COLUMNS, "emoji = ?",
                    new String[]{String.valueOf(unicode)}, null, null, null);
            // An existing row has its count increased and written back by id, so a count of 3
            // becomes 4.
            if (cursor.moveToFirst()) {
                EmojiUsage usage = EmojiCatalog.cursorToRecord(cursor);
                usage.count += 1L;
                ContentValues values = new ContentValues();
                values.put("count", Long.valueOf(usage.count));
                EmojiCatalog.database.update("uses", values, "id = " + usage.id, null);
            } else if (EmojiCatalog.database != null) {
                ContentValues values = new ContentValues();
                values.put("emoji", unicode);
                values.put("count", Long.valueOf(1L));
                long insertId = EmojiCatalog.database.insert("uses", null, values);
                Cursor inserted = EmojiCatalog.database.query("uses", EmojiCatalog.COLUMNS, "id = " + insertId, null, null, null, null);
                inserted.moveToFirst();
                EmojiCatalog.cursorToRecord(inserted);
                inserted.close();
            }
            // The lookup cursor is closed after both branches.
            cursor.close();
        }

        // The pages are refreshed so the recents page reflects the new counts.
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onEmojiRemoved(String unicode) {
        SQLiteDatabase database = EmojiCatalog.database;
        if (database != null) {
            // Every usage row for this emoji is deleted, so it drops out of the recents page.
            database.delete("uses", "emoji = ?", new String[]{String.valueOf(unicode)});
        }

        pagerAdapter.notifyDataSetChanged();
    }

    public void onPanelHidden() { }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);

        // Open a writable database
        EmojiCatalog.database = emojiStore.getWritableDatabase();

        SQLiteDatabase database = EmojiCatalog.database;
        boolean hasUsage = false;
        if (database != null) {
            Cursor cursor = database.query("uses", EmojiCatalog.COLUMNS, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    hasUsage = true;
                }
                cursor.close();
            }
        }

        // With no usage rows the recents page would be empty, so the pager starts on page 1, the
        // first category.
        if (!hasUsage) {
            pager.setCurrentItem(1);
        }
    }
}
