/*
 * Relative layout that paints a filled rounded rectangle over its padded content area in the theme
 * button colour. onSizeChanged and setPadding recompute the content size. updateRect then sets the
 * rectangle and corner radius, and onDraw fills the rectangle with the current colour.
 */
package com.rensator.messenger.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.ui.DimenIds;

import theme.ThemeColor;

import colors.ColorUtils;

public class RoundedBackground extends RelativeLayout {

    public Paint paint;

    public int contentWidth;
    public int contentHeight;

    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;

    public float maxRoundEdge;
    public float roundEdge;

    public int color;

    public RectF rect;

    public RoundedBackground(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(paint == null) {
            // This lets the layout's own onDraw run so the background is painted.
            setWillNotDraw(false);

            contentWidth = 0;
            contentHeight = 0;
            paddingLeft = getPaddingLeft();
            paddingTop = getPaddingTop();
            paddingRight = getPaddingRight();
            paddingBottom = getPaddingBottom();

            Resources resources = context.getResources();

            maxRoundEdge = resources.getDimension(DimenIds.outline_button_round_edge);
            roundEdge = maxRoundEdge;

            if(!isInEditMode()) {
                color = ColorUtils.getColor(ThemeColor.BUTTON);
            } else {
                color = 0xff7f7f7f;
            }

            rect = new RectF();

            paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        }
    }
    
    /**
     * Only the fill colour changes, and the geometry stays as it is.
     */
    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setMaxRoundEdge(float maxRoundEdge) {
        // The rect and radius are rebuilt so the new cap applies at once.
        this.maxRoundEdge = maxRoundEdge;
        updateRect();
        invalidate();
    }

    public final void updateRect() {
        if(paint == null) return;

        // The corner radius is the smaller content side, capped at maxRoundEdge. Example: content
        // 300x40 with a cap of 24 gives 24, and content 300x16 gives 16.
        roundEdge = Math.min(contentWidth, contentHeight);
        if(roundEdge > maxRoundEdge) roundEdge = maxRoundEdge;

        int left = paddingLeft;
        int right = left + contentWidth;
        int top = paddingTop;
        int bottom = top + contentHeight;

        rect.set(left, top, right, bottom);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(rect == null) return;

        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        // The same radius is used on both axes, so the corners are circular.
        canvas.drawRoundRect(rect, roundEdge, roundEdge, paint);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        contentWidth = w - paddingLeft - paddingRight;
        contentHeight = h - paddingTop - paddingBottom;
        updateRect();
    }

    @Override
    public final void setPadding(int left, int top, int right, int bottom) {
        // The padding is cached after the base call because updateRect works only from the cached
        // fields.
        super.setPadding(left, top, right, bottom);

        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;

        contentWidth = getWidth() - paddingLeft - paddingRight;
        contentHeight = getHeight() - paddingTop - paddingBottom;

        updateRect();
    }
}
