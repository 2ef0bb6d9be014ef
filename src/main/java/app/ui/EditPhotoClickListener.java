/*
 * Handles the photo editor's buttons. Action 0 closes the activity, and action 1 crops the source
 * bitmap to the selected square and saves it on a background thread behind a progress panel. Any
 * other action asks again for the profile-photo permission.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import app.popup.ProgressPanel;
import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.EditPhotoActivity;
import app.support.util.DateFormatter;
import types.PermissionRequestType;
import views.ProfilePhotoView;
import app.dialog.DialogUtils;

public final class EditPhotoClickListener implements View.OnClickListener {

    public final int action;
    public final EditPhotoActivity activity;

    public EditPhotoClickListener(final EditPhotoActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.action) {
            case 0 -> {
                this.activity.finish();
            }
            case 1 -> {
                final ProfilePhotoView cropView = this.activity.photoView;
                final Bitmap croppedBitmap;
                if (cropView != null) {
                    // Map the crop rectangle from view coordinates back onto the source bitmap
                    final Rect cropRect = cropView.cropRect;
                    final int left = cropRect.left;
                    final Rect imageRect = cropView.imageRect;
                    // Example: a cropRect.left of 150, an imageRect.left of 50 and a scale of 2
                    // give x = 50 in bitmap pixels; the int cast truncates toward zero.
                    final float offsetX = left - imageRect.left;
                    final float scale = cropView.scale;
                    final int x = (int) (offsetX / scale);
                    final int y = (int) ((cropRect.top - imageRect.top) / scale);
                    // cropSize is also in view pixels, so a 400-pixel crop at scale 2 becomes a
                    // 200-pixel square in the bitmap.
                    final int size = (int) (cropView.cropSize / scale);
                    final Bitmap source = cropView.bitmap;
                    // These bounds checks keep Bitmap.createBitmap from throwing
                    // IllegalArgumentException when the square would fall outside the bitmap or be
                    // empty.
                    if (source != null && x + size <= source.getWidth() && y + size <= cropView.bitmap.getHeight() && x > -1 && y > -1
                            && size > 0) {
                        croppedBitmap = Bitmap.createBitmap(cropView.bitmap, x, y, size, size);
                    } else {
                        croppedBitmap = null;
                    }
                } else {
                    croppedBitmap = null;
                }
                // Any failure to compute a crop shows a toast and stops before the progress panel
                // appears or a thread starts.
                if (croppedBitmap == null) {
                    DialogUtils.showToast(activity, StringResourceIds.photo_crop_failed);
                    return;
                }

                int resourceId = StringResourceIds.photo_saving;
                // The panel is built once and reused on later clicks; its dismiss handler is
                // attached only when it is created.
                if (this.activity.disposable == null) {
                    this.activity.disposable = new ProgressPanel(activity, activity.rootLayout, resourceId, 1);
                    this.activity.disposable.setOnDismissListener(new DismissHandler(this.activity, 2));
                }
                this.activity.disposable.show();

                // Code 15 carries this listener and the crop; EditPhotoSaveRunnable later reads
                // the listener back from the task's target to reach the activity and close the
                // panel.
                final Thread thread = new Thread(new RunnableTask(15, this, croppedBitmap));
                thread.start();
            }
            default -> {
                final int requestType = EditPhotoActivity.DEFAULT_REQUEST_TYPE;
                // Any action other than 0 and 1 ends here.
                DateFormatter.requestPermission(this.activity, PermissionRequestType.PICK_PROFILE_PHOTO);
            }
        }
    }
}
