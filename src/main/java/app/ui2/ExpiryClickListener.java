/*
 * Handles clicks on a status message view. Action 0 shows the message's creation time. Any other
 * action shows its lifespan after a label string, using the same date format resource as action 0.
 */
package app.ui2;

import android.content.Context;
import android.view.View;

import app.dialog.DialogUtils;
import app.media.MediaUtils;
import com.rensator.android.library.StringResourceIds;

import java.util.Date;

public final class ExpiryClickListener implements View.OnClickListener {

    public final int action;
    public final StatusMessageView holder;

    public ExpiryClickListener(StatusMessageView statusMessageView, int action) {
        this.action = action;
        this.holder = statusMessageView;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        StatusMessageView statusMessageView = this.holder;
        switch (i) {
            case 0:
                Date created = statusMessageView.message.getCreated();
                // A message without a creation date ignores the click.
                if (created != null) {
                    DialogUtils.showMessage(statusMessageView.context, MediaUtils.formatDate(statusMessageView.context.getResources().getString(StringResourceIds.year_to_seconds_date_format), created), false, true);
                    return;
                }
                return;
            default:
                Date lifespan = statusMessageView.message.getLifespan();
                // A lifespan at or before the epoch is treated as having no expiry time to show,
                // so the click goes to the view's own performClick instead.
                if (lifespan.getTime() <= 0) {
                    statusMessageView.performClick();
                    return;
                }
                Context context = statusMessageView.context;
                DialogUtils.showMessage(context, context.getResources().getString(StringResourceIds.hash_b08f2aff139ff32c5b6a58b3e6e8c989) + " " + MediaUtils.formatDate(statusMessageView.context.getResources().getString(StringResourceIds.year_to_seconds_date_format), lifespan), false, true);
                return;
        }
    }
}
