/*
 * Paints a chat-bubble background under its children: a fill in messageColor whose four corners
 * are each either rounded or square, depending on the BubblePosition in style. updateRects turns
 * the padding, the content size and the style into four corner boxes and three bars, and onDraw
 * fills them. onSizeChanged, setPadding and setStyle rerun updateRects, while the color setters
 * only invalidate. TOP squares the bottom pair of corners, BOTTOM squares the top pair, MIDDLE
 * squares all four, and any other style, null included, rounds all four. For TOP and MIDDLE a line
 * in dividerColor is also stroked along the bottom edge.
 */
package com.rensator.messenger.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.ui.DimenIds;

import app.ui2.BubblePosition;

public class MessageLayout extends RelativeLayout {

    /**
     * Shared by the fills and the divider stroke. It is created last in the constructor, so
     * updateRects treats a null paint as a sign that the RectF fields are not built yet.
     */
    public Paint paint;

    /**
     * These copies of the view padding are what the geometry uses; the constructor and setPadding
     * keep them in step with the real padding.
     */
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;

    /**
     * Size of the area inside the padding. It is zero or negative until the view has a size, and
     * updateRects does nothing while either value is not positive.
     */
    public int contentWidth;
    public int contentHeight;

    /**
     * Picks which corners are rounded; null ends up in the else branch of updateRects and rounds
     * all four.
     */
    public BubblePosition style;

    public int roundRadius;
    public int messageColor;
    public int dividerColor;

    /**
     * Bounding boxes of the quarter-circle wedges. A box with zero height marks a square corner,
     * and onDraw skips its arc.
     */
    public RectF cornerTopLeft;
    public RectF cornerTopRight;
    public RectF cornerBottomLeft;
    public RectF cornerBottomRight;

    /**
     * The bars fill everything between the wedges: the middle bar spans the full height between
     * the corner centres, and the side bars cover the strips beside it.
     */
    public RectF leftBar;
    public RectF middleBar;
    public RectF rightBar;

    public MessageLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        if(paint != null) return;

        setWillNotDraw(false);

        // Corner radius in pixels; each arc box is twice this wide and high.
        roundRadius = context.getResources().getDimensionPixelSize(DimenIds.chat_message_round);

        contentWidth = 0;
        contentHeight = 0;

        this.paddingLeft = getPaddingLeft();
        this.paddingTop = getPaddingTop();
        this.paddingRight = getPaddingRight();
        this.paddingBottom = getPaddingBottom();

        // Without a preview color the bubble would be invisible in the layout editor, because the
        // default color is transparent.
        if(isInEditMode()) {
            // Gray preview color in the layout editor
            messageColor = 0xFF7F7F7F;
        }
        else {
            messageColor = Color.TRANSPARENT;
        }
        dividerColor = Color.TRANSPARENT;

        cornerTopLeft = new RectF();
        cornerTopRight = new RectF();
        cornerBottomLeft = new RectF();
        cornerBottomRight = new RectF();

        leftBar = new RectF();
        middleBar = new RectF();
        rightBar = new RectF();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

        // The stroke width only affects the divider line; the fills ignore it.
        float dividerSize = context.getResources().getDimension(DimenIds.divider_size);
        paint.setStrokeWidth(dividerSize);
    }

    public final void updateRects() {
        if(contentWidth <= 0 || contentHeight <= 0 || paint == null) return;

        // An arc is drawn inside an oval, so the box must be the full diameter. With roundRadius 8
        // and paddingLeft 4 and contentWidth 100, the left boxes span x 4 to 20 and the right
        // boxes span x 88 to 104.
        int round = roundRadius * 2;

        final int outerLeftStart = paddingLeft;
        final int innerLeftStart = outerLeftStart + round;
        final int outerRightStop = contentWidth + paddingLeft;
        final int innerRightStop = outerRightStop - round;

        int outerTopStart = paddingTop;
        int innerBottomStop = outerTopStart + contentHeight;
        int outerTopStop, outerBottomStart;

        // A square corner gets a box whose top equals its bottom. For example, with paddingTop 2,
        // contentHeight 50 and round 16, TOP gives top boxes y 2 to 18 and bottom boxes y 52 to
        // 52.
        if(style == BubblePosition.TOP) {
            outerTopStop = outerTopStart + round;
            outerBottomStart = innerBottomStop;
        }
        else if(style == BubblePosition.MIDDLE) {
            outerTopStop = outerTopStart;
            outerBottomStart = innerBottomStop;
        }
        else if(style == BubblePosition.BOTTOM) {
            outerTopStop = outerTopStart;
            outerBottomStart = innerBottomStop - round;
        }
        else {
            outerTopStop = outerTopStart + round;
            outerBottomStart = innerBottomStop - round;
        }
        cornerTopLeft.set(outerLeftStart, outerTopStart, innerLeftStart, outerTopStop);
        cornerTopRight.set(innerRightStop, paddingTop, outerRightStop, outerTopStop);
        cornerBottomLeft.set(paddingLeft, outerBottomStart, innerLeftStart, innerBottomStop);
        cornerBottomRight.set(innerRightStop, outerBottomStart, outerRightStop, innerBottomStop);

        // Each side bar runs from the centre of its top box to the centre of its bottom box. When
        // a box has zero height its centre lies on the edge, so the bar reaches that edge and the
        // corner comes out square; in the TOP example the left bar spans y 10 to 52.
        leftBar.set(paddingLeft, cornerTopLeft.centerY(), cornerTopLeft.centerX(), cornerBottomLeft.centerY());
        middleBar.set(cornerTopLeft.centerX(), paddingTop, cornerTopRight.centerX(), innerBottomStop);
        rightBar.set(cornerTopRight.centerX(), cornerTopRight.centerY(), outerRightStop, cornerBottomRight.centerY());
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The style is reset on every draw because the divider step of the previous draw leaves
        // the paint in STROKE.
        paint.setColor(messageColor);
        paint.setStyle(Paint.Style.FILL);
        // With useCenter true each call draws a filled pie wedge. The start angles 180, 270, 90
        // and 0 pick the top-left, top-right, bottom-left and bottom-right quarters, and each
        // sweeps 90 degrees.
        if(cornerTopLeft.height() > 0)
            canvas.drawArc(cornerTopLeft, 180, 90, true, paint);
        if(cornerTopRight.height() > 0)
            canvas.drawArc(cornerTopRight, 270, 90, true, paint);
        if(cornerBottomLeft.height() > 0)
            canvas.drawArc(cornerBottomLeft, 90, 90, true, paint);
        if(cornerBottomRight.height() > 0)
            canvas.drawArc(cornerBottomRight, 0, 90, true, paint);

        if(middleBar != null)
            canvas.drawRect(middleBar, paint);
        if(leftBar != null)
            canvas.drawRect(leftBar, paint);
        if(rightBar != null)
            canvas.drawRect(rightBar, paint);

        // Only TOP and MIDDLE have a square bottom edge, and the line is drawn there. The stroke
        // is centred on innerBottomStop, so half of its width falls below the content area.
        if(style == BubblePosition.TOP || style == BubblePosition.MIDDLE) {
            paint.setColor(dividerColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(middleBar.left, middleBar.bottom, middleBar.right, middleBar.bottom, paint);
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Content size is the new size minus padding; for example, w 120 with 10 px left and right
        // padding gives contentWidth 100.
        contentWidth = w - paddingLeft - paddingRight;
        contentHeight = h - paddingTop - paddingBottom;

        updateRects();
    }

    public void setStyle(final BubblePosition style) {
        this.style = style;

        // The rects must be rebuilt before the invalidate, because onDraw only reads them.
        updateRects();

        this.invalidate();
    }

    public void setMessageColor(int messageColor) {
        this.messageColor = messageColor;

        this.invalidate();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;

        this.invalidate();
    }

    @Override
    public final void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);

        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;

        // Before the first layout, getWidth and getHeight are 0, so the content size is negative
        // and updateRects waits for onSizeChanged.
        contentWidth = getWidth() - paddingLeft - paddingRight;
        contentHeight = getHeight() - paddingTop - paddingBottom;

        updateRects();
    }
}
