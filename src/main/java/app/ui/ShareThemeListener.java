/*
 * Reacts to theme-update messages for a ShareActivity by posting a UiActionTask with code 23 to
 * the UI thread, so that work runs on the UI thread whichever thread delivered the event.
 */
package app.ui;

import com.rensator.android.library.messages.ThemeUpdateMessage;
import com.rensator.messenger.ShareActivity;

public final class ShareThemeListener implements ThemeUpdateMessage.ThemeUpdateListener {

    public final ShareActivity activity;

    public ShareThemeListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(ThemeUpdateMessage themeUpdateMessage) {
        this.activity.runOnUiThread(new UiActionTask(this, 23));
    }
}
