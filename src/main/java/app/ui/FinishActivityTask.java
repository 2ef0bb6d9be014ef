/*
 * Shows the default error message on the QR code screen held by a DispatchTask's target, then
 * finishes that activity. Every action value, 0, 1 or any other, runs the same two steps, so the
 * action field does not change the outcome.
 */
package app.ui;

import app.dialog.DialogUtils;
import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.QRCodeActivity;

public final class FinishActivityTask
implements Runnable {
    public final int action;
    public final DispatchTask obj;

    /**
     * The target of the given DispatchTask must be a QRCodeActivity, since run casts it without a
     * check.
     */
    public FinishActivityTask(DispatchTask dispatchTask, int action) {
        this.action = action;
        this.obj = dispatchTask;
    }

    @Override
    public final void run() {
        int action = this.action;
        DispatchTask dispatchTask = this.obj;
        switch(action) {
            case 0: {
                DialogUtils.showMessage(((QRCodeActivity)dispatchTask.target), StringResourceIds.ERROR_DEFAULT);
                ((QRCodeActivity)dispatchTask.target).finish();
                return;
            }
            case 1: {
                DialogUtils.showMessage(((QRCodeActivity)dispatchTask.target), StringResourceIds.ERROR_DEFAULT);
                ((QRCodeActivity)dispatchTask.target).finish();
                return;
            }
            default: {
                DialogUtils.showMessage(((QRCodeActivity)dispatchTask.target), StringResourceIds.ERROR_DEFAULT);
                ((QRCodeActivity)dispatchTask.target).finish();
            }
        }
    }
}
