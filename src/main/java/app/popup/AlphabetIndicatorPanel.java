/*
 * Builds an unshaded popup from the alphabet indicator layout, anchored to the given chooser, and
 * exposes its text view, switched to the light style, for callers to fill in.
 */
package app.popup;

import android.content.Context;

import com.rensator.messenger.components.AlphabetChooser;
import com.rensator.messenger.components.CustomTextView;

import app.ui.IdRes;
import app.ui.LayoutIds;

public final class AlphabetIndicatorPanel extends PopupPanel {

	public final CustomTextView indicatorText;

	public AlphabetIndicatorPanel(final Context context, final AlphabetChooser view) {
		super(context, view, false, LayoutIds.alphabet_indicator_layout);

		indicatorText = (CustomTextView) contentView.findViewById(
				IdRes.alphabet_indicator_text);
		indicatorText.setLight(true);
	}
}
