/*
 * A plain view that fills its whole area with one colour, using the same delayed-transition fields
 * and updater pattern as the button but with no text or pressed state. setThemeColor stores the
 * theme colour, registers the view on the MessageBus and applies the colour at once. Each later
 * theme update posts a ColorTransitionViewUpdater whenever a theme colour is set, visible or not.
 * Becoming visible re-reads the theme colour, and detaching from a finishing activity removes the
 * listener.
 */
package com.rensator.messenger.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.rensator.android.library.messages.ThemeUpdateMessage;

import app.emoji.MessageBus;

import theme.ThemeColor;

import colors.ColorUtils;

import app.ui2.ColorTransitionViewUpdater;

public class ColorTransitionView extends View implements ThemeUpdateMessage.ThemeUpdateListener {

	public Activity activity;

	public ColorTransitionViewUpdater transitionRunnable;

	public long transitionStart;
	public long transitionDuration;
	public int fromColor;
	public int targetColor;

	public int currentColor;

	public ThemeColor colorTheme;

	public ColorTransitionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(context instanceof Activity)
			activity = (Activity) context;

		fromColor = 0x00000000;
		targetColor = 0x00000000;
		currentColor = 0x00000000;
		transitionStart = 0;
	}

	private Runnable getTransitionRunnable() {
		if (transitionRunnable == null)
			transitionRunnable = new ColorTransitionViewUpdater(this, 1);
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
		// super.onDraw is not called; the colour covers the whole canvas.
		canvas.drawColor(currentColor);
	}

	public void setColor(int color) {
		if(currentColor == color)
			return;
		this.currentColor = color;
		invalidate();
	}

	@Override
	public void setVisibility(int visibility) {
		if(visibility == VISIBLE && colorTheme != null) {
			currentColor = ColorUtils.getColor(colorTheme);
		}
		super.setVisibility(visibility);
	}

	public final void animateToColor(int color) {
		if(color == currentColor)
			return;
		targetColor = color;
		transitionDuration = 500;
		fromColor = currentColor;
		// The start time lies a second ahead to match the postDelayed delay; a pending copy of the
		// cached runnable is removed first so only one is queued.
		transitionStart = System.currentTimeMillis() + 1000;
		if(transitionRunnable != null)
			removeCallbacks(transitionRunnable);
		postDelayed(getTransitionRunnable(), 1000);
	}

	public final void setThemeColor(ThemeColor theme) {
		this.colorTheme = theme;
		// Registration happens on every call and before the colour is applied; in edit mode only
		// the colour lookup is skipped.
		MessageBus.getInstance().addListener(this, ThemeUpdateMessage.getType());
		if(!isInEditMode())
			setColor(ColorUtils.getColor(theme));
	}

	@Override
	public void onEvent(ThemeUpdateMessage message) {
		if(this.colorTheme != null)
			post(new ColorTransitionViewUpdater(this, 0));
	}
}
