/*
 * Base for full-screen popup panels: the constructor inflates a layout into a match-parent
 * RelativeLayout, optionally shaded, and wraps it in a PopupWindow. Subclasses read views from
 * contentView, size their cards with maxWidth, then call show, which places the window at the top
 * left just below the status bar. Taps on the outer layout go to a shared click listener, and
 * dismiss and isShowing delegate to the PopupWindow.
 */
package app.popup;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import app.media.MediaUtils;

import app.ui.ColorResources;
import app.ui.DimenIds;

import app.listeners.ClickActionListener;

public abstract class PopupPanel {

	public final View anchorView;
	public final View contentView;
	public final PopupWindow popupWindow;

	public final int maxWidth;
	public Activity activity;
	public boolean dismissed;

	public boolean active;

	public PopupPanel(final Context context, final View anchorView, final boolean shade, final int layoutId) {
		this.anchorView = anchorView;

		// Only an Activity yields a status bar offset in show; other contexts leave activity null
		// and the offset zero.
		if (context instanceof Activity) {
			this.activity = (Activity) context;
		}
		final Resources resources = context.getResources();

		final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		// E.g. a 400px maximum on a 360px-wide screen gives 360.
		this.maxWidth = Math.min(
				resources.getDimensionPixelSize(DimenIds.popup_window_max_width), displayMetrics.widthPixels);

		this.active = true;
		this.dismissed = false;

		final RelativeLayout layout = new RelativeLayout(context);
		if (shade) {
			layout.setBackgroundResource(ColorResources.panel_shade);
		}
		layout.setOnClickListener(new ClickActionListener(this, 11));
		layout.setId(View.generateViewId());

		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		if (inflater != null) {
			// Inflating with a root attaches the layout and returns that root, so contentView is
			// the outer RelativeLayout and findViewById searches the inflated tree.
			contentView = inflater.inflate(layoutId, layout);
		} else {
			// With no inflater, the plain view holds none of the layout's ids, so subclass lookups
			// find nothing.
			contentView = new View(context);
		}

		popupWindow = new PopupWindow(
				layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public void show() {
		dismissed = false;

		int statusBarHeight = 0;
		if (activity != null) {
			statusBarHeight = MediaUtils.getStatusBarHeight(activity);
		}

		try {
			popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, 0, statusBarHeight);
		}
		catch (WindowManager.BadTokenException ignored) {}
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public final boolean isShowing() {
		return popupWindow.isShowing();
	}

	public final void setOnDismissListener(final PopupWindow.OnDismissListener listener) {
		popupWindow.setOnDismissListener(listener);
	}
}
