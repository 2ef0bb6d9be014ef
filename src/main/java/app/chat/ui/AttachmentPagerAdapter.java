/*
 * A ViewPager adapter that shows one page per attachment in the attachments list. Each page is a
 * RelativeLayout filled with the shared background colour and holding an AttachmentGridView that
 * fills it. The views map ties each attachment to its grid view. instantiateItem fills the map and
 * destroyItem drops the entry whose grid view sits in the page being removed. sortAttachments
 * reorders the list by sortOrder and then notifies the pager, so page positions follow the new
 * order.
 */
package app.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.rensator.android.library.model.Attachment;
import com.rensator.messenger.ViewMediaActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import app.ui.ColorResources;
import app.ui2.AttachmentGridView;
import app.sort.SortComparator;
import app.text.TextUtil;

import app.model.SortOrder;
import app.pager.PagerAdapterBase;

public final class AttachmentPagerAdapter
        extends PagerAdapterBase
{
    /**
     * Page data, where the list index is the page position; a null entry or an out-of-range
     * position gives a page with only the background.
     */
    public final ArrayList attachments;
    public final int background;
    public final Context context;
    /**
     * Keyed by attachment, so a second equal attachment replaces the earlier entry's grid view.
     */
    public final HashMap views;
    /**
     * Starts as DATE_DESCENDING; only sortAttachments reads it, so a change takes effect on the
     * next sort.
     */
    public SortOrder sortOrder;

    public AttachmentPagerAdapter(ViewMediaActivity viewMediaActivity)
    {
        context = viewMediaActivity;
        attachments = new ArrayList();
        views = new HashMap();
        Resources resources = viewMediaActivity.getResources();
        int i = ColorResources.black;
        // The colour is resolved once here and reused for every page.
        background = TextUtil.getColorCompat(resources, i);
        sortOrder = SortOrder.DATE_DESCENDING;
    }

    @Override 
    public final void destroyItem(ViewGroup viewGroup, int i, Object obj)
    {
        ViewPager viewPager = (ViewPager) viewGroup;
        // The entry is found by the page's own view, since positions may have moved after a sort.
        // The page view is removed from the pager in every case.
        Iterator it = views.values().iterator();
        while(it.hasNext()){
            // A grid view's parent is the page layout it was added to, so a match means the entry
            // belongs to the page passed in as obj.
            if(((View) it.next()).getParent() == obj)
                it.remove();
        }
        viewPager.removeView((View) obj);
    }

    @Override 
    public final int getCount()
    {
        return attachments.size();
    }

    @Override 
    public final Object instantiateItem(ViewGroup viewgroup, int i)
    {
        Context context = this.context;
        // The page root is created and added to the pager even when no attachment is shown, so
        // every position returns a real view for isViewFromObject.
        RelativeLayout intent = new RelativeLayout(context);
        intent.setBackgroundColor(background);
        int resId = View.generateViewId();
        intent.setId(resId);
        Attachment attachment = null;
        if(i >= 0){
            if(i < attachments.size()){
                attachment = (Attachment) attachments.get(i);
                if(attachment != null)
                {
                    AttachmentGridView gridView = new AttachmentGridView(context);
                    gridView.setAttachment(attachment);
                    gridView.setOnLongClickListener(new LongClickListener(this, 1));
                    int resId2 = View.generateViewId();
                    gridView.setId(resId2);
                    intent.addView(gridView);
                    RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
                    // -1 is MATCH_PARENT; the cast works because addView has already given the
                    // child default RelativeLayout params.
                    layoutparams.width = -1;
                    layoutparams.height = -1;
                    views.put(attachment, gridView);
                    // A context menu is registered only when the context is an Activity; otherwise
                    // a long press reaches only the listener set above.
                    if(context instanceof Activity) {
                        ((Activity) context).registerForContextMenu(gridView);
                    }
                }
            }
        }
        viewgroup.addView(intent);
        return intent;
    }

    @Override 
    public final boolean isViewFromObject(View view, Object obj)
    {
        // The page root layout is itself the key object, so a view matches only its own page.
        return view == obj;
    }

    public final void sortAttachments()
    {
        // An empty list skips the sort, but the pager is still notified.
        if(!attachments.isEmpty())
            Collections.sort(attachments, new SortComparator(sortOrder, 2));
        notifyDataSetChanged();
    }
}
