/*
 * Loads the user's avatar from the image cache and shows it in the photo-editing activity's crop
 * view. If no bitmap comes back and the activity has no current path, it asks for the
 * profile-photo permission instead.
 */
package app.ui;

import android.graphics.Bitmap;

import com.rensator.android.library.model.UserInfo;
import com.rensator.messenger.EditPhotoActivity;
import app.support.util.DateFormatter;
import app.emoji.ImageCache;
import types.PermissionRequestType;

/**
 * Each instance is a one-shot job for a Runnable target; it keeps no state beyond the three
 * constructor arguments.
 */
public final class AvatarLoadRunnable implements Runnable {

    public final int action;
    public final EditPhotoActivity activity;
    public final UserInfo user;

    public AvatarLoadRunnable(final EditPhotoActivity activity, final UserInfo user, final int action) {
        this.action = action;
        this.activity = activity;
        this.user = user;
    }

    @Override
    public final void run() {
        final PermissionRequestType requestType = PermissionRequestType.PICK_PROFILE_PHOTO;
        // Case 0 and every other action value run identical steps, so the action value does not
        // change what happens.
        switch (this.action) {
            default: {
                final Bitmap bitmap = ImageCache.getInstance(this.activity).loadBitmap(this.user.getAvatarUrl());
                if (bitmap != null) {
                    // A null photo view means the loaded bitmap is dropped, with no permission
                    // request or other fallback.
                    if (this.activity.photoView != null) {
                        this.activity.photoView.setBitmap(bitmap);
                    }
                }
                else if (this.activity.currentPath == null) {
                    DateFormatter.requestPermission(this.activity, requestType);
                }
                break;
            }
            case 0: {
                final Bitmap bitmap2 = ImageCache.getInstance(this.activity).loadBitmap(this.user.getAvatarUrl());
                if (bitmap2 != null) {
                    if (this.activity.photoView != null) {
                        this.activity.photoView.setBitmap(bitmap2);
                    }
                }
                else if (this.activity.currentPath == null) {
                    DateFormatter.requestPermission(this.activity, requestType);
                }
                break;
            }
        }
    }
}
