/*
 * Watches system UI visibility on a fullscreen activity. When the navigation bar reappears, it
 * schedules a UiActionTask with code 3 to run three seconds later.
 */
package app.ui;

import t1.BaseActivity;
import android.os.Handler;
import android.view.View;

public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

    public final BaseActivity owner;

    public SystemUiVisibilityListener(final BaseActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onSystemUiVisibilityChange(final int visibility) {
        // Bit 2 is View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, so nothing happens while the bar is still
        // hidden or the activity is not fullscreen.
        if (!this.owner.fullscreen || (visibility & 2) != 0) {
            return;
        }

        final Handler handler = this.owner.handler;
        // A null handler drops the request silently.
        if (handler != null) {
            handler.postDelayed(new UiActionTask(this, 3), 3000L);
        }
    }
}
