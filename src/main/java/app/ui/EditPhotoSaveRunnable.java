/*
 * Finishes a profile-photo save on behalf of the click listener stored in the task's target. Both
 * outcomes first dismiss and clear the activity's progress panel. Action 0 then reports success
 * and closes the activity, while any other action shows a failure toast and leaves the activity
 * open.
 */
package app.ui;

import app.popup.PopupPanel;
import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.EditPhotoActivity;
import app.dialog.DialogUtils;

public final class EditPhotoSaveRunnable implements Runnable {

    /**
     * Its target must be an EditPhotoClickListener, since every access casts it to that type.
     */
    public final RunnableTask clickHolder;
    public final int action;

    public EditPhotoSaveRunnable(final RunnableTask clickHolder, final int action) {
        this.action = action;
        this.clickHolder = clickHolder;
    }

    @Override
    public final void run() {
        if (this.action != 0) {
            final EditPhotoActivity activity = ((EditPhotoClickListener)this.clickHolder.target).activity;
            final PopupPanel disposable = activity.disposable;
            if (disposable != null) {
                // Clearing the field lets the next save click in EditPhotoClickListener build a
                // fresh panel instead of reusing a dismissed one.
                if (disposable.isShowing()) activity.disposable.dismiss();
                activity.disposable = null;
            }
            // A requestType of 7 selects the alternative failure text; every other value uses the
            // standard one.
            if (((EditPhotoClickListener)this.clickHolder.target).activity.requestType == 7) {
                DialogUtils.showToast(((EditPhotoClickListener)this.clickHolder.target).activity, StringResourceIds.photo_save_failed_alt);
            }
            else {
                DialogUtils.showToast(((EditPhotoClickListener)this.clickHolder.target).activity, StringResourceIds.photo_save_failed);
            }
            return;
        }
        // On success the result is -1, which is Activity.RESULT_OK, and it is set before finish so
        // the caller receives it.
        final EditPhotoActivity activity = ((EditPhotoClickListener)this.clickHolder.target).activity;
        final PopupPanel disposable = activity.disposable;
        if (disposable != null) {
            if (disposable.isShowing()) activity.disposable.dismiss();
            activity.disposable = null;
        }
        ((EditPhotoClickListener)this.clickHolder.target).activity.setResult(-1);
        ((EditPhotoClickListener)this.clickHolder.target).activity.finish();
    }
    
}
