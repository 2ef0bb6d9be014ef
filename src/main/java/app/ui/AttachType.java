/*
 * Kinds of attachment actions, plus configuring a lifespan.
 */
package app.ui;

public enum AttachType {
    ATTACH_FILE,
    ATTACH_LOCATION,
    ATTACH_PHOTO,
    ATTACH_VOICE,
    ATTACH_VIDEO,
    ATTACH_GALLERY,
    ATTACH_V_CARD,
    CONFIGURE_LIFESPAN
}
