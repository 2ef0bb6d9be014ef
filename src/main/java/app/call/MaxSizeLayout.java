/*
 * Limits the space its children use to maxWidth by maxHeight by giving each child equal padding on
 * opposite sides, which keeps the content centred. The padding is recomputed whenever the layout's
 * size, its own padding or a limit changes. It is applied at once and again through a
 * DeferredAction posted a millisecond later. A limit of 0 or less means no limit on that axis.
 */
package app.call;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public final class MaxSizeLayout extends RelativeLayout {

    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;
    public int contentWidth;
    public int contentHeight;
    public int maxWidth;
    public int maxHeight;

    public MaxSizeLayout(Context context) {
        super(context);
        this.paddingLeft = getPaddingLeft();
        this.paddingTop = getPaddingTop();
        this.paddingRight = getPaddingRight();
        this.paddingBottom = getPaddingBottom();
        // Before the first layout the width and height are 0, so the content sizes are not
        // positive and the call below returns without touching the children. onSizeChanged does
        // the real work.
        this.contentWidth = getWidth() - this.paddingLeft - this.paddingRight;
        this.contentHeight = getHeight() - this.paddingTop - this.paddingBottom;
        this.maxWidth = context.getResources().getDimensionPixelSize(com.rensator.android.library.R.dimen.max_size_layout_default_max_width);
        this.maxHeight = 0;
        centerChildren();
    }

    public final void centerChildren() {
        if (getChildCount() == 0 || this.contentWidth < 1 || this.contentHeight < 1) {
            return;
        }

        int paddingX = 0;
        if (this.contentWidth > this.maxWidth && this.maxWidth > 0) {
            // For example, contentWidth 1200 and maxWidth 800 give 200 on each side, leaving 800
            // for the child. An odd difference loses a pixel to integer division.
            paddingX = (this.contentWidth - this.maxWidth) / 2;
        }

        int paddingY = 0;
        if (this.contentHeight > this.maxHeight && this.maxHeight > 0) {
            paddingY = (this.contentHeight - this.maxHeight) / 2;
        }

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != null) {
                child.setPadding(paddingX, paddingY, paddingX, paddingY);
                child.requestLayout();
            }
        }
        
        postDelayed(new DeferredAction(paddingX, paddingY, 1, this), 1);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.contentWidth = w - this.paddingLeft - this.paddingRight;
        this.contentHeight = h - this.paddingTop - this.paddingBottom;
        centerChildren();
    }

    public void setMaxHeight(int maxHeight) {
        if (this.maxHeight == maxHeight) {
            return;
        }
        this.maxHeight = maxHeight;
        centerChildren();
    }

    public void setMaxWidth(int maxWidth) {
        if (this.maxWidth == maxWidth) {
            return;
        }
        this.maxWidth = maxWidth;
        centerChildren();
    }

    @Override
    public final void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        // The cached padding and content sizes are refreshed here so that centering uses the new
        // values.
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
        this.contentWidth = getWidth() - this.paddingLeft - this.paddingRight;
        this.contentHeight = getHeight() - this.paddingTop - this.paddingBottom;
        centerChildren();
    }
}
