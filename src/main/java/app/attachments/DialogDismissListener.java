/*
 * Keeps DateFormatter's shared pendingDialogs list in step with the screen by removing the stored
 * dialog once it is dismissed; a null list, or a dialog that is not in it, leaves nothing to do.
 */
package app.attachments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import java.util.ArrayList;

import app.support.util.DateFormatter;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final Dialog dialog;

    public DialogDismissListener(final AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {
        final ArrayList openDialogs = DateFormatter.pendingDialogs;
        if (openDialogs != null) {
            openDialogs.remove(this.dialog);
        }
    }
}
