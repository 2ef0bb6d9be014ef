/*
 * Draws a "typing" indicator: a rounded speech bubble with a pointer and three dots, anchored to
 * the bottom-right of the largest centered square inside the padding. Size and padding changes set
 * contentSize and call layoutBubble, which fills bounds, trianglePath and the dot sizes that
 * onDraw reads. setComposing switches the indicator on or off and posts or removes a
 * ViewUpdateTask; a null paint marks unfinished construction, and the sizing paths skip layout
 * then.
 */
package com.rensator.messenger.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.ui2.ViewUpdateTask;

import app.text.TextUtil;

import app.ui.ColorResources;

public class ComposingView extends View
{
    public Paint paint;

    public ViewUpdateTask animationRunnable;

    public int paddingLeft, paddingTop, paddingRight, paddingBottom;
    public int contentWidth, contentHeight, contentSize;

    public RectF bounds;
    public Path trianglePath;
    public float cornerRadius, dotRadius;
    public float firstDotRadius, secondDotRadius, thirdDotRadius;
    public boolean firstDotStarted, secondDotStarted, thirdDotStarted;

    public int backgroundColor, dotColor;

    public boolean composing;

    public ComposingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        if(this.paint != null)
            return;

        contentWidth = 0;
        contentHeight = 0;

        contentSize = 0;

        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();

        backgroundColor = TextUtil.getColorCompat(getResources(), ColorResources.avatar_composing_background);
        dotColor = TextUtil.getColorCompat(context.getResources(), ColorResources.avatar_composing_dot);

        composing = false;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    public final void layoutBubble()
    {
        // Both objects are created only by the first setComposing(true), so earlier sizing just
        // records content sizes.
        if(bounds == null || trianglePath == null)
            return;

        // Integer division throughout: for contentSize 100, bubbleSize is 100 - 16 = 84,
        // cornerRadius 12, bubble height 100/3 = 33 and dotRadius 33/4F = 8.25.
        float bubbleSize = contentSize - contentSize / 6;
        cornerRadius = contentSize / 8;
        dotRadius = (contentSize / 3) / 4F;

        // The right and bottom edges sit on the centered square's right and bottom, so the bubble
        // extends left and up from that corner.
        bounds.set(
                paddingLeft + (contentWidth / 2) + (contentSize / 2) - bubbleSize,
                paddingTop + (contentHeight / 2) + (contentSize / 2) - contentSize / 3,
                paddingLeft + (contentWidth / 2) + (contentSize / 2),
                paddingTop + (contentHeight / 2) + (contentSize / 2)
        );

        float triangleSize = contentSize / 4;
        float triangleLeft = bounds.left + cornerRadius;
        float triangleRight = triangleLeft + triangleSize;
        float pointerSize = triangleSize / 2.5F;
        // The triangle base lies one pixel inside the rectangle's top edge and its tip rises
        // cornerRadius above it; with contentSize 100 the base is 25 wide and the tip sits 10 from
        // its left end.
        float triangleTop = bounds.top + 1;
        float pointerTop = triangleTop - cornerRadius;

        trianglePath.reset();
        trianglePath.moveTo(triangleLeft + pointerSize, pointerTop);
        trianglePath.lineTo(triangleLeft, triangleTop);
        trianglePath.lineTo(triangleRight, triangleTop);
        trianglePath.lineTo(triangleLeft + pointerSize, pointerTop);
        trianglePath.close();

        // Staggered start: the second and third dots begin half and a full dotRadius below zero,
        // and onDraw skips any dot whose radius is not positive.
        firstDotRadius = 0F;
        secondDotRadius = -dotRadius / 2;
        thirdDotRadius = -dotRadius;

        firstDotStarted = true;
        secondDotStarted = true;
        thirdDotStarted = true;
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        contentWidth = w - paddingLeft - paddingRight;
        contentHeight = h - paddingTop - paddingBottom;

        if(paint == null) return;

        contentSize = Math.min(contentWidth, contentHeight);

        layoutBubble();
    }

    @Override
    public final void setPadding(int left, int top, int right, int bottom)
    {
        // Fields are updated before the superclass call so layoutBubble already sees the new
        // padding; before the first layout getWidth and getHeight return zero.
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;

        contentWidth = getWidth() - paddingLeft - paddingRight;
        contentHeight = getHeight() - paddingTop - paddingBottom;

        if(paint != null)
        {
            contentSize = Math.min(contentWidth, contentHeight);

            layoutBubble();
        }

        super.setPadding(left, top, right, bottom);
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if(paint == null)
            return;

        if(composing && bounds != null && trianglePath != null)
        {
            // Triangle and rounded rectangle share one color and overlap, so they read as one
            // bubble with a pointer at its top-left.
            paint.setStyle(Paint.Style.FILL);

            paint.setColor(backgroundColor);
            canvas.drawPath(trianglePath, paint);

            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);

            paint.setColor(dotColor);
            if(firstDotRadius > 0)
                canvas.drawCircle(bounds.left + bounds.width() / 4, bounds.top + bounds.height() / 2, firstDotRadius, paint);
            if(secondDotRadius > 0)
                canvas.drawCircle(bounds.left + bounds.width() / 2, bounds.top + bounds.height() / 2, secondDotRadius, paint);
            if(thirdDotRadius > 0)
                canvas.drawCircle(bounds.right - bounds.width() / 4, bounds.top + bounds.height() / 2, thirdDotRadius, paint);
        }
    }

    public void setComposing(boolean enable)
    {
        // Repeated calls with the same state return early, so the runnable is not posted twice.
        if(composing == enable)
            return;

        composing = enable;

        if(composing)
        {
            // Lazily allocated on first enable, then laid out at once because layoutBubble skipped
            // while these were null.
            if(bounds == null)
            {
                bounds = new RectF();

                trianglePath = new Path();

                layoutBubble();
            }

            if(animationRunnable == null)
                animationRunnable = new ViewUpdateTask(this, 11);

            // Reset on every enable so each run starts from the same staggered dot state.
            firstDotRadius = 0F;
            secondDotRadius = -dotRadius / 2;
            thirdDotRadius = -dotRadius;

            firstDotStarted = true;
            secondDotStarted = true;
            thirdDotStarted = true;

            post(animationRunnable);
        }
        else
        {
            // Redrawing with composing false leaves the indicator blank.
            if(animationRunnable != null) removeCallbacks(animationRunnable);

            invalidate();
        }
    }
}
