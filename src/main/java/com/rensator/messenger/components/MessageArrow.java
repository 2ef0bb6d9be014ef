/*
 * Draws a filled arrow with curved edges, pointing right when owner is true and left otherwise, as
 * a path scaled to the content area. updatePath rebuilds the path whenever the size, padding or
 * owner flag changes, and onDraw only fills the stored path with the current colour. Padding and
 * content size are held in fields that setPadding and onSizeChanged keep current.
 */
package com.rensator.messenger.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class MessageArrow extends View {

    public Paint paint;
    public Path path;

    public int color;
    public boolean owner;

    public int paddingLeft, paddingRight, paddingTop, paddingBottom;
    public int arrowWidth, arrowHeight;

    public MessageArrow(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(paint != null)
            return;

        // In the layout editor a fixed nonzero colour is used. Otherwise colour 0, which has zero
        // alpha, keeps the arrow invisible until setColor is called.
        if(isInEditMode()) {
            color = -8421505;
        } else {
            color = 0;
        }

        arrowWidth = 0;
        arrowHeight = 0;

        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();

        path = new Path();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }

    public final void updatePath() {
        // A zero or negative content size, as before the first layout, leaves the path unchanged.
        if(arrowWidth <= 0 || arrowHeight <= 0 || paint == null) {
            return;
        }

        path.reset();
        // Owner arrows start at the top-left, bulge out to a tip at mid-height on the right edge,
        // and return to the bottom-left. The uneven height steps bend the edges instead of drawing
        // straight lines. A 20x40 area puts the tip at (20, 20) plus padding.
        if (owner) {
            path.moveTo(paddingLeft, paddingTop);
            path.lineTo((paddingLeft + (int) (arrowWidth * 0.25)), (paddingTop + (int) (arrowHeight * 0.225)));
            path.lineTo((paddingLeft + (int) (arrowWidth * 0.5)), (paddingTop + (int) (arrowHeight * 0.35)));
            path.lineTo((paddingLeft + (int) (arrowWidth * 0.75)), (paddingTop + (int) (arrowHeight * 0.45)));
            path.lineTo((paddingLeft + arrowWidth), (paddingTop + (int) (arrowHeight * 0.5)));
            path.lineTo((paddingLeft + (int) (arrowWidth * 0.75)), (paddingTop + (int) (arrowHeight * 0.7)));
            path.lineTo((paddingLeft + (int) (arrowWidth * 0.5)), (paddingTop + (int) (arrowHeight * 0.85)));
            path.lineTo((paddingLeft + (int) (arrowWidth * 0.25)), (paddingTop + (int) (arrowHeight * 0.95)));
            path.lineTo(paddingLeft, paddingTop + arrowHeight);
        } else {
            path.moveTo(paddingLeft + arrowWidth, paddingTop);
            path.lineTo((paddingLeft + (int) (arrowWidth * 0.75)), (paddingTop + (int) (arrowHeight * 0.225)));
            path.lineTo((paddingLeft + (int) (arrowWidth * 0.5)), (paddingTop + (int) (arrowHeight * 0.35)));
            path.lineTo((paddingLeft + (int) (arrowWidth * 0.25)), (paddingTop + (int) (arrowHeight * 0.45)));
            path.lineTo(paddingLeft, (paddingTop + (int) (arrowHeight * 0.5)));
            path.lineTo((paddingLeft + (int) (arrowWidth * 0.25)), (paddingTop + (int) (arrowHeight * 0.7)));
            path.lineTo((paddingLeft + (int) (arrowWidth * 0.5)), (paddingTop + (int) (arrowHeight * 0.85)));
            path.lineTo((paddingLeft + (int) (arrowWidth * 0.75)), (paddingTop + (int) (arrowHeight * 0.95)));
            path.lineTo(paddingLeft + arrowWidth, paddingTop + arrowHeight);
        }
        // Closing joins the last point back to the start, sealing the flat base edge.
        path.close();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if(path == null) {
            return;
        }

        paint.setColor(color);
        canvas.drawPath(path, paint);
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        arrowWidth = width - paddingLeft - paddingRight;
        arrowHeight = height - paddingTop - paddingBottom;
        updatePath();
    }

    public void setColor(final int color) {
        // An equal colour skips the redraw.
        if(this.color == color) {
            return;
        }

        this.color = color;
        invalidate();
    }

    /**
     * The path must be rebuilt before invalidate, because onDraw only fills the stored path.
     */
    public void setOwner(final boolean owner) {
        if(this.owner == owner) {
            return;
        }

        this.owner = owner;
        updatePath();
        invalidate();
    }

    @Override
    public final void setPadding(int left, int top, int right, int bottom) {
        // Before layout getWidth and getHeight return 0, so the sizes drop to zero or below and
        // updatePath does nothing until onSizeChanged runs.
        super.setPadding(left, top, right, bottom);

        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;

        arrowWidth = getWidth() - paddingLeft - paddingRight;
        arrowHeight = getHeight() - paddingTop - paddingBottom;
        updatePath();
    }
}
