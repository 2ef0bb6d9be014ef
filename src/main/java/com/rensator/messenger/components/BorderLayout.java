/*
 * RelativeLayout that draws a filled rectangle with a border around its content area, with
 * optional rounded corners. The rectangle is computed from the view size minus cached padding in
 * onSizeChanged and setPadding. onDraw paints it first with the fill color, then with the border
 * color.
 */
package com.rensator.messenger.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.text.TextUtil;

import app.ui.ColorResources;
import app.ui.DimenIds;

public class BorderLayout extends RelativeLayout {

	public Paint paint;

	public RectF borderRect;
	public float roundX, roundY;

	public int innerColor;
	public int borderColor;
	public float borderWidth;

	public int contentWidth;
	public int contentHeight;

	public int paddingLeft;
	public int paddingTop;
	public int paddingRight;
	public int paddingBottom;

	public BorderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (this.paint != null) {
			return;
		}

		// ViewGroups skip onDraw by default; without this call neither the fill nor the border
		// appears.
		setWillNotDraw(false);

		this.contentWidth = 0;
		this.contentHeight = 0;

		this.paddingLeft = getPaddingLeft();
		this.paddingTop = getPaddingTop();
		this.paddingRight = getPaddingRight();
		this.paddingBottom = getPaddingBottom();

		// A fill of 0 is fully transparent, so by default only the border shows.
		this.innerColor = 0;
		Resources resources = context.getResources();
		this.borderColor = TextUtil.getColorCompat(resources, ColorResources.divider);
		this.borderWidth = resources.getDimension(DimenIds.divider_size);

		this.roundX = 0f;
		this.roundY = 0f;

		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		// The stroke width is set once here; the fill pass ignores it.
		this.paint.setStrokeWidth(this.borderWidth);
	}

	public final void updateBorderRect() {
		if (this.paint == null) {
			return;
		}
		if (this.borderRect == null) {
			this.borderRect = new RectF();
		}

		// The rectangle is inset by half the stroke so the whole border stays inside the content
		// area: 200x100 with no padding and a 2 px stroke gives (1, 1, 199, 99).
		float halfStroke = this.borderWidth / 2f;
		this.borderRect.set(
				this.paddingLeft + halfStroke,
				this.paddingTop + halfStroke,
				this.paddingLeft + contentWidth - halfStroke,
				this.paddingTop + contentHeight - halfStroke
		);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Before the first size change there is no rectangle, so nothing is drawn.
		if (borderRect == null) {
			return;
		}

		this.paint.setColor(this.innerColor);
		this.paint.setStyle(Paint.Style.FILL);

		// Corners are rounded when either radius is positive; the fill comes first so the border
		// is drawn over its edge.
		if (this.roundX > 0f || this.roundY > 0f) {
			canvas.drawRoundRect(this.borderRect, this.roundX, this.roundY, this.paint);
		} else {
			canvas.drawRect(this.borderRect, this.paint);
		}

		this.paint.setColor(this.borderColor);
		this.paint.setStyle(Paint.Style.STROKE);

		if (this.roundX > 0f || this.roundY > 0f) {
			canvas.drawRoundRect(this.borderRect, this.roundX, this.roundY, this.paint);
		} else {
			canvas.drawRect(this.borderRect, this.paint);
		}
	}

	@Override
	public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);

		this.contentWidth = width - this.paddingLeft - this.paddingRight;
		this.contentHeight = height - this.paddingTop - this.paddingBottom;

		updateBorderRect();
	}

	/**
	 * Only a redraw is needed, because the rectangle does not depend on colors.
	 */
	public void setBorderColor(int color) {
		this.borderColor = color;
		invalidate();
	}

	public void setInnerColor(int color) {
		this.innerColor = color;
		invalidate();
	}

	@Override
	public final void setPadding(int left, int top, int right, int bottom) {
		super.setPadding(left, top, right, bottom);

		this.paddingLeft = left;
		this.paddingTop = top;
		this.paddingRight = right;
		this.paddingBottom = bottom;

		// Before layout the width and height are 0; onSizeChanged recomputes the rectangle once
		// the real size is known.
		this.contentWidth = getWidth() - this.paddingLeft - this.paddingRight;
		this.contentHeight = getHeight() - this.paddingTop - this.paddingBottom;

		updateBorderRect();
	}

	public void setRoundX(float roundX) {
		// A negative radius is ignored and the previous value is kept.
		if (roundX < 0) {
			return;
		}
		this.roundX = roundX;
		invalidate();
	}

	public void setRoundY(float roundY) {
		if (roundY < 0) {
			return;
		}
		this.roundY = roundY;
		invalidate();
	}
}
