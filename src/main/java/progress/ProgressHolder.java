package progress;

import android.content.Context;

import app.popup.ProgressPanel;

/**
 * A progress panel shown on a screen while a task runs; the task's result hides it and, on
 * failure, tells the screen.
 */
public final class ProgressHolder {

    public final Context context;
    public final ProgressPanel progress;

    public ProgressHolder(Context context, ProgressPanel progress) {
        this.context = context;
        this.progress = progress;
    }
}
