/*
 * Shows the login activity's pending progress panel filled with a list of items. It creates the
 * panel on first use, in mode 2 or 0 depending on useAlternate.
 */
package app.ui;

import app.popup.ProgressPanel;
import com.rensator.messenger.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public final class ShowListDialogRunnable implements Runnable {
    public final List items;
    public final LoginActivity activity;
    public final int index;
    public final String title;
    public final boolean useAlternate;

    public ShowListDialogRunnable(final LoginActivity activity, final boolean useAlternate, final ArrayList items, final String title, final int index) {
        this.title = title;
        this.activity = activity;
        this.items = items;
        this.useAlternate = useAlternate;
        this.index = index;
    }

    @Override
    public final void run() {
        final int mode = this.useAlternate ? 2 : 0;
        // An existing panel is reused as is, so the mode chosen above matters only when the panel
        // is first created.
        if (this.activity.pendingDialog == null) {
            this.activity.pendingDialog = new ProgressPanel(this.activity, this.activity.loginLayout, mode, 0);
        }
        this.activity.pendingDialog.updateProviders(this.items);
        // A new DismissHandler with code 5, pointing at this runnable, is set on the panel on
        // every run.
        this.activity.pendingDialog.setOnDismissListener(new DismissHandler(this, 5));
        this.activity.pendingDialog.show();
    }

}
