package app.view;

import app.ui2.DatePickerView;
import app.ui2.ViewUpdateTask;
import app.widget.NumberPickerCallback;

/**
 * Binds a task to the view it works on, or a stage matcher to the stage types it accepts. As the
 * callback of a DatePickerView's month picker (view is that picker's ViewUpdateTask, code 12), it
 * takes the date over from the pickers once the month picker settles.
 */
public final class ChatViewBinder implements NumberPickerCallback {
    public final Object view;
    public final Class[] types;

    public ChatViewBinder(final Object view) {
        this.view = view;
        this.types = null;
    }

    public ChatViewBinder(final Class[] types) {
        this.view = null;
        this.types = types;
    }

    @Override
    public final void onValueChanged() {
        if (this.view instanceof ViewUpdateTask && ((ViewUpdateTask) this.view).target instanceof DatePickerView) {
            DatePickerView.onDayPicked((DatePickerView) ((ViewUpdateTask) this.view).target);
        }
    }
}
