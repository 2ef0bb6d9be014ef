package types;

/**
 * Why a runtime permission is requested; the grant result is routed back by this kind.
 */
public enum PermissionRequestType {
    START_CALL,
    PICK_PROFILE_PHOTO,
    PICK_FILE_ATTACHMENT,
    PICK_GALLERY_ATTACHMENT,
    TAKE_PHOTO_ATTACHMENT,
    TAKE_VIDEO_ATTACHMENT,
    DOWNLOAD_ATTACHMENT,
    DECRYPT_ATTACHMENT,
    SHARE_ATTACHMENT,
    DOWNLOAD_CHAT,
    LOCATION,
    NOTIFICATIONS,
    READ_CONTACTS,
    FINGERPRINT,
    VOICE_RECORDER
}
