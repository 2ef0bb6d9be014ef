/*
 * Draws an image view on top of a square of solid colour centred in the content area, with a side
 * equal to the shorter content dimension. Padding and content size are kept in fields that
 * setPadding and onSizeChanged update before recomputing the square through updateMaskRect. The
 * square is painted beneath the image only when a mask colour other than white has been set.
 */
package com.rensator.messenger.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MaskedImageView extends ImageView {

    public Rect maskRect;
    public Paint maskPaint;
    public int maskColor;

    public int paddingLeft, paddingRight, paddingTop, paddingBottom;
    public int contentWidth, contentHeight;

    public MaskedImageView(Activity context) {
        super(context);
        init();
    }
    public MaskedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        // A non-null paint means init has already run, so its defaults are not applied again.
        if (maskPaint != null) {
            return;
        }

        maskColor = Color.WHITE;

        contentWidth = 0;
        contentHeight = 0;

        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();

        maskPaint = new Paint();
    }

    public final void updateMaskRect() {
        if (maskPaint == null) {
            return;
        }

        if(maskRect == null)
            maskRect = new Rect();

        // Example: with 100x60 content and 10 px left and top padding, the radius is 30 and the
        // centre is (60, 40), giving the rect 30,10 to 90,70.
        final int minContentWidthHeight;
        if (contentWidth < contentHeight) {
            minContentWidthHeight = contentWidth;
        } else {
            minContentWidthHeight = contentHeight;
        }

        final int radius = minContentWidthHeight / 2;
        final int centerX = (contentWidth / 2) + paddingLeft;
        final int centerY = (contentHeight / 2) + paddingTop;

        maskRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // White is the default and means no square is drawn; the rect stays null until a size or
        // padding change computes it.
        if (maskColor != Color.WHITE && maskRect != null) {
            maskPaint.setColor(maskColor);
            canvas.drawRect(maskRect, maskPaint);
        }
        // The superclass draws last, so the image is painted over the square.
        super.onDraw(canvas);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        contentWidth = w - paddingLeft - paddingRight;
        contentHeight = h - paddingTop - paddingBottom;
        updateMaskRect();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setMaskColor(final int maskColor) {
        this.maskColor = maskColor;
        invalidate();
    }

    @Override
    public final void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        contentWidth = getWidth() - paddingLeft - paddingRight;
        contentHeight = getHeight() - paddingTop - paddingBottom;
        updateMaskRect();
        super.setPadding(left, top, right, bottom);
    }
}
