package progress;

import android.content.Context;

import app.popup.ProgressPanel;

/**
 * A progress panel shown on a screen while a task runs; the task's result hides it and, on
 * failure, tells the screen. The app makes none of its own.
 */
public final class ProgressHolder {

    public Context context;
    public ProgressPanel progress;
}
