/*
 * Paints a capsule-shaped background in one resource colour behind the layout's children, inside
 * the padding. The shape is a left half-oval, a right half-oval and a rectangle joining their
 * centres. onSizeChanged and setPadding store the content size and padding, then updateBubbleRects
 * recomputes the three RectF fields that onDraw fills.
 */
package com.rensator.messenger.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.ui.ColorResources;

import app.text.TextUtil;

public class BubbleLayout extends RelativeLayout {

	public Paint paint;

	public int color;

	public RectF leftRect;
	public RectF rightRect;
	public RectF middleRect;

	public int width;
	public int height;

	public int paddingLeft;
	public int paddingTop;
	public int paddingRight;
	public int paddingBottom;

	public BubbleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(paint != null)
			return;
		// ViewGroups skip onDraw by default; without this the bubble would never be painted.
		setWillNotDraw(false);
		this.width = 0;
		this.height = 0;
		this.paddingLeft = getPaddingLeft();
		this.paddingTop = getPaddingTop();
		this.paddingRight = getPaddingRight();
		this.paddingBottom = getPaddingBottom();
		this.color = TextUtil.getColorCompat(context.getResources(), ColorResources.attachment_overlay_bubble);
		this.leftRect = new RectF();
		this.rightRect = new RectF();
		this.middleRect = new RectF();
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
	}

	public final void updateBubbleRects() {
		// paint is assigned last in the constructor, so a null paint means the RectFs may not
		// exist yet; this covers setPadding or onSizeChanged reaching here before construction
		// finishes.
		if(paint == null)
			return;
		// Example: content 101 by 41 gives rectSize 40 after the odd value is made even, so each
		// end rect's centerX falls on a whole pixel. Relative to paddingLeft, leftRect spans x
		// 0..40, rightRect 61..101 and middleRect 20..81.
		int rectSize = Math.min(width, height);
		if(rectSize % 2 != 0)
			rectSize--;
		this.leftRect.set(paddingLeft, paddingTop, paddingLeft + rectSize, paddingTop + height);
		this.rightRect.set(paddingLeft + width - rectSize, paddingTop, paddingLeft + width, paddingTop + height);
		this.middleRect.set(leftRect.centerX(), paddingTop, rightRect.centerX(), paddingTop + height);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		paint.setColor(color);

		// With useCenter true each 180-degree sweep is a filled wedge: from 90 (bottom) clockwise
		// gives the left half, from 270 (top) the right half. Children are drawn after onDraw, so
		// they sit on top of the bubble.
		if(leftRect != null)
			canvas.drawArc(leftRect, 90, 180, true, paint);

		if(rightRect != null)
			canvas.drawArc(rightRect, 270, 180, true, paint);

		if(middleRect != null)
			canvas.drawRect(middleRect, paint);
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.width = w - paddingLeft - paddingRight;
		this.height = h - paddingTop - paddingBottom;
		updateBubbleRects();
	}

	@Override
	public final void setPadding(int left, int top, int right, int bottom) {
		super.setPadding(left, top, right, bottom);
		this.paddingLeft = left;
		this.paddingTop = top;
		this.paddingRight = right;
		this.paddingBottom = bottom;
		this.width = getWidth() - paddingLeft - paddingRight;
		this.height = getHeight() - paddingTop - paddingBottom;
		updateBubbleRects();
	}
}
