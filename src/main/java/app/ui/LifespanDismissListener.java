/*
 * When the duration picker closes, copies its static result into NewChatActivity. Only if the
 * picker reports a change does the chosen OptionText show either the formatted duration or a
 * never/no label, with the matching auto-close or auto-expire fields set. The activity's
 * dropdownPopup reference is cleared on every dismiss.
 */
package app.ui;

import android.widget.PopupWindow;

import app.ui2.DurationPickerPopup;
import app.support.util.DateFormatter;
import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.NewChatActivity;
import com.rensator.messenger.components.OptionText;

public final class LifespanDismissListener implements PopupWindow.OnDismissListener {
	public final OptionText text;
	public final NewChatActivity activity;

	public LifespanDismissListener(NewChatActivity activity, OptionText text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public final void onDismiss() {
		if (DurationPickerPopup.valueChanged) {
			if (DurationPickerPopup.toggleOn) {
				long duration = DurationPickerPopup.durationMillis;
				this.text.setChosen(DateFormatter.formatDuration(this.activity.getResources(), duration));
				if (this.text == this.activity.inactivityTimeOption) {
					// Stored in whole days, truncated: for example, 129600000 ms (1.5 days) gives
					// 1.
					this.activity.autoCloseDays = (int) (duration / 86400000L);
					this.activity.autoCloseEnabled = true;
				} else if (this.text == this.activity.expireTimeOption) {
					// Stored in whole seconds, truncated: for example, 90500 ms gives 90.
					this.activity.autoExpireAfter = (int) (duration / 1000L);
					this.activity.autoExpireEnabled = true;
				}
			} else if (this.text == this.activity.inactivityTimeOption) {
				this.text.setChosen(StringResourceIds.optionNever);
				this.activity.autoCloseDays = 0;
				this.activity.autoCloseEnabled = false;
			} else if (this.text == this.activity.expireTimeOption) {
				this.text.setChosen(StringResourceIds.optionNo);
				this.activity.autoExpireAfter = 0;
				this.activity.autoExpireEnabled = false;
			}
		}

		// Cleared whether or not the value changed.
		this.activity.dropdownPopup = null;
	}
}
