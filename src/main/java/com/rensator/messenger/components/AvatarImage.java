/*
 * Avatar picture that paints a background color around a circular image area and, when a status is
 * set, a colored ring just outside it. Its geometry comes from the view size minus the cached
 * padding and is recomputed in onSizeChanged, setPadding and setStatusStroke. A status change maps
 * the type to a color. The first color is applied at once; later changes store the old color and
 * start time and post an animation task.
 */
package com.rensator.messenger.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.rensator.android.library.components.WebImageView;

import app.text.TextUtil;

import app.ui.ColorResources;
import app.ui.DimenIds;

import app.ui2.ViewUpdateTask;

import app.model.StatusType;

public class AvatarImage extends WebImageView {

	public ViewUpdateTask animationRunnable;

	public Context context3;
	public Paint paint;

	public long lastChangeTime;

	public int contentWidth;
	public int contentHeight;
	public int radius;
	public int centerX;
	public int centerY;

	public int paddingLeft;
	public int paddingTop;
	public int paddingRight;
	public int paddingBottom;

	public float outerRadius;
	public float statusStroke;
	public StatusType statusType;

	public int statusColor;
	public int previousStatusColor;
	public int targetStatusColor;

	public int backgroundColor;
	public boolean hasStatus;

	public AvatarImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Padding is cached in fields because setPadding is overridden to keep these fields and
		// the geometry in step.
		if (this.paint != null) {
			return;
		}

		this.context3 = context;

		this.paddingLeft = getPaddingLeft();
		this.paddingTop = getPaddingTop();
		this.paddingRight = getPaddingRight();
		this.paddingBottom = getPaddingBottom();

		contentWidth = 0;
		contentHeight = 0;
		radius = 0;
		centerX = 0;
		centerY = 0;

		Resources resources = context.getResources();
		this.statusStroke = resources.getDimension(DimenIds.avatar_status_circle_stroke);
		this.statusColor = 0;
		this.previousStatusColor = 0;
		this.targetStatusColor = 0;

		this.backgroundColor = TextUtil.getColorCompat(resources, ColorResources.avatar_default_background);
		this.hasStatus = false;

		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
	}

	public final void updateGeometry() {
		if (this.paint == null) {
			return;
		}

		// radius holds the full smaller content side, not half: content 100x80 with padding 10
		// gives center (60, 50) and radius 80, and with a 4 px stroke and a status the ring sits
		// at 40 + 2 = 42.
		centerX = paddingLeft + (contentWidth / 2);
		centerY = paddingTop + (contentHeight / 2);

		radius = Math.min(contentWidth, contentHeight);

		if (hasStatus) {
			// radius / 2 is integer division, so an odd side such as 81 gives 40.
			this.outerRadius = (radius / 2) + (this.statusStroke / 2f);
		} else {
			this.outerRadius = radius / 2;
		}
	}

	public final void updateStatusColor() {
		// A null status removes the ring and redraws; geometry is recomputed only when hasStatus
		// actually flips.
		if (statusType == null) {
			if (hasStatus) {
				hasStatus = false;
				updateGeometry();
			}
			invalidate();
			return;
		} else {
			if (!hasStatus) {
				hasStatus = true;
				updateGeometry();
			}
		}

		if (statusType == StatusType.ONLINE) {
			this.targetStatusColor = TextUtil.getColorCompat(context3.getResources(), ColorResources.avatar_status_online);
		} else if (statusType == StatusType.BUSY) {
			this.targetStatusColor = TextUtil.getColorCompat(context3.getResources(), ColorResources.avatar_status_busy);
		} else if (statusType == StatusType.AWAY) {
			this.targetStatusColor = TextUtil.getColorCompat(context3.getResources(), ColorResources.avatar_status_away);
		} else if (statusType == StatusType.OFFLINE) {
			this.targetStatusColor = TextUtil.getColorCompat(context3.getResources(), ColorResources.avatar_status_offline);
		} else {
			// Any other status type leaves the colors unchanged and triggers no redraw.
			return;
		}

		// A statusColor of 0 means no color has been shown yet, so the first status appears at
		// once and later ones animate from the previous color.
		if (statusColor == 0) {
			this.statusColor = this.targetStatusColor;
			invalidate();
		} else {
			this.lastChangeTime = System.currentTimeMillis();
			this.previousStatusColor = this.statusColor;
			Runnable animRunnable = this.animationRunnable;
			if (animRunnable == null) {
				this.animationRunnable = new ViewUpdateTask(this, 2);
			} else {
				// A pending animation is removed before posting again, so only one run is queued.
				removeCallbacks(animRunnable);
			}
			post(this.animationRunnable);
		}
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paint = this.paint;
		if (paint == null) {
			return;
		}

		paint.setStyle(Paint.Style.STROKE);

		// Draw default background
		paint.setColor(this.backgroundColor);
		// A stroke as wide as radius on a circle of that radius covers the band from radius/2 to
		// 1.5 times radius from the center, which is everything outside the inscribed circle; with
		// radius 80 that band runs from 40 to 120 px.
		paint.setStrokeWidth(radius);
		canvas.drawCircle(centerX, centerY, radius, paint);

		// The ring is drawn only when a status type is set and hasStatus is true.
		if (statusType == null || !hasStatus) {
			return;
		}

		paint.setColor(statusColor);
		paint.setStrokeWidth(statusStroke);
		canvas.drawCircle(centerX, centerY, outerRadius, paint);
	}

	@Override
	public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);

		contentWidth = width - paddingLeft - paddingRight;
		contentHeight = height - paddingTop - paddingBottom;

		updateGeometry();
	}

	@Override
	public final void setPadding(int left, int top, int right, int bottom) {
		paddingLeft = left;
		paddingTop = top;
		paddingRight = right;
		paddingBottom = bottom;

		// Before the first layout getWidth and getHeight return 0, so content sizes can be
		// negative until onSizeChanged recomputes them.
		contentWidth = getWidth() - paddingLeft - paddingRight;
		contentHeight = getHeight() - paddingTop - paddingBottom;

		updateGeometry();

		super.setPadding(left, top, right, bottom);
	}

	public void setStatusStroke(float stroke) {
		this.statusStroke = stroke;
		updateGeometry();
		invalidate();
	}

	public void setStatusType(StatusType statusType) {
		// Repeating the same type is ignored, so it does not restart the color animation.
		if (this.statusType == statusType) {
			return;
		}
		this.statusType = statusType;
		updateStatusColor();
	}

	@Override
	public void setUrl(String url) {
		super.setUrl(url);
		// Reapplies the status color after each new URL.
		updateStatusColor();
	}
}
