/*
 * Builds the two pages of an attachment picker for a ViewPager, each page a vertical stack of rows
 * holding three equal-width buttons. Page 0 gets six attachment types, which fill two full rows.
 * Page 1 gets a single file button, padded with two blank cells and one empty row so it keeps the
 * same size as on page 0. Every button's click goes to an AttachmentClickListener built from the
 * constant 7, this adapter and the button's type. getItemPosition reports every page as changed,
 * so any data-set notification throws away both pages and builds them again.
 */
package app.chat.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.rensator.messenger.components.ChatView;

import app.dispatch.AttachmentClickListener;
import app.pager.PagerAdapterBase;
import app.text.TextUtil;
import app.ui.AttachType;
import app.ui.ChatBaseActivity;
import app.ui.ColorResources;
import app.ui2.SpecialInputButton;

public final class AttachPagerAdapter extends PagerAdapterBase {

    /**
     * The activity given to the constructor; every page, row, button and blank view is created
     * with it.
     */
    public final Context context;
    public final ChatView chatView;

    public AttachPagerAdapter(ChatBaseActivity activity, ChatView chatView) {
        this.context = activity;
        this.chatView = chatView;
    }

    @Override
    public int getCount() {
        // Fixed at two pages, so instantiateItem is only asked for positions 0 and 1.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the page layout itself, so identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {

        // Root of one page: a vertical LinearLayout whose child rows share its height.
        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundColor(TextUtil.getColorCompat(context.getResources(), ColorResources.panel_background));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setId(View.generateViewId());

        // itemsPerRow decides how many blank cells pad the last row, and rows is the minimum
        // number of rows a page is padded to; the wrap test below uses the literal 3.
        final int itemsPerRow = 3;
        final int rows = 2;

        AttachType[] buttonTypes = null;
        // The first row is created before any button, so a position with no button types still
        // gets one empty row.
        LinearLayout row = addRow(layout);

        if(position == 0) {
            // Six types give indices 0 to 5, which wrap into two rows of three.
            buttonTypes = new AttachType[]{
                    AttachType.ATTACH_GALLERY,
                    AttachType.ATTACH_LOCATION,
                    AttachType.ATTACH_PHOTO,
                    AttachType.ATTACH_VOICE,
                    AttachType.ATTACH_VIDEO,
                    AttachType.CONFIGURE_LIFESPAN,
            };
        }
        else if(position == 1) {
            buttonTypes = new AttachType[]{AttachType.ATTACH_FILE};
        }

        if(buttonTypes != null) {
            for(int i=0; i<buttonTypes.length; i++) {
                // Opens a new row before every third button after the first, so for six buttons,
                // indices 0 to 2 share row one and indices 3 to 5 share row two.
                if(i != 0 && i % 3 == 0) {
                    row = addRow(layout);
                }
                SpecialInputButton button = new SpecialInputButton(context);
                button.setSpecialInputType(buttonTypes[i]);
                // The listener is given the type read back from the button, not the array entry.
                final AttachType specialType = button.getSpecialInputType();
                button.setOnClickListener(new AttachmentClickListener(7, this, specialType));
                button.setId(View.generateViewId());
                // The button is added first because its LinearLayout.LayoutParams only exist once
                // the row has assigned them; reading them earlier would give null and the cast
                // would fail.
                row.addView(button);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                params.height = LinearLayout.LayoutParams.MATCH_PARENT;
                // Equal weights with MATCH_PARENT width make every cell in a row take the same
                // share of its width.
                params.weight = 1;
                // Padding runs only once, after the last button has been placed.
                if(i + 1 == buttonTypes.length) {
                    // Fill the last row with empty views so the buttons keep their width
                    final int blanks = itemsPerRow - ((i + 1) % itemsPerRow);
                    // Worked example: page 1 ends at i = 0, so blanks = 3 - (1 % 3) = 2 and two
                    // blank cells follow the file button; page 0 ends at i = 5, so blanks = 3 - 0
                    // = 3, which equals itemsPerRow and adds nothing.
                    if(blanks > 0 && blanks != itemsPerRow) {
                        for(int blankId = 0; blankId < blanks; blankId++) {
                            View blank = new View(context);
                            blank.setId(View.generateViewId());
                            row.addView(blank);
                            params = (LinearLayout.LayoutParams) blank.getLayoutParams();
                            params.weight = 1;
                            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                            // Blanks copy the buttons' width and weight but stay 1 pixel tall, so
                            // they only hold horizontal space.
                            params.height = 1;
                        }
                    }
                    // Page 1 has one row, so missingRows = 2 - 1 = 1 and one empty row is added;
                    // because rows share height by weight, the button row keeps half the page
                    // height. Page 0 gets 2 - 2 = 0.
                    final int missingRows = rows - layout.getChildCount();
                    if(missingRows > 0 && missingRows != rows) {
                        for(int rowId=0; rowId<missingRows; rowId++) {
                            addRow(layout);
                        }
                    }
                }
            }
        }

        // The page must be attached to the pager here, and the same layout is returned as the key
        // that isViewFromObject compares.
        collection.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    /**
     * Adds one horizontal row to the page and returns it; height MATCH_PARENT with weight 1 splits
     * the page height evenly among all rows. The params are read after addView for the same reason
     * as with the buttons.
     */
    public LinearLayout addRow(LinearLayout layout) {
        final LinearLayout row = new LinearLayout(context);
        row.setId(View.generateViewId());
        layout.addView(row);
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) row.getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        params.weight = 1;
        return row;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: pages are always recreated
        return -2;
    }
}
