/*
 * Shades the screen with either a message beside an indeterminate progress circle, or a grid of
 * identity provider cards under a title and description. The string constructor and subtype 1 pick
 * the message layout; any other subtype picks the provider layout, where content holds the grid's
 * adapter and updateProviders refills it. In message mode content is the text view and
 * progressCircle the circle that ProgressListener drives. Both fields are typed Object, so each
 * use casts to the type its mode stores.
 */
package app.popup;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.RelativeLayout;

import com.rensator.android.library.components.ProgressCircle;
import com.rensator.android.library.model.IdentityProvider;
import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.components.CustomGridView;
import com.rensator.messenger.components.CustomListView;
import com.rensator.messenger.components.CustomTextView;

import java.util.List;

import app.ui.ChatBaseActivity;
import app.ui.DimenIds;
import app.ui.DrawableIds;
import app.ui.IdRes;
import app.ui.LayoutIds;

import app.chat.ui.IdentityProviderAdapter;

import app.listeners.ClickActionListener;

public final class ProgressPanel extends PopupPanel {

	private static final int MODE_TITLE = 0;
	private static final int MODE_MESSAGE = 1;

	/**
	 * Static, so one listener is shared across all panels rather than held per instance.
	 */
	public static ProgressListener progressListener;

	public Object content;
	public Object progressCircle;
	/**
	 * Set when a provider is picked in grid mode; the dismiss listener then starts that login.
	 */
	public boolean visible;
	/**
	 * Taken from the subtype; show compares it with MODE_TITLE, and both message paths end up with
	 * 1.
	 */
	public final int mode;

	public ProgressPanel(final ChatBaseActivity context, final CustomListView anchorView, final String message) {
		super(context, anchorView, true, LayoutIds.progress_panel);

		mode = MODE_MESSAGE;

		setMessage(message);
	}

	@Override
	public final void show() {
		switch (mode) {
			case MODE_TITLE:
				super.show();
				// Provider mode has no circle; keeping it null makes ProgressListener skip
				// updates.
				progressCircle = null;
				break;
			default:
				super.show();
				break;
		}
	}

	public final void setMessage(final String message) {
		// Expects the progress layout, since it looks up that layout's views by id.
		final RelativeLayout layout = (RelativeLayout) contentView.findViewById(
				IdRes.progress_panel_layout);
		layout.getLayoutParams().width = this.maxWidth;

		progressCircle = contentView.findViewById(
				IdRes.progress_panel_progress);
		((ProgressCircle) progressCircle).setIndeterminate(true);
		((ProgressCircle) progressCircle).setDrawOffColor(false);

		content = contentView.findViewById(
				IdRes.progress_panel_text);
		((CustomTextView) content).setText(message);
		active = false;
	}

	/**
	 * Assumes provider mode, where content is the adapter. The list is cleared and refreshed
	 * first, then each provider is offered to addProvider, with a second refresh only if at least
	 * one was accepted; an empty input leaves an empty grid.
	 */
	public final void updateProviders(final List<IdentityProvider> providers) {
		final IdentityProviderAdapter adapter = (IdentityProviderAdapter) content;
		adapter.providers.clear();
		adapter.notifyDataSetChanged();
		boolean changed = false;
		for (IdentityProvider provider : providers) {
			if (adapter.addProvider(provider)) {
				changed = true;
			}
		}
		if (changed) {
			adapter.notifyDataSetChanged();
		}
	}

	public ProgressPanel(Context context, final View anchorView, final int descriptionId, final int subtype)
	{
		super(context, anchorView, true,
				(subtype != 1) ? LayoutIds.identity_provider_panel : LayoutIds.progress_panel);
		this.mode = subtype;

		if (subtype != 1) {
			final RelativeLayout layout = (RelativeLayout) contentView.findViewById(
					IdRes.identity_provider_panel_layout);
			layout.getLayoutParams().width = maxWidth;
			final CustomTextView titleTextView = (CustomTextView) contentView.findViewById(
					IdRes.identity_provider_panel_title);
			final CustomTextView descriptionTextView = (CustomTextView) contentView.findViewById(
					IdRes.identity_provider_panel_description);
			// Here descriptionId picks one of four title and description pairs, 0 to 3; other
			// values leave both texts as the layout defines them.
			switch (descriptionId) {
			case 0:
				titleTextView.setText(StringResourceIds.hash_30e8586cd6c6d0a79d03fde69bf8b924);
				descriptionTextView.setText(StringResourceIds.hash_c0d2d1faaa43347fbb818e02ed3ccab0);
				break;
			case 1:
				titleTextView.setText(StringResourceIds.hash_fb68b66a4b8ccbef24a73069db1bee70);
				descriptionTextView.setText(StringResourceIds.hash_6cfd3a93ace2048b8d24b2437262e179);
				break;
			case 2:
				titleTextView.setText(StringResourceIds.hash_be50c07f1492eb8d4c7d52ec2b23b963);
				descriptionTextView.setText(StringResourceIds.hash_c276edfd3650f39df74a413bd7abb019);
				break;
			case 3:
				titleTextView.setText(StringResourceIds.hash_0328351e03a65654ce7e6783cf76db37);
				descriptionTextView.setText(StringResourceIds.hash_5895fbfd80b1064847f204e5fd4e51bf);
				break;
			}
			final IdentityProviderAdapter adapter = new IdentityProviderAdapter(context);
			this.content = adapter;
			adapter.useCardLayout = true;
			adapter.notifyDataSetChanged();
			adapter.itemBackgroundRes = DrawableIds.white_button;
			adapter.notifyDataSetChanged();
			// Item clicks go to the shared click listener together with this panel.
			adapter.itemClickListener = new ClickActionListener(this, 13);
			final CustomGridView grid = (CustomGridView) contentView.findViewById(
					IdRes.identity_provider_panel_grid);
			// Column width comes from the big provider card dimension.
			grid.setPreferredColumnWidth(context.getResources().getDimensionPixelSize(
					DimenIds.identity_provider_big_view_width));
			grid.setPreferMinimumColumns(true);
			grid.setAdapter(adapter);
		}
		else {
			Resources resources = context.getResources();
			// In message mode descriptionId is a string resource id, resolved here before
			// setMessage.
			String message = resources.getString(descriptionId);
			setMessage(message);
		}
	}
}
