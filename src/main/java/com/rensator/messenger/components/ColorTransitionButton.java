/*
 * A text button that paints its own background colour behind the text, using pressedColor while
 * pressed and currentColor otherwise. animateToColor records a from colour, a target colour and a
 * start time, then posts a ColorTransitionButtonUpdater one second later. Theme updates arriving
 * through the MessageBus listener post a separate updater instance. Colours are re-read from the
 * stored theme colours whenever the button becomes visible, and it leaves the bus on detach only
 * when its activity is finishing.
 */
package com.rensator.messenger.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.rensator.android.library.messages.ThemeUpdateMessage;

import app.emoji.MessageBus;

import theme.ThemeColor;

import app.support.util.DateFormatter;

import colors.ColorUtils;

import app.ui.ColorResources;
import app.ui.DimenIds;

import app.text.TextUtil;

import app.ui2.ColorTransitionButtonUpdater;

public class ColorTransitionButton extends TextView implements ThemeUpdateMessage.ThemeUpdateListener {

	public Activity activity;

	public ColorTransitionButtonUpdater transitionRunnable;

	public long transitionStart;
	public long transitionDuration;
	public int fromColor;
	public int targetColor;

	public int currentColor;
	public int pressedColor;

	public ThemeColor normalTheme;
	public ThemeColor pressedTheme;

	public ColorTransitionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(context instanceof Activity)
			activity = (Activity) context;

		setTextSize(TypedValue.COMPLEX_UNIT_PX,
				context.getResources().getDimension(DimenIds.label_text_size));
		// Edit mode, the layout preview, skips the theme and typeface lookups.
		if(!isInEditMode()) {
			setTextColor(TextUtil.getColorCompat(context.getResources(), ColorResources.label_white));
			setTypeface(DateFormatter.getLatoTypeface(context));
			setHighlightColor(ColorUtils.getColor(ThemeColor.MAIN_ACTIVE));
			setLinkTextColor(ColorUtils.getColor(ThemeColor.LINK));
		}

		fromColor = 0x00000000;
		targetColor = 0x00000000;
		currentColor = 0x00000000;
		pressedColor = 0x00000000;
		transitionStart = 0;

		int doublePadding = context.getResources().getDimensionPixelSize(DimenIds.double_default_padding);
		int normalPadding = context.getResources().getDimensionPixelSize(DimenIds.default_padding);
		setPadding(doublePadding, normalPadding, doublePadding, normalPadding);

		setGravity(Gravity.CENTER);
	}

	private Runnable getTransitionRunnable() {
		if (transitionRunnable == null)
			transitionRunnable = new ColorTransitionButtonUpdater(this, 1);
		return transitionRunnable;
	}

	@Override
	public final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(this.activity != null && this.activity.isFinishing())
			MessageBus.getInstance().removeListener(this, ThemeUpdateMessage.getType());
	}

	@Override
	public final void onDraw(Canvas canvas) {
		// The background is painted before super.onDraw so the text stays on top of it.
		if(isPressed())
			canvas.drawColor(pressedColor);
		else
			canvas.drawColor(currentColor);
		super.onDraw(canvas);
	}

	public void setColor(int color) {
		if(currentColor == color)
			return;
		this.currentColor = color;
		invalidate();
	}

	@Override
	public void setVisibility(int visibility) {
		// onEvent ignores theme updates while hidden, so the colours are re-read here when the
		// button becomes visible again.
		if(visibility == VISIBLE && normalTheme != null && pressedTheme != null) {
			currentColor = ColorUtils.getColor(normalTheme);
			pressedColor = ColorUtils.getColor(pressedTheme);
		}
		super.setVisibility(visibility);
	}

	public final void animateToColor(int color) {
		if(color == currentColor)
			return;
		targetColor = color;
		transitionDuration = 500;
		// fromColor is whatever currentColor holds at call time, so a new call can start from a
		// colour part-way through an earlier transition.
		fromColor = currentColor;
		// The start time is pushed a second ahead to match the postDelayed below. Any pending copy
		// of the cached runnable is removed first, so only one is queued.
		transitionStart = System.currentTimeMillis() + 1000;
		if(transitionRunnable != null)
			removeCallbacks(transitionRunnable);
		postDelayed(getTransitionRunnable(), 1000);
	}

	@Override
	public void onEvent(ThemeUpdateMessage message) {
		// A fresh updater is posted for each event rather than the cached transition runnable, so
		// animateToColor cannot cancel it.
		if(getVisibility() == VISIBLE)
			post(new ColorTransitionButtonUpdater(this, 0));
	}
}
