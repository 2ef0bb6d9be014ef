/*
 * Draws a horizontal progress bar in one of two modes. In determinate mode it fills in the theme's
 * main color from the left padding to progressEnd. In indeterminate mode it draws off-color
 * stripes at the x positions in stripePositions, with main-color segments between them. Content
 * size, bar half height, stripe width and spacing, stripe positions and progressEnd are derived
 * from size and padding in onSizeChanged, setPadding and layoutStripes; onDraw only reads them.
 * Indeterminate mode posts a CallAnswerAnimator on the view and removes it when the mode ends.
 * Theme updates from the MessageBus each post a ViewUpdateTask; the listener is registered in init
 * and removed on detach from a finishing activity.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import app.emoji.MessageBus;
import app.text.TextUtil;
import app.ui.ColorResources;

import com.rensator.android.library.messages.ThemeUpdateMessage;

import colors.ColorUtils;
import theme.ThemeColor;

public final class ThemedProgressBar extends View implements ThemeUpdateMessage.ThemeUpdateListener
{
	public CallAnswerAnimator animationTask;
	/**
	 * These are pixel values in view coordinates, except two. progress is a percentage, and
	 * maxBarHeight set to -1 leaves the stripe width uncapped. progressEnd is the x where the
	 * filled part stops.
	 */
	public int barColor, contentHeight, contentWidth, barHalfHeight, stripeSpacing, centerX, centerY, maxBarHeight, stripeWidth, progress, progressEnd, offColor, paddingBottom, paddingLeft, paddingTop, paddingRight;
	public boolean indeterminate, drawOffColor;
	public Paint paint;
	/**
	 * Left x of each stripe, in ascending order; the array is created on the first switch to
	 * indeterminate.
	 */
	public int[] stripePositions;

	public Context context;public ThemedProgressBar(Activity activity)  { super(activity, null, android.R.attr.progressBarStyleHorizontal);
		init(activity); } public ThemedProgressBar(Context context) { super(context);
		init(context);
	}

	public final void init(Context context)
	{
		// paint is set further down, so a second call returns at once and registers no second
		// listener.
		if ((paint != null)) { return; }
		// The padding is cached because onDraw and layoutStripes read these fields rather than the
		// view's getters.
		this.context = context; this.offColor = TextUtil.getColorCompat(context.getResources(), ColorResources.custom_progress_bar_off); this.barColor = ColorUtils.getColor(ThemeColor.MAIN); this.maxBarHeight = -1; this.stripeWidth = (this.barHalfHeight = (this.stripeSpacing = (this.contentWidth = (this.contentHeight = (this.centerX = (this.centerY = 0)))))); this.paddingLeft = this.getPaddingLeft(); this.paddingTop = this.getPaddingTop(); this.paddingRight = this.getPaddingRight(); this.paddingBottom = this.getPaddingBottom(); (this.paint = new Paint(5)).setStyle(Paint.Style.FILL); this.progress = 0; this.indeterminate = false; this.drawOffColor = true; MessageBus.getInstance().addListener(this, ThemeUpdateMessage.getType());
	}

	@Override
	public final void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (this.indeterminate && this.stripePositions != null)
		{
			if (this.stripePositions.length <= 0)
			{
				return;
			}

			this.paint.setColor(this.barColor);
			// leftmost visible end of an off-color stripe, the bar is filled up to it afterwards
			int firstEnd = this.stripePositions[this.stripePositions.length - 1] + this.stripeSpacing;
			int segmentStart = firstEnd;
			int lastEnd = firstEnd;

			// Each pass first draws the main-color gap between the previous stripe's end and this
			// stripe's start, then this stripe in the off color. On the first pass segmentStart
			// holds the rightmost stripe end, so no gap is drawn.
			for (int index = 1; index < this.stripePositions.length; index++)
			{
				int stripeStart = this.stripePositions[index];
				int left = this.paddingLeft;
				if (segmentStart >= left && stripeStart <= left + this.contentWidth && segmentStart <= stripeStart)
				{
					canvas.drawRect(segmentStart, this.centerY - this.barHalfHeight, stripeStart, this.centerY + this.barHalfHeight, this.paint);
				}

				segmentStart = stripeStart + this.stripeSpacing;
				// When the loop ends, firstEnd is the smallest stripe end not left of the padding
				// and lastEnd is the largest. These two bound the outer fills below.
				if (segmentStart < firstEnd && segmentStart >= this.paddingLeft)
				{
					firstEnd = segmentStart;
				}

				if (segmentStart > lastEnd)
				{
					lastEnd = segmentStart;
				}

				if (this.drawOffColor)
				{
					left = this.paddingLeft;
					if (segmentStart >= left && stripeStart <= left + this.contentWidth)
					{
						this.paint.setColor(this.offColor);
						left = this.paddingLeft;
						// A stripe that crosses an edge is clipped. If it lies fully inside, it is
						// drawn as is. If it runs past the right edge, it stops at the content's
						// right end. If it runs past the left edge, it starts at paddingLeft.
						if (stripeStart >= left && segmentStart <= this.contentWidth + left)
						{
							canvas.drawRect(stripeStart, this.centerY - this.barHalfHeight, segmentStart, this.centerY + this.barHalfHeight, this.paint);
						}
						else if (stripeStart >= left)
						{
							canvas.drawRect(stripeStart, this.centerY - this.barHalfHeight, left + this.contentWidth, this.centerY + this.barHalfHeight, this.paint);
						}
						else
						{
							canvas.drawRect(left, this.centerY - this.barHalfHeight, segmentStart, this.centerY + this.barHalfHeight, this.paint);
						}

						this.paint.setColor(this.barColor);
					}
				}
			}

			int left = this.paddingLeft;
			if (firstEnd >= left)
			{
				// firstEnd minus stripeSpacing is the start of the leftmost visible stripe, so
				// this fills from the left padding up to it.
				canvas.drawRect(left, this.centerY - this.barHalfHeight, firstEnd - this.stripeSpacing, this.centerY + this.barHalfHeight, this.paint);
			}

			left = this.paddingLeft;
			if (lastEnd <= left + this.contentWidth)
			{
				// Fills from the rightmost stripe end to the content's right edge, when that end
				// lies inside the bar.
				canvas.drawRect(lastEnd, this.centerY - this.barHalfHeight, left + this.contentWidth, this.centerY + this.barHalfHeight, this.paint);
			}

			return;
		}

		this.paint.setColor(this.barColor);
		// Determinate mode draws main color from the left padding to progressEnd, then off color
		// to the right edge when drawOffColor is set.
		canvas.drawRect((float)this.paddingLeft, (float)(this.centerY - this.barHalfHeight), (float)this.progressEnd, (float)(this.centerY + this.barHalfHeight), this.paint);
		if (this.drawOffColor)
		{
			this.paint.setColor(this.offColor);
			canvas.drawRect((float)this.progressEnd, (float)(this.centerY - this.barHalfHeight), (float)(this.paddingLeft + this.contentWidth), (float)(this.centerY + this.barHalfHeight), this.paint);
		}
	}

	@Override
	public void onEvent(ThemeUpdateMessage message)
	{
		// The update is posted rather than run here, so it runs on the view's thread.
		this.post(new ViewUpdateTask(this, 16));
	}

	@Override
	public final void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		Context ctx = this.context;
		if (ctx instanceof Activity)
		{
			// The listener is removed only when the owning activity is finishing; a plain detach
			// keeps it registered.
			if (((Activity)ctx).isFinishing())
			{
				MessageBus.getInstance().removeListener(this, ThemeUpdateMessage.getType());
			}
		}
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		this.contentWidth = w - this.paddingLeft - this.paddingRight;
		this.contentHeight = h - this.paddingTop - this.paddingBottom;
		this.layoutStripes();
		// For contentWidth 200, paddingLeft 10 and progress 25, progressEnd is 200 × 0.25 + 10 =
		// 60.
		this.progressEnd = (int) ((float) this.contentWidth * ((float) this.progress / 100.0F) + (float) this.paddingLeft);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public final void layoutStripes()
	{
		if (this.paint == null)
		{
			return;
		}

		// stripeWidth is a quarter of the content height, capped by maxBarHeight when set. For
		// contentHeight 40 this gives stripe width 10, barHalfHeight 5 and spacing 20.
		int height = this.contentHeight / 4;
		this.stripeWidth = height;
		if (this.maxBarHeight != -1 && height > this.maxBarHeight)
		{
			this.stripeWidth = this.maxBarHeight;
		}

		this.barHalfHeight = this.stripeWidth / 2;
		this.stripeSpacing = this.stripeWidth * 2;
		this.centerX = this.paddingLeft + this.contentWidth / 2;
		this.centerY = this.paddingTop + this.contentHeight / 2;
		if (this.stripePositions != null)
		{
			// stripes are laid out right to left, the last one starting at the left padding
			int step = this.stripeSpacing * 4;
			for (int index = 0; index < this.stripePositions.length; index++)
			{
				// With spacing 20 the step is 80, so six stripes with paddingLeft 8 get -392,
				// -312, -232, -152, -72 and 8.
				this.stripePositions[this.stripePositions.length - (index + 1)] = this.paddingLeft - index * step;
			}
		}
	}

	public void setIndeterminate(boolean indet)
	{
		if (this.indeterminate != indet)
		{
			this.indeterminate = indet;
			if (indet)
			{
				if (this.stripePositions == null)
				{
					// Before the first size change stripeSpacing is 0, so all six stripes start at
					// paddingLeft until layoutStripes spreads them out.
					this.stripePositions = new int[6];
					int step = 4 * this.stripeSpacing;
					for (int index = 0; index < this.stripePositions.length; index++)
					{
						this.stripePositions[this.stripePositions.length - (index + 1)] = this.paddingLeft - index * step;
					}
				}

				if (this.animationTask == null)
				{
					this.animationTask = new CallAnswerAnimator(this);
				}

				// Posted each time the mode turns on; turning it off, or setting a new progress,
				// removes it.
				super.post(this.animationTask);
			}
			else
			{
				CallAnswerAnimator task = this.animationTask;
				if (task != null)
				{
					super.removeCallbacks(task);
				}

				// Recomputes progressEnd from the stored progress before the determinate redraw.
				float fraction = (float) progress / 100.0F;
				progressEnd = (int) ((float) this.contentWidth * fraction + (float) this.paddingLeft);
				this.invalidate();
			}
		}
	}

	public void setProgress(int progGengress)
	{
		if (this.progress != progGengress)
		{
			this.progress = progGengress;
			// A changed progress value ends indeterminate mode and stops the animator. Setting the
			// same value again leaves the mode as it is.
			if (this.indeterminate)
			{
				this.indeterminate = false;
				super.removeCallbacks(this.animationTask);
			}

			float fraction = (float) this.progress / 100.0F;
			this.progressEnd = (int) ((float) this.contentWidth * fraction + (float) this.paddingLeft);
			this.invalidate();
		}
	}

	public void setMaximumBarHeight(int v)
	{
		if(this.maxBarHeight == v) { return; }

		this.maxBarHeight = v;
		// Reapplies the cap to stripe width, half height, spacing and positions.
		this.layoutStripes();
		super.invalidate();
	}

	public void setDrawOffColor(boolean v)
	{
		if(this.drawOffColor == v) { return; }

		this.drawOffColor = v;
		super.invalidate();
	}

	@Override
	public final void setPadding(int left, int top, int right, int bottom)
	{
		this.paddingLeft = left;
		this.paddingTop = top;
		this.paddingRight = right;
		this.paddingBottom = bottom;
		// Before the first layout, the width and height are 0; onSizeChanged recomputes the
		// content size once they are known.
		this.contentWidth = super.getWidth() - this.paddingLeft - this.paddingRight;
		this.contentHeight = super.getHeight() - this.paddingTop - this.paddingBottom;
		this.layoutStripes();
		super.setPadding(left, top, right, bottom);
	}
}
