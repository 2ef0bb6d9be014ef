/*
 * A vertical picker showing three rows of text between an up and a down arrow, where the middle
 * row holds the current value. Items sit in a linear layout inside a scroll view, with an
 * item-high blank spacer at each end so the first and last items can reach the middle row. The
 * scroll view reports each scroll to onScrolled, which records the offset, recolours items by
 * their distance from the middle row and restarts a delayed snap task. Content comes from setItems
 * or setRange, while the value, text and index setters post tasks to the view's queue instead of
 * scrolling at once. Listeners hear of changes through onValueChanged, called from
 * selectClosestItem.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.tasks.AuthErrorRunnable;
import app.text.TextUtil;
import t1.BaseActivity;
import app.ui.ColorResources;
import app.ui.DimenIds;
import app.ui.DrawableIds;
import app.widget.NumberPickerCallback;
import scroll.ScrollCallback;

import com.rensator.messenger.components.CustomTextView;

import java.util.ArrayList;

public final class NumberPicker
        extends RelativeLayout
        implements ScrollCallback {

    public final Context context;

    /**
     * Height in pixels of one row; the scroll geometry below assumes every item and spacer has
     * exactly this height.
     */
    public int itemHeight;
    public int selectedColor;
    public int dimColor;

    /**
     * Clickable view laid over the picker while it is disabled, so it takes touches meant for the
     * arrows and list; created once and reused.
     */
    public View disabledOverlay;

    /**
     * Created lazily and reposted on every scheduleSnap call.
     */
    public ChatViewRunnable scrollSnapTask;

    public ArrayList<CustomTextView> items;

    /**
     * Inclusive bounds of the last numeric range built, -1 until setRange first runs; used only to
     * skip rebuilding an identical range.
     */
    public int rangeStart;
    public int rangeEnd;

    /**
     * Last vertical scroll offset reported by the scroll view, in pixels; updateSelection treats
     * it as aligned when it is a multiple of itemHeight.
     */
    public int scrollOffset;
    public int pendingOffset;
    /**
     * Milliseconds that scrolling must stay quiet before the snap task runs.
     */
    public int snapDelay;

    public ImageView upArrow;
    public ImageView downArrow;
    public int buttonHeight;

    public LockableScrollView scrollView;
    public LinearLayout itemContainer;

    public NumberPickerCallback listener;

    public NumberPicker(BaseActivity activity) {
        super(activity);

        context = activity;

        init();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling dims the picker to half opacity and covers it with the overlay; enabling
        // restores opacity and removes the overlay only if it is still attached here.
        if (enabled) {
            setAlpha(1);

            if (disabledOverlay != null && disabledOverlay.getParent() == this) removeView(disabledOverlay);

        } else {
            setAlpha(0.5f);

            if (disabledOverlay == null) {
                disabledOverlay = new View(context);
                disabledOverlay.setClickable(true);
            }

            // The parent check keeps a repeated disable from adding the overlay twice; added last,
            // it sits above the other children.
            if (disabledOverlay.getParent() != this) {
                addView(disabledOverlay);

                RelativeLayout.LayoutParams disabledOverlayLayoutParams = (RelativeLayout.LayoutParams) disabledOverlay.getLayoutParams();
                disabledOverlayLayoutParams.width = LayoutParams.MATCH_PARENT;
                // With buttonHeight 40 and itemHeight 50 this is 40*2 + 50*3 = 230 pixels,
                // covering arrows and rows.
                disabledOverlayLayoutParams.height = getPickerHeight();
            }
        }
        super.setEnabled(enabled);
    }

    private void init() {
        // Makes init run once: items is null only before the first run.
        if (items != null) {
            return;
        }

        setVerticalScrollBarEnabled(false);
        setVerticalFadingEdgeEnabled(false);
        setFadingEdgeLength(0);

        setHorizontalFadingEdgeEnabled(false);
        setVerticalFadingEdgeEnabled(false);

        setOverScrollMode(RelativeLayout.OVER_SCROLL_NEVER);

        items = new ArrayList<>();

        rangeStart = -1;
        rangeEnd = -1;

        scrollOffset = 0;
        pendingOffset = 0;

        int arrowPadding = context.getResources().getDimensionPixelSize(DimenIds.custom_number_picker_arrow_padding);

        buttonHeight = context.getResources().getDimensionPixelSize(DimenIds.custom_number_picker_button_height);
        itemHeight = context.getResources().getDimensionPixelSize(DimenIds.custom_number_picker_item_height);

        selectedColor = TextUtil.getColorCompat(context.getResources(), ColorResources.custom_number_picker_text);
        dimColor = TextUtil.getColorCompat(context.getResources(), ColorResources.custom_number_picker_min_text);

        // Divider

        DividerView dividerView = new DividerView(context);
        dividerView.start = buttonHeight;
        dividerView.spacing = itemHeight;
        dividerView.invalidate();
        dividerView.setId(View.generateViewId());

        addView(dividerView);

        LayoutParams dividerViewLayoutParams = (LayoutParams) dividerView.getLayoutParams();
        dividerViewLayoutParams.width = LayoutParams.MATCH_PARENT;
        dividerViewLayoutParams.height = LayoutParams.MATCH_PARENT;

        // Arrow up

        upArrow = new ImageView(context);
        upArrow.setImageResource(DrawableIds.icon_arrow_top_darkgray);
        upArrow.setBackgroundResource(DrawableIds.white_button);

        // Both arrows share ClickDispatcher and differ only in the code passed: 0 here, 1 on the
        // down arrow.
        upArrow.setOnClickListener(new ClickDispatcher(this, 0));

        upArrow.setPadding(0, arrowPadding, 0, arrowPadding);

        upArrow.setId(View.generateViewId());

        addView(upArrow);

        LayoutParams upArrowLayoutParams = (LayoutParams) upArrow.getLayoutParams();
        upArrowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        upArrowLayoutParams.width = LayoutParams.MATCH_PARENT;
        upArrowLayoutParams.height = buttonHeight;

        // Scroll view

        scrollView = new LockableScrollView(context);
        scrollView.setCallback(this);

        scrollView.setVerticalScrollBarEnabled(false);

        scrollView.setId(View.generateViewId());

        addView(scrollView);

        LayoutParams scrollViewLayoutParams = (LayoutParams) scrollView.getLayoutParams();
        // Stacked below the up arrow, with the down arrow placed below this view, giving the
        // column of buttonHeight, three rows and buttonHeight that getPickerHeight adds up.
        scrollViewLayoutParams.addRule(RelativeLayout.BELOW, upArrow.getId());
        scrollViewLayoutParams.width = LayoutParams.MATCH_PARENT;
        // Exactly three rows are visible; the middle one is the selection row, one itemHeight
        // below the scroll top.
        scrollViewLayoutParams.height = itemHeight * 3;

        // Item container

        itemContainer = new LinearLayout(context);
        itemContainer.setOrientation(LinearLayout.VERTICAL);

        itemContainer.setId(View.generateViewId());

        scrollView.addView(itemContainer);

        // Arrow down

        downArrow = new ImageView(context);
        downArrow.setImageResource(DrawableIds.icon_arrow_down_darkgray);
        downArrow.setBackgroundResource(DrawableIds.white_button);

        downArrow.setOnClickListener(new ClickDispatcher(this, 1));

        downArrow.setPadding(0, arrowPadding, 0, arrowPadding);

        downArrow.setId(View.generateViewId());

        addView(downArrow);

        LayoutParams downArrowLayoutParams = (LayoutParams) downArrow.getLayoutParams();
        downArrowLayoutParams.addRule(RelativeLayout.BELOW, scrollView.getId());
        downArrowLayoutParams.width = LayoutParams.MATCH_PARENT;
        downArrowLayoutParams.height = buttonHeight;

        snapDelay = 100;
    }

    public void addItem(String text) {
        CustomTextView textView = new CustomTextView(context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(DimenIds.custom_number_picker_text_size));
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);

        itemContainer.addView(textView);

        // The view is added before its layout params are read, because addView supplies the params
        // object edited here.
        LinearLayout.LayoutParams itemLayoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
        itemLayoutParams.width = LayoutParams.MATCH_PARENT;
        itemLayoutParams.height = itemHeight;

        items.add(textView);
    }

    /**
     * Blank row at each end of the list, so the first item sits in the middle row at scroll 0 and
     * the last item can scroll up to it.
     */
    public void addSpacer() {
        View spacerView = new View(context);

        itemContainer.addView(spacerView);

        LinearLayout.LayoutParams spacerLayoutParams = (LinearLayout.LayoutParams) spacerView.getLayoutParams();
        spacerLayoutParams.width = LayoutParams.MATCH_PARENT;
        spacerLayoutParams.height = itemHeight;
    }

    /**
     * Rebuilds the list from scratch; the children are spacer, items in order, spacer, so child
     * i+1 holds values[i].
     */
    public void setItems(String[] values) {
        itemContainer.removeAllViews();
        items.clear();

        addSpacer();

        for (String string : values) {
            addItem(string);
        }

        addSpacer();

        updateSelection();
    }

    /**
     * Builds one item per integer from start to end inclusive, so setRange(1, 3) yields 1, 2 and
     * 3; repeating the same bounds does nothing.
     */
    public void setRange(int start, int end) {
        if (rangeStart == start && rangeEnd == end) {
            return;
        }

        rangeStart = start;
        rangeEnd = end;

        itemContainer.removeAllViews();
        items.clear();

        addSpacer();

        for (int i = start; i < end + 1; i++) {
            addItem(String.valueOf(i));
        }

        addSpacer();

        updateSelection();
    }

    /**
     * Colours items only when the offset sits exactly on a row: item i is selected at offset
     * i*itemHeight, so with itemHeight 50 an offset of 100 highlights the third item. An unaligned
     * offset schedules a snap instead and leaves the colours as they are.
     */
    public void updateSelection() {
        if (scrollOffset % itemHeight == 0) {
            int index = 0;
            for (CustomTextView textView : items) {

                if (index * itemHeight == scrollOffset) {
                    textView.setTextColor(selectedColor);
                } else {
                    textView.setTextColor(dimColor);
                }
                index++;
            }
        } else {
            scheduleSnap();
        }

        // With zero or one item both arrows are hidden but keep their space in the layout.
        if (items.size() > 1) {
            upArrow.setVisibility(View.VISIBLE);
            downArrow.setVisibility(View.VISIBLE);
        } else {
            upArrow.setVisibility(View.INVISIBLE);
            downArrow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Parses the text of the item closest to the middle row; returns -1 when there are no items or
     * that text is not an integer.
     */
    public int getValue() {
        CustomTextView textView = getClosestItem();
        if (textView != null) {
            CharSequence charSequence = textView.getText();
            if (charSequence != null) {
                String string = charSequence.toString();
                try {
                    return Integer.valueOf(string).intValue();
                } catch (NumberFormatException e) {
                    return -1;
                }
            }
        }
        return -1;
    }

    /**
     * Finds the first item whose text parses to value and posts a scroll task for it; non-numeric
     * items are skipped and a value with no item changes nothing.
     */
    public void setValue(int value) {
        for (CustomTextView textView : items) {
            CharSequence charSequence = textView.getText();
            if (charSequence != null) {
                String string = charSequence.toString();
                try {
                    int integerValue = Integer.valueOf(string).intValue();
                    if (integerValue == value) {
                        post(new ScrollPostTask(this, textView, 0));
                        return;
                    }
                } catch (NumberFormatException e) {
                }
            }
        }
    }

    /**
     * Returns an empty string when there are no items.
     */
    public String getCurrentText() {
        TextView textView = getClosestItem();
        if (textView != null) {
            CharSequence charSequence = textView.getText();
            if (charSequence != null) {
                return charSequence.toString();
            }
        }
        return "";
    }

    /**
     * Text counterpart of setValue: matches the first item with equal text and posts the same task
     * type with code 1.
     */
    public void setCurrentText(String value) {
        for (CustomTextView textView : items) {
            CharSequence charSequence = textView.getText();
            if (charSequence != null) {
                try {
                    if (charSequence.toString().equals(value)) {
                        post(new ScrollPostTask(this, textView, 1));
                        return;
                    }
                } catch (NumberFormatException e) {
                }
            }
        }
    }

    /**
     * The index counts the leading spacer, so the first item reports 1, one more than its position
     * in values; -1 means there are no items.
     */
    public int getCurrentIndex() {
        CustomTextView textView = getClosestItem();
        if (textView != null) {
            return itemContainer.indexOfChild(textView);
        }
        return -1;
    }

    public void setCurrentIndex(int index) {
        // Applied later from the view's queue rather than at once.
        post(new AuthErrorRunnable(index, 6, this));
    }

    /**
     * Sum of both arrow buttons and the three visible rows, matching the layout built in init.
     */
    public int getPickerHeight() {
		return buttonHeight * 2 + itemHeight * 3;
    }

    public void setCallback(NumberPickerCallback cb) {
        listener = cb;
    }

    @Override
    public void onScrolled(int offset) {
        // Stores the offset, restarts the snap timer, then recolours every item.
        scrollOffset = offset;
        scheduleSnap();

        for (CustomTextView textView : items) {
            // Distance in pixels from the middle row; item i, whose top is (i+1)*itemHeight
            // because of the leading spacer, is centred when the offset is i*itemHeight.
            int difference = Math.abs(textView.getTop() - scrollOffset - itemHeight);
            if (difference <= -itemHeight || difference >= itemHeight) {
                textView.setTextColor(dimColor);
                continue;
            }
            if (difference == 0) {
                textView.setTextColor(selectedColor);
                continue;
            }
            // Blend from the dim color towards the selected color as the item nears the centre row
			float progress = 1F - (float) difference / (float) itemHeight;

            // For example, itemHeight 100 and difference 25 give progress 0.75, so a red channel
            // going from 100 when dim to 200 when selected becomes 175.
            int redDiff = Color.red(selectedColor) - Color.red(dimColor);
            int greenDiff = Color.green(selectedColor) - Color.green(dimColor);
            int blueDiff = Color.blue(selectedColor) - Color.blue(dimColor);

            textView.setTextColor(
                    Color.rgb(
                            (int) (redDiff * progress + Color.red(dimColor)),
                            (int) (greenDiff * progress + Color.green(dimColor)),
                            (int) (blueDiff * progress + Color.blue(dimColor))
                    )
            );
        }
    }

    /**
     * No action on these scroll events; snapping and colouring are driven from onScrolled alone.
     */
    public void onScrollStarted() {

    }

    public void onScrollEnded() {

    }

    public void onScrollStateChanged(int state) {

    }

    public void onScrollChanged(int l, int t) {

    }

    @Override
    public void onScrolledToBottom() {
        // The picker's items scroll between spacers; reaching an end needs no action.
    }

    @Override
    public void onScrolledToTop() {
        // As onScrolledToBottom: nothing to do at the top.
    }

    /**
     * Any pending snap task is removed before being posted again, so it runs only after snapDelay
     * milliseconds pass with no further call.
     */
    public void scheduleSnap() {
        if (scrollSnapTask == null) {
            scrollSnapTask = new ChatViewRunnable(this, 15);
        }
        removeCallbacks(scrollSnapTask);
        postDelayed(scrollSnapTask, snapDelay);
    }

    /**
     * Does nothing when there are no items; otherwise posts to the scroll view a task built with
     * the closest item's top.
     */
    public static void snapToClosestItem(NumberPicker picker) {
        View selectedItemView = picker.getClosestItem();
        if (selectedItemView != null) {
            int top = selectedItemView.getTop();
            LockableScrollView scrollView = picker.scrollView;
            scrollView.post(new ScrollToTask(scrollView, top));
        }
    }

    /**
     * Posts a ScrollByTask for the closest item, then notifies the listener, if one is set; the
     * listener call does not wait for the posted scroll.
     */
    public static void selectClosestItem(NumberPicker picker) {
        CustomTextView selectedItemView = picker.getClosestItem();
        if (selectedItemView != null) {
            LockableScrollView scrollView = picker.scrollView;
            scrollView.post(new ScrollByTask(scrollView, selectedItemView, picker.itemHeight, true));
            NumberPickerCallback listener = picker.listener;
            if (listener != null) {
                picker.itemContainer.indexOfChild(selectedItemView);
                listener.onValueChanged();
            }
        }
    }

    /**
     * Aims at the closest item's top minus two rows, the offset at which the item before it sits
     * in the middle row: for item i at top (i+1)*itemHeight this gives (i-1)*itemHeight, which is
     * negative for the first item.
     */
    public static void scrollToPreviousItem(NumberPicker picker) {
        View selectedItemView = picker.getClosestItem();
        if (selectedItemView != null) {
            int newScrollOffset = selectedItemView.getTop() - picker.itemHeight * 2;
            LockableScrollView scrollView = picker.scrollView;
            scrollView.post(new ScrollToTask(scrollView, newScrollOffset));
        }
    }

    /**
     * Linear scan for the item whose top is nearest the middle row, measured from the scroll
     * view's live scrollY rather than scrollOffset; ties keep the earlier item and an empty list
     * gives null.
     */
    private CustomTextView getClosestItem() {
        CustomTextView rect = null;
        for (CustomTextView textView : items) {
            if (rect == null) {
                rect = textView;
            } else {
                int currentDist = Math.abs(rect.getTop() - scrollView.getScrollY() - itemHeight);
                int dist = Math.abs(textView.getTop() - scrollView.getScrollY() - itemHeight);
                if (dist < currentDist) {
                    rect = textView;
                }
            }
        }
        return rect;
    }
}
