package app.media;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import app.tasks.DrawableCallbackProxy;

/**
 * Drawable that will change based on the view pressed and selected states
 */
public final class SelectorDrawable extends StateListDrawable
{
	/***
	 * Constructor
	 */
	public SelectorDrawable(final Drawable normal, final Drawable pressed)
	{
		// Callback to invalidate view(s)
		normal.setCallback(new DrawableCallbackProxy(this, 2));
		pressed.setCallback(new DrawableCallbackProxy(this, 2));

		addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
		addState(new int[]{android.R.attr.state_selected, android.R.attr.state_enabled}, pressed);
		addState(new int[] {}, normal);
	}

	/***
	 * Constructor
	 */
	public SelectorDrawable(final Drawable normal, final boolean overlay)
	{
		// Callback to invalidate view(s)
		normal.setCallback(new DrawableCallbackProxy(this, 2));

		addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, normal);

		if (overlay)
		{
			addState(new int[]{android.R.attr.state_selected, android.R.attr.state_enabled}, normal);
		}
	}

}
