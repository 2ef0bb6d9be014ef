/*
 * A button that starts with a fixed text colour from resources, skipped in the layout editor where
 * isInEditMode is true, and becomes themed only once setTheme is called. setTheme stores the
 * normal and pressed colours, applies them through ColorUtils and subscribes to theme-update
 * messages. Each such message posts a BackgroundTask, built from this view and 25, to the view's
 * queue.
 */
package com.rensator.messenger.components;

import android.content.Context;
import android.util.AttributeSet;

import com.rensator.android.library.messages.ThemeUpdateMessage;

import app.emoji.MessageBus;

import app.tasks.BackgroundTask;

import app.ui.ColorResources;

import app.text.TextUtil;

import theme.ThemeColor;

import colors.ColorUtils;

public class ActionButton extends CustomButton implements ThemeUpdateMessage.ThemeUpdateListener {

	public ThemeColor normalTheme;
	public ThemeColor pressedTheme;

	public ActionButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			setTextColor(TextUtil.getColorCompat(context.getResources(),
					ColorResources.label_white));
		}
	}

	public ActionButton(final Context context) {
		super(context);
		if (!isInEditMode()) {
			setTextColor(TextUtil.getColorCompat(context.getResources(),
					ColorResources.label_white));
		}
	}

	public final void setTheme(ThemeColor normalTheme, ThemeColor pressedTheme) {
		this.normalTheme = normalTheme;
		this.pressedTheme = pressedTheme;

		ColorUtils.applyThemeColor(this, normalTheme, pressedTheme);
		MessageBus.getInstance().addListener(this, ThemeUpdateMessage.getType());
	}

	@Override
	public void onEvent(ThemeUpdateMessage event) {
		post(new BackgroundTask(this, 25));
	}
}
