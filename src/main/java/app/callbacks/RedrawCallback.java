package app.callbacks;

import app.ui2.DatePickerView;
import app.ui2.ViewUpdateTask;
import app.widget.NumberPickerCallback;

/**
 * Number picker callback bound to an owner. Mode 6: the owner is the ViewUpdateTask (code 12) of a
 * DatePickerView, whose date is taken over from its pickers once the day picker settles.
 */
public final class RedrawCallback implements NumberPickerCallback {
    public final Object owner;
    public final int mode;

    public RedrawCallback(final Object owner, final int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void onValueChanged() {
        if (this.mode == 6) {
            DatePickerView.onDayPicked((DatePickerView) ((ViewUpdateTask) this.owner).target);
        }
    }
}
