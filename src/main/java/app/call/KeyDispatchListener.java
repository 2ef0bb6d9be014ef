/*
 * Forwards key events from a view to the Activity's own dispatch and reports them as consumed
 * exactly when the Activity handled them.
 */
package app.call;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

public final class KeyDispatchListener implements View.OnKeyListener {

    public final Activity activity;

    public KeyDispatchListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        return this.activity.dispatchKeyEvent(event);
    }
}
