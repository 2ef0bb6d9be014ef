/*
 * Draws a filled circle in emblemColor, centred in the padded content area, and optionally a
 * bitmap decoded from a resource centred on top of it. onSizeChanged and setPadding keep the
 * padding copies and content size current, then call updateBounds to work out the radius and the
 * bitmap's destination square. onDraw only paints those cached values. recycle frees the bitmap.
 */
package com.rensator.messenger.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import view.Recyclable;

public class EmblemView extends View implements Recyclable {

    public Context context;
    public Paint paint;
    public float emblemRadius;
    public int emblemColor, bitmapSize;
    public Bitmap bitmap;
    public Rect bitmapSrcRect, bitmapDstRect;
    public int contentWidth, contentHeight;
    /**
     * Copies of the view's padding, kept in step by the setPadding override, so updateBounds and
     * onDraw do not query the view.
     */
    public int paddingLeft, paddingRight, paddingTop, paddingBottom;

    @Override
    public final void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public EmblemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        this.emblemRadius = 0f;
        // -1 means the bitmap's half-side is derived from the radius in updateBounds.
        this.bitmapSize = -1;
        this.contentWidth = 0;
        this.contentHeight = 0;
        this.bitmapSrcRect = new Rect();
        this.bitmapDstRect = new Rect();

        this.paddingLeft = getPaddingLeft();
        this.paddingTop = getPaddingTop();
        this.paddingRight = getPaddingRight();
        this.paddingBottom = getPaddingBottom();

        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    }

    public final void updateBounds() {
        if (bitmapDstRect == null) return;

        // The radius is half the smaller content side, using integer division. For example,
        // content of 101 × 80 gives a radius of 40.
        if (contentWidth < contentHeight)
            emblemRadius = (contentWidth / 2);
        else
            emblemRadius = (contentHeight / 2);

        int centerX = contentWidth / 2 + paddingLeft;
        int centerY = contentHeight / 2 + paddingTop;
        int bitmapDstDimen = bitmapSize;
        // bitmapDstDimen is a half-side, so the square is twice that wide. With a radius of 40 and
        // no bitmapSize, the half-side is 20 and the bitmap fills a 40 × 40 square at the centre.
        // setBitmapSize(12) gives a 24 × 24 square.
        if (bitmapDstDimen == -1) bitmapDstDimen = (int) (emblemRadius / 2);

        if (bitmapDstRect != null) bitmapDstRect.set(
                centerX - bitmapDstDimen,
                centerY - bitmapDstDimen,
                centerX + bitmapDstDimen,
                centerY + bitmapDstDimen);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(emblemColor);
        paint.setStyle(Paint.Style.FILL);
        // Uses the same centre as updateBounds, so the bitmap square sits in the middle of the
        // circle.
        canvas.drawCircle(contentWidth / 2 + paddingLeft, contentHeight / 2 + paddingTop, emblemRadius, paint);
        if (bitmap != null && bitmapSrcRect != null && bitmapDstRect != null)
            canvas.drawBitmap(bitmap, bitmapSrcRect, bitmapDstRect, paint);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        contentWidth = w - paddingLeft - paddingRight;
        contentHeight = h - paddingTop - paddingBottom;
        updateBounds();
    }

    public void setBitmapSize(int bitmapSize) {
        this.bitmapSize = bitmapSize;
        updateBounds();
        invalidate();
    }

    public void setEmblemColor(int emblemColor) {
        this.emblemColor = emblemColor;
        invalidate();
    }

    public void setEmblemResId(int resId) {
        // The previous bitmap is recycled before it is replaced, and the source rect is set to the
        // whole new image.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        bitmapSrcRect.set(
                0, 0,
                bitmap.getWidth(),
                bitmap.getHeight());
    }

    @Override
    public final void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);

        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;

        // Recomputed from the current size because a padding change alone does not trigger
        // onSizeChanged. Before layout, getWidth() is 0.
        contentWidth = getWidth() - paddingLeft - paddingRight;
        contentHeight = getHeight() - paddingTop - paddingBottom;

        updateBounds();
    }
}
