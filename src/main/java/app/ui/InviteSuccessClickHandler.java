/*
 * Handles the invite-success screen's buttons by kind: 0 just finishes the activity, 1 finishes it
 * through finishWithResult with false, and any other kind through finishWithResult with true.
 */
package app.ui;

import android.view.View;

import com.rensator.messenger.InviteSuccessActivity;

public final class InviteSuccessClickHandler implements View.OnClickListener
{
    public final int kind;
    public final InviteSuccessActivity activity;

    public InviteSuccessClickHandler(final InviteSuccessActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    public void onClick(final View v) {
        final int kind = this.kind;
        final InviteSuccessActivity activity = this.activity;
        switch (kind) {
            case 0: {
                // Closes without calling finishWithResult.
                activity.finish();
                break;
            }
            case 1: {
                InviteSuccessActivity.finishWithResult(activity, false);
                break;
            }
            default: {
                InviteSuccessActivity.finishWithResult(activity, true);
                break;
            }
        }
    }
}
