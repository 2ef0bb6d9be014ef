/*
 * Forwards each theme update event to the PIN activity by posting UiActionTask kind 21 on its UI
 * thread. The event itself is not passed on.
 */
package app.ui;

import com.rensator.android.library.messages.ThemeUpdateMessage;
import com.rensator.messenger.PinActivity;

public final class PinThemeListener implements ThemeUpdateMessage.ThemeUpdateListener {

    public final PinActivity activity;

    public PinThemeListener(PinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(ThemeUpdateMessage themeUpdateMessage) {
        UiActionTask uiActionTask = new UiActionTask(this, 21);

        activity.runOnUiThread(uiActionTask);
    }
}
