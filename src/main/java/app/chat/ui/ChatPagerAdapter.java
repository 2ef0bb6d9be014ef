/*
 * Supplies ViewPager pages for an emoji picker. Page 0 is a grid from EmojiAdapter's constructor
 * without a category, and each later page shows one category from EmojiCatalog, so there is one
 * page more than there are categories. Each page is a new GridView that instantiateItem adds to
 * the container and destroyItem removes. firstGrid and firstPageDirty let getItemPosition ask the
 * pager to rebuild page 0.
 */
package app.chat.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import callbacks.ChatSelectionListener;
import app.emoji.EmojiCatalog;
import app.pager.PagerAdapterBase;
import app.ui.ChatBaseActivity;
import app.ui2.EmojiPanel;

public final class ChatPagerAdapter extends PagerAdapterBase
{
    public final Activity activity;

    public final EmojiPanel pageConfig;

    public final ChatSelectionListener selectListener;

    public GridView firstGrid;
    /**
     * Any non-zero value marks page 0 for rebuilding.
     */
    public int firstPageDirty;

    public final int columns;

    public final EmojiCatalog chatCache;

    public ChatPagerAdapter(ChatBaseActivity activity, EmojiPanel pageConfig, ChatSelectionListener selectListener, int columns)
    {
        this.activity = activity;
        this.pageConfig = pageConfig;
        this.selectListener = selectListener;
        this.columns = columns;
        this.firstPageDirty = 0;
        this.chatCache = EmojiCatalog.getInstance(activity);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount()
    {
        // Categories are built the first time the count is asked for.
        if(chatCache.categories == null)
            chatCache.buildCategories();

        return chatCache.categories.size() + 1;
    }

    @Override
    public int getItemPosition(Object object)
    {
        if(object == firstGrid)
        {
            // -2 and -1 are PagerAdapter's POSITION_NONE and POSITION_UNCHANGED. The first makes
            // the pager destroy and re-create page 0; the second keeps the page.
            if(firstPageDirty != 0)
                return -2;
            else
                return -1;
        }
        return -1;
    }

    @Override
    public boolean isViewFromObject(View view,Object object)
    {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        final GridView gridView = new GridView(activity);
        gridView.setNumColumns(columns);
        gridView.setId(View.generateViewId());

        if(position == 0)
        {
            gridView.setAdapter(new EmojiAdapter(activity, pageConfig, selectListener));
            firstGrid = gridView;
        }
        else
        {
            // Page n maps to category index n - 1. An index outside categories2 leaves category at
            // its initial value instead of throwing.
            final int index = position - 1;

            String category = "";

            if(index > -1 && index < chatCache.categories2.size())
                category = (String) chatCache.categories2.get(index);

            gridView.setAdapter(new EmojiAdapter(activity, pageConfig, selectListener, category));
        }

        container.addView(gridView);

        // The layout params are read after addView, once the container has given the grid its
        // params, and are set to fill the page.
        ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        return gridView;
    }
}
