package tasks;

import android.content.Context;
import android.view.View;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Chat;

import app.dialog.DialogUtils;
import app.popup.GuestAccessPanel;
import app.popup.ProgressPanel;

/**
 * Runs off the UI thread after the reset was confirmed: asks for new guest access codes, then
 * closes the progress panel on the UI thread. The guest access panel shows the new codes through
 * the chat update event; a failed reset only shows a message.
 */
public final class GuestAccessResetTask implements Runnable {

    public final GuestAccessPanel panel;
    public final Context context;
    public final Chat chat;
    public final View view;
    public final ProgressPanel progressPanel;

    public GuestAccessResetTask(GuestAccessPanel panel, Context context, Chat chat, View view, ProgressPanel progressPanel) {
        this.panel = panel;
        this.context = context;
        this.chat = chat;
        this.view = view;
        this.progressPanel = progressPanel;
    }

    @Override
    public final void run() {
        final boolean reset = ApiClient.getInstance(context).resetGuestAccess(chat);
        view.post(() -> {
            progressPanel.dismiss();
            if (!reset) {
                DialogUtils.showMessage(context, StringResourceIds.ERROR_OPERATION_FAILED, false, true);
            }
        });
    }
}
