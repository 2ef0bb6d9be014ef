package requests;

import android.Manifest;
import android.os.Build;

import java.util.ArrayList;

import types.PermissionRequestType;

/**
 * The Android permissions that one kind of request needs, asked one after the other. A kind that
 * needs none on this Android version gets an empty list and completes at once.
 */
public final class PermissionRequest {

    public final PermissionRequestType type;

    /**
     * Shrinks as the permissions are granted.
     */
    public final ArrayList<String> permissions = new ArrayList<>();

    public PermissionRequest(PermissionRequestType type) {
        this.type = type;
        switch (type) {
            case TAKE_PHOTO_ATTACHMENT:
                permissions.add(Manifest.permission.CAMERA);
                break;
            case TAKE_VIDEO_ATTACHMENT:
            case START_CALL:
                permissions.add(Manifest.permission.CAMERA);
                permissions.add(Manifest.permission.RECORD_AUDIO);
                break;
            case VOICE_RECORDER:
                permissions.add(Manifest.permission.RECORD_AUDIO);
                break;
            case PICK_GALLERY_ATTACHMENT:
                if (Build.VERSION.SDK_INT >= 33) {
                    permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
                    permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
                } else {
                    permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                break;
            case PICK_PROFILE_PHOTO:
                permissions.add(Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES
                        : Manifest.permission.READ_EXTERNAL_STORAGE);
                break;
            case PICK_FILE_ATTACHMENT:
            case SHARE_ATTACHMENT:
                // From Android 13 a picked or shared document comes with its own read grant.
                if (Build.VERSION.SDK_INT < 33) {
                    permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                break;
            case DOWNLOAD_ATTACHMENT:
            case DOWNLOAD_CHAT:
            case DECRYPT_ATTACHMENT:
                // From Android 10 the app writes to shared storage without a permission.
                if (Build.VERSION.SDK_INT < 29) {
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                break;
            case LOCATION:
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                break;
            case NOTIFICATIONS:
                if (Build.VERSION.SDK_INT >= 33) {
                    permissions.add(Manifest.permission.POST_NOTIFICATIONS);
                }
                break;
            case FINGERPRINT:
                permissions.add(Build.VERSION.SDK_INT >= 28 ? Manifest.permission.USE_BIOMETRIC
                        : Manifest.permission.USE_FINGERPRINT);
                break;
            case READ_CONTACTS:
                permissions.add(Manifest.permission.READ_CONTACTS);
                break;
            default:
                break;
        }
    }

    /**
     * Requests of the same type are equal, so a type is pending at most once.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof PermissionRequest && ((PermissionRequest) other).type == type;
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }
}
